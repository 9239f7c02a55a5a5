/*
 * Holds a player's root view and declares the child views that BasePlayerUiHelper and AdHandler
 * read and change; subclasses supply each view.
 */
package com.caldelio.player.player.base;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.SubtitleView;
import com.caldelio.player.player.AspectRatioSurfaceView;

public abstract class BasePlayerViewHolder {
    private final View view;

    public BasePlayerViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public abstract AspectRatioSurfaceView getSurface();

    public abstract View getContainerSurface();

    /**
     * AdHandler reads its shown state and alpha to choose the ad margin.
     */
    public abstract RelativeLayout getContainerOsd();

    public abstract SubtitleView getSubtitleView();

    /**
     * AdHandler casts this view's layout params to FrameLayout.LayoutParams, so implementations
     * must return a view whose parent is a FrameLayout.
     */
    public abstract RelativeLayout getContainerAd();

    public abstract RelativeLayout getAdThumbs();

    public abstract View getButtonThumbUp();

    public abstract View getButtonThumbDown();

    public abstract RelativeLayout getAdFeedBack();

    public abstract RelativeLayout getContainerVisitAdvertiser();

    public abstract View getButtonVisitAdvertiser();
}
