package com.rentaria.elevate.mobile.utils.error_handler;

import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;

/**
 * Errors of the login (device registration) request. A refused login reaches the view as its
 * portal status through showGeneralErrorMessage.
 */
public class LoginErrorHandler extends BaseErrorHandler<Object> {

    public LoginErrorHandler(BaseErrorHandlerView view) {
        super(view);
    }
}
