/*
 * Supplies restart-TV progress values from two sources: the program start and end times in the
 * UserMediaInfo given at construction, and the shared RestartTvBookMark. Progress is wall-clock
 * time since the program start, while watched time and the pause state come from the bookmark. The
 * percent queries and program-change queries return fixed values.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.PlayerAdapter;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;

public class RestartProgressReader implements BaseProgressHandler.ProgressReader {

    private final PlayerAdapter playerAdapter;
    private final UserMediaInfo mediaInfo;
    private int trackedPercentage = 0;

    public RestartProgressReader(PlayerAdapter playerAdapter, UserMediaInfo mediaInfo) {
        this.playerAdapter = playerAdapter;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public long getProgressMillis() {
        // A STOPPED player reports 0. Otherwise the result is the time elapsed since the program
        // start, for example 1,200,000 for a program that began 20 minutes ago. This value keeps
        // growing after the program ends.
        if (playerAdapter.getState() == State.STOPPED) {
            return 0;
        } else {
            return System.currentTimeMillis() - mediaInfo.startDateTime;
        }
    }

    @Override
    public long getWatchedProgress() {
        final RestartTvBookMark restartTvBookMark = (RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        return restartTvBookMark.getWatchedTime();
    }

    /**
     * Ignores its argument, so the reader keeps the UserMediaInfo it was constructed with.
     */
    @Override
    public void updateMediaInfo(Object mediaInfo) {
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
        // The whole program is selectable: end minus start.
        return getMediaDuration();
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

    @Override
    public boolean isStartNewProgram() {
        return false;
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
    public long getMediaDuration() {
        // For example, an 18:00 to 19:30 program gives 5,400,000 ms.
        return mediaInfo.endDateTime - mediaInfo.startDateTime;
    }

    @Override
    public boolean isPauseOutOfBufferRange() {
        final RestartTvBookMark restartTvBookMark = (RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        // The comparison is strict, so a paused time equal to the buffer still counts as inside
        // the range.
        return restartTvBookMark.getPausedTime() > restartTvBookMark.getPauseTVBuffer();
    }
}
