package com.rentaria.elevate.mobile.muss;

import com.rentaria.elevate.mobile.api.MussService;
import com.rentaria.elevate.mobile.authentication.UserSessionData;

import javax.inject.Inject;

import io.reactivex.Observable;

/**
 * Searches the account's network recordings through MUSS.
 */
public class MussDataManager {

    private final MussService mService;
    private final UserSessionData mUserSession;

    @Inject
    public MussDataManager(MussService service, UserSessionData userSessionData) {
        mService = service;
        mUserSession = userSessionData;
    }

    /** The hits of the logged-in account's recordings that match the search string. */
    public Observable<DvrSearchResponse> searchNdvr(String searchString) {
        return mService.searchNdvr(mUserSession.getAccountId(), searchString);
    }
}
