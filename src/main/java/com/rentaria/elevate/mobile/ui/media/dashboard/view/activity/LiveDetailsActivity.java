/*
 * Shows the detail page of one live programme and wires its play, resume, restart, record,
 * delete-recording, subscribe and more-episodes actions. The media id comes from saved state or,
 * failing that, the launching intent. onResume either re-renders cached media or asks the
 * presenter to load it, and the presenter answers through renderMedia, which binds the view holder
 * and every click listener. The view holder is rebuilt in onStart, the network receiver lives from
 * onResume to onPause, and a restored connection reloads the media. Before each playback, the
 * listeners create or reuse a bookmark in BookMarkUtils that matches the product subtype passed to
 * the presenter.
 */
package com.rentaria.elevate.mobile.ui.media.dashboard.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.view.dialogs.RecordOptionDialog;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.LiveDetailsContract;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder.DetailPageViewHolder;
import com.rentaria.elevate.mobile.ui.media.live.actions.GetMediaInfo;
import com.rentaria.elevate.mobile.ui.media.live.presenter.LiveDetailsPresenter;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.UIUtils;
import com.rentaria.elevate.mobile.utils.network.NetworkStateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateReceiver;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.bookmark.BaseBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.BookmarkStorage;
import com.caldelio.player.player.base.bookmark.CatchUpBookMark;
import com.caldelio.player.player.base.bookmark.EmptyBookMark;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.base.bookmark.TSTVPlayBookmark;

import javax.inject.Inject;

import jp.wasabeef.picasso.transformations.CropTransformation;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveDetailsActivity extends ViewBaseActivity<LiveDetailsPresenter> implements LiveDetailsContract
        .View, NetworkStateListener, PageLog {

    /**
     * Held so onDestroy can unsubscribe a delete request still in flight, keeping its callbacks
     * off a destroyed activity.
     */
    private Subscription mDeleteSubscription;
    /**
     * Key shared by the launch intent extra and the saved-state bundle, so the id is read the same
     * way from both.
     */
    private static final String MEDIA_REQUEST_ID = "MEDIA_DATA";
    private static final String PRODUCT_SUB_TYPE = "PRODUCT_SUB_TYPE";
    public    LoadingIndicatorView   mLoadingIndicatorView;
    protected String                 mMediaId;
    /**
     * Set only by the first renderMedia call; later calls receive media as a parameter and leave
     * this field as it is. onResume re-renders from it instead of reloading.
     */
    public    UserMediaInfo          mMediaInfo;
    public    UserRecordingInfo      mRecording;
    protected DetailPageViewHolder   mViewHolder;
    protected boolean                isTablet;
    @Inject
    UserSessionData                  mUserSessionData;
    @Inject
    ChannelManagementInteractor      mChannelManagementInteractor;
    @Inject
    DvrDataManager                   mDvrDataManager;
    @Inject
    MiscInteractor                   mMiscInteractor;
    /**
     * Set when a child screen returns a different media id, which makes onResume load rather than
     * re-render the cached media.
     */
    private   boolean                mIsReloadMediaNeeded;
    private   NetworkStateReceiver   networkStateReceiver;

    public static void startActivity(Activity activity, String mediaData, ProductSubType productSubType) {
        Intent mediaIntent = new Intent(activity, LiveDetailsActivity.class);
        mediaIntent.putExtra(MEDIA_REQUEST_ID, mediaData);
        mediaIntent.putExtra(PRODUCT_SUB_TYPE, productSubType);
        // Uses request code 12341, the same code onActivityResult checks, so a details page opened
        // from another details page reports its result back to it.
        activity.startActivityForResult(mediaIntent, 12341);
    }

    @Override
    protected void onDestroy() {
        if (mDeleteSubscription != null) {
            mDeleteSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored id wins; onResume falls back to the intent extra only when mMediaId is empty.
        if (savedInstanceState != null) {
            mMediaId = savedInstanceState.getString(MEDIA_REQUEST_ID);
        }

        isTablet = getResources().getBoolean(R.bool.is_tablet);
        setRequestedOrientation(isTablet ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setNavigator(new AppNavigatorImpl(this));
        networkStateReceiver = new NetworkStateReceiver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view holder is created and bound on every start, so onStop, which calls
        // mViewHolder.onStop, relies on onStart having run first.
        init();
    }

    @Override
    protected void onStop() {
        mViewHolder.onStop();
        super.onStop();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_media_dashboard_live;
    }

    private void init() {
        mViewHolder = onCreateViewHolder(findViewById(R.id.content_view));
        mViewHolder.bind();
        mLoadingIndicatorView = (LoadingIndicatorView) findViewById(R.id.container_loading_overlay);
    }

    protected DetailPageViewHolder onCreateViewHolder(View view) {
        return new DetailPageViewHolder(view, isTablet);
    }

    @Override
    protected LiveDetailsPresenter onCreatePresenter() {
        // Injection must run before the presenter is built, because GetMediaInfo receives the
        // injected interactors and session data.
        App.get().getAppComponent().inject(this);
        return new LiveDetailsPresenter(new GetMediaInfo(mChannelManagementInteractor,
                mMiscInteractor, mUserSessionData));
    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onResume() {
        super.onResume();
        addBroadcastReceiver();

        // Log page open.
        UiLog.logPageOpen(getPage());

        if (TextUtils.isEmpty(mMediaId)) {
            mMediaId = getIntent().getStringExtra(MEDIA_REQUEST_ID);
        }

        // Cached media is rendered directly unless a returned result changed the id. Otherwise,
        // including on the first resume, the presenter loads by id and later calls renderMedia.
        if (mMediaInfo != null && !mIsReloadMediaNeeded) {
            renderMedia(mMediaInfo);
        } else {
            mPresenter.loadMedia(mMediaId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        removeBroadcastReceiver();
        // Stops any load in progress while the page is hidden; onResume starts it again.
        mPresenter.stopLoadMedia();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unchanged to this activity's own caller before it is
        // inspected, so a chain of details pages passes results back up.
        setResult(resultCode, data);
        if (requestCode == 12341 && resultCode == RESULT_OK) {
            String mediaId = data.getStringExtra("MEDIA_ID");
            if (mediaId != null && !mediaId.equals(mMediaId)) {
                mMediaId = mediaId;
                mIsReloadMediaNeeded = true;
            }

            // A blocked-media flag closes this page as well, which hands the forwarded result on
            // to the caller.
            boolean isMediaBlocked = data.getBooleanExtra("MEDIA_BLOCKED",
                    false);
            if (isMediaBlocked) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(MEDIA_REQUEST_ID, mMediaId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void renderMedia(UserMediaInfo media) {
        if (mMediaInfo == null) {
            mMediaInfo = media;
        }

        // The recording is looked up on every render, so a render after a delete or a record
        // dialog reflects the current DVR state.
        mRecording = mDvrDataManager.getRecordingByMediaId(media.mediaID);

        // Set media title.
        setTitle(media.title);

        mViewHolder.onMediaUpdated(media);

        // Play always starts PLTV. It first zeroes the real pause position of the current
        // bookmark. When a stored TSTVPlayBookmark exists, it rewrites it, keeping channel, buffer
        // size and buffer start but putting 100 and -1L in the other two slots.
        mViewHolder.setPlayClickListener(view -> {
            BaseBookMark baseBookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
            baseBookMark.setRealPausePosition(0L);
            BookmarkStorage storage = new BookmarkStorage(getSharedPreferences(
                    "BOOKMARK_PREF", MODE_PRIVATE));
            TSTVPlayBookmark fullBuffer = storage.getBookmark();
            if(fullBuffer != null) {
                storage.putBookmark(new TSTVPlayBookmark(100,
                        fullBuffer.getChannelId(), fullBuffer.getBufferSize(),
                        fullBuffer.getBufferStartTime(), -1L));
            }

            // Empty, catch-up and restart bookmarks are replaced by a new PLTV bookmark. A PLTV
            // bookmark for another media is cleared and recreated, while one for this media only
            // has its paused timestamp set to now.
            if (baseBookMark instanceof EmptyBookMark || baseBookMark instanceof CatchUpBookMark) {
                BookMarkUtils.getInstance(App.get())
                        .createPLTVBookmark(media.channelId, media.mediaID, SharedPreferencesUtil
                                .get().getPauseLiveTvBuffer());
            } else if (baseBookMark instanceof PLTVBookMark) {
                if (!baseBookMark.isMediaBookMarked(media.mediaID)) {
                    baseBookMark.clearOldCreateNewBookMark(media.channelId, media.mediaID,
                            SharedPreferencesUtil.get().getPauseLiveTvBuffer());
                } else {
                    baseBookMark.updatePausedTimestamp(System.currentTimeMillis());
                }
            } else if (baseBookMark instanceof RestartTvBookMark) {
                BookMarkUtils.getInstance(App.get())
                        .createPLTVBookmark(media.channelId, media.mediaID, SharedPreferencesUtil
                                .get().getPauseLiveTvBuffer());
            }

            mPresenter.playMedia(media, ProductSubType.PLTV);
        });
        mViewHolder.setSubscribeClickListener(view -> {
            Dialogs.showSubscriptionInfoDialog(LiveDetailsActivity.this, mUserSessionData.getUserProperties().getPhoneNumberChannelSubscribe());
        });
        // Resume keeps the kind of the current bookmark and plays the matching subtype, creating a
        // bookmark for this media only when the existing one belongs to another media. Any other
        // bookmark type, such as EmptyBookMark, does nothing.
        mViewHolder.setResumeClickListener(view -> {
            BaseBookMark baseBookMark = BookMarkUtils.getInstance(App.get())
                    .getBookMark();
            if (baseBookMark instanceof PLTVBookMark) {
                if (!baseBookMark.isMediaBookMarked(media.mediaID)) {
                    baseBookMark.clearOldCreateNewBookMark(media.channelId, media.mediaID,
                            SharedPreferencesUtil.get().getPauseLiveTvBuffer());
                }
                mPresenter.playMedia(media, ProductSubType.PLTV);
            } else if (baseBookMark instanceof CatchUpBookMark) {
                if (!baseBookMark.isMediaBookMarked(media.mediaID)) {
                    createCUTVBookmark(media);
                }
                mPresenter.playMedia(media, ProductSubType.CUTV);
            } else if (baseBookMark instanceof RestartTvBookMark) {
                if (!baseBookMark.isMediaBookMarked(media.mediaID)) {
                    createRestartTvBookmark(media);
                }
                mPresenter.playMedia(media, ProductSubType.RESTART_TV);
            }
        });
        mViewHolder.setRestartClickListener(view -> {
            // Restart uses RESTART_TV only while the programme is airing and restart is available.
            // Otherwise it falls back to a fresh catch-up bookmark and CUTV playback.
            if (media.isAiring() && media.isRestartTvAvailable()) {
                createRestartTvBookmark(media);
                mPresenter.playMedia(media, ProductSubType.RESTART_TV);
            } else {
                createCUTVBookmark(media);
                mPresenter.playMedia(media, ProductSubType.CUTV);
            }
        });

        mViewHolder.setDeleteRecordClickListener(view -> {
            // Does nothing without a recording. After confirmation, the delete runs on the IO
            // scheduler and reports on the main thread. Success clears mRecording and re-renders.
            // A thrown error or an unsuccessful result hides the overlay and shows a dialog, with
            // code -1 for a thrown error.
            if (mRecording != null) {
                Dialogs.showDeleteRecordingAlert(LiveDetailsActivity.this, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLoadingIndicatorView.show();
                        mDeleteSubscription = mDvrDataManager.deleteRecording(mRecording.recordingID)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        mLoadingIndicatorView.hide();
                                        Dialogs.showCommonError(LiveDetailsActivity.this,
                                                -1, LiveDetailsActivity.this);
                                    }

                                    @Override
                                    public void onNext(DvrDataManager.DvrDataResult res) {
                                        mLoadingIndicatorView.hide();

                                        if (res.success) {
                                            mRecording = null;
                                            renderMedia(media);
                                        } else {
                                            Dialogs.showCommonError(LiveDetailsActivity.this,
                                                    res.errorCode, LiveDetailsActivity.this);
                                        }
                                    }
                                });
                    }
                });
            }
        });

        mViewHolder.setRecordClickListener(view -> {
            // Tablets show a RecordOptionDialog and re-render on dismiss, so the recording state
            // is looked up again. Phones hand recording to the presenter.
            if (isTablet) {
                RecordOptionDialog d = RecordOptionDialog.getInstance(media, false);
                d.show(getSupportFragmentManager(), "RecordOptionDialog");
                d.setOnDismissListener(new RecordOptionDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        renderMedia(media);
                    }
                });
            } else {
                mPresenter.recordMedia(media);
            }
        });

        // A programme of a series offers the series' episodes (EpisodeListActivity).
        findViewById(R.id.button_more_episodes).setVisibility(TextUtils.isEmpty(media.seriesID) ? View.GONE : View.VISIBLE);
        // Opens the series dashboard with a request that carries only the series id, as a PLTV
        // product.
        mViewHolder.setMoreEpisodesClickListener(view -> go(AppNavigator.LINK_MEDIA_LIVE_SERIES_DASHBOARD,
                new MediaRequestData.Builder().setSeriesID(media.seriesID).build(), ProductSubType.PLTV));
    }

    @Override
    public void showLoading() {
        mLoadingIndicatorView.show();
    }

    @Override
    public void hideLoading() {
        mLoadingIndicatorView.hide();
    }

    @Override
    public void brandingUpdated() {
        super.brandingUpdated();
        // The background is reloaded whenever branding changes, since its poster URL comes from
        // the theme configuration.
        setBackgroundImage();
    }

    @Override
    public PageId getPage() {
        return PageId.LTV_Details;
    }

    /**
     * Crops the branding background to the screen's aspect ratio around its centre. On a 1080 by
     * 1920 screen the ratio is 0.5625, while integer division without the float cast would give 0.
     * A failed load leaves the current background in place.
     */
    private void setBackgroundImage() {
        final View root = findViewById(R.id.main_content).getRootView();
        Point size = UIUtils.getDisplaySize(getWindowManager());
        final int w = size.x;
        final int h = size.y;
        final Target target = new Target() {
            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {
                // no-op
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso
                    .LoadedFrom from) {
                root.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {
                // no-op
            }
        };
        App.get()
                .getImageLoader()
                .fetchImageFromURL(App.get().getBrandingUtil().getThemeConfig().getBackgroundPosterURL(this))
                .transform(new CropTransformation((float) w / h, CropTransformation.GravityHorizontal.CENTER,
                        CropTransformation.GravityVertical.CENTER))
                .into(target);
        // Keep a strong reference to the target so it isn't garbage collected.
        root.setTag(target);
    }

    private void addBroadcastReceiver() {
        networkStateReceiver.setNetworkStateListener(this);
        // Registered in onResume and unregistered in onPause, so each unregister matches one
        // register; Android throws when unregistering a receiver that is not registered.
        registerReceiver(networkStateReceiver, NetworkStateReceiver.buildIntentFilter());
    }

    private void removeBroadcastReceiver() {
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void onConnectionRestored() {
        // Reloads by id whenever connectivity returns, even if media was already shown.
        mPresenter.loadMedia(mMediaId);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        showConnectionLostErrorMessage(this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        showGeneralErrorMessage(errorCode, this);
    }

    /**
     * Builds a catch-up bookmark from the programme's catch-up duration and its start and end
     * times.
     */
    private void createCUTVBookmark(UserMediaInfo media) {
        BookMarkUtils.getInstance(App.get())
                .createCatchUpBookMark(media.channelId, media.mediaID,
                        media.getCatchUpTvData().getCathUpDuration(),
                        media.startDateTime, media.endDateTime);
    }

    /**
     * Builds a restart bookmark from the paused time stored in shared preferences plus the
     * programme's start and end times.
     */
    private void createRestartTvBookmark(UserMediaInfo media) {
        BookMarkUtils.getInstance(App.get()).createRestartTvBookMark(
                media.channelId, media.mediaID,
                SharedPreferencesUtil.get().getRestartTvPausedTimeInMills(),
                media.startDateTime, media.endDateTime);
    }
}
