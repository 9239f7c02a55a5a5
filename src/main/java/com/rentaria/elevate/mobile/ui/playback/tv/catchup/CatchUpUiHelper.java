/*
 * Sets up the catch-up player controls: theme colours on the progress bars, click handlers for the
 * close, menu, volume and subtitle areas, a jump-back of fifteen units, and a throttled play/pause
 * button. isFFWDEnabled picks which progress views get themed and whether showControls reveals the
 * catch-up progress bar. How jump-back works is chosen once in setupListeners, from a shared
 * preference read at that moment.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.ui.playback.DialogPlayerOptions;
import com.rentaria.elevate.mobile.ui.playback.base.BaseViewHolder;
import com.rentaria.elevate.mobile.ui.playback.base.JumpExecutor;
import com.rentaria.elevate.mobile.ui.playback.base.catchup.CatchUpJumpPositionReader;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.OsdHandler;
import com.caldelio.player.player.base.PlayerAdapter;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.listeners.PlayClickListener;
import com.caldelio.player.player.base.skipback.CatchUpJumpButtonClickListener;

import java.util.concurrent.TimeUnit;

public class CatchUpUiHelper extends BasePlayerUiHelper<BaseViewHolder> {

  /**
   * Called when play/pause is tapped while the adapter is not playing.
   */
  private PlayClickListener playClickListener;


  /**
   * Fixed at construction; false themes and shows the catch-up progress bar, while true themes the
   * seek bars instead.
   */
  private boolean isFFWDEnabled;

  /**
   * @param fragmentBasePlayer fragment
   * @param viewHolder Viewholder
   * @param progressHandler progress handler
   * @param visibilityOverride override
   */
  public CatchUpUiHelper(FragmentBasePlayer fragmentBasePlayer,
                                BaseViewHolder viewHolder,
                                BaseProgressHandler progressHandler,
                                OsdHandler.VisibilityOverride visibilityOverride,
                         PlayClickListener  playClickListener,
                         boolean isFFWDEnabled) {
    super(fragmentBasePlayer, viewHolder, progressHandler, visibilityOverride);

    this.playClickListener = playClickListener;
    this.isFFWDEnabled = isFFWDEnabled;
  }

  @Override
  public FragmentBasePlayer getFragmentBasePlayer() {
    return super.getFragmentBasePlayer();
  }

  @Override
  public BaseViewHolder getViewHolder() {
    return super.getViewHolder();
  }

  @Override
  public OsdHandler getOsdHandler() {
    return super.getOsdHandler();
  }

  @Override
  public BaseProgressHandler getProgressHandler() {
    return super.getProgressHandler();
  }

  @Override
  public void setupListeners() {
    // The theme is applied here and again on each updateBranding call.
    applyTheme();


    // Catch clicks on the whole layout.

    viewHolder.getView().setFocusableInTouchMode(true);
    // The root view takes focus in touch mode so that it receives input.
    viewHolder.getView().requestFocus();

    // Set system visibility listener.
    viewHolder.getView().setOnSystemUiVisibilityChangeListener(getOsdHandler());

    // Catch clicks on the layout, OSD should be hidden in menu bar is hidden,
    // but shown in menu bar is shown.
    viewHolder.getSubtitleView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getOsdHandler().toggleOsdVisibility();
      }
    });

    viewHolder.getButtonClose().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Close finishes the whole hosting activity, not just the fragment.
        getFragmentBasePlayer().getActivity().finish();
      }
    });

    viewHolder.getButtonMenu().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the options dialog for CUTV; the target fragment with request code 0 routes its
        // results back to the player fragment.
        DialogPlayerOptions frag = DialogPlayerOptions.getInstance(ProductSubType.CUTV, true);
        frag.setTargetFragment(getFragmentBasePlayer(), 0);
        frag.show(getFragmentBasePlayer().getFragmentManager(), "DialogPlayerOptions");
      }
    });

    viewHolder.getButtonVolume().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AudioManager audio = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
          // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing the
          // volume; the null check covers a missing audio service.
          audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
              AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
      }
    });

    CatchUpJumpPositionReader jumpPositionReader = new CatchUpJumpPositionReader(getFragmentBasePlayer().getPlayerAdapter());
    JumpExecutor jumpExecutor = new JumpExecutor(getFragmentBasePlayer(), viewHolder, getOsdHandler(), getProgressHandler());

    // The preference is read once here, so changing it later has no effect until setupListeners
    // runs again.
    if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()){
      viewHolder.getButtonJumpBack().setOnClickListener(v -> {
        PlayerAdapter playerAdapter = getFragmentBasePlayer().getPlayerAdapter();
        // From 40000 the target is 25000; from 9000 it would be -6000, so the seek goes to 0.
        long newPosition = playerAdapter.getRealPosition() + -15_000L;

        if(newPosition > 0){
          playerAdapter.seek(newPosition);
        } else{
          playerAdapter.seek(0);
        }
      });
    }else {
      // Otherwise the CatchUpJumpButtonClickListener handles the click with offset -15, reading
      // the position through jumpPositionReader and jumping through jumpExecutor.
      viewHolder.getButtonJumpBack().setOnClickListener(new CatchUpJumpButtonClickListener(-15, jumpPositionReader, jumpExecutor));

    }

    setPlayPauseClick();
  }

  @Override
  public void updateBranding(boolean hasFreeBasic) {
    // Rebranding re-applies the highlight colours.
    applyTheme();
  }

  public void displayLoading() {
    viewHolder.getProgressBar().setVisibility(View.VISIBLE);
    showOsd();
  }

  public void showControls() {
    // The buttons become visible but stay disabled here.
    viewHolder.getButtonPlayPause().setEnabled(false);
    viewHolder.getButtonJumpBack().setVisibility(View.VISIBLE);
    viewHolder.getButtonJumpBack().setEnabled(false);
    viewHolder.getButtonPlayPause().setVisibility(View.VISIBLE);
    // The catch-up progress bar is shown only in the same case that applyTheme tints it.
    if(!isFFWDEnabled)
      viewHolder.getProgressBarCUTv().setVisibility(View.VISIBLE);
  }

  private void showOsd() {
    getOsdHandler().showOSD();
  }

  /**
   * Apply themes
   */
  private void applyTheme() {

    if(!isFFWDEnabled) {
      PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
      // The casts expect LayerDrawable progress drawables and throw ClassCastException otherwise.
      LayerDrawable progressBarDrawable = (LayerDrawable) viewHolder.getProgressBarCUTv().getProgressDrawable();

      // Only the progress layer is tinted with SRC_ATOP, so the background layers keep their
      // colours.
      Drawable progressDrawable = progressBarDrawable.findDrawableByLayerId(android.R.id.progress);
      progressDrawable.setColorFilter(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getProgressBarCUTv().getContext()), mode);
      progressBarDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
    }else{
      LayerDrawable layerDrawable = (LayerDrawable) viewHolder.getSeekBar().getProgressDrawable();
      Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
      // Both seek bars are tinted with MULTIPLY, and the TSTVPL seeker's left track uses the same
      // highlight colour.
      progress.setColorFilter(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBar().getContext()), PorterDuff.Mode.MULTIPLY);

      LayerDrawable layerDrawableMultipleColor = (LayerDrawable) viewHolder.getSeekBarMultipleColor().getProgressDrawable();
      Drawable progressMultipleColor = layerDrawableMultipleColor.findDrawableByLayerId(android.R.id.progress);
      progressMultipleColor.setColorFilter(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()), PorterDuff.Mode.MULTIPLY);

      viewHolder.getSeekerTSTVPL().setTrackLeftOpenColor(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()));

    }

  }

  @Override
  protected void setPlayPauseClick() {
    // throttleFirst lets only the first click in each one-second window through; clicks at 0, 0.4
    // and 1.2 s act at 0 and 1.2 s.
    RxView.clicks(viewHolder.getButtonPlayPause())
            .throttleFirst(1, TimeUnit.SECONDS) // To avoid repeated clicks
            .subscribe(unit -> {
      // When playing, the click pauses and stores the current real position as the bookmark's
      // paused timestamp.
      if (getFragmentBasePlayer().getPlayerAdapter().isPlaying()) {
        viewHolder.getButtonPlayPause().setImageResource(R.drawable.pause);
        getFragmentBasePlayer().pauseStream();
        BookMarkUtils.getInstance(App.get()).getBookMark()
                .updatePausedTimestamp(getFragmentBasePlayer().getPlayerAdapter().getRealPosition());
      } else {
        // When not playing, starting playback is left to playClickListener.
        viewHolder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
        playClickListener.onPlayMediaClicked();//tap Here to Play
      }
    });
  }
}
