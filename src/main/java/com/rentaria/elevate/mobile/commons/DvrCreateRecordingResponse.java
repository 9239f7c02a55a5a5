package com.rentaria.elevate.mobile.commons;

/**
 * NDVR answer to the creation of an event recording: its id, and a status that is
 * SuccessQuotaWarn when the storage quota is nearly used up.
 */
public class DvrCreateRecordingResponse {
    private String recordingId;
    private String status;

    public String getRecordingId() {
        return recordingId;
    }

    public String getStatus() {
        return status;
    }
}
