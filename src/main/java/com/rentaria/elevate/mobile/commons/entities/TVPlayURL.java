package com.rentaria.elevate.mobile.commons.entities;

/**
 * A playback URL of a channel, event or recording. container is the stream format (e.g. DASH);
 * encKeyId is the content key id of an encrypted stream, empty for a clear one.
 */
public class TVPlayURL {
    private String url;
    private String container;
    private String encKeyId;

    public String getUrl() {
        return url;
    }

    public String getContainer() {
        return container;
    }

    public String getEncKeyId() {
        return encKeyId;
    }
}
