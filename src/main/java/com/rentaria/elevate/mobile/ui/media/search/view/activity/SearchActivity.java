/*
 * Runs the subclass's search for each submitted keyword and fills one list from the result.
 * Subclasses turn the result into rows through addResult, which puts each row's title in the
 * adapter and its open action in mResults at the same index. Only one search runs at a time,
 * because a new submit stops the previous one. mKeyword stays set until the search answers or
 * fails, so a search the screen stopped mid-way is cancelled by onStop and run again by onStart.
 * Errors go to the presenter's error handler.
 */
package com.rentaria.elevate.mobile.ui.media.search.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.search.presenter.SearchResultsPresenter;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.DateUtils;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * A search screen: the submitted keyword's results listed by title (programmes with their day and
 * time), or "No results", each pick opening its result's page. The screens differ in what they
 * search and how they list it.
 */
public abstract class SearchActivity<T> extends ViewBaseActivity<SearchResultsPresenter> implements PageLog {

    /**
     * Package-visible cap that a subclass hands to the search it builds.
     */
    static final int MAX_RESULTS = 50;

    private UseCase<T> mSearch;
    /** The keyword of the search still awaiting its result, or null. */
    private String mKeyword;
    /** The picks, in list order: actions that open each result's page. */
    private final List<Runnable> mResults = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private LoadingIndicatorView mLoadingIndicatorView;
    private View mNoResults;

    /**
     * The search for the keyword, not yet started.
     */
    protected abstract UseCase<T> createSearch(String keyword);

    /**
     * Lists the result, each part through addResult.
     */
    protected abstract void listResults(T result);

    protected void addResult(String title, Runnable open) {
        // The action and the title are added together so a click position indexes both lists
        // alike.
        mResults.add(open);
        mAdapter.add(title);
    }

    /**
     * A programme's line: title, day and time, e.g. "Market Watch | Today | 20:15 - 20:45".
     */
    protected String programmeLine(UserMediaInfo media) {
        return FormatterUtils.addSeparatorToStringList(" | ", media.title,
                DateUtils.getDayOfWeek(this, media.startDateTime),
                FormatterUtils.formatEventTimeFrame(media.startDateTime, media.endDateTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigator(new AppNavigatorImpl(this));
        setTitle(R.string.main_action_search);
        mLoadingIndicatorView = findViewById(R.id.container_loading_overlay);
        mNoResults = findViewById(R.id.search_no_results);

        ListView list = findViewById(R.id.search_results);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        // Runs the action stored at the clicked row's index.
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
                // Returning false leaves typing to the SearchView's default handling; only a
                // submit starts a search.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A keyword still set here belongs to a search that onStop cancelled before it answered,
        // so it is run again.
        if (mKeyword != null) {
            search(mKeyword);
        }
    }

    @Override
    protected void onStop() {
        if (mSearch != null) {
            // Stops the running search while the screen is stopped; mKeyword is left set so
            // onStart can repeat it.
            mSearch.stop();
        }
        super.onStop();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_media_search;
    }

    /**
     * A new search cancels the one still running.
     */
    private void search(String keyword) {
        if (mSearch != null) {
            mSearch.stop();
        }
        // Kept until onNext or onError clears it, which marks the search as unfinished for
        // onStart.
        mKeyword = keyword;
        mSearch = createSearch(keyword);
        mLoadingIndicatorView.show();
        // The loading overlay stays up until the first result or an error arrives.
        mSearch.execute(new BaseSubscriber<T>(mPresenter.errorHandler()) {
            @Override
            public void onNext(T result) {
                mKeyword = null;
                // Each result replaces the list, so if a search emits more than once only its last
                // result remains.
                mResults.clear();
                mAdapter.clear();
                listResults(result);
                // "No results" shows when listResults added no rows, for example for an empty
                // result list.
                mNoResults.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                mLoadingIndicatorView.hide();
            }

            @Override
            public void onError(Throwable e) {
                mKeyword = null;
                // The base subscriber hands the error to the presenter's handler; the rows of an
                // earlier search stay in place.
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
