package com.rentaria.elevate.mobile.utils.error_handler;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.core.view.MediaLeaseHandlerView;
import com.rentaria.elevate.mobile.exception.APIException;

/**
 * Errors of the TV and VOD lease requests. A refused lease (APIException) is shown by the reason
 * its status gives; a lost connection and other errors are shown as by BaseErrorHandler.
 */
public class MediaLeaseErrorHandler extends BaseErrorHandler<Object> {

    /**
     * Too many concurrent views: 4101 out of home, 4102 on the channel, 4103 and 4104 on the
     * account; the rest of the 41xx range has a generic text.
     */
    private static final int MAX_VIEWERS_FIRST = 4100;
    private static final int MAX_VIEWERS_LAST = 4199;
    private static final int CHANNEL_BLACKOUT = 4201;
    private static final int GEO_BLOCKED = 4301;
    private static final int NETWORK_BLOCKED = 4302;
    private static final int CONTENT_UNAVAILABLE = 4401;
    private static final int DEVICE_TYPE_BLOCKED = 4501;

    private final MediaLeaseHandlerView mView;

    public MediaLeaseErrorHandler(MediaLeaseHandlerView view) {
        super(view);
        mView = view;
    }

    @Override
    protected void onApiError(APIException e) {
        BaseResponse response = e.getResponse();
        int status = response.getStatus();
        if (status >= MAX_VIEWERS_FIRST && status <= MAX_VIEWERS_LAST) {
            mView.showMaxViewersHasBeenReached(status);
            return;
        }
        switch (status) {
            case CHANNEL_BLACKOUT:
                mView.showChannelNotAvailable(status);
                break;
            case GEO_BLOCKED:
                mView.showGeoBlocked(status);
                break;
            case NETWORK_BLOCKED:
                mView.showNetworkBlocked(status, response.getMessage());
                break;
            case CONTENT_UNAVAILABLE:
                mView.showContentIsUnavailable(status);
                break;
            case DEVICE_TYPE_BLOCKED:
                mView.showStreamBlockedOnDevice(status);
                break;
            default:
                mView.showNotAbleToProcess(status);
                break;
        }
    }
}
