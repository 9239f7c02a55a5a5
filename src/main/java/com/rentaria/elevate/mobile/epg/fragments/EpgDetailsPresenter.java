/*
 * Loads live media details for an EPG details view and hands them to that view. initGetInfoAction
 * builds one GetUserLiveMediaInfo use case the first time it is called, stops any run still in
 * progress, resets the use case with the new request data and executes it with an inner
 * subscriber. That subscriber forwards each UserMediaInfo to the view's onDetailsLoaded and logs
 * errors after the base handler has seen them.
 */
package com.rentaria.elevate.mobile.epg.fragments;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.interactor.DynamicUseCase;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.live.actions.GetUserLiveMediaInfo;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

public class EpgDetailsPresenter extends BasePresenter<EpgDetailsView> {

    private final ChannelManagementInteractor mInteractor;

    private DynamicUseCase<MediaRequestData, UserMediaInfo> mGetDetailsInfo;

    public EpgDetailsPresenter(final ChannelManagementInteractor iChannelManagementInteractor) {
        super(EpgDetailsView.class);
        mInteractor = iChannelManagementInteractor;
    }

    public void initGetInfoAction(final MediaRequestData iMediaRequestData) {
        // The use case is built only once; later calls reuse it and only replace its parameter.
        if (mGetDetailsInfo == null) {
            mGetDetailsInfo = new GetUserLiveMediaInfo(iMediaRequestData, mInteractor);
        }
        // A run still in progress is stopped so that only the newest request feeds the view.
        if (mGetDetailsInfo.isRunning()) {
            mGetDetailsInfo.stop();
        }
        // Resetting before setting the parameter and executing lets the same use case object run
        // again.
        mGetDetailsInfo.reset();
        mGetDetailsInfo.setParameter(iMediaRequestData);
        mGetDetailsInfo.execute(new GetDetailsSubscriber(getBaseErrorHandler()));
    }

    private final class GetDetailsSubscriber extends BaseSubscriber<UserMediaInfo> {

        public GetDetailsSubscriber(final BaseErrorHandler iBaseErrorHandler) {
            super(iBaseErrorHandler);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
        }

        @Override
        public void onError(final Throwable iE) {
            super.onError(iE);
            // The base class handles the error first, and the throwable is then logged.
            LOG.e(iE, "some exception while PrepareForConnectionSubscriber up");
        }

        @Override
        public void onNext(final UserMediaInfo iDetailsInfo) {
            super.onNext(iDetailsInfo);
            // Runs once for each emitted item, and each item is passed on to the view as it
            // arrives.
            mView.onDetailsLoaded(iDetailsInfo);
        }
    }
}
