package com.rentaria.elevate.mobile.commons;

/**
 * NDVR answer to a buffer change; status NoOperation means nothing was changed.
 */
public class DvrUpdateBufferResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
