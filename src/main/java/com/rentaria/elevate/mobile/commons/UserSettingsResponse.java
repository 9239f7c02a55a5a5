package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.AdvanceTvUser;

/**
 * MSP answer holding the user and its settings.
 */
public class UserSettingsResponse extends BaseResponse {
    private AdvanceTvUser user;

    public AdvanceTvUser getUser() {
        return user;
    }
}
