package com.rentaria.elevate.mobile.api;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.entities.AuthToken;

/**
 * Answer of {@link AuthService#getAuthToken(String)}: the common status fields and the token under
 * the JSON key "auth".
 */
public class AuthTokenResponse extends BaseResponse {

    private AuthToken auth;

    public AuthToken getAuth() {
        return auth;
    }
}
