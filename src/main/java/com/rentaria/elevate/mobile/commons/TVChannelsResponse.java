package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.TVChannel;

import java.util.List;

/**
 * MSP answer listing the channels, with the fields the request's bitmask asked for.
 */
public class TVChannelsResponse extends BaseResponse {
    private List<TVChannel> channels;

    public List<TVChannel> getChannels() {
        return channels;
    }
}
