/*
 * Drives live and pause-live TV playback for a TvPlayerView on top of the player base presenter.
 * The current program is kept in mAsset. Which program airs at a requested time is resolved
 * through one GetUserMediaInfo request held in useCaseGetLiveAsset, and any request still running
 * is stopped before the next starts. Once a program is known, its media ID goes into the shared
 * BookMarkUtils bookmark, TvLeaseManager creates or cancels a lease depending on whether it is
 * blocked, and the view redraws. Going back also stores a TSTVPlayBookmark that prepareStream
 * reads later.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.live_tv.actions.ChannelTimeFrameRequestData;
import com.rentaria.elevate.mobile.ui.live_tv.actions.GetUserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.caldelio.player.player.base.BasePlayerPresenter;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.StreamHandler;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.BookmarkStorage;
import com.caldelio.player.player.base.bookmark.TSTVPlayBookmark;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class PresenterTvPlayer extends BasePlayerPresenter<UserMediaInfo> {

    @Inject
    ChannelManagementInteractor mChannelManagementInteractor;
    @Inject
    MiscInteractor mMiscInteractor;
    @Inject
    UserSessionData mUserSessionData;
    /**
     * Set by buildStreamHandler and updateStreamAsset and read by the no-argument loadAsset,
     * getAsset and getAssetId; null until one of the setters runs.
     */
    private UserMediaInfo mAsset;
    /**
     * Every method that starts a new lookup first stops and resets this one if it is still
     * running, so an older lookup is stopped before its replacement starts.
     */
    private GetUserMediaInfo useCaseGetLiveAsset;
    private TvLeaseManager mTvLeaseManager;

    public PresenterTvPlayer(TvPlayerView<UserMediaInfo> view) {
        super(view);
        App.get().getAppComponent().inject(this);

        mTvLeaseManager = new TvLeaseManager(view);
    }

    /**
     * The asset becomes the current program before it is handed to a TvStreamHandler with the
     * given listener.
     */
    @Override
    public StreamHandler buildStreamHandler(UserMediaInfo asset, StreamHandler.ResultListener resultListener) {
        mAsset = asset;
        return new TvStreamHandler(resultListener, asset);
    }

    @Override
    public void updateStreamAsset(UserMediaInfo asset) {
        LOG.d("previous title: " + mAsset.title + " current title: " + asset.title);
        mAsset = asset;
        mTvLeaseManager.updateLeaseAsset(asset);
    }

    /**
     * Chooses the time at which to look up the program, then hands it to the private loadAsset.
     * Plain live channels use the current clock. Pause-live channels use the bookmark's program
     * time, except that a stored TSTVPlayBookmark with proposal 91 gives program start plus one
     * second; for example, startDateTime 1,000,000 is loaded at 1,001,000.
     */
    @Override
    public void prepareStream(UserMediaInfo asset, boolean createNewLease) {
        // Read before the null check; its program time is used by the pause-live branches below.
        PLTVBookMark bb = (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        if (asset == null) {
            LOG.e("Cannot prepare the stream - > asset is null!");
            return;
        }

        if (asset.isPauseLiveTvAvailable()) {
            // Mode 0 opens the BOOKMARK_PREF preferences privately; goPreviousProgram writes into
            // the same store.
            BookmarkStorage bookmarkStorage = new BookmarkStorage(App.get().getSharedPreferences("BOOKMARK_PREF", 0));
            TSTVPlayBookmark tstvPlayBookmark = bookmarkStorage.getBookmark();

            if (tstvPlayBookmark != null) {
                // 91 is the proposal goPreviousProgram stores before switching back, so a program
                // reached that way is looked up at its start.
                if (tstvPlayBookmark.getBookmarkProposal() == 91) {
                    //Plus one second to position just after the program start
                    loadAsset(asset, asset.startDateTime + 1000, createNewLease);
                } else {
                    loadAsset(asset, bb.getProgramTime(), createNewLease);
                }
            } else {
                loadAsset(asset, bb.getProgramTime(), createNewLease);
            }
        } else {
            // Without pause-live support playback follows the live edge, so the current time
            // decides the program.
            loadAsset(asset, System.currentTimeMillis(), createNewLease);
        }
    }

    /**
     * Reloads the current program at the current time without asking for a new lease, and does
     * nothing until a program has been set.
     */
    @Override
    public void loadAsset() {
        if (mAsset == null) {
            return;
        }
        loadAsset(mAsset, System.currentTimeMillis(), false);
    }

    /**
     * Calls the base class prepareStream directly, skipping this class's override and its program
     * lookup.
     */
    public void loadStream(UserMediaInfo userMediaInfo, boolean createNewLease) {
        super.prepareStream(userMediaInfo, createNewLease);
    }

    /**
     * Resolves which program plays at programTime. A time inside the asset's start-inclusive,
     * end-exclusive range uses the asset at once; for example, an asset from 1000 to 5000 with
     * programTime 5000 is outside, so the channel is queried instead.
     */
    private void loadAsset(final UserMediaInfo asset, long programTime, boolean createNewLease) {
        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }

        // Fetch the program airing at programTime when it lies outside the given asset
        if (programTime < asset.startDateTime || programTime >= asset.endDateTime) {
            // The time frame starts and ends at programTime, so the lookup asks for a single
            // instant on a single channel.
            useCaseGetLiveAsset = new GetUserMediaInfo(mUserSessionData, new ChannelTimeFrameRequestData(Arrays.asList(asset.channelId), programTime, programTime), mChannelManagementInteractor, mMiscInteractor);
            useCaseGetLiveAsset.execute(new BaseSubscriber<List<UserMediaInfo>>(new BaseErrorHandler<>((BaseErrorHandlerView) getView())) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LOG.e("Cannot load live event!", e);
                }

                @Override
                public void onNext(List<UserMediaInfo> userMediaInfoList) {
                    super.onNext(userMediaInfoList);
                    // Only the first program in the result is used; a null or empty list leaves
                    // the stream, bookmark and view untouched.
                    if (userMediaInfoList != null && !userMediaInfoList.isEmpty()) {
                        UserMediaInfo info = userMediaInfoList.get(0);
                        BookMarkUtils.getInstance(App.get()).setMediaId(info.mediaID);
                        applyParControlIfRequired(info, createNewLease);
                    }

                }
            });
        } else {
            // No lookup is needed here, so the bookmark and lease update run at once on the
            // caller's thread.
            BookMarkUtils.getInstance(App.get()).setMediaId(asset.mediaID);
            applyParControlIfRequired(asset, createNewLease);
        }

    }

    /**
     * Queries the channel at the asset's start time and, once a result arrives, asks the view to
     * show the restart display for the asset that was passed in.
     */
    @Override
    public void getRestartMediaInfo(final UserMediaInfo asset) {
        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }

        long programTime = asset.startDateTime;
        useCaseGetLiveAsset = new GetUserMediaInfo(mUserSessionData, new ChannelTimeFrameRequestData(Arrays.asList(asset.channelId), programTime, programTime), mChannelManagementInteractor, mMiscInteractor);
        useCaseGetLiveAsset.execute(new BaseSubscriber<List<UserMediaInfo>>(new BaseErrorHandler<>((BaseErrorHandlerView) getView())) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LOG.e("Cannot load live event!", e);
            }

            @Override
            public void onNext(List<UserMediaInfo> userMediaInfoList) {
                super.onNext(userMediaInfoList);
                getView().showRestartOSD(asset);
            }
        });
    }

    @Override
    public void getLiveMediaInfo(final UserMediaInfo asset) {

    }

    /**
     * Looks up the program one second after the current one ends; for example, endDateTime
     * 3,600,000 queries 3,601,000. The result's media ID goes into the bookmark and the view
     * switches to it. Needs a current program from getAsset.
     */
    @Override
    public void goNextProgram() {
        long newPositionInMillis;
        UserMediaInfo asset = getAsset();
        newPositionInMillis = asset.endDateTime + 1000;
        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }
        useCaseGetLiveAsset = new GetUserMediaInfo(mUserSessionData, new ChannelTimeFrameRequestData(Arrays.asList(asset.channelId), newPositionInMillis, newPositionInMillis), mChannelManagementInteractor, mMiscInteractor);
        useCaseGetLiveAsset.execute(new BaseSubscriber<List<UserMediaInfo>>(new BaseErrorHandler<>((BaseErrorHandlerView) getView())) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LOG.e("Cannot load next event!", e);
            }

            @Override
            public void onNext(List<UserMediaInfo> userMediaInfoList) {
                super.onNext(userMediaInfoList);
                if (userMediaInfoList != null && !userMediaInfoList.isEmpty()) {
                    UserMediaInfo info = userMediaInfoList.get(0);
                    BookMarkUtils.getInstance(App.get()).setMediaId(info.mediaID);
                    getView().goNextProgram(info);
                }
            }
        });
    }

    /**
     * Prepare and store a new bookmark, then switch to the previous program
     */
    @Override
    public void goPreviousProgram(long programStartTime, long chunkStartTime) {
        long newPositionInMillis;
        final UserMediaInfo asset;
        asset = getAsset();
        Timber.w( "Get previous Program");

        // One second before the current start falls inside the previous program; for example,
        // start 7,200,000 queries 7,199,000.
        newPositionInMillis = asset.startDateTime - 1000;
        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }

        useCaseGetLiveAsset = new GetUserMediaInfo(mUserSessionData, new ChannelTimeFrameRequestData(Arrays.asList(asset.channelId), newPositionInMillis, newPositionInMillis), mChannelManagementInteractor, mMiscInteractor);
        useCaseGetLiveAsset.execute(new BaseSubscriber<List<UserMediaInfo>>(new BaseErrorHandler<>((BaseErrorHandlerView) getView())) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LOG.e("Cannot load next event!", e);
            }

            @Override
            public void onNext(List<UserMediaInfo> userMediaInfoList) {
                super.onNext(userMediaInfoList);
                if (userMediaInfoList != null && !userMediaInfoList.isEmpty()) {
                    UserMediaInfo info = userMediaInfoList.get(0);
                    BookMarkUtils.getInstance(App.get()).setMediaId(info.mediaID);

                    PLTVBookMark bookMark = (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();

                    BookmarkStorage bookmarkStorage = new BookmarkStorage(App.get().getSharedPreferences("BOOKMARK_PREF", 0));

                    // Proposal 91 makes prepareStream look up program start. Channel and pause
                    // buffer come from the current bookmark, chunkStartTime passes through, and
                    // the last argument is the previous program's length plus programStartTime;
                    // for example, 1,800,000 plus 5,000 gives 1,805,000.
                    TSTVPlayBookmark newBookmark = new TSTVPlayBookmark(91, bookMark.getChannelId(), bookMark.getPauseTVBuffer(), chunkStartTime, info.endDateTime - info.startDateTime + programStartTime);
                    Timber.w( "Put new bookmark before go to previous program");
                    Timber.w( "new Bookmark: %s", newBookmark.toString());
                    // Stored before the view is told to switch, so prepareStream for the previous
                    // program can read it.
                    bookmarkStorage.putBookmark(newBookmark);

                    getView().goPreviousProgram(info);
                }
            }
        });
    }

    /**
     * Stream and lease are handled first and the view is redrawn after, on every call including
     * blocked programs.
     */
    private void applyParControlIfRequired(UserMediaInfo asset, boolean createNewLease) {
        handleStream(asset, createNewLease);
        getView().updateUi(asset);
    }

    /**
     * A blocked program stops playback and cancels the lease. Otherwise a lease is created with
     * event type PLTV when pause-live is available and LIVE when not, with createNewLease passed
     * through.
     */
    private void handleStream(UserMediaInfo asset, boolean createNewLease) {
        if (asset.isBlocked) {
            super.stop();
            mTvLeaseManager.cancelLease();
        } else {
            String eventType = "LIVE";
            if (asset.isPauseLiveTvAvailable()) {
                eventType = "PLTV";
            }
            mTvLeaseManager.createLease(asset, eventType, createNewLease);
        }
    }

    /**
     * Each time the view is shown, a pause-live stream paused too long is reloaded at the current
     * time.
     */
    @Override
    public void onViewShown() {
        checkPausedMediaDuration();
    }

    /**
     * Stops the base player and cancels the lease, then stops any pending lookup, and stops the
     * lease manager last.
     */
    @Override
    public void stop() {
        super.stop();
        mTvLeaseManager.cancelLease();
        if (useCaseGetLiveAsset != null && useCaseGetLiveAsset.isRunning()) {
            useCaseGetLiveAsset.stop();
            useCaseGetLiveAsset.reset();
        }

        mTvLeaseManager.stop();
    }

    /**
     * Returns the channel ID, so the value stays the same across program switches on one channel.
     */
    @Override
    public String getAssetId() {
        return mAsset.channelId;
    }

    @Override
    public UserMediaInfo getAsset() {
        return mAsset;
    }

    private Boolean isPreviousMediaIsBlocked() {
        // No current program counts as not blocked.
        if (mAsset == null) {
            return false;
        }
        return mAsset.isBlocked;
    }

    /**
     * If a pause live TV stream has been paused too long, reload the asset at the current time
     * and tell the user that playback was resumed.
     */
    private void checkPausedMediaDuration() {
        PLTVBookMark bookMark = (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        // The reload uses the current time and no new lease, so it may resolve to a later program
        // than the paused one.
        if (mAsset != null && mAsset.isPauseLiveTvAvailable() && bookMark.isToLongPausedStream()) {
            loadAsset();
            getView().showPlaybackResumedDialog();
        }
    }
}
