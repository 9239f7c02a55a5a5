package com.rentaria.elevate.mobile.commons.entities;

/**
 * Length of the pause-live-TV buffer (user property rentaria.elevate.ott.pauseLiveTVBuffer).
 */
public class PauseLiveTVBuffer {
    private int minutes;

    public int getMinutes() {
        return minutes;
    }
}
