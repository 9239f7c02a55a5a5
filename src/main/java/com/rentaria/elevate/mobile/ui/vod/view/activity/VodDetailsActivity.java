/*
 * Shows the details page for one video-on-demand item and connects its buttons to favourites, the
 * subscribe and rent dialogs, series navigation and playback. startActivity passes the item and an
 * episode-list flag as intent extras. On every start the activity rebuilds and binds the view
 * holder, rereads the item from the intent and looks up a trailer on an IO thread. Whether that
 * lookup returns a trailer or fails, renderMedia runs on the main thread; it sets every listener
 * and the title, then refreshes the holder with whether a trailer exists. The trailer subscription
 * is cancelled in onStop and before each new lookup, so at most one lookup is live at a time.
 */
package com.rentaria.elevate.mobile.ui.vod.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.VodPlayUrl;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.media.base.BaseDetailsViewHolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.vod.VodView;
import com.rentaria.elevate.mobile.ui.vod.presenter.VodPresenter;
import com.rentaria.elevate.mobile.ui.vod.view.widget.VodDetailsViewHolder;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;

/**
 * Acts as the VodView for a VodPresenter and reports its page through PageLog.
 */
public class VodDetailsActivity extends ViewBaseActivity<VodPresenter> implements VodView, PageLog {
    public static final String TAG = VodDetailsActivity.class.getCanonicalName();

    private static final String MEDIA_REQUEST = "MEDIA_DATA";

    private static final String FLAG_IS_FROM_EPISODE_LIST = "FLAG_IS_FROM_EPISODE_LIST";

    /**
     * Last trailer delivered by getVodTrailer. It stays null until one arrives, and the holder is
     * told whether a trailer exists by checking whether this field is null.
     */
    VodPlayUrl mTrailer;
    /**
     * Handle to the running trailer lookup, or null when no lookup is running.
     */
    private Subscription mTrailerSubscription;
    @Inject
    VodDataManager mVodDataManager;
    @Inject
    OperatorContact mOperatorContact;
    /**
     * Item shown on the page. onStart reloads it from the intent on each start, so values restored
     * in onCreate or taken from a result last only until then.
     */
    protected UserMediaInfo mMediaInfo;
    protected boolean isTablet;
    protected VodDetailsViewHolder mViewHolder;
    protected boolean mIsFromEpisodeList;

    public static void startActivity(Activity activity, UserMediaInfo uMediaInfo, boolean isFromEpisodeList) {
        Intent intent = new Intent(activity, VodDetailsActivity.class);
        intent.putExtra(MEDIA_REQUEST, uMediaInfo);
        intent.putExtra(FLAG_IS_FROM_EPISODE_LIST, isFromEpisodeList);

        // The request code 12341 is the one onActivityResult matches, so any change must be made
        // in both places.
        activity.startActivityForResult(intent, 12341);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_media_dashboard_live;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills mVodDataManager and mOperatorContact; onCreatePresenter runs the same injection
        // again.
        App.get().getAppComponent().inject(this);

        // The saved values restored here are replaced in onStart, which reads both again from the
        // launching intent.
        if (savedInstanceState != null) {
            mMediaInfo = savedInstanceState.getParcelable(MEDIA_REQUEST);
            mIsFromEpisodeList = savedInstanceState.getBoolean(FLAG_IS_FROM_EPISODE_LIST);
        }

        isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Tablets are locked to sensor landscape and phones to portrait.
        setRequestedOrientation(isTablet ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setNavigator(new AppNavigatorImpl(this));
    }

    protected VodDetailsViewHolder onCreateViewHolder(View rootView) {
        // The flag is read again from the intent, and the holder receives its negation, so a page
        // opened from an episode list builds the holder with that option turned off.
        mIsFromEpisodeList = getIntent().getBooleanExtra(FLAG_IS_FROM_EPISODE_LIST, false);

        return new VodDetailsViewHolder(rootView, mVodDataManager, isTablet, !mIsFromEpisodeList, BaseDetailsViewHolder.SourceContext.VOD);
    }

    @Override
    protected VodPresenter onCreatePresenter() {
        App.get().getAppComponent().inject(this);
        return new VodPresenter();
    }

    @Override
    public void renderMedia(UserMediaInfo uMediaInfo) {
        // Toggles the favourite state at click time: an item that is already a favourite sends
        // "OFF", any other sends "ON". The holder refreshes only when the call returns true, and
        // errors are ignored.
        mViewHolder.setAddToMyListClickListener(v ->
                mVodDataManager.setVodFavorite(uMediaInfo.mediaVendor, uMediaInfo, mVodDataManager.isFavorite(uMediaInfo.mediaID) ? "OFF" : "ON")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean response) {
                                if (response) {
                                    mViewHolder.onMediaUpdated(uMediaInfo, (mTrailer != null));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }));
        // Sends the same toggle as the add listener, so both buttons flip the current state and
        // the holder decides which button is shown.
        mViewHolder.setRemoveFromMyListClickListener(v ->
                mVodDataManager.setVodFavorite(uMediaInfo.mediaVendor, uMediaInfo, mVodDataManager.isFavorite(uMediaInfo.mediaID) ? "OFF" : "ON")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean response) {
                                if (response) {
                                    mViewHolder.onMediaUpdated(uMediaInfo, (mTrailer != null));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }));

        mViewHolder.setSubscribeClickListener((v -> {
            // The dialog is filled from the injected operator contact (subscribe phone number and
            // provider name) and from the item's subscription name.
            Dialogs.showSVODSubscriptionInfoDialog(
                    this,
                    mOperatorContact.getPhoneNumberChannelSubscribe(),
                    uMediaInfo.mediaSubscriptionName,
                    mOperatorContact.getProviderName(),
                    null
            );
        }));


        mViewHolder.setRentClickListener((v -> {
            Dialogs.showTVODHowToRentInfoDialog(this, null);
        }));

        mViewHolder.setMoreEpisodesClickListener((v -> {
            // Navigates with the field mMediaInfo rather than the rendered uMediaInfo; when
            // renderMedia is called from onStart, these are the same object.
            mNavigator.go("navigation://app.com/home/vod/series/{seriesId}", this.mMediaInfo, ProductSubType.VOD);
        }));

        mViewHolder.setResumeClickListener(v -> {
            ((VodPresenter) mPresenter).playMedia(uMediaInfo, mVodDataManager.getBookmark(uMediaInfo.mediaID));
        });
        mViewHolder.setPlayTrailerClickListener(v -> {
            ((VodPresenter) mPresenter).playTrailer(uMediaInfo, mTrailer);
        });
        mViewHolder.setPlayFromStartClickListener(v -> {
            ((VodPresenter) mPresenter).playMedia(uMediaInfo, 0L);
        });

        setTitle(uMediaInfo.title);

        // Refreshes the holder only after all listeners are set, so the shown buttons are already
        // wired.
        mViewHolder.onMediaUpdated(uMediaInfo, (mTrailer != null));
    }

    @Override
    public void showGeneralErrorMessage(int stringRes) {

    }

    @Override
    public void showConnectionLostErrorMessage() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The player answers the same request code with the media id alone: a result without
        // media keeps the page's own.
        if (requestCode == 12341) {
            // The result replaces the item only when it is RESULT_OK and carries the MEDIA_DATA
            // extra.
            if (resultCode == RESULT_OK && data.hasExtra(MEDIA_REQUEST)) {
                mMediaInfo = data.getParcelableExtra(MEDIA_REQUEST);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Must run before the lookup below, because renderMedia uses the mViewHolder that init
        // creates.
        init();
        mMediaInfo = getIntent().getParcelableExtra(MEDIA_REQUEST);
        mIsFromEpisodeList = getIntent().getBooleanExtra(FLAG_IS_FROM_EPISODE_LIST, false);
        // Forces the VOD media type whatever the caller put in the extra.
        mMediaInfo.mediaType = UserMediaInfo.MediaType.VOD;

        // Cancels any earlier lookup so that an older result cannot render over this one.
        if (mTrailerSubscription != null) {
            mTrailerSubscription.unsubscribe();
        }
        mTrailerSubscription = mVodDataManager.getVodTrailer(
                mMediaInfo.mediaVendor,
                mMediaInfo.mediaID
        ).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<VodPlayUrl>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the page still renders, using whatever mTrailer already holds, which
                // may be a trailer from an earlier start.
                renderMedia(mMediaInfo);
            }

            @Override
            public void onNext(VodPlayUrl trailer) {
                mTrailer = trailer;

                renderMedia(mMediaInfo);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        // Stops the lookup so that no render happens after the activity stops; clearing the field
        // lets onStart skip the cancel next time.
        if (mTrailerSubscription != null) {
            mTrailerSubscription.unsubscribe();
            mTrailerSubscription = null;
        }
        super.onStop();
    }

    private void init() {
        mViewHolder = onCreateViewHolder(findViewById(R.id.content_view));
        mViewHolder.bind();
    }

    @Override
    public PageId getPage() {
        // No page id is reported for this screen.
        return null;
    }
}
