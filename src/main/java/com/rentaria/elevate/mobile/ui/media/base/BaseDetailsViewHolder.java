/*
 * Drives the action buttons and progress bars of a media details screen from a program's schedule
 * and the stored playback bookmark. After bind() looks up the views, onMediaUpdated picks a branch
 * by restart, catch-up and pause-live availability and by the bookmark's concrete type. Each
 * branch sets button text and visibility, then starts one of three progress bars with a listener
 * that re-checks the clock and the bookmark on every update. Those listeners, plus an RxJava
 * one-second poll for the restart button, switch the buttons again once the program stops airing
 * or the bookmark falls outside the pause buffer. Views, the disposable and a flag shared between
 * listeners live in fields, so bind() must run before any setter or update, and onStop() ends the
 * poll.
 */
package com.rentaria.elevate.mobile.ui.media.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder.DetailPageViewHolder;
import com.rentaria.elevate.mobile.ui.widgets.progress.LTVProgressBar;
import com.rentaria.elevate.mobile.ui.widgets.progress.PLTVProgressBar;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.bookmark.BaseBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.BookmarkStorage;
import com.caldelio.player.player.base.bookmark.CatchUpBookMark;
import com.caldelio.player.player.base.bookmark.EmptyBookMark;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.base.bookmark.TSTVPlayBookmark;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import kotlin.NotImplementedError;

import timber.log.Timber;

/**
 * Holds the view references and timing logic for the details buttons; fields are protected so
 * subtypes, such as the DetailPageViewHolder that runCatchUpBookMarkProgress tests for, can read
 * and change them.
 */
public class BaseDetailsViewHolder {
    private static final long ONE_SECOND_IN_MILLS = 1000;
    /**
     * All view fields stay null until bind() runs; any setter or update called earlier fails on
     * the first unguarded view.
     */
    protected TextView mTextViewWatch;
    protected TextView mTextViewWatchAfterRestart;
    protected TextView mTextViewMoreEpisodes;
    protected TextView mTextViewRent;
    protected TextView mTextViewSubscribe;
    protected TextView mTextViewResume;
    protected TextView mTextViewAddToMyListAction; //+ Add to my List
    protected TextView mTextViewRemoveMyListAction; // - Remove from my list
    protected TextView mTextViewPlayFromStart;
    protected TextView mTextViewWatchTrailer;
    protected TextView mTextViewRecord;
    protected TextView mTextViewDeleteRecord;
    /**
     * Its visibility is never changed in this class; it is set up and started only so that its
     * progress listener re-checks, on each update, whether the resume and restart buttons should
     * still be shown.
     */
    private LTVProgressBar mProgressBarResumeButton;
    /**
     * Shows how far a program has run against the wall clock, or a static position when set
     * through setMax and setProgress instead of setup and startUpdate.
     */
    protected LTVProgressBar baseProgressBar;
    protected boolean isTablet;
    /**
     * Set to LIVE_TV in the constructor and not reassigned anywhere in this class.
     */
    protected SourceContext mContext;
    protected View rootView;
    /**
     * Pause-live progress bar: primary progress follows the program window, and secondary progress
     * marks the bookmarked pause point in seconds from program start.
     */
    private PLTVProgressBar pltvProgressBar;
    private ImageView ivRestart;
    private TextView tvRestart;
    /**
     * Holds the restart-availability poll; subscribeRestartTvAvailability clears it before adding,
     * so it carries at most one interval at a time.
     */
    private CompositeDisposable restartTvDisposable;
    /**
     * Set by adaptPLTVLogic when a program that has already ended still has a bookmark inside the
     * pause buffer; the resume and catch-up listeners hide baseProgressBar and reset this flag
     * once that bookmark or catch-up window runs out.
     */
    private boolean hideBookmarkProgressWithResumeButton = false;

    /**
     * Only stores its arguments; no view lookup happens here, so bind() must follow before the
     * holder is used.
     */
    public BaseDetailsViewHolder(View rootView, boolean isTablet) {
        this.rootView = rootView;
        this.isTablet = isTablet;
        this.mContext = SourceContext.LIVE_TV;
    }

    /**
     * Sets the click listener to watch button.
     *
     * @param listener Click listener.
     */
    public void setPlayClickListener(View.OnClickListener listener) {
        // Both watch buttons share one listener, so whichever of the two the branches below leave
        // visible triggers the same action.
        mTextViewWatch.setOnClickListener(listener);
        mTextViewWatchAfterRestart.setOnClickListener(listener);
    }


    /**
     * Sets the click listener to subscribe  button.
     *
     * @param listener Click listener.
     */
    public void setSubscribeClickListener(View.OnClickListener listener) {
        mTextViewSubscribe.setOnClickListener(listener);
    }

    /**
     * Sets the click listener to rent button.
     *
     * @param listener Click listener.
     */
    public void setRentClickListener(View.OnClickListener listener) {
        mTextViewRent.setOnClickListener(listener);
    }


    /**
     * Unlike the subscribe and rent setters, a missing resume button is tolerated: findViewById
     * returns null when the layout lacks the id, and the call is then skipped.
     */
    public void setResumeClickListener(View.OnClickListener listener) {
        if (mTextViewResume == null) {
            return;
        }
        mTextViewResume.setOnClickListener(listener);
    }

    /**
     * Sets the click listener to play from start  button.
     *
     * @param listener Click listener.
     */
    public void setPlayFromStartClickListener(View.OnClickListener listener) {
        if (mTextViewPlayFromStart == null) {
            return;
        }
        mTextViewPlayFromStart.setOnClickListener(listener);
    }

    public void setAddToMyListClickListener(View.OnClickListener listener) {
        if (mTextViewAddToMyListAction == null) {
            return;
        }
        mTextViewAddToMyListAction.setOnClickListener(listener);
    }


    public void setRemoveFromMyListClickListener(View.OnClickListener listener) {
        if (mTextViewRemoveMyListAction == null) {
            return;
        }
        mTextViewRemoveMyListAction.setOnClickListener(listener);
    }

    public void setPlayTrailerClickListener(View.OnClickListener listener) {
        if (mTextViewWatchTrailer == null) {
            return;
        }
        mTextViewWatchTrailer.setOnClickListener(listener);
    }

    public void setMoreEpisodesClickListener(View.OnClickListener listener) {
        if (mTextViewMoreEpisodes == null) {
            return;
        }
        mTextViewMoreEpisodes.setOnClickListener(listener);
    }

    /**
     * Sets the click listener to restart  button.
     *
     * @param listener Click listener.
     */
    public void setRestartClickListener(View.OnClickListener listener) {
        // No null check here, so the layout must contain the restart button and bind() must
        // already have run.
        tvRestart.setOnClickListener(listener);
    }

    /**
     * Sets the click listener to record  button.
     *
     * @param listener Click listener.
     */
    public void setRecordClickListener(View.OnClickListener listener) {
        mTextViewRecord.setOnClickListener(listener);
    }

    /**
     * Sets the click listener to delete record  button.
     *
     * @param listener Click listener.
     */
    public void setDeleteRecordClickListener(View.OnClickListener listener) {
        mTextViewDeleteRecord.setOnClickListener(listener);
    }

    /**
     * Looks up every button and progress bar by id in rootView and creates the disposable used by
     * the restart poll; must run once before the setters, onMediaUpdated or onUpdateChannel.
     */
    public void bind() {
        mTextViewSubscribe = (TextView) rootView.findViewById(R.id.button_subscribe);
        mTextViewRent = (TextView) rootView.findViewById(R.id.button_rent);

        baseProgressBar = (LTVProgressBar) rootView.findViewById(R.id.progress_play);
        pltvProgressBar = (PLTVProgressBar) rootView.findViewById(R.id.progress_pltv);
        mProgressBarResumeButton = (LTVProgressBar) rootView.findViewById(R.id.progress_resume);

        mTextViewWatch = (TextView) rootView.findViewById(R.id.button_watch);
        mTextViewWatchAfterRestart = (TextView) rootView.findViewById(R.id.button_watch_after_restart);
        mTextViewResume = (TextView) rootView.findViewById(R.id.button_resume);
        mTextViewPlayFromStart = (TextView) rootView.findViewById(R.id.button_play_from_start);
        mTextViewAddToMyListAction = (TextView) rootView.findViewById(R.id.button_add_to_my_list_action); //+ Add to my List
        mTextViewRemoveMyListAction = (TextView) rootView.findViewById(R.id.button_remove_from_my_list_action); // - Remove from my list
        mTextViewWatchTrailer = (TextView) rootView.findViewById(R.id.button_watch_trailer);
        mTextViewMoreEpisodes = (TextView) rootView.findViewById(R.id.button_more_episodes);
        ivRestart = (ImageView) rootView.findViewById(R.id.icon_restart);
        tvRestart = (TextView) rootView.findViewById(R.id.button_restart);
        mTextViewRecord = (TextView) rootView.findViewById(R.id.button_record);
        mTextViewDeleteRecord = (TextView) rootView.findViewById(R.id.button_delete_record);
        restartTvDisposable = new CompositeDisposable();
    }

    /**
     * clear() disposes the running poll but leaves the container usable, so a later onMediaUpdated
     * can start a new poll without calling bind() again.
     */
    public void onStop() {
        if (restartTvDisposable != null) {
            restartTvDisposable.clear();
        }
    }

    /**
     * Called when media info has been updated.
     *
     * @param mediaInfo updated media info.
     */
    protected void onMediaUpdated(UserMediaInfo mediaInfo) {

        // The one-second poll runs only while the program is airing and restart is offered; it
        // keeps the restart button in step until either condition turns false.
        if (mediaInfo.isRestartTvAvailable() && mediaInfo.isAiring()) {
            subscribeRestartTvAvailability(mediaInfo);
        } else {
            // Stops any poll left from earlier media, so a late tick cannot show the restart
            // button again after it is hidden just below.
            if (restartTvDisposable != null) {
                restartTvDisposable.clear();
            }
            ivRestart.setVisibility(View.GONE);
            tvRestart.setVisibility(View.GONE);
        }
        // Runs on both paths, so button labels and progress bars are rebuilt on every media update
        // whatever the restart decision was.
        adaptMediaInfo(mediaInfo);
    }


    /**
     * A channel update only hides the restart controls; it leaves the bars, the poll and the other
     * buttons as they were.
     */
    protected void onUpdateChannel(UserChannelInfo channelInfo) {
        ivRestart.setVisibility(View.GONE);
        tvRestart.setVisibility(View.GONE);
    }


    /**
     * Resets the bars, reads the current bookmark once and dispatches. Restart-capable media with
     * a RestartTvBookMark goes to the restart logic when airing and bookmarked. Catch-up media is
     * handled by bookmark type. All other media goes to pause-live logic with whether this media
     * is bookmarked.
     */
    private void adaptMediaInfo(UserMediaInfo mediaInfo) {
        // Stopping all three bars first keeps timers started for the previous media info from
        // ticking into this one before new listeners are set.
        mProgressBarResumeButton.stop();
        pltvProgressBar.stop();
        baseProgressBar.stop();

        pltvProgressBar.setVisibility(View.INVISIBLE);
        baseProgressBar.setVisibility(View.INVISIBLE);

        BaseBookMark bookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
        // The bookmark's pause buffer becomes maxDuration, the age limit below which a bookmark
        // still counts as resumable in every helper.
        long maxDuration = bookMark.getPauseTVBuffer();

        if (mediaInfo.isRestartTvAvailable() && bookMark instanceof RestartTvBookMark) {

            if (mediaInfo.isAiring()) {

                // isMediaBookMarked compares this media id with the bookmark; only a match resumes
                // inside the restart session, otherwise the pause-live logic runs with no
                // bookmark.
                if (bookMark.isMediaBookMarked(mediaInfo.mediaID)) {
                    adaptRestartTvLogic(mediaInfo, maxDuration);
                } else {
                    adaptPLTVLogic(mediaInfo, false, maxDuration);
                }
            } else {
                // Restart media that is not airing gets its restart button relabelled as a play
                // button with the play icon, shown only to subscribers.
                tvRestart.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);
                tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.play_icon), null, null);
                tvRestart.setText(tvRestart.getResources().getText(R.string.play));
                adaptPLTVLogic(mediaInfo, false, maxDuration);
            }

        } else if (mediaInfo.isCatchUpTvAvailable()) {

            // Catch-up is offered only when the media can still be caught up and the user is
            // subscribed; for example a subscribed user whose program left the catch-up window
            // gets false, and both restart views are hidden.
            boolean isScheduledForCatchUp = mediaInfo.isMediaCanBeCatchUpped() && mediaInfo.isSubscribed;
            ivRestart.setVisibility(isScheduledForCatchUp ? View.VISIBLE : View.GONE);
            tvRestart.setVisibility(isScheduledForCatchUp ? View.VISIBLE : View.GONE);

            // An empty bookmark means there is no saved position, so resume is hidden and the
            // restart slot becomes a plain play button.
            if (bookMark instanceof EmptyBookMark) {
                mTextViewResume.setVisibility(View.GONE);
                tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.play_icon), null, null);
                tvRestart.setText(tvRestart.getResources().getText(R.string.play));
                tvRestart.setVisibility(isScheduledForCatchUp ? View.VISIBLE : View.GONE);
                adaptPLTVLogic(mediaInfo, false, maxDuration);
            } else if (bookMark instanceof PLTVBookMark) {
                // For a pause-live bookmark, only whether it belongs to this media is passed on;
                // adaptPLTVLogic decides resume and progress from there.
                tvRestart.setVisibility(isScheduledForCatchUp ? View.VISIBLE : View.GONE);

                adaptPLTVLogic(mediaInfo, bookMark.isMediaBookMarked(mediaInfo.mediaID), maxDuration);

            } else if (bookMark instanceof CatchUpBookMark) {

                // A catch-up bookmark for this media leads to the restart-and-resume layout; one
                // for other media only affects the play button.
                if (bookMark.isMediaBookMarked(mediaInfo.mediaID)) {

                    adaptCatchUpLogic(mediaInfo, maxDuration);
                } else if (isScheduledForCatchUp) {
                    // Not bookmarked but still catch-uppable: restart acts as play, and the
                    // secondary watch button offers the channel instead of the primary one.
                    tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.play_icon), null, null);
                    tvRestart.setText(tvRestart.getResources().getText(R.string.play));
                    mTextViewWatch.setVisibility(View.GONE);
                    mTextViewWatchAfterRestart.setText(mTextViewWatchAfterRestart.getResources().getString(R.string.player_button_title_watch_channel));
                    mTextViewWatchAfterRestart.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);
                    runCatchUpProgress(mediaInfo);
                } else {
                    // This path uses the pause buffer from shared preferences rather than the
                    // bookmark's own buffer as the age limit.
                    adaptPLTVLogic(mediaInfo, false, SharedPreferencesUtil.get().getPauseLiveTvBuffer());
                }
            } else {
                // Any other bookmark type is only logged as an error; the buttons keep the state
                // set above.
                Log.e("DetailPageViewHolder", new NotImplementedError());
            }
        } else {
            // Without restart or catch-up, the restart controls are hidden and only pause-live
            // logic decides the buttons.
            tvRestart.setVisibility(View.GONE);
            ivRestart.setVisibility(View.GONE);
            adaptPLTVLogic(mediaInfo, bookMark.isMediaBookMarked(mediaInfo.mediaID), maxDuration);
        }
    }

    /**
     * Shows the restart icon, a watch-live button and a pause-live bar whose secondary progress
     * marks where the restart session was paused; the bar's listener drops the bookmark once the
     * program stops airing.
     */
    private void adaptRestartTvLogic(UserMediaInfo mediaInfo, long maxDuration) {
        tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.ic_restart_details), null, null);
        BaseBookMark bookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
        // A timestamp of the pause point, not a length, despite the variable name.
        long currentDuration = bookMark.getPauseCurrentTimeTimestampPoint();

        // Pause point minus program start, clamped at zero and in whole seconds; for example start
        // 1,000,000 and pause 1,300,000 ms give 300, while a pause point before start gives 0.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(currentDuration - mediaInfo.startDateTime, 0));
        pltvProgressBar.setVisibility(View.VISIBLE);
        mTextViewWatchAfterRestart.setText(mTextViewWatchAfterRestart.getResources().getString(R.string.fragment_media_live_details_button_watch_live));
        mTextViewWatchAfterRestart.setVisibility(View.VISIBLE);
        mTextViewWatch.setVisibility(View.GONE);
        // Also starts the base bar's own listener, which switches to watch-channel labels once the
        // program's window ends.
        showBaseProgress(mediaInfo);
        // While airing the resume button stays visible; once airing ends the shared bookmark is
        // cleared through BookMarkUtils, so later reads anywhere get no restart position, and this
        // listener detaches itself and hides the bar.
        pltvProgressBar.setProgressListener(progress -> {
            if (mediaInfo.isAiring()) {
                Log.d("DetailPageViewHolder", "adaptRestartTvLogic progress media valid");
                mTextViewResume.setVisibility(View.VISIBLE);
            } else {
                Log.d("DetailPageViewHolder", "adaptRestartTvLogic progress media isn't  airing");
                mTextViewResume.setVisibility(View.GONE);
                BookMarkUtils.getInstance(App.get()).clear();
                pltvProgressBar.setProgressListener(null);
                pltvProgressBar.stop();
                pltvProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        // The bar spans the program window; the length is the millisecond difference cast to int,
        // which holds lengths up to about 24.8 days.
        pltvProgressBar.setup(mediaInfo.startDateTime, (int) (mediaInfo.endDateTime - mediaInfo.startDateTime));
        pltvProgressBar.setSecondaryProgress((int) seconds);
        pltvProgressBar.startUpdate();
    }

    /**
     * Catch-up bookmark for this media: a future program only offers the channel, any other
     * program shows restart and a static bar at the pause point, then starts the catch-up window
     * timer.
     */
    protected void adaptCatchUpLogic(UserMediaInfo mediaInfo, long maxDuration) {

        Log.d("adaptCatchUpLogic", "not airing");
        Log.d("adaptCatchUpLogic", "bookmark exist");

        // A future program cannot be restarted or resumed, so both restart views and the secondary
        // watch button are hidden.
        if (mediaInfo.isFutureProgram()) {
            mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.player_button_title_watch_channel));
            mTextViewWatch.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);
            mTextViewWatchAfterRestart.setVisibility(View.GONE);
            tvRestart.setVisibility(View.GONE);
            ivRestart.setVisibility(View.GONE);
            Log.d("adaptCatchUpLogic", "is future program");

        } else {
            ivRestart.setVisibility(View.VISIBLE);
            tvRestart.setText(R.string.restart);
            tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.ic_restart_details), null, null);
            tvRestart.setVisibility(View.VISIBLE);
            Log.d("adaptCatchUpLogic", "is not a future program");
            BaseBookMark catchUpBookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
            int pauseCurrentSeconds = (int) catchUpBookMark.getPauseCurrentTimeTimestampPoint();
            int programLength = (int) (mediaInfo.endDateTime - mediaInfo.startDateTime);

            // The bar is set directly rather than through setup and startUpdate, so it shows a
            // fixed position and does not advance with the clock.
            baseProgressBar.setMax(programLength);
            baseProgressBar.setProgress(pauseCurrentSeconds);
            baseProgressBar.setVisibility(View.VISIBLE);
            // Hands over to the timer that hides resume and restart once catch-up of this media is
            // no longer possible.
            runCatchUpBookMarkProgress(mediaInfo, maxDuration);
        }
    }


    /**
     * Polls every second and hides the restart button once restart
     * is no longer possible.
     *
     * @param mediaInfo updated media info.
     */
    private void subscribeRestartTvAvailability(UserMediaInfo mediaInfo) {
        // Creates the container if it is missing, so the poll can start even when no container
        // exists yet.
        if (restartTvDisposable == null) {
            restartTvDisposable = new CompositeDisposable();
        }

        // Clearing first keeps only one interval alive, so repeated media updates replace the poll
        // instead of stacking several.
        restartTvDisposable.clear();
        // Ticks immediately and then every 1000 ms on the io scheduler, with each tick's view work
        // delivered on the Android main thread.
        restartTvDisposable.add(Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long progress) {
                        Log.d("subscribeRestartTvAvailability", " progress = ");
                        // Both conditions are re-read on every tick, so the button disappears
                        // within about a second of the program ending or restart being withdrawn.
                        if (mediaInfo.isAiring() && mediaInfo.isRestartTvAvailable()) {
                            boolean visible = mediaInfo.isSubscribed;
                            ivRestart.setVisibility(visible ? View.VISIBLE : View.GONE);
                            tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.ic_restart_details), null, null);
                            tvRestart.setText(tvRestart.getResources().getString(R.string.restart));
                            tvRestart.setVisibility(visible ? View.VISIBLE : View.GONE);
                        } else {
                            // Clearing from inside onNext disposes this same observer, so the poll
                            // stops after the first tick on which restart is no longer possible.
                            restartTvDisposable.clear();
                            tvRestart.setVisibility(View.GONE);
                            ivRestart.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only prints its stack trace; the poll is finished and starts
                        // again only with the next onMediaUpdated.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.d("subscribeRestartTvAvailability", "on Complete ");
                    }
                }));
    }

    /**
     * Shows restart as a play button and runs the resume timer over the catch-up window ending
     * now; its listener hides restart and the base bar once the media can no longer be caught up.
     */
    private void runCatchUpProgress(UserMediaInfo mediaInfo) {
        tvRestart.setText(tvRestart.getResources().getText(R.string.play));
        tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.play_icon), null, null);
        tvRestart.setVisibility(View.VISIBLE);
        mProgressBarResumeButton.setProgressListener(progress -> {
            if (mediaInfo.isMediaCanBeCatchUpped()) {

                tvRestart.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);

                Log.d("DetailPageViewHolder", "runCatchUpProgress resume  progress is running = true, visible");
            } else {
                Log.d("DetailPageViewHolder", "runCatchUpProgress resume  progress is running = true, invisible");
                // Resets the shared flag so the base bar is hidden only once per bookmark that
                // adaptPLTVLogic marked.
                if (hideBookmarkProgressWithResumeButton) {
                    baseProgressBar.setVisibility(View.INVISIBLE);
                    hideBookmarkProgressWithResumeButton = false;
                }
                tvRestart.setVisibility(View.GONE);
                ivRestart.setVisibility(View.GONE);
                baseProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        // The window starts catch-up duration before now and lasts that long; for example now
        // 10,000,000 and duration 3,600,000 ms give start 6,400,000 and length 3,600,000.
        mProgressBarResumeButton.setup(System.currentTimeMillis() - mediaInfo.getCatchUpTvData().getCathUpDuration(), (int) mediaInfo.getCatchUpTvData().getCathUpDuration());
        mProgressBarResumeButton.startUpdate();
    }

    /**
     * Shows resume and the restart controls for a bookmarked catch-up program, then uses the same
     * catch-up window timer to swap back to a watch-channel layout once catch-up ends.
     */
    private void runCatchUpBookMarkProgress(UserMediaInfo mediaInfo, long maxDuration) {
        // Only the DetailPageViewHolder subtype on tablets relabels resume as play; all other
        // holders keep the resume text.
        if (this instanceof DetailPageViewHolder && isTablet) {
            mTextViewResume.setText(R.string.play);
        }
        mTextViewResume.setVisibility(View.VISIBLE);
        mTextViewWatch.setVisibility(View.GONE);
        mTextViewWatchAfterRestart.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);
        mTextViewWatchAfterRestart.setText(mTextViewWatch.getResources().getString(R.string.player_button_title_watch_channel));
        tvRestart.setVisibility(View.VISIBLE);
        ivRestart.setVisibility(View.VISIBLE);

        // Each tick re-checks catch-up availability; when it ends the primary watch button takes
        // over, labelled for the channel, and resume, restart and the secondary watch button are
        // hidden.
        mProgressBarResumeButton.setProgressListener(progress -> {
            Log.d("DetailPageViewHolder", "runCatchUpBookMarkProgress " + progress + "  max= " + mProgressBarResumeButton.getMax());
            if (mediaInfo.isMediaCanBeCatchUpped()) {

                Log.d("DetailPageViewHolder", "runCatchUpBookMarkProgress resume  progress is running = true, visible");
            } else {
                Log.d("DetailPageViewHolder", "runCatchUpBookMarkProgress resume  progress is running = true, invisible");
                if (hideBookmarkProgressWithResumeButton) {
                    baseProgressBar.setVisibility(View.INVISIBLE);
                    hideBookmarkProgressWithResumeButton = false;
                }
                mTextViewWatch.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);
                mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.player_button_title_watch_channel));
                mTextViewWatchAfterRestart.setVisibility(View.GONE);
                tvRestart.setVisibility(View.GONE);
                ivRestart.setVisibility(View.GONE);
                mTextViewResume.setVisibility(View.GONE);
            }
        });
        mProgressBarResumeButton.setup(System.currentTimeMillis() - mediaInfo.getCatchUpTvData().getCathUpDuration(), (int) mediaInfo.getCatchUpTvData().getCathUpDuration());
        mProgressBarResumeButton.startUpdate();
    }

    /**
     * Chooses buttons and bars from pause-live availability, whether the bookmark belongs to this
     * media (isContains), airing status, and the bookmark age against maxDuration. A bookmark
     * younger than the buffer keeps resume and the pause-live bar; an older one falls back to the
     * live base bar or, after the program ends, to catch-up.
     */
    private void adaptPLTVLogic(UserMediaInfo mediaInfo, boolean isContains, long maxDuration) {

        BaseBookMark bookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
        // Timestamp of the saved pause point; compared below with program start and with the
        // current time.
        long bookMarkTime = bookMark.getPauseCurrentTimeTimestampPoint();
        long systemTime = System.currentTimeMillis();

        // The bookmark's channel id is read only for logging and does not affect any branch.
        String bookmarkChannelId = BookMarkUtils.getInstance(App.get()).getBookMark().getChannelId();
        Log.d("DetailPageViewHolder", "bookMarkTime " + bookMarkTime);
        Log.d("DetailPageViewHolder", "bookmarkChannelId = " + bookmarkChannelId);
        Log.d("DetailPageViewHolder", "event channelId = " + mediaInfo.channelId);

        // Not airing: both watch buttons get channel labels first, and later branches may still
        // change their visibility.
        if (!mediaInfo.isAiring()) {

            mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.player_button_title_watch_channel));
            mTextViewWatchAfterRestart.setText(mTextViewWatchAfterRestart.getResources().getString(R.string.player_button_title_watch_channel));
        }

        if (mediaInfo.isPauseLiveTvAvailable()) {


            // This media is bookmarked: the resume timer starts first, then the secondary watch
            // button replaces the primary one, shown only to subscribers.
            if (isContains) {
                showResumeButtonProgressBar(mediaInfo, bookMarkTime, maxDuration);

                mTextViewWatch.setVisibility(View.GONE);
                mTextViewWatchAfterRestart.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);

                // A pause point earlier than program start is not placed on this program's bar;
                // the validation timer waits until that bookmark has aged past the buffer before
                // showing live progress.
                if (bookMarkTime - mediaInfo.startDateTime < 0) {
                    startBookmarkValidationTimer(mediaInfo, bookMarkTime, maxDuration);
                } else if (systemTime >= mediaInfo.startDateTime && systemTime <= mediaInfo.endDateTime) {
                    // While airing, a bookmark younger than the buffer keeps the pause-live bar;
                    // for example now 5,000,000, pause 4,400,000 and buffer 1,800,000 give 600,000
                    // < 1,800,000, while a 2,000,000 ms old bookmark shows only the base bar.
                    if (systemTime - bookMarkTime < maxDuration) {
                        pltvProgressBar.setVisibility(View.VISIBLE);
                        baseProgressBar.setVisibility(View.INVISIBLE);
                        showPLTVProgress(mediaInfo, maxDuration);

                    } else {
                        pltvProgressBar.setVisibility(View.INVISIBLE);
                        baseProgressBar.setVisibility(View.VISIBLE);
                        showBaseProgress(mediaInfo);
                    }
                } else {

                    // Outside the program's window, restart is offered only when catch-up is
                    // possible, available and the user is subscribed.
                    if (mediaInfo.isMediaCanBeCatchUpped() && mediaInfo.isSubscribed && mediaInfo.isCatchUpTvAvailable()) {
                        tvRestart.setText(R.string.restart);
                        tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.ic_restart_details), null, null);
                        tvRestart.setVisibility(View.VISIBLE);
                    }

                    // A still-valid bookmark sets the flag, so the resume timer hides this static
                    // bar when the bookmark expires.
                    if (systemTime - bookMarkTime < maxDuration) {
                        hideBookmarkProgressWithResumeButton = true;
                        // Strict bounds: a pause point exactly at program start or end shows no
                        // bar, which also keeps the seconds below between zero and the program
                        // length.
                        if (mediaInfo.startDateTime < bookMarkTime && bookMarkTime < mediaInfo.endDateTime) {
                            baseProgressBar.setMax((int) TimeUnit.MILLISECONDS.toSeconds(mediaInfo.endDateTime - mediaInfo.startDateTime));
                            baseProgressBar.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(bookMarkTime - mediaInfo.startDateTime));
                            baseProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            baseProgressBar.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        pltvProgressBar.setVisibility(View.INVISIBLE);
                        baseProgressBar.setVisibility(View.INVISIBLE);
                    }
                }

            } else {

                // Not bookmarked and airing: only the live watch button and the live base bar are
                // shown.
                if (isMediaInBroadcasting(mediaInfo)) {

                    mTextViewWatchAfterRestart.setVisibility(View.GONE);

                    mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.fragment_media_live_details_button_watch_live));
                    mTextViewWatch.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);

                    baseProgressBar.setVisibility(View.VISIBLE);
                    pltvProgressBar.setVisibility(View.INVISIBLE);
                    showBaseProgress(mediaInfo);
                } else {

                    // Not bookmarked and not airing: the base bar is detached and hidden, and
                    // catch-up progress runs only for subscribers, unlike the non-pause-live
                    // branch below, which does not check subscription.
                    mTextViewWatch.setVisibility(View.GONE);

                    mTextViewWatchAfterRestart.setText(mTextViewWatchAfterRestart.getResources().getString(R.string.player_button_title_watch_channel));
                    mTextViewWatchAfterRestart.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);

                    pltvProgressBar.setVisibility(View.INVISIBLE);
                    baseProgressBar.setProgressListener(null);
                    baseProgressBar.stop();
                    baseProgressBar.setVisibility(View.INVISIBLE);
                    if (mediaInfo.isCatchUpTvAvailable() && mediaInfo.isSubscribed) {
                        runCatchUpProgress(mediaInfo);
                    }
                }
            }
        } else {

            // Without pause-live there is never a resume option, whatever the bookmark says.
            mTextViewResume.setVisibility(View.GONE);
            if (isMediaInBroadcasting(mediaInfo)) {

                mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.fragment_media_live_details_button_watch_live));
                mTextViewWatch.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);

                mTextViewWatchAfterRestart.setVisibility(View.GONE);
                // Pause-live is unavailable in this branch, so this call shows the base bar and
                // hides the pause-live bar.
                switchProgressBarVisibility(mediaInfo);
                showBaseProgress(mediaInfo);
            } else {
                mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.player_button_title_watch_channel));
                mTextViewWatch.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);

                mTextViewWatchAfterRestart.setVisibility(View.GONE);
                baseProgressBar.setProgressListener(null);
                baseProgressBar.stop();
                baseProgressBar.setVisibility(View.INVISIBLE);
                if (mediaInfo.isCatchUpTvAvailable()) {
                    runCatchUpProgress(mediaInfo);
                }
            }
        }
    }

    /**
     * Both ends are inclusive; the boxed result is unboxed by each caller's condition.
     */
    private Boolean isMediaInBroadcasting(UserMediaInfo mediaInfo) {
        long time = System.currentTimeMillis();

        return time >= mediaInfo.startDateTime && time <= mediaInfo.endDateTime;
    }

    /**
     * Runs the base bar over the program window and, on the first update after the window ends,
     * switches to the watch-channel layout, detaches the listener and hides the bar.
     */
    private void showBaseProgress(UserMediaInfo mediaInfo) {

        baseProgressBar.setProgressListener(progress -> {

            if (isMediaInBroadcasting(mediaInfo)) {
                Log.d("DetailPageViewHolder", "base progress is running = true");
            } else {
                mTextViewWatch.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);
                mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.player_button_title_watch_channel));
                mTextViewWatchAfterRestart.setVisibility(View.GONE);
                baseProgressBar.setProgressListener(null);
                baseProgressBar.stop();
                baseProgressBar.setVisibility(View.INVISIBLE);
                Log.d("DetailPageViewHolder", "base progress is running = false");
            }
        });
        baseProgressBar.setup(mediaInfo.startDateTime, (int) (mediaInfo.endDateTime - mediaInfo.startDateTime));
        baseProgressBar.startUpdate();
    }

    private void showPLTVProgress(UserMediaInfo mediaInfo, long maxDuration) {
        long currentDuration;
        // With the server-side flag on, the pause point is program start plus the stored position;
        // with no stored bookmark it becomes 0, so now minus it exceeds any realistic buffer and
        // the bookmark counts as expired, while the seconds clamp to 0.
        if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
            BookmarkStorage bookmarkStorage = new BookmarkStorage(rootView.getContext().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE));
            TSTVPlayBookmark bookmark = bookmarkStorage.getBookmark();
            currentDuration = bookmark != null ? mediaInfo.startDateTime + bookmark.getRealPausePosition() : 0;
        } else {
            BaseBookMark bookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
            currentDuration = bookMark.getPauseCurrentTimeTimestampPoint();
        }

        long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(currentDuration - mediaInfo.startDateTime, 0));
        // Four cases per update: airing with a fresh bookmark keeps everything; airing with an
        // expired bookmark hides resume and switches to the live base bar; after the program ends
        // a fresh bookmark shows a static base bar; otherwise both bars are hidden and this
        // listener stops.
        pltvProgressBar.setProgressListener(progress -> {

            long now = System.currentTimeMillis();
            if (now >= mediaInfo.startDateTime && now <= mediaInfo.endDateTime) {

                mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.fragment_media_live_details_button_watch_live));
                mTextViewWatchAfterRestart.setText(mTextViewWatchAfterRestart.getResources().getString(R.string.fragment_media_live_details_button_watch_live));

                Log.d("DetailPageViewHolder", "pltv progress media valid");
                // Strict comparison, so a bookmark exactly maxDuration old already counts as
                // expired here.
                if (now - currentDuration < maxDuration) {
                    Log.d("DetailPageViewHolder", "pltv progress bookmark valid");
                } else {
                    mTextViewResume.setVisibility(View.GONE);
                    pltvProgressBar.setProgressListener(null);
                    pltvProgressBar.stop();
                    pltvProgressBar.setProgress(0);

                    mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.fragment_media_live_details_button_watch_live));
                    mTextViewWatchAfterRestart.setText(mTextViewWatchAfterRestart.getResources().getString(R.string.fragment_media_live_details_button_watch_live));
                    pltvProgressBar.setVisibility(View.INVISIBLE);
                    baseProgressBar.setVisibility(View.VISIBLE);

                    Log.d("DetailPageViewHolder", "pltv progress bookmark isn't  valid");
                    // Replaces the pause-live bar with a live base bar for the rest of the
                    // program.
                    showBaseProgress(mediaInfo);
                }
            } else {
                Log.d("DetailPageViewHolder", "pltv progress media isn't  valid");

                mTextViewWatch.setText(mTextViewWatch.getResources().getString(R.string.player_button_title_watch_channel));
                mTextViewWatchAfterRestart.setText(mTextViewWatchAfterRestart.getResources().getString(R.string.player_button_title_watch_channel));

                if (now - currentDuration < maxDuration) {
                    Log.d("DetailPageViewHolder", "pltv progress media isn't  valid and bookmark valid");
                    pltvProgressBar.setVisibility(View.INVISIBLE);
                    baseProgressBar.setMax((int) TimeUnit.MILLISECONDS.toSeconds(mediaInfo.endDateTime - mediaInfo.startDateTime));
                    // Static position: pause point minus program start in seconds against the
                    // program length in seconds.
                    baseProgressBar.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(currentDuration - mediaInfo.startDateTime));
                    baseProgressBar.setVisibility(View.VISIBLE);
                } else {
                    Log.d("DetailPageViewHolder", "pltv progress media isn't  valid and bookmark isn't valid");
                    pltvProgressBar.setProgressListener(null);
                    pltvProgressBar.stop();
                    pltvProgressBar.setVisibility(View.INVISIBLE);
                    baseProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        pltvProgressBar.setup(mediaInfo.startDateTime, (int) (mediaInfo.endDateTime - mediaInfo.startDateTime));
        pltvProgressBar.setSecondaryProgress((int) seconds);
        pltvProgressBar.startUpdate();
    }

    /**
     * Uses the base bar only as a clock: while the bookmark is younger than the buffer nothing
     * changes; once it ages out, the bar restarts with the normal live listener and becomes
     * visible. For example pause 1,000,000 and buffer 600,000 switch at 1,600,000 ms.
     */
    private void startBookmarkValidationTimer(UserMediaInfo mediaInfo, long currentDuration, long maxDuration) {

        baseProgressBar.setProgressListener(progress -> {
            long now = System.currentTimeMillis();
            if (now - currentDuration < maxDuration) {
                Log.d("DetailPageViewHolder", "  bookmark validation progress is running = true");
            } else {
                baseProgressBar.stop();
                showBaseProgress(mediaInfo);
                baseProgressBar.setVisibility(View.VISIBLE);
                Log.d("DetailPageViewHolder", "  bookmark validation progress is running = false");
            }
        });
        baseProgressBar.setup(mediaInfo.startDateTime, (int) (mediaInfo.endDateTime - mediaInfo.startDateTime));
        baseProgressBar.startUpdate();
    }

    /**
     * Keeps resume visible while the bookmark is within the buffer; when it expires, resume is
     * hidden and catch-up is offered if possible. The timer spans the program plus maxDuration, so
     * checks continue up to one buffer length after the program ends.
     */
    private void showResumeButtonProgressBar(UserMediaInfo mediaInfo, long pauseCurrentTime, long maxDuration) {

        mProgressBarResumeButton.setProgressListener(progress -> {


            // With the server-side flag on, the stored bookmark is re-read on every update, so a
            // pause position saved while the screen is open is picked up on the next update.
            long pauseCurrentTimeStamp = pauseCurrentTime;
            if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
                Timber.w("Get bookmark to get pause position to know whether show Resume button");
                BookmarkStorage bookmarkStorage = new BookmarkStorage(rootView.getContext().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE));
                TSTVPlayBookmark bookmark = bookmarkStorage.getBookmark();
                if (bookmark != null) {
                    Timber.w("bookmark: %s", bookmark.toString());
                    pauseCurrentTimeStamp = mediaInfo.startDateTime + bookmark.getRealPausePosition();
                }
            }
            // Uses <= while the pause-live checks use <, so at exactly maxDuration old the resume
            // button still shows here.
            if (System.currentTimeMillis() - pauseCurrentTimeStamp <= maxDuration) {
                mTextViewResume.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);
                Log.d("DetailPageViewHolder", "resume  progress is running = true, visible");
            } else {
                Log.d("DetailPageViewHolder", "resume  progress is running = true, invisible");

                if (hideBookmarkProgressWithResumeButton) {
                    baseProgressBar.setVisibility(View.INVISIBLE);
                    hideBookmarkProgressWithResumeButton = false;
                }
                // Expiry of the resume window leads straight to catch-up play when the media can
                // be caught up, the user is subscribed and catch-up is available.
                boolean isScheduledForCatchUp = mediaInfo.isMediaCanBeCatchUpped() && mediaInfo.isSubscribed && mediaInfo.isCatchUpTvAvailable();
                if (isScheduledForCatchUp) {
                    ivRestart.setVisibility(View.VISIBLE);
                    tvRestart.setVisibility(View.VISIBLE);
                    tvRestart.setText(R.string.fragment_media_details_button_play);
                    tvRestart.setCompoundDrawablesWithIntrinsicBounds(null, tvRestart.getContext().getResources().getDrawable(R.drawable.play_icon), null, null);
                    runCatchUpProgress(mediaInfo);

                }
                mTextViewResume.setVisibility(View.GONE);
            }
        });

        mProgressBarResumeButton.setup(mediaInfo.startDateTime, (int) (mediaInfo.endDateTime - mediaInfo.startDateTime + maxDuration));

        mProgressBarResumeButton.setup(mediaInfo.startDateTime, (int) (mediaInfo.endDateTime - mediaInfo.startDateTime + maxDuration));
        mProgressBarResumeButton.startUpdate();
    }

    /**
     * Shows exactly one of the two bars: the pause-live bar when pause-live is available,
     * otherwise the base bar.
     */
    private void switchProgressBarVisibility(UserMediaInfo mediaInfo) {

        if (mediaInfo.isPauseLiveTvAvailable()) {
            baseProgressBar.setVisibility(View.INVISIBLE);
            pltvProgressBar.setVisibility(View.VISIBLE);
        } else {
            baseProgressBar.setVisibility(View.VISIBLE);
            pltvProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only LIVE_TV is assigned in this class, by the constructor.
     */
    public enum SourceContext {
        LIVE_TV,
        DVR,
        VOD
    }
}
