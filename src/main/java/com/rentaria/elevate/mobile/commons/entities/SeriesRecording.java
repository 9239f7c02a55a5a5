package com.rentaria.elevate.mobile.commons.entities;

/**
 * A series recording rule on the NDVR server: it records the episodes of one series on one
 * channel, or only first runs.
 */
public class SeriesRecording {
    private String id;
    private String accountId;
    private String seriesId;
    private String channelId;
    private boolean firstRunOnly;
    private String title;
    private String rating;

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean getFirstRunOnly() {
        return firstRunOnly;
    }

    public String getTitle() {
        return title;
    }

    public String getRating() {
        return rating;
    }
}
