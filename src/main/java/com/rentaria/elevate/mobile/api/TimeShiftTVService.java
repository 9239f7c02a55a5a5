package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.commons.TVChannelURLResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Time-shifted TV on the MSP. A null argument leaves its query parameter out of the URL.
 */
public interface TimeShiftTVService {

    /**
     * The stream URL of one programme, played paused-live (PLTV), as catch-up (CUTV) or from its
     * start (SOTV).
     *
     * @param mediaId the programme event
     */
    @GET("tv/playbackUrl")
    Observable<TVChannelURLResponse> getTVPlaybackURL(
            @Query("urlType") String urlType,
            @Query("mediaId") String mediaId,
            @Query("drmType") String drmType,
            @Query("kypsVersion") String kypsVersion,
            @Query("repackaging") String repackaging,
            @Query("audioLanguage") String audioLanguage,
            @Query("profileId") String profileId);
}
