package com.rentaria.elevate.mobile.commons.entities;

/**
 * How long a restarted programme may stay paused (user property
 * rentaria.elevate.ott.restartPauseTime).
 */
public class RestartPauseTime {
    private long seconds;

    public long getSeconds() {
        return seconds;
    }
}
