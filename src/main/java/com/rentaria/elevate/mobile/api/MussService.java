package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.muss.DvrSearchResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Recording search on MUSS. Its caller blocks on the answer, so this returns an RxJava 2
 * Observable: the MUSS Retrofit instance needs the RxJava 2 call adapter for it.
 */
public interface MussService {

    /**
     * The recordings of the account whose title matches the query, as search hits.
     */
    @GET("ndvr/search")
    Observable<DvrSearchResponse> searchNdvr(
            @Query("accountId") String accountId,
            @Query("query") String query);
}
