package com.rentaria.elevate.mobile.ui.playback.tv;

import com.rentaria.elevate.mobile.core.view.MediaLeaseHandlerView;
import com.caldelio.player.player.base.PlayerContract;

/**
 * A player screen (live, catch-up, restart, recording or VOD) as its presenter and its lease
 * manager see it: the player contract, the outcome of the stream lease, and closing the player.
 */
public interface TvPlayerView<T> extends PlayerContract.View<T>, MediaLeaseHandlerView {

    /**
     * Leaves the player, e.g. when the played media has ended.
     */
    void close();
}
