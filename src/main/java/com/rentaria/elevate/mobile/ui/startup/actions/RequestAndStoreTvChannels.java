/*
 * Loads the TV channel list from the channel interactor, writes it to the local database and emits
 * the same list on the main thread. BaseUseCase drives it through buildUseCaseObservable.
 */
package com.rentaria.elevate.mobile.ui.startup.actions;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.entities.TVChannel;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.core.interactor.DynamicUseCase;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.live_tv.actions.TvChannelRequestData;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestAndStoreTvChannels extends BaseUseCase<Object, List<TVChannel>> implements DynamicUseCase<TvChannelRequestData, List<TVChannel>> {
    private ChannelManagementInteractor channelsInteractor;

    public RequestAndStoreTvChannels(ChannelManagementInteractor channelsInteractor) {
        // BaseUseCase receives a fresh Object here, because buildUseCaseObservable never reads its
        // parameter.
        super(new Object());
        this.channelsInteractor = channelsInteractor;
    }

    @Override
    public boolean setParameter(TvChannelRequestData parameter) {
        return false;
    }

    @Override
    protected Observable<List<TVChannel>> buildUseCaseObservable(Object parameter) {
        return channelsInteractor.getChannelsList(null,null)
                .map(channelsResponse -> {
                    List<TVChannel> list = channelsResponse.getChannels();
                    App.get().getDbHelper().bulkInsertMainChannels(list);
                    App.get().getDbHelper().bulkMapChannelDataToUser(list);
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
