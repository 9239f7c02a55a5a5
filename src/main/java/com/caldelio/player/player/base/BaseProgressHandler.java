/*
 * Drives a periodic progress refresh: an Android Handler runs a tick every 500 ms that reads
 * values from a ProgressReader and pushes them into the abstract update hooks a subclass
 * implements. start() posts the tick, and the tick reposts itself until stop() sets the
 * new-program flag and clears every pending callback. startWhenReady() instead polls until the
 * watched progress drops below the value recorded at the last tick or stop, then calls start().
 * Two flags gate the limit hooks and the progress hooks independently. A reader must be set before
 * start() or stop(), since stop() reads it without a null check.
 */
package com.caldelio.player.player.base;

import android.os.Handler;

import com.caldelio.player.logging.LOG;

public abstract class BaseProgressHandler {

    private static final String TAG = BaseProgressHandler.class.getName();

    /**
     * Interval for both the update tick and the readiness poll.
     */
    protected static final int UPDATE_RATE_MILLIS = 500;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so both
     * runnables run on that thread.
     */
    protected final Handler handler = new Handler();

    protected ProgressReader progressReader;
    /**
     * Set through setStartWatchPosition for subclasses to read; the tick does not pass it on.
     */
    protected long startWatchPosition;
    /**
     * Passed as the last argument of updateLimits on every tick where limits are enabled.
     */
    protected long bufferStartTime;

    /**
     * Set by stop() and cleared by start(); the tick checks it after running its hooks, so a
     * stop() made inside the same tick ends the loop.
     */
    private boolean isStartNewProgram;
    /**
     * Watched progress recorded at each repost and at stop(); the readiness poll compares against
     * it.
     */
    private long previousRealPosition;

    private final Runnable uiUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressReader == null)
                return;
            // getStartProgramTimestamp fills both the minPositionProgram and
            // minPositionProgramPassed parameters.
            if (limitsUpdateEnabled) {
                updateLimits(progressReader.getMediaDuration(),
                        progressReader.getStartProgramTimestamp(),
                        progressReader.getMaxSelectableMillis(),
                        progressReader.getStartProgramTimestamp(),
                        progressReader.getEndProgramTime(),
                        bufferStartTime
                );
                updateStartPoint(progressReader.getProgramPassedInPercent());
            }

            if (progressUpdateEnabled) {
                updateProgress(progressReader.getProgressMillis());
                updateLiveProgress(progressReader.getLiveProgramInPercent(),
                        progressReader.getProgressMillis(),
                        progressReader.isLivePointOutOfProgram());

                updateWatchedProgress(progressReader.getWatchedProgramInPercent());
                handleSkipBackButtonEnable();

                // stop() runs before handleRefreshProgram so the flag is set and the check below
                // does not repost; both branches take their flags from the reader again rather
                // than from a cached value.
                if (progressReader.isStartNewProgram()) {
                    stop();
                    handleRefreshProgram(progressReader.isStartNewProgram(),
                            progressReader.isPauseOutOfBufferRange());
                } else {
                    handleAutoResumeProgram(progressReader.isPauseOutOfBufferRange(),
                            progressReader.isStartNewProgram());
                }
            }

            // Records the position only while running, so after a stop() the value stop() wrote
            // stays for the readiness poll.
            if (!isStartNewProgram) {
                previousRealPosition = progressReader.getWatchedProgress();
                handler.postDelayed(this, UPDATE_RATE_MILLIS);
            }
        }
    };

    /**
     * Reposts every 500 ms until the position moves backwards: with 120000 recorded and 5000 now
     * read, start() runs; with 120000 or more it waits another tick.
     */
    private final Runnable checkStreamReadyRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressReader == null)
                return;
            long currentWatchTime = progressReader.getWatchedProgress();
            if (currentWatchTime < previousRealPosition)
                start();
            else
                handler.postDelayed(this, UPDATE_RATE_MILLIS);
        }
    };

    /**
     * Turning this off skips updateLimits and updateStartPoint but leaves the loop running.
     */
    protected boolean limitsUpdateEnabled = true;

    /**
     * Turning this off skips progress, refresh and auto-resume hooks; the loop still reposts.
     */
    protected boolean progressUpdateEnabled = true;

    public void setProgressReader(ProgressReader progressReader) {
        this.progressReader = progressReader;
    }

    public ProgressReader getProgressReader() {
        return progressReader;
    }

    /**
     * Start progress update with it's current state
     */
    public void start() {
        LOG.d("start()");
        isStartNewProgram = false;
        handler.postDelayed(uiUpdateRunnable, UPDATE_RATE_MILLIS);
    }

    /**
     * Start progress update after stream will be ready to show.
     * Method sets runnable as callback to check stream readiness and delays 0.5 second to begin it.
     */
    public void startWhenReady() {
        // Does not clear the new-program flag; start() does that once the poll sees the position
        // drop.
        handler.postDelayed(checkStreamReadyRunnable, UPDATE_RATE_MILLIS);
    }

    /**
     * Stop progress update and remove all pending callbacks.
     */

    public void stop() {
        LOG.d("stop()");
        // Recorded before callbacks are cleared so a following startWhenReady() has a value to
        // compare with.
        previousRealPosition = progressReader.getWatchedProgress();
        isStartNewProgram = true;
        handler.removeCallbacks(uiUpdateRunnable);
        handler.removeMessages(0);
        // Passing null drops every pending callback and message of this handler, including the
        // readiness poll; the two calls above cover subsets of it.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Enables or disables the limits update depending on param.
     *
     * @param updateEnabled - whether the limits should be updated.
     */
    public void setLimitsUpdateEnabled(boolean updateEnabled) {
        LOG.d("setUpdateEnabled(" + updateEnabled + ")");
        limitsUpdateEnabled = updateEnabled;
    }

    public void setProgressUpdateEnabled(boolean updateProgressEnabled) {
        progressUpdateEnabled = updateProgressEnabled;
    }

    /**
     * Used to preconfigure the progress handler
     */
    void triggerSetup() {
        // Does nothing when no reader is set, so setup is never called with a default.
        if (progressReader != null) {
            setup(progressReader.isUserInteractionEnabled());
        }
    }

    void setStartWatchPosition(long startWatchPosition) {
        this.startWatchPosition = startWatchPosition;
    }

    void setBufferStartTime(long bufferStartTime) {
        this.bufferStartTime = bufferStartTime;
    }

    public long getBufferStartTime() {
        return bufferStartTime;
    }

    /**
     * Check the existence of startPoint within current program
     */
    public boolean isStartPointInCurrentProgram() {
        // Delegates to the reader, which must be set.
        return progressReader.isStartPointInCurrentProgram();
    }

    /**
     * Function that is called to reset the progress bar initial states.
     *
     * @param interactionEnabled if the user input should affect the progress or not.
     */
    public abstract void setup(boolean interactionEnabled);

    /**
     * Function that update limits on player position.
     *
     * @param maxPositionProgram        - max selectable position.
     * @param minPositionProgram        - min selectable position.
     * @param livePoint                 - live point position.
     * @param minPositionProgramPassed  - already watched position in program.
     * @param endProgramTime            - end time of program
     * @param bufferStartTime           - the time when buffer started
     */
    public abstract void updateLimits(long maxPositionProgram, long minPositionProgram,
                             long livePoint, long minPositionProgramPassed, long endProgramTime, long bufferStartTime);

    /**
     * Receives getProgramPassedInPercent on each tick with limits enabled.
     */
    public abstract void updateStartPoint(long startPointPercentProgramPassed);

    public abstract void updateLiveProgress(long progressPercentProgramPassed, long livePosition, boolean isLivePointOutOfProgram);

    public abstract void updateWatchedProgress(long progressPercentProgramPassed);

    public abstract void updateProgress(long updatedPosition);

    public abstract void skipBackUpdateProgress(final int updatedPosition, final int incrementalOffset);

    public abstract void skipBackUpdateProgressInMills(final long updatedPosition, final int incrementalOffset);

    public abstract void enableMultipleColorSeekInteraction(boolean interactionEnabled);

    public abstract void setPauseStartPointDiff(long diff);

    public abstract void handleAutoResumeProgram(boolean isPauseOutOfBufferRange, boolean isStartNewProgram);

    public abstract void handleRefreshProgram(boolean isStartNewProgram, boolean isPauseOutOfBufferRange);

    public abstract void handleSkipBackButtonEnable();

    /**
     * Source of every value the tick reads; several getters are called more than once per pass,
     * such as isStartNewProgram twice and getProgressMillis and getStartProgramTimestamp twice
     * each.
     */
    public interface ProgressReader {

        boolean isUserInteractionEnabled();

        boolean isStartNewProgram();

        long getMediaDuration();

        long getStartProgramTimestamp();

        long getMaxSelectableMillis();

        long getEndProgramTime();

        long getLiveProgramInPercent();

        long getProgressMillis();

        long getProgramPassedInPercent();

        long getWatchedProgramInPercent();

        boolean isLivePointOutOfProgram();

        boolean isPauseOutOfBufferRange();

        boolean isStartPointInCurrentProgram();

        /**
         * Read at each repost, in stop() and in the readiness poll.
         */
        long getWatchedProgress();

        void updateMediaInfo(Object media);
    }
}
