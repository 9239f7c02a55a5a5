package com.rentaria.elevate.mobile.utils.rx;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;

import rx.Subscriber;

/**
 * RxJava 1 subscriber whose errors go to an error handler. Subclasses override what they need
 * and call super first.
 */
public class BaseSubscriber<T> extends Subscriber<T> {

    private final BaseErrorHandler<?> mErrorHandler;

    /**
     * @param errorHandler may be null, then errors are only logged
     */
    public BaseSubscriber(BaseErrorHandler<?> errorHandler) {
        mErrorHandler = errorHandler;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (mErrorHandler != null) {
            mErrorHandler.handleError(e);
        } else {
            LOG.e(e, "Request failed");
        }
    }

    @Override
    public void onNext(T t) {
    }
}
