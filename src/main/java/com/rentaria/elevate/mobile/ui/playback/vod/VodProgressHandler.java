/*
 * Keeps the on-demand player's progress UI in step with playback and saves a bookmark to the
 * server from time to time. The constructor wires three views. Touching the multiple-colour seek
 * bar disables play/pause and jump-back, freezes progress updates, and on release seeks through
 * the fragment. Dragging the SeekerView seeks the player adapter as the thumb moves. The plain
 * seek bar swallows every touch. The base player then calls updateLimits to set ranges and
 * updateProgress on each tick, which moves both thumbs, writes elapsed and remaining times and
 * calls saveBookmark. Duration always comes from the inherited progressReader.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import android.view.View;
import android.widget.SeekBar;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.ui.widgets.SeekerView;
import com.rentaria.elevate.mobile.vod.VodDataManager;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.time.DurationFormatUtils;

import rx.Subscriber;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class VodProgressHandler extends BaseProgressHandler {

    public static final int SECOND = 1000;
    private static final int TIME_DIFF = 4 * SECOND;
    private static final int SECOND_IN_MILLIS = 1000;
    /**
     * Tolerance in milliseconds used when checking whether the open range has reached the end of
     * the program.
     */
    private static final int ACCURACY = 1000;
    private static final int SEEK_BAR_PADDING = 12;
    /**
     * 60000 ms: the position must move more than this from the last saved bookmark before a new
     * save.
     */
    private static final long SAVE_BOOKMARK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * 3600000 ms: media this long or longer shows times as H:mm:ss, shorter media as mm:ss.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    @Inject
    VodDataManager mVodDataManager;

    /**
     * Position at the last save attempt; starting at 0 means the first save comes once playback
     * passes one minute, or after a seek that far.
     */
    private long mLastSavedBookmark = 0;
    private long mLastProgressMillis;
    /**
     * When false, saveBookmark returns at once and nothing is ever sent.
     */
    private boolean mSaveBookmark;

    private long startDateTime;
    private long endDateTime;
    private long programDuration;

    private final TvPlayerViewHolder viewHolder;
    private final FragmentBasePlayer fragmentBasePlayer;
    private long pausedStartPointDifference;

    public VodProgressHandler(TvPlayerViewHolder viewHolder, FragmentBasePlayer fragmentBasePlayer,boolean saveBookmark) {
        App.get().getAppComponent().inject(this);
        UserMediaInfo asset = (UserMediaInfo) fragmentBasePlayer.getAsset();
        mSaveBookmark = saveBookmark;
        this.viewHolder = viewHolder;
        this.fragmentBasePlayer = fragmentBasePlayer;

        this.viewHolder.getSeekBarMultipleColor().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                viewHolder.getButtonPlayPause().setEnabled(false);
                viewHolder.getButtonJumpBack().setEnabled(false);
                setProgressUpdateEnabled(false);
                fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
                // Keeps a paused player paused when the seek reopens the stream.
                fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(isPlayerOnPause());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks first and turns progress updates back on afterwards, so a tick cannot move
                // the thumb back before the seek is applied.
                fragmentBasePlayer.seekToPositionStream();
                setProgressUpdateEnabled(true);
                viewHolder.getButtonPlayPause().setEnabled(true);
                viewHolder.getButtonJumpBack().setEnabled(true);
            }
        });

        this.viewHolder.getSeekerTSTVPL().setSeekBarChangeListener(new SeekerView.SeekBarChangeListener() {
            final SeekerView seeker = viewHolder.getSeekerTSTVPL();

            @Override
            public void onValueChanged(long max, long open, long thumb, long left, long right) {
                // More than one second between thumb and open value enables both buttons.
                // Otherwise jump-back is off, and a playing player also loses play/pause near the
                // end: with programDuration 600000 and open range 599500, 599500 + 1000 >= 600000,
                // so play/pause is disabled.
                if ((thumb - open) > SECOND_IN_MILLIS) {
                    viewHolder.getButtonJumpBack().setEnabled(true);
                    viewHolder.getButtonPlayPause().setEnabled(true);
                } else {
                    viewHolder.getButtonJumpBack().setEnabled(false);
                    if (!isPlayerOnPause()) {
                        if (((seeker.getOpenRange() + ACCURACY) >= programDuration)) {
                            viewHolder.getButtonPlayPause().setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void onStartDrug() {
                viewHolder.getButtonPlayPause().setEnabled(false);
                viewHolder.getButtonJumpBack().setEnabled(false);
                setProgressUpdateEnabled(false);
                fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
            }

            @Override
            public void onStopDrug(long drugValue) {
                viewHolder.getButtonPlayPause().setEnabled(true);
                viewHolder.getButtonJumpBack().setEnabled(true);
                setProgressUpdateEnabled(true);
            }

            @Override
            public void onDrug(long max, long currentValue, long thumb, long left, long right) {
                // Seeks on every drag step, not only on release.
                fragmentBasePlayer.getPlayerAdapter().seek(thumb);
            }
        });
        this.viewHolder.getSeekBar().setOnTouchListener((v, e) -> {
            Timber.e("on touch default touch");
            // Returning true consumes every touch, so the plain seek bar cannot be moved by hand.
            return true;
        });
        this.viewHolder.getSeekBarMultipleColor().setOnClickListener(v -> {
            fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
        });
        this.viewHolder.getSeekBarMultipleColor().setOnTouchListener((v, e) -> {
            fragmentBasePlayer.getUiHelper().getOsdHandler().showOSDWithoutTimeOut();
            // Returning false lets the touch go on to the seek bar's own handling after the OSD is
            // shown.
            return false;
        });
    }

    private boolean isPlayerOnPause() {
        return fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED;
    }

    @Override
    public void updateLimits(long progress, long watchedProgress, long programDuration, long startDate, long endDate, long watchedProgramProgress) {
        SeekerView seeker = viewHolder.getSeekerTSTVPL();
        // The seeker spans 0 to endDate - startDate, while the plain bar's maximum is the progress
        // value cast to int.
        seeker.setLimits(0, (endDate - startDate));
        seeker.setMinOpenValue(0L);
        viewHolder.getSeekBar().setMax((int) progress);
        this.programDuration = programDuration;
        this.startDateTime = startDate;
        this.endDateTime = endDate;
    }

    @Override
    public void updateProgress(long playPosition) {
        mLastProgressMillis = playPosition;

        viewHolder.getSeekerTSTVPL().setThumbValue(playPosition);
        viewHolder.getSeekBar().setProgress((int) playPosition);

        // Uses the raw position, before the clamp below; the absolute value means a backward seek
        // of more than a minute also triggers a save.
        if (Math.abs(playPosition - mLastSavedBookmark) > SAVE_BOOKMARK_INTERVAL_MS) {
            saveBookmark();
        }

        if (playPosition < 0) {
            playPosition = 0;
        }

        // Remaining time is clamped to 0 so a position past the reported duration never shows a
        // negative value.
        long remaining = progressReader.getMediaDuration() - playPosition;
        if (remaining < 0) {
            remaining = 0;
        }

        String startTime, endTime;

        // For a 1.5-hour title (5400000 ms) a position of 3723000 shows as 1:02:03; for a shorter
        // title 125000 shows as 02:05.
        if (progressReader.getMediaDuration() >= HOUR) {
            startTime = DurationFormatUtils.formatDuration(playPosition, "H:mm:ss");
            endTime = DurationFormatUtils.formatDuration(remaining, "H:mm:ss");
        } else {
            startTime = DurationFormatUtils.formatDuration(playPosition, "mm:ss");
            endTime = DurationFormatUtils.formatDuration(remaining, "mm:ss");
        }
        viewHolder.setStartEndTime(startTime, endTime);
    }

    public void saveBookmark() {
        if (!mSaveBookmark) {
            return;
        }
        // Updated before the request and even when nothing is sent, so a failed or skipped save
        // waits another minute before the next try.
        mLastSavedBookmark = mLastProgressMillis;
        UserMediaInfo asset = (UserMediaInfo) fragmentBasePlayer.getAsset();
        if (mLastProgressMillis > 0) {
            mVodDataManager.setBookmark(asset.mediaVendor, asset.mediaID, mLastProgressMillis)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e("fail to save bookmark to server");
                        }

                        @Override
                        public void onNext(Boolean updated) {
                            if (!updated) {
                                Timber.e("fail to save bookmark to server");
                            }
                        }
                    });
        }
    }

    @Override
    public void updateLiveProgress(long maxProgress, long thumbValue, boolean moveToPause) {
        SeekerView seekerTSTVPL = viewHolder.getSeekerTSTVPL();
        long duration = progressReader.getMediaDuration();
        // The seeker's maximum open value follows the media duration, which is clamped to 0 or
        // more by the reader.
        seekerTSTVPL.setMaxOpenValue(duration);
        if (seekerTSTVPL.getOpenRange() >= duration) {
            // Once the open range covers the whole duration, the minimum open value is moved so
            // the window is exactly duration wide; a paused player whose thumb sits at or before
            // that minimum is resumed.
            seekerTSTVPL.setMinOpenValue(seekerTSTVPL.getMaxOpenValue() - duration);
            if ((seekerTSTVPL.getThumbValue() <= seekerTSTVPL.getMinOpenValue()) && isPlayerOnPause()) {
                fragmentBasePlayer.getPlayerAdapter().resume();
            }
        }
    }

    @Override
    public void updateWatchedProgress(long playPosition) {
        viewHolder.getSeekerTSTVPL().setVisibility(View.VISIBLE);
    }

    @Override
    public void skipBackUpdateProgress(int progressInPercent, int programDuration) {
        // Both arguments are ignored; the stream is reopened at the fragment's seek position and
        // keeps its paused or playing state.
        fragmentBasePlayer.getPlayerAdapter().setPauseAfterOpen(isPlayerOnPause());
        fragmentBasePlayer.seekToPositionStream();
    }

    @Override
    public void skipBackUpdateProgressInMills(long progressInMills, int length) {
        //Not supported
    }

    @Override
    public void setup(boolean isRecording) {
        // Removes the plain seek bar's thumb, so it shows progress only.
        viewHolder.getSeekBar().setThumb(null);
    }

    @Override
    public void handleAutoResumeProgram(boolean forced, boolean needsUpdateProgressBar) {
        //Not supported
    }

    private boolean isPausedPointOutOfBuffer() {
        // A multiple-colour bar at progress 0 counts as out of buffer.
        return viewHolder.getSeekBarMultipleColor().getProgress() == 0;
    }

    @Override
    public void handleSkipBackButtonEnable() {
        // Only ever enables jump-back, and only when the player is playing or paused, the bar is
        // past 0 and the presenter has an asset; it never disables it.
        if (fragmentBasePlayer.getPlayerAdapter().getState() == State.PLAYING || fragmentBasePlayer.getPlayerAdapter().getState() == State.PAUSED) {
            UserMediaInfo item = (UserMediaInfo) fragmentBasePlayer.getPresenter().getAsset();
            if (!isPausedPointOutOfBuffer() && item != null) {
                viewHolder.getButtonJumpBack().setEnabled(true);
            }
        }
    }

    @Override
    public void updateStartPoint(long startPoint) {

    }

    @Override
    public void setPauseStartPointDiff(long pauseStartPointDiff) {
        pausedStartPointDifference = pauseStartPointDiff;
    }

    @Override
    public void enableMultipleColorSeekInteraction(boolean isEnable) {
        viewHolder.getSeekBarMultipleColor().setEnabled(isEnable);
    }

    @Override
    public void handleRefreshProgram(boolean isPlayingFromStartPoint, boolean forceStartPointChanged) {
    }
}
