package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.TVPlayURL;

import java.util.List;

/**
 * NDVR answer holding the playback URLs of a recording, one per container format.
 */
public class DvrPlaybackUrlResponse {
    private List<TVPlayURL> playbackUrls;

    public List<TVPlayURL> getPlaybackUrls() {
        return playbackUrls;
    }
}
