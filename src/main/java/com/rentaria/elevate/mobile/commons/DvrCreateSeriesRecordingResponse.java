package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.SeriesRecording;

import java.util.List;

/**
 * NDVR answer to the creation of a series recording: the new series entry, the recordings it
 * scheduled at once, and a status as for a single recording.
 */
public class DvrCreateSeriesRecordingResponse {
    private String status;
    private SeriesRecording series;
    private List<Scheduled> scheduled;

    public String getStatus() {
        return status;
    }

    public SeriesRecording getSeries() {
        return series;
    }

    public List<Scheduled> getScheduled() {
        return scheduled;
    }

    /**
     * A recording scheduled by the new series entry.
     */
    public static class Scheduled {
        private String recordingId;

        public String getRecordingId() {
            return recordingId;
        }
    }
}
