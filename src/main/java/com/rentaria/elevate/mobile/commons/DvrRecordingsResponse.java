package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.Recording;

import java.util.List;

/**
 * NDVR answer listing the account's recordings (optionally only those in the requested statuses).
 */
public class DvrRecordingsResponse {
    private List<Recording> recordings;

    public List<Recording> getRecordings() {
        return recordings;
    }
}
