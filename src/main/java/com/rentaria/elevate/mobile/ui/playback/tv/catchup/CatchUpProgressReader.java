/*
 * Exposes a catch-up media item and its player through the ProgressReader interface. Position is
 * read live from the player adapter, and the program window comes from the item's start and end
 * timestamps. Percentage and live queries return fixed zero or false values, and updateMediaInfo
 * ignores its argument, so the window is fixed at construction.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import com.rentaria.elevate.mobile.ui.live_tv.actions.ProgramUtils;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.PlayerAdapter;

public class CatchUpProgressReader implements BaseProgressHandler.ProgressReader {
    private int trackedPercentage = 0;
    private final PlayerAdapter playerAdapter;
    private final UserMediaInfo mediaInfo;

    public CatchUpProgressReader(PlayerAdapter playerAdapter, UserMediaInfo mediaInfo) {
        this.playerAdapter = playerAdapter;
        this.mediaInfo = mediaInfo;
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
    public long getProgressMillis() {
        return playerAdapter.getRealPosition();
    }

    @Override
    public long getWatchedProgramInPercent() {
        return 0;
    }

    @Override
    public long getStartProgramTimestamp() {
        return mediaInfo.startDateTime;
    }


    @Override
    public long getEndProgramTime() {
        return mediaInfo.endDateTime;
    }

    @Override
    public long getMaxSelectableMillis() {
        return getMediaDuration();
    }

    @Override
    public long getMediaDuration() {
        // A start of 1,000,000 and an end of 4,600,000 give a duration of 3,600,000 ms.
        return mediaInfo.endDateTime - mediaInfo.startDateTime;
    }

    /**
     * The position is made absolute before comparing: a start of 1,000,000 plus progress of
     * 600,000 gives 1,600,000, so a buffer starting at 1,600,000 or later reports out of range.
     */
    @Override
    public boolean isPauseOutOfBufferRange() {
        // Out of range when the buffer starts at or after the current position.
        return ProgramUtils.getCatchupStartBuffer(mediaInfo) >= getStartProgramTimestamp() + getProgressMillis();
    }

    @Override
    public boolean isStartPointInCurrentProgram() {
        return false;
    }

    @Override
    public boolean isLivePointOutOfProgram() {
        return false;
    }

    @Override
    public boolean isStartNewProgram() {
        return false;
    }

    @Override
    public long getWatchedProgress() {
        return 0;
    }

    @Override
    public boolean isUserInteractionEnabled() {
        return true;
    }

    @Override
    public void updateMediaInfo(Object mInfo) {

    }
}
