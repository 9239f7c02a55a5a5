package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.CreateTVLeaseResponse;
import com.rentaria.elevate.mobile.commons.SearchTVEventsResponse;
import com.rentaria.elevate.mobile.commons.TVChannelURLResponse;
import com.rentaria.elevate.mobile.commons.TVChannelsResponse;
import com.rentaria.elevate.mobile.commons.TVEpisodesMediaResponse;
import com.rentaria.elevate.mobile.commons.TVEventDetailsResponse;
import com.rentaria.elevate.mobile.commons.TVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.ProductsResponse;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVChannelFieldsBitmask;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVEventDetailsFieldsBitmask;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVSearchEventFieldBitmask;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Live TV on the MSP: channels, programme events, search, stream URLs and the stream leases.
 * A null argument leaves its query parameter out of the URL. A field mask goes out as its
 * toString(), the number of the fields asked for; without one the server fills every field.
 * List arguments repeat their parameter once per element.
 */
public interface LiveTVService {

    /**
     * @param all true asks for every channel of the line-up, not only the subscribed ones (each
     *            channel says whether it is subscribed)
     */
    @GET("tv/channels")
    Observable<TVChannelsResponse> getTVChannels(
            @Query("profileId") String profileId,
            @Query("all") boolean all,
            @Query("fields") TVChannelFieldsBitmask fields);

    /**
     * The events of the given channels that overlap [startTime, endTime], times in milliseconds.
     */
    @GET("tv/events")
    Observable<TVEventsResponse> getTVEvents(
            @Query("channelId") List<String> channelIds,
            @Query("startTime") long startTime,
            @Query("endTime") long endTime,
            @Query("fields") TVEventDetailsFieldsBitmask fields);

    @GET("tv/eventDetails")
    Observable<TVEventDetailsResponse> getTVEventDetails(
            @Query("eventId") String eventId,
            @Query("fields") TVEventDetailsFieldsBitmask fields);

    /**
     * Events whose title matches the keyword, within [startTime, endTime].
     *
     * @param orderBy  sort order, e.g. "title"
     * @param groupBy  "series" returns one hit per series
     * @param type     "CUTV" keeps only events that can be watched as catch-up; null keeps all
     */
    @GET("tv/search")
    Observable<SearchTVEventsResponse> search(
            @Query("keyword") String keyword,
            @Query("fields") TVSearchEventFieldBitmask fields,
            @Query("limit") Integer limit,
            @Query("channelId") List<String> channelIds,
            @Query("startTime") Long startTime,
            @Query("endTime") Long endTime,
            @Query("pageToken") String pageToken,
            @Query("orderBy") String orderBy,
            @Query("groupBy") String groupBy,
            @Query("type") String type);

    /**
     * The episodes of a series that end after endTime, i.e. airing now or later.
     *
     * @param include "total" asks for the total count in the page info
     */
    @GET("tv/episodes")
    Observable<TVEpisodesMediaResponse> getMediaEpisodeList(
            @Query("seriesId") String seriesId,
            @Query("endTime") Long endTime,
            @Query("fields") TVSearchEventFieldBitmask fields,
            @Query("limit") Integer limit,
            @Query("include") String include);

    /**
     * The past episodes of a series that aired within [startTime, endTime].
     *
     * @param include "total" asks for the total count in the page info
     * @param type    "CUTV" keeps only episodes that can be watched as catch-up
     */
    @GET("tv/pastEpisodes")
    Observable<TVEpisodesMediaResponse> getMediaEpisodeCUTvList(
            @Query("seriesId") String seriesId,
            @Query("startTime") Long startTime,
            @Query("endTime") Long endTime,
            @Query("fields") TVSearchEventFieldBitmask fields,
            @Query("limit") Integer limit,
            @Query("include") String include,
            @Query("type") String type);

    /**
     * The live stream URL of a channel.
     */
    @GET("tv/channelUrl")
    Observable<TVChannelURLResponse> getTVChannelURL(
            @Query("channelId") String channelId,
            @Query("streamingProtocol") String streamingProtocol,
            @Query("drmType") String drmType,
            @Query("kypsVersion") String kypsVersion,
            @Query("repackaging") String repackaging,
            @Query("audioLanguage") String audioLanguage,
            @Query("profileId") String profileId);

    /**
     * A stream lease: LIVE leases name the channel, the other URL types (PLTV, NDVR, CUTV, SOTV)
     * name the media.
     */
    @POST("tv/lease/create")
    Observable<CreateTVLeaseResponse> createTVLease(
            @Query("channelId") String channelId,
            @Query("mediaId") String mediaId,
            @Query("deviceId") String deviceId,
            @Query("urlType") String urlType);

    @POST("tv/lease/renew")
    Observable<CreateTVLeaseResponse> renewTvLease(
            @Query("leaseId") String leaseId,
            @Query("mediaId") String mediaId);

    @POST("tv/lease/cancel")
    Observable<BaseResponse> cancelTVLease(@Query("leaseId") String leaseId);

    /**
     * The products of the account with their subscriptions.
     */
    @GET("products")
    Observable<ProductsResponse> getAvailableProducts();
}
