package com.caldelio.player.player.base;

import com.caldelio.player.player.exo.ExoPlayerError;

/**
 * Events a {@link PlayerAdapter} reports back to its screen.
 */
public interface Callback {

    void onPlay();

    void onPause();

    void onStop();

    void onClose();

    /** The stream has played to its end. */
    void onPlayComplete();

    void onBufferingStart();

    /** The player is ready again, also the first time after preparing. */
    void onBufferingEnd();

    /** The first frame has been rendered. */
    void onRenderStart();

    void onError(ExoPlayerError exoPlayerError);

    /** Display size of the video, width already scaled by the pixel aspect ratio. */
    void onVideoSizeChanged(int width, int height);

    void onSeek(long timeStamp);

    /** The available or selected tracks have changed. */
    void onTrackListUpdate();

    void onAdStarted(String title, String vastTag);

    void onAdEnded(String title);
}
