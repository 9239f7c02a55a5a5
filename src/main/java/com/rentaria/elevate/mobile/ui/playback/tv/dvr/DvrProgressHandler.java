/*
 * Drives the DVR player's progress UI and bookmarks. The constructor looks up the recording for
 * the fragment's asset. It then wires listeners on the view holder's multi-colour seek bar and
 * SeekerView: touching or dragging disables play/pause and jump-back, suspends progress updates
 * and keeps the on-screen display up, while the plain seek bar swallows every touch. The base
 * player calls updateLimits and updateLiveProgress to size the seeker's open range, and calls
 * updateProgress on each tick. updateProgress moves the thumb, saves a bookmark once progress has
 * moved more than a minute, and shows elapsed and remaining time for completed recordings.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import android.view.View;
import android.widget.SeekBar;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.ui.widgets.SeekerView;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.time.DurationFormatUtils;

import rx.Subscriber;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class DvrProgressHandler extends BaseProgressHandler {

    private static final int TIME_DIFF = 4000;
    /**
     * One hour in milliseconds. Media of at least this duration shows hours in the time labels.
     */
    private static final long HOUR = (60 * 60 * 1000);

    private static final int SEEK_BAR_PADDING = 12;

    private static final int SECOND_IN_MILLIS = 1000;

    /**
     * A bookmark is saved when progress differs by more than 60000 ms from the last saved value,
     * in either direction.
     */
    private static final long SAVE_BOOKMARK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    public static final int SECOND = 1000;

    @Inject
    DvrDataManager mDvrDataManager;

    /**
     * The last duration passed to updateLimits. The SeekerView listener compares the open range
     * against it.
     */
    private long programDuration;
    private long pausedStartPointDifference;

    /**
     * Defines progress accuracy in milliseconds.
     * Seek bar can report progress only as int number,
     * large progress values will be rounded
     */
    private static final int ACCURACY = 1000;

    private final TvPlayerViewHolder viewHolder;
    private final FragmentBasePlayer fragmentBasePlayer;

    /**
     * Progress at the last save attempt. It starts at 0, so the first save happens once progress
     * passes 60000 ms.
     */
    private long mLastSavedBookmark = 0;
    private long mLastProgressMillis;
    /**
     * Looked up once in the constructor. It stays null when the fragment has no asset.
     */
    private UserRecordingInfo mRecording;

    private long startDateTime;
    private long endDateTime;

    public DvrProgressHandler(final TvPlayerViewHolder viewHolder, final FragmentBasePlayer fragment) {
        App.get().getAppComponent().inject(this);

        // The fragment's asset must be a UserMediaInfo, or the cast throws ClassCastException.
        final UserMediaInfo mediaInfo = (UserMediaInfo) fragment.getAsset();
        if (mediaInfo != null) {
            mRecording = mDvrDataManager.getRecordingByMediaId(mediaInfo.mediaID);
        }

        this.viewHolder = viewHolder;
        this.fragmentBasePlayer = fragment;


        viewHolder.getSeekBarMultipleColor().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar disables both buttons and stops progress updates, so the bar is
                // not moved under the finger. The current paused state is passed to
                // setPauseAfterOpen before any seek happens.
                viewHolder.getButtonPlayPause().setEnabled(false);
                viewHolder.getButtonJumpBack().setEnabled(false);
                setProgressUpdateEnabled(false);
                fragment.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
                fragment.getPlayerAdapter().setPauseAfterOpen(isPlayerOnPause());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens once, on release. Only after it do progress updates and the
                // buttons come back.
                fragment.seekToPositionStream();
                setProgressUpdateEnabled(true);
                viewHolder.getButtonPlayPause().setEnabled(true);
                viewHolder.getButtonJumpBack().setEnabled(true);
            }

        });


        viewHolder.getSeekerTSTVPL().setSeekBarChangeListener(new SeekerView.SeekBarChangeListener() {

            final SeekerView seeker = viewHolder.getSeekerTSTVPL();

            @Override
            public void onValueChanged(long value, long min, long max, long openMin, long openMax) {

                // More than SECOND of range (for example, max 1500 over min 0) enables both
                // buttons. Otherwise jump-back is disabled, and play/pause is disabled only when
                // the player is not paused and the open range plus one second reaches
                // programDuration.
                if (max - min > SECOND) {
                    viewHolder.getButtonJumpBack().setEnabled(true);
                    viewHolder.getButtonPlayPause().setEnabled(true);
                } else {
                    viewHolder.getButtonJumpBack().setEnabled(false);
                    if (!isPlayerOnPause() && seeker.getOpenRange() + DvrPlayerCallback.SECOND >= programDuration) {
                        viewHolder.getButtonPlayPause().setEnabled(false);
                    }
                }

            }

            @Override
            public void onStartDrug() {
                // The same lockout as the seek bar touch, except that the paused state is not
                // passed to setPauseAfterOpen here.
                viewHolder.getButtonPlayPause().setEnabled(false);
                viewHolder.getButtonJumpBack().setEnabled(false);
                setProgressUpdateEnabled(false);
                fragment.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
            }

            @Override
            public void onStopDrug(long selectedPosition) {
                // No seek happens on release, because onDrug already seeks while dragging.
                viewHolder.getButtonPlayPause().setEnabled(true);
                viewHolder.getButtonJumpBack().setEnabled(true);
                setProgressUpdateEnabled(true);
            }

            @Override
            public void onDrug(long selectedPosition, long programMinOffset, long programElapsedDuration, long rangeMin, long rangeMax) {
                // Each drag callback seeks the adapter immediately to the program-elapsed
                // duration.
                fragment.getPlayerAdapter().seek(programElapsedDuration);
            }
        });

        /* the default seek bar consumes all touches, so it cannot be dragged */
        this.viewHolder.getSeekBar().setOnTouchListener((v, event) -> {
            Timber.e("on touch default touch");
            return true;
        });

        this.viewHolder.getSeekBarMultipleColor().setOnClickListener(v -> {
            fragment.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
        });

        this.viewHolder.getSeekBarMultipleColor().setOnTouchListener((view, motionEvent) -> {
            // The listener returns false, so the seek bar still handles the touch after the
            // display is shown.
            fragment.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
            return false;
        });
    }

    private boolean isPlayerOnPause() {
        return fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED;
    }

    @Override
    public void updateLimits(long min, long max, long duration, long startDateTime, long endDateTime, long eventStartBoundary) {
        SeekerView seeker = viewHolder.getSeekerTSTVPL();

        // programDuration is captured before it is overwritten below, so the open-range check uses
        // the value from the previous call, which is 0 the first time.
        final long programDuration = this.programDuration;
        // The full range is the window length. For example, a start and end 3600000 ms apart give
        // limits from 0 to 3600000.
        seeker.setLimits(0, endDateTime - startDateTime);
        seeker.setMinOpenValue(0);
        // When the open range spans at least programDuration, the minimum moves up to max minus
        // programDuration. For example, max 5400000 and duration 3600000 give a minimum of
        // 1800000.
        if (seeker.getOpenRange() >= programDuration) {
            // for LIVE :
            seeker.setMinOpenValue(
                    seeker.getMaxOpenValue() - programDuration
            );
        }

        this.viewHolder.getSeekBar().setMax((int) min);
        this.programDuration = duration;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    @Override
    public void updateProgress(long milliseconds) {
        mLastProgressMillis = milliseconds;

        // The seeker thumb follows the adapter's real position, while the plain bar takes the
        // milliseconds argument cast to int.
        long realPosition = fragmentBasePlayer.getPlayerAdapter().getRealPosition();
        viewHolder.getSeekerTSTVPL().setThumbValue(realPosition);
        viewHolder.getSeekBar().setProgress((int) milliseconds);

        if (java.lang.Math.abs(milliseconds - mLastSavedBookmark) > SAVE_BOOKMARK_INTERVAL_MS) {
            saveBookmark();
        }

        // Time labels are written only for completed recordings, and mRecording must be non-null
        // at this point.
        if (mRecording.isCompleted()) {

            long mediaPosition = milliseconds;
            // Both values clamp at 0. A position of -500 shows as 0, and a position of 3700000 in
            // 3600000 ms of media leaves 0 remaining.
            if (mediaPosition < 0) mediaPosition = 0;

            long mediaRemaining = progressReader.getMediaDuration() - mediaPosition;
            if (mediaRemaining < 0) mediaRemaining = 0;

            String start;
            String end;
            // The format is chosen by total duration. At or above HOUR, 5400000 ms elapsed shows
            // "1:30:00". Under an hour, 90000 ms shows "01:30".
            if (progressReader.getMediaDuration() >= HOUR) {

                start = DurationFormatUtils.formatDuration(mediaPosition, "H:mm:ss");
                end = DurationFormatUtils.formatDuration(mediaRemaining, "H:mm:ss");

            } else {
                start = DurationFormatUtils.formatDuration(mediaPosition, "mm:ss");
                end = DurationFormatUtils.formatDuration(mediaRemaining, "mm:ss");
            }

            viewHolder.setStartEndTime(start, end);
        }
    }

    public void saveBookmark() {
        // The marker moves before the check for a position of 0 or less, so such a position
        // restarts the one-minute window without sending anything.
        mLastSavedBookmark = mLastProgressMillis;
        if (mLastProgressMillis <= 0) return;
        // The request runs on the io scheduler. Errors and unsuccessful results are only logged,
        // and the marker is not rolled back, so the next attempt comes a minute later.
        mDvrDataManager.setBookmark(mRecording.recordingID, mLastProgressMillis)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e("fail to save bookmark to server");
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult bookmarkResult) {
                        if (!bookmarkResult.success) {
                            Timber.e("fail to save bookmark to server");
                        }
                    }
                });
    }


    @Override
    public void updateLiveProgress(long min, long max, boolean shouldStallAfterDuration) {
        SeekerView seeker = viewHolder.getSeekerTSTVPL();

        final long mediaDuration = progressReader.getMediaDuration();
        // The open maximum tracks the media duration reported by progressReader.
        seeker.setMaxOpenValue(mediaDuration);

        // Once the open range reaches the media duration, the minimum follows max minus duration,
        // so the open span stays one duration wide.
        if (seeker.getOpenRange() >= mediaDuration) {

            seeker.setMinOpenValue(
                    seeker.getMaxOpenValue() - mediaDuration
            );
            if (seeker.getThumbValue() <= seeker.getMinOpenValue() && isPlayerOnPause()) {
                // paused position fell out of the open range, resume playback
                fragmentBasePlayer.getPlayerAdapter().resume();
            }

        }
    }

    @Override
    public void updateWatchedProgress(long milliseconds) {
        // This only makes the seeker visible; the milliseconds argument is ignored.
        viewHolder.getSeekerTSTVPL().setVisibility(View.VISIBLE);
    }

    @Override
    public void skipBackUpdateProgressInMills(long currentProgress, int skipTimeInMilliSeconds) {
    }

    @Override
    public void skipBackUpdateProgress(int seekTime, int seekTime2) {
        // Both arguments are ignored. Skip-back keeps the paused state and seeks to the position
        // the fragment has chosen.
        fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(isPlayerOnPause());
        fragmentBasePlayer.seekToPositionStream();
    }

    @Override
    public void setup(boolean reset) {
        // Removes the plain seek bar's thumb; the reset flag is ignored.
        viewHolder.getSeekBar().setThumb(null);
    }

    @Override
    public void updateStartPoint(long startPoint) {
    }

    private boolean isPausedPointOutOfBuffer() {
        // A multi-colour bar progress of exactly 0 counts as the paused point being out of the
        // buffer.
        return (viewHolder.getSeekBarMultipleColor().getProgress() == 0);
    }

    @Override
    public void handleSkipBackButtonEnable() {
        // This method only ever enables jump-back. It needs PLAYING or PAUSED, a nonzero
        // multi-colour progress and a non-null presenter asset.
        if (fragmentBasePlayer.getPlayerAdapter().getState() == State.PLAYING || fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED) {
            UserMediaInfo asset = (UserMediaInfo) fragmentBasePlayer.getPresenter().getAsset();

            if (!isPausedPointOutOfBuffer() && asset != null) {
                viewHolder.getButtonJumpBack().setEnabled(true);
            }
        }
    }

    @Override
    public void setPauseStartPointDiff(long diff) {
        pausedStartPointDifference = diff;
    }

    @Override
    public void enableMultipleColorSeekInteraction(boolean enabled) {
        // Enables or disables the whole multi-colour bar, so its touch and click listeners follow
        // the same flag.
        viewHolder.getSeekBarMultipleColor().setEnabled(enabled);
    }

    @Override
    public void handleAutoResumeProgram(boolean isPause, boolean isOsdOff) {
    }

    @Override
    public void handleRefreshProgram(boolean refreshButtonClicked, boolean isSeekBarVisible) {
    }
}
