package com.rentaria.elevate.mobile.ui.live_tv;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.live_tv.actions.GetEpgCachedData;
import com.rentaria.elevate.mobile.ui.live_tv.actions.GetLiveTvEvents;
import com.rentaria.elevate.mobile.ui.live_tv.actions.TvEventRequestData;
import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.settings.actions.GetChannels;
import com.rentaria.elevate.mobile.ui.settings.actions.SetChannelFavoriteUseCase;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Presenter for the TV guide. It keeps at most one instance of each use case; each load stops the
 * previous instance of that use case and replaces it, so only the latest request reaches the view.
 */
public class TVGuidePresenter extends BasePresenter<TVGuideView> {

    @Inject
    UserManagementInteractor mUserInteractor;
    @Inject
    UserSessionData mUserSession;
    @SuppressWarnings("WeakerAccess")
    @Inject
    EpgCache epgCache;
    @Inject
    MiscInteractor mMiscInteractor;
    @Inject
    ChannelManagementInteractor mChannelInteractor;

    @Inject
    OperatorContact mOperatorContact;

    /* Use cases */
    private GetChannels mGetChannels;
    private GetLiveTvEvents mGetEvents;
    private GetEpgCachedData mGetCachedData;
    private SetChannelFavoriteUseCase mSetFavoriteChannels;

    TVGuidePresenter() {
        super(TVGuideView.class);
        App.get().getAppComponent().inject(this);
    }

    /***
     * Stops the execution of all the presenter operations
     */
    public void stopDataLoading() {
        stopUseCase(mGetChannels);
        stopUseCase(mGetEvents);
    }


    /***
     * Tries to stop, then reset, the given use case
     *
     * @param useCase the use case to control
     */
    private void stopUseCase(BaseUseCase useCase) {
        // Use cases are created lazily on the first load, so they may still be null here.
        if (useCase != null) {
            useCase.stop();
            useCase.reset();
        }
    }

    /***
     * Gets the available channels
     */
    public void loadChannels() {
        // Stopping the event load here as well drops pending event results that were built for the
        // previous channel list.
        stopDataLoading();
        // create the use case to retrieve the channels
        GetChannels.RequestParams params = new GetChannels.RequestParams();
        // The filters are read from preferences on every call, so a filter change applies from the
        // next load.
        params.setEpgChannelFilters(SharedPreferencesUtil.get().getEpgChannelFilters());
        mGetChannels = new GetChannels(params);
        mGetChannels.execute(new BaseSubscriber<List<UserChannelInfo>>(getBaseErrorHandler()) {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LOG.e(e, "Not able to read the channels from DB");
            }

            @Override
            public void onNext(List<UserChannelInfo> userTVChannelInfos) {
                super.onNext(userTVChannelInfos);
                mView.onChannelsRetrieved(userTVChannelInfos);
            }
        });
    }

    /***
     * Gets the available cached data
     *
     * @param channels list of channels generating the data request
     */
    public void loadCachedEvents(List<UserChannelInfo> channels) {
        // Only the previous cached-data request is cancelled; channel and event loads are not
        // touched.
        stopUseCase(mGetCachedData);


        // generate a request data based on the provided channels
        GetEpgCachedData.RequestData requestData = new GetEpgCachedData.RequestData(
                getChannelList(0, channels.size(), channels));
        mGetCachedData = new GetEpgCachedData(requestData, epgCache);
        mGetCachedData.execute(new BaseSubscriber<List<List<AdvTvProgramModel>>>(getBaseErrorHandler()) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LOG.e(e, "Failed to load the cached events");
            }

            @Override
            public void onNext(List<List<AdvTvProgramModel>> allEvents) {
                super.onNext(allEvents);
                getView().onCachedEventsReceived(allEvents);
            }
        });
    }

    /***
     * Gets the available epg events
     *
     * @param firstChannelIdx first channel index
     * @param channelCount    index after the last channel to retrieve
     * @param startTime       start date time in milliseconds
     * @param endTime         end date time in milliseconds
     */
    public void loadEventsForChannels(final int firstChannelIdx, final int channelCount, final long startTime, final long endTime, List<UserChannelInfo> channels) {
        // Only the previous event request is cancelled, so a newer range always replaces an older
        // one still in flight.
        stopUseCase(mGetEvents);


        // The same request object is passed to the view with the results, so the view can tell
        // which channel range and time window they belong to.
        final TvEventRequestData request = new TvEventRequestData();
        request.firstChannelPosition = firstChannelIdx;
        request.channelData = getChannelList(firstChannelIdx, channelCount, channels);
        request.startTime = startTime;
        request.endTime = endTime;

        // create the interactor and the get events action. These are all new at every requests
        mGetEvents = new GetLiveTvEvents(request, mChannelInteractor, mMiscInteractor, mUserSession, epgCache);
        // Required before execute: the use case reads its data from the value set here, not from
        // the constructor argument.
        mGetEvents.setParameter(request);
        mGetEvents.execute(new BaseSubscriber<List<List<AdvTvProgramModel>>>(getBaseErrorHandler()) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LOG.e(e, "Failed to load the events");
            }

            @Override
            public void onNext(List<List<AdvTvProgramModel>> events) {
                super.onNext(events);
                mView.onEventsRetrieved(events, request);
            }
        });

    }

    /***
     * Updates the channel favorite status
     *
     * @param channelID  the channel identifier to update
     * @param isFavorite the new status
     */
    public void updateChannelFavorite(String channelID, boolean isFavorite) {
        // Cancelling the previous toggle means only the latest favorite change updates the view.
        stopUseCase(mSetFavoriteChannels);
        mSetFavoriteChannels = new SetChannelFavoriteUseCase(mUserInteractor,
                new SetChannelFavoriteUseCase.RequestData(channelID, isFavorite));
        mSetFavoriteChannels.execute(new BaseSubscriber<UserChannelInfo>(getBaseErrorHandler()) {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(UserChannelInfo updatedUser) {
                super.onNext(updatedUser);
                getView().updateFavoriteState(updatedUser);
            }
        });
    }

    public void showSubscriptionInfoChannel() {
        mView.displaySubscriptionDialog(mOperatorContact.getPhoneNumberChannelSubscribe());
    }

    /***
     * Creates a new {@link LinkedHashMap} starting from the provided {@link List}.
     *
     * @param firstChannelIdx first channel to include in the data
     * @param channelCount    index after the last channel to retrieve
     * @param channels        the list of all available channels
     * @return the channels in the range, keyed by channel id
     */
    private LinkedHashMap<String, UserChannelInfo> getChannelList(int firstChannelIdx, int channelCount, List<UserChannelInfo> channels) {
        // LinkedHashMap keeps list order, so the keys iterate in channel order. A repeated
        // channelId keeps its first position but takes the later value, so the map can be smaller
        // than the range.
        final LinkedHashMap<String, UserChannelInfo> data = new LinkedHashMap<>();
        // The end is clamped to the list size. For example, first 5, count 12 and 8 channels give
        // indexes 5..7, which is 3 entries. A start at or past the end gives an empty map; a
        // negative start makes get throw.
        for (int idx = firstChannelIdx; idx < Math.min(channelCount, channels.size()); idx++) {
            final UserChannelInfo info = channels.get(idx);
            data.put(info.channelId, info);
        }
        return data;
    }
}
