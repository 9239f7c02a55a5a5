package com.rentaria.elevate.mobile.commons.entities;

/**
 * A network DVR recording (or a scheduled one) as the NDVR server sends it. Times are in
 * milliseconds since the epoch; buffers and the bookmark are as the server keeps them.
 * recordingError is one of err-none, err-system, err-recorder, err-nsf-quota, err-event-not-air.
 */
public class Recording {
    private String recordingId;
    private String seriesRecId;
    private TVEventDetails event;
    private String status;
    private String recordingError;
    private long recordingStartTimeMs;
    private long recordingEndTimeMs;
    private long recordingExpiryTime;
    private int recordingPercent;
    private boolean isPlayable;
    private boolean isSeriesRecording;
    private long bookmark;
    private int preBuffer;
    private int postBuffer;
    private String rating;

    public String getRecordingId() {
        return recordingId;
    }

    /**
     * Id of the series rule that created the recording, null for a single recording.
     */
    public String getSeriesRecId() {
        return seriesRecId;
    }

    public TVEventDetails getEvent() {
        return event;
    }

    public String getStatus() {
        return status;
    }

    public String getRecordingError() {
        return recordingError;
    }

    public long getRecordingStartTimeMs() {
        return recordingStartTimeMs;
    }

    public long getRecordingEndTimeMs() {
        return recordingEndTimeMs;
    }

    public long getRecordingExpiryTime() {
        return recordingExpiryTime;
    }

    public int getRecordingPercent() {
        return recordingPercent;
    }

    public boolean isPlayable() {
        return isPlayable;
    }

    /**
     * True when a series rule created the recording.
     */
    public boolean isSeriesRecording() {
        return isSeriesRecording;
    }

    public long getBookmark() {
        return bookmark;
    }

    public int getPreBuffer() {
        return preBuffer;
    }

    public int getPostBuffer() {
        return postBuffer;
    }

    public String getRating() {
        return rating;
    }
}
