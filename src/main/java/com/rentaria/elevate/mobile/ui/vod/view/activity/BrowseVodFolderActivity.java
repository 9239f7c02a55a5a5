/*
 * Shows one VOD folder. The activity takes a vendor id, a folder and a display type from the
 * intent that launched it, and passes them to a BrowseVodFolderViewHolder, which does the loading
 * and drawing. onStart must build the holder before onResume asks it to load, and onDestroy stops
 * its loading. The holder reports taps back through the listener methods, which route through the
 * navigator to a series page, a details page or this folder route again with one of the three view
 * modes. A branding update redraws the window background from the theme's poster, cropped to the
 * display's aspect ratio.
 */
package com.rentaria.elevate.mobile.ui.vod.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.vod.VODSortCriteria;
import com.rentaria.elevate.mobile.ui.vod.presenter.VodPresenter;
import com.rentaria.elevate.mobile.ui.vod.view.widget.holder.BrowseVodFolderViewHolder;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.UIUtils;
import com.rentaria.elevate.mobile.vod.VodDataManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import javax.inject.Inject;

import jp.wasabeef.picasso.transformations.CropTransformation;

/**
 * This Activity shows all the VOD Folders.
 */
public class BrowseVodFolderActivity extends ViewBaseActivity<VodPresenter> implements PageLog, BrowseVodFolderViewHolder.BrowseVodFolderOnClickListener {

    /**
     * These extra keys are shared by startActivity, which writes them into the intent, and by
     * onCreate and onResume, which read them back.
     */
    private static final String MEDIA_VENDOR_ID = "VENDOR_ID";
    private static final String MEDIA_FOLDER = "MEDIA_FOLDER";
    private static final String MEDIA_DISPLAY_TYPE = "MEDIA_DISPLAY_TYPE";
    public static final String TAG = BrowseVodFolderActivity.class.getCanonicalName();
    @Inject
    VodDataManager mVodDataManager;
    protected BrowseVodFolderViewHolder mBrowseVodFolderViewHolder;

    protected String mVendorId;
    protected VodFolder mVodFolder;
    /**
     * This starting value is replaced in onResume by the intent's display type, or by that read's
     * own default when the extra is missing.
     */
    protected Integer mDisplayType = 23;
    private Menu mMenu;
    /**
     * onResume sets this flag, and onCreateOptionsMenu reads it to decide whether the sort item
     * shows.
     */
    private boolean mShowSort = false;
    protected boolean mIsTablet;
    /**
     * These three values are the display types this activity passes to the folder route, and
     * onResume compares against them. Only VIEW_ALL_POSTERS turns on the sort action.
     */
    public static final int VIEW_ALL_POSTERS = 0;
    public static final int VIEW_ALL_FOLDERS = 1;
    public static final int VIEW_FOLDER_CONTENT = 2;


    /**
     * Launches the activity for a result. The display type is boxed here and read back as an int
     * with a default, so a null value gives the default.
     */
    public static void startActivity(final Activity context, final String vendorId, final VodFolder mediaFolder, final Integer displayType) {
        final Intent intent = new Intent(context, BrowseVodFolderActivity.class);
        intent.putExtra(MEDIA_VENDOR_ID, vendorId);
        intent.putExtra(MEDIA_FOLDER, mediaFolder);
        intent.putExtra(MEDIA_DISPLAY_TYPE, displayType);
        context.startActivityForResult(intent, 12341);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before onStart, because createViewHolder hands mVodDataManager to the
        // holder.
        App.get().getAppComponent().inject(this);

        if (savedInstanceState != null) {
            mVendorId = savedInstanceState.getString(MEDIA_VENDOR_ID);
            mVodFolder = (VodFolder) savedInstanceState.getSerializable(MEDIA_FOLDER);
            mDisplayType = savedInstanceState.getInt(MEDIA_DISPLAY_TYPE, 99);
        }

        // Tablets are locked to sensor-driven landscape and phones to portrait.
        mIsTablet = getResources().getBoolean(R.bool.is_tablet);
        setRequestedOrientation((mIsTablet) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setNavigator(new AppNavigatorImpl(this));
    }

    /**
     * Finds the content view, builds the holder through the overridable factory, then binds it to
     * that same view.
     */
    private void init() {

        final View rootView = findViewById(R.id.content_view);
        mBrowseVodFolderViewHolder = createViewHolder(rootView);
        mBrowseVodFolderViewHolder.bind(rootView);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_browse_vod_folder;
    }


    /**
     * Protected so a subclass can supply its own holder. The holder gets the injected data manager
     * and this activity, which also serves as its click listener.
     */
    protected BrowseVodFolderViewHolder createViewHolder(View rootView) {
        return new BrowseVodFolderViewHolder(rootView, mVodDataManager, this, this);
    }

    @Override
    protected VodPresenter onCreatePresenter() {
        // Presenter creation injects again, so the data manager is set whichever of the two hooks
        // runs first.
        App.get().getAppComponent().inject(this);
        return new VodPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mMenu = menu;
        // The sort item follows mShowSort as it stands when the menu is built.
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem mainActionSort = menu.findItem(R.id.main_action_sort);
        if (mShowSort) {
            mainActionSort.setVisible(true);
        } else {
            mainActionSort.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == R.id.main_action_search) {
            // When a catch-up TV product is available, search opens the products search route;
            // otherwise it opens the plain media search.
            if (SharedPreferencesUtil.get().isCatchUpTvProductAvailable()) {
                new AppNavigatorImpl(this).go("navigation://app.com/home/vod/media/search/products");
            } else {
                new AppNavigatorImpl(this).go("navigation://app.com/home/vod/media/search");

            }
            return true;
        }
        if (itemId == R.id.main_action_sort) {
            // The holder does the sorting, always by title.
            mBrowseVodFolderViewHolder.sortBy(VODSortCriteria.TITLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The view holder is created on the first start and kept when the activity returns from
        // the background.
        if (mBrowseVodFolderViewHolder == null) {
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UiLog.logPageOpen(getPage());


        // Loading runs only while the vendor id or folder is still null. For example, coming back
        // from the background with both already set skips the reload and keeps the holder's
        // current content.
        if (mVendorId == null || mVodFolder == null) {
            mVendorId = getIntent().getStringExtra(MEDIA_VENDOR_ID);
            mVodFolder = (VodFolder) getIntent().getSerializableExtra(MEDIA_FOLDER);
            mDisplayType = getIntent().getIntExtra(MEDIA_DISPLAY_TYPE, 97);
            mBrowseVodFolderViewHolder.loadView(mVendorId, mVodFolder, mDisplayType);
        }
        // A wall of titles offers the sort by title.
        mShowSort = mDisplayType == VIEW_ALL_POSTERS;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any loading still running in the holder when the activity is destroyed.
        mBrowseVodFolderViewHolder.stopLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showGeneralErrorMessage(int messageId) {
    }

    @Override
    public void showConnectionLostErrorMessage() {
    }

    @Override
    public void brandingUpdated() {
        super.brandingUpdated();
        // Each branding change fetches and applies the themed background again.
        setBackgroundImage();
    }

    private void setBackgroundImage() {
        // The background goes on the root view of the window that holds main_content, not on
        // main_content itself.
        final View viewGroup = findViewById(R.id.main_content).getRootView();
        final Point dim = UIUtils.getDisplaySize(getWindowManager());

        final int backgroundImageWidth = dim.x;
        final int backgroundImageHeight = dim.y;

        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                viewGroup.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {
                // Do Nothing
            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {
                // Do Nothing
            }
        };
        // The crop ratio is display width over height. For example, a 1080 by 1920 display gives
        // 0.5625, so the poster is centre-cropped to that shape before it becomes the background.
        final float ratio = (float) backgroundImageWidth / backgroundImageHeight;
        App.get().getImageLoader().fetchImageFromURL(App.get().getBrandingUtil().getThemeConfig().getBackgroundPosterURL(this)).transform(new CropTransformation(ratio, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.CENTER)).into(target);
        // Keep a strong reference to the target so it is not garbage collected before loading finishes
        viewGroup.setTag(target);
    }

    @Override
    public PageId getPage() {
        return PageId.VOD_Browse;
    }

    @Override
    public void onVodMediaClick(String vendorId, VodFolder vodFolder, UserMediaInfo userMediaInfo) {
        // A non-empty series id opens the series page with the VOD subtype; a null or empty one
        // opens the media details page with false.
        if (!(userMediaInfo.seriesID == null || userMediaInfo.seriesID.isEmpty())) {
            mNavigator.go("navigation://app.com/home/vod/series/{seriesId}", userMediaInfo, ProductSubType.VOD);
        } else {
            mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/details", userMediaInfo, false);
        }

    }

    @Override
    public void onVodFolderClick(String vendorId, VodFolder vodFolder) {
        // A tapped subfolder reopens the folder route in VIEW_FOLDER_CONTENT mode.
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/folder", vendorId, vodFolder, VIEW_FOLDER_CONTENT);

    }

    @Override
    public void onVodViewAllPostersClick(String vendorId, VodFolder vodFolder) {
        // The view-all-posters action reopens the folder route in VIEW_ALL_POSTERS mode, the only
        // mode that shows the sort action.
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/folder", vendorId, vodFolder, VIEW_ALL_POSTERS);
    }

    @Override
    public void onVodViewAllFoldersClick(String vendorId, VodFolder vodFolder) {
        // The view-all-folders action reopens the folder route in VIEW_ALL_FOLDERS mode.
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/folder", vendorId, vodFolder, VIEW_ALL_FOLDERS);
    }
}
