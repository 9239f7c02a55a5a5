/*
 * Hosts the VOD browse screen. It injects the data manager in onCreate and creates a
 * BrowseVodViewHolder together with the layout in onCreateView. It binds the holder in
 * onViewCreated, refreshes it on resume and stops its loading on destroy. Click callbacks from the
 * holder are translated into navigator routes for a series page, a media details page or a folder
 * page.
 */
package com.rentaria.elevate.mobile.ui.vod.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.core.view.fragment.ViewBaseFragment;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.main.FragmentNavigationListener;
import com.rentaria.elevate.mobile.ui.main.NavigationItemReader;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.ui.vod.presenter.VodPresenter;
import com.rentaria.elevate.mobile.ui.vod.view.widget.holder.BrowseVodViewHolder;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateListener;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import javax.inject.Inject;

public class BrowseVodFragment extends ViewBaseFragment<VodPresenter> implements NavigationItemReader, BrandingUpdateListener, BrowseVodViewHolder.BrowseVodOnClickListener {
    public static final String TAG = BrowseVodFragment.class.getCanonicalName();

    private BrowseVodViewHolder mBrowseVodViewHolder;

    @Inject
    VodDataManager mVodDataManager;

    public BrowseVodFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.get().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and holder are created only when getView reports no view. Otherwise the
        // existing view is returned and the existing holder is kept.
        View rootView = getView();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_browse_vod, container, false);
            BrowseVodFragment fragment = this;
            // The last argument opens the age confirmation dialog with this fragment as its second
            // argument; the captured local lets the anonymous listener refer to the fragment.
            mBrowseVodViewHolder = new BrowseVodViewHolder(mVodDataManager, this, this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialogs.showAgeConfirmation(fragment.getActivity(), fragment);
                }
            });
        }

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assumes onCreateView created the holder for this fragment.
        mBrowseVodViewHolder.bind(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar title is set only when the host activity implements
        // FragmentNavigationListener.
        if (getActivity() instanceof FragmentNavigationListener) {
            FragmentNavigationListener fragmentNavigationListener = (FragmentNavigationListener) getActivity();
            fragmentNavigationListener.setupActionBar(getString(R.string.drawer_item_videos), true);
        }

        // The holder is updated only while the fragment is attached to its activity.
        if (isAdded()) {
            mBrowseVodViewHolder.updateView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The holder is only created in onCreateView, which may never have run.
        if (mBrowseVodViewHolder != null) {
            mBrowseVodViewHolder.stopLoading();
        }

    }

    @Override
    public void brandingUpdated() {
    }

    @Override
    public NavigationMenuItem getNavigationMenuItem() {
        return NavigationMenuItem.ITEM_VOD;
    }

    @Override
    public PageId getPage() {
        return PageId.VOD_Browse;
    }

    @Override
    protected VodPresenter onCreatePresenter() {
        // The navigator is created here, alongside the presenter, and gets the host activity.
        setNavigator(new AppNavigatorImpl(getActivity()));
        return new VodPresenter();
    }

    @Override
    public void onVodMediaClick(String vendorID, VodFolder folder, UserMediaInfo mediaInfo) {
        // Opens the series page only when the media has a non-empty seriesID and its folder is not
        // bookmarked, purchased or favourite. For example, an episode in the favourites folder
        // opens its details page, while the same episode in a plain folder opens the series.
        if (mediaInfo.seriesID != null && !mediaInfo.seriesID.isEmpty() && (!folder.isBookmarked() && !folder.isPurchased() && !folder.isFavorite())) {
            mNavigator.go("navigation://app.com/home/vod/series/{seriesId}", mediaInfo, ProductSubType.VOD);
        } else {
            mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/details", mediaInfo, false);
        }
    }

    @Override
    public void onVodFolderClick(String tabId, VodFolder folder) {
        // Tile clicks, view-all-posters clicks and view-all-folders clicks all use this folder
        // route and differ only in the trailing integer: 2 here, 0 and 1 below.
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/folder", tabId, folder, 2);
    }

    @Override
    public void onVodViewAllPostersClick(String tabId, VodFolder folder) {
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/folder", tabId, folder, 0);
    }

    @Override
    public void onVodViewAllFoldersClick(String tabId, VodFolder folder) {
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/folder", tabId, folder, 1);
    }

    public void showCurrentTabContent() {
        // Requires onCreateView to have run, since the holder is created there.
        mBrowseVodViewHolder.showCurrentTabContent();
    }
}
