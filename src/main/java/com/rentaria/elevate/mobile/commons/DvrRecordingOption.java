package com.rentaria.elevate.mobile.commons;

/**
 * NDVR request body that creates a recording: either of one event, or of a whole series on one
 * channel. Buffers are in seconds. Fields a form does not use stay null and are left out of the
 * JSON.
 */
public class DvrRecordingOption {
    private String eventId;
    private String seriesId;
    private String channelId;
    private Integer preBuffer;
    private Integer postBuffer;
    /**
     * Time in milliseconds since the epoch from which an event recording starts (the start of
     * the pause buffer when the event is already running).
     */
    private Long seekPosition;
    private Boolean firstRunOnly;

    /**
     * Records one event.
     */
    public DvrRecordingOption(String eventId, int preBuffer, int postBuffer, long seekPosition) {
        this.eventId = eventId;
        this.preBuffer = preBuffer;
        this.postBuffer = postBuffer;
        this.seekPosition = seekPosition;
    }

    /**
     * Records every episode of a series on a channel, or only first runs.
     */
    public DvrRecordingOption(String seriesId, String channelId, int preBuffer, int postBuffer, boolean firstRunOnly) {
        this.seriesId = seriesId;
        this.channelId = channelId;
        this.preBuffer = preBuffer;
        this.postBuffer = postBuffer;
        this.firstRunOnly = firstRunOnly;
    }
}
