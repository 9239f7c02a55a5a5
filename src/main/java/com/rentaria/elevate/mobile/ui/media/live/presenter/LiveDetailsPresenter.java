/*
 * Presenter for a live media details screen. loadMedia hands the id to GetMediaInfo and starts it
 * unless a run is already active. Loading stays shown until an item is rendered or an error
 * arrives, and stopLoadMedia cancels the run and hides loading. The play and record methods only
 * choose a navigation route and pass the media, plus the subtype or recording id where the route
 * takes it.
 */
package com.rentaria.elevate.mobile.ui.media.live.presenter;

import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.LiveDetailsContract;
import com.rentaria.elevate.mobile.ui.media.live.actions.GetMediaInfo;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

public class LiveDetailsPresenter extends BasePresenter<LiveDetailsContract.View> implements LiveDetailsContract.Presenter {

    private final GetMediaInfo mGetMediaInfo;

    public LiveDetailsPresenter(GetMediaInfo getMediaInfo) {
        super(LiveDetailsContract.View.class);
        mGetMediaInfo = getMediaInfo;
    }

    @Override
    public void playMedia(UserMediaInfo mediaInfo, ProductSubType productSubType) {
        // CUTV goes to the catch-up route and RESTART_TV to the restart route. Any other subtype,
        // including null, goes to playback with the subtype passed along.
        if (productSubType == ProductSubType.CUTV) {
            mView.go("navigation://app.com/home/vod/media/{mediaId}/catchup", mediaInfo);
        } else if (productSubType == ProductSubType.RESTART_TV) {
            mView.go("navigation://app.com/home/vod/media/{mediaId}/restart", mediaInfo);
        } else {
            mView.go("navigation://app.com/home/media/{mediaId}/playback", mediaInfo, productSubType);
        }
    }

    public void playRecording(UserMediaInfo mediaInfo, long recordingId) {
        mView.go("navigation://app.com/home/dvr/media/{mediaId}/playback", mediaInfo, recordingId);
    }

    public void recordMedia(UserMediaInfo mediaInfo) {
        mView.go("navigation://app.com/home/dvr/media/{mediaId}/option", mediaInfo);
    }

    @Override
    public void loadMedia(String mediaId) {
        // The id is set first because GetMediaInfo reads it when execute builds its request.
        mGetMediaInfo.setParameter(mediaId);
        getMediaDetails();
    }

    @Override
    public void stopLoadMedia() {
        mGetMediaInfo.stop();
        // Hidden here because, once unsubscribed, the subscriber gets no onNext or onError that
        // would hide it.
        mView.hideLoading();
    }

    private void getMediaDetails() {
        // While a run is active no new one starts, so an id set during that run is not requested
        // by it.
        if (!mGetMediaInfo.isRunning()) {
            mView.showLoading();
            mGetMediaInfo.execute(new MediaDetailsSubscriber(getBaseErrorHandler()));
        }
    }

    private void showMediaDetailsInView(UserMediaInfo info) {
        mView.renderMedia(info);
        mView.hideLoading();
    }

    private final class MediaDetailsSubscriber extends BaseSubscriber<UserMediaInfo> {

        public MediaDetailsSubscriber(BaseErrorHandler baseErrorHandler) {
            super(baseErrorHandler);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Base handling runs first, then loading is hidden. onCompleted leaves the view alone,
            // since onNext already hid it.
            mView.hideLoading();
        }

        @Override
        public void onNext(UserMediaInfo channelEventDetails) {
            super.onNext(channelEventDetails);
            showMediaDetailsInView(channelEventDetails);
        }
    }
}
