package com.rentaria.elevate.mobile.commons;

import java.util.List;

/**
 * NDVR request body that deletes recordings in one go: those listed by id, and/or those of a
 * series recording in a given status (e.g. "pending"). Null criteria are left out of the JSON.
 */
public class DvrDeleteRecordingsOption {
    private List<String> recordingIds;
    private String seriesRecId;
    private String status;

    public DvrDeleteRecordingsOption(List<String> recordingIds, String seriesRecId, String status) {
        this.recordingIds = recordingIds;
        this.seriesRecId = seriesRecId;
        this.status = status;
    }
}
