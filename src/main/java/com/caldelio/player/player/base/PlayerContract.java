package com.caldelio.player.player.base;

import com.caldelio.player.player.exo.ExoPlayerError;

/**
 * Contract between the player presenter and the player view.
 * This specifies what each of the player classes can do.
 */
public interface PlayerContract {

    /**
     * Generic over the asset type T; prepareStream takes a T, whatever its parameter name
     * suggests.
     */
    interface Presenter<T> {

        /**
         * @return The id of the played asset.
         */
        String getAssetId();

        /**
         * Handle Loading asset.
         */
        void loadAsset();

        /**
         * @return The current played asset.
         */
        T getAsset();

        /**
         * Called when player view is shown.
         */
        void onViewShown();

        /**
         * Handel player or track error.
         *
         * @param e The thrown exception.
         */
        void handleError(Exception e);

        /**
         * Handel new stream.
         *
         * @param asset The played asset.
         */
        void updateStream(T asset);

        /**
         * Update the configuration parameter.
         *
         * @param programStart The start date of the played program.
         * @param retryCount   The retry count for all stream related request.
         */
        void updateConfig(long programStart, int retryCount, boolean retryReLive);

        /**
         * Called when the current stream should be stopped.
         */
        void stop();

        /**
         * @param currentMedia The asset which is being processed.
         * Resume live playback.
         */
        void getLiveMediaInfo(T currentMedia);

        /**
         * @param currentMedia The asset which is being processed.
         * Resume recorded playback.
         */
        void getRestartMediaInfo(T currentMedia);

        /**
         * @param programStart The start date in milliseconds of the entry.
         * @param programEnd   The end date in milliseconds of the entry.
         *                     Tried to play the previous program.
         */
        void goPreviousProgram(long programStart, long programEnd);

        /**
         * Tried to play the next program.
         */
        void goNextProgram();

        /**
         * Try to resume the asset that is being played.
         */
        void resumeStream();

        /**
         * @param playerAdapter The instance of asset that is being processed
         * @param autoPlay      If the stream should be played automatically after preparing.
         *                      Prepares the stream for playback.
         */
        void prepareStream(T playerAdapter, boolean autoPlay);
    }

    /**
     * Shares the asset type T with the presenter; updateUi, updateOSD and the navigation calls
     * receive that asset.
     */
    interface View<T> {

        /**
         * Displays loading view.
         */
        void displayLoading();

        /**
         * Takes no detail; PlayerErrorHandler calls it for every error it handles.
         */
        void displayError();

        /**
         * @param error The error that should be displayed.
         *              Displays the player error.
         */
        void displayPlayerError(ExoPlayerError error);

        /**
         * Starts the streaming.
         */
        void startStreaming(String mediaId, String url, String channelId, String assetId, long positionMs, int offset, boolean hasDashLinkOffset, long pausedOffset, long duration, boolean hasDash);

        /**
         * @param streamUrl The new stream url to be played.
         *                  Update stream url in exo-player
         */
        void updateStreamUrl(String streamUrl);

        /**
         * Stop streaming.
         */
        void stopStreaming();

        /**
         * Displays the OSD depending on the type
         */
        void updateUi(T asset);

        /**
         * @param asset The asset which is being processed.
         *              Displays translations depending on type
         */
        void updateOSD(T asset);

        /**
         * The view side of program navigation; it receives the asset chosen by the presenter.
         */
        void goPreviousProgram(T asset);

        void goNextProgram(T asset);

        void showLiveOSD(T asset);

        void showRestartOSD(T asset);

        /**
         * retryAvailable tells the view whether a retry can be offered.
         */
        void showRestartTvIsUnAvailable(boolean retryAvailable);

        void showCatchUpIsNotAvailable();

        /**
         * Dialog shown when a paused stream can no longer be resumed.
         */
        void showUnPausedDialogAvailable();

        void showPlaybackResumedDialog();
    }
}
