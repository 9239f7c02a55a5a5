package com.rentaria.elevate.mobile.commons;

/**
 * NDVR answer to setting a recording's bookmark.
 */
public class DvrBookmarkResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
