/*
 * Searches catch-up TV events from the past seven days that match a keyword. It returns them as
 * UserMediaInfo items on the Android main thread, leaving out any that the user's parental rating
 * limit blocks. execute builds one chain: getRatingsObservable loads the rating list and the
 * user's limit index, then getPastMediaObservable runs the channel search, and
 * mapSearchResultToUserMedia converts and filters the events. The keyword is read only after the
 * rating list has arrived, inside the chain, so setKeyword must be called before execute. stop and
 * isRunning both work on the subscription that execute stores.
 */
package com.rentaria.elevate.mobile.ui.media.search.actions;

import android.text.TextUtils;
import android.util.Pair;

import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.SearchTVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.TVEvent;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVSearchEventFieldBitmask;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.vod.VODSortCriteria;
import com.rentaria.elevate.mobile.utils.RatingUtils;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public class GetCUTvSearch implements UseCase<List<UserMediaInfo>> {
    /**
     * Starts as an already unsubscribed subscription, so isRunning returns false and stop has
     * nothing to cancel before the first execute.
     */
    private Subscription mSubscription = Subscriptions.unsubscribed();
    private ChannelManagementInteractor mInteractor;
    private MiscInteractor mMiscInteractor;
    private UserSessionData mUserSessionData;

    private String keyword;
    /**
     * Passed to the search call as its maximum result count.
     */
    private int mMaxResult;

    public GetCUTvSearch(ChannelManagementInteractor interactor, MiscInteractor miscInteractor, UserSessionData userSessionData, int maxResult) {
        this.mInteractor = interactor;
        this.mMiscInteractor = miscInteractor;
        this.mUserSessionData = userSessionData;
        this.mMaxResult = maxResult;
    }

    public void setKeyword(String searchText) {
        keyword = searchText;
    }

    /**
     * Turns both null and "" into null, so the search receives null when no text was entered.
     */
    private String getKeyword() {
        return (keyword == null || keyword.isEmpty()) ? null : keyword;
    }

    @Override
    public void execute(BaseSubscriber<List<UserMediaInfo>> subscriber) {
        // Only observeOn is applied here, so the subscriber gets results and errors on the main
        // thread while subscription starts on the calling thread. A second execute overwrites
        // mSubscription, and stop then cancels only the newest run.
        mSubscription = buildUseCaseObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    @Override
    public void reset() {

    }

    @Override
    public void stop() {
        // Unsubscribing cancels the rating load or the search if either is still pending, and
        // isRunning then returns false.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public boolean isRunning() {
        return mSubscription != null && !mSubscription.isUnsubscribed();
    }

    private Observable<List<UserMediaInfo>> buildUseCaseObservable() {
        // The search is created inside flatMap, so it is issued only after the rating list emits.
        // If the rating load fails, no search runs and the error goes to the subscriber. Each pair
        // carries the ratings (first) and the user's limit index (second) into the mapping.
        return getRatingsObservable()
                .flatMap(pair -> getPastMediaObservable()
                    .map(searchEventsResponse -> mapSearchResultToUserMedia(searchEventsResponse, pair.first, pair.second)));
    }

    private Observable<SearchTVEventsResponse> getPastMediaObservable() {
        // The window covers the last seven days up to now: the start is current minus 604,800,000
        // ms (7 × 86,400,000). The field bitmask, the "series" and "CUTV" values and the title
        // sort order are passed through as given.
        long current = System.currentTimeMillis();
        return mInteractor.search(getKeyword(),
                new TVSearchEventFieldBitmask(235970881),
                mMaxResult, null, (current - TimeUnit.DAYS.toMillis(7)), (current), null,
                VODSortCriteria.TITLE.orderValue, "series", "CUTV"
        );

    }

    private Observable<Pair<List<Rating>, Integer>> getRatingsObservable() {
        return mMiscInteractor.getRatingsList()
                .flatMap(new Func1<List<Rating>, Observable<Pair<List<Rating>, Integer>>>() {
                    @Override
                    public Observable<Pair<List<Rating>, Integer>> call(final List<Rating> ratings) {
                        final int currentRatingIndex;
                        // The limit index is looked up only when a user, their settings and a
                        // non-empty max parental-control rating all exist. Otherwise it is -1, and
                        // events with a negative or positive rating index are then kept.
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
     * Builds one UserMediaInfo per event in response order and drops the ones marked blocked, so
     * the list can be shorter than getEvents(). pin is the user's limit index from
     * getRatingsObservable.
     */
    private List<UserMediaInfo> mapSearchResultToUserMedia(SearchTVEventsResponse searchEventsResponse, List<Rating> ratings, int pin) {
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
            // The checks run in order and the first match wins. With pin 2, an event index of 4
            // gives 2 < 4, so it is blocked; index 1 is kept; a negative index is blocked by the
            // pin > 0 check. With pin -1, negative and positive indexes are kept, but index 0
            // reaches pin < eventRatingIndex (-1 < 0) and is blocked. With pin 0, a negative index
            // matches nothing until the else, so it is kept.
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

            // Blocked events are left out instead of being returned with the flag set, so every
            // item in the returned list has isBlocked false.
            if(!userMediaInfo.isBlocked)
            userMediaList.add(userMediaInfo);

        }

        return userMediaList;
    }

}
