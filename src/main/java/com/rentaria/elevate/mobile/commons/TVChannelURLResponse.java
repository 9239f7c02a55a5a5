package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.TVPlayURL;

import java.util.List;

/**
 * MSP answer holding the playback URLs of a channel or of a time-shifted event, one per format.
 */
public class TVChannelURLResponse extends BaseResponse {
    private List<TVPlayURL> playURLs;

    public List<TVPlayURL> getPlayURLs() {
        return playURLs;
    }
}
