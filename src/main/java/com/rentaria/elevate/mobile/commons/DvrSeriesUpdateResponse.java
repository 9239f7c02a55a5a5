package com.rentaria.elevate.mobile.commons;

/**
 * NDVR answer to a series recording change; status NoOperation means nothing was changed.
 */
public class DvrSeriesUpdateResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
