package com.rentaria.elevate.mobile.ui.media.search.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.media.common.model.SearchMediaResult;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.search.actions.SearchMediaProductsUseCase;
import com.rentaria.elevate.mobile.vod.VodDataManager;
import com.rentaria.elevate.mobile.ui.media.search.presenter.SearchResultsPresenter;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Searches live and past programmes, recordings and VOD titles for the submitted keyword and lists
 * them in that order by title; a pick opens the result's page.
 */
public class SearchMediaProductsActivity extends ViewBaseActivity<SearchResultsPresenter> implements PageLog {

    private static final int MAX_RESULTS = 50;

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

    private SearchMediaProductsUseCase mSearch;
    /** The picks, in list order: actions that open each result's page. */
    private final List<Runnable> mResults = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private LoadingIndicatorView mLoadingIndicatorView;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SearchMediaProductsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigator(new AppNavigatorImpl(this));
        mSearch = new SearchMediaProductsUseCase(mChannelInteractor, mMiscInteractor,
                mDvrDataManager, mVodDataManager, mUserSessionData, MAX_RESULTS);
        mLoadingIndicatorView = findViewById(R.id.container_loading_overlay);

        ListView list = findViewById(R.id.search_results);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> mResults.get(position).run());

        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        mSearch.stop();
        super.onStop();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_media_search;
    }

    @Override
    protected SearchResultsPresenter onCreatePresenter() {
        App.get().getAppComponent().inject(this);
        return new SearchResultsPresenter();
    }

    /**
     * A new search cancels the one still running.
     */
    private void search(String keyword) {
        mSearch.stop();
        mSearch.setKeyword(keyword);
        mLoadingIndicatorView.show();
        mSearch.execute(new BaseSubscriber<SearchMediaResult>(mPresenter.errorHandler()) {
            @Override
            public void onNext(SearchMediaResult result) {
                mResults.clear();
                mAdapter.clear();
                for (UserMediaInfo media : result.getLiveMedia()) {
                    mResults.add(() -> mPresenter.openLive(media));
                    mAdapter.add(media.title);
                }
                for (UserMediaInfo media : result.getPastMedia()) {
                    mResults.add(() -> mPresenter.openPast(media));
                    mAdapter.add(media.title);
                }
                // Recordings and VOD are null for an account without those products.
                if (result.getDvrMedia() != null) {
                    for (UserRecordingInfo recording : result.getDvrMedia()) {
                        mResults.add(() -> mPresenter.openRecording(recording));
                        mAdapter.add(recording.tvEvent.title);
                    }
                }
                if (result.getVodMedia() != null) {
                    for (UserMediaInfo media : result.getVodMedia()) {
                        mResults.add(() -> mPresenter.openVod(media));
                        mAdapter.add(media.title);
                    }
                }
                mLoadingIndicatorView.hide();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mLoadingIndicatorView.hide();
            }
        });
    }

    @Override
    public void showConnectionLostErrorMessage() {
        showConnectionLostErrorMessage(this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        showGeneralErrorMessage(errorCode, this);
    }

    @Override
    public PageId getPage() {
        return PageId.Search;
    }
}
