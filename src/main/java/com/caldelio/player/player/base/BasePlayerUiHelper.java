/*
 * Wires the shared player UI around a view holder. It creates the OSD and ad handlers, wires the
 * ad thumb and visit-advertiser buttons, lets the subclass add its own listeners, and shows the
 * OSD. Ad clicks read the id and URL that AdHandler stored in its last showAD, change views
 * through the view holder, and report metrics through the fragment. The fragment also serves as
 * the TV option click listener, so it must implement that interface.
 */
package com.caldelio.player.player.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

public abstract class BasePlayerUiHelper<VH extends BasePlayerViewHolder> {

    /**
     * Metric codes sent with postAdMetric together with the current ad id.
     */
    public static String METRIC_ADINSERT_THUMBS_UP = "ADTU";
    public static String METRIC_ADINSERT_THUMBS_DOWN = "ADTD";
    public static String METRIC_ADINSERT_INTERACTION = "ADI";

    private final FragmentBasePlayer fragmentBasePlayer;
    protected final VH viewHolder;
    private final OsdHandler osdHandler;
    private final BaseProgressHandler progressHandler;
    private final AdHandler adHandler;
    protected final TvPlayerOptionClickListener tvPlayerOptionClickListener;

    public BasePlayerUiHelper(FragmentBasePlayer fragmentBasePlayer, VH viewHolder,BaseProgressHandler progressHandler, OsdHandler.VisibilityOverride visibilityOverride) {
        this.fragmentBasePlayer = fragmentBasePlayer;
        this.viewHolder = viewHolder;
        this.osdHandler = new OsdHandler<>(viewHolder, visibilityOverride);
        this.progressHandler = progressHandler;
        this.tvPlayerOptionClickListener = fragmentBasePlayer;
        this.adHandler = new AdHandler<>(viewHolder, fragmentBasePlayer);

        // These calls run from the constructor, so subclass field initializers and constructor
        // code have not run yet when setupListeners is called. init wires the ad buttons first,
        // and the OSD is shown last, once all listeners exist.
        init();
        setupListeners();
        osdHandler.showOSD();
    }

    protected void init() {
        viewHolder.getButtonThumbUp().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the thumb buttons until the next showAD makes them visible again, then
                // starts the two-second feedback display.
                viewHolder.getAdThumbs().setVisibility(View.GONE);
                getAdHandler().showAdFeedBack();
                // The ad id is null if showAD has never stored one.
                fragmentBasePlayer.postAdMetric(METRIC_ADINSERT_THUMBS_UP, getAdHandler().getAdId());
            }
        });

        viewHolder.getButtonThumbDown().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.getAdThumbs().setVisibility(View.GONE);
                getAdHandler().showAdFeedBack();
                fragmentBasePlayer.postAdMetric(METRIC_ADINSERT_THUMBS_DOWN, getAdHandler().getAdId());
            }
        });

        viewHolder.getButtonVisitAdvertiser().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing below API 26 (O), where AdHandler also never makes the visit button
                // visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Activity activity = fragmentBasePlayer.getActivity();
                    // After entering picture-in-picture, AdHandler.showAD returns early until the
                    // activity leaves that mode.
                    activity.enterPictureInPictureMode();

                    String url = getAdHandler().getAdUrl();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(browserIntent);

                    String adId = getAdHandler().getAdId();
                    // The interaction metric is sent only when an ad id is known.
                    if (adId != null && url != null) {
                        fragmentBasePlayer.postAdMetric(METRIC_ADINSERT_INTERACTION, adId);
                    }
                }
            }
        });
    }

    protected abstract void setPlayPauseClick();

    public FragmentBasePlayer getFragmentBasePlayer() {
        return fragmentBasePlayer;
    }

    public VH getViewHolder() {
        return viewHolder;
    }

    public OsdHandler getOsdHandler() {
        return osdHandler;
    }

    public BaseProgressHandler getProgressHandler() {
        return progressHandler;
    }

    public AdHandler getAdHandler() {
        return adHandler;
    }

    public abstract void updateBranding(boolean isPrimeBranded);

    public abstract void setupListeners();
}
