/*
 * Forwards ExoPlayer video events to the player Callback: size changes are reported with the width
 * corrected for non-square pixels, and the first rendered frame becomes onRenderStart.
 */
package com.caldelio.player.player.exo;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.base.Callback;

/**
 * EXO player video listener.
 *
 */
class ExoVideoListener implements VideoListener {
    private final SimpleExoPlayer player;
    private final Callback callback;

    ExoVideoListener(SimpleExoPlayer player, Callback callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        final int width = videoSize.width, height = videoSize.height;
        final float pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio;
        LOG.d("onVideoSizeChanged(w: " + width + ", h: " + height + ", ratio: " +
                pixelWidthHeightRatio + ")");
        // The pixel ratio turns the stored width into display width, truncated to int; e.g. 960
        // wide at ratio 2.0 is reported as 1920, with the height unchanged.
        callback.onVideoSizeChanged((int) (width * pixelWidthHeightRatio), height);
    }

    @Override
    public void onRenderedFirstFrame() {
        LOG.d("onRenderedFirstFrame()");
        callback.onRenderStart();
    }
}
