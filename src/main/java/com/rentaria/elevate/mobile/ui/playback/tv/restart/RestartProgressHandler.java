/*
 * Drives the restart-TV progress UI on a one-second loop. A repeating runnable, posted on the
 * inherited handler, pulls values from the inherited progressReader and pushes them into the view
 * holder's restart progress bar, unpaused seek bar and jump-back button. start() arms the loop,
 * and stop() clears the running flag and every queued callback. Each tick refreshes limits before
 * progress. Watched progress beyond the bar maximum stops the loop and reports media end to the
 * player fragment, which must implement OnMediaEndListener for those casts to succeed.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.base.listeners.OnMediaEndListener;

import java.util.concurrent.TimeUnit;

public class RestartProgressHandler extends BaseProgressHandler {
    /**
     * Delay before the first tick and between ticks.
     */
    private static final int UPDATE_RATE_MILLIS = 1000;
    /**
     * Converts the skip step from seconds to bookmark milliseconds, and sets the one-second
     * watched threshold for the jump-back button.
     */
    private static final int ONE_SECOND_IN_MILLS = 1000;

    private final FragmentBasePlayer fragmentBasePlayer;
    private final TvPlayerViewHolder viewHolder;
    /**
     * Read at the end of each tick. When stop() runs during a tick, for example from
     * updateWatchedProgress, this prevents the runnable from reposting itself.
     */
    private boolean running;

    public RestartProgressHandler(TvPlayerViewHolder viewHolder,
                                  FragmentBasePlayer fragmentBasePlayer) {
        this.viewHolder = viewHolder;
        this.fragmentBasePlayer = fragmentBasePlayer;
    }

    private final Runnable uiUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns before the repost below, so a missing reader ends the loop until start() is
            // called again.
            if (progressReader == null) {
                return;
            }

            // Limits are updated before progress so progress is checked against the current range.
            if (limitsUpdateEnabled) {
                // The program start timestamp is passed as both the minimum selectable time and
                // the event start. This class's updateLimits uses only end minus start.
                updateLimits(progressReader.getMediaDuration(),
                        progressReader.getStartProgramTimestamp(), progressReader.getMaxSelectableMillis(),
                        progressReader.getStartProgramTimestamp(), progressReader.getEndProgramTime(), bufferStartTime);
            }

            if (progressUpdateEnabled) {
                // Order matters here: button state first, then primary progress, then watched
                // progress (which may stop the loop and end the media), then the pause-buffer
                // check.
                handleSkipBackButtonEnable();
                updateProgress(progressReader.getProgressMillis());
                updateWatchedProgress(progressReader.getWatchedProgress());
                handleAutoResumeProgram(progressReader.isPauseOutOfBufferRange(), true);
            }

            // Each tick schedules the next one, so the loop runs only while this flag stays true.
            if (running) {
                handler.postDelayed(this, UPDATE_RATE_MILLIS);
            }
        }
    };

    @Override
    public void start() {
        LOG.d("start()");
        running = true;
        // The first update comes one second after start, not immediately.
        handler.postDelayed(uiUpdateRunnable, UPDATE_RATE_MILLIS);
    }

    @Override
    public void stop() {
        LOG.d("stop()");
        running = false;
        // The last call clears every callback and message on this handler, not only the update
        // runnable, so it also covers a tick that is already queued.
        handler.removeCallbacks(uiUpdateRunnable);
        handler.removeMessages(0);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setup(boolean canSkipCutsceneAds) {
        // Removes the seek bar thumb drawable. The canSkipCutsceneAds flag is ignored in this
        // mode.
        viewHolder.getSeekBar().setThumb(null);
    }

    @Override
    public void updateLimits(long duration, long minSelectAbleMillis, long maxSelectAbleMillis,
                             long absEventStartTs, long absEventEndTs, long bufferStartTime) {
        // The bar range is the program length in whole seconds. For example, a 10:00 to 11:00
        // program gives 3,600,000 ms, which becomes a max of 3600. The duration and buffer
        // arguments are not used.
        final int max = (int) TimeUnit.MILLISECONDS.toSeconds(absEventEndTs - absEventStartTs);
        viewHolder.getProgressBarRestartTv().setMax(max);
        viewHolder.getSeekBarRestartTvUnPaused().setMax(max);
    }

    @Override
    public void updateProgress(long progressMillis) {
        // progressMillis is wall-clock time since the program start. Once it passes the bar max,
        // as after the program has ended, the bar is reset to 0. For example, 3700 s against a max
        // of 3600 shows 0.
        final int duration = (int) TimeUnit.MILLISECONDS.toSeconds(progressMillis);

        if (duration > viewHolder.getProgressBarRestartTv().getMax()) {
            viewHolder.getProgressBarRestartTv().setProgress(0);
        } else {
            viewHolder.getProgressBarRestartTv().setProgress(duration);
        }
    }

    @Override
    public void handleRefreshProgram(boolean eventRefreshed, boolean isChanged) {
        //N/A
    }

    @Override
    public void updateWatchedProgress(long watchedProgressMillis) {
        // Watched time, in seconds, beyond the bar max ends playback. Otherwise it becomes the
        // secondary progress, and the unpaused seek bar shows the remainder. For example, with a
        // max of 3600 and 600 watched, the seek bar shows 3000.
        final int duration = (int) TimeUnit.MILLISECONDS.toSeconds(watchedProgressMillis);

        if (duration > viewHolder.getProgressBarRestartTv().getMax()) {
            stop();
            ((OnMediaEndListener) fragmentBasePlayer).onMediaEnded(fragmentBasePlayer.getAsset());
        } else {
            viewHolder.getProgressBarRestartTv().setSecondaryProgress(duration);
            viewHolder.getSeekBarRestartTvUnPaused().setProgress(viewHolder.getSeekBarRestartTvUnPaused().getMax() - duration);
        }
    }

    @Override
    public void setPauseStartPointDiff(long liveProgramInPercent) {
        //N/A
    }

    @Override
    public void updateStartPoint(long startPointOfProgramInPercent) {
        //N/A
    }

    @Override
    public void handleAutoResumeProgram(boolean isPauseLiveOutOfBufferRange, boolean isProgramFocusLive) {
        // Runs from each tick, so it acts on every tick for which the reader reports the pause as
        // outside the buffer.
        if (!isPauseLiveOutOfBufferRange) return;

        OnMediaEndListener playerListener = (OnMediaEndListener) fragmentBasePlayer;
        playerListener.onMediaCantBePaused();

        // Hides the restart progress bar and shows the unpaused seek bar in its place.
        viewHolder.getProgressBarRestartTv().setVisibility(View.INVISIBLE);
        viewHolder.getSeekBarRestartTvUnPaused().setVisibility(View.VISIBLE);
    }

    @Override
    public void skipBackUpdateProgress(int movePreviousProgramInMillis, int secondaryProgress) {
        //N/A
    }

    @Override
    public void updateLiveProgress(long liveProgress, long currentProgramLength, boolean isLive) {
        //N/A
    }

    @Override
    public void skipBackUpdateProgressInMills(long skipTo, int skipSeconds) {
        // The shared bookmark must be a RestartTvBookMark, or this cast throws ClassCastException.
        // skipTo is only logged.
        final RestartTvBookMark restartTvBookMark = (RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        Log.d("CatchUpProgressHandler", "skip to = " + skipTo);
        // A negative skipSeconds moves back, and the result is clamped at zero. For example, 5000
        // ms watched with a skip of -10 gives -5000, which is stored as 0.
        // RestartStreamHandler.getStreamUrl adds this watched time to the bookmark start time.
        long watchedTime = restartTvBookMark.getWatchedTime() + (skipSeconds * ONE_SECOND_IN_MILLS);
        restartTvBookMark.setWatchedTime((watchedTime < 0) ? 0 : watchedTime);
        // Keeps the current paused state across the seek: the stream reopens paused only if the
        // player is paused now.
        fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED);
        fragmentBasePlayer.seekToPositionStream();
    }

    @Override
    public void handleSkipBackButtonEnable() {
        final RestartTvBookMark restartTvBookMark = (RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();

        // IMP: If the pause is out of buffer range
        if (progressReader.isPauseOutOfBufferRange()) {
            // In states other than PLAYING or PAUSED, the button keeps whatever enabled state it
            // already had.
            viewHolder.getButtonJumpBack().setEnabled(false);
        } else if (fragmentBasePlayer.getPlayerAdapter().getState() == State.PLAYING || fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED) {

            // IMP: Enable the jump back button once at least a second has been watched, otherwise disable it
            if (restartTvBookMark.getWatchedTime() >= ONE_SECOND_IN_MILLS)
                viewHolder.getButtonJumpBack().setEnabled(true);
            else
                viewHolder.getButtonJumpBack().setEnabled(false);
        }
    }

    @Override
    public void enableMultipleColorSeekInteraction(boolean value) {
        // Both bars are toggled together, whichever of them is currently visible.
        viewHolder.getProgressBarRestartTv().setEnabled(value);
        viewHolder.getSeekBarRestartTvUnPaused().setEnabled(value);
    }
}
