/*
 * Drives playback for one asset by pairing a PlayerContract.View with a StreamHandler built by the
 * subclass. prepareStream shows loading, builds a handler with the shared listener and requests
 * the stream. The handler reports back through that listener: it starts streaming on the view,
 * shows an error and passes it to PlayerErrorHandler, or pushes a new stream URL and calls
 * updateStreamAsset. updateStream, stop and resumeStream reuse whatever handler prepareStream
 * built last.
 */
package com.caldelio.player.player.base;

public abstract class BasePlayerPresenter<T> implements PlayerContract.Presenter<T> {

    private final PlayerContract.View<T> mView;
    private PlayerErrorHandler<T> mErrorHandler;
    private StreamHandler mStreamHandler;
    private T mAsset;

    /**
     * Listener who listens for result ready.
     */
    private StreamHandler.ResultListener streamHandlerListener = new StreamHandler.ResultListener() {

        @Override
        public void onReadyToPlay(String externalSubtitleUrl, String playUrl, String licenseUrl, String assetId, long positionMillis,
                                  int subtitleId, boolean isLive, long startTime, long endTime, boolean isStartOver) {
            mView.startStreaming(externalSubtitleUrl, playUrl, licenseUrl, assetId, positionMillis,
                    subtitleId, isLive, startTime, endTime, isStartOver);
        }

        @Override
        public void onError() {
            mView.displayError();
            mErrorHandler.handleError();
        }

        @Override
        public void onStreamUrlUpdate(String streamUrl) {
            mView.updateStreamUrl(streamUrl);
            // Passes the stored asset, which is the last one given to prepareStream or
            // updateStream.
            updateStreamAsset(mAsset);
        }
    };

    /**
     * @param view PlayerContract.View instance to interact with.
     */
    public BasePlayerPresenter(PlayerContract.View<T> view) {
        mView = view;
        // Built with this presenter and the view before any subclass constructor body runs.
        mErrorHandler = new PlayerErrorHandler<>(this, mView);
    }

    /**
     * @return PlayerContract.View for this implementation.
     */
    public PlayerContract.View<T> getView() {
        return mView;
    }

    @Override
    public void prepareStream(T asset, boolean reload) {
        mView.displayLoading();
        // Without reload, the previous handler is replaced without being invalidated.
        if (reload && mStreamHandler != null) {
            mStreamHandler.invalidate();
        }
        mAsset = asset;
        mStreamHandler = buildStreamHandler(asset, streamHandlerListener);
        mStreamHandler.requestStream();
    }

    @Override
    public void updateStream(T asset) {
        // Must follow prepareStream, because mStreamHandler is only assigned there; the same
        // handler is kept and given the new asset.
        mStreamHandler.invalidate();
        mAsset = asset;
        mStreamHandler.updateStream(asset);
    }

    /**
     * Passes an occurring, non recoverable {@link Exception} to the error handler.
     *
     * @param e Unrecoverable {@link Exception}
     */
    @Override
    public void handleError(Exception e) {
        // The exception argument is not forwarded; the error handler is triggered the same way as
        // for a stream error.
        mErrorHandler.handleError();
    }

    @Override
    public void updateConfig(long resultMillis, int selectedTrackIndex, boolean isSubtitleOn) {
        if (mStreamHandler != null) {
            mStreamHandler.updateConfig(resultMillis, selectedTrackIndex, isSubtitleOn);
        }
    }

    @Override
    public void stop() {
        if (mStreamHandler != null) {
            // Result millis are updated before dispose. The view is stopped even when no handler
            // exists.
            mStreamHandler.updateResultMillis();
            mStreamHandler.dispose();
        }
        mView.stopStreaming();
    }

    @Override
    public void resumeStream() {
        if (mStreamHandler != null) {
            // Requests again on the existing handler; before any prepareStream this does nothing.
            mStreamHandler.requestStream();
        }
    }

    /**
     * Build instance of stream handler.
     */
    public abstract StreamHandler buildStreamHandler(T asset, StreamHandler.ResultListener listener);

    /**
     * @return Id of the asset.
     */
    @Override
    public abstract String getAssetId();

    public abstract void updateStreamAsset(T asset);
}
