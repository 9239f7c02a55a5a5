package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.LoginResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * MSP session calls. The session itself is the cookie the login answer sets; the MSP client's
 * cookie jar sends it with every later MSP call.
 */
public interface AuthService {

    /**
     * Path of the login call, relative to the MSP base URL. UserSessionExpiryInterceptor compares
     * against it, so that a failed login does not start another login.
     */
    String LOGIN_PATH = "session/login";

    /**
     * Credentials travel as form fields in the body, not in the URL.
     */
    @FormUrlEncoded
    @POST(LOGIN_PATH)
    Observable<LoginResponse> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("osVersion") String osVersion,
            @Field("deviceId") String deviceId);

    @POST("session/logout")
    Observable<BaseResponse> logout();

    /**
     * A token for another backend of the same account, e.g. "ndvrService", which the NDVR and
     * MUSS clients send as a header.
     */
    @GET("session/authToken")
    Observable<AuthTokenResponse> getAuthToken(@Query("service") String service);
}
