package com.rentaria.elevate.mobile.ui.playback.tv;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.PlayerAdapter;
import com.caldelio.player.player.base.bookmark.BaseBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;

/**
 * Progress of live TV, with pause where the programme allows it. The programme window comes from
 * the media info and the live point from the clock. The buffer start and the playing point come
 * from the shared bookmark; with the server-side timeshift stream of a pausable programme the
 * playing point is the player's position, counted from the programme start.
 * <p>
 * getProgramPassedInPercent is in percent of the programme; getLiveProgramInPercent and
 * getWatchedProgramInPercent are in hundredths of a percent of the programme, measured from the
 * buffer start (to the live point and to the playing point).
 */
public class TvProgressReader implements BaseProgressHandler.ProgressReader {

    private final PlayerAdapter mPlayerAdapter;
    private UserMediaInfo mMediaInfo;

    public TvProgressReader(PlayerAdapter playerAdapter, UserMediaInfo mediaInfo) {
        mPlayerAdapter = playerAdapter;
        mMediaInfo = mediaInfo;
    }

    @Override
    public boolean isUserInteractionEnabled() {
        return mMediaInfo.isPauseLiveTvAvailable();
    }

    /**
     * True once the playing point has reached the end of the programme, so the next one is due.
     */
    @Override
    public boolean isStartNewProgram() {
        return getPlayingPoint() >= mMediaInfo.endDateTime;
    }

    @Override
    public long getMediaDuration() {
        return mMediaInfo.endDateTime - mMediaInfo.startDateTime;
    }

    @Override
    public long getStartProgramTimestamp() {
        return mMediaInfo.startDateTime;
    }

    /**
     * The whole programme is selectable; the live point limits it further.
     */
    @Override
    public long getMaxSelectableMillis() {
        return getMediaDuration();
    }

    @Override
    public long getEndProgramTime() {
        return mMediaInfo.endDateTime;
    }

    @Override
    public long getLiveProgramInPercent() {
        return toHundredthsOfPercent(Math.min(System.currentTimeMillis(), mMediaInfo.endDateTime) - getBufferStart());
    }

    /**
     * The live point in milliseconds from the programme start; past the end after it is over.
     */
    @Override
    public long getProgressMillis() {
        return System.currentTimeMillis() - mMediaInfo.startDateTime;
    }

    /**
     * Where the buffer starts, in percent of the programme (0 when it starts before it).
     */
    @Override
    public long getProgramPassedInPercent() {
        long duration = getMediaDuration();
        return duration <= 0 ? 0 : (getBufferStart() - mMediaInfo.startDateTime) * 100 / duration;
    }

    @Override
    public long getWatchedProgramInPercent() {
        return toHundredthsOfPercent(getPlayingPoint() - getBufferStart());
    }

    @Override
    public boolean isLivePointOutOfProgram() {
        return System.currentTimeMillis() >= mMediaInfo.endDateTime;
    }

    @Override
    public boolean isPauseOutOfBufferRange() {
        BaseBookMark bookMark = getBookMark();
        return bookMark instanceof PLTVBookMark && ((PLTVBookMark) bookMark).isPauseOutOfBufferRange();
    }

    @Override
    public boolean isStartPointInCurrentProgram() {
        long startPoint = getBookMark().getStartPoint();
        return startPoint >= mMediaInfo.startDateTime && startPoint < mMediaInfo.endDateTime;
    }

    /**
     * The player's position; it falls back when a new stream has been opened.
     */
    @Override
    public long getWatchedProgress() {
        return mPlayerAdapter.getRealPosition();
    }

    /**
     * Takes the programme that a new stream plays.
     */
    @Override
    public void updateMediaInfo(Object media) {
        if (media instanceof UserMediaInfo) {
            mMediaInfo = (UserMediaInfo) media;
        }
    }

    private BaseBookMark getBookMark() {
        return BookMarkUtils.getInstance(App.get()).getBookMark();
    }

    /**
     * The buffer start as a timestamp, never before the programme start.
     */
    private long getBufferStart() {
        return getBookMark().getStartPoint(mMediaInfo.startDateTime);
    }

    /**
     * The timestamp being played: the player's position on the server-side timeshift stream (the
     * one TvStreamHandler asks for a pausable programme), else the bookmark's pause point, or the
     * live point while the bookmark has none.
     */
    private long getPlayingPoint() {
        if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL() && mMediaInfo.isPauseLiveTvAvailable()) {
            return mMediaInfo.startDateTime + mPlayerAdapter.getRealPosition();
        }
        long pausePoint = getBookMark().getPauseCurrentTimeTimestampPoint();
        return pausePoint > 0 ? pausePoint : System.currentTimeMillis();
    }

    private long toHundredthsOfPercent(long millis) {
        long duration = getMediaDuration();
        return duration <= 0 ? 0 : millis * 10000 / duration;
    }
}
