/*
 * Fetches one programme's event details from the channel interactor, turns each event of the
 * answer into a UserMediaInfo and passes it through the database helper, which attaches the
 * channel's stored information before it is emitted. The request data lives in a field so that a
 * later setParameter call changes what the next build of the observable asks for. The argument
 * handed to buildUseCaseObservable is not read.
 */
package com.rentaria.elevate.mobile.ui.media.live.actions;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.TVEventDetailsResponse;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.core.interactor.DynamicUseCase;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

import rx.Observable;
import rx.functions.Func1;

/**
 * The details of one programme (the request's mediaID) with its channel's stored information
 * attached, for the guide's details panel. It emits once per event of the answer. The parameter
 * given to setParameter replaces the one given to the constructor.
 */
public class GetUserLiveMediaInfo extends BaseUseCase<MediaRequestData, UserMediaInfo>
        implements DynamicUseCase<MediaRequestData, UserMediaInfo> {

    private final ChannelManagementInteractor mInteractor;
    /**
     * Not final: setParameter swaps it, and buildUseCaseObservable reads it only when the
     * observable is built.
     */
    private MediaRequestData mRequestData;

    public GetUserLiveMediaInfo(MediaRequestData requestData, ChannelManagementInteractor interactor) {
        super(requestData);
        mRequestData = requestData;
        mInteractor = interactor;
    }

    @Override
    public boolean setParameter(MediaRequestData parameter) {
        // Always accepts the new request, which takes effect on the next execution because the
        // field is read at build time.
        mRequestData = parameter;
        return true;
    }

    @Override
    protected Observable<UserMediaInfo> buildUseCaseObservable(MediaRequestData ignored) {
        // Only the mediaID of the current request data selects the programme; the second argument
        // is passed as null.
        return mInteractor.getTVEventDetails(mRequestData.mediaID, null)
                .flatMap(new Func1<TVEventDetailsResponse, Observable<TVEventDetails>>() {
                    @Override
                    public Observable<TVEventDetails> call(TVEventDetailsResponse response) {
                        // Splits the response into one emission per event, so an answer with no
                        // events completes without emitting anything.
                        return Observable.from(response.getEvents());
                    }
                })
                .flatMap(new Func1<TVEventDetails, Observable<UserMediaInfo>>() {
                    @Override
                    public Observable<UserMediaInfo> call(TVEventDetails event) {
                        // What the subscriber receives is the database helper's observable, so the
                        // channel fields come from stored data, not from the event.
                        return App.get().getDbHelper().attachChannelInformationToUserData(mapEvent(event));
                    }
                });
    }

    /**
     * Copies the event's fields one to one; only the episode name is cleaned, and the subtitle
     * repeats it.
     */
    private static UserMediaInfo mapEvent(TVEventDetails event) {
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
        // The subtitle is empty whenever the cleaned episode name is, for example when the event
        // gives "None".
        info.subTitle = info.episodeName;
        info.isHD = event.getAudioVideo().isHD();
        info.actors = event.getActors();
        info.directors = event.getDirectors();
        info.genres = event.getGenres();
        return info;
    }
}
