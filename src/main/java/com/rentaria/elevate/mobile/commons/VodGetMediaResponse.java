package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.VodPlayMedia;

/**
 * MSP answer holding the play or trailer URLs of one VOD title.
 */
public class VodGetMediaResponse extends BaseResponse {
    private VodPlayMedia vodMedia;

    public VodPlayMedia getVodMedia() {
        return vodMedia;
    }
}
