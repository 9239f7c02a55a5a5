package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.MediaLeaseResponse;
import com.rentaria.elevate.mobile.commons.VodBookmarkListResponse;
import com.rentaria.elevate.mobile.commons.VodFolderListResponse;
import com.rentaria.elevate.mobile.commons.VodFolderMediaListResponse;
import com.rentaria.elevate.mobile.commons.VodGetMediaResponse;
import com.rentaria.elevate.mobile.commons.VodMediaPriceListResponse;
import com.rentaria.elevate.mobile.commons.VodPurchaseMediaResponse;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.MediaFieldsBitmask;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The VOD catalogue of one vendor on the MSP, with the user's purchases, favourites, bookmarks and
 * play leases. A null argument leaves its query parameter out of the URL; list arguments repeat
 * their parameter once per element. Media lists are paged: index is the first item, nmax the
 * page size, and the answer's results info tells whether more follow.
 */
public interface VodService {

    /**
     * The sub-folders of a folder.
     */
    @GET("vod/folders")
    Observable<VodFolderListResponse> getVodFolderList(
            @Query("vendorId") String vendorId,
            @Query("folderId") String folderId);

    /**
     * The media of a folder.
     *
     * @param groupBy "series" returns one item per series
     * @param sort    e.g. "releaseDate"
     */
    @GET("vod/folderMedia")
    Observable<VodFolderMediaListResponse> getVodFolderMediaList(
            @Query("vendorId") String vendorId,
            @Query("folderId") String folderId,
            @Query("groupBy") String groupBy,
            @Query("sort") String sort,
            @Query("index") Integer index,
            @Query("nmax") Integer nmax);

    /**
     * One media with its details, as a one-item media list.
     */
    @GET("vod/media")
    Observable<VodFolderMediaListResponse> getVodMediaDetails(
            @Query("vendorId") String vendorId,
            @Query("mediaId") String mediaId);

    /**
     * The media of a per-user folder, e.g. "FAVORITES".
     */
    @GET("vod/specialFolder")
    Observable<VodFolderMediaListResponse> getVodSpecialList(
            @Query("vendorId") String vendorId,
            @Query("folder") String folder,
            @Query("index") Integer index,
            @Query("nmax") Integer nmax);

    /**
     * @param action "ON" adds the media to the favourites, "OFF" removes it
     */
    @POST("vod/favorite")
    Call<BaseResponse> setVodFavorite(
            @Query("vendorId") String vendorId,
            @Query("mediaId") String mediaId,
            @Query("action") String action);

    /**
     * Media whose title matches the query.
     */
    @GET("vod/search")
    Observable<VodFolderMediaListResponse> search(
            @Query("vendorId") String vendorId,
            @Query("query") String query,
            @Query("index") Integer index,
            @Query("fields") MediaFieldsBitmask fields,
            @Query("sort") String sort,
            @Query("nmax") Integer nmax,
            @Query("groupBy") String groupBy);

    @GET("vod/prices")
    Observable<VodMediaPriceListResponse> getMediaPrices(
            @Query("vendorId") String vendorId,
            @Query("mediaId") List<String> mediaIds);

    /**
     * The media the user has bought.
     *
     * @param status         e.g. "ACTIVE" for purchases still running
     * @param includePurchase true fills each media's purchase record
     */
    @GET("vod/purchases")
    Observable<VodFolderMediaListResponse> getVodPurchaseList(
            @Query("vendorId") String vendorId,
            @Query("status") String status,
            @Query("includePurchase") boolean includePurchase,
            @Query("index") Integer index,
            @Query("nmax") Integer nmax);

    /**
     * Bookmarks in seconds, by media id.
     */
    @GET("vod/bookmarks")
    Observable<VodBookmarkListResponse> getBookmarks(
            @Query("vendorId") String vendorId,
            @Query("mediaId") List<String> mediaIds);

    /**
     * @param position the bookmark in seconds
     */
    @POST("vod/bookmark")
    Call<BaseResponse> setBookmark(
            @Query("vendorId") String vendorId,
            @Query("mediaId") String mediaId,
            @Query("purchaseId") String purchaseId,
            @Query("position") long position);

    /**
     * The episodes of a series.
     *
     * @param fields extra media fields as bit flags, e.g. release year (8) and season info (256)
     */
    @GET("vod/episodes")
    Observable<VodFolderMediaListResponse> getEpisodeList(
            @Query("vendorId") String vendorId,
            @Query("seriesId") String seriesId,
            @Query("index") Integer index,
            @Query("nmax") Integer nmax,
            @Query("fields") Integer fields);

    @GET("vod/trailerUrl")
    Observable<VodGetMediaResponse> getTrailerUrl(
            @Query("vendorId") String vendorId,
            @Query("mediaId") String mediaId);

    @GET("vod/playUrl")
    Observable<VodGetMediaResponse> getPlayUrl(
            @Query("vendorId") String vendorId,
            @Query("mediaId") String mediaId);

    /**
     * @param action play of the media or of its trailer
     * @param policy the device policy
     */
    @POST("vod/lease/create")
    Observable<MediaLeaseResponse> createLease(
            @Query("vendorId") String vendorId,
            @Query("mediaId") String mediaId,
            @Query("action") String action,
            @Query("policy") String policy);

    @POST("vod/lease/renew")
    Observable<MediaLeaseResponse> renewLease(@Query("leaseId") String leaseId);

    @POST("vod/lease/cancel")
    Observable<BaseResponse> cancelLease(@Query("leaseId") String leaseId);

    /**
     * The user's credentials confirm the purchase; they travel as form fields in the body.
     */
    @FormUrlEncoded
    @POST("vod/purchase")
    Observable<VodPurchaseMediaResponse> purchaseMedia(
            @Query("vendorId") String vendorId,
            @Query("mediaId") String mediaId,
            @Field("username") String username,
            @Field("password") String password);
}
