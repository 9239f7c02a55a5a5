package com.rentaria.elevate.mobile.exception;

import com.rentaria.elevate.mobile.commons.BaseResponse;

/**
 * A server answer whose status means failure. The response keeps the status code and the
 * server's message.
 */
public class APIException extends RuntimeException {

    private final BaseResponse mResponse;

    public APIException(BaseResponse response) {
        super("status " + response.getStatus() + ": " + response.getMessage());
        mResponse = response;
    }

    public BaseResponse getResponse() {
        return mResponse;
    }
}
