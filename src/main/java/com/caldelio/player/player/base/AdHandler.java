/*
 * Shows and hides the ad overlay of a player view holder and keeps the id and URL of the ad last
 * shown. It is a Handler bound to the main looper. showAdFeedBack makes the feedback view visible
 * and queues a delayed message, which handleMessage uses to hide the view again two seconds later.
 * showAD picks the ad container's bottom margin from whether the OSD container is visible, and
 * does nothing while the activity is in picture-in-picture mode.
 */
package com.caldelio.player.player.base;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.caldelio.player.R;

public class AdHandler<VH extends BasePlayerViewHolder> extends Handler {

    /**
     * Delay in milliseconds before the feedback view is hidden again.
     */
    private static final int TIMEOUT_2_SEC = 2000;
    private final BasePlayerViewHolder viewHolder;
    private final FragmentBasePlayer fragmentBasePlayer;

    /**
     * The only message code this handler sends or handles.
     */
    private final int TYPE_AD_TIMEOUT = 0;
    private String mAdId;
    private String mAdUrl;

    public AdHandler(BasePlayerViewHolder viewHolder, FragmentBasePlayer fragmentBasePlayer) {
        // Bound to the main looper, so handleMessage changes the views on the UI thread.
        super(Looper.getMainLooper());
        this.viewHolder = viewHolder;
        this.fragmentBasePlayer = fragmentBasePlayer;
    }

    private void applyOsdSpacing() {
        int marginBottomWithOsd = Math.round(viewHolder.getContainerAd().getResources().getDimension(R.dimen.ad_margin_bottom_with_osd));
        // The cast requires the ad container's parent to be a FrameLayout; the margin is changed
        // on the existing params object.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.getContainerAd().getLayoutParams();
        layoutParams.setMargins(0, 0, 0, marginBottomWithOsd);
    }

    private void applyNoOsdSpacing() {
        int marginBottomNoOsd = Math.round(viewHolder.getContainerAd().getResources().getDimension(R.dimen.ad_margin_bottom_no_osd));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.getContainerAd().getLayoutParams();
        layoutParams.setMargins(0, 0, 0, marginBottomNoOsd);
    }

    /**
     * Update the feedback UI when a ad user interaction is changed.
     */
    public void showAdFeedBack() {
        // Clearing a pending timeout first means repeated taps restart the full two seconds,
        // instead of an earlier message hiding the feedback early.
        removeMessages(TYPE_AD_TIMEOUT);
        viewHolder.getAdFeedBack().setVisibility(View.VISIBLE);
        sendEmptyMessageDelayed(TYPE_AD_TIMEOUT, TIMEOUT_2_SEC);
    }

    @Override
    public void handleMessage(Message m) {
        super.handleMessage(m);
        switch (m.what) {
            case TYPE_AD_TIMEOUT:
                viewHolder.getAdFeedBack().setVisibility(View.GONE);
                break;
        }
    }

    public void showAD(String adId, String url) {
        // Skipped entirely in picture-in-picture, which also leaves the id and URL of the previous
        // ad stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fragmentBasePlayer.getActivity().isInPictureInPictureMode()) {
            return;
        }

        mAdId = adId;
        mAdUrl = url;
        // A non-zero alpha also counts, so a partly faded OSD still gets the larger margin.
        if (viewHolder.getContainerOsd().isShown() || viewHolder.getContainerOsd().getAlpha() != 0f ) {
            applyOsdSpacing();
        } else {
            applyNoOsdSpacing();
        }

        viewHolder.getContainerAd().setVisibility(View.VISIBLE);
        viewHolder.getAdThumbs().setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The visit button is shown only from API 26 (O), the only level at which its click
            // handler acts.
            viewHolder.getContainerVisitAdvertiser().setVisibility(View.VISIBLE);
        }
        viewHolder.getAdFeedBack().setVisibility(View.GONE);
        // Restores the alpha that hideAD sets to 0.
        viewHolder.getContainerAd().setAlpha(1f);
    }

    public void hideAD() {
        viewHolder.getContainerAd().setVisibility(View.GONE);
        viewHolder.getContainerAd().setAlpha(0f);
    }

    public String getAdId() {
        return mAdId;
    }

    public String getAdUrl() {
        return mAdUrl;
    }
}
