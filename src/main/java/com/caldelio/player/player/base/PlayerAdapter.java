package com.caldelio.player.player.base;

import com.caldelio.player.player.State;

/**
 * Video player adapter to be used by {@link PlayerContract.Presenter} to prepare, control and play asset.
 */
public abstract class PlayerAdapter {

    /**
     * Sentinel that marks an offset as not set; compare against it rather than using it as a
     * value.
     */
    public static final int OFFSET_NOT_DEFINED = -1;

    // Callback from exo player to controller.
    protected Callback callback;

    /**
     * Subclasses report player events back through this callback, which is kept as given.
     */
    public PlayerAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * @return The exoplayer state.
     */
    public abstract State getState();

    /**
     * Initialize and prepare the video player to play a stream.
     *
     * @param streamMediaId  The media id of the stream.
     * @param streamUrl      The url of the stream.
     * @param assetId        The id of the asset.
     * @param seasonNb       The season number.
     * @param episodeNb      The episode number.
     * @param pauseAfterOpen If the stream should start after prepare.
     * @param liveOffset     The timestamp offset from midnight in milliseconds.
     * @param lifeTv         If it's about life tv.
     */
    public abstract void open(String streamMediaId, String streamUrl, String assetId, int seasonNb, int episodeNb, boolean pauseAfterOpen, long liveOffset, boolean lifeTv);

    /**
     * Initiates playback.
     * Returns immediately.
     */
    public abstract void start();

    /**
     * Resumes the paused playback.
     * Returns immediately.
     */
    public abstract void resume();

    /**
     * Pauses the playback.
     * Returns immediately.
     */
    public abstract void pause();

    /**
     * Seeks to a position specified in milliseconds in the current window.
     * Returns immediately.
     *
     * @param positionMs The seek position in the current window.
     */
    public abstract void seek(long positionMs);

    /**
     * Get the virtual playback position.
     *
     * @return The playback position in milliseconds.
     */
    public abstract long getPosition();

    /**
     * Get the real playback position.
     *
     * @return The time from the start of the window or timeline in milliseconds.
     */
    public abstract long getRealPosition();

    /**
     * Get the current position date.
     *
     * @return The current position date in milliseconds.
     */
    public abstract long getCurrentPositionTimestamp();

    /**
     * Get the total duration of the current content in milliseconds
     *
     * @return The duration in milliseconds.
     */
    public abstract long getDuration();

    /**
     * Get the current playback progress in percent(0-1).
     *
     * @param currentTimeMs The current playback position in milliseconds.
     * @return The progress position in percent(0-1) compared to the full duration.
     */
    public abstract long getProgressPosition(long currentTimeMs);

    /**
     * Set the live offset of the last sync to edge live stream.
     *
     * @param liveOffset The live edge time of the current segment.
     */
    public abstract void setLiveOffset(long liveOffset);

    /**
     * @return how far behind the live point a live stream opens, in milliseconds.
     */
    public abstract long getLiveOffset();

    /**
     * Set whether users are restricted from the content.
     *
     * @param isBlockedContent If channel is blocked.
     */
    public abstract void setBlockedContent(boolean isBlockedContent);

    /**
     * @return If it's a live stream.
     */
    public abstract boolean isLive();

    /**
     * @return If the player is playing.
     */
    public abstract boolean isPlaying();

    /**
     * Pause the video after is open.
     *
     * @param pauseAfterOpen If the video should be paused after open.
     */
    public abstract void setPauseAfterOpen(boolean pauseAfterOpen);

    /**
     * Returns whether the video should start playing immediately when the video player is ready and paused.
     *
     * @param playWhenReady If the video should play make true.
     */
    public abstract void setPlayWhenReady(boolean playWhenReady);

    /**
     * Get the Interactor for all the operation related whit player track.
     *
     * @return The Interactor for player track.
     */
    public abstract TrackInteractor getTrackInteractor();

    /**
     * Set bitrate value to be used for switching to Low Bandwidth.
     *
     * @return If it's away to switch to low bandwidth quality.
     */
    public abstract boolean switchToLowBandwidth();

    /**
     * Set bitrate value to be used for Normal Bandwidth
     *
     * @return If it's away to switch to high bandwidth quality.
     */
    public abstract boolean switchToNormalBandwidth();

    /**
     * Set the pan and scan.
     *
     * @param panScan If the pan scan is set or not.
     */
    public abstract void setPanScan(boolean panScan);

    /**
     * Update the url of the current stream.
     *
     * @param url The new url.
     */
    public abstract void updateStreamUrl(String url);

    /**
     * Update the text language used by the player.
     *
     * @param code The language code.
     */
    public abstract void updatePreferredTextLanguage(String code);

    /**
     * Update the audio language used by the player.
     *
     * @param code The language code.
     */
    public abstract void updatePreferredAudioLanguage(String code);

    /**
     * Stops the player.
     * The player can still be used after get prepared again.
     */
    public abstract void stop();

    /**
     * Closes the player.
     */
    public abstract void close();

    /**
     * Destroy the player.
     */
    public abstract void destroy();
}
