package com.rentaria.elevate.mobile.api;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Analytics posts to AER. AerUrlInterceptor moves each call onto the AER endpoint and adds its
 * magic id header.
 */
public interface AnalyticsService {

    /**
     * Posts one metric event, written as JSON from its runtime type. The answer has no content
     * the app reads.
     */
    @POST("metrics")
    Observable<ResponseBody> postMetric(@Body Object metric);
}
