package com.rentaria.elevate.mobile.utils.error_handler;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;
import com.rentaria.elevate.mobile.exception.APIException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns the error of a request into a message on its view: an APIException shows the server
 * status, an IOException a lost connection, an HTTP error its HTTP code, and anything else a
 * general error without a code. With a null view the error is only logged.
 *
 * @param <T> the item type of the subscription whose errors it handles
 */
public class BaseErrorHandler<T> {

    /**
     * The code passed on when an error has none, as the dialogs expect.
     */
    private static final int NO_ERROR_CODE = -1;

    private final BaseErrorHandlerView mView;

    public BaseErrorHandler(BaseErrorHandlerView view) {
        mView = view;
    }

    public void handleError(Throwable e) {
        LOG.e(e, "Request failed");
        if (mView == null) {
            return;
        }
        if (e instanceof APIException) {
            onApiError((APIException) e);
        } else if (e instanceof IOException) {
            mView.showConnectionLostErrorMessage();
        } else if (e instanceof HttpException) {
            mView.showGeneralErrorMessage(((HttpException) e).code());
        } else {
            mView.showGeneralErrorMessage(NO_ERROR_CODE);
        }
    }

    /**
     * Called with a non-null view only.
     */
    protected void onApiError(APIException e) {
        mView.showGeneralErrorMessage(e.getResponse().getStatus());
    }
}
