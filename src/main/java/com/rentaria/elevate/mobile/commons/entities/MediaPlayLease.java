package com.rentaria.elevate.mobile.commons.entities;

/**
 * A playback lease. expiry is in milliseconds since the epoch; the player renews the lease a minute
 * before it.
 */
public class MediaPlayLease {
    private String id;
    private long expiry;

    public String getId() {
        return id;
    }

    public long getExpiry() {
        return expiry;
    }
}
