/*
 * Runs one keyword search across four sources: upcoming live TV events, catch-up events from the
 * past seven days, network DVR recordings and VOD titles. It delivers them together as a
 * SearchMediaResult on the main thread. getRatingsObservable first loads the rating list and the
 * user's limit index. mapSearchResultToUserMedia then uses that pair to filter both TV event
 * lists, while the DVR and VOD lists pass through without rating filtering. Before the result is
 * emitted, the past media gets channel information attached from the app database. setKeyword must
 * be called before execute, and stop and isRunning share the subscription that execute keeps.
 */
package com.rentaria.elevate.mobile.ui.media.search.actions;

import android.text.TextUtils;
import android.util.Pair;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.SearchTVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.TVEvent;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVSearchEventFieldBitmask;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.SearchMediaResult;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.vod.VODSortCriteria;
import com.rentaria.elevate.mobile.utils.RatingUtils;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func4;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class SearchMediaProductsUseCase implements UseCase<SearchMediaResult> {
    /**
     * Initialised as already unsubscribed, so isRunning is false and stop does nothing before the
     * first execute.
     */
    private Subscription mSubscription = Subscriptions.unsubscribed();
    private ChannelManagementInteractor mInteractor;
    private MiscInteractor mMiscInteractor;
    private DvrDataManager mDvrDataManager;
    private VodDataManager mVodDataManager;
    private UserSessionData mUserSessionData;

    private String keyword;
    /**
     * Passed as the result count to the live, past and DVR searches; the VOD search does not
     * receive it.
     */
    private int mMaxResult;

    public SearchMediaProductsUseCase(ChannelManagementInteractor interactor, MiscInteractor miscInteractor,
                                      DvrDataManager dvrDataManager, VodDataManager vodDataManager,
                                      UserSessionData userSessionData, int maxResult) {
        this.mInteractor = interactor;
        this.mMiscInteractor = miscInteractor;
        this.mDvrDataManager = dvrDataManager;
        this.mVodDataManager = vodDataManager;
        this.mUserSessionData = userSessionData;
        this.mMaxResult = maxResult;
    }

    public void setKeyword(String searchText) {
        keyword = searchText;
    }

    /**
     * Both null and "" become null, and that value goes to every one of the four searches.
     */
    private String getKeyword() {
        return (keyword == null || keyword.isEmpty()) ? null : keyword;
    }

    @Override
    public void execute(BaseSubscriber<SearchMediaResult> subscriber) {
        // subscribeOn(Schedulers.io()) moves the start of the chain off the calling thread, and
        // observeOn hands results and errors back to the main thread. A second execute replaces
        // mSubscription, so stop cancels only the latest run.
        mSubscription = buildUseCaseObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    @Override
    public void reset() {

    }

    @Override
    public void stop() {
        // Unsubscribing cancels whichever of the rating load, the four searches or the database
        // step is still pending.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public boolean isRunning() {
        return mSubscription != null && !mSubscription.isUnsubscribed();
    }

    private Observable<SearchMediaResult> buildUseCaseObservable() {
        // The four searches are created inside flatMap, so none starts until the rating list has
        // emitted. A failing rating load means no search runs.
        return getRatingsObservable()
                .flatMap(pair -> {
                    // zip subscribes to all four sources and combines their first values into one
                    // SearchMediaResult only once each has emitted. An error from any source ends
                    // the whole result with that error. Both TV responses are filtered with the
                    // same ratings and limit index.
                    return Observable.zip(getLiveMediaObservable(), getPastMediaObservable(), getDvrSearchObservable(), getVodSearchObservable(),
                            new Func4<SearchTVEventsResponse, SearchTVEventsResponse, List<UserRecordingInfo>, List<UserMediaInfo>, SearchMediaResult>() {
                                @Override
                                public SearchMediaResult call(SearchTVEventsResponse liveMediaResponse,
                                                              SearchTVEventsResponse pastMediaResponse,
                                                              List<UserRecordingInfo> dvrResponse,
                                                              List<UserMediaInfo> vodResponse) {
                                    // The constructor order is live, past, DVR, VOD; only the two
                                    // TV lists pass through the rating filter.
                                    return new SearchMediaResult(mapSearchResultToUserMedia(liveMediaResponse, pair.first, pair.second),
                                            mapSearchResultToUserMedia(pastMediaResponse, pair.first, pair.second),
                                            dvrResponse, vodResponse);
                                }
                            });
                })
                .flatMap(new Func1<SearchMediaResult, Observable<SearchMediaResult>>() {
                    @Override
                    public Observable<SearchMediaResult> call(final SearchMediaResult searchMediaResult) {
                        // Attach matching channel information from the DB to the past media
                        return App.get().getDbHelper()
                                .attachChannelInformationToUserData(searchMediaResult.getPastMedia())
                                .map(new Func1<List<UserMediaInfo>, SearchMediaResult>() {
                                    @Override
                                    public SearchMediaResult call(List<UserMediaInfo> list) {
                                        // Rebuilds the result with the list returned from the
                                        // database step in the past-media slot. The live, DVR and
                                        // VOD lists are carried over as they were, so live media
                                        // gets no channel attachment here.
                                        return new SearchMediaResult(searchMediaResult.getLiveMedia(),
                                                list,
                                                searchMediaResult.getDvrMedia(),
                                                searchMediaResult.getVodMedia());
                                    }
                                });
                    }
                });

    }

    private Observable<SearchTVEventsResponse> getLiveMediaObservable() {
        // Upcoming window: from the current time up to EpgDateUtils.getTimelineEndTime(), with a
        // null final filter, unlike the past search.
        return mInteractor.search(getKeyword(),
                new TVSearchEventFieldBitmask(235970881),
                mMaxResult, null, System.currentTimeMillis(), EpgDateUtils.getTimelineEndTime(), null,
                VODSortCriteria.TITLE.orderValue,
                "series", null);

    }

    private Observable<SearchTVEventsResponse> getPastMediaObservable() {
        // Past window: from current minus 604,800,000 ms (seven days of 86,400,000 ms each) up to
        // current, with the final filter set to "CUTV". The field bitmask and the "series" value
        // are the same as in the live search.
        long current = System.currentTimeMillis();
        return mInteractor.search(getKeyword(),
                new TVSearchEventFieldBitmask(235970881),
                mMaxResult, null, (current - TimeUnit.DAYS.toMillis(7)), (current), null,
                VODSortCriteria.TITLE.orderValue, "series", "CUTV"
        );

    }

    private Observable<List<UserRecordingInfo>> getDvrSearchObservable() {
        // The DVR search runs only when the network DVR product flag in shared preferences is set.
        // Otherwise a single null is emitted, so zip still gets a value and getDvrMedia() in the
        // result is null.
        if (SharedPreferencesUtil.get().isNDVRProductAvailable())
            return mDvrDataManager.search(getKeyword(), mMaxResult);
        else
            return Observable.create(new Observable.OnSubscribe<List<UserRecordingInfo>>() {
                @Override
                public void call(Subscriber<? super List<UserRecordingInfo>> subscriber) {
                    subscriber.onNext(null);
                }
            });
    }

    private Observable<List<UserMediaInfo>> getVodSearchObservable() {
        // When VOD is unavailable, this emits null instead of searching, so getVodMedia() in the
        // result is null. The VOD search starts at the first title (index 0).
        if (SharedPreferencesUtil.get().isVodProductAvailable())
            return mVodDataManager.getVodSearchMediaList(getKeyword(), 0, null);
        else
            return Observable.create(new Observable.OnSubscribe<List<UserMediaInfo>>() {
                @Override
                public void call(Subscriber<? super List<UserMediaInfo>> subscriber) {
                    subscriber.onNext(null);
                }
            });

    }

    private Observable<Pair<List<Rating>, Integer>> getRatingsObservable() {
        // If there is no user, no settings or an empty max parental-control rating, the limit
        // index is -1. Events with a negative or positive rating index are then kept, and events
        // with index 0 are blocked.
        return mMiscInteractor.getRatingsList()
                .flatMap(new Func1<List<Rating>, Observable<Pair<List<Rating>, Integer>>>() {
                    @Override
                    public Observable<Pair<List<Rating>, Integer>> call(final List<Rating> ratings) {
                        final int currentRatingIndex;
                        if (mUserSessionData.getUser() != null && mUserSessionData.getUser().getSettings() != null
                                && !TextUtils.isEmpty(mUserSessionData.getUser().getSettings().getMaxParConEventRating())) {
                            currentRatingIndex = RatingUtils.getRatingIndex(ratings,
                                    mUserSessionData.getUser().getSettings().getMaxParConEventRating());
                        } else {
                            currentRatingIndex = -1;
                        }
                        return Observable.just(new Pair<>(ratings, currentRatingIndex));
                    }
                });

    }

    /**
     * Converts one TV search response into UserMediaInfo items in response order and drops those
     * the parental limit blocks. Each combined result calls it twice with the same ratings and
     * pin, once for live events and once for past events.
     */
    final List<UserMediaInfo> mapSearchResultToUserMedia(SearchTVEventsResponse searchEventsResponse, List<Rating> ratings, int pin) {
        List<UserMediaInfo> userMediaList = new ArrayList<>(searchEventsResponse.getEvents().size());
        for (TVEvent event : searchEventsResponse.getEvents()) {
            UserMediaInfo userMediaInfo = new UserMediaInfo();
            userMediaInfo.mediaID = event.getId();
            userMediaInfo.seriesID = event.getSeriesID();
            userMediaInfo.posterID = event.getPosterID();
            userMediaInfo.title = event.getEventName();
            userMediaInfo.rating = event.getRating();
            userMediaInfo.isFirstRun = event.isFirstRun();
            userMediaInfo.channelId = event.getChannelID();
            userMediaInfo.startDateTime = event.getStartDateTime();
            userMediaInfo.endDateTime = event.getEndDateTime();
            // "None" stands for a missing episode name. subTitle gets the same value.
            userMediaInfo.episodeName = TextUtils.isEmpty(event.getEpisodeName()) || "None".equals(event.getEpisodeName()) ? "" : event.getEpisodeName();
            userMediaInfo.subTitle = userMediaInfo.episodeName;

            // The first matching branch wins. With pin 2, an event index of 4 is blocked (2 < 4),
            // index 1 is kept, and a negative index is blocked by the pin > 0 branch. With pin -1,
            // non-zero indexes are kept but index 0 is blocked (-1 < 0). With pin 0, a negative
            // index reaches the else and is kept.
            int eventRatingIndex = RatingUtils.getRatingIndex(ratings, event.getRating());
            if (RatingUtils.isRatingIndexMax(ratings, pin)) {
                userMediaInfo.isBlocked = false;
            } else if (pin < 0 && eventRatingIndex < 0) {
                userMediaInfo.isBlocked = false;
            } else if (pin < 0 && eventRatingIndex > 0) {
                userMediaInfo.isBlocked = false;
            } else if (pin > 0 && eventRatingIndex < 0) {
                userMediaInfo.isBlocked = true;
            } else if (pin < eventRatingIndex) {
                userMediaInfo.isBlocked = true;
            } else
                userMediaInfo.isBlocked = false;

            // Blocked events are left out of the list entirely, so both TV lists in
            // SearchMediaResult contain only items whose isBlocked is false.
            if(!userMediaInfo.isBlocked)
            userMediaList.add(userMediaInfo);

        }

        return userMediaList;
    }

}
