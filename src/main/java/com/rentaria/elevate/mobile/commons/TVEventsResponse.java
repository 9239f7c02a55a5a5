package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.ChannelEventsMap;

/**
 * MSP answer holding the programme events of the requested channels, keyed by channel id (read by
 * ChannelEventsMapTypeAdapter).
 */
public class TVEventsResponse extends BaseResponse {
    private ChannelEventsMap channelEventsMap;

    public ChannelEventsMap getChannelEventsMap() {
        return channelEventsMap;
    }
}
