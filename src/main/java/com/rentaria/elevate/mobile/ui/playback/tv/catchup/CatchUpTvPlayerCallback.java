/*
 * Drives the catch-up TV player screen from player lifecycle events. On play it pushes the saved
 * audio and subtitle languages to the player adapter. It switches the buffering spinner and the
 * play/pause and jump-back buttons on and off, logs playout start, stop and failure, and posts
 * catch-up analytics metrics. mIsPlaybackStarted is set when the first frame renders and cleared
 * on stop. Resume, pause, seek and stopped metrics are posted only while it is true, so events
 * before rendering send nothing. The shared StreamStatistics gets the video size as it changes, is
 * sent with the started, resume and stopped metrics, and is reset after stopped.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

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
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.exo.ExoPlayerError;

import java.util.List;

import javax.inject.Inject;

public class CatchUpTvPlayerCallback extends DefaultPlayerCallback {
    /**
     * Position threshold in milliseconds (one second) that onBufferingEnd compares with the real
     * playback position to decide whether jump-back is enabled.
     */
    public static final int SECOND = 1000;

    /**
     * Set by the inject call in the constructor; it is null until that call has run.
     */
    @Inject
    AnalyticsDataManager mAnalyticsDataManager;

    @Inject
    StreamStatistics mStreamStatistics;

    private final CatchUpTvFragment catchUpTvFragment;


    /**
     * True from the first rendered frame until onStop, and gates every metric except STARTED.
     */
    private boolean mIsPlaybackStarted = false;

    CatchUpTvPlayerCallback(CatchUpTvFragment catchUpTvFragment, TvPlayerViewHolder viewHolder, PlayerErrorHandler playerErrorHandler) {
        super(viewHolder, playerErrorHandler);

        this.catchUpTvFragment = catchUpTvFragment;
        // getString is called on the fragment's context, so the fragment must be attached when
        // this callback is built; a null context would throw here.
        PlaybackEventLogger.setPlaceholder(catchUpTvFragment.getContext().getString(R.string.epg_no_info));

        // Fills both @Inject fields, and every metric call below depends on them.
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void onPlay() {
        super.onPlay();

        // A null default means "no stored choice", and that null is handed to the adapter
        // unchanged.
        String audioLanguage = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_AUDIO_LANGUAGE", null);
        String textLanguage = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE", null);
        catchUpTvFragment.getPlayerAdapter().updatePreferredAudioLanguage(audioLanguage);
        catchUpTvFragment.getPlayerAdapter().updatePreferredTextLanguage(textLanguage);

        // The first play before any frame has rendered posts nothing; that session's first metric
        // is STARTED from onRenderStart.
        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postCatchUpTVMetric(
                    MetricMediaEvent.METRIC_MEDIA_RESUME,
                    catchUpTvFragment.getAsset(),
                    0,
                    mStreamStatistics,
                    0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsPlaybackStarted) {
            // Unlike resume and stop, the pause metric carries no statistics object.
            mAnalyticsDataManager.postCatchUpTVMetric(
                    MetricMediaEvent.METRIC_MEDIA_PAUSE,
                    catchUpTvFragment.getAsset(),
                    0,
                    null,
                    0);
        }
    }

    @Override
    public void onSeek(long seekPosition) {
        super.onSeek(seekPosition);

        if (mIsPlaybackStarted) {
            // Only the seek metric passes a real position, the seek target, as its third argument.
            mAnalyticsDataManager.postCatchUpTVMetric(
                    MetricMediaEvent.METRIC_MEDIA_SEEK,
                    catchUpTvFragment.getAsset(),
                    seekPosition,
                    null,
                    0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The stop is logged even when playback never rendered, unlike the metric below.
        PlaybackEventLogger.playoutStopped(catchUpTvFragment.getAsset(), catchUpTvFragment.getPlayerAdapter());

        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postCatchUpTVMetric(
                    MetricMediaEvent.METRIC_MEDIA_STOPPED,
                    catchUpTvFragment.getAsset(),
                    0,
                    mStreamStatistics,
                    0);
            // Statistics are reset only for a started session, after being passed to the stopped
            // metric, so the next session starts from reset values.
            mStreamStatistics.reset();
        }
        // Cleared after the metric so that later pause, seek or resume events post nothing until
        // the next render.
        mIsPlaybackStarted = false;
    }

    @Override
    public void onClose() {
        super.onClose();
        PlaybackEventLogger.playoutStopped(catchUpTvFragment.getAsset(), catchUpTvFragment.getPlayerAdapter());
        catchUpTvFragment.close();
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();

        // Clear current bookmark timestamp
        BookMarkUtils.getInstance(App.get()).clear();

        catchUpTvFragment.close();
    }

    @Override
    public void onBufferingStart() {
        // While buffering, the spinner is shown and the controls are disabled; onBufferingEnd
        // shows them again.
        super.onBufferingStart();
        ((TvPlayerViewHolder) getViewHolder()).getProgressBar().setVisibility(View.VISIBLE);

        ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setImageResource(R.drawable.play_icon);
        ((TvPlayerViewHolder) getViewHolder()).getButtonPlayPause().setEnabled(false);
        ((TvPlayerViewHolder) getViewHolder()).getButtonJumpBack().setEnabled(false);
        ((TvPlayerViewHolder) getViewHolder()).getButtonJumpBack().setEnabled(false);
    }

    @Override
    public void onBufferingEnd() {
        super.onBufferingEnd();
        TvPlayerViewHolder viewHolder = (TvPlayerViewHolder) getViewHolder();
        viewHolder.getProgressBar().setVisibility(View.GONE);

        BookMarkUtils.getInstance(App.get()).getBookMark();
        // The icon follows the adapter state: PAUSED shows the play icon, and any other state
        // shows the pause icon.
        if (catchUpTvFragment.getPlayerAdapter().getState() == State.PAUSED) {
            viewHolder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
        } else {
            viewHolder.getButtonPlayPause().setImageResource(R.drawable.pause);
        }
        viewHolder.getButtonPlayPause().setEnabled(true);

        // Jump-back is only updated in PLAYING or PAUSED; in other states it stays disabled, as
        // onBufferingStart left it.
        if (catchUpTvFragment.getPlayerAdapter().getState() == State.PLAYING
                || catchUpTvFragment.getPlayerAdapter().getState() == State.PAUSED) {
            // A position of 800 ms leaves jump-back disabled, while 1500 ms enables it.
            if (catchUpTvFragment.getPlayerAdapter().getRealPosition() >= SECOND) {
                viewHolder.getButtonJumpBack().setEnabled(true);
            } else {
                viewHolder.getButtonJumpBack().setEnabled(false);
            }
        }
    }

    @Override
    public void onRenderStart() {
        super.onRenderStart();
        catchUpTvFragment.getUiHelper().getOsdHandler().showOSD();
        PlaybackEventLogger.playoutStarted(catchUpTvFragment.getAsset(), catchUpTvFragment.getPlayerAdapter());
        // The flag is set before STARTED is posted, so the pause, seek, resume and stop metrics
        // are sent from here on.
        mIsPlaybackStarted = true;
        mAnalyticsDataManager.postCatchUpTVMetric(
                MetricMediaEvent.METRIC_MEDIA_STARTED,
                catchUpTvFragment.getAsset(),
                0,
                mStreamStatistics,
                0);
    }

    @Override
    public void onError(ExoPlayerError error) {
        super.onError(error);
        // The error is shown before the failure is logged; mIsPlaybackStarted is left as it was.
        catchUpTvFragment.displayPlayerError(error);
        PlaybackEventLogger.playoutFailed(catchUpTvFragment.getAsset(), catchUpTvFragment.getPlayerAdapter());
    }

    @Override
    public BasePlayerUiHelper getUiHelper() {
        // Returns the fragment's helper, so the base callback and the fragment share one UI
        // helper.
        return catchUpTvFragment.getUiHelper();
    }

    @Override
    public void onTrackListUpdate() {
        super.onTrackListUpdate();

        // The default here is "off", unlike the null default in onPlay, so with no stored choice
        // subtitles are switched off.
        String textLanguage = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE", "off");
        if ("off".equalsIgnoreCase(textLanguage)) {
            // Selects a synthetic "off" entry built with the same track-type argument 3 used for
            // readTrackList below.
            catchUpTvFragment.getPlayerAdapter().getTrackInteractor().selectTrack(new TrackInfo("", 3, null, "off"));
        } else {
            // Only stored values starting with "unknown" are matched against the track list here;
            // any other language selects nothing in this method.
            if (!TextUtils.isEmpty(textLanguage) && textLanguage.startsWith("unknown")) {
                List<TrackInfo> subtitles = catchUpTvFragment.getPlayerAdapter().getTrackInteractor().readTrackList(3);
                // The first track whose language equals the stored value, ignoring case, is
                // selected; if none matches, nothing changes.
                for (TrackInfo trackInfo : subtitles) {
                    if (textLanguage.equalsIgnoreCase(trackInfo.getLanguage())) {
                        catchUpTvFragment.getPlayerAdapter().getTrackInteractor().selectTrack(trackInfo);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        // Keeps the resolution in the statistics that the started, resume and stopped metrics
        // carry.
        mStreamStatistics.updateStreamProfile(width, height);
    }
}
