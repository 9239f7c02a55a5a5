/*
 * Reacts to player events for VOD playback: it reapplies saved audio and text language choices,
 * switches the play/pause and jump-back buttons around buffering, closes the fragment on close or
 * completion, and logs playout start, stop and failure. Resume, pause, seek and stop metrics are
 * posted only after onRenderStart has set mIsPlaybackStarted, and onStop clears it again, so
 * events before the first rendered frame of a session are not reported. Stream statistics travel
 * with the start, resume and stop metrics, are updated on video size changes and are reset after
 * the stop metric.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import android.text.TextUtils;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.MetricMediaEvent;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.logging.player.PlaybackEventLogger;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.DefaultPlayerCallback;
import com.caldelio.player.player.base.PlayerErrorHandler;
import com.caldelio.player.player.base.TrackInfo;
import com.caldelio.player.player.exo.ExoPlayerError;

import java.util.List;

import javax.inject.Inject;

/**
 * Each event override calls super first, so the default player handling runs before the
 * VOD-specific steps.
 */
public class VodPlayerCallback extends DefaultPlayerCallback {

    @Inject
    AnalyticsDataManager mAnalyticsDataManager;

    @Inject
    StreamStatistics mStreamStatistics;

    private final VodFragment vodFragment;
    /**
     * True from the first rendered frame until onStop; it gates every analytics call except the
     * start metric.
     */
    private boolean mIsPlaybackStarted = false;
    /**
     * Milliseconds in one second, used as the position threshold for enabling jump-back.
     */
    public static final int SECOND = 1000;

    VodPlayerCallback(VodFragment fragment, TvPlayerViewHolder holder, PlayerErrorHandler errorHandler){
        super(holder, errorHandler);
        vodFragment = fragment;
        // Reads a string resource through the fragment's context, so the fragment must already
        // have one when this callback is built.
        PlaybackEventLogger.setPlaceholder(vodFragment.getContext().getString(R.string.epg_no_info));

        // Injection runs after the super constructor, so the analytics fields are still null while
        // it runs.
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void onPlay() {
        super.onPlay();

        // A null default means no saved choice; both values are passed to the player adapter as
        // they are on every play, resumes included.
        final String audio = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_AUDIO_LANGUAGE",null);
        final String text = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE",null);

        vodFragment.getPlayerAdapter().updatePreferredAudioLanguage(audio);
        vodFragment.getPlayerAdapter().updatePreferredTextLanguage(text);
        if (mIsPlaybackStarted) {
            // The first onPlay of a session posts nothing here, because the start is reported by
            // onRenderStart once a frame renders.
            mAnalyticsDataManager.postVodMetric(MetricMediaEvent.METRIC_MEDIA_RESUME, vodFragment.getAsset(), 0, mStreamStatistics, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postVodMetric(MetricMediaEvent.METRIC_MEDIA_PAUSE, vodFragment.getAsset(), 0, null, 0);
        }
    }

    @Override
    public void onSeek(long position) {
        super.onSeek(position);
        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postVodMetric(MetricMediaEvent.METRIC_MEDIA_SEEK, vodFragment.getAsset(), position, null, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaybackEventLogger.playoutStopped(vodFragment.getAsset(), vodFragment.getPlayerAdapter());
        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postVodMetric(MetricMediaEvent.METRIC_MEDIA_STOPPED, vodFragment.getAsset(), 0, mStreamStatistics, 0);
            // Statistics are cleared only after they have gone out with the stop metric.
            mStreamStatistics.reset();
        }
        mIsPlaybackStarted = false;
    }

    @Override
    public void onClose() {
        super.onClose();
        PlaybackEventLogger.playoutStopped(vodFragment.getAsset(), vodFragment.getPlayerAdapter());
        // Both onClose and onPlayComplete close the fragment, but only onClose logs the playout
        // stop.
        vodFragment.close();
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        vodFragment.close();
    }

    @Override
    public void onBufferingStart() {
        super.onBufferingStart();
        final TvPlayerViewHolder holder = (TvPlayerViewHolder) getViewHolder();
        holder.getProgressBar().setVisibility(View.VISIBLE);
        holder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
        holder.getButtonPlayPause().setEnabled(false);
        holder.getButtonJumpBack().setEnabled(false);
        holder.getButtonJumpBack().setEnabled(false);
    }

    @Override
    public void onBufferingEnd() {
        super.onBufferingEnd();
        final TvPlayerViewHolder holder = (TvPlayerViewHolder) getViewHolder();
        holder.getProgressBar().setVisibility(View.GONE);

        // Shows the play icon when paused and the pause icon otherwise, so the button offers the
        // action that is not current.
        if (vodFragment.getPlayerAdapter().getState() == State.PAUSED) {
            holder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
        } else {
            holder.getButtonPlayPause().setImageResource(R.drawable.pause);
        }
        holder.getButtonPlayPause().setEnabled(true);
        // Jump-back is enabled only once the position reaches one second; e.g. 999 ms keeps it
        // disabled and 1000 ms enables it. In other states it stays as onBufferingStart left it.
        if (vodFragment.getPlayerAdapter().getState() == State.PLAYING || vodFragment.getPlayerAdapter().getState() == State.PAUSED) {
            if (vodFragment.getPlayerAdapter().getRealPosition() >= 1 * SECOND) {
                holder.getButtonJumpBack().setEnabled(true);
            } else {
                holder.getButtonJumpBack().setEnabled(false);
            }
        }
    }

    @Override
    public void onRenderStart() {
        super.onRenderStart();
        // Shows the on-screen display when the first frame renders, then logs and reports the
        // start.
        vodFragment.getUiHelper().getOsdHandler().showOSD();
        PlaybackEventLogger.playoutStarted(vodFragment.getAsset(), vodFragment.getPlayerAdapter());
        mIsPlaybackStarted = true;
        mAnalyticsDataManager.postVodMetric(MetricMediaEvent.METRIC_MEDIA_STARTED, vodFragment.getAsset(), 0, mStreamStatistics, 0);
    }

    @Override
    public void onError(ExoPlayerError error) {
        super.onError(error);
        vodFragment.displayPlayerError(error);
        PlaybackEventLogger.playoutFailed(vodFragment.getAsset(), vodFragment.getPlayerAdapter());
    }

    @Override
    public void onTrackListUpdate() {
        super.onTrackListUpdate();
        // Defaults to "off" when nothing is saved, which selects a type 3 TrackInfo labelled
        // "off".
        final String text = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE","off");
        // Track type 3 is the text track type
        if ("off".equalsIgnoreCase(text)) {
            vodFragment.getPlayerAdapter()
                    .getTrackInteractor()
                    .selectTrack(
                            new TrackInfo("",3,null, "off"));
        }else if (!TextUtils.isEmpty(text) && text.startsWith("unknown")) {
            List<TrackInfo> textTracks = vodFragment.getPlayerAdapter()
                    .getTrackInteractor().readTrackList(3);
            for (TrackInfo trackInfo:textTracks){
                if (text.equalsIgnoreCase(trackInfo.getLanguage())) {
                    vodFragment.getPlayerAdapter()
                            .getTrackInteractor()
                            .selectTrack(trackInfo);
                    break;
                }
            }

        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        // Feeds the new resolution into the statistics sent with the start, resume and stop
        // metrics.
        mStreamStatistics.updateStreamProfile(width, height);
    }

    @Override
    public BasePlayerUiHelper getUiHelper(){
        return vodFragment.getUiHelper();
    }
}
