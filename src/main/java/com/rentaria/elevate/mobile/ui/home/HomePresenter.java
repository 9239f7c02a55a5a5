/*
 * Drives the home screen: it loads the user's first home-screen live TV folder, then fetches
 * current TV events for that folder's channels, promoted VOD assets and recent recordings, and
 * renders them together. load() first refreshes the folder and only then calls fetchHomeContent(),
 * which starts the fetches. mPendingRequests counts the fetches still outstanding, so the view
 * renders only after the last one finishes. Results are kept in static fields, so a later
 * presenter can show the previous content at once while it reloads. EPG, channel list or product
 * changes clear that cache and reload, and DVR changes refetch only the recordings.
 */
package com.rentaria.elevate.mobile.ui.home;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.HomescreenLtvFolder;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.messaging.MessageHandler;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.SortUtils;
import com.rentaria.elevate.mobile.ui.live_tv.actions.ChannelTimeFrameRequestData;
import com.rentaria.elevate.mobile.ui.live_tv.actions.GetUserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaFolderInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomePresenter extends BasePresenter<HomeContract.View>
        implements DvrDataManager.DvrDataChangeListener, MessageHandler.MessageHandlerListener {

    private static String TAG = HomePresenter.class.getSimpleName();

    /**
     * The size check comes after each add, so a recordings swimlane can hold up to 30 entries.
     */
    private static final int MAX_SWIMLANE_ITEMS = 29;

    private static final long SAFE_DELAY_MILLIS = 1000; // 1 second added to expiration timestamps

    // try to avoid synchronous fetches by delaying homescreen update
    // within a randomly timed range
    private static final int DELAY_RAND_MILLIS = 60000; // millis, i.e 1 min max delay

    @Inject UserSessionData mUserData;

    @Inject UserManagementInteractor mUserManagementInteractor;

    @Inject MiscInteractor mMiscInteractor;

    @Inject VodDataManager mVodDataManager;

    @Inject MessageHandler mMessageHandler;

    @Inject DvrDataManager mDvrDataManager;

    @Inject EpgCache epgCache;

    @Inject ChannelManagementInteractor channelManagementInteractor;

    private GetHomescreenLtvFolder mHomescreenFolderUseCase;
    private GetUserMediaInfo mGetEventsUseCase;

    /**
     * The static result fields below are shared by every HomePresenter instance and outlive any
     * one presenter; clear() resets the TV and VOD parts only.
     */
    private static String mTvTitle;

    private static List<UserMediaInfo> mTvResult;

    private static String mRecordingTitle;

    private static List<UserMediaInfo> mVodResult;

    private static List<UserMediaInfo> mRecentRecordings = new ArrayList<>();

    private static String mVodTitle;

    /**
     * Number of home fetches whose results or errors have not yet arrived; a render happens when
     * it drops to zero or below, and it is then reset to zero.
     */
    private int mPendingRequests = 0;

    public HomePresenter() {
        super(HomeContract.View.class);

        // The @Inject fields are filled here, so they can be used only after construction.
        App.get().getAppComponent().inject(this);
    }

    /**
     * Loading home screen algorithm:
     * 1) fetch the home screen folder
     * 2) fetch events only for the home screen folder channels
     * 3) continue as usual
     */
    public void load() {

        if (mRecordingTitle == null) {
            mRecordingTitle = App.get().getResources().getString(R.string.home_recently_recorded_swimlane_title);
        }

        // When TV results are cached, stale content is shown right away and refreshed once the
        // fetches finish; otherwise the loading state is shown.
        if (mTvResult != null && mTvTitle != null) {
            // remove any recent recordings that has been deleted meanwhile
            if (mRecentRecordings != null) {
                // Walks backwards so that removing an entry does not shift the indexes still to be
                // visited.
                for (int i = mRecentRecordings.size() - 1; i >= 0; i--) {

                    String recId = mRecentRecordings.get(i).getRecordingId();
                    if (mDvrDataManager.getRecordingById(recId) == null) {
                        mRecentRecordings.remove(i);
                    }
                }
            }

            getView().renderHomeContent(
                    mTvTitle, mTvResult, mVodTitle, mVodResult, mRecordingTitle, mRecentRecordings);

        } else {
            getView().showLoading();
        }

        // Removing before adding means repeated load() calls register this presenter only once
        // with each source.
        mDvrDataManager.removeDataChangeListener(this);
        mDvrDataManager.addDataChangeListener(this);
        mMessageHandler.removeListener(this);
        mMessageHandler.addListener(this);

        // Stops any folder request still running from an earlier load() before it is replaced.
        stopUseCase(mHomescreenFolderUseCase);

        // first get homescreen folder
        mHomescreenFolderUseCase = new GetHomescreenLtvFolder(mUserData, mUserManagementInteractor);
        mHomescreenFolderUseCase.execute(new BaseSubscriber<Boolean>(getBaseErrorHandler()) {

            @Override
            public void onCompleted() {
                super.onCompleted();

                LOG.d("Home screen folder reloaded");

                fetchHomeContent();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LOG.e("Failed to load home screen folder", e);

                getView().hideLoading();
                // The content fetches are not started when the folder cannot be loaded.
                getView().showConnectionLostErrorMessage();
            }
        });
    }

    public void unsubscribe() {
        stopUseCase(mHomescreenFolderUseCase);
        stopUseCase(mGetEventsUseCase);

        mDvrDataManager.removeDataChangeListener(this);
        mMessageHandler.removeListener(this);
    }

    /**
     * Schedules the next TV refresh to follow the earliest event end in items. Example: if the
     * earliest end is now + 120000 ms, deltaMillis is 121000, and a random extra of 30000 gives a
     * minimum update delay of 151000 ms. Events are requested from 1 s after that end, for the
     * first folder's channels. It does not increment mPendingRequests, so the decrement in the TV
     * callback drops the count to zero or below, and the result is rendered at once.
     */
    public void handleRefresh(String title, List<UserMediaInfo> items) {

        long minExpirationMillis = findFirstEventExpirationMillis(items);

        if (minExpirationMillis < 0) {
            LOG.w("Cannot find any valid timestamp");
            return;
        }

        long deltaMillis = minExpirationMillis - System.currentTimeMillis() + SAFE_DELAY_MILLIS;

        LOG.d("minExpirationMillis:" + new Date(minExpirationMillis));
        LOG.d("next refresh (seconds): " + TimeUnit.MILLISECONDS.toSeconds(deltaMillis));

        // Adds 0 to 59999 ms so that many clients do not all refresh at the same moment.
        int extraDelayMillis = new Random().nextInt(DELAY_RAND_MILLIS);

        LOG.d("random delay millis: " + extraDelayMillis);

        List<String> hslChannelsIds = new ArrayList<>();
        if (mUserData.getUserProperties().getHomescreenLtvFolders() != null &&
                !mUserData.getUserProperties().getHomescreenLtvFolders().isEmpty()) {
            hslChannelsIds = ((HomescreenLtvFolder) mUserData.getUserProperties().getHomescreenLtvFolders().get(0))
                    .getChannelIDs();
        }

        // fetch tv events from minExpirationMillis (plus SAFE DELTA)
        fetchTvEvents(hslChannelsIds, minExpirationMillis + SAFE_DELAY_MILLIS, title, deltaMillis + extraDelayMillis);
    }

    /**
     * Load content for home screen
     */
    private void fetchHomeContent() {
        // The counter is set, not incremented, so each new load starts from a fresh count.
        mPendingRequests = 1; // tv channels

        // first load the tv channels
        fetchTvEvents();

        // then vod assets
        if (SharedPreferencesUtil.get().isVodProductAvailable()) {
            mPendingRequests++;
            fetchVodAssets();
        } else {
            // don't show VOD assets
            if (mVodResult != null) {
                // Cached VOD items are cleared when the product is unavailable, so they are not
                // rendered.
                mVodResult.clear();
            }
        }

        if (SharedPreferencesUtil.get().isNDVRProductAvailable()) {
            // then recordings (if any)
            // only call that if we have a dvr account
            if (mDvrDataManager.getAccount() != null) {
                // Only counted when fetchRecordings() actually runs, so the counter matches the
                // callbacks it can expect.
                mPendingRequests++;
                fetchRecordings();
            }
        } else {
            // don't show recordings
            if (mRecentRecordings != null) {
                mRecentRecordings.clear();
            }
        }
    }

    @Override
    public void onDvrDataChange() {
        // This fetch is counted in mPendingRequests, as its result decrements it.
        if (SharedPreferencesUtil.get().isNDVRProductAvailable()) {
            // onDvrDataChange() adds one to mPendingRequests, so if other fetches are still
            // running, the render waits for them too.
            mPendingRequests++;
            fetchRecordings();
        }
    }

    private void fetchRecordings() {
        getRecentRecordings()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<UserRecordingInfo>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // An error still ends this fetch in the count, so the remaining results can
                    // render.
                    onFetchFailed();
                }

                @Override
                public void onNext(List<UserRecordingInfo> result) {
                    // sort so the newest recordings come first

                    Collections.sort(result, SortUtils.RECORDING_DATE_DESCENDING_COMPARATOR);

                    mRecentRecordings.clear();

                    for (UserRecordingInfo item : result) {
                        // Only the TV event of each recording is kept in the swimlane.
                        mRecentRecordings.add(item.tvEvent);

                        // The loop breaks once the list passes MAX_SWIMLANE_ITEMS, so at most the
                        // 30 newest recordings are kept.
                        if (mRecentRecordings.size() > MAX_SWIMLANE_ITEMS) {
                            break;
                        }
                    }

                    mPendingRequests--;

                    //
                    // Render only when all async ops have finished.
                    //
                    if (mPendingRequests <= 0) {
                        mPendingRequests = 0;
                        getView().renderHomeContent(
                                mTvTitle, mTvResult, mVodTitle, mVodResult, mRecordingTitle, mRecentRecordings);
                        getView().hideLoading();
                    }
                }
            });
    }

    /**
     * A failed recordings or VOD fetch still counts as finished: once all have finished, what was
     * loaded is rendered. A failed TV fetch has already shown its error and left no TV list.
     */
    private void onFetchFailed() {
        mPendingRequests--;
        if (mPendingRequests <= 0) {
            mPendingRequests = 0;
            // With no TV list there is nothing to render, so only the loading state is removed.
            if (mTvResult != null) {
                getView().renderHomeContent(
                        mTvTitle, mTvResult, mVodTitle, mVodResult, mRecordingTitle, mRecentRecordings);
            }
            getView().hideLoading();
        }
    }

    /**
     * Reads the recordings from the DVR manager when subscribed (on the io scheduler in
     * fetchRecordings()) and emits them as one list.
     */
    private Observable<List<UserRecordingInfo>> getRecentRecordings() {

        return Observable.create(new Observable.OnSubscribe<List<UserRecordingInfo>>() {

            @Override
            public void call(Subscriber<? super List<UserRecordingInfo>> subscriber) {

                List<UserRecordingInfo> recordings = mDvrDataManager.getRecordings();

                subscriber.onNext(recordings);
            }
        });
    }

    private void fetchVodAssets() {
        mVodDataManager.getPromotedVodMediaList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<UserMediaFolderInfo>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    onFetchFailed();
                }

                @Override
                public void onNext(UserMediaFolderInfo folder) {
                    mPendingRequests--;

                    // The VOD fields are replaced whole by the folder's list and title.
                    mVodResult = folder.mediaInfoList;
                    mVodTitle = folder.title;

                    if (mPendingRequests <= 0) {
                        mPendingRequests = 0;
                        getView().renderHomeContent(
                            mTvTitle, mTvResult, mVodTitle, mVodResult, mRecordingTitle, mRecentRecordings);
                        getView().hideLoading();
                    }
                }
            });
    }

    /**
     * Requests events at the current moment for the first home-screen folder's channels. With no
     * folder the id list stays empty, so the TV list will be empty and its title "".
     */
    private void fetchTvEvents() {
        final long currentTimeMillis = System.currentTimeMillis();

        String hslFolderName = null;
        List<String> hslChannelsIds = new ArrayList<>();

        if (mUserData.getUserProperties().getHomescreenLtvFolders() != null &&
                !mUserData.getUserProperties().getHomescreenLtvFolders().isEmpty()) {
            hslChannelsIds = ((HomescreenLtvFolder) mUserData.getUserProperties().getHomescreenLtvFolders().get(0))
                    .getChannelIDs();
            hslFolderName = ((HomescreenLtvFolder) mUserData.getUserProperties().getHomescreenLtvFolders().get(0))
                    .getDisplayTitle();
        }

        // zero minimum refresh delay
        fetchTvEvents(hslChannelsIds, currentTimeMillis, hslFolderName, 0);
    }

    /**
     * currentTimeMillis is passed as both bounds of the time frame; minResultUpdateDelayMillis is
     * 0 for a normal load and the computed delay when called from handleRefresh().
     */
    private void fetchTvEvents(List<String> hslChannelsIds, final long currentTimeMillis,
            final String hslFolderName, long minResultUpdateDelayMillis) {

        // Only one events request runs at a time; a new load or refresh cancels the previous one.
        stopUseCase(mGetEventsUseCase);

        ChannelTimeFrameRequestData req = new ChannelTimeFrameRequestData(
                hslChannelsIds, currentTimeMillis, currentTimeMillis, minResultUpdateDelayMillis);

        mGetEventsUseCase = new GetUserMediaInfo(mUserData, req, channelManagementInteractor, mMiscInteractor);
        mGetEventsUseCase.execute(new BaseSubscriber<List<UserMediaInfo>>(getBaseErrorHandler()) {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The failed TV fetch is counted as finished, but nothing is rendered here and
                // mTvResult keeps its previous value.
                mPendingRequests--;

                LOG.e(e, "Failed to obtain tv events");

                getView().hideLoading();
                getView().showConnectionLostErrorMessage();
            }

            @Override
            public void onNext(List<UserMediaInfo> result) {
                super.onNext(result);

                // A missing folder title becomes "", so the view gets a non-null title.
                mTvTitle = hslFolderName == null ? "" : hslFolderName;

                mPendingRequests--;

                // We should retain the order of hslChannelsIds

                List<UserMediaInfo> final_list = new ArrayList<>();
                // Rebuilds the list in the folder's channel order, taking the first event whose
                // channel id matches regardless of case. Example: ids [A, B] with results [B1, A1,
                // C1] give [A1, B1]. Channels with no event are left out, and events for channels
                // not in the folder are dropped.
                for (String hslChannelId : hslChannelsIds) {
                    for (UserMediaInfo mi : result) {
                        if (hslChannelId.equalsIgnoreCase(mi.channelId)) {
                            final_list.add(mi);
                            break;
                        }
                    }
                }

                mTvResult = final_list;

                if (mPendingRequests <= 0) {
                    mPendingRequests = 0;
                    getView().renderHomeContent(
                        mTvTitle, mTvResult, mVodTitle, mVodResult, mRecordingTitle, mRecentRecordings);
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * Accepts null, since both use cases are null until their first request.
     */
    private void stopUseCase(BaseUseCase useCase) {
        if (useCase != null) {
            useCase.stop();
        }
    }

    /**
     * Returns the smallest endDateTime among the events, or -1 for a null or empty list;
     * handleRefresh() treats any negative value as "no refresh".
     */
    private long findFirstEventExpirationMillis(List<UserMediaInfo> allEvents) {
        if (allEvents == null || allEvents.isEmpty()) {
            return -1;
        }

        // find the event that expires first
        long minExpirationMillis = Long.MAX_VALUE;
        for (UserMediaInfo ev : allEvents) {
            if (minExpirationMillis > ev.endDateTime) {
                minExpirationMillis = ev.endDateTime;
            }
        }

        return minExpirationMillis;
    }

    /**
     * Reset cached tv and vod data
     */
    public static void clear() {
        mVodResult = null;
        mVodTitle = null;
        mTvTitle = null;
        mTvResult = null;
    }


    @Override
    public void onEpgUpdated() {
        // Clearing first makes load() show the loading state instead of the now-outdated cached
        // content.
        clear();
        load();
    }

    @Override
    public void onChannelListUpdated() {
        // Same as an EPG update: the cached content is dropped, then everything is reloaded.
        clear();
        load();
    }

    @Override
    public void onProductsUpdated() {
        // Product availability decides whether VOD and recordings are fetched, so the cache is
        // cleared and everything is reloaded.
        clear();
        load();
    }
}
