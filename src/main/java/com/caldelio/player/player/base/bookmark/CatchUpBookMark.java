package com.caldelio.player.player.base.bookmark;

/**
 * Bookmark of a catch-up programme: the programme's start and end (epoch milliseconds) bound the
 * stream window, the pause point is the player position in the catch-up stream, and the pause
 * buffer is the channel's catch-up duration.
 */
public class CatchUpBookMark extends BaseBookMark {

    public CatchUpBookMark(String channelId, String mediaId, long catchUpDuration, long startTime, long endTime) {
        super(channelId, mediaId, catchUpDuration);
        this.startPoint = startTime;
        this.endTime = endTime;
    }
}
