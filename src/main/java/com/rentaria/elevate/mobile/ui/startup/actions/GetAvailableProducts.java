/*
 * Fetches a map from product subtype to a Boolean on an I/O thread and delivers it to the caller's
 * subscriber on the Android main thread. execute starts the request and keeps its Subscription,
 * which stop and isRunning then read.
 */
package com.rentaria.elevate.mobile.ui.startup.actions;

import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.mvp.interactor.AvailableProductInteractor;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetAvailableProducts implements UseCase<Map<ProductSubType, Boolean>> {
    private AvailableProductInteractor availableProductInteractor;
    private Subscription mSubscription;
    public GetAvailableProducts(AvailableProductInteractor availableProductInteractor) {
        this.availableProductInteractor = availableProductInteractor;
    }

    @Override
    public void execute(BaseSubscriber<Map<ProductSubType, Boolean>> subscriber) {
        // Each call replaces the stored subscription, so stop and isRunning only ever see the most
        // recent request.
        mSubscription = availableProductInteractor.getAvailableProducts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void stop() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public boolean isRunning() {
        // False before the first execute and after the subscription has been unsubscribed.
        return mSubscription!= null && !mSubscription.isUnsubscribed();
    }

    @Override
    public void reset() {

    }
}
