/*
 * Builds ExoPlayer media sources for DASH and HLS URLs, plus the DRM session manager handed to
 * them. All of them share one user agent computed once from the device manufacturer and model. The
 * source builders take a DrmSessionManager as an argument and set it on their factories, so a
 * manager, such as the one buildSessionManager returns, is created before the source.
 */
package com.caldelio.player.player.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.base.Callback;

import java.util.UUID;

public class ExoMediaSourceBuilder {

    private static final String TAG = ExoMediaSourceBuilder.class.getName();
    /**
     * Evaluated once when the class loads, so every data source factory built here sends the same
     * header for the life of the process.
     */
    private static final String USER_AGENT = getUserAgent();

    static MediaSource buildDashMediaSource(Context context, String url, DrmSessionManager drmSessionManager, long liveOffsetMillis) {
        LOG.d("buildDashMediaSource with liveOffset " + liveOffsetMillis);
        // DefaultDataSourceFactory handles both network and local URIs and uses the user agent for
        // its HTTP requests.
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, USER_AGENT);
        DashMediaSource.Factory factory = new DashMediaSource.Factory(defaultDataSourceFactory);
        // The true flag makes this offset override any presentation delay declared in the DASH
        // manifest, so a live stream plays liveOffsetMillis behind the live edge.
        factory.setLivePresentationDelayMs(liveOffsetMillis, true);

        // Set the "default" DrmSessionManager into the MediaSource.
        factory.setDrmSessionManager(drmSessionManager);
        MediaSource mediaSource = factory.createMediaSource(Uri.parse(url));

        return mediaSource;
    }

    static MediaSource buildHlsMediaSource(Context context, String url, DrmSessionManager drmSessionManager) {
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, USER_AGENT);

        HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(defaultDataSourceFactory);
        // Set the "default" DrmSessionManager into the MediaSource.
        hlsMediaSourceFactory.setDrmSessionManager(drmSessionManager);
        MediaSource mediaSource = hlsMediaSourceFactory.createMediaSource(Uri.parse(url));
        return mediaSource;
    }

    /**
     * Any exception during setup is logged and turned into a null return, so callers have to check
     * for null before passing the manager to a source builder.
     */
    static RentariaDrmSessionManager<FrameworkMediaCrypto> buildSessionManager(Context context, String licenseServerUrl, Callback callback) {
        try {
            UUID drmUUID = C.WIDEVINE_UUID;
            RentariaHttpMediaDrmCallback drmCallback = new RentariaHttpMediaDrmCallback(licenseServerUrl, new DefaultHttpDataSourceFactory(USER_AGENT));
            RentariaDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = new RentariaDrmSessionManager<>(context, drmUUID, drmCallback);
            return drmSessionManager;
        } catch (Exception e) {
            LOG.e("Exception", e);
            // Return null on Exception
            return null;
        }
    }

    private static String getUserAgent() {
        return "Elevate AN Mobile/1.33.24 (" + Build.MANUFACTURER + "; " + Build.MODEL + ")";
    }
}
