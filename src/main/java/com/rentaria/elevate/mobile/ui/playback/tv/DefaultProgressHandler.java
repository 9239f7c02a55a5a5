/*
 * Drives the pause-live-TV progress display of the TV player. It turns drags on the multi-colour
 * seek bar and on the SeekerView into paused timestamps on the shared PLTVBookMark, and then into
 * stream seeks. It also turns the base player's limit, progress and live updates back into seeker
 * open ranges, foreground bar widths and button states. updateLimits stores programDuration,
 * startDateTime and endDateTime in fields that later drags, skip-back and padding checks read, so
 * it has to run before those are meaningful. Every method looks up the bookmark again through
 * BookMarkUtils and casts it to PLTVBookMark.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.widgets.SeekerView;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.BookmarkStorage;
import com.caldelio.player.player.base.bookmark.TSTVPlayBookmark;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Serves two alternative widgets: a multi-colour SeekBar laid over a background bar, and a
 * SeekerView with an open range. updateWatchedProgress shows one of them, depending on the
 * server-side time-shift preference.
 */
public class DefaultProgressHandler extends BaseProgressHandler {
    private final TvPlayerViewHolder viewHolder;
    /**
     * Program length in milliseconds, used to turn bar pixel offsets into time. It stays zero
     * until updateLimits runs, so a drag before then maps to the start point.
     */
    private long programDuration;
    /**
     * Absolute program start; seeker values are millisecond offsets from this time.
     */
    private long startDateTime;
    private final FragmentBasePlayer fragmentBasePlayer;
    /**
     * Set from outside through setPauseStartPointDiff and compared with the bookmark start point
     * when enabling skip-back.
     */
    private long pausedStartPointDifference;
    private long endDateTime;
    /**
     * Open ranges no wider than one second are treated as empty when enabling buttons.
     */
    private static final int ACCURACY = 1000;
    /**
     * Exclusive upper bound on the start padding correction, in pixels.
     */
    private static final int SEEK_BAR_PADDING = 12;
    /**
     * Amount trimmed from the pause difference in getInitPauseStartPoints.
     */
    private static final int TIME_DIFF = 4000;
    private static final int SECOND_IN_MILLIS = 1000;

    public DefaultProgressHandler(final TvPlayerViewHolder viewHolder, FragmentBasePlayer fragmentBasePlayer) {
        this.viewHolder = viewHolder;
        this.fragmentBasePlayer = fragmentBasePlayer;

        this.viewHolder.getSeekBarMultipleColor().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Buttons and periodic progress updates are switched off during the drag, so the
                // thumb is not moved under the finger and no second seek competes with the drag.
                viewHolder.getButtonPlayPause().setEnabled(false);
                viewHolder.getButtonJumpBack().setEnabled(false);
                setProgressUpdateEnabled(false);
                fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
                // Records whether playback was paused, so that the stream opened by the seek stays
                // paused.
                fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(isPlayerOnPause());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final PLTVBookMark pltvBookMark =
                        (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
                // Turns the percent progress into a pixel offset inside the foreground bar, using
                // integer maths: progress 50 on a 400 px bar gives 200.
                final int offset = seekBar.getProgress() * viewHolder.getSeekBarMultipleColor().getWidth() / 100;
                // Scales the offset by the background width and the program length. With an offset
                // of 200, a background of 800 and a duration of 3,600,000, the fraction is 0.25,
                // giving 900,000 ms.
                long difference = (long) ((offset * 10000.00F)
                        / viewHolder.getSeekBarDefaultBackground().getWidth() * programDuration / 10000.0F);
                // Converts the relative offset into an absolute timestamp by adding the bookmark
                // start point.
                difference = pltvBookMark.getStartPoint(startDateTime) + difference;
                // Clamps to the live point, so dragging can never request a position ahead of
                // live.
                difference = difference >
                        pltvBookMark.getLivePoint() ? pltvBookMark.getLivePoint() : difference;
                pltvBookMark.updatePausedTimestamp(difference);
                // The paused timestamp is updated before the seek is requested, and only then are
                // progress updates and buttons turned back on.
                fragmentBasePlayer.seekToPositionStream();
                setProgressUpdateEnabled(true);
                viewHolder.getButtonPlayPause().setEnabled(true);
                viewHolder.getButtonJumpBack().setEnabled(true);
            }
        });

        this.viewHolder.getSeekerTSTVPL().setSeekBarChangeListener(new SeekerView.SeekBarChangeListener() {

            // These listener fields are captured once, when the listener is built. bufferSize
            // therefore keeps the buffer size the bookmark had at construction time.
            final PLTVBookMark pltvBookMark = (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
            final long bufferSize = pltvBookMark.getPauseTVBuffer();
            final SeekerView seeker = viewHolder.getSeekerTSTVPL();

            @Override
            public void onValueChanged(long thumbValue, long minOpenValue, long maxOpenValue, long openRange, long maxProgress) {
                // When the open range is wider than one second, both buttons are enabled.
                // Otherwise jump-back is disabled, and play/pause is disabled only while playing
                // with the open range within one second of the buffer size. With a buffer of
                // 3,600,000 and an open range of 3,599,500, the sum 3,600,500 disables it.
                if (maxOpenValue - minOpenValue > ACCURACY) {
                    viewHolder.getButtonJumpBack().setEnabled(true);
                    viewHolder.getButtonPlayPause().setEnabled(true);
                } else {
                    viewHolder.getButtonJumpBack().setEnabled(false);
                    if (!isPlayerOnPause() && seeker.getOpenRange() + ACCURACY >= bufferSize) {
                        viewHolder.getButtonPlayPause().setEnabled(false);
                    }
                }
            }

            @Override
            public void onStartDrug() {
                viewHolder.getButtonPlayPause().setEnabled(false);
                viewHolder.getButtonJumpBack().setEnabled(false);
                setProgressUpdateEnabled(false);
                fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
            }

            @Override
            public void onStopDrug(long value) {
                viewHolder.getButtonPlayPause().setEnabled(true);
                viewHolder.getButtonJumpBack().setEnabled(true);
                setProgressUpdateEnabled(true);
                final PLTVBookMark pltvBookMark =
                        (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();

                long difference = value + pltvBookMark.getStartPoint(startDateTime);
                difference = difference >
                        pltvBookMark.getLivePoint() ? pltvBookMark.getLivePoint() : difference;
                pltvBookMark.updatePausedTimestamp(difference);
            }

            @Override
            public void onDrug(long maxOpenValue, long minOpenValue, long thumbValue, long minValue, long maxValue) {
                // Seeks the player to the thumb on every drag step.
                fragmentBasePlayer.getPlayerAdapter().seek(thumbValue);
            }
        });

        // Returning true consumes every touch, so the default seek bar can only be read and never
        // dragged.
        this.viewHolder.getSeekBar().setOnTouchListener((view, motionEvent) -> {
            Timber.e("on touch default touch");
            return true;
        });

        this.viewHolder.getSeekBarMultipleColor()
                .setOnClickListener(
                        v -> fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut());
        // Returns false so that the SeekBar still handles the touch itself after the OSD is shown.
        this.viewHolder
                .getSeekBarMultipleColor()
                .setOnTouchListener(
                        (v, event) -> {
                            fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
                            return false;
                        });
    }

    private boolean isPlayerOnPause() {
        return fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED;
    }

    @Override
    public void updateLimits(long maxProgress, long maxValue, long programDuration, long startDateTime,
                             long endDateTime, long pauseStartPoint) {
        // Update the seeker limits and keep the open range within the pause TV buffer.
        final SeekerView seekerView = viewHolder.getSeekerTSTVPL();
        final PLTVBookMark pltvBookMark =
                (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        final long bufferSize = pltvBookMark.getPauseTVBuffer();
        // Seeker limits cover the whole program relative to its start: a start and end one hour
        // apart give 0 to 3,600,000.
        seekerView.setLimits(0, endDateTime - startDateTime);
        // The open range begins at the pause start point. If the range then reaches the buffer
        // size, the lower end is pulled up to max minus buffer: a buffer of 1,800,000 and a max of
        // 3,000,000 give a min of 1,200,000.
        seekerView.setMinOpenValue(pauseStartPoint - startDateTime);
        if (seekerView.getOpenRange() >= bufferSize) {
            seekerView.setMinOpenValue(seekerView.getMaxOpenValue() - bufferSize);
        }
        // maxProgress is narrowed to int for the SeekBar.
        viewHolder.getSeekBar().setMax((int) maxProgress);
        this.programDuration = programDuration;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    @Override
    public void updateProgress(long initialProgress) {
        // The SeekerView thumb follows the player's real position, while the default bar takes the
        // progress passed in.
        long progressValue =
                fragmentBasePlayer.getPlayerAdapter().getRealPosition();
        viewHolder.getSeekerTSTVPL().setThumbValue(progressValue);
        viewHolder.getSeekBar().setProgress((int) initialProgress);
    }

    @Override
    public void updateStartPoint(long customStartPoint) {
        PLTVBookMark customBookmark =
                (PLTVBookMark)
                        BookMarkUtils.getInstance(App.get())
                                .getBookMark();
        // Positions the foreground only once layout has given the background a left edge and the
        // bookmark has a start point.
        if (viewHolder.getSeekBarDefaultBackground().getLeft() > 0
                && viewHolder.getSeekBarMultipleColor().getLeft() >= 0
                && customBookmark.getStartPoint()
                > 0) {
            customBookmark.handleBufferLiveTv();
            // customStartPoint is a percentage of the background width: 25 on an 800 px background
            // gives 200 px. That is added to the background's left edge minus the start padding.
            float startPoint =
                    (viewHolder.getSeekBarDefaultBackground().getWidth())
                            * ((float) customStartPoint / 100);
            viewHolder.getSeekBarMultipleColor().setX(viewHolder.getSeekBarDefaultBackground().getLeft() - reachToStartPaddingDistance() + startPoint);
        }
    }

    @Override
    public void updateLiveProgress(long watchedProgress, long openRange, boolean isDefaultBuffer) {
        final SeekerView seekerView = viewHolder.getSeekerTSTVPL();
        // The open range's upper end follows the live edge on each update.
        seekerView.setMaxOpenValue(openRange);
        // Keep the open range within the pause TV buffer.
        final PLTVBookMark pltvBookMark =
                (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        final long bufferSize = pltvBookMark.getPauseTVBuffer();
        if (seekerView.getOpenRange() >= bufferSize) {
            seekerView.setMinOpenValue(seekerView.getMaxOpenValue() - bufferSize);
            // When the buffer limit pushes the lower end past a paused thumb, playback is resumed
            // so the position is not left behind the buffer start.
            if (seekerView.getThumbValue() <= seekerView.getMinOpenValue()
                    && isPlayerOnPause()) {
                fragmentBasePlayer.getPlayerAdapter().resume();
            }
        }
        if (viewHolder.getSeekBarMultipleColor().getLeft() >= 0
                && pltvBookMark.getStartPoint()
                > 0) {

            // watchedProgress is on a 0 to 10000 scale: 2500 on an 800 px background gives 200 px
            // of foreground width.
            float watchedProgressOfTSTV =
                    (viewHolder.getSeekBarDefaultBackground().getWidth())
                            * ((float) watchedProgress / 10000);

            ViewGroup.MarginLayoutParams seekbarMultipleColorLayoutParams = ((ViewGroup.MarginLayoutParams) viewHolder.getSeekBarMultipleColor().getLayoutParams());
            // The left margin is copied from the current X so that applying new layout params
            // keeps the position set by updateStartPoint.
            seekbarMultipleColorLayoutParams.width = (int) watchedProgressOfTSTV + reachToEndPaddingDistance(isDefaultBuffer, watchedProgressOfTSTV);
            seekbarMultipleColorLayoutParams.leftMargin = (int) viewHolder.getSeekBarMultipleColor().getX();
            viewHolder.getSeekBarMultipleColor().setLayoutParams(seekbarMultipleColorLayoutParams);
            viewHolder.getSeekBarMultipleColor().invalidate();
            // Max 100 lets updateWatchedProgress set the progress as a percentage.
            viewHolder.getSeekBarMultipleColor().setMax(100);
        }
    }

    /**
     * @param isDefaultBuffer           check if Timeshift buffer is default
     * @param watchedProgressOfTSTVPlus timeshift width
     * @return the difference between tstv progress bar and foreground used in end of tstv progress
     * bar.
     */
    private int reachToEndPaddingDistance(boolean isDefaultBuffer, float watchedProgressOfTSTVPlus) {
        // Measures the gap between the background's right edge and the end of the foreground, plus
        // the padding dimension minus the thumb offset, and returns it only when it lies strictly
        // between zero and the thumb offset. A gap of 5 with padding 16 and offset 12 gives 9,
        // which is returned; a gap of 10 gives 14, so 0 is returned.
        if (isDefaultBuffer) {
            int maxXPositionOfForeground =
                    (int) ((viewHolder.getSeekBarDefaultBackground().getRight() - viewHolder.getSeekBarMultipleColor().getLeft() - watchedProgressOfTSTVPlus));
            int width = viewHolder.getSeekBarMultipleColor().getThumbOffset();
            int currentPlotSeekBarPadding =
                    (int) (viewHolder.getSeekBarMultipleColor().getResources().getDimension(
                            R.dimen.seek_bar_padding) - width);
            maxXPositionOfForeground =
                    currentPlotSeekBarPadding + maxXPositionOfForeground;
            if (maxXPositionOfForeground > 0 && maxXPositionOfForeground < width) {
                return maxXPositionOfForeground;
            }
        }
        return 0;
    }

    private int reachToStartPaddingDistance() {
        PLTVBookMark pltvBookMark =
                (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        // The correction applies only when the bookmark start point is at or before the program
        // start. It is padding minus thumb offset, kept only in the range 1 to 11.
        if (pltvBookMark.getStartPoint(startDateTime) <= startDateTime) {
            int width = viewHolder.getSeekBarMultipleColor().getThumbOffset();
            int currentPlotSeekBarPadding =
                    (int) (viewHolder.getSeekBarMultipleColor().getResources().getDimension(
                            R.dimen.seek_bar_padding) - width);
            if (currentPlotSeekBarPadding > 0 && currentPlotSeekBarPadding < SEEK_BAR_PADDING) {
                return currentPlotSeekBarPadding;
            }
        }
        return 0;
    }

    @Override
    public void updateWatchedProgress(long watchedProgress) {
        final PLTVBookMark pltvBookMark =
                (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();

        if (pltvBookMark.getStartPoint() > 0) {
            // Maps the 0 to 10000 progress to background pixels, then to a percent of the
            // foreground width. A background of 800 with 5000 gives 400 px, which on a 400 px
            // foreground is 100. Above 100, the raw absolute value is used instead.
            float progress =
                    (((viewHolder.getSeekBarDefaultBackground().getWidth()) * (Math.abs(watchedProgress) / 10000.0F)) / getSeekBarWidth()) * 100;
            int seekBarProgress = (int) progress;
            if (progress > 100) {
                seekBarProgress = (int) Math.abs(watchedProgress);
            }

            viewHolder.getSeekBarMultipleColor().setProgress(seekBarProgress);

            UserMediaInfo currentAsset =
                    (UserMediaInfo)
                            fragmentBasePlayer
                                    .getPresenter()
                                    .getAsset();
            if (currentAsset == null) ;
            else {
                // A missing thumb marks a bar that has not been set up yet. Setup then shows
                // either the SeekerView or the multi-colour bar with its custom thumb, and applies
                // 16 px vertical padding.
                if (viewHolder.getSeekBarMultipleColor().getThumb() == null
                        && currentAsset.isPauseLiveTvAvailable()) {
                    if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
                        viewHolder.getSeekerTSTVPL().setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getSeekBarMultipleColor().setVisibility(View.VISIBLE);
                        viewHolder.getSeekBarMultipleColor().setThumb(viewHolder.getSeekBarMultipleColor().getContext().getResources().getDrawable(R.drawable.custom_thumb));
                    }
                    viewHolder.getSeekBarMultipleColor().setPadding(0, 16, 0, 16);
                }
                // A progress of zero on the foreground is what marks the paused point as out of
                // buffer.
                pltvBookMark.setPausedPointOutOfBuffer(
                        isPausedPointOutOfBuffer());
            }
        }
    }

    private int getSeekBarWidth() {
        int progressBarWidth = viewHolder.getSeekBarMultipleColor().getWidth();
        if (progressBarWidth == 0) {
            progressBarWidth = 1; // avoid division by zero before layout
        }
        return progressBarWidth;
    }

    @Override
    public void handleRefreshProgram(boolean shouldRefresh, boolean shouldUpdatePauseCurrentTime) {
        final PLTVBookMark bookMark =
                (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        // Acts only when a refresh is requested and the player is playing.
        if (shouldRefresh && fragmentBasePlayer.getPlayerAdapter().isPlaying()) {
            // A pause that fell out of the buffer is moved to the current time and cleared before
            // the stream is refreshed.
            if (shouldUpdatePauseCurrentTime && bookMark.isPauseOutOfBufferRange()) {
                bookMark.updatePauseCurrentTimeTimestampPoint();
                bookMark.setPausedLiveTv(false);
                bookMark.setRealPausePosition(fragmentBasePlayer.getPlayerAdapter().getRealPosition());
                fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(false);
            }
            bookMark.setRealPausePosition(0);
            SeekerView seekerView = viewHolder.getSeekerTSTVPL();
            // In server-side mode, a bookmark is written before moving to the next program. It
            // keeps the stored buffer start time, or else the seeker's lower open value turned
            // into an absolute time.
            if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
                BookmarkStorage bookmarkStorage = new BookmarkStorage(seekerView.getContext().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE));
                TSTVPlayBookmark tSTVPlayBookmark = bookmarkStorage.getBookmark();
                long currentBookMarkedTime = tSTVPlayBookmark != null ? tSTVPlayBookmark.getBufferStartTime() : (long) seekerView.getMinOpenValue() + startDateTime;
                TSTVPlayBookmark timeShiftModel = new TSTVPlayBookmark(90, bookMark.getChannelId(), bookMark.getPauseTVBuffer(), currentBookMarkedTime, 0);
                bookmarkStorage.putBookmark(timeShiftModel);
                fragmentBasePlayer.goNextProgram();
            } else {
                // Without server-side mode, the stream is simply refreshed.
                fragmentBasePlayer.refreshStream();
            }
        }
    }

    @Override
    public void handleAutoResumeProgram(boolean shouldAutoResume, boolean shouldUpdatePauseCurrentTime) {
        final PLTVBookMark bookMark = (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();

        // Auto-resume needs all five conditions: resume requested, the pause outside the buffer
        // range, the player not playing but in PAUSED, and no pause-time update requested.
        if (shouldAutoResume && bookMark.isPauseOutOfBufferRange()
                && !fragmentBasePlayer.getPlayerAdapter().isPlaying()
                && fragmentBasePlayer.getPlayerAdapter().getState()
                == State.PAUSED
                && !shouldUpdatePauseCurrentTime) {
            bookMark.updatePauseCurrentTimeTimestampPoint();
            bookMark.setPausedLiveTv(false);
            fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(false);
            fragmentBasePlayer.resumeStream();
            // Both buttons are left disabled once the resume is started here.
            viewHolder.getButtonPlayPause().setEnabled(false);
            viewHolder.getButtonJumpBack().setEnabled(false);
        }
    }

    @Override
    public void skipBackUpdateProgress(int pausedPoint, int barWidth) {
        // Uses the same percent-to-milliseconds conversion as the end of a seek-bar drag, then
        // steps back 15 seconds. For example, 900,000 ms after the start becomes 885,000 ms.
        final int offset = pausedPoint * viewHolder.getSeekBarMultipleColor().getWidth() / 100;
        long pausePoint = (long) ((offset * 10000.00F) / viewHolder.getSeekBarDefaultBackground().getWidth() * programDuration / 10000.0F);
        pausePoint = BookMarkUtils.getInstance(App.get()).getBookMark().getStartPoint(startDateTime) + pausePoint - TimeUnit.SECONDS.toMillis(15);
        // Clamps the result so that skipping back never goes before the bookmark start point.
        pausePoint = pausePoint < BookMarkUtils.getInstance(App.get()).getBookMark().getStartPoint() ? BookMarkUtils.getInstance(App.get()).getBookMark().getStartPoint() : pausePoint;
        fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(isPlayerOnPause());
        BookMarkUtils.getInstance(App.get()).getBookMark().updatePausedTimestamp(pausePoint);
        // If the new pause point is at or before the program start, the stream is refreshed and
        // jump-back is disabled instead of seeking.
        if (BookMarkUtils.getInstance(App.get()).getBookMark().getPauseCurrentTimeTimestampPoint() <= startDateTime) {
            fragmentBasePlayer.refreshStream();
            viewHolder.getButtonJumpBack().setEnabled(false);
        } else {
            fragmentBasePlayer.seekToPositionStream();
        }
    }


    @Override
    public void skipBackUpdateProgressInMills(long pausePoint, int barWidth) {
    }

    @Override
    public void setup(boolean setParentView) {
        // Removing the thumb, together with the consuming touch listener, makes the default bar
        // display-only.
        viewHolder.getSeekBar().setThumb(null);
    }

    private boolean isPausedPointOutOfBuffer() {
        final SeekBar seekBarMultipleColor = viewHolder.getSeekBarMultipleColor();
        return seekBarMultipleColor.getProgress() == 0;
    }

    @Override
    public void handleSkipBackButtonEnable() {
        final PLTVBookMark pltvBookMark =
                (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();

        if (fragmentBasePlayer.getPlayerAdapter().getState()
                == State.PLAYING
                || fragmentBasePlayer.getPlayerAdapter().getState()
                == State.PAUSED) {
            // When the pause difference is more than ten seconds past the start point, the
            // jump-back button is left as it is.
            long min = pausedStartPointDifference - pltvBookMark.getStartPoint();
            if (min > SECOND_IN_MILLIS * 10) {
                return;
            }
            // Disables jump-back when the trimmed difference is under one second and the
            // difference plus one second has reached the current pause timestamp. Otherwise it
            // enables jump-back when the foreground progress is non-zero and an asset exists.
            // Neither change happens in server-side mode.
            if (getInitPauseStartPoints() < SECOND_IN_MILLIS
                    && getPausedStartPointDifference() >= pltvBookMark.getPauseCurrentTimeTimestampPoint()) {
                if (!SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
                    viewHolder.getButtonJumpBack().setEnabled(false);
                }
            } else {
                UserMediaInfo currentAsset = (UserMediaInfo) fragmentBasePlayer.getPresenter().getAsset();
                if (!isPausedPointOutOfBuffer()
                        && currentAsset
                        != null) {
                    if (!SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
                        viewHolder.getButtonJumpBack().setEnabled(true);
                    }
                }
            }
        }
    }

    private long getInitPauseStartPoints() {
        final PLTVBookMark pltvBookMark =
                (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();

        // Differences above four seconds are reduced by four seconds: 6000 gives 2000, while 3000
        // stays 3000.
        long diff = (pausedStartPointDifference - pltvBookMark.getStartPoint());
        if (diff > TIME_DIFF) {
            return diff - TIME_DIFF;
        }
        return diff;
    }

    @Override
    public void setPauseStartPointDiff(long pauseStartPointDiff) {
        this.pausedStartPointDifference = pauseStartPointDiff;
    }

    public long getPausedStartPointDifference() {
        // Adds one second to the stored difference before it is compared in
        // handleSkipBackButtonEnable.
        return pausedStartPointDifference + TimeUnit.SECONDS.toMillis(1);
    }

    @Override
    public void enableMultipleColorSeekInteraction(boolean shouldEnable) {
        // Only the multi-colour bar's enabled state changes; its listeners stay attached.
        viewHolder.getSeekBarMultipleColor().setEnabled(shouldEnable);
    }
}
