package com.caldelio.player.player.base.bookmark;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

/**
 * The one resume point of the app (see {@link BookMarkUtils}): which channel and media were
 * watched, the allowed pause buffer and where playback was left. The kind of bookmark (pause live
 * TV, catch-up, restart, none) is its subclass; each reads these values its own way. Times are in
 * milliseconds. The field names are the JSON keys under which {@link BookMarkUtils} stores it.
 */
public abstract class BaseBookMark {

    @SerializedName("channelId")
    protected String channelId;

    @SerializedName("mediaId")
    protected String mediaId;

    /** How long playback may stay behind live or paused. */
    @SerializedName("pauseTVBuffer")
    protected long pauseTVBuffer;

    @SerializedName("startPoint")
    protected long startPoint;

    @SerializedName("endTime")
    protected long endTime;

    /** Where playback was left; 0 when it never was. */
    @SerializedName("pauseCurrentTimeTimestampPoint")
    protected long pauseCurrentTimeTimestampPoint;

    @SerializedName("pausedOffset")
    protected long pausedOffset;

    @SerializedName("realPausePosition")
    protected long realPausePosition;

    @SerializedName("skipPausePositionSave")
    protected boolean skipPausePositionSave;

    public BaseBookMark(String channelId, String mediaId, long pauseTVBuffer) {
        this.channelId = channelId;
        this.mediaId = mediaId;
        this.pauseTVBuffer = pauseTVBuffer;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * @return true when this bookmark belongs to the given media.
     */
    public boolean isMediaBookMarked(String mediaId) {
        return mediaId != null && mediaId.equals(this.mediaId);
    }

    public long getPauseTVBuffer() {
        return pauseTVBuffer;
    }

    public long getStartTime() {
        return startPoint;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartPoint() {
        return startPoint;
    }

    /**
     * @return the start point, but never earlier than startValue.
     */
    public long getStartPoint(long startValue) {
        return Math.max(startPoint, startValue);
    }

    public long getPauseCurrentTimeTimestampPoint() {
        return pauseCurrentTimeTimestampPoint;
    }

    public void setPauseCurrentTimeTimestampPoint(long currentTimeTimestampPoint) {
        pauseCurrentTimeTimestampPoint = currentTimeTimestampPoint;
    }

    /**
     * Moves the point where playback was left.
     */
    public void updatePausedTimestamp(long timestamp) {
        pauseCurrentTimeTimestampPoint = timestamp;
    }

    /**
     * Records that playback was left at currentTime.
     */
    public void createBookMark(long currentTime) {
        updatePausedTimestamp(currentTime);
    }

    public void updateBookMark(long currentTime) {
        createBookMark(currentTime);
    }

    /**
     * Only pause live TV keeps a distance behind live, so this does nothing here.
     */
    public void updatePausedOffset() {
    }

    /**
     * Only pause live TV keeps a start link offset, so this does nothing here.
     */
    public void setStartLinkOffset(long startLinkOffset) {
    }

    /**
     * Starts over for another channel and media with nothing watched yet.
     *
     * @param pauseTVBuffer the buffer in minutes
     */
    public void clearOldCreateNewBookMark(String channelId, String assetId, int pauseTVBuffer) {
        startPoint = 0;
        pauseCurrentTimeTimestampPoint = 0;
        pausedOffset = 0;
        this.channelId = channelId;
        this.mediaId = assetId;
        this.pauseTVBuffer = TimeUnit.MINUTES.toMillis(pauseTVBuffer);
    }

    /**
     * The player position when the screen was left; 0 makes the next start play live.
     */
    public void setRealPausePosition(long realPausePosition) {
        this.realPausePosition = realPausePosition;
    }

    /**
     * @return true when the next leave of the player must not store its position.
     */
    public boolean skipPausePositionSave() {
        return skipPausePositionSave;
    }

    public void setSkipPausePositionSave(boolean skipPausePositionSave) {
        this.skipPausePositionSave = skipPausePositionSave;
    }
}
