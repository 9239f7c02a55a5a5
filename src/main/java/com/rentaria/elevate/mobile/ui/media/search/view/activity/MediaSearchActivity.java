package com.rentaria.elevate.mobile.ui.media.search.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.search.actions.GetLiveSearch;
import com.rentaria.elevate.mobile.ui.media.search.presenter.SearchResultsPresenter;

import java.util.List;

import javax.inject.Inject;

/**
 * Searches the live programmes for the submitted keyword and lists them by title; a pick opens
 * the programme's search details page.
 */
public class MediaSearchActivity extends SearchActivity<List<UserMediaInfo>> {

    @Inject
    ChannelManagementInteractor mChannelInteractor;
    @Inject
    MiscInteractor mMiscInteractor;
    @Inject
    UserSessionData mUserSessionData;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MediaSearchActivity.class));
    }

    @Override
    protected SearchResultsPresenter onCreatePresenter() {
        App.get().getAppComponent().inject(this);
        return new SearchResultsPresenter();
    }

    @Override
    protected UseCase<List<UserMediaInfo>> createSearch(String keyword) {
        GetLiveSearch search = new GetLiveSearch(mChannelInteractor, mMiscInteractor, mUserSessionData, MAX_RESULTS);
        search.setKeyword(keyword);
        return search;
    }

    @Override
    protected void listResults(List<UserMediaInfo> medias) {
        for (UserMediaInfo media : medias) {
            addResult(media.title, () -> mPresenter.openLive(media));
        }
    }
}
