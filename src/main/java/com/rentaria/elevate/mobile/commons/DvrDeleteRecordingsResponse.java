package com.rentaria.elevate.mobile.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * NDVR answer to a batch delete. status is Success, PartialSuccess (more remain, repeat the
 * request) or NoOperation; the id lists say what happened to each recording and read as empty
 * when the server leaves them out.
 */
public class DvrDeleteRecordingsResponse {
    private String status;
    private List<String> deletedRecordingIds = new ArrayList<>();
    private List<String> notFoundRecordingIds = new ArrayList<>();
    private List<String> unprocessedRecordingIds = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public List<String> getDeletedRecordingIds() {
        return deletedRecordingIds;
    }

    public List<String> getNotFoundRecordingIds() {
        return notFoundRecordingIds;
    }

    public List<String> getUnprocessedRecordingIds() {
        return unprocessedRecordingIds;
    }
}
