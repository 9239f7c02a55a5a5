package com.caldelio.player.player.base.bookmark;

import com.google.gson.annotations.SerializedName;

/**
 * Time-shift state of server-side pause live TV, kept by {@link BookmarkStorage} across player
 * screens: the channel, the time-shift buffer (its size and its start in epoch milliseconds) and the
 * player position where playback was left (-1 for none). The proposal records how it came about:
 * 100 live viewing or a pause, 91 a step back to the previous programme (the next player starts at
 * the stored position), 90 the next programme reached while time-shifted (it starts at the
 * beginning of the stream), 905 a jump to live into the next programme.
 */
public class TSTVPlayBookmark {

    @SerializedName("bookmarkProposal")
    private final int bookmarkProposal;

    @SerializedName("channelId")
    private final String channelId;

    @SerializedName("bufferSize")
    private final long bufferSize;

    @SerializedName("bufferStartTime")
    private final long bufferStartTime;

    @SerializedName("realPausePosition")
    private final long realPausePosition;

    public TSTVPlayBookmark(int bookmarkProposal, String channelId, long bufferSize, long bufferStartTime, long realPausePosition) {
        this.bookmarkProposal = bookmarkProposal;
        this.channelId = channelId;
        this.bufferSize = bufferSize;
        this.bufferStartTime = bufferStartTime;
        this.realPausePosition = realPausePosition;
    }

    public int getBookmarkProposal() {
        return bookmarkProposal;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getBufferSize() {
        return bufferSize;
    }

    public long getBufferStartTime() {
        return bufferStartTime;
    }

    /**
     * @return the player position to resume at; -1 for none.
     */
    public long getRealPausePosition() {
        return realPausePosition;
    }

    @Override
    public String toString() {
        return "TSTVPlayBookmark{proposal=" + bookmarkProposal + ", channelId=" + channelId
                + ", bufferSize=" + bufferSize + ", bufferStartTime=" + bufferStartTime
                + ", realPausePosition=" + realPausePosition + "}";
    }
}
