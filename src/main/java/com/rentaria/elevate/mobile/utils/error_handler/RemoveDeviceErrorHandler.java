package com.rentaria.elevate.mobile.utils.error_handler;

import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;

/**
 * Errors of the request that removes a registered device.
 */
public class RemoveDeviceErrorHandler extends BaseErrorHandler<Object> {

    public RemoveDeviceErrorHandler(BaseErrorHandlerView view) {
        super(view);
    }
}
