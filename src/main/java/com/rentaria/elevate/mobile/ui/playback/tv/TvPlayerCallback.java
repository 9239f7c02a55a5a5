/*
 * Reacts to player events for TV playback. It reapplies saved audio and subtitle language choices,
 * updates play/pause, jump-back and progress views around buffering, and keeps the paused-live
 * bookmark in step. It also reports playback to PlaybackEventLogger and analytics.
 * mIsPlaybackStarted is set by onRenderStart and cleared by onStop, and resume, pause, seek and
 * stop metrics go out only while it is set.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import android.text.TextUtils;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.MetricMediaEvent;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.logging.player.PlaybackEventLogger;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.DefaultPlayerCallback;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.PlayerErrorHandler;
import com.caldelio.player.player.base.TrackInfo;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.exo.ExoPlayerError;

import javax.inject.Inject;

/**
 * Represents {@link TvPlayerView} callback.
 */
public class TvPlayerCallback extends DefaultPlayerCallback {

    /**
     * Owning fragment, the source of the asset, player adapter, UI helper and progress handler
     * used by every handler.
     */
    private final FragmentTvPlayer player;
    @Inject
    AnalyticsDataManager mAnalyticsDataManager;
    @Inject
    StreamStatistics mStreamStatistics;
    /**
     * True from the first rendered frame until onStop.
     */
    private boolean mIsPlaybackStarted = false;

    TvPlayerCallback(FragmentTvPlayer player, TvPlayerViewHolder playerViewHolder,
                     PlayerErrorHandler playerErrorHandler) {
        super(playerViewHolder, playerErrorHandler);
        this.player = player;
        PlaybackEventLogger.setPlaceholder(player.getContext().getString(R.string.epg_no_info));
        // Fills mAnalyticsDataManager and mStreamStatistics, which stay null until this call.
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void onPlay() {
        super.onPlay();

        // A null default means no saved choice; the adapter then receives null.
        String selectedAudio = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_AUDIO_LANGUAGE", null);
        String selectedSubtitle = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE", null);
        player.getPlayerAdapter().updatePreferredAudioLanguage(selectedAudio);
        player.getPlayerAdapter().updatePreferredTextLanguage(selectedSubtitle);

        // An onPlay before the first render posts no resume metric, since onRenderStart posts the
        // start metric.
        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postLiveTVMetric(MetricMediaEvent.METRIC_MEDIA_RESUME, player.getAsset(),
                    0, mStreamStatistics, 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsPlaybackStarted) {
            // Pause and seek metrics pass null statistics, while start, resume and stop pass
            // mStreamStatistics.
            mAnalyticsDataManager.postLiveTVMetric(MetricMediaEvent.METRIC_MEDIA_PAUSE, player.getAsset(), 0, null, 0);

        }
    }

    @Override
    public void onSeek(long time) {
        super.onSeek(time);

        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postLiveTVMetric(MetricMediaEvent.METRIC_MEDIA_SEEK, player.getAsset(),
                    time, null, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playout stop is logged even when rendering never began.
        PlaybackEventLogger.playoutStopped(player.getAsset(), player.getPlayerAdapter());

        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postLiveTVMetric(MetricMediaEvent.METRIC_MEDIA_STOPPED, player.getAsset(),
                    0, mStreamStatistics, 0);
            // Reset after the stop metric so the next playback reports fresh statistics.
            mStreamStatistics.reset();

        }
        mIsPlaybackStarted = false;

    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        player.close();
    }

    @Override
    public void onBufferingStart() {
        // While buffering, play/pause shows the play icon and is disabled.
        super.onBufferingStart();
        ((TvPlayerViewHolder) getViewHolder()).getProgressBar().setVisibility(View.VISIBLE);
        ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setImageResource(R.drawable.play_icon);
        ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setEnabled(false);
    }

    @Override
    public void onBufferingEnd() {
        super.onBufferingEnd();
        ((TvPlayerViewHolder) getViewHolder()).getProgressBar().setVisibility(View.GONE);
        // The cast needs getBookMark to return a PLTVBookMark, or a ClassCastException is thrown.
        PLTVBookMark pltvBookMark = (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        if (player.getPlayerAdapter().getState() == State.PAUSED) {
            pltvBookMark.setPausedLiveTv(true);
            ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setImageResource(R.drawable.play_icon);
        } else {
            pltvBookMark.setPausedLiveTv(false);
            ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setImageResource(R.drawable.pause);
        }

        // With server-side TSTV enabled, both buttons are always enabled. Otherwise they are
        // disabled only when the pause lies outside the buffer range and the start point is in the
        // current program.
        if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
            ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setEnabled(true);
            ((TvPlayerViewHolder) getViewHolder()).getButtonJumpBack().setEnabled(true);
        } else if (pltvBookMark.isPauseOutOfBufferRange() && player.getProgressHandler().isStartPointInCurrentProgram()) {
            ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setEnabled(false);
            ((TvPlayerViewHolder) getViewHolder()).getButtonJumpBack().setEnabled(false);
        } else {
            ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setEnabled(true);
            ((TvPlayerViewHolder) getViewHolder()).getButtonJumpBack().setEnabled(true);
        }

        // The start point is set before its timestamp is handed to the progress handler.
        pltvBookMark.setStartPoint();
        player.getProgressHandler().setPauseStartPointDiff(pltvBookMark.getPauseCurrentTimeTimestampPoint());
    }

    @Override
    public void onRenderStart() {
        super.onRenderStart();
        player.getUiHelper().getOsdHandler().showOSD();
        PlaybackEventLogger.playoutStarted(player.getAsset(), player.getPlayerAdapter());
        mIsPlaybackStarted = true;
        mAnalyticsDataManager.postLiveTVMetric(MetricMediaEvent.METRIC_MEDIA_STARTED, player.getAsset(), 0,
                mStreamStatistics, 0);

    }

    @Override
    public void onError(ExoPlayerError error) {
        super.onError(error);
        player.displayPlayerError(error);
        PlaybackEventLogger.playoutFailed(player.getAsset(), player.getPlayerAdapter());
    }

    @Override
    public void onTrackListUpdate() {
        super.onTrackListUpdate();
        // Defaults to "off", so with no saved choice subtitles are switched off.
        String selectedLanguage = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE", "off");
        if ("off".equalsIgnoreCase(selectedLanguage)) {
            // track type 3 is the text (subtitle) track type
            player.getPlayerAdapter().getTrackInteractor()
                    .selectTrack(new TrackInfo("", 3, null, "off"));
        } else if (!TextUtils.isEmpty(selectedLanguage) && selectedLanguage.startsWith("unknown")) {
            Iterable<TrackInfo> subtitles = player.getPlayerAdapter().getTrackInteractor()
                    .readTrackList(3);
            for (TrackInfo t : subtitles) {
                if (selectedLanguage.equalsIgnoreCase(t.getLanguage())) {
                    player.getPlayerAdapter().getTrackInteractor().selectTrack(t);
                    break;
                }
            }
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        // The new size feeds the statistics sent with start, resume and stop metrics.
        mStreamStatistics.updateStreamProfile(width, height);
    }

    @Override
    public BasePlayerUiHelper getUiHelper() {
        // UI helper comes from the owning fragment rather than the superclass.
        return player.getUiHelper();
    }

}
