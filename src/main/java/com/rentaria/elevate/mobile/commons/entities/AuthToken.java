package com.rentaria.elevate.mobile.commons.entities;

/**
 * A token for the NDVR and MUSS servers. expiry is in milliseconds since the epoch.
 */
public class AuthToken {
    private String token;
    private long expiry;

    public String getToken() {
        return token;
    }

    /**
     * True from the expiry time on.
     */
    public boolean isExpire() {
        return System.currentTimeMillis() >= expiry;
    }
}
