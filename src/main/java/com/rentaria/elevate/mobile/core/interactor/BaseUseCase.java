package com.rentaria.elevate.mobile.core.interactor;

import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * Use case built from an observable: each run subscribes on an io thread and delivers on the
 * main thread. Only the latest run is tracked.
 *
 * @param <P> the parameter given to the constructor and passed to every build
 * @param <T> the result type
 */
public abstract class BaseUseCase<P, T> implements UseCase<T> {

    private final P mParameter;

    private Subscription mSubscription = Subscriptions.unsubscribed();

    protected BaseUseCase(P parameter) {
        mParameter = parameter;
    }

    protected abstract Observable<T> buildUseCaseObservable(P parameter);

    @Override
    public void execute(BaseSubscriber<T> subscriber) {
        mSubscription = buildUseCaseObservable(mParameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void stop() {
        mSubscription.unsubscribe();
    }

    @Override
    public boolean isRunning() {
        return !mSubscription.isUnsubscribed();
    }

    /**
     * Also stops a run still going, and lets go of its subscriber.
     */
    @Override
    public void reset() {
        mSubscription.unsubscribe();
        mSubscription = Subscriptions.unsubscribed();
    }
}
