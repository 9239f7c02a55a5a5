package com.caldelio.player.player.base.bookmark;

import com.google.gson.annotations.SerializedName;

/**
 * Bookmark of a programme restarted from its beginning while it airs. Progress is kept as the time
 * watched since the programme start, so the stream resumes at start + watched time. Once the
 * programme is off air, pausing uses up the pause buffer (the restart paused time setting).
 */
public class RestartTvBookMark extends BaseBookMark {

    @SerializedName("watchedTime")
    private long watchedTime;

    /** Time spent paused after the programme went off air. */
    @SerializedName("pausedTime")
    private long pausedTime;

    /** When the player was left, 0 while it is open. */
    @SerializedName("lastPausedTimeStamp")
    private long lastPausedTimeStamp;

    /** Player position when the player was left. */
    @SerializedName("pausedPosition")
    private long pausedPosition;

    public RestartTvBookMark(String channelId, String mediaId, long pauseTVBuffer, long startTime, long endTime) {
        super(channelId, mediaId, pauseTVBuffer);
        this.startPoint = startTime;
        this.endTime = endTime;
    }

    /**
     * @return the moment of the programme where playback stands: start plus watched time.
     */
    @Override
    public long getPauseCurrentTimeTimestampPoint() {
        return startPoint + watchedTime;
    }

    public void updateStartEndTime(long startTime, long endTime) {
        this.startPoint = startTime;
        this.endTime = endTime;
    }

    public long getWatchedTime() {
        return watchedTime;
    }

    public void setWatchedTime(long watchedTime) {
        this.watchedTime = watchedTime;
    }

    public long getPausedTime() {
        return pausedTime;
    }

    public void setPausedTime(long pausedTime) {
        this.pausedTime = pausedTime;
    }

    public void setLastPausedTimeStamp(long lastPausedTimeStamp) {
        this.lastPausedTimeStamp = lastPausedTimeStamp;
    }

    public long getPausedPosition() {
        return pausedPosition;
    }

    public void setPausedPosition(long pausedPosition) {
        this.pausedPosition = pausedPosition;
    }

    /**
     * @return true when the pause has outgrown the buffer: the paused time counted in the player
     * plus the time since the player was left, counted as there only from the programme end.
     * Example: buffer 600000, 200000 paused in the player, left 500000 after the end: true.
     */
    public boolean isUserCantWatchMedia() {
        long pausedSinceLeft = 0;
        if (lastPausedTimeStamp > 0) {
            pausedSinceLeft = Math.max(0, System.currentTimeMillis() - Math.max(lastPausedTimeStamp, endTime));
        }
        return pausedTime + pausedSinceLeft > pauseTVBuffer;
    }
}
