package com.caldelio.player.player.base;

import com.google.gson.annotations.SerializedName;
import com.caldelio.player.player.base.bookmark.BaseBookMark;

import java.util.concurrent.TimeUnit;

/**
 * Variable which holds the start point of the stream and the end point if it is already paused.
 * Can have only end point or just start, the buffer size is {@code pauseTVBuffer}.
 * If stream is not paused - startPoint is moving with the stream time, and pausedTime is 0.
 * When Stream is paused the start time must not move and in paused time stamp goes the time when the live stream was paused.
 * If the paused timestamp goes behind the size of the buffer
 * then the players start time must equal the pause time stamp
 */
public class PLTVBookMark extends BaseBookMark {

    /**
     * These field names are the JSON keys used by Gson.
     */
    @SerializedName("isPausedLiveTv")
    private boolean isPausedLiveTv;

    @SerializedName("isPausedPointOutOfBuffer")
    private boolean isPausedPointOutOfBuffer;

    @SerializedName("startLinkOffset")
    private long startLinkOffset;

    public PLTVBookMark(String channelId, String mediaId, long pauseTVBuffer) {
        super(channelId, mediaId, pauseTVBuffer);
        this.mediaId = mediaId;
        this.pauseTVBuffer = pauseTVBuffer;
    }

    public PLTVBookMark(String channelId, String mediaId, long pauseTVBuffer, long startPoint, long endTime) {
        super(channelId, mediaId, pauseTVBuffer);
        this.startPoint = startPoint;
        this.endTime = endTime;
    }

    public long getLivePoint() {
        // The live point is the wall clock; all points here are epoch milliseconds compared to it.
        return System.currentTimeMillis();
    }

    @Override
    public long getStartTime() {
        return startPoint;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * @param startValue start time.
     * @return if the start point is lower then the given start time then return it otherwise the start point.
     */
    @Override
    public long getStartPoint(long startValue) {
        // Returns the later of the two, so the result never falls before startValue.
        if (startPoint < startValue) {
            return startValue;
        } else {
            return startPoint;
        }
    }

    @Override
    public long getStartPoint() {
        return startPoint;
    }

    /**
     * Updates the start point of the stream based on the live point and the buffer size.
     */
    public void handleBufferLiveTv() {
        // Slides the start so the window never exceeds the buffer; 0 means unset and is left
        // alone. Example: now 5,000,000, start 2,000,000, buffer 1,800,000 gives a new start of
        // 3,200,000.
        if ((getLivePoint() - startPoint >= pauseTVBuffer) && startPoint != 0) {
            startPoint = getLivePoint() - pauseTVBuffer;
        }
    }

    /**
     * @return if the pause time is out of the buffer range.
     */
    public boolean isPauseOutOfBufferRange() {
        // Needs both a filled window and the flag set through setPausedPointOutOfBuffer.
        return (getLivePoint() - startPoint >= pauseTVBuffer) && isPausedPointOutOfBuffer();
    }

    /**
     * @return if the stream should resume to live point or last paused time point,
     * if the pause time point is in range of the pause TV buffer.
     */
    public boolean isAutoResumeVideo() {
        // The getter may rewrite the pause point when not paused; resume applies only within 5000
        // ms of the start.
        return getPauseCurrentTimeTimestampPoint() > 0 && getPauseCurrentTimeTimestampPoint() - startPoint <= 5000;
    }

    /**
     * Updates the pause time point.
     */
    public void updatePauseCurrentTimeTimestampPoint() {
        pauseCurrentTimeTimestampPoint = startPoint;
        pausedOffset = 0;
    }

    public void setStartPoint() {
        // Sets the start only once; 0 means not set.
        if (startPoint == 0)
            startPoint = System.currentTimeMillis();
    }

    public long getLivePoint(long params) {
        long live = getLivePoint();
        // Returns the smaller of now and params.
        if (live > params)
            return params;
        else
            return live;
    }

    /**
     * <p>
     * Specifications :
     * Check if the pause point is out of current buffer size, then the current time point of the stream must equal the start point of the stream.
     *
     * @return The current pause point time point of the stream.
     */
    @Override
    public long getPauseCurrentTimeTimestampPoint() {
        // In both states a pause point at or before the start returns the start when out of
        // buffer; when not paused the point is otherwise recomputed and stored.
        return isPausedLiveTv ? handlePauseCurrentTimeTimestampPoint() : handleResumedCurrentTimeTimestampPoint();
    }

    private long handlePauseCurrentTimeTimestampPoint() {
        if (pauseCurrentTimeTimestampPoint != 0 && pauseCurrentTimeTimestampPoint <= startPoint) {
            if (isPauseOutOfBufferRange()) {
                return startPoint;
            }
        }
        return pauseCurrentTimeTimestampPoint;
    }

    private long handleResumedCurrentTimeTimestampPoint() {
        if (pauseCurrentTimeTimestampPoint != 0 && pauseCurrentTimeTimestampPoint <= startPoint) {
            if (isPauseOutOfBufferRange()) {
                return startPoint;
            }
        }
        updateResumedCurrentTimeTimestampPoint();
        return pauseCurrentTimeTimestampPoint;
    }

    private void updateResumedCurrentTimeTimestampPoint() {
        // Keeps the same delay behind live: with an offset of 60,000 the point is now minus
        // 60,000.
        pauseCurrentTimeTimestampPoint = System.currentTimeMillis() - pausedOffset;
    }

    @Override
    public void setPauseCurrentTimeTimestampPoint(long currentTimeTimestampPoint) {
        // The point is derived from the current time and pausedOffset; the argument is not used.
        pauseCurrentTimeTimestampPoint = System.currentTimeMillis() - pausedOffset;
    }

    public void setPausedLiveTv(boolean pausedLiveTv) {
        isPausedLiveTv = pausedLiveTv;
    }

    public boolean isPausedLiveTv() {
        return isPausedLiveTv;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Create new bookmark
     */
    @Override
    public void clearOldCreateNewBookMark(String channelId, String assetId, int pauseTVBuffer) {
        startPoint = 0;
        pauseCurrentTimeTimestampPoint = 0;
        pausedOffset = 0;
        isPausedLiveTv = false;
        this.channelId = channelId;
        this.mediaId = assetId;
        // The buffer comes in minutes: 30 becomes 1,800,000 ms.
        this.pauseTVBuffer = TimeUnit.MINUTES.toMillis(pauseTVBuffer);
    }

    public void resetPausedTimePoint() {
        pauseCurrentTimeTimestampPoint = getLivePoint();
        pausedOffset = 0;
        isPausedLiveTv = false;
    }

    /**
     * Pause the Tv and save the pause time point
     */
    @Override
    public void createBookMark(long currentTime) {
        // Marks paused in every case; the point and offset change only when the pause point is
        // after the start.
        setPausedLiveTv(true);
        if (pauseCurrentTimeTimestampPoint > startPoint) {
            setPauseCurrentTimeTimestampPoint(currentTime);
            // Runs after the point is set from the old offset, so the offset comes back nearly
            // unchanged.
            updatePausedOffset();
        }
    }

    /**
     * Creates the bookmark if the live TV is not paused yet.
     */
    @Override
    public void updateBookMark(long currentTime) {
        if (!isPausedLiveTv) {
            createBookMark(currentTime);
        }
    }

    /**
     * update offset of paused time point according to current live point
     */
    @Override
    public void updatePausedOffset() {
        if (pauseCurrentTimeTimestampPoint > 0 && pauseCurrentTimeTimestampPoint > startPoint) {
            pausedOffset = System.currentTimeMillis() - pauseCurrentTimeTimestampPoint;
        }
    }

    /**
     * @return the program paused time.
     */
    public long getProgramTime() {
        // Out of buffer clears the paused state; with no pause point, both start and point restart
        // at now.
        if (isPauseOutOfBufferRange()) {
            isPausedLiveTv = false;
            if (pauseCurrentTimeTimestampPoint == 0) {
                startPoint = System.currentTimeMillis();
                pauseCurrentTimeTimestampPoint = System.currentTimeMillis();
            }
            return pauseCurrentTimeTimestampPoint;
        } else {
            return getPausePointValid();
        }
    }

    /**
     * Check validation for pause time point.
     *
     * @return {@link #getPauseCurrentTimeTimestampPoint()}
     * get pause time point if we don't paused the stream set the start point
     */
    private long getPausePointValid() {
        // Zero means the stream was never paused, so playback starts from now with no offset.
        if (getPauseCurrentTimeTimestampPoint() == 0) {
            startPoint = System.currentTimeMillis();
            pauseCurrentTimeTimestampPoint = System.currentTimeMillis();
            pausedOffset = 0;
            return pauseCurrentTimeTimestampPoint;
        } else {
            // Reads the getter again; when not paused it recomputes from the clock, so the value
            // may differ by elapsed milliseconds.
            return getPauseCurrentTimeTimestampPoint();
        }
    }

    public Boolean isPausedOffsetExist() {
        // True only when now is strictly after the pause point.
        if (System.currentTimeMillis() == pauseCurrentTimeTimestampPoint) {
            return false;
        }
        return System.currentTimeMillis() > pauseCurrentTimeTimestampPoint;
    }

    public boolean isPausedPointOutOfBuffer() {
        return isPausedPointOutOfBuffer;
    }

    public void setPausedPointOutOfBuffer(boolean pausedPointOutOfBuffer) {
        this.isPausedPointOutOfBuffer = pausedPointOutOfBuffer;
    }

    public boolean isToLongPausedStream() {
        long diff = getLivePoint() - pauseCurrentTimeTimestampPoint;
        return diff >= pauseTVBuffer;
    }

    public boolean isBookMarkExist() {
        // Requires a nonzero offset and point, and a point not equal to the current millisecond.
        return pausedOffset != 0 && pauseCurrentTimeTimestampPoint != 0 && pauseCurrentTimeTimestampPoint != getLivePoint();
    }

    @Override
    public long getPauseTVBuffer() {
        return pauseTVBuffer;
    }

    @Override
    public void updatePausedTimestamp(long asset) {
        pauseCurrentTimeTimestampPoint = asset;
        // The offset follows the given timestamp: one 120,000 ms before now gives an offset of
        // 120,000.
        pausedOffset = System.currentTimeMillis() - pauseCurrentTimeTimestampPoint;
    }

    public long getStartLinkOffset() {
        return startLinkOffset;
    }

    @Override
    public void setStartLinkOffset(long startLinkOffset) {
        this.startLinkOffset = startLinkOffset;
    }
}
