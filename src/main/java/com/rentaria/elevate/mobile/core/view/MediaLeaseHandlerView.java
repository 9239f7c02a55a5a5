package com.rentaria.elevate.mobile.core.view;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * A player screen that the lease managers tell when playback may start and, through
 * MediaLeaseErrorHandler, why a lease was refused. Each code is the server status.
 */
public interface MediaLeaseHandlerView extends BaseErrorHandlerView {

    void onLeaseCreated(UserMediaInfo asset, boolean forceRetry);

    void showNotAbleToProcess(int code);

    void showMaxViewersHasBeenReached(int code);

    void showChannelNotAvailable(int code);

    void showGeoBlocked(int code);

    /**
     * @param message the server's message, shown as is when not empty
     */
    void showNetworkBlocked(int code, String message);

    void showContentIsUnavailable(int code);

    void showStreamBlockedOnDevice(int code);
}
