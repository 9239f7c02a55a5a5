/*
 * Facade over the live TV and time-shift TV services for channel lists, event grids, event
 * details, search, episode lists, playback URLs and stream leases. Every method that reaches a
 * service delegates to one call and composes transformRequestAndMapError. As a result, the request
 * subscribes on the I/O scheduler and a response whose status is not 0 or 1 surfaces as an
 * APIException error. Some methods pass (0, 1) explicitly, which matches the no-argument default.
 * Beyond the two services, the only state is a default event field mask.
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.api.LiveTVService;
import com.rentaria.elevate.mobile.api.TimeShiftTVService;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.CreateTVLeaseResponse;
import com.rentaria.elevate.mobile.commons.SearchTVEventsResponse;
import com.rentaria.elevate.mobile.commons.TVChannelURLResponse;
import com.rentaria.elevate.mobile.commons.TVChannelsResponse;
import com.rentaria.elevate.mobile.commons.TVEpisodesMediaResponse;
import com.rentaria.elevate.mobile.commons.TVEventDetailsResponse;
import com.rentaria.elevate.mobile.commons.TVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVChannelFieldsBitmask;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVEventDetailsFieldsBitmask;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.TVSearchEventFieldBitmask;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

@Singleton
public class ChannelManagementInteractor extends BaseInteractor {

    private final LiveTVService liveTvService;
    private final TimeShiftTVService timeShiftTVService;
    // here we define fields that we want retrieve in response
    private TVEventDetailsFieldsBitmask bitmask = new TVEventDetailsFieldsBitmask(756195809);

    @Inject
    public ChannelManagementInteractor(LiveTVService service, TimeShiftTVService timeShiftTVService) {
        liveTvService = service;
        this.timeShiftTVService = timeShiftTVService;
    }

    public Observable<TVChannelsResponse> getChannelsList(String profileId, TVChannelFieldsBitmask bitmask) {
        return liveTvService.getTVChannels(profileId, true, bitmask)
                .compose(this.<TVChannelsResponse>transformRequestAndMapError());
    }

    /**
     * Convenience overload that requests events with the instance's default event field mask.
     */
    public Observable<TVEventsResponse> getChannelsEvents(List<String> channelsIds, long startTime, long endTime) {
        return getChannelsEvents(channelsIds, startTime, endTime, bitmask);
    }


    /**
     * Inside this overload the bitmask parameter shadows the field of the same name, so the
     * caller's mask is the one sent.
     */
    public Observable<TVEventsResponse> getChannelsEvents(List<String> channelsIds, long startTime, long endTime, TVEventDetailsFieldsBitmask bitmask) {
        // A null or empty id list returns an Observable that completes without emitting and makes
        // no network call, so subscribers see onCompleted with no onNext.
        if (channelsIds == null || channelsIds.isEmpty()) return Observable.empty();
        return liveTvService.getTVEvents(channelsIds, startTime, endTime, bitmask)
                .compose(this.<TVEventsResponse>transformRequestAndMapError());
    }

    public Observable<TVEventDetailsResponse> getTVEventDetails(String id, TVEventDetailsFieldsBitmask bitmask) {
        return liveTvService.getTVEventDetails(id, bitmask)
                .compose(this.<TVEventDetailsResponse>transformRequestAndMapError(0, 1));
    }

    /**
     * Forwards every search argument unchanged and in the same order; no defaults are filled in
     * here.
     */
    public Observable<SearchTVEventsResponse> search(String profileId, TVSearchEventFieldBitmask bitmask,
                                                     Integer limit, List<String> channelIds, Long startTime, Long endTime, String pageToken,
                                                     String find, String title, String locale) {
        return liveTvService.search(profileId, bitmask, limit, channelIds, startTime, endTime, pageToken, find, title, locale)
                .compose(this.<SearchTVEventsResponse>transformRequestAndMapError(0, 1));
    }

    public Observable<TVEpisodesMediaResponse> getMediaEpisodeList(String titleId, Long endTime, TVSearchEventFieldBitmask
            bitmask, Integer limit, String pageToken) {
        return liveTvService.getMediaEpisodeList(titleId, endTime, bitmask, limit, pageToken)
                .compose(this.<TVEpisodesMediaResponse>transformRequestAndMapError());
    }

    public Observable<TVEpisodesMediaResponse> getMediaEpisodeCUTvList(String baseDetailsId, Long start, Long end,
                                                                       TVSearchEventFieldBitmask bitmask, Integer limit, String pageToken) {
        // The last argument is always the literal "CUTV", so callers cannot choose another type
        // through this method.
        return liveTvService.getMediaEpisodeCUTvList(baseDetailsId, start, end, bitmask, limit, pageToken, "CUTV")
                .compose(this.<TVEpisodesMediaResponse>transformRequestAndMapError());

    }

    public Observable<TVChannelURLResponse> getTVChannelURL(String channelId, String streamingProtocol, String drmType,
                                                            String kypsVersion, String repackaging, String audioLanguage,
                                                            String profileId) {
        return liveTvService.getTVChannelURL(channelId, streamingProtocol, drmType, kypsVersion, repackaging, audioLanguage, profileId)
                .compose(this.<TVChannelURLResponse>transformRequestAndMapError(0, 1));
    }

    /**
     * Goes to TimeShiftTVService rather than LiveTVService; the other arguments mirror
     * getTVChannelURL, with a URL type string in place of a channel id.
     */
    public Observable<TVChannelURLResponse> getTVPlaybackURL(String urlType, String streamingProtocol, String drmType,
                                                             String kypsVersion, String repackaging, String audioLanguage,
                                                             String profileId) {
        return timeShiftTVService.getTVPlaybackURL(urlType, streamingProtocol, drmType, kypsVersion, repackaging, audioLanguage, profileId)
                .compose(this.<TVChannelURLResponse>transformRequestAndMapError(0, 1));
    }

    /**
     * createTVLease, renewTvLease and cancelTvLease all use the default allowed statuses 0 and 1;
     * renew and cancel identify the lease by leaseId.
     */
    public Observable<CreateTVLeaseResponse> createTVLease(String profileId, String streamProfileId, String eventId, String channelId) {
        return liveTvService.createTVLease(profileId, streamProfileId, eventId, channelId)
                .compose(this.<CreateTVLeaseResponse>transformRequestAndMapError());
    }

    public Observable<CreateTVLeaseResponse> renewTvLease(String streamProfileId, String leaseId) {
        return liveTvService.renewTvLease(streamProfileId, leaseId)
                .compose(this.<CreateTVLeaseResponse>transformRequestAndMapError());
    }

    public Observable<BaseResponse> cancelTvLease(String leaseId) {
        return liveTvService.cancelTVLease(leaseId)
                .compose(this.<BaseResponse>transformRequestAndMapError());
    }


    /**
     * Plain string constants; interface fields are implicitly public, static and final, so they
     * are referenced as UrlType.LIVE and so on.
     */
    public interface UrlType {
        String LIVE = "LIVE";
        String PLTV = "PLTV";
        String NDVR = "NDVR";
        String CUTV = "CUTV";
        String SOTV = "SOTV";
    }
}
