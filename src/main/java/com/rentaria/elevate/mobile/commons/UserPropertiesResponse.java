package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.UserProperties;

/**
 * MSP answer holding the requested user properties: an array of objects keyed by property name,
 * read by UserPropertiesTypeAdapter.
 */
public class UserPropertiesResponse extends BaseResponse {
    private UserProperties userProperties;

    public UserProperties getUserProperties() {
        return userProperties;
    }
}
