/*
 * Loads guide events for a range of channels over a time window and turns them into per-channel
 * program lists. setParameter must be called before execution, because buildUseCaseObservable
 * reads the channel map and times from mRequestData. The build step zips the ratings list with the
 * channel events, converts each event and flags it blocked by comparing rating indices. It then
 * merges the result with the shared EpgCache entry, sorts it by start time, and writes it back to
 * the cache. Finally it fills gaps and restart availability.
 */
package com.rentaria.elevate.mobile.ui.live_tv.actions;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.TVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.TVEvent;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.core.interactor.DynamicUseCase;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.ui.media.common.model.CatchUpTvData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.utils.RatingUtils;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Func2;

public class GetLiveTvEvents extends BaseUseCase<TvEventRequestData, List<List<AdvTvProgramModel>>>
        implements DynamicUseCase<TvEventRequestData, List<List<AdvTvProgramModel>>> {

    private static final String TAG = GetLiveTvEvents.class.getCanonicalName();

    private TvEventRequestData mRequestData;
    private final UserSessionData mUserSessionData;
    private final ChannelManagementInteractor mChannelInteractor;
    private final MiscInteractor mMiscInteractor;
    private final EpgCache mEpgCache;
    /**
     * Timeline bounds are read once at construction, so an instance keeps the bounds from the time
     * it was created.
     */
    private final long epgStartMillis;
    private final long epgEndMillis;
    /**
     * Fallback title for events without a name, also passed to the gap filler.
     */
    private final String textNoInfo;

    public GetLiveTvEvents(final TvEventRequestData requestData, final ChannelManagementInteractor channelInteractor, final MiscInteractor miscInteractor,
                           UserSessionData userSession, EpgCache epgCache) {
        super(requestData);
        mChannelInteractor = channelInteractor;
        mMiscInteractor = miscInteractor;
        mUserSessionData = userSession;
        mEpgCache = epgCache;
        epgStartMillis = EpgDateUtils.getTimelineStartTime();
        epgEndMillis = EpgDateUtils.getTimelineEndTime();

        textNoInfo = App.get().getString(com.rentaria.elevate.mobile.R.string.epg_no_info);
    }

    @Override
    protected Observable<List<List<AdvTvProgramModel>>> buildUseCaseObservable(TvEventRequestData forcedParameter) {

        // Overwrites the passed parameter with the stored request, so the stored request decides
        // the channels and window.
        forcedParameter.channelData = mRequestData.channelData;
        forcedParameter.startTime = mRequestData.startTime;
        forcedParameter.endTime = mRequestData.endTime;

        // Keys come out in the LinkedHashMap's insertion order, so the inner list at index i
        // belongs to the i-th requested channel.
        final List<String> channelIds = retrieveIdsFromChannelInfo(forcedParameter.channelData);
        // zip pairs one ratings emission with one events emission, so conversion starts only after
        // both arrive, and an error from either source ends the whole result with that error.
        return Observable.zip(mMiscInteractor.getRatingsList(), mChannelInteractor.getChannelsEvents(channelIds, forcedParameter.startTime, forcedParameter.endTime), new Func2<List<Rating>, TVEventsResponse, List<List<AdvTvProgramModel>>>() {
            @Override
            public List<List<AdvTvProgramModel>> call(List<Rating> ratingsList, TVEventsResponse response) {

                final List<List<AdvTvProgramModel>> finalData = new ArrayList<>();

                for (int idx = 0; idx < channelIds.size(); idx++) {
                    final String channelId = channelIds.get(idx);
                    final UserChannelInfo info = mRequestData.channelData.get(channelId);

                    final List<TVEventDetails> events = response.getChannelEventsMap().get(channelId);

                    // convert the entities into actual models
                    List<AdvTvProgramModel> result = convertResult(events, ratingsList, getUserRatingIndex(ratingsList), textNoInfo);
                    // A channel with no cache entry starts from an empty list, so mergeResult
                    // returns just the new events.
                    List<AdvTvProgramModel> exitingEvents = mEpgCache.getData().get(channelId);
                    if (exitingEvents == null) {
                        exitingEvents = new CopyOnWriteArrayList<>();
                    }

                    // clear the dummy items
                    clearDummyItems(exitingEvents);
                    // Filler items are dropped from both sides before merging, so only real events
                    // are stored in the cache; the gaps are filled later from the merged list.
                    clearDummyItems(result);

                    // Merge result with items already in the cache
                    List<AdvTvProgramModel> mergedResult = mergeResult(exitingEvents, result);
                    sortEventsList(mergedResult);
                    // The cache keeps the merged list, so a later request for another window adds
                    // to the events already held for this channel.
                    mEpgCache.getData().put(channelId, mergedResult);

                    // Gap filling uses both the whole timeline bounds and the requested window.
                    List<AdvTvProgramModel> resultFull = ProgramUtils.fillGaps(
                            info, mergedResult, epgStartMillis, epgEndMillis,
                            mRequestData.startTime, mRequestData.endTime, textNoInfo);
                    ProgramUtils.fillRestartTvAvailability(info, resultFull);
                    // Each channel list is copied, so the emitted list is a separate object from
                    // resultFull.
                    finalData.add(new ArrayList<>(resultFull));
                }
                return finalData;
            }
        });
    }

    /**
     * Returns -1 when there is no user, no settings or an empty maximum rating; otherwise returns
     * the index of that rating in the ratings list.
     */
    private int getUserRatingIndex(final List<Rating> ratingsList) {
        return (mUserSessionData.getUser() != null && mUserSessionData.getUser().getSettings() != null
                && !TextUtils.isEmpty(mUserSessionData.getUser().getSettings().getMaxParConEventRating()))
                ? RatingUtils.getRatingIndex(ratingsList, mUserSessionData.getUser().getSettings().getMaxParConEventRating())
                : -1;
    }

    @Override
    public boolean setParameter(final TvEventRequestData parameter) {
        // Replaces the whole request; the constructor argument is not stored here, so this is the
        // only place mRequestData is set.
        mRequestData = parameter;
        return true;
    }

    private void sortEventsList(List<AdvTvProgramModel> events) {
        Collections.sort(events, new Comparator<AdvTvProgramModel>() {
            @Override
            public int compare(AdvTvProgramModel lhs, AdvTvProgramModel rhs) {
                // Orders by start time, earliest first; Collections.sort is stable, so events with
                // equal starts keep their merged order.
                return Long.compare(lhs.getStartTime(), rhs.getStartTime());
            }
        });
    }

    private List<AdvTvProgramModel> convertResult(final List<TVEventDetails> tvEventList, final List<Rating> ratingsList, final int userRatingIndex, final String textNoInfo) {
        List<AdvTvProgramModel> programsList = new ArrayList<>();
        // A channel missing from the response map yields an empty list, not an error.
        if (tvEventList != null) {
            for (TVEventDetails program : tvEventList) {
                programsList.add(mapTvEventToProgramModel(ratingsList, program, userRatingIndex, textNoInfo));
            }
        }
        return programsList;
    }

    private AdvTvProgramModel mapTvEventToProgramModel(List<Rating> ratingsList, TVEvent tvEvent, int userRatingIndex, String textNoInfo) {
        AdvTvProgramModel programModel = new AdvTvProgramModel();
        programModel.setProgramID(tvEvent.getId());
        programModel.setTitle(!TextUtils.isEmpty(tvEvent.getEventName()) ? tvEvent.getEventName() : textNoInfo);
        programModel.setStartTime(tvEvent.getStartDateTime());
        programModel.setEndTime(tvEvent.getEndDateTime());
        // Looks up the channel in the request map by the event's channel id; an event from a
        // channel outside the request gets null here.
        programModel.setChannelInfo(mRequestData.channelData.get(tvEvent.getChannelID()));
        programModel.setFirstRun(tvEvent.isFirstRun());

        // Set catch up availability
        if (SharedPreferencesUtil.get().isCatchUpTvProductAvailable()) {
            // Catch-up is flagged only when the product is enabled and the channel's catch-up type
            // is TIME.
            programModel.setCatchUpAvailable(mRequestData.channelData.get(tvEvent.getChannelID()).catchUpTvData.getCatchUpTvType() == CatchUpTvData.CatchUpTvType.TIME);
        }

        // parental control
        int currentProgramRatingIndex = RatingUtils.getRatingIndex(ratingsList, tvEvent.getRating());

        // For example, a user index of 1 with a program index of 3 blocks (1 < 3), and 3 with 1
        // does not. A user index of 2 with an unrated program (-1) blocks through the fourth
        // branch. When the user index is the maximum rating, nothing is blocked.
        if (RatingUtils.isRatingIndexMax(ratingsList, userRatingIndex)) {
            programModel.setBlocked(false);
        } else if (userRatingIndex < 0 && currentProgramRatingIndex < 0) {
            programModel.setBlocked(false);
        } else if (userRatingIndex < 0 && currentProgramRatingIndex > 0) {
            programModel.setBlocked(false);
        } else if (userRatingIndex > 0 && currentProgramRatingIndex < 0) {
            programModel.setBlocked(true);
        } else if (userRatingIndex < currentProgramRatingIndex) {
            programModel.setBlocked(true);
        } else {
            programModel.setBlocked(false);
        }

        return programModel;
    }

    private List<String> retrieveIdsFromChannelInfo(final LinkedHashMap<String, UserChannelInfo> channelData) {
        // Keeps the map's key order.
        final List<String> channelIds = new ArrayList<>(channelData.keySet());
        return channelIds;
    }

    /***
     * Clears the dummy items from the list
     *
     * @param exitingEvents the list to clean, may be null
     */
    private void clearDummyItems(List<AdvTvProgramModel> exitingEvents) {
        if (exitingEvents == null) {
            return;
        }
        // Removes items through the iterator, so the list is changed in place while it is being
        // walked.
        Iterator<AdvTvProgramModel> iterator = exitingEvents.iterator();
        while (iterator.hasNext()) {
            AdvTvProgramModel item = iterator.next();
            if (item.isDummy()) {
                iterator.remove();
            }
        }
    }

    /***
     * Appends the new events that are not already among the existing ones.
     * When there are no existing events, only the new events are returned.
     *
     * @param exitingEvents list of existing events
     * @param result        list of new events
     * @return The merge result
     */
    private List<AdvTvProgramModel> mergeResult(List<AdvTvProgramModel> exitingEvents, List<AdvTvProgramModel> result) {
        // With no cached events, the new list itself is returned, and it is later sorted and
        // stored in the cache.
        if (exitingEvents.size() == 0) {
            return result;
        }
        // Cached events come first and keep their version. For example, cached A,B merged with new
        // B,C gives A,B,C, with B taken from the cache.
        List<AdvTvProgramModel> mergedList = new ArrayList<>(exitingEvents);
        for (AdvTvProgramModel modelFromNetwork : result) {
            boolean isDuplicated = false;
            for (AdvTvProgramModel cachedModel : exitingEvents) {
                if (modelFromNetwork.getProgramID().equals(cachedModel.getProgramID())) {
                    isDuplicated = true;
                    break;
                }
            }
            if (!isDuplicated) {
                mergedList.add(modelFromNetwork);
            }
        }
        return mergedList;
    }

}
