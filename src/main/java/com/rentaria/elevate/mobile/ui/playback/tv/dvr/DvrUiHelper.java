/*
 * Wires the on-screen controls of the recording player and themes its seek bars. setupListeners
 * installs the focus and OSD toggling, jump-back, throttled play/pause, close, options menu and
 * volume handlers. Jump-back uses custom clamping logic when the server-side timeshift setting is
 * on, and the shared JumpButtonClickListener otherwise. Close asks DvrDataManager whether the
 * recording has expired and shows a warning before finishing the activity. Other public methods
 * let the player show loading, enable the menu and toggle the pause controls. VisibilityOverride
 * keeps the OSD from hiding while the progress bar is shown.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.playback.DialogPlayerOptions;
import com.rentaria.elevate.mobile.ui.playback.base.BaseViewHolder;
import com.rentaria.elevate.mobile.ui.playback.base.JumpExecutor;
import com.rentaria.elevate.mobile.ui.playback.base.JumpPositionReader;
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

public class DvrUiHelper extends BasePlayerUiHelper<BaseViewHolder> {

    DvrDataManager mDvrDataManager;

    public DvrUiHelper(FragmentBasePlayer fragmentBasePlayer,
                       BaseViewHolder viewHolder,
                       BaseProgressHandler progressHandler,
                       OsdHandler.VisibilityOverride osdHandler, DvrDataManager dvrDataManager) {
        super(fragmentBasePlayer, viewHolder, progressHandler, osdHandler);
        mDvrDataManager = dvrDataManager;
    }

    @Override
    public void setupListeners() {
        // Making the root view focusable in touch mode and requesting focus lets it hold focus.
        // System UI visibility changes go to the OSD handler.
        viewHolder.getView().setFocusableInTouchMode(true);
        viewHolder.getView().requestFocus();
        viewHolder.getView().setOnSystemUiVisibilityChangeListener(getOsdHandler());
        // Tapping the subtitle area also toggles the OSD, so subtitles covering the video do not
        // block the toggle.
        viewHolder.getSubtitleView().setOnClickListener(
                view -> getOsdHandler().toggleOsdVisibility());

        JumpPositionReader jumpPositionReader = new JumpPositionReader(viewHolder);
        JumpExecutor jumpExecutor = new JumpExecutor(getFragmentBasePlayer(), viewHolder, getOsdHandler(), getProgressHandler());

        // The setting is read once here, so a later change affects jump-back only after
        // setupListeners runs again.
        if(SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
            viewHolder.getButtonJumpBack().setOnClickListener(view -> {
                PlayerAdapter playerAdapter = getFragmentBasePlayer().getPlayerAdapter();
                long currentPosition = playerAdapter.getRealPosition();
                long minPosition = ((BaseViewHolder) viewHolder).getSeekerTSTVPL().getMinOpenValue();
                final long JUMP_BACK_OFFSET = -15 * 1000L; //15 seconds
                Timber.d("currentPosition %s", currentPosition);

                // Example: position 60,000 with minimum 30,000 gives target 45,000, which is above
                // the minimum, so the player seeks straight there.
                long targetPosition = currentPosition + JUMP_BACK_OFFSET;
                if(targetPosition > minPosition) {
                    Timber.d("targetPosition %s", targetPosition);
                    playerAdapter.seek(targetPosition);
                } else {
                    // Past the minimum, the target, which is relative to program start, is made
                    // absolute by adding the program start timestamp so it can be compared with
                    // the buffer start time.
                    long liveStartProgram = getFragmentBasePlayer().getProgressHandler().getProgressReader().getStartProgramTimestamp();
                    long currentStartProgram = getProgressHandler().getBufferStartTime();
                    long updateTargetPosition = targetPosition + liveStartProgram;
                    // If the buffer begins after the program start, the absolute target must lie
                    // after the buffer start, or playback is clamped to the minimum.
                    if(currentStartProgram > liveStartProgram){
                        if(updateTargetPosition > currentStartProgram){
                            Timber.w("targetPosition %s", targetPosition);
                            playerAdapter.seek(targetPosition);
                        } else {
                            Timber.w("targetPosition is minPosition %s", minPosition);
                            playerAdapter.seek(minPosition);
                        }
                    } else if(liveStartProgram - currentStartProgram < 30000){
                        if(updateTargetPosition > liveStartProgram){
                            Timber.w("targetPosition %s", targetPosition);
                            playerAdapter.seek(targetPosition);
                        } else{
                            Timber.w("targetPosition is minPosition %s", minPosition);
                            playerAdapter.seek(minPosition);
                        }
                    } else {
                        if(updateTargetPosition > liveStartProgram){
                            Timber.w("targetPosition %s", targetPosition);
                            playerAdapter.seek(targetPosition);
                        } else {
                            Timber.w("targetPosition is minPosition %s", minPosition);
                            getFragmentBasePlayer().jumpPreviousProgram(targetPosition, currentStartProgram);
                        }
                    }
                }
            });
        } else {
            viewHolder.getButtonJumpBack().setOnClickListener(
                    new JumpButtonClickListener(-15, jumpPositionReader, jumpExecutor));
        }
        setPlayPauseClick();

        // The activity finishes at once unless the current asset maps to a recording that
        // DvrDataManager reports as expired. In that case it finishes only after the warning
        // dialog's button is pressed.
        viewHolder.getButtonClose().setOnClickListener(view -> {
            UserMediaInfo userMediaInfo = (UserMediaInfo) getFragmentBasePlayer().getAsset();
            if (userMediaInfo != null) {
                UserRecordingInfo userRecordingInfo = mDvrDataManager.getRecordingByMediaId(userMediaInfo.mediaID);

                if (userRecordingInfo != null) {
                    if(mDvrDataManager.isExpired(userRecordingInfo)) {
                        Dialogs.showRecordingExpiredWarningDialog(getFragmentBasePlayer().getActivity(), (dialog, which) ->
                                getFragmentBasePlayer().getActivity().finish());
                    } else {
                        getFragmentBasePlayer().getActivity().finish();
                    }
                } else {
                    getFragmentBasePlayer().getActivity().finish();
                }
            } else {
                getFragmentBasePlayer().getActivity().finish();
            }

        });

        viewHolder.getButtonMenu().setOnClickListener(view -> {
            PlayerAdapter playerAdapter = getFragmentBasePlayer().getPlayerAdapter();
            long currentPosition = playerAdapter.getRealPosition();
            long maxPosition = ((BaseViewHolder) viewHolder).getSeekerTSTVPL().getMaxOpenValue();
            // The bookmark option is offered only when at least 10 s remain before the seeker's
            // maximum. Example: max 600,000 and position 595,000 leave 5,000, so it is disabled.
            boolean isBookmarkEnabled = (maxPosition - currentPosition >= 10_000);
            DialogPlayerOptions selectDialogFragment = DialogPlayerOptions.getInstance(ProductSubType.NDVR, isBookmarkEnabled);
            selectDialogFragment.setTargetFragment(getFragmentBasePlayer(), 0);
            selectDialogFragment.show(getFragmentBasePlayer().getFragmentManager(),
                    "DialogPlayerOptions");
        });

        viewHolder.getButtonVolume().setOnClickListener(view -> {
            AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Direction 0 is AudioManager.ADJUST_SAME, so the level stays unchanged and only
                // the system volume panel appears.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            }
        });
    }

    @Override
    protected void setPlayPauseClick(){
        RxView.clicks(viewHolder.getButtonPlayPause())
                .throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
                    PlayPauseClickListener playPauseClickListener = new PlayPauseClickListener(
                            getFragmentBasePlayer());
                    playPauseClickListener.onClick();

                    if(getFragmentBasePlayer().getPlayerAdapter().isPlaying()){
                        viewHolder.getButtonPlayPause().setImageResource(R.drawable.pause);
                    } else {
                        viewHolder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
                    }

                });
    }

    @Override
    public void updateBranding(boolean animate) {
        applyTheme(animate);
    }

    private void showOsd() {
        getOsdHandler().showOSD();
    }

    public void displayLoading() {
        viewHolder.getProgressBar().setVisibility(View.VISIBLE);
        showOsd();
    }

    public void setEnabledMenuButton(boolean isEnabled){
        viewHolder.getButtonMenu().setEnabled(isEnabled);
        viewHolder.getButtonMenu().setImageResource(isEnabled ? R.drawable.dots_menu : R.drawable.dots_menu_gray);
    }

    /**
     * When shown, the default seek bar background appears only if server-side timeshift is off.
     * When hidden, the plain seek bar stays visible while the buttons and background are removed.
     */
    public void setVisibilityPauseControls(boolean isVisible){
        if(isVisible){
            viewHolder.getButtonPlayPause().setEnabled(true);
            viewHolder.getButtonJumpBack().setEnabled(true);
            if(SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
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
     * The theme's highlight colour tints the progress layer of both seek bars using MULTIPLY, and
     * it also becomes the timeshift seeker's left track colour.
     */
    public void applyTheme(boolean animate) {
        LayerDrawable progress = (LayerDrawable)viewHolder.getSeekBar().getProgressDrawable();
        Drawable progressColor = progress.findDrawableByLayerId(android.R.id.progress);
        progressColor.setColorFilter(App.get().getBrandingUtil().getThemeConfig().
                getHighlightColor(viewHolder.getSeekBar().getContext()), PorterDuff.Mode.MULTIPLY);

        LayerDrawable seekBarMultipleColor = (LayerDrawable)viewHolder.getSeekBarMultipleColor().getProgressDrawable();
        Drawable progressColorMultiple = seekBarMultipleColor.findDrawableByLayerId(android.R.id.progress);
        progressColorMultiple.setColorFilter(App.get().getBrandingUtil().getThemeConfig().
                getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()), PorterDuff.Mode.MULTIPLY);

        viewHolder.getSeekerTSTVPL().setTrackLeftOpenColor(App.get().getBrandingUtil().getThemeConfig().
                getHighlightColor(viewHolder.getSeekBarMultipleColor().getContext()));
    }

    public static class VisibilityOverride extends OsdVisibilityOverride<BaseViewHolder> {

        public VisibilityOverride(BaseViewHolder viewHolder) {
            super(viewHolder);
        }

        /**
         * The OSD stays up for as long as the loading progress bar is on screen, which matches
         * displayLoading showing both together.
         */
        @Override
        public boolean preventHideOsd() {
            return getViewHolder().getProgressBar().isShown();
        }
    }
}
