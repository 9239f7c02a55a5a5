/*
 * Plays one on-demand asset, or only its trailer, on top of the base player presenter. Both
 * prepareStream and loadAsset() lead to handleStream, which picks a path: a blocked asset stops
 * playback, a trailer gets a lease straight away, and a full asset is bought first and then
 * leased. The stream handler built in buildStreamHandler stores the asset in mAsset, and
 * loadAsset(), getAsset and getAssetId read it from there. stop() shuts down the base player,
 * drops any pending purchase answer and ends the lease manager.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import com.rentaria.elevate.mobile.commons.VodPurchaseMediaResponse;
import com.rentaria.elevate.mobile.commons.entities.VodPlayUrl;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.di.AppComponent;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.rentaria.elevate.mobile.vod.VodDataManager;
import com.caldelio.player.player.base.BasePlayerPresenter;
import com.caldelio.player.player.base.StreamHandler;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class VodPresenter extends BasePlayerPresenter<UserMediaInfo> {

    @Inject
    VodDataManager mVodDataManager;

    /**
     * Created with the view and owned by this presenter; handleStream and stop() drive its lease
     * lifecycle.
     */
    private VodLeaseManager mVodLeaseManager;
    private UserMediaInfo mAsset;
    /**
     * A non-null trailer switches the presenter to trailer mode: no purchase, and the stream
     * handler plays this URL.
     */
    private VodPlayUrl mTrailer;
    /**
     * Passed unchanged to every stream handler as the start position.
     */
    private long mOffset;
    /** The purchase that starts the lease and the stream; stop() drops it. */
    private Subscription mPurchaseSubscription = Subscriptions.unsubscribed();

    public VodPresenter(TvPlayerView<UserMediaInfo> view, VodPlayUrl trailer, long offset) {
        super(view);
        AppComponent.Injector.getComponent().inject(this);
        mVodLeaseManager = new VodLeaseManager(view);
        mTrailer = trailer;
        mOffset = offset;
    }

    @Override
    public StreamHandler buildStreamHandler(UserMediaInfo asset, StreamHandler.ResultListener resultListener) {
        // Stored here so loadAsset(), getAsset and getAssetId can reach the asset; getAssetId
        // needs this call to have run first.
        mAsset = asset;
        return new VodStreamHandler(resultListener, asset, mTrailer, mOffset);
    }

    @Override
    public void prepareStream(UserMediaInfo asset, boolean isRetrying) {
        if (asset == null) {
            LOG.e("Cannot prepare the stream - > asset is null!");
            return;
        }
        loadAsset(asset, isRetrying);
    }

    @Override
    public String getAssetId() {
        return mAsset.channelId;
    }

    @Override
    public void getRestartMediaInfo(UserMediaInfo program) {
        //can't be restarted
    }

    @Override
    public void getLiveMediaInfo(UserMediaInfo program) {
        //not Live
    }

    @Override
    public void goNextProgram() {
        //Can't go to next program
    }

    @Override
    public void goPreviousProgram(long startDate, long timeStampFromEPG) {
        //Can't go to previous program
    }

    @Override
    public void onViewShown() {
        //Ignore
    }

    @Override
    public void loadAsset() {
        if (mAsset == null) {
            return;
        }

        loadAsset(mAsset, false);
    }

    /**
     * The UI is updated with the asset on every branch of handleStream, including the blocked one.
     */
    private void loadAsset(UserMediaInfo asset, boolean isRetrying) {
        handleStream(asset, isRetrying);
        getView().updateUi(asset);
    }

    @Override
    public UserMediaInfo getAsset() {
        return mAsset;
    }

    public void loadStream(UserMediaInfo asset, boolean isRetrying) {
        // Goes straight to the base preparation; calling this class's prepareStream instead would
        // re-enter loadAsset and handleStream.
        super.prepareStream(asset, isRetrying);
    }

    @Override
    public void updateStreamAsset(UserMediaInfo asset) {
        //do nothing
    }

    @Override
    public void stop() {
        super.stop();
        // Drops a purchase still in flight so its answer cannot create a lease after the player
        // has closed.
        mPurchaseSubscription.unsubscribe();
        mVodLeaseManager.cancelLease();
        mVodLeaseManager.stop();
    }

    private void handleStream(UserMediaInfo asset, boolean isRetrying) {
        if (asset.isBlocked) {
            // Calls super.stop(), not this.stop(), so only the lease is cancelled; the lease
            // manager keeps running and any pending purchase is not dropped.
            super.stop();
            mVodLeaseManager.cancelLease();
        } else if (mTrailer != null) {
            // The third argument, true here and false on the purchase path, marks a trailer lease;
            // no purchase ID is sent.
            mVodLeaseManager.createLease(asset, null, true, isRetrying);
        } else {
            // The answer comes on the main thread, as the lease's and the stream's do, so a stop()
            // before it drops it: no lease and no stream for a closed player. If the purchase
            // request errors, only a log line is written and no lease is created.
            mPurchaseSubscription = mVodDataManager.purchaseMedia(asset.mediaVendor, asset.mediaID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<VodPurchaseMediaResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e("fail to save bookmark to server");
                        }

                        @Override
                        public void onNext(VodPurchaseMediaResponse purchaseMedia) {
                            // A successful purchase passes its ID to the lease; an unsuccessful
                            // one still creates a lease, with a null ID.
                            if (purchaseMedia.isSuccess()) {
                                mVodLeaseManager.createLease(asset, purchaseMedia.getPurchase().purchaseID, false, isRetrying);
                            } else {
                                mVodLeaseManager.createLease(asset, null, false, isRetrying);
                            }
                        }
                    });
        }
    }
}
