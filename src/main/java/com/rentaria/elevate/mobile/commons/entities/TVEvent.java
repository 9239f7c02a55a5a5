package com.rentaria.elevate.mobile.commons.entities;

/**
 * One programme event of a channel as the MSP sends it. Times are in milliseconds since the epoch.
 * The field names are the JSON keys.
 */
public class TVEvent {
    private String id;
    private String channelID;
    private String seriesID;
    private String posterID;
    private String eventName;
    private String episodeName;
    private String rating;
    private boolean isFirstRun;
    private long startDateTime;
    private long endDateTime;

    public String getId() {
        return id;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public String getPosterID() {
        return posterID;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    /**
     * The rating code, as listed by the ratings request.
     */
    public String getRating() {
        return rating;
    }

    public boolean isFirstRun() {
        return isFirstRun;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }
}
