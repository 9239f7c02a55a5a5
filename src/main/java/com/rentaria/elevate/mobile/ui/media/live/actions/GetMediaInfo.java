/*
 * Loads the details of one media id as UserMediaInfo items. The event-details response is split
 * into its events. For each event the rating list is fetched, the user's maximum parental rating
 * is looked up in it, and the event is mapped with a blocked flag. The item is then passed through
 * the database helper's attachChannelInformationToUserData. setParameter must run before execute,
 * because the id is read when execute builds the chain. execute stores the subscription that stop
 * and isRunning then read.
 */
package com.rentaria.elevate.mobile.ui.media.live.actions;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.TVEventDetailsResponse;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.RatingUtils;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class GetMediaInfo implements UseCase<UserMediaInfo> {
    private final ChannelManagementInteractor mInteractor;
    private final MiscInteractor mMiscInteractor;
    private final UserSessionData mUserSessionData;
    /**
     * Starts as an already-unsubscribed subscription, so isRunning is false before the first
     * execute.
     */
    private Subscription mSubscription = Subscriptions.unsubscribed();
    private String mediaId;

    public GetMediaInfo(ChannelManagementInteractor interactor, MiscInteractor miscInteractor, UserSessionData userSessionData) {
        mInteractor = interactor;
        mMiscInteractor = miscInteractor;
        mUserSessionData = userSessionData;
    }

    @Override
    public void execute(BaseSubscriber<UserMediaInfo> userSubscriber) {
        // The subscription of this run replaces the stored one, so stop and isRunning act on the
        // latest run only.
        this.mSubscription = this.buildUseCaseObservable().subscribe(userSubscriber);
    }

    @Override
    public void reset() {
    }

    @Override
    public void stop() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public boolean isRunning() {
        // True from execute until the chain completes, fails or is unsubscribed by stop.
        return this.mSubscription != null && !this.mSubscription.isUnsubscribed();
    }

    public void setParameter(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Built anew on each execute; the whole chain is subscribed on the io scheduler and its
     * results are delivered on the Android main thread.
     */
    protected Observable<UserMediaInfo> buildUseCaseObservable() {
        // this.mediaId is read here, at build time. Each event in the response is mapped on its
        // own, so the subscriber can receive several items for one id.
        return mInteractor.getTVEventDetails(this.mediaId, null).flatMap(new Func1<TVEventDetailsResponse, Observable<TVEventDetails>>() {
            @Override
            public Observable<TVEventDetails> call(TVEventDetailsResponse tvEventDetailsResponse) {
                return Observable.from(tvEventDetailsResponse.getEvents());
            }
        }).flatMap(new Func1<TVEventDetails, Observable<UserMediaInfo>>() {
            @Override
            public Observable<UserMediaInfo> call(final TVEventDetails media) {

                // The rating list is requested again for each event, and the user's index is
                // computed against that same list.
                return mMiscInteractor.getRatingsList().flatMap(new Func1<List<Rating>, Observable<UserMediaInfo>>() {
                    @Override
                    public Observable<UserMediaInfo> call(List<Rating> ratings) {
                        // Stays -1 when there is no user, no settings, or an empty maximum rating.
                        int userRatingIndex = -1;
                        if (mUserSessionData.getUser() != null && mUserSessionData.getUser().getSettings() != null
                                && !TextUtils.isEmpty(mUserSessionData.getUser().getSettings().getMaxParConEventRating())) {
                            userRatingIndex = RatingUtils.getRatingIndex(ratings, mUserSessionData.getUser().getSettings().getMaxParConEventRating());
                        }
                        UserMediaInfo userMedia = mapTVEventDetailsToUserMedia(media, ratings, userRatingIndex);
                        return Observable.just(userMedia);
                    }
                });

            }
        }).flatMap(new Func1<UserMediaInfo, Observable<UserMediaInfo>>() {
                       @Override
                       public Observable<UserMediaInfo> call(UserMediaInfo userMediaInfo) {
                           // Each mapped item is replaced by what the database helper emits for
                           // it.
                           return App.get().getDbHelper().attachChannelInformationToUserData(userMediaInfo);

                       }
                   }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Copies the event fields onto a new UserMediaInfo and sets isBlocked by comparing the user's
     * rating index with the event's index in the same rating list.
     */
    private UserMediaInfo mapTVEventDetailsToUserMedia(TVEventDetails event, List<Rating> ratings, int userRatingIndex) {
        final UserMediaInfo UserMediaInfo = new UserMediaInfo();
        UserMediaInfo.mediaID = event.getId();
        UserMediaInfo.seriesID = event.getSeriesID();
        UserMediaInfo.posterID = event.getPosterID();
        UserMediaInfo.title = event.getEventName();
        UserMediaInfo.rating = event.getRating();
        UserMediaInfo.isFirstRun = event.isFirstRun();
        UserMediaInfo.description = event.getShortDesc();

        UserMediaInfo.season = event.getSeason();
        UserMediaInfo.episodeNum = event.getEpisodeNum();

        UserMediaInfo.channelId = event.getChannelID();
        UserMediaInfo.startDateTime = event.getStartDateTime();
        UserMediaInfo.endDateTime = event.getEndDateTime();

        // "None" stands for a missing episode name. subTitle gets the same value.
        UserMediaInfo.episodeName = TextUtils.isEmpty(event.getEpisodeName()) || "None".equals(event.getEpisodeName()) ? "" : event.getEpisodeName();
        UserMediaInfo.subTitle = UserMediaInfo.episodeName;
        UserMediaInfo.isHD = event.getAudioVideo().isHD();
        UserMediaInfo.actors = event.getActors();
        UserMediaInfo.directors = event.getDirectors();
        UserMediaInfo.genres = event.getGenres();

        // Index of the event's own rating in the list, compared below against userRatingIndex.
        int contentRatingIndex = RatingUtils.getRatingIndex(ratings, event.getRating());
        boolean isAboveMaxContentRating = RatingUtils.isRatingIndexMax(ratings, userRatingIndex);

        // The branches are checked in order, and when isRatingIndexMax reports true for the user's
        // index nothing is blocked. Otherwise, with a user index of 2: content index 4 gives 2 <
        // 4, so it is blocked; content index 1 is not blocked; content -1 (rating not found) is
        // blocked. With no user limit (-1), content -1 or a positive content index is not blocked.
        if (isAboveMaxContentRating) {
            UserMediaInfo.isBlocked = false;
        } else if (userRatingIndex < 0 && contentRatingIndex < 0) {
            UserMediaInfo.isBlocked = false;
        } else if (userRatingIndex < 0 && contentRatingIndex > 0) {
            UserMediaInfo.isBlocked = false;
        } else if (userRatingIndex > 0 && contentRatingIndex < 0) {
            UserMediaInfo.isBlocked = true;
        } else if (userRatingIndex < contentRatingIndex) {
            UserMediaInfo.isBlocked = true;
        } else {
            UserMediaInfo.isBlocked = false;
        }

        return UserMediaInfo;
    }
}
