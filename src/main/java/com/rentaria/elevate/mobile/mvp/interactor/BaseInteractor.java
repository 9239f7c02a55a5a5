/*
 * Shared base for the interactors, supplying RxJava transformers. They move a request's
 * subscription onto an I/O scheduler and then turn any response whose status is outside an allowed
 * set into an APIException error. Subclasses compose transformRequestAndMapError() onto service
 * observables; the no-argument form allows statuses 0 and 1.
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.exception.APIException;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class BaseInteractor {
    protected final Scheduler ioScheduler;
    protected final Scheduler mainScheduler;
    protected final Observable.Transformer<?, ?> requestTransformer;

    /**
     * Default schedulers are RxJava's I/O pool and the Android main thread.
     */
    protected BaseInteractor() {
        this(
                Schedulers.io(),
                AndroidSchedulers.mainThread()
        );
    }

    protected BaseInteractor(Scheduler ioScheduler, Scheduler mainScheduler) {
        this.ioScheduler = ioScheduler;
        this.mainScheduler = mainScheduler;

        // Built once per instance and shared by every request; the raw Object types are cast back
        // to the caller's type in requestTransformer().
        this.requestTransformer = new Observable.Transformer<Object, Object>() {
            @Override
            public Observable<Object> call(Observable<Object> observable) {
                return observable.subscribeOn(ioScheduler);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> Observable.Transformer<T, T> requestTransformer() {
        return (Observable.Transformer<T, T>) requestTransformer;
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseResponse> Func1<T, Observable<T>> mapError(final int... allowedStatusCodes) {
        // The raw cast lets one Func1 over BaseResponse serve any subtype T; the emitted object is
        // the same response that came in, so the cast changes no values.
        return (Func1) new Func1<BaseResponse, Observable<? extends BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(BaseResponse t) {
                if (assertSuccess(t, allowedStatusCodes)) {
                    return Observable.just(t);
                } else {
                    return Observable.error(new APIException(t));
                }
            }
        };
    }

    protected <T extends BaseResponse> Observable.Transformer<T, T> transformRequestAndMapError() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // subscribeOn places the upstream subscription, and so the service call, on
                // ioScheduler; no observeOn is applied, so downstream work runs on whatever thread
                // emits.
                return tObservable.compose(BaseInteractor.this.<T>requestTransformer())
                        .flatMap(BaseInteractor.this.<T>mapError(0, 1));
            }
        };
    }

    protected <T extends BaseResponse> Observable.Transformer<T, T> transformRequestAndMapError(final int... allowedStatusCodes) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable.compose(BaseInteractor.this.<T>requestTransformer())
                        .flatMap(BaseInteractor.this.<T>mapError(allowedStatusCodes));
            }
        };
    }

    /**
     * Linear search of the allowed codes. Example: status 1 with codes (0, 1) returns true and
     * status 2 returns false; an empty code list makes every response fail.
     */
    private boolean assertSuccess(BaseResponse response, int... statusCodes) {
        for (final int status : statusCodes) {
            if (response.getStatus() == status) {
                return true;
            }
        }
        return false;
    }
}
