/*
 * Builds the result from two requests and one database step: ratings and channel events are
 * fetched together, each requested channel's events are mapped and sorted, and the database then
 * adds channel details. The user's maximum parental rating is turned into an index in the ratings
 * list once per response and compared with each event's rating index to set isBlocked. Without
 * channel ids nothing is fetched at all.
 */
package com.rentaria.elevate.mobile.ui.live_tv.actions;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.TVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.RatingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * The programmes of some channels within a time frame (for start = end, what airs at that instant),
 * as UserMediaInfo with the parental block worked out and the channel's stored information
 * attached. One list: channel by channel in the request's order, each channel's programmes by start
 * time. A request with minResultUpdateDelayMillis above 0 waits that long before asking.
 */
public class GetUserMediaInfo extends BaseUseCase<ChannelTimeFrameRequestData, List<UserMediaInfo>> {

    /**
     * Read while mapping, for the user's maximum parental rating.
     */
    private final UserSessionData mUserSessionData;
    private final ChannelManagementInteractor mChannelInteractor;
    private final MiscInteractor mMiscInteractor;

    public GetUserMediaInfo(UserSessionData userSessionData, ChannelTimeFrameRequestData requestData,
                            ChannelManagementInteractor channelInteractor, MiscInteractor miscInteractor) {
        super(requestData);
        mUserSessionData = userSessionData;
        mChannelInteractor = channelInteractor;
        mMiscInteractor = miscInteractor;
    }

    @Override
    protected Observable<List<UserMediaInfo>> buildUseCaseObservable(final ChannelTimeFrameRequestData requestData) {
        Observable<List<UserMediaInfo>> result;
        // Covers both a null and an empty id list.
        if (requestData.channelIds == null || requestData.channelIds.isEmpty()) {
            // No channels, no request: the answer is an empty list rather than nothing.
            result = Observable.just((List<UserMediaInfo>) new ArrayList<UserMediaInfo>());
        } else {
            // zip emits once both the ratings and the events have arrived, pairing them; an error
            // from either ends the result with that error.
            result = Observable.zip(mMiscInteractor.getRatingsList(),
                    mChannelInteractor.getChannelsEvents(requestData.channelIds, requestData.startTime, requestData.endTime),
                    new Func2<List<Rating>, TVEventsResponse, List<UserMediaInfo>>() {
                        @Override
                        public List<UserMediaInfo> call(List<Rating> ratings, TVEventsResponse response) {
                            return mapEvents(requestData.channelIds, response, ratings);
                        }
                    })
                    .flatMap(new Func1<List<UserMediaInfo>, Observable<List<UserMediaInfo>>>() {
                        @Override
                        public Observable<List<UserMediaInfo>> call(List<UserMediaInfo> mediaInfos) {
                            // An empty list skips the database step and passes straight through.
                            return mediaInfos.isEmpty() ? Observable.just(mediaInfos)
                                    : App.get().getDbHelper().attachChannelInformationToUserData(mediaInfos);
                        }
                    });
        }
        if (requestData.minResultUpdateDelayMillis > 0) {
            // Delays the subscription itself, so both requests start late, not just the answer:
            // with 5000, they are sent five seconds after subscribing.
            result = result.delaySubscription(requestData.minResultUpdateDelayMillis, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    private List<UserMediaInfo> mapEvents(List<String> channelIds, TVEventsResponse response, List<Rating> ratings) {
        // Worked out once and shared by every event of the response.
        int userRatingIndex = getUserRatingIndex(ratings);
        List<UserMediaInfo> mediaInfos = new ArrayList<>();
        // A response without a map gives an empty list, which later skips the database step.
        if (response.getChannelEventsMap() == null) {
            return mediaInfos;
        }
        // Walks the requested ids, not the map's keys, so the channel order is the request's; an
        // id with no entry is skipped, and entries for ids not asked for are never read.
        for (String channelId : channelIds) {
            List<TVEventDetails> events = response.getChannelEventsMap().get(channelId);
            if (events == null) {
                continue;
            }
            List<UserMediaInfo> channelInfos = new ArrayList<>();
            for (TVEventDetails event : events) {
                channelInfos.add(mapEvent(event, ratings, userRatingIndex));
            }
            // Sorted within the channel only, so channels stay in request order; Collections.sort
            // is stable, so programmes with the same start keep the response's order.
            Collections.sort(channelInfos, new Comparator<UserMediaInfo>() {
                @Override
                public int compare(UserMediaInfo lhs, UserMediaInfo rhs) {
                    return Long.compare(lhs.startDateTime, rhs.startDateTime);
                }
            });
            mediaInfos.addAll(channelInfos);
        }
        return mediaInfos;
    }

    /**
     * -1 when there is no user, no settings or an empty maximum rating.
     */
    private int getUserRatingIndex(List<Rating> ratings) {
        // Each link of the user, settings and rating chain is checked before the next is read.
        if (mUserSessionData.getUser() != null && mUserSessionData.getUser().getSettings() != null
                && !TextUtils.isEmpty(mUserSessionData.getUser().getSettings().getMaxParConEventRating())) {
            return RatingUtils.getRatingIndex(ratings, mUserSessionData.getUser().getSettings().getMaxParConEventRating());
        }
        return -1;
    }

    private static UserMediaInfo mapEvent(TVEventDetails event, List<Rating> ratings, int userRatingIndex) {
        UserMediaInfo info = new UserMediaInfo();
        info.mediaID = event.getId();
        info.seriesID = event.getSeriesID();
        info.posterID = event.getPosterID();
        info.title = event.getEventName();
        info.rating = event.getRating();
        info.isFirstRun = event.isFirstRun();
        info.description = event.getShortDesc();
        info.season = event.getSeason();
        info.episodeNum = event.getEpisodeNum();
        info.channelId = event.getChannelID();
        info.startDateTime = event.getStartDateTime();
        info.endDateTime = event.getEndDateTime();
        // "None" stands for a missing episode name.
        info.episodeName = TextUtils.isEmpty(event.getEpisodeName()) || "None".equals(event.getEpisodeName()) ? "" : event.getEpisodeName();
        // So the subtitle is empty whenever the episode name is missing or "None".
        info.subTitle = info.episodeName;
        info.isHD = event.getAudioVideo().isHD();
        info.actors = event.getActors();
        info.directors = event.getDirectors();
        info.genres = event.getGenres();
        // The content's index is looked up in the same ratings list as the user's, so the two can
        // be compared.
        info.isBlocked = isBlocked(ratings, userRatingIndex, RatingUtils.getRatingIndex(ratings, event.getRating()));
        return info;
    }

    /**
     * The parental rule as the guide and the details pages apply it (GetLiveTvEvents,
     * GetMediaInfo), checked in the same order.
     */
    private static boolean isBlocked(List<Rating> ratings, int userRatingIndex, int contentRatingIndex) {
        // Checked in order, and the first match wins: a user index at the list's maximum never
        // blocks. For example, user 2 with content 4 blocks through the last line, while user 4
        // with content 2 does not; user 2 with content -1 blocks, and user -1 with content 3 does
        // not.
        if (RatingUtils.isRatingIndexMax(ratings, userRatingIndex)) {
            return false;
        } else if (userRatingIndex < 0 && contentRatingIndex < 0) {
            return false;
        } else if (userRatingIndex < 0 && contentRatingIndex > 0) {
            return false;
        } else if (userRatingIndex > 0 && contentRatingIndex < 0) {
            return true;
        }
        return userRatingIndex < contentRatingIndex;
    }
}
