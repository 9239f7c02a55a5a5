/*
 * Looks up the playback screen's widgets once, from one inflated root view, and keeps them in
 * final fields. The player and its subclasses then reach the video surface, on-screen display,
 * seek bars, time labels, control buttons and ad controls through getters instead of repeated
 * findViewById calls. The surface, on-screen display and ad getters override the player library's
 * base holder, and the rest are added here. Subclasses only supply the info view, and the root
 * view must already hold the layout when the constructor runs.
 */
package com.rentaria.elevate.mobile.ui.playback.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.widgets.SeekerView;
import com.caldelio.player.player.AspectRatioSurfaceView;
import com.caldelio.player.player.base.BasePlayerViewHolder;

public abstract class BaseViewHolder extends BasePlayerViewHolder{

    private final View containerSurface;

    private final AspectRatioSurfaceView surface;

    private final RelativeLayout containerOsd;

    private final ProgressBar progressBar;

    /**
     * Two separate seek bars are bound from two different ids, and each is exposed by its own
     * getter.
     */
    private final SeekBar seekBar, seekBarMultipleColor;

    private final FrameLayout seekBarParentLayout;

    private final TextView textStartTime;

    private final TextView textEndTime;

    private final ImageView buttonPlayPause;
    private final View buttonJumpBack;

    private final View buttonClose;

    private final ImageView buttonMenu;
    private final View buttonVolume;

    private final RelativeLayout containerAd;

    private final View buttonThumbUp;

    private final View buttonThumbDown;

    private final View buttonVisitAdvertiser;

    private final RelativeLayout containerVisitAdvertiser;


    private final RelativeLayout adThumbs;
    private final RelativeLayout adFeedBack;
    /**
     * Restart TV widgets: one unpaused seek bar plus a progress bar, with a further progress bar
     * for the CU TV case.
     */
    private final SeekBar seekBarRestartTvUnPaused;
    private final View seekBarDefaultBackground;
    private final ProgressBar progressBarRestartTv;
    private final ProgressBar progressBarCUTv;

    /**
     * Every lookup happens here. Any id missing from the layout leaves its field null and its
     * getter returning null, with one exception: the restart TV seek bar is used right away and
     * would throw.
     */
    public BaseViewHolder(View rootView) {
        // Java requires the base holder's constructor to run before any field of this class is
        // assigned.
        super(rootView);

        this.containerSurface = rootView.findViewById(R.id.player_container_surface);

        this.surface = (AspectRatioSurfaceView) rootView.findViewById(R.id.player_surface);

        // The casts only set the static type, so a layout whose view under an id is of another
        // class fails here with ClassCastException.
        this.containerOsd = (RelativeLayout) rootView.findViewById( R.id.player_container_osd);
        this.progressBar = (ProgressBar) rootView.findViewById( R.id.progress_bar);
        this.seekBar = (SeekBar) rootView.findViewById( R.id.player_seek_bar);
        this.seekBarParentLayout = (FrameLayout) rootView.findViewById( R.id.seek_bar_parent_layout);
        this.seekBarMultipleColor = (SeekBar) rootView.findViewById( R.id.player_seek_bar_multiple_color);
        this.seekBarDefaultBackground = rootView.findViewById( R.id.pause_live_tv_progress_background);
        this.textStartTime = (TextView) rootView.findViewById( R.id.player_text_start);
        this.textEndTime =(TextView) rootView.findViewById( R.id.player_text_end);

        this.buttonPlayPause = (ImageView) rootView.findViewById( R.id.player_play_pause);
        this.buttonJumpBack = rootView.findViewById( R.id.player_jump_back);
        this.buttonClose = rootView.findViewById( R.id.player_text_exit);
        this.buttonMenu = (ImageView) rootView.findViewById( R.id.player_image_more);
        this.buttonVolume = rootView.findViewById( R.id.player_image_volume);

        this.containerAd = (RelativeLayout) rootView.findViewById( R.id.player_container_ad);
        this.buttonThumbUp = rootView.findViewById( R.id.ad_thumb_up);
        this.buttonThumbDown = rootView.findViewById( R.id.ad_thumb_down);
        this.buttonVisitAdvertiser = rootView.findViewById( R.id.playback_visit_advertiser);
        this.containerVisitAdvertiser = (RelativeLayout) rootView.findViewById(R.id.visit_advertiser_container);
        this.adThumbs = (RelativeLayout) rootView.findViewById(R.id.playback_ad_thumbs);
        this.adFeedBack = (RelativeLayout) rootView.findViewById(R.id.ad_thanks_for_feedback);

        this.progressBarRestartTv = rootView.findViewById(R.id.progressBarRestartTv);
        this.seekBarRestartTvUnPaused = rootView.findViewById(R.id.seekBarRestartTvUnPaused);
        // Turning the view 180 degrees about its centre mirrors it, so its progress is drawn from
        // the right edge towards the left. This call also throws NullPointerException if the
        // layout lacks the seekBarRestartTvUnPaused id.
        this.seekBarRestartTvUnPaused.setRotation(180);
        this.progressBarCUTv = rootView.findViewById(R.id.progressBarCUTv);
        // Assigned here even though the field is declared further down, because a final field only
        // has to be set exactly once in the constructor, wherever it is declared.
        this.seekerTSTVPL = (SeekerView) rootView.findViewById(R.id.player_seeker_tstvpl);
    }

    /**
     * Each concrete holder builds its own info view for the given container and returns it.
     */
    public abstract View inflateInfoView(ViewGroup container);

    /**
     * Overrides from the player library's base holder hand back the references cached in the
     * constructor without doing another lookup.
     */
    @Override
    public View getContainerSurface() {
        return containerSurface;
    }

    @Override
    public AspectRatioSurfaceView getSurface() {
        return surface;
    }

    @Override
    public RelativeLayout getContainerOsd() {
        return containerOsd;
    }

    @Override
    public RelativeLayout getContainerAd() {
        return containerAd;
    }


    @Override
    public RelativeLayout getAdThumbs() {
        return adThumbs;
    }

    @Override
    public RelativeLayout getAdFeedBack() {
        return adFeedBack;
    }

    @Override
    public RelativeLayout getContainerVisitAdvertiser() {return containerVisitAdvertiser; }

    @Override
    public View getButtonThumbUp() {
        return buttonThumbUp;
    }

    @Override
    public View getButtonThumbDown() {
        return buttonThumbDown;
    }

    @Override
    public View getButtonVisitAdvertiser() {
        return buttonVisitAdvertiser;
    }


    /**
     * Unlike the overrides above, these getters are added by this class and reach only callers
     * that know this subclass type.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public SeekBar getSeekBarMultipleColor() {
        return seekBarMultipleColor;
    }

    public FrameLayout getSeekBarParentLayout() {
        return seekBarParentLayout;
    }

    public View getSeekBarDefaultBackground() {
        return seekBarDefaultBackground;
    }

    public TextView getTextStartTime() {
        return textStartTime;
    }

    public TextView getTextEndTime() {
        return textEndTime;
    }

    public ImageView getButtonPlayPause() {
        return buttonPlayPause;
    }

    public View getButtonJumpBack() {
        return buttonJumpBack;
    }

    public View getButtonClose() {
        return buttonClose;
    }

    public ImageView getButtonMenu() {
        return buttonMenu;
    }

    public View getButtonVolume() {
        return buttonVolume;
    }

    /**
     * Declared among the getters but still bound in the constructor along with the other views.
     */
    private final SeekerView seekerTSTVPL;

    public ProgressBar getProgressBarRestartTv() {
        return progressBarRestartTv;
    }

    public SeekBar getSeekBarRestartTvUnPaused() {
        return seekBarRestartTvUnPaused;
    }

    public ProgressBar getProgressBarCUTv() {
        return progressBarCUTv;
    }

    public SeekerView getSeekerTSTVPL() {
        return seekerTSTVPL;
    }

}
