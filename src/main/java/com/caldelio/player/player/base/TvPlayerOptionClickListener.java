package com.caldelio.player.player.base;

/**
 * Actions offered by the player options of a TV screen.
 */
public interface TvPlayerOptionClickListener {

    /** Play the current programme from its start. */
    void onRestartClicked();

    /** Go back to the live point of the channel. */
    void onWatchTvLiveClicked();
}
