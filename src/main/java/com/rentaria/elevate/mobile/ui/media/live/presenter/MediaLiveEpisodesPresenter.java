package com.rentaria.elevate.mobile.ui.media.live.presenter;

import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.live.actions.GetMediaLiveEpisodes;
import com.rentaria.elevate.mobile.ui.media.live.view.MediaLiveEpisodesView;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.List;

/**
 * Presenter for the live episode list. On tablets it also opens the selected episode in a side
 * panel.
 */
public class MediaLiveEpisodesPresenter extends BasePresenter<MediaLiveEpisodesView> {

    private final UseCase<List<UserMediaInfo>> mGetMediaEpisodes;
    protected boolean mIsTablet;
    protected int mSelectedPosition;

    public MediaLiveEpisodesPresenter(boolean isTablet, ChannelManagementInteractor interactor, MediaRequestData mediaRequestData) {
        super(MediaLiveEpisodesView.class);

        // The use case is built once with fixed request data, so every load asks for the same
        // series.
        mGetMediaEpisodes = new GetMediaLiveEpisodes(interactor, mediaRequestData);
        mIsTablet = isTablet;
    }

    public void openDetailPage(String mediaId, ProductSubType noSubType) {
        mView.go("navigation://app.com/home/vod/media/{mediaId}", mediaId, noSubType);
    }

    public void stop() {
        mGetMediaEpisodes.stop();
    }

    public void getMediaEpisodes(int position) {

        // The position is stored before the running check, so a call during a load changes which
        // item that load opens on a tablet.
        mSelectedPosition = position;

        if (!mGetMediaEpisodes.isRunning()) {
            mGetMediaEpisodes.execute(new MediaEpisodesSubscriber(getBaseErrorHandler()));
        }
    }

    private void showMediaEpisodesInView(List<UserMediaInfo> medias) {
        mView.renderMediaList(medias);

        // if it's a tablet, and there are items, open the selected item in the side panel
        if (mIsTablet && !medias.isEmpty()) {
            // Requires the stored position to be below the list size. An empty list skips this
            // step.
            mView.openSideDetailPage(medias.get(mSelectedPosition));
        }
    }

    public class MediaEpisodesSubscriber extends BaseSubscriber<List<UserMediaInfo>> {
        public MediaEpisodesSubscriber(BaseErrorHandler baseErrorHandler) {
            super(baseErrorHandler);
        }

        @Override
        public void onStart() {
            super.onStart();
            getView().showLoading();
        }

        @Override
        public void onNext(List<UserMediaInfo> channelEvents) {
            super.onNext(channelEvents);
            showMediaEpisodesInView(channelEvents);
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
