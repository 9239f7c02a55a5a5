/*
 * Keeps a VOD play lease alive for the asset being played. createLease first cancels any lease
 * whose id is stored in shared preferences, then asks the server for a new one, and each grant
 * stores its id and schedules a renewal one minute before expiry on a Handler. A failed create or
 * renewal is retried after 90 seconds by creating a fresh lease for the stored asset, until
 * canPlaybackContinue refuses and the error goes to the lease error handler. The stored lease id,
 * mCancelled and the retry count are shared by all these callbacks, and cancelLease or stop end
 * the cycle.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.MediaLeaseResponse;
import com.rentaria.elevate.mobile.commons.entities.MediaPlayLease;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.view.MediaLeaseHandlerView;
import com.rentaria.elevate.mobile.exception.APIException;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.error_handler.MediaLeaseErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * VOD lease create/renewal management class.
 */

public class VodLeaseManager {

    /**
     * Response statuses from 1100 to 5000 inclusive count as a denial and end retries at once;
     * e.g. 1200 stops, while 1099 may still be retried.
     */
    private static final int CPL_DENIED_RANGE_START = 1100;
    private static final int CPL_DENIED_RANGE_END = 5000;
    /**
     * The counter is raised before this check, so the 1st to 3rd failures are retried and the 4th
     * goes to the error handler.
     */
    private static int MAX_CPL_RETRY = 3;
    /**
     * Retry delay in milliseconds, 90000; the retry is scheduled with a null lease id, so it
     * creates a new lease rather than renewing the old one.
     */
    private static int CPL_RETRY_DELAY = 90 * 1000;

    @Inject
    VodDataManager mVodDataManager;

    /**
     * Built with no Looper argument, so renewals run on the looper of the thread that constructed
     * this manager.
     */
    private Handler mScheduleHandler = new Handler();
    /**
     * Only the latest posted renewal is tracked, which is why scheduleLeaseRenew removes it before
     * posting another.
     */
    private Runnable mLeaseRenewRunnable;
    private MediaLeaseHandlerView mMediaLeaseErrorHandler;
    /**
     * Holds what stop() unsubscribes: only the cancel-before-create call and renewals are added,
     * since both create paths return before reaching an add.
     */
    private List<Subscription> mSubscriptionList;
    /**
     * Asset of the last createLease call; renewLease falls back to it when it has to create a
     * lease instead of renewing one.
     */
    private UserMediaInfo mAsset;
    private int mCPLRetryCount = 0;
    /**
     * Set by cancelLease and cleared by createLease: a lease granted after the player closed (the
     * priced titles are leased only after their purchase answers) is cancelled as soon as it comes.
     */
    private boolean mCancelled;

    /**
     * Injects mVodDataManager through the application component before any lease call can use it;
     * the player view is also the handler told about onLeaseCreated and lease errors.
     */
    public VodLeaseManager(TvPlayerView<UserMediaInfo> errorHandler) {
        App.get().getAppComponent().inject(this);
        mMediaLeaseErrorHandler = errorHandler;
        mSubscriptionList = new ArrayList<>();
    }

    /**
     * When a lease id is stored this takes two steps: cancel that lease, clear the id, then call
     * itself again, which now takes the create branch. The view gets onLeaseCreated on every
     * entry, so it is told twice when an old id had to be cancelled first; trailers stop after
     * that call without any lease.
     */
    public void createLease(final UserMediaInfo asset, final String subscriptionId, final boolean isTrailer, final boolean forceRetry) {

        LOG.d("createLease(" + asset.mediaID + ")");


        // Reset here because a successful first create does not reset the count; clearing
        // mCancelled lets this session's grant be kept.
        mCPLRetryCount = 0;
        mCancelled = false;
        String lastLeasedVodAssetID = SharedPreferencesUtil.get().getVodLastLeaseId();
        mAsset = asset;
        mMediaLeaseErrorHandler.onLeaseCreated(asset, forceRetry);


        if (isTrailer) {
            return;
        }

        Subscription subscription = null;

        if (TextUtils.isEmpty(lastLeasedVodAssetID)) {

            // The subscription id and the registered device id from preferences are sent here; the
            // retry path in renewLease sends null for the subscription.
            subscription = mVodDataManager
                    .createMediaLease(
                                                asset.mediaVendor,
                                                asset.mediaID,
                                                subscriptionId,
                                                SharedPreferencesUtil.get().getStringValueForKey("KEY_REG_COAM_DEVICE_ID"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<MediaLeaseResponse>(
                            new MediaLeaseErrorHandler(mMediaLeaseErrorHandler)) {

                        @Override
                        public void onNext(MediaLeaseResponse lease) {
                            super.onNext(lease);
                            // The id is stored before mCancelled is checked so that cancelLease,
                            // which reads it back from preferences, knows which lease to cancel.
                            String leaseId = lease.getMediaPlayLease().getId();
                            SharedPreferencesUtil.get().saveLastVodLeaseId(leaseId);
                            if (mCancelled) {
                                cancelLease();
                                return;
                            }
                            // The renewal falls due one minute before expiry; a lease already
                            // inside that minute gets no renewal (see scheduleLeaseRenew).
                            scheduleLeaseRenew(leaseId, getLeaseExpiryDelay(lease.getMediaPlayLease()));
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mCancelled) {
                                return; // the player closed: no retry
                            }
                            if (canPlaybackContinue(e)) {
                                scheduleLeaseRenew(null, CPL_RETRY_DELAY);
                            } else {
                                super.onError(e);
                            }
                        }

                    });
            // Not dropped by stop(): a lease the server grants is always known, so it can be
            // cancelled.
            return;

        } else {
            LOG.d("cancelLease(" + lastLeasedVodAssetID + ")");
            // Both outcomes clear the stored id and recurse, so a failed cancel never blocks the
            // new lease; the recursive call sees an empty id and creates.
            subscription = mVodDataManager
                    .cancelMediaLease(lastLeasedVodAssetID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse>(new BaseErrorHandler<BaseResponse>(null)) {
                        @Override
                        public void onError(Throwable e) {
                            LOG.e(e, "Failed to cancel lease before creating a new one...");
                            SharedPreferencesUtil.get().saveLastVodLeaseId("");
                            createLease(asset, subscriptionId, isTrailer, forceRetry);
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                            SharedPreferencesUtil.get().saveLastVodLeaseId("");
                            createLease(asset, subscriptionId, isTrailer, forceRetry);
                        }
                    });
        }

        // Reached only on the cancel-first branch, so stop() can drop the pending cancel and, with
        // it, the create that its callback would start.
        mSubscriptionList.add(subscription);

    }

    /**
     * A null id means there is no current lease (a retry after a failure), so a new lease is
     * created for mAsset with no subscription id; otherwise the given lease is renewed.
     */
    private void renewLease(String assetID) {
        LOG.d("renewLease(" + assetID + ")");
        Subscription subscription;

        if (assetID != null) {
            subscription = mVodDataManager
                    .renewMediaLease(assetID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<MediaLeaseResponse>(new MediaLeaseErrorHandler(mMediaLeaseErrorHandler)) {

                        @Override
                        public void onNext(MediaLeaseResponse lease) {
                            super.onNext(lease);
                            String leaseId = lease.getMediaPlayLease().getId();
                            SharedPreferencesUtil.get().saveLastVodLeaseId(leaseId);
                            scheduleLeaseRenew(leaseId, getLeaseExpiryDelay(lease.getMediaPlayLease()));
                            // A successful renewal resets the failure count, so the retry limit
                            // counts only consecutive failures.
                            mCPLRetryCount = 0;
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (canPlaybackContinue(e)) {
                                scheduleLeaseRenew(null, CPL_RETRY_DELAY);
                            } else {
                                super.onError(e);
                            }
                        }
                    });
        } else {
            subscription = mVodDataManager
                    .createMediaLease(
                            mAsset.mediaVendor,
                            mAsset.mediaID,
                            null,
                            SharedPreferencesUtil.get().getStringValueForKey("KEY_REG_COAM_DEVICE_ID"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<MediaLeaseResponse>(
                            new MediaLeaseErrorHandler(mMediaLeaseErrorHandler)) {

                        @Override
                        public void onNext(MediaLeaseResponse lease) {
                            super.onNext(lease);
                            String leaseId = lease.getMediaPlayLease().getId();
                            SharedPreferencesUtil.get().saveLastVodLeaseId(leaseId);
                            if (mCancelled) {
                                cancelLease();
                                return;
                            }
                            scheduleLeaseRenew(leaseId, getLeaseExpiryDelay(lease.getMediaPlayLease()));
                            mCPLRetryCount = 0;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The stored id is cleared on a failed create, so a later cancelLease
                            // finds nothing to cancel.
                            SharedPreferencesUtil.get().saveLastVodLeaseId("");
                            if (mCancelled) {
                                return; // the player closed: no retry
                            }
                            if (canPlaybackContinue(e)) {
                                scheduleLeaseRenew(null, CPL_RETRY_DELAY);
                            } else {
                                super.onError(e);
                            }
                        }
                    });
            // Not dropped by stop(): a lease the server grants is always known, so it can be
            // cancelled.
            return;
        }

        mSubscriptionList.add(subscription);

    }

    /**
     * Sets mCancelled first so that create responses still in flight cancel their own grant, then
     * removes any queued renewal and asks the server to drop the stored lease. With no stored id
     * it returns after that. The id is cleared only once the server confirms; on failure it stays
     * stored and the next createLease cancels it first. This request is not added to
     * mSubscriptionList, so stop() does not drop it.
     */
    public void cancelLease() {

        mCancelled = true;
        cancelLeaseRenew();
        String assetId = SharedPreferencesUtil.get().getVodLastLeaseId();
        LOG.d("cancelLease(" + assetId + ")");
        if (TextUtils.isEmpty(assetId))
            return;

        mVodDataManager.cancelMediaLease(assetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(new BaseErrorHandler<>(null)) {

                    @Override
                    public void onError(Throwable e) {
                        LOG.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        SharedPreferencesUtil.get().saveLastVodLeaseId("");
                    }
                });

        cancelLeaseRenew();
    }

    /**
     * Drops in-flight renew and cancel-before-create requests; a create is left to finish
     * (see mCancelled). A renewal already posted to the handler stays queued.
     */
    public void stop() {
        // Requests that already finished are skipped, and the list is cleared so the next session
        // starts empty.
        for (Subscription subscription : mSubscriptionList) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        mSubscriptionList.clear();
    }

    /**
     * Every failure is counted, including ones refused for their status; e.g. at count 2 a failure
     * makes it 3 and is retried, and the next makes it 4 and is refused. Errors other than
     * APIException are retried up to that limit.
     */
    private boolean canPlaybackContinue(Throwable error) {
        LOG.d("Failed to create/renew CPL " + error.getMessage() + " retryCount " + mCPLRetryCount);
        mCPLRetryCount++;
        if (mCPLRetryCount > MAX_CPL_RETRY) {
            return false;
        }

        // A status in the denied range stops any further retries
        if (error instanceof APIException) {
            // Status carried in the response of the exception, compared against the inclusive
            // denied range.
            int status = ((APIException) error).getResponse().getStatus();
            if (status >= CPL_DENIED_RANGE_START && status <= CPL_DENIED_RANGE_END) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes any queued renewal first so at most one is pending. A delay of zero or less posts
     * nothing, so a lease that is past expiry or within a minute of it is not renewed and the
     * cycle stops.
     */
    private void scheduleLeaseRenew(String leaseId, long delay) {
        cancelLeaseRenew();

        if (delay > 0) {
            mLeaseRenewRunnable = new RenewLeaseRunnable(leaseId);
            mScheduleHandler.postDelayed(mLeaseRenewRunnable, delay);
        }
    }

    private void cancelLeaseRenew() {
        mScheduleHandler.removeCallbacks(mLeaseRenewRunnable);
    }

    /**
     * Milliseconds from now until one minute before expiry, with the expiry read as epoch
     * milliseconds; e.g. expiry 600000 ms ahead gives 540000, while expiry 30000 ms ahead gives
     * -30000, which scheduleLeaseRenew ignores.
     */
    private long getLeaseExpiryDelay(MediaPlayLease lease) {
        long actual = System.currentTimeMillis();
        long expected = lease.getExpiry() - TimeUnit.SECONDS.toMillis(60);

        return expected - actual;
    }

    /**
     * An inner class, so it calls renewLease on this manager on the Handler's thread with the
     * lease id captured when it was scheduled.
     */
    private class RenewLeaseRunnable implements Runnable {
        private String mLeaseId;

        public RenewLeaseRunnable(String leaseId) {
            mLeaseId = leaseId;
        }

        @Override
        public void run() {
            renewLease(mLeaseId);
        }
    }

}
