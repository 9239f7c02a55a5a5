/*
 * Supplies progress for plain media with no program schedule: duration and position come from the
 * PlayerAdapter, interaction is enabled, and every program, live, percentage and buffer value is
 * fixed at 0 or false.
 */
package com.caldelio.player.player.base;

public class DefaultProgressReader implements BaseProgressHandler.ProgressReader {

    private final PlayerAdapter playerAdapter;

    public DefaultProgressReader(PlayerAdapter playerAdapter) {
        this.playerAdapter = playerAdapter;
    }

    @Override
    public boolean isUserInteractionEnabled() {
        return true;
    }

    @Override
    public boolean isStartNewProgram() {
        // Always false, so the base tick always takes the auto-resume branch and keeps reposting.
        return false;
    }

    @Override
    public long getMediaDuration() {
        return playerAdapter.getDuration();
    }

    @Override
    public long getStartProgramTimestamp() {
        return 0;
    }

    @Override
    public long getMaxSelectableMillis() {
        // Same value as getMediaDuration, so with start 0 a 600000 ms clip gives limits from 0 to
        // 600000.
        return playerAdapter.getDuration();
    }

    @Override
    public long getEndProgramTime() {
        return 0;
    }

    @Override
    public long getLiveProgramInPercent() {
        return 0;
    }

    @Override
    public long getProgramPassedInPercent() {
        return 0;
    }

    @Override
    public long getWatchedProgramInPercent() {
        return 0;
    }

    @Override
    public boolean isLivePointOutOfProgram() {
        return false;
    }

    @Override
    public boolean isStartPointInCurrentProgram() {
        return false;
    }

    @Override
    public boolean isPauseOutOfBufferRange() {
        return false;
    }

    @Override
    public long getProgressMillis() {
        // Current playback position, passed to updateProgress and updateLiveProgress on each tick.
        return playerAdapter.getPosition();
    }

    @Override
    public long getWatchedProgress() {
        // Fixed at 0, so every position the base handler records from it is 0.
        return 0;
    }

    @Override
    public void updateMediaInfo(Object media) {

    }
}
