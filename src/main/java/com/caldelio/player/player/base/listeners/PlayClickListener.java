package com.caldelio.player.player.base.listeners;

/**
 * Starts or resumes playback when the user presses play.
 */
public interface PlayClickListener {

    void onPlayMediaClicked();
}
