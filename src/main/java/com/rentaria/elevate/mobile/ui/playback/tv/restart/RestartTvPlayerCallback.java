/*
 * Connects player callbacks for restart TV playback to the UI, to analytics and to a shared
 * bookmark. onPlay starts a one-second timer that adds to the bookmark's watched time while the
 * player is PLAYING. onPause stops that timer and starts a second one that adds to paused time
 * while the player is not PLAYING and the asset is not airing; onStop clears both timers and
 * onClose disposes them. The resume, seek, pause and stopped metrics are posted only between
 * onRenderStart, which sets mIsPlaybackStarted, and the next onStop, which clears it.
 * onBufferingEnd reads the bookmark counters to decide whether the play/pause and jump-back
 * buttons are enabled.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

import android.text.TextUtils;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.MetricMediaEvent;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.logging.player.PlaybackEventLogger;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.DefaultPlayerCallback;
import com.caldelio.player.player.base.PlayerErrorHandler;
import com.caldelio.player.player.base.TrackInfo;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.exo.ExoPlayerError;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * This class is responsible to listen to player callbacks and actions on the player UI.
 * See {@link PlayerCallback}
 */

public class RestartTvPlayerCallback extends DefaultPlayerCallback {

    /**
     * Sets the tick period of both timers and the amount each tick adds. It is also the minimum
     * watched time that enables jump back.
     */
    private final static int ONE_SECOND_IN_MILLS = 1000;

    /**
     * Supplies the player adapter, the asset and the UI helper, and is closed by onClose and
     * onPlayComplete.
     */
    private final RestartTvFragment restartTvFragment;
    /**
     * Set by onRenderStart and cleared by onStop. An onPlay, onSeek or onPause before the first
     * frame, or after a stop, therefore posts no metric.
     */
    private boolean mIsPlaybackStarted = false;

    /**
     * Filled by the inject call in the constructor, so it is set before any callback runs; every
     * restart-TV metric goes through it.
     */
    @Inject
    AnalyticsDataManager mAnalyticsDataManager;
    /**
     * Sent with the started, resume and stopped metrics. onVideoSizeChanged updates its profile,
     * and it is reset after each stopped metric.
     */
    @Inject
    StreamStatistics mStreamStatistics;
    /**
     * Created on first use. clear() cancels the running timer but keeps the container usable for
     * onPlay or onPause. After the dispose() in onClose, RxJava disposes anything added later at
     * once.
     */
    private CompositeDisposable watchedCompositeDisposable, totalPausedDurationDisposable;

    RestartTvPlayerCallback(RestartTvFragment fragment, TvPlayerViewHolder viewHolder, PlayerErrorHandler errorHandler) {
        super(viewHolder, errorHandler);
        restartTvFragment = fragment;
        // Calls getString on fragment.getContext(), so the fragment must already have a context
        // when this callback is built.
        PlaybackEventLogger.setPlaceholder(fragment.getContext().getString(R.string.epg_no_info));
        // Fills the two @Inject fields through the app component.
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void onPlay() {
        super.onPlay();

        // Saved language choices, or null when none is stored. Each is handed to the adapter as
        // read.
        String mAudioLabels = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_AUDIO_LANGUAGE", null);
        String mTextLabels = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE", null);
        restartTvFragment.getPlayerAdapter().updatePreferredAudioLanguage(mAudioLabels);
        restartTvFragment.getPlayerAdapter().updatePreferredTextLanguage(mTextLabels);

        // Read once here. The timer below updates this same bookmark instance on every tick.
        RestartTvBookMark bookMark = ((RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark());
        if(watchedCompositeDisposable == null){
            watchedCompositeDisposable = new CompositeDisposable();
        }
        // On resume, the paused-time timer is cleared so paused time stops growing while playback
        // runs.
        if(totalPausedDurationDisposable == null){
            totalPausedDurationDisposable = new CompositeDisposable();
        }else {
            totalPausedDurationDisposable.clear();
        }
        // Clearing first keeps only one watched-time timer. Without it, repeated onPlay calls
        // would stack timers, each adding 1000 ms per second.
        watchedCompositeDisposable.clear();
        // Ticks every 1000 ms, observed on the main thread where the player may be read, starting
        // one second after subscribing. Each tick while PLAYING adds 1000 ms to watched time, so 90
        // playing ticks give 90000 ms. Ticks in any other state, such as buffering, are ignored.
        watchedCompositeDisposable.add(Observable.interval(ONE_SECOND_IN_MILLS, ONE_SECOND_IN_MILLS, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Long rightNow) {
                        if(restartTvFragment.getPlayerAdapter().getState() != State.PLAYING) {
                            return;
                        }
                        long totalWatchedTime = bookMark.getWatchedTime() + ONE_SECOND_IN_MILLS;
                        bookMark.setWatchedTime(totalWatchedTime);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // The error is only printed. An errored interval ends, so watched time
                        // stops growing until the next onPlay.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.d("RestartTvPlayerCallback", "on Complete ");
                    }
                }));

        // The first onPlay before render posts nothing; the start is reported by onRenderStart
        // instead.
        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postRestartTVMetric(MetricMediaEvent.METRIC_MEDIA_RESUME, restartTvFragment.getAsset(),0L,this.mStreamStatistics,0);
        }
    }

    @Override
    public void onSeek(long position) {
        super.onSeek(position);

        if (mIsPlaybackStarted) {
            // Unlike the other metrics, the seek metric carries the target position and no stream
            // statistics.
            mAnalyticsDataManager.postRestartTVMetric(MetricMediaEvent.METRIC_MEDIA_SEEK, restartTvFragment.getAsset(), position,null,0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Watched time stops on pause, and paused time starts counting from here.
        if(watchedCompositeDisposable!=null)
        watchedCompositeDisposable.clear();
        subscribeToPausedTime();
        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postRestartTVMetric(MetricMediaEvent.METRIC_MEDIA_PAUSE, restartTvFragment.getAsset(),0L,null,0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both timers are cleared rather than disposed, so a later onPlay can reuse their
        // containers.
        if(watchedCompositeDisposable!=null)
        watchedCompositeDisposable.clear();

        if (totalPausedDurationDisposable != null) {
            totalPausedDurationDisposable.clear();
        }

        // Logged on every stop, whether or not rendering had started.
        PlaybackEventLogger.playoutStopped(restartTvFragment.getAsset(), restartTvFragment.getPlayerAdapter());
        if (mIsPlaybackStarted) {
            mAnalyticsDataManager.postRestartTVMetric(MetricMediaEvent.METRIC_MEDIA_STOPPED, restartTvFragment.getAsset(), 0L,mStreamStatistics,0);
            // Reset after the stopped metric so the next session's statistics start empty.
            mStreamStatistics.reset();
        }
        // Mutes the playback metrics until onRenderStart runs again.
        mIsPlaybackStarted = false;
    }

    @Override
    public void onClose() {
        super.onClose();

        PlaybackEventLogger.playoutStopped(restartTvFragment.getAsset(), restartTvFragment.getPlayerAdapter());
        // Disposing ends both timers for good, since the fragment is closed next.
        if(watchedCompositeDisposable!=null) watchedCompositeDisposable.dispose();
        if (totalPausedDurationDisposable != null) {
            totalPausedDurationDisposable.dispose();
        }
        restartTvFragment.close();
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        restartTvFragment.close();
    }

    @Override
    public void onBufferingStart() {
        // While buffering, the spinner shows, play/pause shows the play icon, and play/pause and
        // jump back are disabled until onBufferingEnd.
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
        RestartTvBookMark bookMark = ((RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark());
        // Only PAUSED shows the play icon; every other state shows the pause icon.
        if (restartTvFragment.getPlayerAdapter().getState() == State.PAUSED) {
            viewHolder.getButtonPlayPause().setImageResource(R.drawable.play_icon);
        } else {
            viewHolder.getButtonPlayPause().setImageResource(R.drawable.pause);
        }
        // When the paused time has grown past the pause buffer, both buttons stay disabled and the
        // method returns. For example, paused time 65000 against a buffer of 60000 takes this
        // branch.
        if(bookMark.getPausedTime() > bookMark.getPauseTVBuffer()){
            viewHolder.getButtonJumpBack().setEnabled(false);
            viewHolder.getButtonPlayPause().setEnabled(false);
            return;
        } else {
            viewHolder.getButtonPlayPause().setEnabled(true);
        }
        // Jump back is set only in PLAYING or PAUSED, and is enabled after at least one counted
        // playing tick (1000 ms). In any other state it keeps whatever onBufferingStart left.
        if(restartTvFragment.getPlayerAdapter().getState() == State.PLAYING || restartTvFragment.getPlayerAdapter().getState() == State.PAUSED){
            if(bookMark.getWatchedTime() >= ONE_SECOND_IN_MILLS) {
                viewHolder.getButtonJumpBack().setEnabled(true);
            }else {
                viewHolder.getButtonJumpBack().setEnabled(false);
            }
        }
    }

    @Override
    public void onRenderStart() {
        super.onRenderStart();
        restartTvFragment.getUiHelper().getOsdHandler().showOSD();

        PlaybackEventLogger.playoutStarted(restartTvFragment.getAsset(), restartTvFragment.getPlayerAdapter());
        // The flag is set before the started metric, so later onPlay, onSeek and onPause calls
        // post their metrics.
        mIsPlaybackStarted = true;
        mAnalyticsDataManager.postRestartTVMetric(MetricMediaEvent.METRIC_MEDIA_STARTED, restartTvFragment.getAsset(), 0L,mStreamStatistics,0);
    }

    @Override
    public void onError(ExoPlayerError exception) {
        super.onError(exception);
        // The fragment shows the error first, and then the failed playout is logged.
        restartTvFragment.displayPlayerError(exception);

        PlaybackEventLogger.playoutFailed(restartTvFragment.getAsset(), restartTvFragment.getPlayerAdapter());
    }

    @Override
    public void onTrackListUpdate() {
        super.onTrackListUpdate();

        // With no saved choice the default "off" applies, so subtitles are turned off.
        String userSelectedSubtitle = SharedPreferencesUtil.get().getStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE", "off");
        // Track type 3 is the text (subtitle) track
        if ("off".equalsIgnoreCase(userSelectedSubtitle)) {
            // Passes a TrackInfo whose last argument is "off", with an empty first argument and
            // null third.
            restartTvFragment.getPlayerAdapter().getTrackInteractor().selectTrack(new TrackInfo("", 3, null, "off"));
        } else if(!TextUtils.isEmpty(userSelectedSubtitle) && userSelectedSubtitle.startsWith("unknown")) {
            List<TrackInfo> tIs = restartTvFragment.getPlayerAdapter().getTrackInteractor().readTrackList(3);
            for (TrackInfo ti : tIs) {
                if(userSelectedSubtitle.equalsIgnoreCase(ti.getLanguage())) {
                    restartTvFragment.getPlayerAdapter().getTrackInteractor().selectTrack(ti);
                    break;
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        // Keeps the stream profile sent with later metrics in step with the current video
        // resolution.
        this.mStreamStatistics.updateStreamProfile(width, height);
    }

    @Override
    public BasePlayerUiHelper getUiHelper() {
        return restartTvFragment.getUiHelper();
    }

    /**
     * Started from onPause, and replaces any paused-time timer already running. A tick counts only
     * when the player is not PLAYING and the asset is null or not airing. For example, 30 counted
     * ticks add 30000 ms, which onBufferingEnd compares with the pause buffer.
     */
    private void subscribeToPausedTime() {
        RestartTvBookMark bookMark = ((RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark());
        if(totalPausedDurationDisposable == null){
            totalPausedDurationDisposable = new CompositeDisposable();
        }
        // Keeps at most one paused-time timer, so each counted second adds exactly 1000 ms.
        totalPausedDurationDisposable.clear();
        totalPausedDurationDisposable.add(Observable.interval(ONE_SECOND_IN_MILLS, ONE_SECOND_IN_MILLS, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Long rightNow) {
                        if(restartTvFragment.getPlayerAdapter().getState() == State.PLAYING) {
                            return;
                        }
                        // A null asset does not stop the count; only a non-null airing asset does.
                        if(restartTvFragment.getAsset() != null && restartTvFragment.getAsset().isAiring()) {
                            return;
                        }
                        long totalPausedTime = bookMark.getPausedTime();
                        Log.d("RestartTvPlayerCallback", "totalPausedTime  = " + totalPausedTime);
                        totalPausedTime = totalPausedTime + ONE_SECOND_IN_MILLS;
                        bookMark.setPausedTime(totalPausedTime);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.d("RestartTvPlayerCallback", "on Complete ");
                    }
                }));
    }
}
