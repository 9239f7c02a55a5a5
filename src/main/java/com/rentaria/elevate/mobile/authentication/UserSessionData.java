package com.rentaria.elevate.mobile.authentication;

import com.rentaria.elevate.mobile.commons.entities.AdvanceTvUser;
import com.rentaria.elevate.mobile.commons.entities.UserProperties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The logged-in user's session, one instance for the app. UserAuthInteractor fills it on login
 * and clears it on logout or a failed login; the screens and data managers read it. Fields are
 * volatile because they are written on io threads and read on the main thread.
 */
@Singleton
public class UserSessionData {

    private volatile String mAccountId;
    private volatile String mServiceDomainId;
    private volatile AdvanceTvUser mUser;
    private volatile UserProperties mUserProperties;
    /**
     * When the session should be refreshed, in epoch milliseconds; -1 when unknown.
     */
    private volatile long mNextLoginMillis = -1;

    @Inject
    public UserSessionData() {
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public void setServiceDomainId(String serviceDomainId) {
        mServiceDomainId = serviceDomainId;
    }

    /**
     * The user with their settings, or null before login.
     */
    public AdvanceTvUser getUser() {
        return mUser;
    }

    public void setUser(AdvanceTvUser user) {
        mUser = user;
    }

    public UserProperties getUserProperties() {
        return mUserProperties;
    }

    public void setUserProperties(UserProperties userProperties) {
        mUserProperties = userProperties;
    }

    public void setNextLoginMillis(long nextLoginMillis) {
        mNextLoginMillis = nextLoginMillis;
    }

    /**
     * Forgets the whole session, as after a logout.
     */
    public void clear() {
        mAccountId = null;
        mServiceDomainId = null;
        mUser = null;
        mUserProperties = null;
        mNextLoginMillis = -1;
    }
}
