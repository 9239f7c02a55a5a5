package com.rentaria.elevate.mobile.core.view;

/**
 * A screen that can show the errors that BaseErrorHandler reports.
 */
public interface BaseErrorHandlerView {

    void showConnectionLostErrorMessage();

    /**
     * @param errorCode the server status or HTTP code of the failure, or -1 when there is none
     */
    void showGeneralErrorMessage(int errorCode);
}
