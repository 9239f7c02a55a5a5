package com.rentaria.elevate.mobile.utils.error_handler;

import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;

/**
 * Errors of the request that names the registered device.
 */
public class RegisterDeviceErrorHandler extends BaseErrorHandler<Object> {

    public RegisterDeviceErrorHandler(BaseErrorHandlerView view) {
        super(view);
    }
}
