package com.rentaria.elevate.mobile.ui.playback.tv;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * Implemented by the activity that hosts a player fragment: the options that leave the current
 * player for another one on the same channel.
 */
public interface ChannelOptionsCallBack {

    /**
     * Switches to the live player of the asset's channel.
     */
    void onWatchChannelClicked(UserMediaInfo asset);

    /**
     * Switches to the restart player, which plays the asset from its start.
     */
    void onRestartTvClicked(UserMediaInfo asset);
}
