/*
 * Wires the player's on-screen controls to playback actions and keeps them styled and visible.
 * setupListeners ties the root view to the OSD handler, then gives each button its handler: jump
 * back, play/pause, close, options menu and volume. The jump-back handler depends on the
 * server-side timeshift preference: when it is on, a seek target is computed here from the seeker
 * window and program timestamps, otherwise the jump goes to JumpButtonClickListener. applyTheme
 * tints the seek bars with the branding highlight colour, and VisibilityOverride keeps the OSD
 * from hiding while the loading progress bar is shown.
 */
package com.rentaria.elevate.mobile.ui.playback.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.ui.playback.DialogPlayerOptions;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.JumpButtonClickListener;
import com.caldelio.player.player.base.OsdHandler;
import com.caldelio.player.player.base.OsdVisibilityOverride;
import com.caldelio.player.player.base.PlayPauseClickListener;
import com.caldelio.player.player.base.PlayerAdapter;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class UiHelper extends BasePlayerUiHelper<BaseViewHolder> {

    public UiHelper(FragmentBasePlayer fragmentBasePlayer, BaseViewHolder viewHolder, BaseProgressHandler progressHandler, OsdHandler.VisibilityOverride visibilityOverride) {
        super(fragmentBasePlayer, viewHolder, progressHandler, visibilityOverride);
    }

    @Override
    public void setupListeners() {
        // A view must be focusable in touch mode for requestFocus to succeed while the device is
        // in touch mode, so this flag has to be set first.
        viewHolder.getView().setFocusableInTouchMode(true);
        viewHolder.getView().requestFocus();
        viewHolder.getView().setOnSystemUiVisibilityChangeListener(getOsdHandler());

        viewHolder.getSubtitleView().setOnClickListener((View v) -> getOsdHandler().toggleOsdVisibility());
        // These two objects are only used by the fallback jump-back listener, but they are built
        // on both paths.
        JumpPositionReader jumpPositionReader = new JumpPositionReader(viewHolder);
        JumpExecutor jumpExecutor = new JumpExecutor(getFragmentBasePlayer(), viewHolder, getOsdHandler(), getProgressHandler());

        // The preference is read once, when listeners are set up, so changing it later does not
        // swap the jump-back handler already attached.
        if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
            viewHolder.getButtonJumpBack().setOnClickListener(v -> {
                PlayerAdapter playerAdapter = getFragmentBasePlayer().getPlayerAdapter();
                long currentPosition = playerAdapter.getRealPosition();
                // The seeker's lowest open value is the earliest position the player can seek to,
                // and it is used as the clamp when the target falls before it.
                long mMinPosition = viewHolder.getSeekerTSTVPL().getMinOpenValue();
                Timber.d("currentPosition %s", currentPosition);
                // Jump back 15 seconds from the current position
                long targetPosition = currentPosition + -15000L;
                // A target exactly equal to the minimum is not seeked directly; it goes through
                // the timestamp checks below.
                if (targetPosition > mMinPosition) {
                    Timber.d("targetPosition %s", targetPosition);
                    // Seek in the timeshift
                    playerAdapter.seek(targetPosition);
                } else {
                    // The targetPosition is smaller than the play buffer window position
                    long liveProgramTimestamp = getFragmentBasePlayer().getProgressHandler().getProgressReader().getStartProgramTimestamp();
                    long bufferTimestamp = getProgressHandler().getBufferStartTime();
                    // Target position as a timestamp
                    long targetTimestamp = targetPosition + liveProgramTimestamp;
                    // The buffer begins after the program start, so the buffer start, not the
                    // program start, is the limit the target is checked against.
                    if (bufferTimestamp > liveProgramTimestamp) {
                        // Buffer window starts after the program start
                        if (targetTimestamp > bufferTimestamp) {
                            Timber.w("targetPosition %s", targetPosition);
                            // The targetPosition is larger than the buffer window position
                            // Seek in the timeshift
                            playerAdapter.seek(targetPosition);
                        } else {
                            // Start of the buffer window is larger than the target position
                            // Play from the real window start of the player time
                            Timber.w("targetPosition is minPosition %s", mMinPosition);
                            playerAdapter.seek(mMinPosition);
                        }
                    } else {
                        // The buffer begins at or before the program start. When it begins less
                        // than 30 s earlier, a target before the program start is clamped to the
                        // minimum. With the example above and a buffer start of 995,000, the gap
                        // is 5,000, and 997,000 is not after 1,000,000, so playback seeks to 0.
                        if (liveProgramTimestamp - bufferTimestamp < 30000L) {
                            // Buffer window starts less than 30 seconds before the program start
                            if (targetTimestamp > liveProgramTimestamp) {
                                Timber.w("targetPosition %s", targetPosition);
                                // Seek in the timeshift
                                playerAdapter.seek(targetPosition);
                            } else {
                                Timber.w("targetPosition is minPosition %s", mMinPosition);
                                // Position playback from the beginning in player time
                                playerAdapter.seek(mMinPosition);
                            }
                        } else {
                            // The buffer reaches at least 30 s before the program start, so a
                            // target before the program start leaves the current program instead
                            // of being clamped.
                            if (targetTimestamp > liveProgramTimestamp) {
                                Timber.w("targetPosition %s", targetPosition);
                                playerAdapter.seek(targetPosition);
                            } else {
                                // The target time is before the program start
                                // Jump back into the previous program
                                Timber.w("targetPosition is minPosition %s", mMinPosition);
                                // This is the only branch that changes program. With a buffer
                                // start of 900,000, the example calls jumpPreviousProgram(-3000,
                                // 900000) with the negative relative target.
                                getFragmentBasePlayer().jumpPreviousProgram(targetPosition, bufferTimestamp);
                            }
                        }
                    }
                }
            });
        } else {
            viewHolder.getButtonJumpBack().setOnClickListener(new JumpButtonClickListener(-15, jumpPositionReader, jumpExecutor));
        }
        setPlayPauseClick();

        // Closing ends the whole host activity, not just the player fragment.
        viewHolder.getButtonClose().setOnClickListener(v -> getFragmentBasePlayer().getActivity().finish());
        viewHolder.getButtonMenu().setOnClickListener(v -> {
            long currentPosition = getFragmentBasePlayer().getPlayerAdapter().getRealPosition();
            // Jump back is offered only when at least 10 s lie between the position and the
            // seeker's upper open value. For example, a maximum of 60,000 and a position of 52,000
            // leave 8,000, so it is hidden.
            boolean showJumpBack = (viewHolder.getSeekerTSTVPL().getMaxOpenValue() - currentPosition) >= 10_000L;
            DialogPlayerOptions df = DialogPlayerOptions.getInstance(ProductSubType.PLTV, showJumpBack);
            // The player fragment is set as the dialog's target fragment so the dialog can reach
            // it.
            df.setTargetFragment(getFragmentBasePlayer(), 0);
            df.show(getFragmentBasePlayer().getFragmentManager(), "DialogPlayerOptions");
        });

        viewHolder.getButtonVolume().setOnClickListener(v -> {
            AudioManager audioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // ADJUST_SAME leaves the volume unchanged, and FLAG_SHOW_UI brings up the system
                // volume panel so the user adjusts it there.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
        });
    }

    @Override
    protected void setPlayPauseClick() {
        // throttleFirst lets through only the first click in each 1 s window and drops the rest,
        // so rapid taps cannot toggle playback several times.
        RxView.clicks(viewHolder.getButtonPlayPause()).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    new PlayPauseClickListener(getFragmentBasePlayer()).onClick();
                    // The icon is chosen from isPlaying read right after the toggle, so it shows
                    // the state the adapter reports at that moment.
                    if (getFragmentBasePlayer().getPlayerAdapter().isPlaying()) {
                        viewHolder.getButtonPlayPause().setImageResource(R.drawable.pause);
                    } else {
                        viewHolder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
                    }
                });
    }

    @Override
    public void updateBranding(boolean isPLTV) {
        applyTheme(isPLTV);
    }

    private void showOsd() {
        getOsdHandler().showOSD();
    }

    /**
     * Once the progress bar is visible, VisibilityOverride.preventHideOsd returns true, so the OSD
     * shown here stays up while loading.
     */
    public void displayLoading() {
        viewHolder.getProgressBar().setVisibility(View.VISIBLE);
        showOsd();
    }

    public void setEnabledMenuButton(boolean isEnabled) {
        viewHolder.getButtonMenu().setEnabled(isEnabled);
        viewHolder.getButtonMenu().setImageResource(isEnabled ? R.drawable.dots_menu : R.drawable.dots_menu_gray);
    }

    /**
     * When controls are shown, the default seek bar background appears only when server-side
     * timeshift is off. When they are hidden, play/pause and jump back are removed from layout and
     * the plain seek bar is made visible.
     */
    public void setVisibilityPauseControls(boolean pauseControlsVisible) {
        if (pauseControlsVisible) {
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
     * Both seek bars must use a LayerDrawable with an android.R.id.progress layer, or the cast or
     * lookup fails. MULTIPLY blends the highlight colour into that layer only.
     */
    public void applyTheme(boolean isPLTV) {
        ((LayerDrawable) viewHolder.getSeekBar().getProgressDrawable()).findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBar().getContext()), PorterDuff.Mode.MULTIPLY);

        ((LayerDrawable) viewHolder.getSeekBarMultipleColor().getProgressDrawable()).findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()), PorterDuff.Mode.MULTIPLY);

        viewHolder.getSeekerTSTVPL().setTrackLeftOpenColor(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()));
    }

    public static class VisibilityOverride extends OsdVisibilityOverride<BaseViewHolder> {

        public VisibilityOverride(BaseViewHolder viewHolder) {
            super(viewHolder);
        }

        @Override
        public boolean preventHideOsd() {
            // isShown is true only while the progress bar and all of its ancestors are visible.
            return getViewHolder().getProgressBar().isShown();
        }
    }
}
