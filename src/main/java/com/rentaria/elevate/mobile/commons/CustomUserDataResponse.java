package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.CustomUserData;

/**
 * MSP answer holding the custom user data (parental control state and rating).
 */
public class CustomUserDataResponse extends BaseResponse {
    private CustomUserData customUserData;

    public CustomUserData getCustomUserData() {
        return customUserData;
    }
}
