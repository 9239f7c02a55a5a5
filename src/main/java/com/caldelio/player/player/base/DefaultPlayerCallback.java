/*
 * Logs each player event under its own name and acts on only three: a video size change sets the
 * surface's aspect ratio, and ad start and end show or hide the ad through the UI helper's ad
 * handler.
 */
package com.caldelio.player.player.base;

import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.exo.ExoPlayerError;

public class DefaultPlayerCallback implements Callback {

    private static final String TAG = DefaultPlayerCallback.class.getName();

    /**
     * May be null: FragmentBasePlayer.buildCallback creates this callback with null here.
     */
    private final PlayerErrorHandler errorHandler;
    private final BasePlayerViewHolder viewHolder;


    public DefaultPlayerCallback(BasePlayerViewHolder viewHolder, PlayerErrorHandler errorHandler) {
        this.viewHolder = viewHolder;
        this.errorHandler = errorHandler;
    }

    public BasePlayerViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Returns null in this class; onAdStarted and onAdEnded reach the ad handler through it, so a
     * subclass that receives ad events must supply a helper here.
     */
    public BasePlayerUiHelper getUiHelper(){
        return null;
    }


    @Override
    public void onPlay() {
        LOG.d("onPlay");
    }

    @Override
    public void onPause() {
        LOG.d("onPause");
    }

    @Override
    public void onStop() {
        LOG.d("onStop");
    }

    @Override
    public void onClose() {
        LOG.d("onClose");
    }

    @Override
    public void onPlayComplete() {
        LOG.d("onPlayComplete");
    }

    @Override
    public void onBufferingStart() {
        LOG.d("onBufferingStart");
    }

    @Override
    public void onBufferingEnd() {
        LOG.d("onBufferingEnd");
    }

    @Override
    public void onRenderStart() {
        LOG.d("onRenderStart");
    }

    @Override
    public void onError(ExoPlayerError exoPlayerError) {
        LOG.d("onError: " + exoPlayerError.name() + " " + exoPlayerError.getMessage());
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        LOG.d("onVideoSizeChanged(w: " + width + ", h: "+height);
        // The decoded frame size goes to the surface so it keeps that proportion, for example 1920
        // by 1080.
        viewHolder.getSurface().setAspectRatio(width, height);
    }

    @Override
    public void onSeek(long timeStamp) {
        LOG.d("onSeek");
    }

    @Override
    public void onTrackListUpdate() {
        LOG.d("onTrackListUpdate");
    }

    @Override
    public void onAdStarted(String title, String vastTag) {
        LOG.d("onAdStarted");
        // Title and VAST tag are passed through unchanged to the ad handler.
        getUiHelper().getAdHandler().showAD(title, vastTag);
    }

    @Override
    public void onAdEnded(String title) {
        LOG.d("onAdEnded");
        getUiHelper().getAdHandler().hideAD();
    }

}
