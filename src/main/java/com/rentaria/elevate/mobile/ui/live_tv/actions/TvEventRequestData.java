package com.rentaria.elevate.mobile.ui.live_tv.actions;

import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;

import java.util.LinkedHashMap;

/**
 * Asks the guide for the events of a range of its channels within a time window (epoch
 * milliseconds). The result comes back with the request, so the guide knows which rows it fills.
 */
public class TvEventRequestData {

    /** The guide row of the first channel. */
    public int firstChannelPosition;

    /** The channels by id, in row order. */
    public LinkedHashMap<String, UserChannelInfo> channelData;

    public long startTime;

    public long endTime;
}
