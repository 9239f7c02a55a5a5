package com.rentaria.elevate.mobile.ui.media.live.view.fragment;

import android.view.View;

import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder.DetailPageViewHolder;

/**
 * The details page of one episode of the episode list: the live details page, updated by the
 * fragment that holds it.
 */
public class EpisodeDetailsViewHolder extends DetailPageViewHolder {

    public EpisodeDetailsViewHolder(View rootView, boolean isTablet) {
        super(rootView, isTablet);
    }

    public void updateMediaInfo(UserMediaInfo mediaInfo) {
        onMediaUpdated(mediaInfo);
    }

    public void updateChannel(UserChannelInfo channelInfo) {
        onUpdateChannel(channelInfo);
    }
}
