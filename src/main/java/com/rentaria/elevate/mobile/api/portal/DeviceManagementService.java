/*
 * Declares Retrofit calls, each returning an RxJava Observable, for signing in and managing the
 * devices registered to an account. Credentials travel as multipart form parts, while device
 * details and IDs travel as query parameters. Relative paths resolve against the Retrofit base
 * URL, and interceptors on the client may still rewrite the host.
 */
package com.rentaria.elevate.mobile.api.portal;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.DeviceListResponse;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.AccountInfoResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface DeviceManagementService {

    /**
     * Posts to the base URL itself, because "." resolves to the base path, and returns the raw
     * ResponseBody without parsing it.
     */
    @Multipart
    @POST(".")
    Observable<ResponseBody> initSAML(@Part("username") RequestBody userName, @Part("password") RequestBody password);

    @Multipart
    @POST("registerCOAM/1")
    Observable<RegisterCoamResponse> registerCoam(
            @Part("username") RequestBody userName,
            @Part("password") RequestBody password,
            @Query("deviceID") String deviceIdentifier,
            @Query("devOSver") String devOSver,
            @Query("devVendor") String devVendor,
            @Query("deviceType") String deviceType,
            @Query("devModel") String devModel,
            @Query("mso") String mso);

    /**
     * Posts to the same endpoint as registerCoam but authenticates with a samlToken part instead
     * of a username and password.
     */
    @Multipart
    @POST("registerCOAM/1")
    Observable<RegisterCoamResponse> registerSAMLCoam(
            @Part("samlToken") RequestBody samlToken,
            @Query("deviceID") String deviceIdentifier,
            @Query("devOSver") String devOSver,
            @Query("devVendor") String devVendor,
            @Query("deviceType") String deviceType,
            @Query("devModel") String devModel,
            @Query("mso") String mso);

    @GET("removeCOAM/1")
    Observable<BaseResponse> removeCoam(@Query("deviceID") String deviceIdentifier);

    /**
     * The leading slash makes this path resolve from the host root, so any path on the base URL is
     * dropped; filterSelf=true is always sent, and deviceID is appended after it.
     */
    @GET("/listCOAM/1?filterSelf=true")
    Observable<DeviceListResponse> getDeviceList(@Query("deviceID") String deviceID);

    @GET("setFriendlyName/1")
    Observable<BaseResponse> setDeviceFriendlyName(
            @Query("deviceID") String deviceID,
            @Query("friendlyName") String friendlyName);

    @POST("getAccountInfo/1")
    Observable<AccountInfoResponse> getAccountInfo(
            @Query("deviceID") String deviceID,
            @Query("type") String type);
}
