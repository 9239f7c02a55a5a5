package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.commons.RatingsListResponse;

import retrofit2.http.GET;

import rx.Observable;

/**
 * MSP calls that belong to no single feature.
 */
public interface MiscOCPService {

    /**
     * The parental ratings in their order of strictness.
     */
    @GET("ratings")
    Observable<RatingsListResponse> getRatingsList();
}
