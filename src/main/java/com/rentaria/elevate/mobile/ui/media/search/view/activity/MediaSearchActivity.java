package com.rentaria.elevate.mobile.ui.media.search.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.search.presenter.SearchResultsPresenter;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;

/**
 * Searches the VOD titles for the submitted keyword (the search of an account without catch-up
 * TV), as the combined search does, and lists them by title; a pick opens the title's series or
 * details page.
 */
public class MediaSearchActivity extends SearchActivity<List<UserMediaInfo>> {

    @Inject
    VodDataManager mVodDataManager;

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
        return new BaseUseCase<String, List<UserMediaInfo>>(keyword) {
            @Override
            protected Observable<List<UserMediaInfo>> buildUseCaseObservable(String keyword) {
                return mVodDataManager.getVodSearchMediaList(keyword, 0, null);
            }
        };
    }

    @Override
    protected void listResults(List<UserMediaInfo> medias) {
        for (UserMediaInfo media : medias) {
            addResult(media.title, () -> mPresenter.openVod(media));
        }
    }
}
