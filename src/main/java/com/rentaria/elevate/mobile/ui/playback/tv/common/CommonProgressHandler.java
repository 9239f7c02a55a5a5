/*
 * Binds a TV player fragment's progress callbacks to the seek controls held by a view holder. The
 * constructor wires listeners on the multi-colour seek bar, the time-shift seeker view and the
 * default seek bar. While the user drags, the play/pause and jump-back buttons are disabled and
 * periodic progress updates are suspended until release. The updateLimits, updateLiveProgress and
 * updateProgress methods then keep the seeker's open range, thumb, the plain seek bar and the
 * catch-up time labels in step with the player. Catch-up-only steps run when the fragment is a
 * CatchUpTvFragment.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.common;

import android.view.View;
import android.widget.SeekBar;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.ui.live_tv.actions.ProgramUtils;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.ui.playback.tv.catchup.CatchUpTvFragment;
import com.rentaria.elevate.mobile.ui.widgets.SeekerView;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;

import timber.log.Timber;

public class CommonProgressHandler extends BaseProgressHandler {
    private static final int SECOND_IN_MILLIS = 1000;
    /**
     * One minute, 60000 ms; updateProgress compares a position's distance from mLastSavedBookmark
     * against this.
     */
    private static final long SAVE_BOOKMARK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    private final TvPlayerViewHolder viewHolder;
    private final FragmentBasePlayer fragmentBasePlayer;
    /**
     * Written last in updateLimits, so the next updateLimits call reads the previous value; it is
     * 0 before the first call, and onValueChanged also reads it.
     */
    private long mProgramDuration;
    /**
     * Chooses whether updateLiveProgress sets the maximum open value to the live edge or to the
     * media duration.
     */
    private boolean mIsProgramComplete;
    private long mLastSavedBookmark = 0;
    /**
     * Stored before updateProgress clamps position, so it can hold a negative value.
     */
    private long mLastProgressMillis;

    public CommonProgressHandler(TvPlayerViewHolder tvPlayerViewHolder, FragmentBasePlayer fragmentBasePlayer,
                                 boolean isProgramComplete) {
        super();
        App.get().getAppComponent().inject(this);
        viewHolder = tvPlayerViewHolder;
        this.fragmentBasePlayer = fragmentBasePlayer;
        this.mIsProgramComplete = isProgramComplete;
        // Buttons and progress updates are switched off for the whole drag so that updateProgress
        // does not move the bar under the finger, and the OSD stays up without a timeout.
        this.viewHolder.getSeekBarMultipleColor().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvPlayerViewHolder.getButtonPlayPause().setEnabled(false);
                tvPlayerViewHolder.getButtonJumpBack().setEnabled(false);
                setProgressUpdateEnabled(false);
                fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
                // Hands the paused state at drag start to the adapter ahead of the seek issued in
                // onStopTrackingTouch.
                fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(isPlayerOnPause());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek runs before progress updates and buttons come back, so updates resume
                // from the new position.
                fragmentBasePlayer.seekToPositionStream();
                setProgressUpdateEnabled(true);
                tvPlayerViewHolder.getButtonPlayPause().setEnabled(true);
                tvPlayerViewHolder.getButtonJumpBack().setEnabled(true);
            }
        });
        // Unlike the multi-colour bar, this seeker seeks continuously in onDrug; onStopDrug only
        // restores buttons and progress updates.
        this.viewHolder.getSeekerTSTVPL().setSeekBarChangeListener(new SeekerView.SeekBarChangeListener() {

            private final SeekerView seeker = tvPlayerViewHolder.getSeekerTSTVPL();

            @Override
            public void onStartDrug() {

                tvPlayerViewHolder.getButtonPlayPause().setEnabled(false);
                tvPlayerViewHolder.getButtonJumpBack().setEnabled(false);
                setProgressUpdateEnabled(false);
                fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
            }

            @Override
            public void onStopDrug(long value) {
                tvPlayerViewHolder.getButtonPlayPause().setEnabled(true);
                tvPlayerViewHolder.getButtonJumpBack().setEnabled(true);
                setProgressUpdateEnabled(true);
            }

            @Override
            public void onValueChanged(long value, long minOpenValue, long maxOpenValue, long startValue, long thumbX) {
                // A window over 1000 ms enables both buttons. For a window from 2000 to 2500 (500
                // ms), jump-back is disabled, and play/pause is disabled only if the player is not
                // paused and the open range plus 1000 reaches mProgramDuration.
                long openRange = maxOpenValue - minOpenValue;
                if (openRange > 1000) {
                    tvPlayerViewHolder.getButtonJumpBack().setEnabled(true);
                    tvPlayerViewHolder.getButtonPlayPause().setEnabled(true);
                } else {
                    tvPlayerViewHolder.getButtonJumpBack().setEnabled(false);

                    if (!isPlayerOnPause() && seeker.getOpenRange() + 1000 >= mProgramDuration) {
                        tvPlayerViewHolder.getButtonPlayPause().setEnabled(false);
                    }
                }
            }

            @Override
            public void onDrug(long maxOpenValue, long minOpenValue, long thumbValue, long minValue, long maxValue) {
                // A thumb at or before the open minimum seeks just past it, e.g. min 5000 and
                // thumb 5000 seek to 5001.
                if (thumbValue <= minOpenValue) {
                    thumbValue = minOpenValue + 1;
                }

                fragmentBasePlayer.getPlayerAdapter().seek(thumbValue);
            }
        });

        // Returning true consumes every touch, so this bar cannot be dragged and only shows what
        // updateProgress sets; each touch is logged at error level.
        this.viewHolder.getSeekBar().setOnTouchListener((view, motionEvent) -> {
            Timber.e("on touch default touch");
            return true;
        });

        this.viewHolder.getSeekBarMultipleColor().setOnClickListener(view -> {
            fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
        });

        // Returning false lets the touch continue to the bar's own handling and its change
        // listener.
        this.viewHolder.getSeekBarMultipleColor().setOnTouchListener((view, motionEvent) -> {
            fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
            return false;
        });
    }

    private boolean isPlayerOnPause() {
        return fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED;
    }

    @Override
    public void updateStartPoint(long startPoint) {

    }

    @Override
    public void updateLimits(long startTime, long endTime, long programDuration, long openRangeOffset,
                             long minOpenRangeOffset, long maxOpenRangeOffset) {

        SeekerView seeker = viewHolder.getSeekerTSTVPL();
        long prevProgramDuration = mProgramDuration;
        long startValue = 0;

        // Catch-up player: the open range starts after the catch-up start buffer
        if (fragmentBasePlayer instanceof CatchUpTvFragment) {
            long bufferTime = ProgramUtils.getCatchupStartBuffer(
                    (UserMediaInfo) fragmentBasePlayer.getAsset());

            // The open range starts at the buffer minus the offset. For example, a 300000 buffer
            // with a 120000 offset gives 180000, while a buffer shorter than the offset leaves 0.
            if (bufferTime >= openRangeOffset) {
                startValue = bufferTime - openRangeOffset;
            }
        }

        seeker.setLimits(0, minOpenRangeOffset - openRangeOffset);
        seeker.setMinOpenValue(startValue);

        // Uses the duration from the previous call: if the window already spans it, the minimum
        // moves so the window is exactly that long (max 7200000, previous 3600000 gives min
        // 3600000). On the first call the previous value is 0, so the minimum is set to the
        // maximum.
        if (seeker.getOpenRange() >= prevProgramDuration) {
            seeker.setMinOpenValue(seeker.getMaxOpenValue() - prevProgramDuration);
        }

        // startTime is narrowed to int for the bar maximum.
        viewHolder.getSeekBar().setMax((int) startTime);
        mProgramDuration = programDuration;
    }

    @Override
    public void updateProgress(long position) {
        // The adapter's real position drives the seeker thumb, while the given position drives the
        // plain bar and catch-up labels.
        long unrestricted = fragmentBasePlayer.getPlayerAdapter().getRealPosition();
        mLastProgressMillis = position;

        // Computed before clamping, so a negative position gives negative seconds; 90500 ms gives
        // 90.
        int progress = (int) TimeUnit.MILLISECONDS.toSeconds(position);
        long timeRemainingMillis = 0;

        if (position < 0) {
            position = 0;
        }

        viewHolder.getSeekerTSTVPL().setThumbValue(unrestricted);
        viewHolder.getSeekBar().setProgress((int) position);

        if (Math.abs(position - mLastSavedBookmark) > SAVE_BOOKMARK_INTERVAL_MS) {
            saveBookmark();
        }

        if (fragmentBasePlayer instanceof CatchUpTvFragment) {
            // Reached on every update once position hits the duration, so onMediaWatched can be
            // called repeatedly.
            if (position >= progressReader.getMediaDuration()) {
                fragmentBasePlayer.onMediaWatched();
            }

            timeRemainingMillis = progressReader.getMediaDuration() - position;

            if (timeRemainingMillis < 0) {
                timeRemainingMillis = 0;
            }

            String elapsedString;
            String timeRemaining;
            // Durations of 10 or more use hour format, for example 3725000 ms gives "1:02:05";
            // shorter ones use minutes and seconds only.
            if (progressReader.getMediaDuration() >= 10) {
                elapsedString = DurationFormatUtils.formatDuration(position, "H:mm:ss");
                timeRemaining = DurationFormatUtils.formatDuration(timeRemainingMillis, "H:mm:ss");
            } else {
                elapsedString = DurationFormatUtils.formatDuration(position, "mm:ss");
                timeRemaining = DurationFormatUtils.formatDuration(timeRemainingMillis, "mm:ss");
            }

            viewHolder.setStartEndTime(elapsedString, timeRemaining);
            // Receives whole seconds from the unclamped position.
            viewHolder.getProgressBarCUTv().setProgress(progress);
        }
    }

    @Override
    public void updateLiveProgress(long positionX, long positionY, boolean pausePoint) {
        SeekerView seeker = viewHolder.getSeekerTSTVPL();

        long mediaDuration = progressReader.getMediaDuration();
        // An incomplete programme's window grows with positionY; a complete one is capped at the
        // media duration.
        if (!mIsProgramComplete) {
            seeker.setMaxOpenValue(positionY);
        } else {
            seeker.setMaxOpenValue(mediaDuration);
        }

        // Keeps the window no longer than the media duration: max 5400000 with duration 3600000
        // gives min 1800000. A paused thumb left at or behind that minimum resumes playback.
        if (seeker.getOpenRange() >= mediaDuration) {
            seeker.setMinOpenValue(seeker.getMaxOpenValue() - mediaDuration);

            if (seeker.getThumbValue() <= seeker.getMinOpenValue()) {
                if (isPlayerOnPause()) {
                    fragmentBasePlayer.getPlayerAdapter().resume();
                }
            }
        }
    }

    @Override
    public void updateWatchedProgress(long watchedProgress) {
        viewHolder.getSeekerTSTVPL().setVisibility(View.VISIBLE);
    }

    private void saveBookmark() {
    }

    @Override
    public void handleRefreshProgram(boolean isLive, boolean isLongPressed) {
    }

    @Override
    public void handleAutoResumeProgram(boolean isAutoResume, boolean isLive) {
        // Auto-resume restarts the stream and locks play/pause; otherwise play/pause is enabled.
        if (isAutoResume) {
            fragmentBasePlayer.resumeStream();
            viewHolder.getButtonPlayPause().setEnabled(false);
        } else {
            viewHolder.getButtonPlayPause().setEnabled(true);
        }
    }

    @Override
    public void setPauseStartPointDiff(long abs) {

    }

    @Override
    public void skipBackUpdateProgress(int skipSeconds, int doNotDisturb) {
        // Keeps the paused state across the seek, as onStartTrackingTouch does; the fragment
        // supplies the seek target.
        fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(isPlayerOnPause());
        fragmentBasePlayer.seekToPositionStream();
    }

    @Override
    public void skipBackUpdateProgressInMills(long millis, int doNotDisturb) {

    }

    @Override
    public void setup(boolean isLive) {
        // Removes the thumb drawable from the plain bar whether or not the stream is live.
        viewHolder.getSeekBar().setThumb(null);
    }

    @Override
    public void handleSkipBackButtonEnable() {

        State state = fragmentBasePlayer.getPlayerAdapter().getState();
        // Only playing or paused states are checked; a pause outside the buffer disables
        // jump-back, otherwise it is enabled from a real position of 1000 and left unchanged below
        // that.
        if (state == State.PLAYING || state == State.PAUSED) {
            if (progressReader.isPauseOutOfBufferRange()) {
                viewHolder.getButtonJumpBack().setEnabled(false);
            } else {
                if (fragmentBasePlayer.getPlayerAdapter().getRealPosition() >= 1000) {
                    viewHolder.getButtonJumpBack().setEnabled(true);
                }
            }
        }
    }

    @Override
    public void enableMultipleColorSeekInteraction(boolean state) {
        viewHolder.getSeekBarMultipleColor().setEnabled(state);
    }
}
