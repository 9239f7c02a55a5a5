/*
 * Presents catch-up TV playback. buildStreamHandler records the asset, and prepareStream then
 * looks up the channel's media info for the asset's time frame through GetUserMediaInfo. The first
 * result either stops playback, if it is parentally blocked, or asks TvLeaseManager for a "CUTV"
 * lease, and then refreshes the view. Only one lookup runs at a time: a running one is stopped and
 * reset before it is replaced and again in stop. loadStream enters the base prepareStream
 * directly, skipping the lookup.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.live_tv.actions.ChannelTimeFrameRequestData;
import com.rentaria.elevate.mobile.ui.live_tv.actions.GetUserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvLeaseManager;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.caldelio.player.player.base.BasePlayerPresenter;
import com.caldelio.player.player.base.StreamHandler;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class CatchUpTvPresenter extends BasePlayerPresenter<UserMediaInfo> {

    /**
     * Set only in buildStreamHandler; getAssetId relies on it being non-null.
     */
    private UserMediaInfo mAsset;
    @Inject
    ChannelManagementInteractor mChannelManagementInteractor;
    @Inject
    MiscInteractor mMiscInteractor;

    @Inject
    UserSessionData mUserSessionData;

    private TvLeaseManager mTvLeaseManager;

    private GetUserMediaInfo useCaseGetLiveAsset;

    /**
     * Constructor of {@link CatchUpTvPresenter}.
     *
     * @param view       The view which will display the player.
     */
    public CatchUpTvPresenter(TvPlayerView<UserMediaInfo> view) {
        super(view);

        // Injection runs before the lease manager is created.
        App.get().getAppComponent().inject(this);

        mTvLeaseManager = new TvLeaseManager(view);
    }

    @Override
    public void onViewShown() {
        checkCatchUpAvailability();
    }

    @Override
    public StreamHandler buildStreamHandler(UserMediaInfo asset, StreamHandler.ResultListener streamResultListener) {
        // Records the asset here, which the reload, getAssetId and the availability check later
        // read.
        mAsset = asset;
        return new CatchUpStreamHandler(streamResultListener, asset);
    }

    @Override
    public void prepareStream(UserMediaInfo asset, boolean streamAvailabilityCallback) {
        // A null asset is only logged, so no lookup, lease or UI update follows.
        if (asset == null) {
            LOG.e("Cannot prepare the stream - > asset is null!");
            return;
        }
        loadAsset(asset.channelId, asset, streamAvailabilityCallback);
    }

    @Override
    public String getAssetId() {
        // Precondition: buildStreamHandler must have run, or this throws a NullPointerException.
        return mAsset.channelId;
    }

    @Override
    public void loadAsset() {
        // Do not load asset if there is no asset loaded yet.
        if (mAsset == null) {
            return;
        }

        // A reload always passes false for the availability callback.
        loadAsset(mAsset.channelId, mAsset, false);
    }

    @Override
    public void updateStreamAsset(UserMediaInfo asset) {
    }

    @Override
    public void getLiveMediaInfo(UserMediaInfo asset) {
        // Show live OSD ( TV Channel Control)
        getView().showLiveOSD(asset);
    }

    @Override
    public void getRestartMediaInfo(UserMediaInfo asset) {
    }

    @Override
    public void goNextProgram() {

    }

    @Override
    public void goPreviousProgram(long newPosition, long timeStamp) {

    }

    /**
     * Loads the media info of the channel for the asset's time frame.
     */
    private void loadAsset(String channelId, final UserMediaInfo asset, final boolean streamAvailabilityCallback) {

        // Stops a lookup that is still running so that only the newest request stays active.
        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }

        // The request covers a single channel over the asset's start and end times.
        useCaseGetLiveAsset = new GetUserMediaInfo(mUserSessionData,
                new ChannelTimeFrameRequestData(Arrays.asList(channelId), asset.startDateTime, asset.endDateTime),
                mChannelManagementInteractor,
                mMiscInteractor);

        useCaseGetLiveAsset.execute(new BaseSubscriber<List<UserMediaInfo>>(new BaseErrorHandler<>((BaseErrorHandlerView) getView())) {
            @Override
            public void onError(Throwable th) {
                super.onError(th);
                LOG.e("Cannot load live event!", th);
            }

            @Override
            public void onNext(List<UserMediaInfo> playerResponses) {
                super.onNext(playerResponses);

                // A null or empty response does nothing: no lease, no stop and no UI update.
                if (playerResponses != null && !playerResponses.isEmpty()) {
                    // Only the first returned item is used.
                    UserMediaInfo result = playerResponses.get(0);
                    handleStream(result, streamAvailabilityCallback);

                    // The view is updated after handleStream, in both the blocked and the
                    // unblocked case.
                    CatchUpTvPresenter.this.getView().updateUi(result);
                }
            }
        });
    }

    @Override
    public UserMediaInfo getAsset() {
        return mAsset;
    }

    public void loadStream(UserMediaInfo asset, boolean streamAvailabilityCallback) {
        // Calls the base prepareStream, because the overridden one here would start the media-info
        // lookup again.
        super.prepareStream(asset, streamAvailabilityCallback);
    }

    @Override
    public void stop() {
        super.stop();

        // The order is base stop, then lease cancel, then the running lookup, then the lease
        // manager itself.
        mTvLeaseManager.cancelLease();

        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }

        mTvLeaseManager.stop();
    }


    private void handleStream(final UserMediaInfo mediaInfo, final boolean streamAvailabilityCallback) {
        // Check if the channel is blocked by parental control
        if(mediaInfo.isBlocked){
            // super.stop is used rather than this class's stop, so the lookup and the lease
            // manager's own stop are not triggered.
            super.stop();
            mTvLeaseManager.cancelLease();
        }
        // if it is unblocked go ahead load the stream normally
        else {
            mTvLeaseManager.createLease(mediaInfo, "CUTV", streamAvailabilityCallback);
        }
    }

    // Check Catch up availability
    private void checkCatchUpAvailability() {

        // Nothing is checked until an asset has been recorded by buildStreamHandler.
        if (mAsset == null)
            return;

        if (!mAsset.isMediaCanBeCatchUpped()) {
            // Clear current bookmark timestamp
            BookMarkUtils.getInstance(App.get()).clear();
            // The bookmark is cleared before the message is shown.
            getView().showCatchUpIsNotAvailable();
        }
    }

}
