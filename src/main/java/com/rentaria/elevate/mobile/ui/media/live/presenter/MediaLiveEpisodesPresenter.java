/*
 * Runs two episode use cases side by side, one for live episodes and one for catch-up episodes,
 * each with a subscriber that owns one of the presenter's two lists. Whenever either run delivers,
 * its list is replaced, and both lists are merged, sorted and rendered again, so the view redraws
 * once per arriving result. mSelectedPosition is stored before the runs start and read on each
 * redraw. stop cancels both runs.
 */
package com.rentaria.elevate.mobile.ui.media.live.presenter;

import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.cutv.presenter.GetMediaCUTvEpisodes;
import com.rentaria.elevate.mobile.ui.media.live.actions.GetMediaLiveEpisodes;
import com.rentaria.elevate.mobile.ui.media.live.view.MediaLiveEpisodesView;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presenter for the episode list: the series' catch-up episodes and its live (on now and coming)
 * ones, in time order. On tablets it also opens the selected episode in a side panel.
 */
public class MediaLiveEpisodesPresenter extends BasePresenter<MediaLiveEpisodesView> {

    private final UseCase<List<UserMediaInfo>> mGetMediaEpisodes;
    private final UseCase<List<UserMediaInfo>> mGetCatchUpEpisodes;
    /**
     * Filled only by the subscribers, which clear and refill them; each stays empty until its run
     * delivers.
     */
    private final List<UserMediaInfo> mLiveEpisodes = new ArrayList<>();
    private final List<UserMediaInfo> mCatchUpEpisodes = new ArrayList<>();
    protected boolean mIsTablet;
    /**
     * Index into the merged, sorted list; on tablets it picks the item for the side panel.
     */
    protected int mSelectedPosition;

    public MediaLiveEpisodesPresenter(boolean isTablet, ChannelManagementInteractor interactor, MediaRequestData mediaRequestData) {
        super(MediaLiveEpisodesView.class);

        mGetMediaEpisodes = new GetMediaLiveEpisodes(interactor, mediaRequestData);
        mGetCatchUpEpisodes = new GetMediaCUTvEpisodes(interactor, mediaRequestData);
        mIsTablet = isTablet;
    }

    public void openDetailPage(String mediaId, ProductSubType noSubType) {
        mView.go("navigation://app.com/home/vod/media/{mediaId}", mediaId, noSubType);
    }

    public void stop() {
        mGetMediaEpisodes.stop();
        mGetCatchUpEpisodes.stop();
    }

    public void getMediaEpisodes(int position) {

        mSelectedPosition = position;

        // Each run starts only if it is not already active. A call during a run still updates
        // mSelectedPosition, which that run's redraw will then use.
        if (!mGetMediaEpisodes.isRunning()) {
            mGetMediaEpisodes.execute(new MediaEpisodesSubscriber(getBaseErrorHandler(), mLiveEpisodes));
        }
        if (!mGetCatchUpEpisodes.isRunning()) {
            mGetCatchUpEpisodes.execute(new MediaEpisodesSubscriber(getBaseErrorHandler(), mCatchUpEpisodes));
        }
    }

    /**
     * Shows both lists as one, by start time; an episode in both (UserMediaInfo.equals) shows once.
     */
    private void showMediaEpisodesInView() {
        // Live episodes come first, then each catch-up episode that contains does not find. For
        // example, live [A, B] and catch-up [B, C] give [A, B, C] before sorting. The sort is
        // stable, so on equal start times live items stay ahead.
        List<UserMediaInfo> medias = new ArrayList<>(mLiveEpisodes);
        for (UserMediaInfo episode : mCatchUpEpisodes) {
            if (!medias.contains(episode)) {
                medias.add(episode);
            }
        }
        Collections.sort(medias, (first, second) -> Long.compare(first.startDateTime, second.startDateTime));
        mView.renderMediaList(medias);

        // if it's a tablet, and there are items, open the selected item in the side panel
        if (mIsTablet && !medias.isEmpty()) {
            // Runs on every redraw, so the side panel is opened again when the second list arrives
            // and changes the merged list.
            mView.openSideDetailPage(medias.get(mSelectedPosition));
        }
    }

    /**
     * Keeps one run's episodes in its list (live or catch-up) and shows both lists.
     */
    public class MediaEpisodesSubscriber extends BaseSubscriber<List<UserMediaInfo>> {
        private final List<UserMediaInfo> mEpisodes;

        public MediaEpisodesSubscriber(BaseErrorHandler baseErrorHandler, List<UserMediaInfo> episodes) {
            super(baseErrorHandler);
            mEpisodes = episodes;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Each run shows loading when it starts and hides it on its own completion or error.
            getView().showLoading();
        }

        @Override
        public void onNext(List<UserMediaInfo> channelEvents) {
            super.onNext(channelEvents);
            // Clearing first replaces this run's earlier result instead of appending to it.
            mEpisodes.clear();
            mEpisodes.addAll(channelEvents);
            showMediaEpisodesInView();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            getView().hideLoading();

        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            getView().hideLoading();
        }
    }
}
