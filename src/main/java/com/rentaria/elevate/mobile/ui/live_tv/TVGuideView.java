package com.rentaria.elevate.mobile.ui.live_tv;

import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.ui.live_tv.actions.TvEventRequestData;
import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;

import java.util.List;

/**
 * The TV guide: a channel column and one row of programmes per channel.
 */
public interface TVGuideView extends View {

    /**
     * The channels of the guide, in row order, after the channel filters.
     */
    void onChannelsRetrieved(List<UserChannelInfo> channels);

    /**
     * One row per channel from the programme cache, in channel order.
     */
    void onCachedEventsReceived(List<List<AdvTvProgramModel>> eventsRows);

    /**
     * Fresh rows for the channels and time window of the request: row i belongs to the channel at
     * data.firstChannelPosition + i.
     */
    void onEventsRetrieved(List<List<AdvTvProgramModel>> events, TvEventRequestData data);

    void updateFavoriteState(UserChannelInfo channelInfo);

    /**
     * Tells how to subscribe to a channel; message is the operator's phone number.
     */
    void displaySubscriptionDialog(String message);
}
