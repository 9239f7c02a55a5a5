package com.caldelio.player.player.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.BookmarkStorage;
import com.caldelio.player.player.base.bookmark.TSTVPlayBookmark;
import com.caldelio.player.player.exo.ExoPlayerAdapter;

import java.util.List;

/**
 * Abstract player implementation.
 */
public abstract class FragmentBasePlayer<T extends Parcelable, VH extends BasePlayerViewHolder>
        extends Fragment
        implements PlayerContract.View<T>,
        TrackInteractor, TvPlayerOptionClickListener {

    public static final String KEY_ASSET = "asset";
    public static final String KEY_PRODUCT_SUB_TYPE = "product_sub_type";
    public static final String KEY_OFFSET = "offset";

    protected long offsetServerAndDevice = 0;
    private boolean isPauseAfterOpen = false;
    private boolean mPipMode;
    private T mAsset;
    private VH mViewHolder;
    private PlayerContract.Presenter<T> mPresenter;
    private PlayerAdapter playerAdapter;
    private BasePlayerUiHelper uiHelper;

    protected BaseProgressHandler progressHandler;

    /**
     * creates his view and initializes his presenter
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved bundle replaces the arguments, so the asset stored under KEY_ASSET in
            // onSaveInstanceState is available again.
            setArguments(savedInstanceState);
        }

        mViewHolder = buildViewHolder(inflater, container);

        // Order matters: the adapter needs the view holder's surface, the progress handler needs
        // the adapter, and the UI helper needs both.
        playerAdapter = buildPlayerAdapter();
        progressHandler = buildProgressHandler(playerAdapter);
        uiHelper = buildUiHelper(this, mViewHolder, progressHandler);
        mPresenter = buildPresenter();

        return mViewHolder.getView();
    }

    @Override
    public void onStart() {
        super.onStart();

        mPresenter.onViewShown();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from picture-in-picture: the stream kept playing through onPause, so it is not
        // reopened.
        if (mPipMode) {
            mPipMode = false;
        } else {
            playerAdapter.setPauseAfterOpen(isPauseAfterOpen);
            startStream(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Picture-in-picture exists only from API 26. In that mode playback continues; otherwise
        // the stream stops, and the next onResume opens it paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getActivity().isInPictureInPictureMode()) {
            mPipMode = true;
        } else {
            mPipMode = false;
            isPauseAfterOpen = true;
            stopStream();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(FragmentBasePlayer.KEY_ASSET, getAsset());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        playerAdapter.destroy();
    }

    protected void initInput(T asset) {
        // getArguments() must be non-null, so arguments have to be set before this call.
        getArguments().putParcelable(KEY_ASSET, asset);
    }

    private PlayerAdapter buildPlayerAdapter() {
        return ExoPlayerAdapter.build(getContext(), mViewHolder.getSurface(), getViewHolder().getSubtitleView(), buildCallback());
    }

    protected Callback buildCallback() {
        return new DefaultPlayerCallback(mViewHolder, null);
    }

    /**
     * Starts a new stream
     *
     * @param change - passed to the presenter when preparing the stream
     */
    public void startStream(boolean change) {
        // The paused offset is updated before the presenter prepares the stream.
        BookMarkUtils.getInstance(getActivity().getApplication()).getBookMark().updatePausedOffset();
        mPresenter.prepareStream(getAsset(), change);
    }

    public void refreshStream() {
        mPresenter.prepareStream(getAsset(), true);
    }

    public void updateStream(T asset) {
        this.mAsset = asset;
        mPresenter.updateStream(asset);
    }

    public void goNextProgram() {
        mPresenter.goNextProgram();
    }

    public void jumpPreviousProgram(long fromTime, long segmentDuration) {
        mPresenter.goPreviousProgram(fromTime, segmentDuration);
    }

    public void stopStream() {
        // The bookmark is written from the adapter's position before the presenter and the
        // progress loop stop. The third argument is true when playback is not running.
        BookMarkUtils.getInstance(getActivity().getApplicationContext()).getBookMark()
                .updateBookMark(playerAdapter.getPosition());
        long progressPosition = getPosition();
        mPresenter.updateConfig(progressPosition, 0, !playerAdapter.isPlaying());
        mPresenter.stop();
        // This needs the progress handler's reader to be set.
        progressHandler.stop();
    }

    public void resumeStream() {
        progressHandler.setProgressUpdateEnabled(true);
        playerAdapter.resume();
    }

    public void seekToPositionStream() {
        mPresenter.resumeStream();
    }

    public void pauseStream() {
        playerAdapter.pause();
        progressHandler.setProgressUpdateEnabled(true);
        playerAdapter.isLive();
    }

    /**
     * Seeks to the given position
     *
     * @param position - the position to seek the stream to
     */
    public void seek(long position) {
        playerAdapter.seek(position);
    }

    public long getPosition() {
        // -1 stands for a live stream, which has no position.
        return playerAdapter.isLive() ? -1 : playerAdapter.getPosition();
    }

    public long getProgressPosition(long offsetServerAndDevice) {
        return playerAdapter.getProgressPosition(offsetServerAndDevice);
    }

    public long getCurrentPositionTimeStamp() {
        return playerAdapter.getCurrentPositionTimestamp();
    }

    public PlayerAdapter getPlayerAdapter() {
        return playerAdapter;
    }

    public BaseProgressHandler getProgressHandler() {
        return progressHandler;
    }

    public VH getViewHolder() {
        return mViewHolder;
    }

    public PlayerContract.Presenter<T> getPresenter() {
        return mPresenter;
    }

    /**
     * @return an implementation of @BasePresenter. This instance will be called
     * to process the presentation activities, based on the views provided by the
     * build view implementation.
     */
    protected abstract PlayerContract.Presenter<T> buildPresenter();

    /**
     * builds and returns the uiHelper of this player
     *
     * @param fragmentBasePlayer the instance of this fragment, as it will require local methods of this player for correct initialization
     * @param viewHolder         - helps with accessing the views of this fragment
     */
    public abstract BasePlayerUiHelper buildUiHelper(FragmentBasePlayer fragmentBasePlayer, VH viewHolder, BaseProgressHandler progressHandler);

    /**
     * Build an implementation for the layout of the fragment and implement the viewHolder
     *
     * @param inflater  layout inflater that helps with adding and removing of the viewHolder view from the fragment container
     * @param container the container of the views, which is added to the fragment layout
     * @return an instance of @BasePlayerViewHolder which represents various views that are displayed when using the player
     */
    public abstract VH buildViewHolder(LayoutInflater inflater, ViewGroup container);

    /**
     * instantiates a @ProgressHandler for this fragment
     *
     * @param abstractPlayerAdapter the playerAdapter to use
     * @return the progressHandler for this player
     */
    public abstract BaseProgressHandler buildProgressHandler(PlayerAdapter abstractPlayerAdapter);

    /**
     * instantiates the extra ui functions handler for this fragment
     *
     * @return the handler of the extra ui functions
     */
    public abstract ExtraUiFunctionsHandler buildExtraUiFunctionsHandler();

    /**
     * Method for obtaining of asset
     */
    public abstract T getAsset();

    /**
     * Method for obtaining bufferStartTime
     */
    public long getBufferStartTime() {
        // The default is the current wall-clock time in milliseconds.
        return System.currentTimeMillis();
    }

    /**
     * How far behind the server time a stream opens without a bookmark: 0, for one that opens
     * where it is told.
     */
    protected long getLiveOffset() {
        return 0;
    }

    @Override
    public void startStreaming(final String contentUrl, String channelId,
                               final String licenseUrl, final String licenseRequestHeaders,
                               final long durationMillis, final int streamPositionOffsetSecs, final boolean isOpenStreamedMedia,
                               final long startTimestamp, long endGuardTime, final boolean isLiveTimeshift) {
        // durationMillis is cast to int. Values above 2147483647 ms (about 24.8 days) wrap around.
        playerAdapter.open(contentUrl, licenseUrl, licenseRequestHeaders,
                (int) durationMillis,
                streamPositionOffsetSecs,
                isOpenStreamedMedia,
                startTimestamp, isLiveTimeshift);

        BookmarkStorage bookmarkStorage = new BookmarkStorage(getContext().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE));
        TSTVPlayBookmark storedBookmark = bookmarkStorage.getBookmark();
        // Proposal 91 starts at the stored real pause position and 90 starts at 0. Any other
        // value, or no bookmark, starts at startTimestamp.
        if (storedBookmark != null) {
            if (storedBookmark.getBookmarkProposal() == 91) {
                progressHandler.setStartWatchPosition(storedBookmark.getRealPausePosition());
            } else if (storedBookmark.getBookmarkProposal() == 90) {
                progressHandler.setStartWatchPosition(0);
            } else if (storedBookmark.getBookmarkProposal() == 905) {
                progressHandler.setStartWatchPosition(startTimestamp);
            } else {
                progressHandler.setStartWatchPosition(startTimestamp);
            }
        } else {
            progressHandler.setStartWatchPosition(startTimestamp);
        }

        long bufferStartTime;

        // For example, startTimestamp 1000000 and endGuardTime 5000 give 1005000.
        long startPosition = endGuardTime + startTimestamp;
        // A bookmark for the same channel keeps its buffer window. If the start lies at or past
        // the window's end, the window slides so it ends at startPosition with the same size:
        // start 1000, size 600, startPosition 2000 gives 1400. Every branch clears the bookmark,
        // so it is used at most once.
        if (storedBookmark != null && storedBookmark.getChannelId().equals(channelId)) {
            bufferStartTime = storedBookmark.getBufferStartTime();
            long bufferSize = storedBookmark.getBufferSize();
            long bufferEndTime = bufferStartTime + bufferSize;
            if (startPosition >= bufferEndTime) {
                bufferStartTime = startPosition - bufferSize;
                bookmarkStorage.clearBookmark();
                progressHandler.setBufferStartTime(bufferStartTime);
            } else {
                progressHandler.setBufferStartTime(bufferStartTime);
                bookmarkStorage.clearBookmark();
            }
        } else {
            bookmarkStorage.clearBookmark();
            // The buffer starts where the stream opens: live opens its live offset behind.
            bufferStartTime = startPosition - getLiveOffset();
            progressHandler.setBufferStartTime(bufferStartTime);
        }
        // setup() runs after the start watch position and buffer start time are set, and before
        // the loop starts.
        progressHandler.triggerSetup();
        progressHandler.start();
    }


    @Override
    public void updateStreamUrl(String streamUrl) {
        // Media info is updated before the URL changes. startWhenReady() waits until the position
        // moves back before updating.
        progressHandler.getProgressReader().updateMediaInfo(mAsset);
        playerAdapter.updateStreamUrl(streamUrl);
        progressHandler.startWhenReady();
    }

    /**
     * stop the streaming
     */
    @Override
    public void stopStreaming() {
        playerAdapter.stop();
    }

    public BasePlayerUiHelper getUiHelper() {
        return uiHelper;
    }

    /**
     * Function that is responsible for selecting the given track, by telling the wrapped player to do so
     *
     * @param trackInfo the item identifying the wanted track
     */
    @Override
    public void selectTrack(TrackInfo trackInfo) {
        playerAdapter.getTrackInteractor().selectTrack(trackInfo);
    }

    /**
     * Function that is responsible for getting the known tracks, by reading them from the player adapter
     *
     * @param trackType the type of track that is requested
     * @return a list containing tracks of the given type found on the media
     */
    @Override
    public List<TrackInfo> readTrackList(int trackType) {
        return playerAdapter.getTrackInteractor().readTrackList(trackType);
    }

    /**
     * Function that is responsible for obtaining the currently selected track, by reading it from the player adapter
     *
     * @param trackType - the type of track which will return info about
     * @return returns information about the currently selected track
     */
    @Override
    public TrackInfo readTrackSelection(int trackType) {
        return playerAdapter.getTrackInteractor().readTrackSelection(trackType);
    }

    public String getContentType() {
        return null;
    }

    public void onMediaWatched() {
    }

    @Override
    public void onRestartClicked() {
    }

    public void postAdMetric(String url, String urlName) {
    }
}
