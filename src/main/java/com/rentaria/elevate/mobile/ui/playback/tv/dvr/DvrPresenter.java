/*
 * Presenter for DVR playback built on BasePlayerPresenter<UserMediaInfo>. It remembers the asset,
 * builds a DvrStreamHandler with the offset given at construction, and routes playback through a
 * TvLeaseManager. prepareStream and the no-argument loadAsset both go through the private
 * loadAsset, which either stops playback for a blocked asset or requests an "NDVR" lease, and then
 * refreshes the view. Program navigation, restart and live lookups are left empty. stop() cancels
 * and stops the lease manager after the base stop.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.live_tv.actions.GetUserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvLeaseManager;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.caldelio.player.player.base.BasePlayerPresenter;
import com.caldelio.player.player.base.StreamHandler;

import javax.inject.Inject;

public class DvrPresenter extends BasePlayerPresenter<UserMediaInfo> {

    @Inject
    UserSessionData mUserSessionData;

    @Inject
    ChannelManagementInteractor mChannelManagementInteractor;

    @Inject
    MiscInteractor mMiscInteractor;

    /**
     * Set only in buildStreamHandler. Until a stream handler has been built, getAsset returns null
     * and loadAsset() does nothing.
     */
    private UserMediaInfo mAsset;

    private TvLeaseManager mTvLeaseManager; //Lease manager
    private GetUserMediaInfo useCaseGetLiveAsset;

    /**
     * A fixed offset, passed unchanged to every DvrStreamHandler this presenter builds.
     */
    private long mOffset;

    public DvrPresenter(TvPlayerView<UserMediaInfo> view, long offset) {
        super(view);
        // The @Inject fields are filled before the lease manager is created.
        App.get().getAppComponent().inject(this);

        // The lease manager is created with the same view as the presenter.
        mTvLeaseManager = new TvLeaseManager(view);

        mOffset = offset;
    }

    @Override
    public StreamHandler buildStreamHandler(UserMediaInfo asset, StreamHandler.ResultListener resultListener) {
        mAsset = asset;
        return new DvrStreamHandler(resultListener, asset, mOffset);
    }

    @Override
    public void prepareStream(UserMediaInfo asset, boolean playWhenReady) {
        // A null asset is logged and ignored, and the view is not updated.
        if (asset == null) {
            LOG.e("Cannot prepare the stream - > asset is null!");
            return;
        }

        loadAsset(asset, playWhenReady);
    }

    @Override
    public String getAssetId() {
        return mAsset.channelId;
    }

    @Override
    public void loadAsset() {
        if (mAsset == null) {
            return;
        }

        // A reload never starts playback on its own, because playWhenReady is false.
        loadAsset(mAsset, false);
    }

    private void loadAsset(UserMediaInfo mediaInfo, boolean playWhenReady) {
        // The lease or stop step runs first and the view is updated afterwards, so the UI
        // refreshes even for a blocked asset.
        handleStream(mediaInfo, playWhenReady);
        getView().updateUi(mediaInfo);
    }

    @Override
    public UserMediaInfo getAsset() {
        return mAsset;
    }

    @Override
    public void goNextProgram() {
        //not supported
    }

    @Override
    public void goPreviousProgram(long skipStart, long duration) {
        //not supported
    }

    @Override
    public void getRestartMediaInfo(UserMediaInfo offsetMediaInfo) {
        //not supported
    }

    @Override
    public void getLiveMediaInfo(UserMediaInfo liveMediaInfo) {
        //not supported
    }

    @Override
    public void updateStreamAsset(UserMediaInfo tempAsset) {
        //not supported
    }

    @Override
    public void onViewShown() {

    }

    public void loadStream(UserMediaInfo asset, boolean isRestart) {
        // Unlike prepareStream above, this calls the base prepareStream directly and skips the
        // blocked check and the lease request. isRestart goes in as the base's playWhenReady
        // argument.
        super.prepareStream(asset, isRestart);
    }

    /**
     * overriding to cancel any leases
     */
    @Override
    public void stop() {
        super.stop();
        // The lease is cancelled after the base stop, and the lease manager itself is stopped
        // last.
        mTvLeaseManager.cancelLease();

        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }
        mTvLeaseManager.stop();
    }

    private void handleStream(UserMediaInfo asset, boolean playWhenReady) {
        // A blocked asset gets the base stop and a lease cancel. This class's own stop is not
        // used, so the lease manager is not stopped here.
        if (asset.isBlocked) {
            super.stop();
            mTvLeaseManager.cancelLease();
        } else {
            // Otherwise a lease tagged "NDVR" is requested, and playWhenReady is passed along to
            // the lease manager.
            mTvLeaseManager.createLease(asset, "NDVR", playWhenReady);
        }
    }
}
