/*
 * Translates ExoPlayer playback events into calls on the player's Callback. Track changes become a
 * track-list update, and the buffering, ready and ended states become buffering start, buffering
 * end and completion. Errors are first offered to the adapter for a reload and otherwise mapped to
 * an ExoPlayerError reported through onError. Other events are only logged or ignored.
 */
package com.caldelio.player.player.exo;

import android.media.MediaCodec;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.base.Callback;

import java.net.HttpURLConnection;

class ExoEventListener implements Player.EventListener {

    /**
     * Receives every state and error notification this listener forwards; errors reach it only
     * through notifyVideoUnavailable.
     */
    private final Callback callback;
    /**
     * Consulted first on every player error so it can attempt a reload before anything is
     * reported.
     */
    private final ExoPlayerAdapter playerAdapter;

    ExoEventListener(ExoPlayerAdapter exoPlayerAdapter, Callback playerCallback) {
        this.playerAdapter = exoPlayerAdapter;
        this.callback = playerCallback;
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        LOG.d("onTracksChanged()");
        // Neither the groups nor the selections are passed on; only the fact of a change reaches
        // the callback.
        callback.onTrackListUpdate();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LOG.d("onLoadingChanged: " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        LOG.d("onPlayerStateChanged(" + playWhenReady + ", " + playbackState + ")");
        // Only buffering, ready and ended are mapped; STATE_IDLE reaches no callback.
        // playWhenReady is ignored for dispatch, so any call with STATE_READY, including one
        // caused by a play or pause, reaches onBufferingEnd.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                callback.onBufferingStart();
                break;
            case Player.STATE_READY:
                callback.onBufferingEnd();
                break;
            case Player.STATE_ENDED:
                callback.onPlayComplete();
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        LOG.d("onRepeatModeChanged: " + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LOG.d("onPlayerError: " + error);
        // When the adapter reports that it restarted playback at the last position, the error is
        // swallowed and the callback hears nothing; only a false result leads to the
        // classification below.
        if (playerAdapter.reloadAtLastPosition()) {
            return;
        }

        Throwable cause = error.getCause();
        // An error with no cause cannot be classified by type, so it is reported as UNKNOWN.
        if (cause == null) {
            notifyVideoUnavailable(ExoPlayerError.UNKNOWN);
            return;
        }

        // Branch order matters because ExoPlayer's content-type and response-code exceptions are
        // subclasses of HttpDataSourceException; checking the general type first would hide the
        // specific cases.
        if (cause instanceof UnsupportedDrmException) {
            // Unsupported or invalid DRM scheme
            UnsupportedDrmException exception = (UnsupportedDrmException) cause;
            // Any reason other than an unsupported scheme, for example a failure to instantiate
            // the DRM, maps to DRM_INSTANTIATION_ERROR.
            if (exception.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                notifyVideoUnavailable(ExoPlayerError.DRM_UNSUPPORTED_SCHEME);
            } else {
                notifyVideoUnavailable(ExoPlayerError.DRM_INSTANTIATION_ERROR);
            }
        } else if (cause instanceof DrmSession.DrmSessionException) {
            // A problem occurred loading or restoring a session or key for a DRM protected stream.
            notifyVideoUnavailable(ExoPlayerError.DRM_SESSION_EXCEPTION);
        } else if (cause instanceof HttpDataSource.InvalidContentTypeException) {
            // The response had an invalid content type.
            notifyVideoUnavailable(ExoPlayerError.INVALID_CONTENT_TYPE);
        } else if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            // The server answered with an unexpected response code; 403 (Forbidden) is reported separately.
            HttpDataSource.InvalidResponseCodeException exception = (HttpDataSource.InvalidResponseCodeException) cause;
            // For example, a 403 response gives INVALID_RESPONSE_CODE_403, while a 404 or 500
            // gives INVALID_RESPONSE_CODE.
            if (exception.responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                notifyVideoUnavailable(ExoPlayerError.INVALID_RESPONSE_CODE_403);
            } else {
                notifyVideoUnavailable(ExoPlayerError.INVALID_RESPONSE_CODE);
            }
        } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
            // An error occurred when attempting to read data from an HttpDataSource.
            notifyVideoUnavailable(ExoPlayerError.HTTP_DATA_SOURCE_EXCEPTION);
        } else if (cause instanceof MediaCodecUtil.DecoderQueryException) {
            // An error occurred querying MediaCodec for available decoders.
            notifyVideoUnavailable(ExoPlayerError.DECODER_QUERY_EXCEPTION);
        } else if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
            // Thrown when a failure occurs instantiating a decoder.
            Throwable rootCause = cause.getCause();
            // Check if the failure actually comes from querying the decoders
            if (rootCause != null && rootCause instanceof MediaCodecUtil.DecoderQueryException) {
                // A decoder query failure wrapped inside an initialization failure is reported the
                // same way as a direct query failure.
                notifyVideoUnavailable(ExoPlayerError.DECODER_QUERY_EXCEPTION);
            } else {
                notifyVideoUnavailable(ExoPlayerError.DECODER_INITIALIZATION_EXCEPTION);
            }
        } else if (cause instanceof DecoderException && !(cause instanceof SubtitleDecoderException)) {
            // An audio decoding error (decoders throw DecoderException, of which a subtitle
            // decoder's exception is a kind, classified below).
            notifyVideoUnavailable(ExoPlayerError.AUDIO_DECODER_EXCEPTION);
        } else if (cause instanceof SubtitleDecoderException) {
            // A subtitle decoding error.
            notifyVideoUnavailable(ExoPlayerError.METADATA_DECODER_EXCEPTION);
        } else if (cause instanceof MediaCodec.CryptoException) {
            // A crypto error while decoding protected content.
            notifyVideoUnavailable(ExoPlayerError.CRYPTO_EXCEPTION);
        } else if (cause instanceof UnrecognizedInputFormatException) {
            // Thrown if the container format of the input media cannot be recognized.
            notifyVideoUnavailable(ExoPlayerError.FORMAT_NOT_SUPPORTED);
        } else {
            // Any cause not matched by the checks above becomes UNKNOWN.
            notifyVideoUnavailable(ExoPlayerError.UNKNOWN);
        }
    }

    /**
     * Every classified path of onPlayerError ends here with one ExoPlayerError.
     */
    private void notifyVideoUnavailable(ExoPlayerError error) {
        callback.onError(error);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        LOG.d("onPositionDiscontinuity()");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        LOG.d("onPlaybackParametersChanged: " + playbackParameters);
    }

    @Override
    public void onSeekProcessed() {

    }
}
