package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.commons.DvrAccountResponse;
import com.rentaria.elevate.mobile.commons.DvrBookmarkOption;
import com.rentaria.elevate.mobile.commons.DvrBookmarkResponse;
import com.rentaria.elevate.mobile.commons.DvrBufferOption;
import com.rentaria.elevate.mobile.commons.DvrCreateRecordingResponse;
import com.rentaria.elevate.mobile.commons.DvrCreateSeriesRecordingResponse;
import com.rentaria.elevate.mobile.commons.DvrDeleteRecordingsOption;
import com.rentaria.elevate.mobile.commons.DvrDeleteRecordingsResponse;
import com.rentaria.elevate.mobile.commons.DvrPlaybackUrlResponse;
import com.rentaria.elevate.mobile.commons.DvrRecordingOption;
import com.rentaria.elevate.mobile.commons.DvrRecordingsResponse;
import com.rentaria.elevate.mobile.commons.DvrSeriesResponse;
import com.rentaria.elevate.mobile.commons.DvrSeriesUpdateResponse;
import com.rentaria.elevate.mobile.commons.DvrUpdateBufferResponse;
import com.rentaria.elevate.mobile.commons.DvrUpdateSeriesOption;
import com.rentaria.elevate.mobile.commons.entities.Recording;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The NDVR REST API of one account. Its callers already run on a worker thread, so every call is
 * a Call that they execute() and judge by the HTTP status: 200, 201 on creation, 404 when the
 * item does not exist. Option bodies go out as JSON.
 */
public interface DvrService {

    @GET("accounts/{accountId}")
    Call<DvrAccountResponse> getAccount(@Path("accountId") String accountId);

    /**
     * @param status keeps only recordings in these states, e.g. "pending"; null returns all
     */
    @GET("accounts/{accountId}/recordings")
    Call<DvrRecordingsResponse> getRecordings(
            @Path("accountId") String accountId,
            @Query("status") List<String> status);

    @GET("accounts/{accountId}/recordings/{recordingId}")
    Call<Recording> getRecording(
            @Path("accountId") String accountId,
            @Path("recordingId") String recordingId);

    /**
     * Answers 201 with the new recording's id.
     */
    @POST("accounts/{accountId}/recordings")
    Call<DvrCreateRecordingResponse> createRecording(
            @Path("accountId") String accountId,
            @Body DvrRecordingOption option);

    /**
     * Only the status code of the answer matters; a body, if any, is discarded.
     */
    @DELETE("accounts/{accountId}/recordings/{recordingId}")
    Call<Void> deleteRecording(
            @Path("accountId") String accountId,
            @Path("recordingId") String recordingId);

    /**
     * Deletes the listed recordings, or those of a series in a given state.
     */
    @POST("accounts/{accountId}/recordings/delete")
    Call<DvrDeleteRecordingsResponse> deleteRecordings(
            @Path("accountId") String accountId,
            @Body DvrDeleteRecordingsOption option);

    @GET("accounts/{accountId}/recordings/{recordingId}/playbackUrls")
    Call<DvrPlaybackUrlResponse> getRecordingPlaybackUrl(
            @Path("accountId") String accountId,
            @Path("recordingId") String recordingId);

    @PUT("accounts/{accountId}/recordings/{recordingId}/bookmark")
    Call<DvrBookmarkResponse> setBookmark(
            @Path("accountId") String accountId,
            @Path("recordingId") String recordingId,
            @Body DvrBookmarkOption option);

    @PUT("accounts/{accountId}/recordings/{recordingId}/buffer")
    Call<DvrUpdateBufferResponse> updateRecordingBuffer(
            @Path("accountId") String accountId,
            @Path("recordingId") String recordingId,
            @Body DvrBufferOption option);

    @GET("accounts/{accountId}/series")
    Call<DvrSeriesResponse> getSeries(@Path("accountId") String accountId);

    /**
     * Answers 201 with the series rule and the recordings it scheduled.
     */
    @POST("accounts/{accountId}/series")
    Call<DvrCreateSeriesRecordingResponse> createSeriesRecording(
            @Path("accountId") String accountId,
            @Body DvrRecordingOption option);

    @PUT("accounts/{accountId}/series/{seriesId}")
    Call<DvrSeriesUpdateResponse> updateSeriesRecording(
            @Path("accountId") String accountId,
            @Path("seriesId") String seriesId,
            @Body DvrUpdateSeriesOption option);

    /**
     * Only the status code of the answer matters; a body, if any, is discarded.
     */
    @DELETE("accounts/{accountId}/series/{seriesId}")
    Call<Void> deleteSeriesRecording(
            @Path("accountId") String accountId,
            @Path("seriesId") String seriesId);
}
