package com.rentaria.elevate.mobile.commons.entities;

import com.rentaria.elevate.mobile.authentication.UserSessionData;

import javax.inject.Inject;

/**
 * The operator's name and support numbers (user property rentaria.elevate.ott.ux.operatorContact),
 * for the screens that tell the user whom to call. Injected; it reads the user properties of the
 * current session on every call, so a later login is seen. Before the properties are loaded every
 * value is an empty string.
 */
public class OperatorContact {
    private final UserSessionData mUserSession;

    @Inject
    public OperatorContact(UserSessionData userSession) {
        mUserSession = userSession;
    }

    public String getProviderName() {
        UserProperties properties = mUserSession.getUserProperties();
        return properties != null ? properties.getProviderName() : "";
    }

    public String getPhoneNumberTechSupport() {
        UserProperties properties = mUserSession.getUserProperties();
        return properties != null ? properties.getPhoneNumberTechSupport() : "";
    }

    public String getPhoneNumberChannelSubscribe() {
        UserProperties properties = mUserSession.getUserProperties();
        return properties != null ? properties.getPhoneNumberChannelSubscribe() : "";
    }
}
