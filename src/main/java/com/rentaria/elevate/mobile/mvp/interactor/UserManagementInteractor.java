package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.api.UserManagementService;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.CustomUserDataResponse;
import com.rentaria.elevate.mobile.commons.entities.AppVersion;
import com.rentaria.elevate.mobile.commons.entities.HomescreenLtvFolder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * The user's account data beyond login: app version limits, message texts and the custom user
 * data that holds favourite channels and the parental control state.
 */
@Singleton
public class UserManagementInteractor extends BaseInteractor {

    private static final String APP_VERSION_PHONE = "rentaria.elevate.ott.ux.anp.appVersion";
    private static final String APP_VERSION_TABLET = "rentaria.elevate.ott.ux.ant.appVersion";
    private static final String CPL_NETWORK_RESTRICTION_MSG = "rentaria.elevate.ott.ux.msg.outsideHomeNetworkPlaybackError";
    private static final String HOMESCREEN_LTV_FOLDER = "rentaria.elevate.ott.ux.homescreenLTVFolder";

    private final UserManagementService mService;

    @Inject
    public UserManagementInteractor(UserManagementService service) {
        mService = service;
    }

    /** The minimum and recommended versions for phones, or for tablets. */
    public Observable<AppVersion> getAppVersion(boolean isTablet) {
        return mService.getUserProperties(Collections.singletonList(isTablet ? APP_VERSION_TABLET : APP_VERSION_PHONE))
                .compose(transformRequestAndMapError())
                .map(response -> response.getUserProperties().getAppVersion());
    }

    /** The message shown when playback is refused outside the home network, in the locale's language. */
    public Observable<String> getCPLNetworkRestrictionMsg(Locale locale) {
        return mService.getUserProperties(Collections.singletonList(CPL_NETWORK_RESTRICTION_MSG), locale.getLanguage())
                .compose(transformRequestAndMapError())
                .map(response -> response.getUserProperties().getCplNetworkRestrictionMsg());
    }

    /** The live TV rows of the home screen, read afresh; null when the account has none. */
    public Observable<List<HomescreenLtvFolder>> getHomescreenLtvFolders() {
        return mService.getUserProperties(Collections.singletonList(HOMESCREEN_LTV_FOLDER))
                .compose(transformRequestAndMapError())
                .map(response -> response.getUserProperties().getHomescreenLtvFolders());
    }

    public Observable<CustomUserDataResponse> getParconStateAndRating() {
        return mService.getCustomUserData().compose(transformRequestAndMapError());
    }

    public Observable<BaseResponse> putCustomUserData(String json) {
        return mService.putCustomUserData(json).compose(transformRequestAndMapError());
    }
}
