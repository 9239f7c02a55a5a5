/*
 * Reacts to player lifecycle events for DVR playback. Each override first lets
 * DefaultPlayerCallback do its work, then updates the TvPlayerViewHolder controls, logs playout
 * through PlaybackEventLogger and posts analytics through the injected AnalyticsDataManager.
 * mIsPlaybackStarted ties these steps together: onRenderStart sets it and posts the start metric,
 * resume, pause, seek and stop metrics are posted only while it is true, and onStop clears it
 * after resetting StreamStatistics. Language preferences from SharedPreferencesUtil are pushed to
 * the fragment's player adapter on play and applied to the text track list whenever that list
 * changes. Closing or completing playback hands control back to DvrFragment.close().
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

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

import javax.inject.Inject;

/**
 * Every event reaches the player adapter, the asset and the UI helper through the owning
 * DvrFragment held here.
 */
public class DvrPlayerCallback extends DefaultPlayerCallback {

    /**
     * One second in milliseconds. onBufferingEnd compares the real position against it, and
     * DvrProgressHandler reuses it as the slack when it decides whether to disable play/pause.
     */
    public static final int SECOND = 1000;

    /**
     * Both injected fields are null until the inject call at the end of the constructor fills them
     * through DvrPlayerCallback_MembersInjector.
     */
    @Inject
    AnalyticsDataManager mAnalyticsDataManager;

    @Inject
    StreamStatistics mStreamStatistics;

    private final DvrFragment dvrFragment;

    /**
     * True from the first rendered frame until the next onStop. While it is false, every metric
     * except the start metric is dropped.
     */
    private boolean mIsPlaybackStarted = false;

    /**
     * Creates new instance
     *
     * @param holder         TV player view holder
     * @param errorHandler   Error handler.
     */
    DvrPlayerCallback(final DvrFragment dvrFragment, TvPlayerViewHolder holder, PlayerErrorHandler errorHandler) {
        super(holder, errorHandler);
        this.dvrFragment = dvrFragment;
        // Sets a static placeholder string on PlaybackEventLogger. The fragment must be attached
        // here, because getContext() is dereferenced directly.
        PlaybackEventLogger.setPlaceholder(dvrFragment.getContext().getString(R.string.epg_no_info));
        // Injection runs after the super constructor, so the @Inject fields can be used only from
        // this point on.
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        // Find default audios and text tracks and set their value
        String preferredAudioLanguage = SharedPreferencesUtil.get().
                getStringValueForKey("PLAYER_SELECTED_AUDIO_LANGUAGE", null);

        String preferredTextLanguage = SharedPreferencesUtil.get().
                getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE", null);

        // Both keys default to null when nothing has been stored, and that null is passed to the
        // adapter unchanged.
        dvrFragment.getPlayerAdapter().updatePreferredAudioLanguage(preferredAudioLanguage);
        dvrFragment.getPlayerAdapter().updatePreferredTextLanguage(preferredTextLanguage);

        //post Resume metric
        if (mIsPlaybackStarted) {
            // Only a play that follows onRenderStart counts as a resume, so a first onPlay before
            // rendering posts nothing. The position and the last argument are both 0.
            mAnalyticsDataManager.postDvrMetric(MetricMediaEvent.METRIC_MEDIA_RESUME, dvrFragment.getAsset(), 0,
                    mStreamStatistics, 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        //post Pause metric
        if (mIsPlaybackStarted) {
            // Unlike resume and stop, the pause metric carries null instead of the stream
            // statistics.
            mAnalyticsDataManager.postDvrMetric(MetricMediaEvent.METRIC_MEDIA_PAUSE, dvrFragment.getAsset(), 0,
                    null, 0);
        }
    }

    @Override
    public void onSeek(long position) {
        super.onSeek(position);
        //post Seek metric
        if (mIsPlaybackStarted) {
            // The seek metric carries the target position as its position argument.
            mAnalyticsDataManager.postDvrMetric(MetricMediaEvent.METRIC_MEDIA_SEEK, dvrFragment.getAsset(), position,
                    null, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The stop is logged unconditionally, even when rendering never began.
        PlaybackEventLogger.playoutStopped(dvrFragment.getAsset(), dvrFragment.getPlayerAdapter());

        if (mIsPlaybackStarted) {
            //post Stop metric
            mAnalyticsDataManager.postDvrMetric(MetricMediaEvent.METRIC_MEDIA_STOPPED, dvrFragment.getAsset(), 0,
                    mStreamStatistics, 0);
            //reset the stream statistics
            mStreamStatistics.reset();
        }
        // The flag is cleared outside the if, so later onPlay or onSeek calls post nothing until
        // onRenderStart fires again.
        mIsPlaybackStarted = false;
    }

    @Override
    public void onClose() {
        super.onClose();
        // The stop is logged here before the fragment is closed. No analytics metric is posted on
        // close.
        PlaybackEventLogger.playoutStopped(dvrFragment.getAsset(), dvrFragment.getPlayerAdapter());
        dvrFragment.close();
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        // Reaching the end of playback closes the fragment directly, without logging a stop in
        // this method.
        dvrFragment.close();
    }

    /**
     * While buffering, the spinner is shown and play/pause shows the play icon. Play/pause and
     * jump-back are disabled, so neither control acts mid-buffer.
     */
    @Override
    public void onBufferingStart() {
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

        TvPlayerViewHolder vh = (TvPlayerViewHolder) getViewHolder();
        vh.getProgressBar().setVisibility(View.GONE);

        // The icon follows the adapter state after buffering: the play icon when PAUSED, the pause
        // icon for any other state.
        if (dvrFragment.getPlayerAdapter().getState() == State.PAUSED) {
            vh.getButtonPlayPause().setImageResource(R.drawable.play_icon);
        } else {
            vh.getButtonPlayPause().setImageResource(R.drawable.pause);
        }

        vh.getButtonPlayPause().setEnabled(true);
        // Jump-back is touched only in PLAYING or PAUSED. In any other state it keeps the disabled
        // value set in onBufferingStart. It is enabled from SECOND onward: a real position of 999
        // ms keeps it disabled, and 1000 ms enables it.
        if (dvrFragment.getPlayerAdapter().getState() == State.PLAYING || dvrFragment.getPlayerAdapter().getState() == State.PAUSED) {
            if (dvrFragment.getPlayerAdapter().getRealPosition() >= SECOND)
                vh.getButtonJumpBack().setEnabled(true);
            else
                vh.getButtonJumpBack().setEnabled(false);
        }
    }

    @Override
    public void onRenderStart() {
        super.onRenderStart();
        // On the first frame, the on-screen display is shown, playout start is logged, and then
        // the metric window opens.
        dvrFragment.getUiHelper().getOsdHandler().showOSD();
        PlaybackEventLogger.playoutStarted(dvrFragment.getAsset(), dvrFragment.getPlayerAdapter());

        // The flag is set before the start metric is posted, so later pause, seek and stop events
        // are reported.
        mIsPlaybackStarted = true;
        //post start metric
        mAnalyticsDataManager.postDvrMetric(MetricMediaEvent.METRIC_MEDIA_STARTED, dvrFragment.getAsset(), 0,
                mStreamStatistics, 0);
    }

    @Override
    public void onError(ExoPlayerError error) {
        super.onError(error);
        // The fragment shows the error before the failure is logged. mIsPlaybackStarted is left
        // unchanged here.
        dvrFragment.displayPlayerError(error);
        PlaybackEventLogger.playoutFailed(dvrFragment.getAsset(), dvrFragment.getPlayerAdapter());
    }

    @Override
    public void onTrackListUpdate() {
        super.onTrackListUpdate();

        // Find default text track language and set its value
        String preferredTextLanguage = SharedPreferencesUtil.get().
                getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE", "off");

        // The default here is "off", unlike the null default in onPlay, so an unset preference
        // turns text off. The comparison ignores case, and the selected track is a TrackInfo built
        // from an empty string, type 3, null and "off".
        if ("off".equalsIgnoreCase(preferredTextLanguage)) {
            dvrFragment.getPlayerAdapter().getTrackInteractor().selectTrack(new TrackInfo(org.apache.commons.lang3.StringUtils.EMPTY, 3, null, "off"));
        } else if (!TextUtils.isEmpty(preferredTextLanguage)
                && preferredTextLanguage.startsWith("unknown")) {

            // Only values starting with the case-sensitive prefix "unknown" are matched against
            // the type-3 track list; any other language selects nothing. The first track whose
            // language equals the value ignoring case is selected. For example, a saved
            // "unknown_1" picks the first track whose language is "UNKNOWN_1".
            Iterable<TrackInfo> textTrackList = dvrFragment.getPlayerAdapter().getTrackInteractor().readTrackList(3);

            for (TrackInfo trackInfo : textTrackList) {
                if (preferredTextLanguage.equalsIgnoreCase(trackInfo.getLanguage())) {
                    dvrFragment.getPlayerAdapter().getTrackInteractor().selectTrack(trackInfo);
                    break;
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        // Each size change updates the stream profile in the shared StreamStatistics, which is
        // later sent with the start, resume and stop metrics.
        mStreamStatistics.updateStreamProfile(width, height);
    }

    @Override
    public BasePlayerUiHelper getUiHelper() {
        // The callback returns the fragment's own UI helper, so both work with the same OSD
        // handler.
        return dvrFragment.getUiHelper();
    }
}
