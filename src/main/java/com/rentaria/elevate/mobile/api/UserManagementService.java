package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.CustomUserDataResponse;
import com.rentaria.elevate.mobile.commons.UserPropertiesResponse;
import com.rentaria.elevate.mobile.commons.UserSettingsResponse;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Account level data of the logged-in user, from the MSP.
 */
public interface UserManagementService {

    /**
     * Each requested property key is sent as its own "key" query parameter; the answer holds only
     * those keys.
     */
    @GET("user/properties")
    Observable<UserPropertiesResponse> getUserProperties(@Query("key") List<String> keys);

    @GET("user/settings")
    Observable<UserSettingsResponse> getUserSettings();

    /** The same properties, with the message texts in the given language. */
    @GET("user/properties")
    Observable<UserPropertiesResponse> getUserProperties(@Query("key") List<String> keys,
                                                         @Header("Accept-Language") String language);

    /** Favourite channels and parental control state. */
    @GET("user/customData")
    Observable<CustomUserDataResponse> getCustomUserData();

    /** Merges the keys of the JSON document into the custom user data. */
    @FormUrlEncoded
    @PUT("user/customData")
    Observable<BaseResponse> putCustomUserData(@Field("data") String json);
}
