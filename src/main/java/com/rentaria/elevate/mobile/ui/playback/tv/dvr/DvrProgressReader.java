/*
 * Feeds the player's progress handler with position and length values for a recorded programme.
 * Position comes straight from the player adapter. The length comes from the recording's start and
 * end times once its end lies in the past, and from the player otherwise, and the seekable maximum
 * reuses that length. Program start and end timestamps are the recording's own. Every live and
 * timeshift check answers false, every percentage and the watched progress are zero, and user
 * interaction stays enabled.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.PlayerAdapter;

public class DvrProgressReader implements BaseProgressHandler.ProgressReader {

    private final PlayerAdapter playerAdapter;
    private final UserRecordingInfo recordingInfo;

    private int trackedPercentage = 0;

    public DvrProgressReader(PlayerAdapter playerAdapter, UserRecordingInfo recordingInfo) {
        this.playerAdapter = playerAdapter;
        this.recordingInfo = recordingInfo;
    }

    @Override
    public void updateMediaInfo(Object mediaInfo) {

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
    public boolean isLivePointOutOfProgram() {
        return false;
    }

    @Override
    public boolean isPauseOutOfBufferRange() {
        return false;
    }

    /**
     * Seeking may reach the full recording length, so for a recording still in progress the limit
     * follows the player's reported duration.
     */
    @Override
    public long getMaxSelectableMillis() {
        return getMediaDuration();
    }

    @Override
    public long getWatchedProgress() {
        return 0;
    }

    @Override
    public long getProgressMillis() {
        return playerAdapter.getRealPosition();
    }

    /**
     * endDateTime is compared with System.currentTimeMillis, so both recording times are epoch
     * milliseconds. Example: start 1,000,000 and end 4,600,000, both in the past, give 3,600,000
     * ms (one hour) whatever the player reports.
     */
    @Override
    public long getMediaDuration() {
        // A finished recording has a fixed length; otherwise rely on the player
        if (recordingInfo.endDateTime < System.currentTimeMillis()) {
            return recordingInfo.endDateTime - recordingInfo.startDateTime;
        }

        return playerAdapter.getDuration();
    }

    @Override
    public long getStartProgramTimestamp() {
        return recordingInfo.startDateTime;
    }

    @Override
    public long getEndProgramTime() {
        return recordingInfo.endDateTime;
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
    public boolean isUserInteractionEnabled() {
        return true;
    }
}
