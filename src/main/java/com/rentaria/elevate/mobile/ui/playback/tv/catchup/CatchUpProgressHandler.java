/*
 * Drives the catch-up TV progress bar, the start and end time labels and the skip-back and
 * play/pause buttons from a timer that reposts itself every half second. start() schedules
 * uiUpdateRunnable, and stop() removes pending posts to end the loop. Each run reads position and
 * duration from the inherited progressReader and passes them through updateLimits,
 * handleSkipBackButtonEnable, handleAutoResumeProgram and updateProgress. The bar works in whole
 * seconds while the reader reports milliseconds, so values are converted before they reach the
 * view. The live-TV hooks are left empty.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * CU progress handling class.
 *
 */

public class CatchUpProgressHandler extends BaseProgressHandler {

    private final TvPlayerViewHolder viewHolder;
    private final FragmentBasePlayer fragmentBasePlayer;
    /**
     * Milliseconds in one second; halved it gives the 500 ms tick, and whole it is the minimum
     * position before skip-back is enabled.
     */
    public static final int SECOND = 1000;

    public CatchUpProgressHandler(TvPlayerViewHolder viewHolder, FragmentBasePlayer fragmentBasePlayer) {
        super();
        this.viewHolder = viewHolder;
        this.fragmentBasePlayer = fragmentBasePlayer;
    }

    @Override
    public void start() {
        LOG.d("start()");
        // Only the first tick is posted here; each run reposts itself, so only stop() ends the
        // loop.
        handler.postDelayed(uiUpdateRunnable, SECOND / 2);
    }

    @Override
    public void stop() {
        LOG.d("stop()");
        // cancel delayed posts
        handler.removeCallbacks(uiUpdateRunnable);

        // reset all notifications and messages
        handler.removeMessages(0);
        // A null token drops every callback and message still queued on this handler, not only the
        // UI tick.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void updateLimits(long totalDuration, long programStartTime, long maxJumpBack, long maxJumpForward,
                             long maxLive, long bufferStartTime) {
        // Only the total duration is used, cut to whole seconds to match the bar: 5,400,000 ms
        // gives a max of 5400.
        int totalDurationInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(totalDuration);
        viewHolder.getProgressBarCUTv().setMax(totalDurationInSeconds);
    }

    @Override
    public void updateProgress(long playerCurrentProgress) {
        if (playerCurrentProgress < 0) {
            playerCurrentProgress = 0;
        }

        int playerCurrentProgressInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(playerCurrentProgress);

        // Check if the media has ended
        if (playerCurrentProgress >= progressReader.getMediaDuration()) {
            // This fires on every tick while the position is at or past the duration, not only
            // once.
            fragmentBasePlayer.onMediaWatched();
        }

        // Remaining time is clamped so the end label shows zero rather than a negative value after
        // an overrun.
        long progressTillEnd = progressReader.getMediaDuration() - playerCurrentProgress;
        if (progressTillEnd < 0) {
            progressTillEnd = 0;
        }

        String startTimeText;
        String endTimeText;
        // The format depends on the total duration, not the position: 125,000 ms shows as 0:02:05
        // in media of an hour or more, and as 02:05 in shorter media.
        if (progressReader.getMediaDuration() >= HOUR) {
            startTimeText = DurationFormatUtils.formatDuration(playerCurrentProgress, "H:mm:ss");
            endTimeText = DurationFormatUtils.formatDuration(progressTillEnd, "H:mm:ss");
        } else {
            startTimeText = DurationFormatUtils.formatDuration(playerCurrentProgress, "mm:ss");
            endTimeText = DurationFormatUtils.formatDuration(progressTillEnd, "mm:ss");
        }

        viewHolder.setStartEndTime(startTimeText, endTimeText);
        viewHolder.getProgressBarCUTv().setProgress(playerCurrentProgressInSeconds);
    }

    @Override
    public void handleRefreshProgram(boolean livePointOutOfProgram, boolean startNewProgram) {
        // No need to refresh progress
    }

    @Override
    public void updateLiveProgress(long livePointOffset, long timeTillLive, boolean inLive) {
    }

    @Override
    public void setup(boolean isInLive) {
        viewHolder.getProgressBarCUTv();
    }

    @Override
    public void handleAutoResumeProgram(boolean outOfBuffer, boolean startNewProgram) {
        // When paused outside the catch-up buffer, the stream is resumed and play/pause is
        // disabled until a later tick finds the position back in range.
        if (outOfBuffer) {
            fragmentBasePlayer.resumeStream();
            viewHolder.getButtonPlayPause().setEnabled(false);
        } else {
            viewHolder.getButtonPlayPause().setEnabled(true);
        }
    }

    @Override
    public void skipBackUpdateProgress(int skipTo, int skipTill) {
        Log.d("CatchUpProgressHandler", "skip to = " + skipTo);
        // Negative targets are clamped to the start; skipTill is not used.
        if (skipTo < 0) skipTo = 0;
        if (fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED) {
            // While paused, the bookmark's paused timestamp is moved to the same target before the
            // seek.
            BookMarkUtils.getInstance(App.get()).getBookMark().updatePausedTimestamp(skipTo);
        }
        fragmentBasePlayer.getPlayerAdapter().seek(skipTo);
    }

    @Override
    public void skipBackUpdateProgressInMills(long skipTo, int skipTill) {

    }

    @Override
    public void updateWatchedProgress(long watchedProgress) {
    }

    @Override
    public void updateStartPoint(long startPoint) {
    }

    @Override
    public void handleSkipBackButtonEnable() {
        // The button changes only in PLAYING or PAUSED. Out of buffer disables it; otherwise it is
        // enabled once the real position reaches one second, and below that it is left as it was.
        if (fragmentBasePlayer.getPlayerAdapter().getState() == State.PLAYING
                || fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED) {
            if (progressReader.isPauseOutOfBufferRange()) {
                viewHolder.getButtonJumpBack().setEnabled(false);
            } else if (fragmentBasePlayer.getPlayerAdapter().getRealPosition() >= SECOND) {
                viewHolder.getButtonJumpBack().setEnabled(true);
            }
        }
    }

    @Override
    public void setPauseStartPointDiff(long diffFrom) {
    }

    @Override
    public void enableMultipleColorSeekInteraction(boolean isEnabled) {
        viewHolder.getProgressBarCUTv().setEnabled(isEnabled);
    }

    /**
     * One hour in milliseconds (3,600,000), the threshold for the format that shows hours.
     */
    private static final long HOUR = 60 * 60000L;

    private final Runnable uiUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // With no reader the run returns without reposting, so the loop stays stopped until
            // start() is called again.
            if (progressReader == null) return;

            // Limit and progress updates are gated by separate inherited flags; the timer reposts
            // whether or not either flag is set.
            if (limitsUpdateEnabled) {
                updateLimits(
                        progressReader.getMediaDuration(), // Total duration.
                        progressReader.getStartProgramTimestamp(), // Program start time.
                        progressReader.getMaxSelectableMillis(), // Max jump back.
                        progressReader.getStartProgramTimestamp(), // Max jump forward.
                        progressReader.getEndProgramTime(), // Max live offset
                        bufferStartTime // Buffer start time
                );
            }

            if (progressUpdateEnabled) {
                handleSkipBackButtonEnable();
                handleAutoResumeProgram(progressReader.isPauseOutOfBufferRange(), progressReader.isStartNewProgram());
                updateProgress(progressReader.getProgressMillis());
            }

            handler.postDelayed(this, SECOND / 2);
        }
    };
}
