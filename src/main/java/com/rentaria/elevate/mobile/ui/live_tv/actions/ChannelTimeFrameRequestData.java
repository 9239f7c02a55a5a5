package com.rentaria.elevate.mobile.ui.live_tv.actions;

import java.util.List;

/**
 * Asks for the programmes of some channels within a time frame, in epoch milliseconds; start and
 * end may be the same instant, for what airs then.
 */
public class ChannelTimeFrameRequestData {

    public final List<String> channelIds;

    public final long startTime;

    public final long endTime;

    /**
     * The shortest time before the result may be asked for again, in milliseconds; 0 when the
     * caller does not refresh it.
     */
    public final long minResultUpdateDelayMillis;

    public ChannelTimeFrameRequestData(List<String> channelIds, long startTime, long endTime) {
        this(channelIds, startTime, endTime, 0);
    }

    public ChannelTimeFrameRequestData(List<String> channelIds, long startTime, long endTime,
                                       long minResultUpdateDelayMillis) {
        this.channelIds = channelIds;
        this.startTime = startTime;
        this.endTime = endTime;
        this.minResultUpdateDelayMillis = minResultUpdateDelayMillis;
    }
}
