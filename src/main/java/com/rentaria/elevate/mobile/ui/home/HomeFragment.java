/*
 * Builds and drives the home screen for its presenter: one inflated layout holds a vertical list
 * and a scroll view with three horizontal lanes (trending, promoted VOD and recent recordings),
 * and only one of the two is visible at a time. onCreateView inflates the layout once and wires
 * the adapters, click handlers and spacing. onResume starts the presenter's load, network
 * listening and an app version check, and onPause cancels them. The presenter pushes results
 * through renderHomeContent, which fills every adapter, copies recording ids from the DVR data
 * onto items, and picks the layout. Item clicks go through the navigator to live, recording or VOD
 * pages, and each lane's more item goes to the matching browse screen.
 */
package com.rentaria.elevate.mobile.ui.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.BuildConfig;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.AppVersion;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.view.fragment.ViewBaseFragment;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.CommonBaseActivity;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.view.fragment.BrowseRecordingsFragment;
import com.rentaria.elevate.mobile.ui.live_tv.TVGuideFragment;
import com.rentaria.elevate.mobile.ui.main.FragmentNavigationListener;
import com.rentaria.elevate.mobile.ui.main.NavigationItemReader;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.ui.vod.view.fragment.BrowseVodFragment;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.UIConfig;
import com.rentaria.elevate.mobile.utils.network.NetworkStateListener;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.List;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Home screen: trending live programs, promoted VOD and recent recordings,
 * shown either as horizontal swimlanes or as a single vertical list.
 */

public class HomeFragment extends ViewBaseFragment<HomePresenter> implements HomeContract.View, NavigationItemReader, NetworkStateListener {
    private static String TAG = HomeFragment.class.getSimpleName();
    /**
     * Layout modes for mDisplayMode: NONE until the first render, SWIMLANE when the VOD or
     * recordings lane has items, and TV_ONLY when only trending items exist and the vertical
     * RecyclerView shows them.
     */
    private static int DISPLAY_MODE_NONE = 0;
    private static int DISPLAY_MODE_SWIMLANE = 1;
    private static int DISPLAY_MODE_TV_ONLY = 2;
    private NestedScrollView mNestedScrollView;
    private RecyclerView mRecyclerView;
    private RecyclerView mTrendingSwimlane;
    private RecyclerView mRecentRecordingsSwimlane;
    private RecyclerView mPromotedVodSwimlane;

    private View mPromotedVodContainer;
    private TextView mPromotedVodTitle;
    private TextView mPromotedVodTitleTablet;
    private TextView mTrendingTitle;
    private TextView mTrendingTitleTablet;
    private TextView mRecendRecordingTitleTablet;
    private TextView mRecendRecordingTitle;
    private View mRecentRecordingSwimlaneContainer;
    private HomeAdapter mVerticalScrollAdapter;
    private HomeSwimlaneAdapter mPromotedVodSwimlaneAdapter;
    private HomeSwimlaneAdapter mTrendingSwimlaneAdapter;
    private HomeSwimlaneAdapter mRecentRecordingsSwimlaneAdapter;
    private LoadingIndicatorView mLoadingIndicatorView;
    private View mConnectionLostTextView;
    private View mRootView;
    /**
     * Set from UIConfig in onCreateView. It chooses the tablet or phone title views, two grid
     * columns instead of a list, and is sent with the app version request.
     */
    private boolean mIsTablet = false;
    /**
     * Lets the recommended-version dialog show at most once per fragment instance; the
     * minimum-version dialog has no such guard.
     */
    private boolean mShowRecommendedAppError = true;
    /**
     * Held so onPause can cancel a version check still in flight, which keeps onNext from opening
     * a dialog after the screen has paused.
     */
    private Subscription mAppVersionSubscription;
    @Inject
    UserManagementInteractor mUserManagementInteractor;
    @Inject
    UserSessionData sessionData;
    @Inject
    VodDataManager mVodDataManager;
    @Inject
    DvrDataManager mDvrDataManager;
    /**
     * Kept across renders so the layout managers and adapters are set only when the mode changes,
     * not on every refresh.
     */
    private int mDisplayMode = DISPLAY_MODE_NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated, injected and wired only once per fragment instance and
        // returned again on later calls, so adapters, listeners and item decorations are not added
        // a second time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_home_new, container, false);
            // Injection must run before any click handler runs, since openRecordingDetailPage and
            // openVodDetailPage read the injected managers.
            App.get().getAppComponent().inject(this);

            UIConfig config = new UIConfig(mRootView.getContext());
            mTrendingSwimlaneAdapter = new HomeSwimlaneAdapter();
            // For trending items, a blocked item only raises the content-blocked dialog and is not
            // logged; any other item opens the live detail page and logs the click.
            mTrendingSwimlaneAdapter.setOnItemClickListener(new HomeSwimlaneAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, UserMediaInfo mediaEvent) {
                    if (mediaEvent.isBlocked) {
                        Dialogs.showContentBlocked(getActivity());
                    } else {
                        openLiveDetailPage(mediaEvent);
                        UiLog.logHomeProgramClick(mediaEvent.mediaID);
                    }
                }
            });
            // Each lane's more item switches to the matching top-level screen and passes the
            // matching navigation menu position.
            mTrendingSwimlaneAdapter.setOnMoreItemClickListener(new HomeSwimlaneAdapter.OnMoreItemClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).navigateTo(TVGuideFragment.class, true, NavigationMenuItem.ITEM_LIVE_TV.position());
                }
            });
            // A programme of the row that ends takes the row's programmes on to what is on next:
            // after the bind that may report it, and without the cached rows that still hold it.
            // Behind another screen, onResume's own load does it on return.
            mTrendingSwimlaneAdapter.setProgressListener(mediaInfo -> mTrendingSwimlane.post(() -> {
                HomePresenter.clear();
                // isResumed keeps a load from starting while paused, after onPause has already
                // unsubscribed the presenter.
                if (isResumed()) {
                    mPresenter.load();
                }
            }));
            mRecentRecordingsSwimlaneAdapter = new HomeSwimlaneAdapter();
            // Recent recordings follow the same blocked check, but they open the recording detail
            // page instead.
            mRecentRecordingsSwimlaneAdapter.setOnItemClickListener(new HomeSwimlaneAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, UserMediaInfo mediaEvent) {
                    if (mediaEvent.isBlocked) {
                        Dialogs.showContentBlocked(getActivity());
                    } else {
                        openRecordingDetailPage(mediaEvent);
                        UiLog.logHomeProgramClick(mediaEvent.mediaID);
                    }
                }
            });
            mRecentRecordingsSwimlaneAdapter.setOnMoreItemClickListener(new HomeSwimlaneAdapter.OnMoreItemClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).navigateTo(BrowseRecordingsFragment.class, true, NavigationMenuItem.ITEM_RECORDINGS.position());
                }
            });
            mPromotedVodSwimlaneAdapter = new HomeSwimlaneAdapter();
            // Promoted VOD items skip the blocked check and are always logged. A non-empty
            // seriesID opens the series page with the whole item; otherwise openVodDetailPage
            // fetches the details first.
            mPromotedVodSwimlaneAdapter.setOnItemClickListener(new HomeSwimlaneAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, UserMediaInfo mediaEvent) {
                    UiLog.logHomeProgramClick(mediaEvent.mediaID);
                    if (mediaEvent.seriesID != null && !mediaEvent.seriesID.isEmpty()) {
                        mNavigator.go("navigation://app.com/home/vod/series/{seriesId}", mediaEvent, ProductSubType.VOD);
                    } else {
                        openVodDetailPage(mediaEvent);
                    }
                }
            });

            mPromotedVodSwimlaneAdapter.setOnMoreItemClickListener(new HomeSwimlaneAdapter.OnMoreItemClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).navigateTo(BrowseVodFragment.class, true, NavigationMenuItem.ITEM_VOD.position());
                }
            });

            mVerticalScrollAdapter = new HomeAdapter();
            // The vertical list reacts like the trending lane, since renderHomeContent fills it
            // with the same trending items.
            mVerticalScrollAdapter.setOnItemCLickListener(new HomeAdapter.OnItemCLickListener() {
                @Override
                public void onClick(View v, UserMediaInfo mediaEvent) {
                    if (mediaEvent.isBlocked) {
                        Dialogs.showContentBlocked(getActivity());
                    } else {
                        openLiveDetailPage(mediaEvent);
                        UiLog.logHomeProgramClick(mediaEvent.mediaID);
                    }
                }
            });

            mIsTablet = config.isTablet;
            mNestedScrollView = mRootView.findViewById(R.id.home_swimlane_view);
            mRecyclerView = mRootView.findViewById(R.id.home_recycler_view);
            mTrendingSwimlane = mRootView.findViewById(R.id.home_trending_swimlane);
            mRecentRecordingSwimlaneContainer = mRootView.findViewById(R.id.home_recent_recording_swimlane_container);
            mRecentRecordingsSwimlane = mRootView.findViewById(R.id.home_recent_recording_swimlane);
            mLoadingIndicatorView = mRootView.findViewById(R.id.container_loading_overlay);
            mConnectionLostTextView = mRootView.findViewById(R.id.text_connection_lost);
            mPromotedVodTitle = mRootView.findViewById(R.id.home_vod_swimlane_title);
            mPromotedVodTitleTablet = mRootView.findViewById(R.id.home_vod_swimlane_title_tablet);
            mPromotedVodContainer = mRootView.findViewById(R.id.home_vod_swimlane_container);
            mPromotedVodSwimlane = mRootView.findViewById(R.id.home_vod_swimlane);
            mTrendingTitle = mRootView.findViewById(R.id.home_trending_swimlane_title);
            mTrendingTitleTablet = mRootView.findViewById(R.id.home_trending_swimlane_title_tablet);
            mRecendRecordingTitle = mRootView.findViewById(R.id.home_recent_recording_swimlane_title);
            mRecendRecordingTitleTablet = mRootView.findViewById(R.id.home_recent_recording_swimlane_title_tablet);

            mRecyclerView.setHasFixedSize(true);
            // On tablets, the tablet title views are shown and the phone ones are hidden, and
            // renderHomeContent writes its title text to the same variant.
            if (mIsTablet) {
                mPromotedVodTitle.setVisibility(View.GONE);
                mPromotedVodTitleTablet.setVisibility(View.VISIBLE);
                mTrendingTitle.setVisibility(View.GONE);
                mTrendingTitleTablet.setVisibility(View.VISIBLE);
                mRecendRecordingTitle.setVisibility(View.GONE);
                mRecendRecordingTitleTablet.setVisibility(View.VISIBLE);
            }

            // One spacing pair, picked by device type, is shared by all three lanes.
            int horizontalOffset;
            int verticalOffset;
            if (mIsTablet) {
                horizontalOffset = (int) getResources().getDimension(R.dimen.home_swimlane_item_margin_to_item_tablet);
                verticalOffset = (int) getResources().getDimension(R.dimen.home_swimlane_item_margin_to_screen_bound_tablet);
            } else {
                horizontalOffset = (int) getResources().getDimension(R.dimen.home_swimlane_item_margin_to_item);
                verticalOffset = (int) getResources().getDimension(R.dimen.home_swimlane_item_margin_to_screen_bound);
            }

            // The column count matches the grid in displayVerticalScrollLayout: 2 on tablet, and 1
            // on phone, which uses a linear list. The top margin is always 0.
            mRecyclerView.addItemDecoration(new HomeGridItemDecoration(
                    mIsTablet ? 2 : 1,
                    (int) getResources().getDimension(R.dimen.home_item_margin_left),
                    0,
                    (int) getResources().getDimension(R.dimen.home_item_margin_right),
                    (int) getResources().getDimension(R.dimen.home_item_margin_bottom),
                    (int) getResources().getDimension(R.dimen.home_item_margin_bottom_last_row)
            ));
            mPromotedVodSwimlane.addItemDecoration(new HomeSwimlaneItemDecoration(horizontalOffset, verticalOffset));
            mTrendingSwimlane.addItemDecoration(new HomeSwimlaneItemDecoration(horizontalOffset, verticalOffset));
            mRecentRecordingsSwimlane.addItemDecoration(new HomeSwimlaneItemDecoration(horizontalOffset, verticalOffset));
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected HomePresenter onCreatePresenter() {
        // The navigator is set here, before the presenter exists; every click handler and both
        // version dialogs go through it.
        setNavigator(new AppNavigatorImpl(getActivity()));
        return new HomePresenter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only activities that implement FragmentNavigationListener get the home title in the
        // action bar; others are skipped.
        if (getActivity() instanceof FragmentNavigationListener) {
            ((FragmentNavigationListener) getActivity()).setupActionBar(getString(R.string.drawer_item_home), true);
        }

        // A fresh load runs on every resume. After that, the network receiver reports to this
        // fragment and is asked at once to check for changes.
        mPresenter.load();
        ((CommonBaseActivity) getActivity()).getNetworkStateReceiver().setNetworkStateListener(this);
        ((CommonBaseActivity) getActivity()).getNetworkStateReceiver().checkForChanges();

        // The check also runs on each resume, so the minimum-version dialog can reappear every
        // time the screen returns.
        checkAppVersion();
    }

    @Override
    public void onPause() {
        // Presenter work and the version request are stopped before super.onPause, so no result
        // reaches this view while paused. The network listener is removed last.
        mPresenter.unsubscribe();
        if (mAppVersionSubscription != null) {
            mAppVersionSubscription.unsubscribe();
            mAppVersionSubscription = null;
        }
        // Any loading overlay left by the cancelled load is hidden here.
        hideLoading();
        super.onPause();

        ((CommonBaseActivity) getActivity()).getNetworkStateReceiver().removeNetworkStateListener();
    }

    @Override
    public PageId getPage() {
        return PageId.Home;
    }

    @Override
    public void showLoading() {
        mLoadingIndicatorView.show();
    }

    @Override
    public void hideLoading() {
        mLoadingIndicatorView.hide();
    }

    /**
     * The presenter calls this with one title and one list per lane. trendingItems must be
     * non-null, since it is iterated and tested with isEmpty without a null check. The other two
     * lists may be null, and null counts as empty.
     */
    @Override
    public void renderHomeContent(String trendingTitle, List<UserMediaInfo> trendingItems,
                                  String promotedVodTitle, List<UserMediaInfo> promotedVodItems,
                                  String recentRecordingTitle, List<UserMediaInfo> recentRecordingItems) {

        mVerticalScrollAdapter.setData(trendingTitle, trendingItems);

        // Null or empty VOD items hide the whole VOD lane, title included.
        if (promotedVodItems != null && !promotedVodItems.isEmpty()) {
            if (mIsTablet) {
                mPromotedVodTitleTablet.setText(promotedVodTitle);
            } else {
                mPromotedVodTitle.setText(promotedVodTitle);
            }

            mPromotedVodSwimlaneAdapter.setData(promotedVodItems, 2);
            mPromotedVodContainer.setVisibility(View.VISIBLE);
        } else {
            mPromotedVodContainer.setVisibility(View.GONE);
        }

        if (mIsTablet) {
            mTrendingTitleTablet.setText(trendingTitle);
        } else {
            mTrendingTitle.setText(trendingTitle);
        }

        // Recording ids are copied onto the items before setData binds them.
        setRecordingIDsOnMediaEvents(trendingItems);
        mTrendingSwimlaneAdapter.setData(trendingItems, 0);

        // The same rule as for VOD applies: the recordings lane is hidden when it has no items.
        if (recentRecordingItems != null && !recentRecordingItems.isEmpty()) {
            if (mIsTablet) {
                mRecendRecordingTitleTablet.setText(recentRecordingTitle);
            } else {
                mRecendRecordingTitle.setText(recentRecordingTitle);
            }
            setRecordingIDsOnMediaEvents(recentRecordingItems);
            mRecentRecordingsSwimlaneAdapter.setData(recentRecordingItems, 1);
            mRecentRecordingSwimlaneContainer.setVisibility(View.VISIBLE);
        } else {
            mRecentRecordingSwimlaneContainer.setVisibility(View.GONE);
        }

        ((HomePresenter) mPresenter).handleRefresh(trendingTitle, trendingItems);

        // Trending data hides the connection-lost text; only showConnectionLostErrorMessage makes
        // it visible, and only while the list is empty.
        if (!trendingItems.isEmpty()) {
            mConnectionLostTextView.setVisibility(View.GONE);
        }

        // Either extra lane with items selects the swimlane layout; with neither, only trending
        // exists and the vertical list is used. Example: a first render with recordings sets
        // SWIMLANE and builds the lanes. A later render with neither VOD nor recordings switches
        // to TV_ONLY and sets up the list. A render that keeps the same mode changes no layout.
        if ((promotedVodItems != null && !promotedVodItems.isEmpty()) ||
            (recentRecordingItems != null && !recentRecordingItems.isEmpty())) {
            if (mDisplayMode != DISPLAY_MODE_SWIMLANE) {
                mDisplayMode = DISPLAY_MODE_SWIMLANE;
                displaySwimlaneView();
            }
        } else {
            if (mDisplayMode != DISPLAY_MODE_TV_ONLY) {
                mDisplayMode = DISPLAY_MODE_TV_ONLY;
                displayVerticalScrollLayout();
            }
        }
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public NavigationMenuItem getNavigationMenuItem() {
        return NavigationMenuItem.ITEM_HOME;
    }

    private void openLiveDetailPage(final UserMediaInfo mediaItem) {
        // The live route gets only the media id, with PLTV as product subtype.
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}", mediaItem.mediaID, ProductSubType.PLTV);
    }

    private void openRecordingDetailPage(final UserMediaInfo mediaItem) {
        // It passes the recording that the DVR data holds for the media id, not the clicked item.
        mNavigator.go("navigation://app.com/home/dvr/media/{mediaId}/details", mDvrDataManager.getRecordingByMediaId(mediaItem.mediaID));
    }

    private void openVodDetailPage(final UserMediaInfo mediaItem) {
        // Details are fetched on the io scheduler, and navigation happens on the main thread.
        // Errors are ignored, so a failed fetch leaves the user on the home screen.
        mVodDataManager.getVodMediaDetails(mediaItem).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserMediaInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<UserMediaInfo> userMediaInfos) {
                        // The first element of the fetched list is opened, so the result is
                        // expected to hold at least one item.
                        UserMediaInfo userMediaInfo = userMediaInfos.get(0);
                        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/details", userMediaInfo, false);
                    }
                });
    }

    @Override
    public void showConnectionLostErrorMessage() {
        super.showConnectionLostErrorMessage();

        // The text appears only when the vertical adapter reports no items, so content from an
        // earlier load stays on screen without it.
        if (mVerticalScrollAdapter.getItemCount() == 0) {
            mConnectionLostTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectionRestored() {
        // This fires only between onResume, which registers the listener, and onPause, which
        // removes it.
        mPresenter.load();
    }

    private void displayVerticalScrollLayout() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mNestedScrollView.setVisibility(View.GONE);

        if (mIsTablet) {
            // Two spans match the two columns given to HomeGridItemDecoration; each item that is
            // not full-row takes one span, so two sit side by side.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // items of view type 0 take the full row
                    if (mVerticalScrollAdapter.getItemViewType(position) == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        }
        mRecyclerView.setAdapter(mVerticalScrollAdapter);
    }

    private void displaySwimlaneView() {
        // Each lane gets its own new horizontal LinearLayoutManager, because a layout manager can
        // serve only one RecyclerView.
        if (mRecyclerView != null && mNestedScrollView != null) {
            mRecyclerView.setVisibility(View.GONE);
            mNestedScrollView.setVisibility(View.VISIBLE);

            mPromotedVodSwimlane.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            mPromotedVodSwimlane.setAdapter(mPromotedVodSwimlaneAdapter);

            mTrendingSwimlane.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            mTrendingSwimlane.setAdapter(mTrendingSwimlaneAdapter);

            mRecentRecordingsSwimlane.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            mRecentRecordingsSwimlane.setAdapter(mRecentRecordingsSwimlaneAdapter);
        }
    }

    /**
     * For each item, it looks up a recording with the same media id in the DVR data and stores
     * that recording's id and series flag on the item. Items with no recording are left unchanged.
     */
    private void setRecordingIDsOnMediaEvents(List<UserMediaInfo> mediaEvents) {
        UserRecordingInfo recording;

        for (UserMediaInfo item : mediaEvents) {
            recording = mDvrDataManager.getRecordingByMediaId(item.mediaID);

            if (recording != null) {
                item.setRecordingId(recording.recordingID, recording.createBySeries);
            }
        }
    }

    private void checkAppVersion() {
        // The request takes the device type. The result is observed on the main thread because
        // onNext may show dialogs.
        mAppVersionSubscription = mUserManagementInteractor.getAppVersion(mIsTablet).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AppVersion>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(AppVersion appVersion) {
                // The minimum check comes first, so a version below both limits gets only the
                // minimum dialog.
                if (appVersion.isLessThanMinimum(BuildConfig.VERSION_NAME)) {
                    Dialogs.showMimimumAppVersionError(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button of either dialog opens the app store route.
                            mNavigator.go("navigation://app.com/appstore");
                        }
                    });
                } else if (appVersion.isLessThanRecommended(BuildConfig.VERSION_NAME)) {
                    if (mShowRecommendedAppError) {
                        Dialogs.showRecommendedAppVersionError(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mNavigator.go("navigation://app.com/appstore");
                            }
                        });
                        mShowRecommendedAppError = false;
                    }
                }
            }
        });
    }

    @Override
    public void onVendorInfoRetrieved(UserSessionData userSessionData) {

    }
}
