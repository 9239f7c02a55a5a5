/*
 * Drives the player's on-screen display on the main thread. showOSD fades the OSD container in and
 * posts a delayed timeout message. When that message arrives, handleMessage fades the OSD out and
 * switches the window to immersive full-screen flags. An optional VisibilityOverride can veto
 * showing or hiding. While hiding is vetoed the timeout is re-polled every second, and once the
 * veto lifts the OSD is shown again with a fresh timeout. Every show or hide also moves the ad
 * container's bottom margin.
 */
package com.caldelio.player.player.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.caldelio.player.R;

/**
 * Handler which shows and hides the player OSD.
 */
public class OsdHandler<VH extends BasePlayerViewHolder> extends Handler implements View.OnSystemUiVisibilityChangeListener {

    private static final int TIMEOUT_1_SEC = 1000;
    /**
     * Default lifetime of the OSD after showOSD(): 5 * 1000 = 5000 ms.
     */
    private static final int TIMEOUT_5_SEC = 5 * TIMEOUT_1_SEC;

    /**
     * Fade-in duration; the fade-out uses 200 * 3 / 2 = 300 ms.
     */
    private static final long VIEW_TRANSITION_DURATION_MS = 200L;

    /**
     * The only message type this handler posts. An arg1 of 1 marks a re-poll made while hiding was
     * vetoed, and 0 marks a normal hide timeout.
     */
    private final int TYPE_OSD_TIMEOUT = 0;

    private final BasePlayerViewHolder viewHolder;
    private final VisibilityOverride visibilityOverride;

    public OsdHandler(BasePlayerViewHolder viewHolder, VisibilityOverride visibilityOverride) {
        // Bound to the main looper so timeout messages run on the UI thread, where the views may
        // be touched.
        super(Looper.getMainLooper());
        this.viewHolder = viewHolder;
        this.visibilityOverride = visibilityOverride;
        // Layout-only flags lay the content out full-screen while the system bars stay visible.
        resetSystemUiFlags();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case TYPE_OSD_TIMEOUT:
                // While hiding is vetoed, poll again in one second with arg1 = 1 instead of
                // hiding.
                if (visibilityOverride != null && visibilityOverride.preventHideOsd()) {
                    Message message = new Message();
                    message.what = TYPE_OSD_TIMEOUT;
                    message.arg1 = 1;
                    sendMessageDelayed(message, TIMEOUT_1_SEC);
                } else {
                    // A message marked arg1 = 1 means a veto was active and has now lifted, so the
                    // OSD is shown again with a fresh five-second timeout. An unmarked timeout
                    // hides it.
                    if (msg.arg1 == 1) {
                        showOSD();
                    } else {
                        hideOSD(false);
                    }
                }
                break;
        }
    }

    /**
     * Called when the {@link View} visibility system UI has changed.
     * Used to restore view if it was hidden by other source.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        switch (visibility) {
            // Only a fully visible system UI, value 0, reopens the OSD; any combination of hide
            // flags is ignored.
            case View.SYSTEM_UI_FLAG_VISIBLE:
                showOSD();
                break;
        }
    }

    public void hideSystemUi() {
        // IMMERSIVE keeps the bars hidden until the user swipes from an edge, which clears the
        // flags and leads to onSystemUiVisibilityChange reopening the OSD.
        viewHolder.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public void resetSystemUiFlags() {
        viewHolder.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Show the Video OSD for 5 seconds and hide.
     */
    public void showOSD() {
        showOSD(TIMEOUT_5_SEC);
        // Runs even when showOSD(int) returned early because of the override.
        applyOsdSpacing();
    }

    /**
     * Just show the Video OSD with timeout.
     */
    private void showOSD(int timeout) {
        // Cancel pending hide messages.
        removeMessages(TYPE_OSD_TIMEOUT);

        // The pending timeout is already removed, so a vetoed show leaves no hide scheduled.
        if (visibilityOverride != null && visibilityOverride.preventShowOsd()) {
            return;
        }

        resetSystemUiFlags();
        viewHolder.getContainerOsd().setEnabled(true);

        // Fades only when the OSD is hidden or partly faded, so a repeated call just restarts the
        // timer without re-animating.
        if (!viewHolder.getContainerOsd().isShown() || viewHolder.getContainerOsd().getAlpha() != 1) {
            animateFadeIn(viewHolder.getContainerOsd());
        }

        sendEmptyMessageDelayed(TYPE_OSD_TIMEOUT, timeout);
    }

    /**
     * Just show the Video OSD without timeout.
     */
    public void showOSDWithoutTimeOut() {
        // Cancel pending hide messages.
        removeMessages(TYPE_OSD_TIMEOUT);

        removeMessages(TYPE_OSD_TIMEOUT);
        // Drops every pending message, so no timeout can hide the OSD until showOSD or hideOSD
        // posts a new one.
        removeCallbacksAndMessages(null);
        viewHolder.getContainerOsd().setVisibility(View.VISIBLE);
        viewHolder.getContainerOsd().setEnabled(true);
        // Alpha is set directly without animation, so isOsdVisible reports true at once.
        viewHolder.getContainerOsd().setAlpha(1);
        applyOsdSpacing();
    }

    /**
     * Hide the Video OSD and disable it.
     */
    public void hideOSD(boolean ignoreOverride) {
        // Cancel pending timeout messages.
        removeMessages(TYPE_OSD_TIMEOUT);

        // Unless forced, an override can prevent hiding the OSD.
        if (!ignoreOverride && visibilityOverride != null && visibilityOverride.preventHideOsd()) {
            return;
        }

        // System bars are hidden even when the OSD is already faded out.
        hideSystemUi();

        if (viewHolder.getContainerOsd().isShown() || viewHolder.getContainerOsd().getAlpha() != 0) {
            animateFadeOut(viewHolder.getContainerOsd());
            // The container is disabled as the fade starts, not when it ends.
            viewHolder.getContainerOsd().setEnabled(false);
        }

        applyNoOsdSpacing();
    }

    private boolean isOsdVisible() {
        // Only full opacity counts as visible, so a fade-in still in progress counts as hidden and
        // a toggle then shows again.
        return viewHolder.getContainerOsd().getAlpha() == 1;
    }

    /**
     * Used to toggle the control visibility.
     */
    public void toggleOsdVisibility() {
        if (isOsdVisible()) {
            // ignoreOverride is true, so a user toggle hides the OSD even when the override would
            // veto the timeout hide.
            hideOSD(true);
        } else {
            showOSD();
        }
    }

    private void animateFadeIn(View view) {
        // Made visible before fading so the alpha animation can be seen from its current value.
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.animate().alpha(1)
                .setDuration(VIEW_TRANSITION_DURATION_MS)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    private void animateFadeOut(View view) {
        view.clearAnimation();
        view.animate().alpha(0)
                .setDuration(VIEW_TRANSITION_DURATION_MS * 3 / 2)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // Set to GONE after the fade, so isShown() turns false and a later showOSD
                        // fades in again.
                        view.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Apply the bottom spacing of the container ad used while the OSD is shown.
     */
    private void applyOsdSpacing() {
        if (viewHolder.getContainerAd().isShown()) {
            // The margin changes only while the ad container is shown; the dimension is rounded to
            // whole pixels, and the ad's parent must use FrameLayout params.
            final int bottomSpacing = Math.round(viewHolder.getContainerAd().getResources().getDimension(R.dimen.ad_margin_bottom_with_osd));
            ((FrameLayout.LayoutParams) viewHolder.getContainerAd().getLayoutParams()).setMargins(0, 0, 0, bottomSpacing);
        }
    }

    /**
     * Apply less spacing from bottom of the container ad.
     */
    private void applyNoOsdSpacing() {
        if (viewHolder.getContainerAd().isShown()) {
            final int bottomSpacing = Math.round(viewHolder.getContainerAd().getResources().getDimension(R.dimen.ad_margin_bottom_no_osd));
            ((FrameLayout.LayoutParams) viewHolder.getContainerAd().getLayoutParams()).setMargins(0, 0, 0, bottomSpacing);
        }
    }

    /**
     * Lets the owner veto OSD changes. Both methods are checked on each show or hide, and
     * preventHideOsd is also polled every second while a hide is pending.
     */
    public interface VisibilityOverride {
        boolean preventHideOsd();

        boolean preventShowOsd();
    }
}
