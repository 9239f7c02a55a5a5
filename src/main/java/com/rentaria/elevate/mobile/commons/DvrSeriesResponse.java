package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.SeriesRecording;

import java.util.List;

/**
 * NDVR answer listing the account's series recordings.
 */
public class DvrSeriesResponse {
    private List<SeriesRecording> series;

    public List<SeriesRecording> getSeries() {
        return series;
    }
}
