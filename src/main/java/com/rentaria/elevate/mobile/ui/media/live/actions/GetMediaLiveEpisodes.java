/*
 * Loads the episodes of a series as one list of UserMediaInfo. A first request for the series asks
 * for the total count. When the total is above one, a second request asks for that many and its
 * response is used instead of the first. The chosen response is mapped, keeping only events inside
 * the EPG timeline window, then sorted by start time and passed through the database helper. The
 * series id comes from the MediaRequestData given to buildUseCaseObservable, and each request uses
 * the current time at the moment it is made.
 */
package com.rentaria.elevate.mobile.ui.media.live.actions;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.TVEpisodesMediaResponse;
import com.rentaria.elevate.mobile.commons.entities.TVEvent;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVSearchEventFieldBitmask;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class GetMediaLiveEpisodes extends BaseUseCase<MediaRequestData, List<UserMediaInfo>> {

    /**
     * Passed only with the first request, where the total count is needed; the second request
     * passes null here.
     */
    private static final String INCL_TOTAL = "total";
    private final ChannelManagementInteractor mInteractor;

    public GetMediaLiveEpisodes(ChannelManagementInteractor interactor, MediaRequestData data) {
        super(data);
        mInteractor = interactor;
    }

    @Override
    protected Observable<List<UserMediaInfo>> buildUseCaseObservable(final MediaRequestData data) {

        // One field mask, built from a fixed value, is shared by both requests, so the two
        // responses are asked for the same fields.
        final TVSearchEventFieldBitmask bitmask = new TVSearchEventFieldBitmask(738230721);

        // on retrieving page 1 we will already get the total number of items
        // so we can then get all the results in one go

        return mInteractor.getMediaEpisodeList(data.seriesID, System.currentTimeMillis(), bitmask, 1, INCL_TOTAL

        ).flatMap(new Func1<TVEpisodesMediaResponse, Observable<List<UserMediaInfo>>>() {

            @Override
            public Observable<List<UserMediaInfo>> call(TVEpisodesMediaResponse response) {

                int total = response.getPageInfo().getTotalCount();

                // With a total of 0 or 1, the first response is reused through Observable.just.
                // For example, a total of 12 sends a second request with 12 in place of the 1.
                boolean hasMoreItems = total > 1;

                final Observable<TVEpisodesMediaResponse> observable = hasMoreItems ?

                        mInteractor.getMediaEpisodeList(data.seriesID, System.currentTimeMillis(), bitmask, total, null)
                        :
                        Observable.just(response);

                // map result to user media
                return observable.map(new Func1<TVEpisodesMediaResponse, List<UserMediaInfo>>() {

                    @Override
                    public List<UserMediaInfo> call(TVEpisodesMediaResponse tvEpisodesMediaResponse) {
                        return mapSearchResultToUserMedia(tvEpisodesMediaResponse, data);
                    }
                });
            }

        }).map(new Func1<List<UserMediaInfo>, List<UserMediaInfo>>() {
            // Sorting runs after mapping, on the single list built from whichever response was
            // used.
            @Override
            public List<UserMediaInfo> call(List<UserMediaInfo> userMediaInfos) {
                return sortResultsByDate(userMediaInfos);
            }
        }).concatMap(new Func1<List<UserMediaInfo>, Observable<List<UserMediaInfo>>>() {
            // concatMap keeps emissions in order while the helper processes the whole sorted list.
            @Override
            public Observable<List<UserMediaInfo>> call(List<UserMediaInfo> userMediaInfos) {
                return App.get().getDbHelper().attachChannelInformationToUserData(userMediaInfos);
            }
        });
    }

    /**
     * Builds a new list from the response's media, skipping each event that ends before the
     * timeline start or starts after the timeline end. Only the copied fields are set; rating,
     * description and isBlocked keep their defaults.
     */
    private static List<UserMediaInfo> mapSearchResultToUserMedia(TVEpisodesMediaResponse result, MediaRequestData data) {

        List<UserMediaInfo> items = new ArrayList<>();

        for (TVEventDetails tvEventDetails : result.getTVMedia()) {

            if (!isPastEvent(tvEventDetails) && !isFutureEvent(tvEventDetails)) {

                UserMediaInfo UserMediaInfo = new UserMediaInfo();
                UserMediaInfo.channelId = tvEventDetails.getChannelID();
                UserMediaInfo.mediaID = tvEventDetails.getId();
                UserMediaInfo.title = tvEventDetails.getEventName();
                UserMediaInfo.episodeName = tvEventDetails.getEpisodeName();
                UserMediaInfo.episodeNum = tvEventDetails.getEpisodeNum();
                UserMediaInfo.season = tvEventDetails.getSeason();
                UserMediaInfo.startDateTime = tvEventDetails.getStartDateTime();
                UserMediaInfo.endDateTime = tvEventDetails.getEndDateTime();
                UserMediaInfo.posterID = tvEventDetails.getPosterID();
                UserMediaInfo.isFirstRun = tvEventDetails.isFirstRun();
                UserMediaInfo.posterID = tvEventDetails.getPosterID();

                UserMediaInfo.actors = tvEventDetails.getActors();
                UserMediaInfo.directors = tvEventDetails.getDirectors();
                UserMediaInfo.genres = tvEventDetails.getGenres();

                items.add(UserMediaInfo);
            }
        }

        return items;
    }

    /**
     * An event counts as past only if it ended strictly before the timeline start; one ending
     * exactly at that time is kept.
     */
    private static boolean isPastEvent(TVEvent tvEvent) {
        long currentStartOfDayTime = EpgDateUtils.getTimelineStartTime();
        return tvEvent.getEndDateTime() < currentStartOfDayTime;
    }

    /**
     * An event counts as future only if it starts strictly after the timeline end, so one starting
     * exactly at the end is kept.
     */
    private static boolean isFutureEvent(TVEvent tvEvent) {
        long currentEndOfWeekTime = EpgDateUtils.getTimelineEndTime();
        return tvEvent.getStartDateTime() > currentEndOfWeekTime;
    }

    /**
     * Sorts the given list in place by ascending startDateTime and returns that same list.
     * Collections.sort is stable, so equal start times keep their response order.
     */
    private static List<UserMediaInfo> sortResultsByDate(List<UserMediaInfo> values) {

        Collections.sort(values, new Comparator<UserMediaInfo>() {
            @Override
            public int compare(UserMediaInfo o1, UserMediaInfo o2) {
                if (o1.startDateTime == o2.startDateTime) {
                    return 0;
                } else if (o1.startDateTime < o2.startDateTime) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        return values;
    }
}
