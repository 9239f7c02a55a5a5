/*
 * Wires the on-screen controls of the VOD player and keeps their look in sync with playback state
 * and branding. setupListeners attaches the handlers: OSD toggling, a 15-second jump back,
 * play/pause, close, the options menu and the system volume panel. Each handler reads and acts on
 * shared state from the base class: the view holder, the OSD handler, the fragment's player
 * adapter and the progress handler. Other methods switch control visibility for paused and playing
 * states and tint the seek bars with the theme highlight colour. The nested VisibilityOverride
 * stops the OSD from hiding while the loading spinner is shown.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.ui.playback.DialogPlayerOptions;
import com.rentaria.elevate.mobile.ui.playback.base.BaseViewHolder;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.OsdHandler;
import com.caldelio.player.player.base.OsdVisibilityOverride;
import com.caldelio.player.player.base.PlayPauseClickListener;
import com.caldelio.player.player.base.PlayerAdapter;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class VodUiHelper extends BasePlayerUiHelper<BaseViewHolder> {

    public VodUiHelper(FragmentBasePlayer fragmentBasePlayer, BaseViewHolder viewHolder,
                       BaseProgressHandler progressHandler,
                       OsdHandler.VisibilityOverride visibilityOverride) {

        super(fragmentBasePlayer, viewHolder, progressHandler, visibilityOverride);
    }


    /**
     * The root view is made focusable in touch mode and given focus so it receives input; the OSD
     * handler also follows system UI visibility changes.
     */
    @Override
    public void setupListeners() {
        // Setup OSD listeners for touch support
        viewHolder.getView().setFocusableInTouchMode(true);
        viewHolder.getView().requestFocus();
        viewHolder.getView().setOnSystemUiVisibilityChangeListener(getOsdHandler());

        // Tapping the subtitle area flips the OSD between shown and hidden.
        viewHolder.getSubtitleView().setOnClickListener(view -> getOsdHandler().toggleOsdVisibility());

        // Jump back: the target is the real position minus 15000. If that is above the seeker's
        // minimum open value, it seeks straight there. Otherwise the target is offset by the
        // program start timestamp and compared against where the buffer begins.
        viewHolder.getButtonJumpBack().setOnClickListener(view -> {
            PlayerAdapter playerAdapter = getFragmentBasePlayer().getPlayerAdapter();
            long OffestPostionPlayer = playerAdapter.getRealPosition();
            long minPosition = viewHolder.getSeekerTSTVPL().getMinOpenValue();
            Timber.d("currentPosition %s", OffestPostionPlayer);
            // Example: with a real position of 40000 and a minimum of 10000, the target is 25000,
            // which is above the minimum, so the player seeks to 25000.
            long targetPosition = OffestPostionPlayer + -15000L;
            if (targetPosition > minPosition) {
                Timber.d("targetPosition %s", targetPosition);
                playerAdapter.seek(targetPosition);
            } else {
                long startProgramTime = getFragmentBasePlayer().getProgressHandler().getProgressReader().getStartProgramTimestamp();
                long startTime = getProgressHandler().getBufferStartTime();
                long mTargetPostion = targetPosition + startProgramTime;
                // Case: the buffer starts after the program start. It seeks to the target only if
                // the offset target lies past the buffer start; otherwise it clamps to the
                // minimum.
                if (startTime > startProgramTime) {
                    if (mTargetPostion > startTime) {
                        Timber.w("targetPosition %s", targetPosition);
                        playerAdapter.seek(targetPosition);
                    } else {
                        Timber.w("targetPosition is minPosition %s", minPosition);
                        playerAdapter.seek(minPosition);
                    }
                } else {
                    // Case: the buffer begins less than 30000 before the program start, for
                    // example a program start of 100000 and a buffer start of 80000, a gap of
                    // 20000. If the offset target does not pass the program start, it clamps to
                    // the minimum.
                    if (startProgramTime - startTime < 30000L) {
                        if (mTargetPostion > startProgramTime) {
                            Timber.w("targetPosition %s", targetPosition);
                            playerAdapter.seek(targetPosition);
                        } else {
                            Timber.w("targetPosition is minPosition %s", minPosition);
                            playerAdapter.seek(minPosition);
                        }
                    } else {
                        // Case: the buffer reaches back 30000 or more before the program start.
                        // Same seek as above when the offset target is past the program start;
                        // otherwise it hands the raw target and buffer start to
                        // jumpPreviousProgram instead of clamping.
                        if (mTargetPostion > startProgramTime) {
                            Timber.w("targetPosition %s", targetPosition);
                            playerAdapter.seek(targetPosition);
                        } else {
                            Timber.w("targetPosition is minPosition %s", minPosition);
                            // jump back into the previous program
                            getFragmentBasePlayer().jumpPreviousProgram(targetPosition, startTime);
                        }
                    }
                }
            }
        });

        // Play/pause uses its own throttled Rx click stream rather than a plain listener.
        setPlayPauseClick();

        viewHolder.getButtonClose().setOnClickListener(view ->
                getFragmentBasePlayer().getActivity().finish());

        // The dialog flag is true when the distance from the real position to the seeker's maximum
        // open value is at least 10000. For example, a maximum of 50000 and a position of 38000
        // give 12000, so the flag is true.
        viewHolder.getButtonMenu().setOnClickListener(view -> {
            long positionRealEpg = getFragmentBasePlayer().getPlayerAdapter().getRealPosition();
            long maxPostion = viewHolder.getSeekerTSTVPL().getMaxOpenValue();
            boolean timeFF10minutes = false;
            if (maxPostion - positionRealEpg >= 10000L) {
                timeFF10minutes = true;
            }
            DialogPlayerOptions dialogPlayerOptions =
                    DialogPlayerOptions.getInstance(ProductSubType.NDVR, timeFF10minutes);
            // Making the player fragment the target fragment lets the dialog send its choices back
            // to it, using request code 0.
            dialogPlayerOptions.setTargetFragment(getFragmentBasePlayer(), 0);
            dialogPlayerOptions.show(
                    getFragmentBasePlayer().getFragmentManager(), "DialogPlayerOptions");

        });

        viewHolder.getButtonVolume().setOnClickListener(v -> {
            // ADJUST_SAME with FLAG_SHOW_UI opens the system volume panel without changing the
            // level. getSystemService may return null, hence the check.
            AudioManager audioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
        });
    }

    @Override
    protected void setPlayPauseClick() {
        // throttleFirst lets the first tap in each one-second window through and drops the others,
        // so rapid taps cannot toggle playback several times. The icon is then chosen from
        // isPlaying as read right after the toggle.
        RxView.clicks(viewHolder.getButtonPlayPause())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                            new PlayPauseClickListener(getFragmentBasePlayer()).onClick();
                            if (getFragmentBasePlayer().getPlayerAdapter().isPlaying()) {
                                viewHolder.getButtonPlayPause().setImageResource(R.drawable.pause);
                            } else {
                                viewHolder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
                            }
                        }
                );
    }

    @Override
    public void updateBranding(boolean portrait) {
        // The orientation flag is passed straight on to applyTheme.
        applyTheme(portrait);
    }

    private void showOsd() {
        getOsdHandler().showOSD();
    }

    /**
     * Disabling also swaps in the gray icon, so the button's look matches its enabled state.
     */
    public void setEnabledMenuButton(boolean isEventHandler) {
        viewHolder.getButtonMenu().setEnabled(isEventHandler);
        viewHolder.getButtonMenu().setImageResource(isEventHandler ? R.drawable.dots_menu : R.drawable.dots_menu_gray);

    }

    /**
     * Forcing the OSD on here works with VisibilityOverride, which then keeps it up for as long as
     * the progress bar is shown.
     */
    public void displayLoading() {
        viewHolder.getProgressBar().setVisibility(View.VISIBLE);
        showOsd();
    }

    /**
     * Paused: play/pause and jump back are shown and enabled, and the default seek bar background
     * is hidden when server-side TSTVPL is on. Playing: those two buttons are only hidden, not
     * disabled, and the seek bar is shown.
     */
    public void setVisibilityPauseControls(boolean isPause) {
        if (isPause) {
            viewHolder.getButtonPlayPause().setEnabled(true);
            viewHolder.getButtonJumpBack().setEnabled(true);
            if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
                viewHolder.getSeekBarDefaultBackground().setVisibility(View.GONE);
            } else {
                viewHolder.getSeekBarDefaultBackground().setVisibility(View.VISIBLE);
            }
            viewHolder.getButtonPlayPause().setVisibility(View.VISIBLE);
            viewHolder.getButtonJumpBack().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getSeekBar().setVisibility(View.VISIBLE);
            viewHolder.getButtonPlayPause().setVisibility(View.GONE);
            viewHolder.getButtonJumpBack().setVisibility(View.GONE);
            viewHolder.getSeekBarDefaultBackground().setVisibility(View.GONE);
        }
    }

    /**
     * Both seek bar progress drawables must be LayerDrawables that contain an
     * android.R.id.progress layer; otherwise the cast throws, or the null lookup result fails.
     * MULTIPLY tints the progress layer with the highlight colour, which is also used for the
     * TSTVPL seeker's left open track.
     */
    public void applyTheme(boolean isPortrait) {
        ((LayerDrawable)viewHolder.getSeekBar().getProgressDrawable())
                .findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(
                        App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBar().getContext()),
                        PorterDuff.Mode.MULTIPLY);

        ((LayerDrawable) viewHolder.getSeekBarMultipleColor().getProgressDrawable())
                .findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(
                        App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()),
                        PorterDuff.Mode.MULTIPLY);
        viewHolder.getSeekerTSTVPL().setTrackLeftOpenColor(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()));
    }


    /**
     * Keeps the OSD visible while the progress bar is shown.
     */
    public static class VisibilityOverride extends OsdVisibilityOverride<BaseViewHolder> {

        public VisibilityOverride(BaseViewHolder viewHolder) {
            super(viewHolder);
        }

        @Override
        public boolean preventHideOsd() {
            // isShown is true only when the bar and all of its ancestors are visible, so a hidden
            // parent also lets the OSD hide.
            return getViewHolder().getProgressBar().isShown();
        }
    }
}
