package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.MediaPlayLease;

/**
 * MSP answer to the creation or renewal of a VOD playback lease.
 */
public class MediaLeaseResponse extends BaseResponse {
    private MediaPlayLease mediaPlayLease;

    public MediaPlayLease getMediaPlayLease() {
        return mediaPlayLease;
    }
}
