/*
 * Keeps a server-side TV playback lease alive for the asset being played. createLease obtains a
 * lease, first releasing a stored one that has not yet expired. Each successful create or renew
 * saves the lease id in shared preferences and schedules a renewal on a Handler one minute before
 * expiry. Failures go through canPlaybackContinue, which either schedules another attempt after
 * CPL_RETRY_DELAY or passes the error to a MediaLeaseErrorHandler wrapping the view. The stored
 * id, mLeaseExpiryTime, mAsset and mUrlType are shared by every path, so createLease must run
 * before updateLeaseAsset or any renewal, since those read mAsset.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import android.os.Handler;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.CreateTVLeaseResponse;
import com.rentaria.elevate.mobile.commons.entities.MediaPlayLease;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.view.MediaLeaseHandlerView;
import com.rentaria.elevate.mobile.exception.APIException;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.error_handler.MediaLeaseErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TvLeaseManager {

    /**
     * Wait before retrying after a failed create or renew, in milliseconds: 90 * 1000 = 90000.
     */
    private static int CPL_RETRY_DELAY = 90 * 1000; // 90s
    /**
     * Status codes from an APIException response inside this inclusive range end retrying at once.
     */
    private static final int CPL_DENIED_RANGE_START = 1967;
    private static final int CPL_DENIED_RANGE_END = 5000;

    private MediaLeaseHandlerView mMediaLeaseErrorHandler;
    private String mUrlType;
    private UserMediaInfo mAsset;
    /**
     * Failures counted since createLease started or since the last successful renewal; both reset
     * it to 0.
     */
    private int mCPLRetryCount = 0;
    /**
     * The incremented count may reach 3 and still retry, so the fourth consecutive failure stops
     * retrying.
     */
    private static int MAX_CPL_RETRY = 3;
    private List<Subscription> mSubscriptionList;
    /**
     * Expiry of the last lease received, compared against System.currentTimeMillis; it stays 0
     * until a lease arrives in this instance.
     */
    private long mLeaseExpiryTime;

    @Inject
    ChannelManagementInteractor mChannelManagementInteractor;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so scheduled
     * renewals run on that thread.
     */
    private Handler mScheduleHandler = new Handler();
    /**
     * Kept so cancelLeaseRenew can remove the renewal most recently posted.
     */
    private Runnable mLeaseRenewRunnable;

    /**
     * The view receives onLeaseCreated directly and, wrapped in MediaLeaseErrorHandler, the errors
     * that end retrying; injection fills mChannelManagementInteractor.
     */
    public TvLeaseManager(TvPlayerView<UserMediaInfo> mediaLeaseErrorHandler) {
        App.get().getAppComponent().inject(this);
        mMediaLeaseErrorHandler = mediaLeaseErrorHandler;
        mSubscriptionList = new ArrayList<>();
    }

    /**
     * Only a different mediaID triggers an immediate renewal with the stored lease id; the same id
     * does nothing, and TextUtils.equals counts two nulls as equal.
     */
    public void updateLeaseAsset(UserMediaInfo userMediaInfo) {
        boolean assetUpdated = !TextUtils.equals(mAsset.mediaID, userMediaInfo.mediaID);
        if (assetUpdated) {
            LOG.d("renew lease now - replacing asset: " + mAsset.mediaID + " with asset: " + userMediaInfo.mediaID);
            mAsset = userMediaInfo;
            String cplId = SharedPreferencesUtil.get().getTvLastLeaseId();
            renewLease(cplId);
        }
    }

    /**
     * Resets the retry count, records asset and URL type and notifies the view, then takes one of
     * three paths. With no stored id it creates a lease; with an unexpired one it cancels it on
     * the server; with an expired one it clears it locally. The last two re-enter this method with
     * the id cleared, so they reach the create path, and onLeaseCreated runs a second time.
     */
    public void createLease(UserMediaInfo userMediaInfo, String urlType, boolean forceRetry) {
        LOG.d("createLease(" + userMediaInfo.channelId + ")");
        mCPLRetryCount = 0;

        String mediaLeasePreferenceValue = SharedPreferencesUtil.get().getTvLastLeaseId();
        mAsset = userMediaInfo;
        mUrlType = urlType;

        mMediaLeaseErrorHandler.onLeaseCreated(userMediaInfo, forceRetry);

        Subscription subscription = null;

        if (TextUtils.isEmpty(mediaLeasePreferenceValue)) {
            String liveId = null;
            String mediaId = null;

            // LIVE sends channelId as the live id; PLTV, NDVR, CUTV and SOTV send mediaID; any
            // other type sends both as null.
            if ("LIVE".equals(mUrlType)) {
                liveId = mAsset.channelId;
            } else if ("PLTV".equals(mUrlType)) {
                mediaId = mAsset.mediaID;
            } else if ("NDVR".equals(mUrlType) || "CUTV".equals(mUrlType)
                    || "SOTV".equals(mUrlType)) {
                mediaId = mAsset.mediaID;
            }

            // The request runs on the io scheduler and its callbacks arrive on the Android main
            // thread.
            subscription = mChannelManagementInteractor.createTVLease(
                            liveId,
                            mediaId,
                            SharedPreferencesUtil.get().getStringValueForKey("KEY_REG_COAM_DEVICE_ID"),
                            mUrlType
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<CreateTVLeaseResponse>(new MediaLeaseErrorHandler(mMediaLeaseErrorHandler)) {
                        @Override
                        public void onNext(CreateTVLeaseResponse createTVLeaseResponse) {
                            super.onNext(createTVLeaseResponse);

                            String currentLeaseId = createTVLeaseResponse.getMediaPlayLease().getId();

                            // Persisting the id lets cancelLease, updateLeaseAsset and later
                            // createLease calls find the current lease.
                            SharedPreferencesUtil.get().saveLastTvLeaseId(currentLeaseId);
                            // If less than a minute of the lease remains, the delay is zero or
                            // negative and no renewal is posted.
                            scheduleLeaseRenew(currentLeaseId, getLeaseExpiryDelay(createTVLeaseResponse.getMediaPlayLease()));
                            mLeaseExpiryTime = createTVLeaseResponse.getMediaPlayLease().getExpiry();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A null id makes the retried renewLease take its create path, not
                            // renew a lease that was never issued.
                            if (canPlaybackContinue(e)) {
                                scheduleLeaseRenew(null, CPL_RETRY_DELAY);
                            } else {
                                // The superclass forwards the error to the MediaLeaseErrorHandler
                                // built around the view.
                                super.onError(e);
                            }
                        }
                    });
        } else {
            // A fresh instance has mLeaseExpiryTime 0, so an id stored by an earlier instance is
            // cleared without a server cancel.
            if (mLeaseExpiryTime > System.currentTimeMillis()) {
                // Only exceptions thrown while setting up the call land here; the asynchronous
                // result arrives in onNext or onError.
                try {
                    LOG.d("cancelLease(" + mediaLeasePreferenceValue + ")");
                    subscription = mChannelManagementInteractor.cancelTvLease(mediaLeasePreferenceValue)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<BaseResponse>(new BaseErrorHandler<>(null)) {
                                @Override
                                public void onNext(BaseResponse baseResponse) {
                                    super.onNext(baseResponse);
                                    // Clearing the id before re-entering makes createLease take
                                    // its create branch; the failure handler below does the same,
                                    // so a new lease is requested either way.
                                    SharedPreferencesUtil.get().saveLastTvLeaseId("");

                                    createLease(mAsset, mUrlType, forceRetry);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LOG.e(e, "Failed to cancel lease before creating a new one...");
                                    SharedPreferencesUtil.get().saveLastTvLeaseId("");
                                    createLease(mAsset, mUrlType, forceRetry);
                                }
                            });
                } catch (Exception e) {
                    LOG.d("exception: " + e.getMessage());
                }
            } else {
                // An expired lease is dropped locally without contacting the server.
                SharedPreferencesUtil.get().saveLastTvLeaseId("");
                createLease(mAsset, mUrlType, forceRetry);
            }
        }

        // The subscription is still null after the expired branch or a caught exception; the
        // re-entered call tracks its own.
        if (subscription != null) {
            mSubscriptionList.add(subscription);
        }
    }

    /**
     * With an id it asks the server to renew that lease for the current media. With null, which
     * only retry scheduling passes, it creates a new lease instead. Each success stores the new
     * id, schedules the next renewal and resets the retry count.
     */
    private void renewLease(String leaseId) {
        LOG.d("renewLease(" + leaseId + ")");

        String liveId = null;
        String mediaId = null;

        // Every type except LIVE sets mediaId to the asset mediaID; for LIVE it stays null and
        // channelId becomes liveId.
        if ("LIVE".equals(mUrlType)) {
            liveId = mAsset.channelId;
        } else if ("PLTV".equals(mUrlType)) {
            mediaId = mAsset.mediaID;
        } else if ("NDVR".equals(mUrlType) || "CUTV".equals(mUrlType) ||
                "SOTV".equals(mUrlType)) {
            mediaId = mAsset.mediaID;
        } else {
            mediaId = mAsset.mediaID;
        }

        if (leaseId != null) {
            // For LIVE the renew request carries a null media id.
            Subscription subscription = mChannelManagementInteractor.renewTvLease(leaseId, mediaId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<CreateTVLeaseResponse>(new MediaLeaseErrorHandler(mMediaLeaseErrorHandler)) {
                        @Override
                        public void onNext(CreateTVLeaseResponse createTVLeaseResponse) {
                            super.onNext(createTVLeaseResponse);

                            String currentLeaseId = createTVLeaseResponse.getMediaPlayLease().getId();
                            SharedPreferencesUtil.get().saveLastTvLeaseId(currentLeaseId);
                            scheduleLeaseRenew(currentLeaseId, getLeaseExpiryDelay(createTVLeaseResponse.getMediaPlayLease()));
                            mLeaseExpiryTime = createTVLeaseResponse.getMediaPlayLease().getExpiry();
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

            mSubscriptionList.add(subscription);
        } else {
            // The second createTVLease argument ends up as the asset mediaID for every type but
            // LIVE, where it is null and liveId holds channelId.
            String lastLeaseId = null;

            if ("LIVE".equals(mUrlType)) {
                liveId = mAsset.channelId;
            } else if ("PLTV".equals(mUrlType)) {
                lastLeaseId = mAsset.mediaID;
            } else if ("NDVR".equals(mUrlType) || "CUTV".equals(mUrlType)
                    || "SOTV".equals(mUrlType)) {
                lastLeaseId = mAsset.mediaID;
            } else {
                lastLeaseId = mediaId;
            }

            Subscription subscription = mChannelManagementInteractor.createTVLease(
                            liveId,
                            lastLeaseId,
                            SharedPreferencesUtil.get().getStringValueForKey("KEY_REG_COAM_DEVICE_ID"),
                            mUrlType
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<CreateTVLeaseResponse>(new MediaLeaseErrorHandler(mMediaLeaseErrorHandler)) {
                        @Override
                        public void onNext(CreateTVLeaseResponse createTVLeaseResponse) {
                            super.onNext(createTVLeaseResponse);

                            String currentLeaseId = createTVLeaseResponse.getMediaPlayLease().getId();
                            SharedPreferencesUtil.get().saveLastTvLeaseId(currentLeaseId);
                            scheduleLeaseRenew(currentLeaseId, getLeaseExpiryDelay(createTVLeaseResponse.getMediaPlayLease()));
                            mLeaseExpiryTime = createTVLeaseResponse.getMediaPlayLease().getExpiry();
                            mCPLRetryCount = 0;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Unlike the other failure handlers, this one clears the stored lease
                            // id before retrying or reporting.
                            SharedPreferencesUtil.get().saveLastTvLeaseId("");
                            if (canPlaybackContinue(e)) {
                                scheduleLeaseRenew(null, CPL_RETRY_DELAY);
                            } else {
                                super.onError(e);
                            }
                        }
                    });

            mSubscriptionList.add(subscription);
        }
    }

    /**
     * With no stored id it only removes the pending renewal. Otherwise it asks the server to
     * cancel and removes the renewal at once, without waiting. The stored id is cleared only after
     * the cancel succeeds, and this subscription is not tracked, so stop does not unsubscribe it.
     */
    public void cancelLease() {
        String mediaLeasePreferenceValue = SharedPreferencesUtil.get().getTvLastLeaseId();
        LOG.d("cancelLease(" + mediaLeasePreferenceValue + ")");

        if (TextUtils.isEmpty(mediaLeasePreferenceValue)) {
            cancelLeaseRenew();
            return;
        }

        mChannelManagementInteractor.cancelTvLease(mediaLeasePreferenceValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(new BaseErrorHandler<>(null)) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        SharedPreferencesUtil.get().saveLastTvLeaseId("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the id stays stored, so a later createLease still finds it.
                        LOG.e(e, e.getMessage());
                    }
                });

        cancelLeaseRenew();
    }

    /**
     * Unsubscribes every tracked request so their callbacks no longer fire; a renewal already
     * posted to the handler is not removed here.
     */
    public void stop() {
        for (Subscription subscription : mSubscriptionList) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        mSubscriptionList.clear();
    }

    /**
     * The count rises on every call before any check, so a denied status also uses one attempt.
     */
    private boolean canPlaybackContinue(Throwable e) {
        LOG.d("Failed to create/renew CPL " + e.getMessage() + " retryCount " + mCPLRetryCount);
        mCPLRetryCount++;

        if (mCPLRetryCount > MAX_CPL_RETRY) {
            return false;
        }

        if (e instanceof APIException) {
            // Example: status 2000 lies inside 1967..5000 and stops retrying, while 500 retries;
            // errors that are not APIException, such as I/O failures, always retry until the count
            // runs out.
            int errorCode = ((APIException) e).getResponse().getStatus();

            if (errorCode >= CPL_DENIED_RANGE_START && errorCode <= CPL_DENIED_RANGE_END) {
                return false;
            }
        }

        return true;
    }

    /**
     * Any pending renewal is removed first, so at most one is queued; a delay of zero or less
     * posts nothing.
     */
    private void scheduleLeaseRenew(String leaseId, long milis) {
        cancelLeaseRenew();

        if (milis > 0) {
            mLeaseRenewRunnable = new RenewLeaseRunnable(leaseId);

            mScheduleHandler.postDelayed(mLeaseRenewRunnable, milis);
        }
    }

    private void cancelLeaseRenew() {
        mScheduleHandler.removeCallbacks(mLeaseRenewRunnable);
    }

    private long getLeaseExpiryDelay(MediaPlayLease mediaPlayLease) {
        // renew lease 1 minute before expiry
        long now = System.currentTimeMillis();

        // Example: an expiry 600000 ms from now gives 600000 - 60000 = 540000 ms, so the renewal
        // fires nine minutes later.
        long expiryDelay = mediaPlayLease.getExpiry() - TimeUnit.SECONDS.toMillis(60) - now;

        return expiryDelay;
    }

    /**
     * Carries the lease id into the delayed call; null makes renewLease create rather than renew.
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
