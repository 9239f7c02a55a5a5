/*
 * Builds an RxJava pipeline that lists the catch-up episodes of one series aired within the last
 * seven days. A first request asks for a single item plus the total count. When that count exceeds
 * one, a second request over the same window fetches count items; otherwise the first response is
 * reused. Each response is mapped to UserMediaInfo objects and sorted newest end time first. The
 * database helper then attaches channel information, and finally each episode older than its own
 * catch-up duration is removed from the list in place.
 */
package com.rentaria.elevate.mobile.ui.media.cutv.presenter;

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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class GetMediaCUTvEpisodes extends BaseUseCase<MediaRequestData, List<UserMediaInfo>> {

    private static final String    INCL_TOTAL = "total";
    private final ChannelManagementInteractor    mInteractor;

    public GetMediaCUTvEpisodes(ChannelManagementInteractor interactor, MediaRequestData requestData) {
        super(requestData);
        mInteractor = interactor;
    }

    @Override
    protected Observable<List<UserMediaInfo>> buildUseCaseObservable(final MediaRequestData requestData) {
        // The same field mask object is passed to both requests, so the second fetch asks for the
        // same fields as the first.
        final TVSearchEventFieldBitmask fieldBitMask = new TVSearchEventFieldBitmask(738230721);
        // Captured once per build, so both requests and the final filter measure against the same
        // instant. With start at noon, the window runs from noon seven days earlier (start minus
        // 604,800,000 ms) to noon now.
        final long start = System.currentTimeMillis();
        return mInteractor.getMediaEpisodeCUTvList(
                        requestData.seriesID,
                        start - TimeUnit.DAYS.toMillis(7),
                        start,
                        fieldBitMask,
                        1,
                        INCL_TOTAL)
                .flatMap(new Func1<TVEpisodesMediaResponse, Observable<List<UserMediaInfo>>>() {
                    @Override
                    public Observable<List<UserMediaInfo>> call(TVEpisodesMediaResponse mediaInfoListResult) {
                        // Reads the total from the page info of the first, one-item response. With
                        // a total of 14, the second call passes 14 where the first passed 1 and
                        // drops the total flag. With 0 or 1, nothing more is fetched and the
                        // single response is mapped as is.
                        final int count = mediaInfoListResult.getPageInfo().getTotalCount();
                        return (count > 1
                                ? mInteractor.getMediaEpisodeCUTvList(requestData.seriesID, start
                                        - TimeUnit.DAYS.toMillis(7),
                                start, fieldBitMask, count, null)
                                : Observable.just(mediaInfoListResult))
                                .map(new Func1<TVEpisodesMediaResponse, List<UserMediaInfo>>() {
                                    @Override
                                    public List<UserMediaInfo> call(TVEpisodesMediaResponse episodesMediaResponse) {
                                        return mapSearchResultToUserMedia(episodesMediaResponse, requestData);
                                    }
                                });
                    }
                })
                .map(new Func1<List<UserMediaInfo>, List<UserMediaInfo>>() {
                    @Override
                    public List<UserMediaInfo> call(List<UserMediaInfo> userMediaInfos) {
                        // Sorting happens before channel information is attached, so the database
                        // helper receives the list already ordered.
                        return sortResultsByDate(userMediaInfos);
                    }
                })
                .concatMap(new Func1<List<UserMediaInfo>, Observable<List<UserMediaInfo>>>() {
                    @Override
                    public Observable<List<UserMediaInfo>> call(List<UserMediaInfo> mediaViewModels) {
                        //add channel information
                        return App.get().getDbHelper().attachChannelInformationToUserData(mediaViewModels);
                    }
                })
                .doOnNext(data -> {
                    // Removing through the iterator mutates the emitted list itself, so downstream
                    // subscribers receive the trimmed list. An episode is dropped when it started
                    // before start minus its catch-up duration: with a two-day duration, one that
                    // began three days ago goes, and one that began yesterday stays.
                    Iterator<UserMediaInfo> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        UserMediaInfo userMedia = iterator.next();
                        long catchUpDuration = userMedia.getCatchUpTvData()
                                .getCathUpDuration();
                        if (userMedia.startDateTime < start - catchUpDuration) {
                            iterator.remove();
                        }
                    }
                });
    }

    /**
     * Copies identification, scheduling, poster and credit fields from each TVEventDetails into a
     * new UserMediaInfo, keeping the response order. An empty response yields an empty list.
     */
    private static List<UserMediaInfo> mapSearchResultToUserMedia(
            TVEpisodesMediaResponse mediaInfoListResult,
            MediaRequestData requestData) {
        final List<UserMediaInfo> list = new ArrayList<>();
        for (TVEventDetails media : mediaInfoListResult.getTVMedia()) {
            UserMediaInfo userMediaInfo = new UserMediaInfo();
            userMediaInfo.channelId = media.getChannelID();
            userMediaInfo.mediaID = media.getId();
            userMediaInfo.title = media.getEventName();
            userMediaInfo.episodeName = media.getEpisodeName();
            userMediaInfo.episodeNum = media.getEpisodeNum();
            userMediaInfo.season = media.getSeason();
            userMediaInfo.startDateTime = media.getStartDateTime();
            userMediaInfo.endDateTime = media.getEndDateTime();
            userMediaInfo.posterID = media.getPosterID();
            userMediaInfo.isFirstRun = media.isFirstRun();
            userMediaInfo.actors = media.getActors();
            userMediaInfo.directors = media.getDirectors();
            userMediaInfo.genres = media.getGenres();
            list.add(userMediaInfo);
        }
        return list;
    }

    private static boolean isPastEvent(TVEvent event) {
        return event.getEndDateTime() < EpgDateUtils.getTimelineStartTime();
    }

    private static boolean isFutureEvent(TVEvent event) {
        return event.getStartDateTime() > EpgDateUtils.getTimelineEndTime();
    }

    /**
     * Sorts in place and returns the same list. The item with the later end time comes first; equal
     * end times fall back to the later start time first.
     */
    private static List<UserMediaInfo> sortResultsByDate(List<UserMediaInfo> list) {
        Collections.sort(list, new Comparator<UserMediaInfo>() {
            @Override
            public int compare(UserMediaInfo userMediaInfo1, UserMediaInfo userMediaInfo2) {
                // Long.compare with the arguments swapped gives descending order without the
                // overflow a subtraction of two long timestamps could hit. For end times 21:00 and
                // 20:00, the 21:00 item sorts first.
                int byEnd = Long.compare(userMediaInfo2.endDateTime, userMediaInfo1.endDateTime);
                return byEnd != 0 ? byEnd
                        : Long.compare(userMediaInfo2.startDateTime, userMediaInfo1.startDateTime);
            }
        });
        return list;
    }
}
