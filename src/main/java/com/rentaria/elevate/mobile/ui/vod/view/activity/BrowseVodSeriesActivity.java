/*
 * Loads one series through VodDataManager, fills prices into its episodes, and shows them in a
 * grid MediaListAdapter in episode mode. onCreate reads the title from the intent, builds the grid
 * and starts the load. The RxJava chain runs on the io scheduler and delivers to the main thread,
 * where each season is appended in turn. onResume asks the adapter to redraw progress that
 * changed, onDestroy unsubscribes the load, and episode clicks navigate to a details page.
 */
package com.rentaria.elevate.mobile.ui.vod.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.VodSeriesInfo;
import com.rentaria.elevate.mobile.ui.vod.adapters.MediaListAdapter;
import com.rentaria.elevate.mobile.ui.vod.presenter.VodPresenter;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The episodes of a VOD series, season after season, each named by season and episode with its
 * price (or subscription). An episode opens its details page.
 */
public class BrowseVodSeriesActivity extends ViewBaseActivity<VodPresenter> implements PageLog, MediaListAdapter.MediaListener {

    /**
     * Intent extra key shared by startActivity and onCreate.
     */
    private static final String MEDIA_REQUEST = "MEDIA_DATA";

    @Inject
    VodDataManager mVodDataManager;

    private UserMediaInfo mMediaInfo;
    private MediaListAdapter mAdapter;
    private LoadingIndicatorView mLoadingIndicatorView;
    private TextView mErrorMessage;
    private Subscription mSubscription;

    /**
     * @param media any title of the series (its seriesID is what counts)
     */
    public static void startActivity(Activity activity, UserMediaInfo media) {
        Intent intent = new Intent(activity, BrowseVodSeriesActivity.class);
        intent.putExtra(MEDIA_REQUEST, media);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.get().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setNavigator(new AppNavigatorImpl(this));

        mMediaInfo = getIntent().getParcelableExtra(MEDIA_REQUEST);
        // The passed title shows until the loaded series supplies its own name.
        setTitle(mMediaInfo.title);

        mLoadingIndicatorView = findViewById(R.id.loading_progress_indicator);
        mErrorMessage = findViewById(R.id.error_message);
        RecyclerView list = findViewById(R.id.content_list);
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Seven columns on tablets and three on phones; the adapter is built as a wall, so its
        // tiles fill their grid cells.
        list.setLayoutManager(new GridLayoutManager(this, isTablet ? 7 : 3));
        mAdapter = new MediaListAdapter(this, mVodDataManager, this, false);
        // Set before the adapter is attached and before any data arrives, so every tile is bound
        // in episode mode.
        mAdapter.setShowEpisodes(true);
        list.setAdapter(mAdapter);

        loadEpisodes();
    }

    private void loadEpisodes() {
        mLoadingIndicatorView.show();
        // Assigned here, from onCreate, so onDestroy has a subscription to stop.
        mSubscription = mVodDataManager.getSeriesInfo(mMediaInfo.seriesID, true)
                // The episodes come without prices: they are read for all of them, in place.
                .flatMap(seriesInfo -> {
                    List<UserMediaInfo> episodes = new ArrayList<>();
                    for (List<UserMediaInfo> season : seriesInfo.seasonEpisodeListMap.values()) {
                        episodes.addAll(season);
                    }
                    // The price result is dropped and the series info passed on, so each emission
                    // of the price stream becomes one delivery to onNext.
                    return mVodDataManager.getPricesForMediaList(mMediaInfo.mediaVendor, episodes).map(priced -> seriesInfo);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<VodSeriesInfo>(null) {
                    @Override
                    public void onNext(VodSeriesInfo seriesInfo) {
                        mLoadingIndicatorView.hide();
                        if (seriesInfo.name != null) {
                            setTitle(seriesInfo.name);
                        }
                        for (List<UserMediaInfo> episodes : seriesInfo.seasonEpisodeListMap.values()) {
                            // Each season is appended with a null folder and no "view all" tile,
                            // so clicks report the vendor but no folder.
                            mAdapter.addData(mMediaInfo.mediaVendor, null, episodes, false);
                        }
                        // Checked after all seasons are added, so the message shows only when no
                        // season had any episodes.
                        if (mAdapter.getItemCount() == 0) {
                            showMessage(R.string.vod_empty_folder_message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber's error handling runs first; the screen then
                        // replaces the loading indicator with the load error text.
                        super.onError(e);
                        mLoadingIndicatorView.hide();
                        showMessage(R.string.vod_load_error_message);
                    }
                });
    }

    private void showMessage(int messageId) {
        mErrorMessage.setText(messageId);
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up progress that changed while another screen, such as the details page or the
        // player, was on top; titles not yet bound are skipped, so this does nothing before the
        // load delivers.
        mAdapter.updateIfNeeded();
    }

    @Override
    protected void onDestroy() {
        // Stops delivery so a late result or error does not reach the views of a destroyed screen.
        mSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_browse_vod_series;
    }

    @Override
    protected VodPresenter onCreatePresenter() {
        return new VodPresenter();
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        // Delegates to the base class overload, passing this screen.
        showGeneralErrorMessage(errorCode, this);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        showConnectionLostErrorMessage(this);
    }

    @Override
    public PageId getPage() {
        // Reported as the VOD browse page.
        return PageId.VOD_Browse;
    }

    @Override
    public void onMediaClick(String vendorId, VodFolder vodFolder, UserMediaInfo mediaInfo) {
        // Opens the details route for the clicked episode; the vendor and folder arguments are not
        // used.
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/details", mediaInfo, true);
    }

    /**
     * The series page lists all its episodes, so it has no "view all" tile.
     */
    @Override
    public void onMediaViewAllClick(String vendorId, VodFolder vodFolder) {
    }
}
