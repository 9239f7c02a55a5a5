/*
 * Wraps a single ExoPlayer instance behind the PlayerAdapter interface, turning open, play, pause,
 * seek and stop requests into player calls and reporting each change to the shared Callback. The
 * player is built once in the constructor with fixed buffer sizes and with listeners that forward
 * video size, first-frame events, player events and subtitle cues. Each open stops current
 * playback, records the url, media id and licence url, builds a DASH source with a DRM session
 * manager, and picks a start position from the stored bookmarks. Those recorded values let
 * reloadAtLastPosition reopen the same stream, limited to a few reloads in a short window.
 */
package com.caldelio.player.player.exo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.Callback;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.PlayerAdapter;
import com.caldelio.player.player.base.TrackInteractor;
import com.caldelio.player.player.base.bookmark.BaseBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.BookmarkStorage;
import com.caldelio.player.player.base.bookmark.CatchUpBookMark;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.base.bookmark.TSTVPlayBookmark;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ExoPlayerAdapter extends PlayerAdapter {

    private static final String TAG = ExoPlayerAdapter.class.getName();

    //Allow maximum 5 seamless reload in 5 minutes.
    private static final int MAX_RELOAD = 5;
    /**
     * Floor for the live offset handed to each DASH source; setLiveOffset keeps only larger
     * values, so the offset is never below 30 s.
     */
    private static final int DEFAULT_LIVE_OFFSET_MS = 30000;
    /**
     * Equal minimum and maximum make the load control aim at a steady 50 s of buffered media.
     */
    private static final int MIN_BUFFER_MS = 50_000;
    private static final int MAX_BUFFER_MS = 50_000;
    /**
     * Playback starts once 1.5 s is buffered, or once 2.5 s is buffered after a rebuffering stall.
     */
    private static final int BUFFER_FOR_PLAYBACK_MS = 1500;
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2500;


    /**
     * Source of the last open; updateStreamUrl casts it to DashMediaSource, which holds because
     * only buildDashMediaSource assigns it.
     */
    private MediaSource mMediaSource;
    private SimpleExoPlayer player;
    private final Context context;
    private final SurfaceView surfaceView;
    private final SubtitleView subtitleView;
    /**
     * Scratch period reused by getPosition so each call avoids allocating one.
     */
    private final Timeline.Period period;
    private TrackSelectionHelper trackSelectionHelper;
    /**
     * Url, licence url and media id of the last open, kept so reloadAtLastPosition can reopen the
     * same stream.
     */
    private String mCurrentUrl;
    private String mLicenseUrl;
    private String mMediaId;

    /**
     * When set, an open with a start position stays paused whatever startDelayed says; an open
     * with position -1 ignores it.
     */
    private boolean isPauseAfterOpen = false;

    /**
     * True mutes playback by setting volume 0 instead of stopping it.
     */
    private boolean isBlockedContent = false;

    /**
     * Reload attempts and the time of the last one, counted by reloadAtLastPosition; open resets
     * both to zero.
     */
    private int mReloadCount = 0;
    private long mReloadTimeStamp = 0;
    private long mLiveOffset = DEFAULT_LIVE_OFFSET_MS;

    private ExoPlayerAdapter(Context context, SurfaceView surfaceView, SubtitleView subtitleView, Callback callback) {
        super(callback);
        LOG.d("create instance");
        this.context = context;
        this.surfaceView = surfaceView;
        this.subtitleView = subtitleView;
        this.callback = callback;
        this.period = new Timeline.Period();
        // The one player for the adapter's lifetime: createPlayer is called only here, and destroy
        // releases it.
        player = createPlayer(null);
    }

    public static ExoPlayerAdapter build(Context context, SurfaceView surfaceView, SubtitleView
            subtitleView, Callback callback) {
        return new ExoPlayerAdapter(context, surfaceView, subtitleView, callback);
    }

    /**
     * Create exo video player.
     *
     * @param reason Reason why the player should be created.
     * @return The created exo player.
     */
    private SimpleExoPlayer createPlayer(String reason) {
        LOG.d("createPlayer(" + reason + ")");

        // The adaptive factory lets the selector change video quality on its own; the same
        // selector is handed to TrackSelectionHelper for the language and track calls below.
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());

        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        MIN_BUFFER_MS,
                        MAX_BUFFER_MS,
                        BUFFER_FOR_PLAYBACK_MS,
                        BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
                ).createDefaultLoadControl();

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        player.setVideoSurfaceView(surfaceView);
        player.addVideoListener(new ExoVideoListener(player, callback));
        // The event listener gets this adapter as well as the callback, so it holds a reference
        // back into the adapter.
        player.addListener(new ExoEventListener(this, callback));
        player.addTextOutput(new TextOutput() {
            @Override
            public void onCues(List<Cue> cues) {
                subtitleView.onCues(cues);
            }
        });
        // Replaced on each createPlayer so it wraps this player and its selector.
        trackSelectionHelper = new TrackSelectionHelper(player, trackSelector);

        return player;
    }

    /**
     * Reload last opened url at last position.
     *
     * @return True in case the player got reloaded, false otherwise.
     */
    public boolean reloadAtLastPosition() {
        // Sliding window: the count restarts only when more than 5 minutes (MAX_RELOAD reused as
        // minutes) have passed since the previous attempt, and every attempt, even a refused one,
        // updates that time. Example: reloads at 0, 1, 2, 3 and 4 min succeed; a sixth at 4.5 min
        // returns false, and further tries keep failing until a gap of more than 5 minutes.
        long now = System.currentTimeMillis();
        long diff = now - mReloadTimeStamp;
        if (diff > TimeUnit.MINUTES.toMillis(MAX_RELOAD)) {
            mReloadCount = 0;
        }

        mReloadCount++;
        mReloadTimeStamp = now;

        if (mReloadCount > MAX_RELOAD) {
            return false;
        }

        // Reopens from the buffered position, truncated to int, with no delay, no latency and no
        // catch-up handling; reloading=true turns off offline keys for this DRM session.
        openImpl(mCurrentUrl, mMediaId, mLicenseUrl, (int) player.getBufferedPosition(),
                0, false, 0, false, true);
        return true;
    }

    @Override
    public void open(String url, String mediaId, String licenseUrl, int position, int index,
                     boolean startDelayed, long latency, boolean isCatchup) {
        // A fresh open starts a new reload budget; the zero timestamp also makes the next reload
        // see an elapsed time above 5 minutes.
        mReloadCount = 0;
        mReloadTimeStamp = 0;
        openImpl(url, mediaId, licenseUrl, position, index, startDelayed, latency, isCatchup, false);
    }

    @Override
    public void updateStreamUrl(String url) {
        // Does nothing before the first open; afterwards it swaps the manifest url in place and
        // records it, so a later reload uses the new url.
        if (this.mMediaSource != null) {
            Log.d(TAG, "replace manifest url: " + url);
            this.mCurrentUrl = url;
            ((DashMediaSource) mMediaSource).replaceManifestUri(Uri.parse(url));
        }
    }

    private void openImpl(String url, String mediaId, String licenseUrl, int position, int index,
                          boolean startDelayed, long latency, boolean isCatchup, boolean reloading) {
        LOG.e("open:\n" + mediaId + "\n" + url + "\n" + licenseUrl);

        //stop ongoing player instance.
        stop();

        this.mCurrentUrl = url;
        this.mLicenseUrl = licenseUrl;
        this.mMediaId = mediaId;

        // A new DRM session manager for the licence url on every open; offline keys are allowed on
        // a user open and disabled when reloadAtLastPosition calls in.
        RentariaDrmSessionManager<FrameworkMediaCrypto> drmSessionManager =
                ExoMediaSourceBuilder.buildSessionManager(context, licenseUrl, callback);
        drmSessionManager.enableOfflineKeys(!reloading);
        // A clear stream (no licence URL) plays without DRM: no session, not even the placeholder
        // one that the manager opens for clear audio and video on each new format.
        DrmSessionManager sessionManager = TextUtils.isEmpty(licenseUrl) ? DrmSessionManager.DRM_UNSUPPORTED : drmSessionManager;

        // Position -1 means open without any seek, so the player starts at the source's default
        // position; any other value goes through the bookmark rules below.
        if (position != -1) {
            if (isPauseAfterOpen) {
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(!startDelayed);
            }

            mMediaSource = ExoMediaSourceBuilder.buildDashMediaSource(
                    context, url, sessionManager, mLiveOffset);
            player.prepare(mMediaSource);

            // The app-wide bookmark chooses the seek rule: catch-up, restart TV and PLTV bookmarks
            // can override the requested position.
            BaseBookMark bookMark = BookMarkUtils.getInstance(context.getApplicationContext()).getBookMark();
            if (isCatchup) {
                // -1 means no stored TSTV bookmark; the pause position read from the BOOKMARK_PREF
                // preferences replaces it when one exists.
                long lastPosition = -1;
                SharedPreferences preferences = context.getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE);
                BookmarkStorage bookmarkStorage = new BookmarkStorage(preferences);
                TSTVPlayBookmark tstvPlayBookmark = bookmarkStorage.getBookmark();
                if(tstvPlayBookmark != null) {
                    lastPosition = tstvPlayBookmark.getRealPausePosition();
                }

                // A catch-up bookmark applies unless the stored pause position is exactly 0 (-1,
                // none stored, still qualifies); it seeks to its timestamp point, or to 0 when
                // that point is not positive. With a stored position of 0, the later checks decide
                // instead.
                if (bookMark instanceof CatchUpBookMark && lastPosition != 0) {
                    long actualPosition = bookMark.getPauseCurrentTimeTimestampPoint();
                    if(actualPosition > 0){
                        player.seekTo(actualPosition);
                    }else{
                        player.seekTo(0);
                    }
                } else if (bookMark instanceof RestartTvBookMark) {
                    // Restart TV resumes at the paused position, or at 0 when that is not
                    // positive.
                    long pausedPosition = ((RestartTvBookMark) bookMark).getPausedPosition();
                    if(pausedPosition > 0){
                        player.seekTo(pausedPosition);
                    } else{
                        player.seekTo(0);
                    }
                } else if(bookMark instanceof PLTVBookMark) {
                    // A stored pause position of 0 or more is used as is; with none stored (-1), a
                    // positive latency leaves the player where prepare put it, otherwise playback
                    // starts at 0.
                    if (lastPosition >= 0) {
                        player.seekTo(lastPosition);
                    } else if (latency > 0) {
                        Timber.w("Play at live position");
                    } else {
                        player.seekTo(0);
                    }
                } else {
                    // Any other bookmark type takes the requested position.
                    player.seekTo(position);
                }
            }else {
                // Outside catch-up, a catch-up bookmark with a non-zero timestamp point replaces
                // the requested position.
                if(bookMark instanceof CatchUpBookMark && bookMark.getPauseCurrentTimeTimestampPoint() != 0) {
                    player.seekTo(bookMark.getPauseCurrentTimeTimestampPoint());
                }else{
                    player.seekTo(position);
                }
            }
        } else {
            player.setPlayWhenReady(!startDelayed);
            mMediaSource = ExoMediaSourceBuilder.buildDashMediaSource(
                    context, url, sessionManager, mLiveOffset);
            player.prepare(mMediaSource);
        }


        // Reported straight away from startDelayed, not from the player's own state change.
        if (startDelayed) {
            callback.onPause();
        } else {
            callback.onPlay();
        }

        LOG.d("open isBlockedContent " + isBlockedContent);
        // Volume is set on every open so a blocked flag changed since the last call takes effect:
        // 0 mutes, 1 is full volume.
        if (isBlockedContent) {
            player.setVolume(0);
        } else {
            player.setVolume(1);
        }
    }

    /**
     * Unlike resume, leaves the volume as it is.
     */
    @Override
    public void start() {
        LOG.d("start() isBlockedContent " + isBlockedContent);
        player.setPlayWhenReady(true);
        callback.onPlay();
    }

    /**
     * Reapplies the blocked-content volume, so a flag changed while paused takes effect.
     */
    @Override
    public void resume() {
        LOG.d("resume() isBlockedContent " + isBlockedContent);
        player.setPlayWhenReady(true);
        if (isBlockedContent) {
            player.setVolume(0);
        } else {
            player.setVolume(1);
        }
        callback.onPlay();
    }

    @Override
    public void pause() {
        LOG.d("pause() isBlockedContent " + isBlockedContent);
        player.setPlayWhenReady(false);
        if (isBlockedContent) {
            player.setVolume(0);
        } else {
            player.setVolume(1);
        }
        callback.onPause();
    }

    /**
     * Stops without releasing; the same player can be prepared again by the next open, which calls
     * this first.
     */
    @Override
    public void stop() {
        LOG.d("stop()");
        player.stop();
        callback.onStop();
    }

    /**
     * Same player stop as stop(), but reports onClose instead of onStop.
     */
    @Override
    public void close() {
        player.stop();
        LOG.d("close()");
        callback.onClose();
    }

    /**
     * The adapter has no way to build a new player, so it cannot be used after this.
     */
    @Override
    public void destroy() {
        LOG.d("release()");
        player.release();
    }

    /**
     * Reapplies the blocked-content volume and reports the requested position, not the one the
     * player lands on.
     */
    @Override
    public void seek(long position) {
        LOG.d("seek(" + position + ", " + player.getDuration() + ")");
        player.seekTo(position);

        if (isBlockedContent) {
            player.setVolume(0);
        } else {
            player.setVolume(1);
        }
        callback.onSeek(position);
    }

    @Override
    public State getState() {
        // READY maps to PLAYING or PAUSED by playWhenReady; IDLE, ENDED and any other value count
        // as STOPPED.
        switch (player.getPlaybackState()) {
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                return State.STOPPED;
            case Player.STATE_BUFFERING:
                return State.LOADING;
            case Player.STATE_READY:
                return player.getPlayWhenReady() ? State.PLAYING : State.PAUSED;
            default:
                return State.STOPPED;
        }
    }

    @Override
    public long getPosition() {
        // Subtracts where the current period sits in the window to get a period-relative position.
        // Example: 10,000 ms into a window whose period starts 3,600,000 ms earlier (offset
        // -3,600,000) gives 3,610,000 ms.
        long position = player.getCurrentPosition();
        Timeline currentTimeline = player.getCurrentTimeline();
        // An empty timeline, as before any prepare, leaves the raw position unchanged.
        if (!currentTimeline.isEmpty()) {
            position -= currentTimeline.getPeriod(player.getCurrentPeriodIndex(), period)
                    .getPositionInWindowMs();
        }
        Log.d(TAG, "position = " + position);

        // Example: a period starting 5,000 ms into the window with the player at 3,000 ms gives
        // -2,000, so the bookmark's pause timestamp point is returned instead.
        if(position < 0) {
            return BookMarkUtils.getInstance(context.getApplicationContext()).getBookMark().getPauseCurrentTimeTimestampPoint();
        }
        return position;
    }

    @Override
    public long getRealPosition() {
        // Raw window position, without the period adjustment or bookmark fallback of getPosition.
        return player.getCurrentPosition();
    }

    @Override
    public long getProgressPosition(long timeDiff) {
        long nowLongTimestamp = System.currentTimeMillis();
        long thenLongTimestamp = BookMarkUtils.getInstance(context.getApplicationContext()).getBookMark().getPauseCurrentTimeTimestampPoint();
        // The two now terms cancel, leaving |pause timestamp point - timeDiff|; e.g. a point of
        // 1,000 and timeDiff 400 give 600.
        return Math.abs(nowLongTimestamp - timeDiff + (thenLongTimestamp - nowLongTimestamp));
    }

    @Override
    public long getCurrentPositionTimestamp() {
        // Wall-clock time, not taken from the player.
        return System.currentTimeMillis();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isLive() {
        // A dynamic window or an unknown duration (C.TIME_UNSET) both count as live, so a stream
        // whose duration is not yet known also reports live.
        return player.isCurrentWindowDynamic() || player.getDuration() == C.TIME_UNSET;
    }

    @Override
    public boolean isPlaying() {
        // Reports intent, not progress: true while buffering as long as playWhenReady is set.
        return player.getPlayWhenReady();
    }


    @Override
    public boolean switchToLowBandwidth() {
        // No bandwidth switching here; both calls change nothing and report false.
        return false;
    }

    @Override
    public boolean switchToNormalBandwidth() {
        return false;
    }

    @Override
    public void setPanScan(final boolean isPanScan) {
    }

    @Override
    public TrackInteractor getTrackInteractor() {
        // Helper built around this player's track selector in createPlayer.
        return trackSelectionHelper;
    }

    @Override
    public void updatePreferredAudioLanguage(String languageId) {
        trackSelectionHelper.updatePreferredAudioLanguage(languageId);
    }

    @Override
    public void updatePreferredTextLanguage(String languageId) {
        trackSelectionHelper.updatePreferredTextLanguage(languageId);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Passes straight to the player with no callback and no volume change.
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void setPauseAfterOpen(boolean isPauseAfterOpen) {
        // Read only by an open whose position is not -1.
        this.isPauseAfterOpen = isPauseAfterOpen;
    }

    @Override
    public void setBlockedContent(boolean value) {
        // Stored only; the volume changes on the next open, resume, pause or seek.
        isBlockedContent = value;
    }

    @Override
    public void setLiveOffset(long liveOffset) {
        // Only values above the 30 s default are kept; e.g. 20,000 leaves the offset unchanged
        // while 45,000 sets it, and after that 35,000 is still accepted. Only sources built by
        // later opens use the new value.
        if (liveOffset > DEFAULT_LIVE_OFFSET_MS) {
            mLiveOffset = liveOffset;
        }
    }

    @Override
    public long getLiveOffset() {
        return mLiveOffset;
    }
}
