/*
 * Decides which program on a channel to play for restart TV and keeps the shared bookmark in step.
 * prepareStream and getNexMedia both go through loadAsset. That method uses the given asset when
 * the requested range lies inside it; otherwise it runs a GetUserMediaInfo lookup for the channel
 * and range and takes the first result. Either way the bookmark gets the program's start, end and
 * media id. handleStream then stops playback for a blocked program or requests a lease through
 * TvLeaseManager, and after that the view is updated. A running lookup is stopped and reset before
 * another starts, and stop() also cancels the lease.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;
import com.rentaria.elevate.mobile.logging.report.Log;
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
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 *  Presenter for restart TV playback: loads the requested media asset and its stream lease.
 */

public class RestartTvPresenter extends BasePlayerPresenter<UserMediaInfo> {

    /**
     * Length of the window after a program's end that getNexMedia queries. For example, an end of
     * 1000000 gives a query from 1000000 to 1005000.
     */
    private final static long TIME_RANGE = 5000L;
    @Inject
    ChannelManagementInteractor mChannelManagementInteractor;
    @Inject
    MiscInteractor mMiscInteractor;
    @Inject
    UserSessionData mUserSessionData;
    /**
     * One slot shared by getLiveMediaInfo and loadAsset, so starting either stops any lookup still
     * running.
     */
    private GetUserMediaInfo useCaseGetLiveAsset;
    /**
     * Set by buildStreamHandler, getLiveMediaInfo and loadAsset. getAssetId dereferences it, so
     * one of these must have run first.
     */
    private UserMediaInfo mAsset;
    private TvLeaseManager mTvLeaseManager;

    public RestartTvPresenter(TvPlayerView<UserMediaInfo> view) {
        super(view);
        App.get().getAppComponent().inject(this);
        mTvLeaseManager = new TvLeaseManager(view);
    }

    @Override
    public void onViewShown() {
        checkRestartTvAvailability();
    }

    @Override
    public StreamHandler buildStreamHandler(UserMediaInfo data, StreamHandler.ResultListener result) {
        // Records the asset the stream handler is built for.
        this.mAsset = data;
        return new RestartStreamHandler(result, data);
    }

    @Override
    public void prepareStream(UserMediaInfo asset, boolean showBlocked) {
        if (asset == null) {
            LOG.e("Cannot prepare the stream - > asset is null!");
            return;
        }
        // Passes the asset's own start and end, so loadAsset always takes its direct branch here
        // and runs no lookup.
        loadAsset(asset,asset.startDateTime, asset.endDateTime,showBlocked,false);
    }

    @Override
    public String getAssetId() {
        return mAsset.channelId;
    }


    @Override
    public void getLiveMediaInfo(UserMediaInfo event) {
        // Stops and resets a lookup still running so its result cannot overwrite the asset after
        // this one.
        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }
        // A zero-width range at the current time asks for the program airing now.
        long now = System.currentTimeMillis();
        useCaseGetLiveAsset = new GetUserMediaInfo(
                mUserSessionData,
                new ChannelTimeFrameRequestData(Arrays.asList(event.channelId), now, now),
                mChannelManagementInteractor,
                mMiscInteractor
        );
        useCaseGetLiveAsset.execute(new BaseSubscriber<List<UserMediaInfo>>(new BaseErrorHandler<>((BaseErrorHandlerView) getView())) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LOG.e("Cannot load live event!", e);
            }

            @Override
            public void onNext(List<UserMediaInfo> userMediaInfos) {
                super.onNext(userMediaInfos);

                // The first result becomes the asset and the live OSD is shown. An empty or null
                // list changes nothing, and no lease or stream is started on this path.
                if (userMediaInfos != null && !userMediaInfos.isEmpty()) {
                    UserMediaInfo event = userMediaInfos.get(0);
                    mAsset = event;
                    getView().showLiveOSD(event);
                }
            }
        });
    }

    @Override
    public void stop() {
        super.stop();

        // The lease is cancelled before the lookup is stopped, and the lease manager is stopped
        // last.
        mTvLeaseManager.cancelLease();

        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }

        mTvLeaseManager.stop();
    }

    void loadStream(UserMediaInfo asset, boolean showBlocked) {
        // Calls the base prepareStream directly, skipping this class's override and its loadAsset
        // step.
        super.prepareStream(asset, showBlocked);
    }

    void getNexMedia(UserMediaInfo asset) {
        RestartTvBookMark bookMark = ((RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark());
        // Watched time restarts at zero for the next program, so jump back stays disabled until a
        // second of it has played.
        bookMark.setWatchedTime(0L);
        // The end bound exceeds the asset's end by TIME_RANGE, so loadAsset always runs a lookup
        // here, with isMediaAiring true.
        loadAsset(asset,asset.endDateTime, asset.endDateTime + TIME_RANGE,false,true);
    }

    @Override
    public void updateStreamAsset(UserMediaInfo data) {
    }

    @Override
    public void getRestartMediaInfo(UserMediaInfo data) {
    }

    @Override
    public void goPreviousProgram(long start, long end) {
    }

    @Override
    public void loadAsset() {

    }

    @Override
    public void goNextProgram() {
    }

    private void handleStream(UserMediaInfo asset, boolean showBlocked) {
        if (asset.isBlocked) {
            // super.stop() is used rather than this.stop(), so the lookup slot and lease manager
            // stay usable; the lease is then cancelled.
            super.stop();
            mTvLeaseManager.cancelLease();
        } else {
            // Requests a lease for the program, passing the fixed "SOTV" string and the
            // showBlocked flag.
            mTvLeaseManager.createLease(asset, "SOTV", showBlocked);
        }
    }

    private void checkRestartTvAvailability() {
        if (mAsset == null) {
            return;
        }
    }

    @Override
    public UserMediaInfo getAsset() {
        return mAsset;
    }

    private void loadAsset(UserMediaInfo asset, long startDateTime, long endDateTime, boolean showBlocked, boolean isMediaAiring) {

        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }
        // Requested range outside the given asset: fetch the program airing in that range
        if(startDateTime < asset.startDateTime || endDateTime > asset.endDateTime){

            useCaseGetLiveAsset = new GetUserMediaInfo(
                    mUserSessionData,
                    new ChannelTimeFrameRequestData(Arrays.asList(asset.channelId), startDateTime, endDateTime),
                    mChannelManagementInteractor,
                    mMiscInteractor
            );
            // Only the first program in the result is used; an empty or null list leaves the asset
            // and bookmark unchanged.
            useCaseGetLiveAsset.execute(new BaseSubscriber<List<UserMediaInfo>>(new BaseErrorHandler<>((BaseErrorHandlerView) getView())) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LOG.e("Cannot load live event!", e);
                }

                @Override
                public void onNext(List<UserMediaInfo> userMediaInfos) {
                    super.onNext(userMediaInfos);

                    if (userMediaInfos != null && !userMediaInfos.isEmpty()) {
                        UserMediaInfo event = userMediaInfos.get(0);
                        RestartTvBookMark bookMark = ((RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark());
                        Log.d("RestartTvPresenter", "bookMark.getMediaId() = " + bookMark.getMediaId());
                        mAsset = event;
                        // The bookmark takes the fetched program's times and id rather than those
                        // of the asset passed in.
                        bookMark.updateStartEndTime(mAsset.startDateTime, mAsset.endDateTime);
                        bookMark.setMediaId(mAsset.mediaID);
                        // Only a next-program load whose program is airing takes this branch. It
                        // zeroes the paused-time values that onBufferingEnd checks against the
                        // pause buffer, then tells the view.
                        if(isMediaAiring && event.isAiring()){
                            Log.d("RestartTvPresenter", "checkIsMediaAiring " + isMediaAiring + " event.isAiring() " + event.isAiring());
                            bookMark.setLastPausedTimeStamp(0L);
                            bookMark.setPausedTime(0L);
                            getView().showUnPausedDialogAvailable();
                        }
                        // The lease is handled before the view is updated with the new program.
                        handleStream(event, showBlocked);
                        getView().updateUi(event);
                    }
                }
            });
        }else {
            // Same steps as the lookup branch, but run at once on the given asset.
            RestartTvBookMark bookMark = ((RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark());
            Log.d("RestartTvPresenter", "bookMark.getMediaId() = " + bookMark.getMediaId());
            mAsset = asset;
            bookMark.updateStartEndTime(mAsset.startDateTime, mAsset.endDateTime);
            bookMark.setMediaId(mAsset.mediaID);
            if(isMediaAiring && asset.isAiring()){
                Log.d("RestartTvPresenter", "checkIsMediaAiring " + isMediaAiring + " event.isAiring() " + asset.isAiring());
                bookMark.setLastPausedTimeStamp(0L);
                bookMark.setPausedTime(0L);
                getView().showUnPausedDialogAvailable();
            }
            handleStream(asset, showBlocked);
            getView().updateUi(asset);
        }

    }

}
