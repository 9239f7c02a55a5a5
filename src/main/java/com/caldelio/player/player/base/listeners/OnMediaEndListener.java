package com.caldelio.player.player.base.listeners;

/**
 * Told by a progress handler when the played media is over or can no longer stay paused.
 */
public interface OnMediaEndListener<T> {

    /** The media has been watched to its end. */
    void onMediaEnded(T asset);

    /** The pause has outgrown the allowed buffer, so playback cannot stay paused. */
    void onMediaCantBePaused();
}
