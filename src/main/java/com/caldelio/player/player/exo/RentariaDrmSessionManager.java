/*
 * Wraps ExoPlayer's DefaultDrmSessionManager so that DRM licenses stored offline are reused. When
 * a protected format is acquired, it looks up a key set id stored for the format's scheme init
 * data. It then switches the wrapped manager to playback mode with that id, or to download mode to
 * fetch a new license. It listens for key events on the media source's dispatcher and stores the
 * session's key set id and remaining license duration when keys load or are restored. A pending
 * flag lets only the first acquisition after a release or error choose the mode.
 */
package com.caldelio.player.player.exo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.WidevineUtil;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class RentariaDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager, DrmSessionEventListener {

    private static final String TAG = RentariaDrmSessionManager.class.getName();

    private DefaultDrmSessionManager mDefaultDrmSessionManager;
    /**
     * Init data of the first scheme entry matching mUuid, used as the storage key; null when no
     * entry matches.
     */
    private byte[] mSchemeInitD;
    private UUID mUuid;
    /**
     * Set by the first protected acquisition and cleared only by a session error or release; while
     * it is set, later acquisitions skip the offline lookup and keep the current mode.
     */
    private final AtomicBoolean mKeyPending = new AtomicBoolean(false);
    /**
     * Shared between acquireSession and the key event callbacks. Its key set id is the one that
     * gets stored, and it is compared against the stored id to avoid resetting the mode for a key
     * already in use.
     */
    private DrmSession mCurrentSession;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds this manager, and key events run on that thread.
     */
    private final Handler mEventHandler;
    private OfflineKeyManager mOfflineKeyManager = null;
    private boolean mEnableOfflineKeys = true;

    public RentariaDrmSessionManager(Context context, UUID uuid, RentariaHttpMediaDrmCallback callback) {
        // Wraps a DefaultDrmSessionManager for the given scheme; license requests go through the callback.
        mUuid = uuid;
        // Multi-session lets several sessions exist at once; clear video and audio still get
        // sessions, and clear samples play before keys arrive.
        mDefaultDrmSessionManager =
                new DefaultDrmSessionManager.Builder()
                        .setUuidAndExoMediaDrmProvider(mUuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                        .setMultiSession(true)
                        .setUseDrmSessionsForClearContent(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO)
                        .setPlayClearSamplesWithoutKeys(true)
                        .build(callback);

        // Key events (i.e.: onDrmKeysLoaded), which store the offline key set ids, are delivered
        // here; acquireSession subscribes to them.
        mEventHandler = new Handler();

        // Stores `drmSession.getOfflineLicenseKeySetId()`, keyed by the scheme init data.
        mOfflineKeyManager = new OfflineKeyManager(context);

    }

    public void enableOfflineKeys(boolean enable) {
        Log.d(TAG, "enableOfflineKeys " + enable);
        mEnableOfflineKeys = enable;
    }

    @Override
    public void prepare() {
        mDefaultDrmSessionManager.prepare();
    }

    @Override
    public void release() {
        mDefaultDrmSessionManager.release();
    }

    @Override
    public DrmSession acquireSession(Looper playbackLooper, DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        // Clear content gets the placeholder session, without choosing a mode.
        if (format.drmInitData == null) {
            // Formats without DRM init data bypass listener registration and the pending flag.
            return mDefaultDrmSessionManager.acquireSession(playbackLooper, eventDispatcher, format);
        }
        // Key events come through the media source's dispatcher since ExoPlayer 2.12; listen there
        // once.
        eventDispatcher.removeEventListener(this);
        // Removing first keeps this listener registered at most once per dispatcher, even when
        // many formats are acquired.
        eventDispatcher.addEventListener(mEventHandler, this);
        DrmInitData drmInitData = format.drmInitData;

        // getAndSet makes the check and the claim one atomic step, so two acquisitions cannot both
        // reach the mode-selection branch.
        if (mKeyPending.getAndSet(true)) {

            // A key request is already pending; acquire without changing the mode.
            mCurrentSession = mDefaultDrmSessionManager.acquireSession(playbackLooper, eventDispatcher, format);

        } else {

            // Offline keys are looked up by the scheme-specific init data: that of the first scheme
            // data matching the UUID.
            mSchemeInitD = null;
            for (int i = 0; i < drmInitData.schemeDataCount && mSchemeInitD == null; i++) {
                mSchemeInitD = drmInitData.get(i).matches(mUuid) ? drmInitData.get(i).data : null;
            }
            byte[] offlineKeySetId = mOfflineKeyManager.loadKeySetId(mSchemeInitD);

            // Disabling offline keys forces download mode even when an id is stored. If a stored
            // id exists but the current session already holds it, setMode is skipped and the
            // wrapped manager keeps its previous mode.
            if (offlineKeySetId != null && mEnableOfflineKeys ) {
                // Restore a previously stored key unless the current session already uses it.
                if (mCurrentSession == null || !Arrays.equals(mCurrentSession.getOfflineLicenseKeySetId(), offlineKeySetId)) {

                    Log.d(TAG, "use offline drm key");
                    mDefaultDrmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, offlineKeySetId);
                }

            } else {
                Log.d(TAG, "request new drm key");
                mDefaultDrmSessionManager.setMode(DefaultDrmSessionManager.MODE_DOWNLOAD, null);
            }

            mCurrentSession = mDefaultDrmSessionManager.acquireSession(playbackLooper, eventDispatcher, format);
        }
        return mCurrentSession;
    }

    @Override
    public Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format) {
        return mDefaultDrmSessionManager.getExoMediaCryptoType(format);
    }

    /********  Events on DRM keys  ********/

    @Override
    public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "onDrmKeysLoaded");
        if (mCurrentSession != null) {
            // Records the id with the remaining license seconds, keyed by mSchemeInitD from the
            // last acquisition that selected a mode.
            mOfflineKeyManager.storeKeySetId(mSchemeInitD, mCurrentSession.getOfflineLicenseKeySetId(), WidevineUtil.getLicenseDurationRemainingSec(mCurrentSession));
        }
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception e) {
        mKeyPending.set(false);
        Log.d(TAG, "onDrmSessionManagerError");
    }

    @Override
    public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "onDrmKeysRestored");
        if (mCurrentSession != null) {
            mOfflineKeyManager.storeKeySetId(mSchemeInitD, mCurrentSession.getOfflineLicenseKeySetId(), WidevineUtil.getLicenseDurationRemainingSec(mCurrentSession));
        }
    }

    @Override
    public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onDrmSessionReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        mKeyPending.set(false);
        // Clearing the session means a later acquisition of the same content restores its stored
        // id instead of skipping setMode.
        mCurrentSession = null;
    }

    @Override
    public void onDrmSessionAcquired(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }
}
