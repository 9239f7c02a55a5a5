/*
 * Supplies the progress handler's readings for on-demand playback from the player adapter alone.
 * Position is the adapter's real position, and end time and maximum selectable time both equal the
 * media duration. Every percent, timestamp, buffer and start-point query returns a fixed 0 or
 * false, and user interaction is always enabled.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.PlayerAdapter;

public class VodProgressReader implements BaseProgressHandler.ProgressReader {

    private final PlayerAdapter playerAdapter;

    public VodProgressReader(PlayerAdapter playerAdapter) {
        this.playerAdapter = playerAdapter;
    }

    @Override
    public void updateMediaInfo(Object mediaInfo) {
        //do nothing
    }

    @Override
    public long getProgramPassedInPercent() {
        return 0;
    }

    @Override
    public long getLiveProgramInPercent() {
        return 0;
    }

    @Override
    public long getWatchedProgramInPercent() {
        return 0;
    }

    @Override
    public long getProgressMillis() {
        // Reads the adapter's real position directly on every call; nothing is cached.
        return playerAdapter.getRealPosition();
    }

    @Override
    public long getStartProgramTimestamp() {
        return 0;
    }

    @Override
    public long getEndProgramTime() {
        return getMediaDuration();
    }

    @Override
    public long getMediaDuration() {
        // A negative duration from the adapter, for example before the media has loaded, is
        // reported as 0, so callers never compute a negative remaining time or limit.
        long duration = playerAdapter.getDuration();
        return duration < 0 ? 0 : duration;
    }

    @Override
    public long getWatchedProgress() {
        return 0;
    }

    @Override
    public boolean isLivePointOutOfProgram() {
        return false;
    }

    @Override
    public boolean isPauseOutOfBufferRange() {
        return false;
    }

    @Override
    public boolean isStartNewProgram() {
        return false;
    }

    @Override
    public boolean isStartPointInCurrentProgram() {
        return false;
    }

    @Override
    public long getMaxSelectableMillis() {
        return getMediaDuration();
    }

    @Override
    public boolean isUserInteractionEnabled() {
        return true;
    }
}
