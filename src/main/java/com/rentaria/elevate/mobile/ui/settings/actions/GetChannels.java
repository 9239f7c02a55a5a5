package com.rentaria.elevate.mobile.ui.settings.actions;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.ui.live_tv.model.EpgChannelFilters;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;

import java.util.List;

import rx.Observable;

/**
 * The visible channels of the stored line-up (which RequestAndStoreTvChannels saves at start-up),
 * narrowed by the guide's channel filters, in the user's channel order.
 */
public class GetChannels extends BaseUseCase<GetChannels.RequestParams, List<UserChannelInfo>> {

    public GetChannels(RequestParams params) {
        super(params);
    }

    @Override
    protected Observable<List<UserChannelInfo>> buildUseCaseObservable(RequestParams params) {
        return App.get().getDbHelper().getChannels(null, params.mEpgChannelFilters);
    }

    public static class RequestParams {

        /** Null lists every visible channel. */
        private EpgChannelFilters mEpgChannelFilters;

        public void setEpgChannelFilters(EpgChannelFilters epgChannelFilters) {
            mEpgChannelFilters = epgChannelFilters;
        }
    }
}
