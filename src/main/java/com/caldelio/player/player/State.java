package com.caldelio.player.player;

/**
 * Playback state reported by {@link com.caldelio.player.player.base.PlayerAdapter#getState()}.
 */
public enum State {
    /** Nothing prepared, or the stream has ended. */
    STOPPED,
    /** Preparing or buffering. */
    LOADING,
    /** Ready and playing. */
    PLAYING,
    /** Ready but held. */
    PAUSED
}
