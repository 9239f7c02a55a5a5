/*
 * Supplies the combined search: a SearchMediaProductsUseCase built from the injected interactors,
 * data managers and session data, capped at MAX_RESULTS, and a listing that turns its four groups
 * into rows. Each row's action calls the presenter method for its group, so live, past, recording
 * and VOD picks open different pages.
 */
package com.rentaria.elevate.mobile.ui.media.search.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.SearchMediaResult;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.search.actions.SearchMediaProductsUseCase;
import com.rentaria.elevate.mobile.ui.media.search.presenter.SearchResultsPresenter;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import javax.inject.Inject;

/**
 * Searches live and past programmes, recordings and VOD titles for the submitted keyword and lists
 * them in that order by title, programmes and recordings with their day and time; a pick opens the
 * result's page.
 */
public class SearchMediaProductsActivity extends SearchActivity<SearchMediaResult> {

    /**
     * These injected fields are filled by the inject call in onCreatePresenter.
     */
    @Inject
    ChannelManagementInteractor mChannelInteractor;
    @Inject
    MiscInteractor mMiscInteractor;
    @Inject
    UserSessionData mUserSessionData;
    @Inject
    DvrDataManager mDvrDataManager;
    @Inject
    VodDataManager mVodDataManager;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SearchMediaProductsActivity.class));
    }

    @Override
    protected SearchResultsPresenter onCreatePresenter() {
        App.get().getAppComponent().inject(this);
        return new SearchResultsPresenter();
    }

    @Override
    protected UseCase<SearchMediaResult> createSearch(String keyword) {
        // A new use case is built for every keyword; the base activity stops the previous one
        // before asking for this one.
        SearchMediaProductsUseCase search = new SearchMediaProductsUseCase(mChannelInteractor, mMiscInteractor,
                mDvrDataManager, mVodDataManager, mUserSessionData, MAX_RESULTS);
        // The keyword is set on the use case after construction rather than passed to the
        // constructor.
        search.setKeyword(keyword);
        return search;
    }

    @Override
    protected void listResults(SearchMediaResult result) {
        // Live and past programmes come first, both opening the search details page, live as PLTV
        // and past as CUTV.
        for (UserMediaInfo media : result.getLiveMedia()) {
            addResult(programmeLine(media), () -> mPresenter.openLive(media));
        }
        for (UserMediaInfo media : result.getPastMedia()) {
            addResult(programmeLine(media), () -> mPresenter.openPast(media));
        }
        // Recordings and VOD are null for an account without those products.
        if (result.getDvrMedia() != null) {
            for (UserRecordingInfo recording : result.getDvrMedia()) {
                // A recording's row is built from its TV event, so it shows that programme's
                // title, day and time.
                addResult(programmeLine(recording.tvEvent), () -> mPresenter.openRecording(recording));
            }
        }
        if (result.getVodMedia() != null) {
            for (UserMediaInfo media : result.getVodMedia()) {
                // VOD rows show only the title, with no day or time.
                addResult(media.title, () -> mPresenter.openVod(media));
            }
        }
    }
}
