/*
 * Searches TV events that match a keyword from the current moment up to the end of the EPG
 * timeline. It delivers the matches as UserMediaInfo items on the Android main thread, with any
 * events blocked by the user's parental limit removed. execute first loads the rating list and the
 * user's limit index through getRatingsObservable. It then runs the search from
 * getLiveMediaObservable and passes the response and that pair to mapSearchResultToUserMedia.
 * setKeyword must come before execute, because the keyword is read only when the search is created
 * after the ratings arrive.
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
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.vod.VODSortCriteria;
import com.rentaria.elevate.mobile.utils.RatingUtils;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public class GetLiveSearch implements UseCase<List<UserMediaInfo>> {
    /**
     * Already unsubscribed at construction, so isRunning is false and stop is a no-op until
     * execute runs.
     */
    private Subscription mSubscription = Subscriptions.unsubscribed();
    private ChannelManagementInteractor mInteractor;
    private MiscInteractor mMiscInteractor;
    private UserSessionData mUserSessionData;

    private String keyword;
    /**
     * Handed to the search call as its maximum result count.
     */
    private int mMaxResult;

    public GetLiveSearch(ChannelManagementInteractor interactor, MiscInteractor miscInteractor, UserSessionData userSessionData, int maxResult) {
        this.mInteractor = interactor;
        this.mMaxResult = maxResult;
        this.mMiscInteractor = miscInteractor;
        this.mUserSessionData = userSessionData;
    }

    public void setKeyword(String searchText) {
        keyword = searchText;
    }

    /**
     * An empty keyword is sent as null, the same as an unset one.
     */
    private String getKeyword() {
        return (keyword == null || keyword.isEmpty()) ? null : keyword;
    }

    @Override
    public void execute(BaseSubscriber<List<UserMediaInfo>> subscriber) {
        // No subscribeOn is applied, so work starts on the calling thread, and observeOn delivers
        // results and errors on the main thread. Calling execute again replaces mSubscription, so
        // stop then affects only the latest run.
        mSubscription = buildUseCaseObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    @Override
    public void reset() {

    }

    @Override
    public void stop() {
        // After unsubscribing, any pending rating load or search is cancelled and isRunning
        // reports false.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public boolean isRunning() {
        return mSubscription != null && !mSubscription.isUnsubscribed();
    }

    private Observable<List<UserMediaInfo>> buildUseCaseObservable() {
        // Ratings must arrive before the search is built, because the search is created inside
        // flatMap. A failed rating load therefore skips the search and passes the error on.
        // pair.first is the rating list and pair.second is the user's limit index.
        return getRatingsObservable()
                .flatMap(pair -> getLiveMediaObservable()
                    .map(searchEventsResponse -> mapSearchResultToUserMedia(searchEventsResponse, pair.first, pair.second)));
    }

    private Observable<SearchTVEventsResponse> getLiveMediaObservable() {
        // The window starts at the current time and ends at EpgDateUtils.getTimelineEndTime(). The
        // trailing filter is null here, while the catch-up search passes "CUTV". The field
        // bitmask, "series" and the title sort order are passed through unchanged.
        return mInteractor.search(getKeyword(),
                            new TVSearchEventFieldBitmask(235970881),
                            mMaxResult, null, System.currentTimeMillis(), EpgDateUtils.getTimelineEndTime(), null,
                            VODSortCriteria.TITLE.orderValue,
                            "series", null);
    }

    private Observable<Pair<List<Rating>, Integer>> getRatingsObservable() {
        return mMiscInteractor.getRatingsList()
                .flatMap(new Func1<List<Rating>, Observable<Pair<List<Rating>, Integer>>>() {
                    @Override
                    public Observable<Pair<List<Rating>, Integer>> call(final List<Rating> ratings) {
                        final int currentRatingIndex;
                        // A limit index exists only if the user, their settings and a non-empty
                        // max parental-control rating are all present. Otherwise -1 is used, which
                        // leaves events with a negative or positive rating index unblocked.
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
     * Creates one UserMediaInfo per event, keeping the response order, and skips blocked ones, so
     * the result may hold fewer items than getEvents().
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

            // The first matching branch decides. With pin 3, an event index of 5 is blocked (3 <
            // 5); index 2 is kept; a negative index is blocked by the pin > 0 branch. With pin -1,
            // indexes below or above zero are kept, but index 0 is blocked because -1 < 0. With
            // pin 0, a negative index falls to the else and is kept.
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

            // Only unblocked items are added, so callers never receive an entry with isBlocked set
            // to true.
            if(!userMediaInfo.isBlocked)
                userMediaList.add(userMediaInfo);

        }

        return userMediaList;
    }

}
