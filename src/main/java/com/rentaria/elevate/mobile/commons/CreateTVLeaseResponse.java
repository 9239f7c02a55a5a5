package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.MediaPlayLease;

/**
 * MSP answer to the creation or renewal of a TV playback lease.
 */
public class CreateTVLeaseResponse extends BaseResponse {
    private MediaPlayLease mediaPlayLease;

    public MediaPlayLease getMediaPlayLease() {
        return mediaPlayLease;
    }
}
