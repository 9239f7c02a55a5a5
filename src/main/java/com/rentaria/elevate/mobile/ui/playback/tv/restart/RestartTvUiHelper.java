/*
 * Wires the player screen controls for restart TV playback: click handlers for subtitles, close,
 * options menu, volume, jump-back and play/pause, plus brand tinting of the progress bars.
 * setupListeners tints the bars first, then attaches each handler. The jump-back handler is chosen
 * once, at setup, from a stored preference flag. The isFFWDEnabled flag given at construction
 * decides which bars get tinted and whether showControls switches between the buffer progress bar
 * and the unpaused seek bar. Bookmark state comes from the shared BookMarkUtils instance and is
 * cast to RestartTvBookMark, so the current bookmark must be of that type.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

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
import com.rentaria.elevate.mobile.ui.playback.base.restart.RestartTvJumpPositionReader;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.OsdHandler;
import com.caldelio.player.player.base.PlayerAdapter;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.base.listeners.PlayClickListener;
import com.caldelio.player.player.base.skipback.RestartTvJumpButtonClickListener;

import java.util.concurrent.TimeUnit;

public class RestartTvUiHelper extends
    BasePlayerUiHelper<BaseViewHolder>{
  /**
   * Receives play requests when the play/pause button is clicked while the adapter is not playing.
   */
  private PlayClickListener playClickListener;
  /**
   * Set once at construction; picks the branch in applyTheme and gates the bar switching in
   * showControls.
   */
  private boolean isFFWDEnabled;

  public RestartTvUiHelper(FragmentBasePlayer playerFragment, BaseViewHolder viewHolder,
                           BaseProgressHandler progressHandler,
                           OsdHandler.VisibilityOverride visibilityOverride,
                           PlayClickListener playClickListener,
                           boolean isFFWDEnabled) {
    super(playerFragment, viewHolder, progressHandler, visibilityOverride);
    this.playClickListener = playClickListener;
    this.isFFWDEnabled = isFFWDEnabled;
  }

  /**
   * This override and the three after it only delegate to the base class accessors.
   */
  @Override public FragmentBasePlayer getFragmentBasePlayer() {
    return super.getFragmentBasePlayer();
  }

  @Override public BaseViewHolder getViewHolder() {
    return super.getViewHolder();
  }

  @Override public OsdHandler getOsdHandler() {
    return super.getOsdHandler();
  }

  @Override public BaseProgressHandler getProgressHandler() {
    return super.getProgressHandler();
  }

  @Override public void setupListeners(){
    // Tints the bars on every setup, the same call that updateBranding makes.
    applyTheme();

    // Focusable in touch mode lets the root view take focus at once, and the OSD handler is then
    // told of system UI visibility changes.
    getViewHolder().getView().setFocusableInTouchMode(true);
    viewHolder.getView().requestFocus();
    viewHolder.getView().setOnSystemUiVisibilityChangeListener(getOsdHandler());

    // Tapping the subtitle area toggles the on-screen display rather than acting on the subtitles.
    viewHolder.getSubtitleView().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        getOsdHandler().toggleOsdVisibility();
      }
    });

    viewHolder.getButtonClose().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        getFragmentBasePlayer().getActivity().finish();
      }
    });

    viewHolder.getButtonMenu().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        DialogPlayerOptions dialogPlayerOptions =
            DialogPlayerOptions.getInstance(ProductSubType.RESTART_TV,true);
        // Request code 0 with the player fragment as target, so that fragment receives the
        // dialog's result.
        dialogPlayerOptions.setTargetFragment(getFragmentBasePlayer(), 0);
        dialogPlayerOptions.show(getFragmentBasePlayer().getFragmentManager(), "DialogPlayerOptions");
      }
    });

    viewHolder.getButtonVolume().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
          // only brings up the system volume UI, the level stays the same
          audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
      }
    });

    // Reader and executor are built on each setup but are used only by the listener in the else
    // branch below.
    RestartTvJumpPositionReader reader = new RestartTvJumpPositionReader(getFragmentBasePlayer().getPlayerAdapter());
    JumpExecutor executor = new JumpExecutor(getFragmentBasePlayer(), viewHolder, getOsdHandler(), getProgressHandler());

    // With the server-side flag on, jump-back runs inline against the adapter's real position;
    // otherwise RestartTvJumpButtonClickListener handles a -15 step through the reader and
    // executor.
    if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
      // jump back 15 seconds, clamped at the start of the stream
      viewHolder.getButtonJumpBack().setOnClickListener(v -> {
        PlayerAdapter playerAdapter = getFragmentBasePlayer().getPlayerAdapter();
        long position = playerAdapter.getRealPosition();
        // Example: at position 20000 ms the stream seeks to 5000; at 15000 the sum is 0, which is
        // not above 0, so the else branch seeks to 0.
        if ((position + -15000L) > 0) {
          RestartTvBookMark bookMark = (RestartTvBookMark)BookMarkUtils.getInstance(App.get()).getBookMark();
          // The bookmark's watched time moves back by the same 15000 ms, floored at 0: 40000
          // becomes 25000 and 10000 becomes 0.
          bookMark.setWatchedTime(bookMark.getWatchedTime() +
              (-15000L) >= 0 ?
              bookMark.getWatchedTime() +
                  (-15000L) : 0);
          playerAdapter.seek(position + -15000L);
        } else {
          RestartTvBookMark bookMark = (RestartTvBookMark)BookMarkUtils.getInstance(App.get()).getBookMark();
          // Same floor at 0 as above, with the condition inverted.
          bookMark.setWatchedTime(bookMark.getWatchedTime() +
              (-15000L) < 0 ?
              0 : bookMark.getWatchedTime() +
                  (-15000L));
          playerAdapter.seek(0);
        }
      });
    } else {
      viewHolder.getButtonJumpBack()
          .setOnClickListener(new RestartTvJumpButtonClickListener(-15, reader, executor));
    }
    // Play/pause is wired last, through the overridable setPlayPauseClick.
    setPlayPauseClick();
  }

  @Override public void updateBranding(boolean isBrandingUpdated) {
    applyTheme();
  }

  public void displayLoading() {
    viewHolder.getProgressBar().setVisibility(View.VISIBLE);
    showOsd();
  }

  public void showControls() {
    // Play/pause and jump-back are made visible but left disabled; this method does not enable
    // them.
    viewHolder.getButtonPlayPause().setEnabled(false);
    viewHolder.getButtonJumpBack().setVisibility(View.VISIBLE);
    viewHolder.getButtonJumpBack().setEnabled(false);
    RestartTvBookMark bookMark = (RestartTvBookMark)BookMarkUtils.getInstance(App.get()).getBookMark();
    // When the paused time has reached the pause buffer size, for example 300000 of 300000 ms, the
    // unpaused seek bar replaces the buffer progress bar; below that the progress bar stays. In
    // fast-forward mode neither bar is touched.
    long bufferRemain = bookMark.getPausedTime();
    if (!isFFWDEnabled) {
      if (bufferRemain >= bookMark.getPauseTVBuffer()) {
        viewHolder.getProgressBarRestartTv().setVisibility(View.GONE);
        viewHolder.getSeekBarRestartTvUnPaused().setVisibility(View.VISIBLE);
      } else {
        viewHolder.getProgressBarRestartTv().setVisibility(View.VISIBLE);
        viewHolder.getSeekBarRestartTvUnPaused().setVisibility(View.GONE);
      }
    }
    viewHolder.getButtonPlayPause().setVisibility(View.VISIBLE);
  }

  private void showOsd(){
    getOsdHandler().showOSD();
  }

  private void applyTheme() {
    if (!isFFWDEnabled) {
      // SRC_ATOP replaces the buffer layer's color with the brand highlight while keeping the
      // layer's shape.
      PorterDuff.Mode filter = PorterDuff.Mode.SRC_ATOP;
      LayerDrawable layerDrawable =
          (LayerDrawable) viewHolder.getProgressBarRestartTv().getProgressDrawable();
      Drawable bufferLayer = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);

      bufferLayer.setColorFilter(
          (App.get()).getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getProgressBarRestartTv().getContext()), filter);

      // Writes the tinted layer back under the same id.
      layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, bufferLayer);
    } else {
      // In fast-forward mode the progress layers of both seek bars are multiplied by the highlight
      // color, and the TSTVPL seeker's open left track gets the same color.
      LayerDrawable seekMultiLayerDrawable =
          (LayerDrawable) viewHolder.getSeekBar().getProgressDrawable();
      Drawable progressPlayer = seekMultiLayerDrawable.findDrawableByLayerId(android.R.id.progress);
      progressPlayer.setColorFilter(
          (App.get()).getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBar().getContext()),
          PorterDuff.Mode.MULTIPLY);
      LayerDrawable layerDrawable =
          (LayerDrawable) viewHolder.getSeekBarMultipleColor().getProgressDrawable();
      Drawable paused = layerDrawable.findDrawableByLayerId(android.R.id.progress);
      paused.setColorFilter(
          (App.get()).getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()),
          PorterDuff.Mode.MULTIPLY);
      viewHolder.getSeekerTSTVPL().setTrackLeftOpenColor(
          (App.get()).getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()));
    }
  }

  @Override
  protected void setPlayPauseClick() {
    // throttleFirst lets only the first click in each one-second window through, so rapid taps
    // cannot toggle twice. The playing state is read at click time: a playing stream gets the
    // pause drawable and is paused, otherwise the play icon is set and the play listener is asked
    // to resume.
    RxView.clicks(viewHolder.getButtonPlayPause())
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(o -> {
          if (getFragmentBasePlayer().getPlayerAdapter().isPlaying()) {
            viewHolder.getButtonPlayPause().setImageResource(R.drawable.pause);
            getFragmentBasePlayer().pauseStream();
          } else {
            viewHolder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
            playClickListener.onPlayMediaClicked();
          }
        });
  }
}
