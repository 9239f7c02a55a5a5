/*
 * Each error is sent through an Rx error stream into a BaseSubscriber that wraps a
 * MediaLeaseErrorHandler, and a recording view notes which method was called and with what
 * arguments. The expected list shows how the handler routes failures: each lease status maps to
 * its own view method, an IOException becomes the connection-lost message, and any other throwable
 * becomes the general message with -1.
 */
package com.rentaria.elevate.mobile.utils.error_handler;

import static org.junit.Assert.assertEquals;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.core.view.MediaLeaseHandlerView;
import com.rentaria.elevate.mobile.exception.APIException;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

/** A refused lease reaches the player's message for its status; other errors the general ones. */
@RunWith(RobolectricTestRunner.class)
public class MediaLeaseErrorHandlerTest {

    @Test
    public void eachLeaseErrorReachesTheViewMethodForItsStatus() {
        // One view collects the calls for all nine errors, so the single assertion also checks
        // their order and that each error causes exactly one call.
        RecordingLeaseView view = new RecordingLeaseView();
        // Every response carries the message "from server", but only 4302 is expected to pass it
        // on to the view.
        for (int status : new int[]{4102, 4201, 4301, 4302, 4401, 4501, 1967}) {
            BaseResponse response = new BaseResponse();
            response.setStatus(status);
            response.setMessage("from server");
            fail(view, new APIException(response));
        }
        fail(view, new IOException("lost"));
        // This is not an APIException and has no status, so the general message is expected with
        // -1.
        fail(view, new IllegalStateException());

        assertEquals(Arrays.asList("maxViewers 4102", "channelNotAvailable 4201", "geoBlocked 4301",
                "networkBlocked 4302 from server", "contentUnavailable 4401", "blockedOnDevice 4501",
                "notAbleToProcess 1967", "connection lost", "general -1"), view.calls);
    }

    /**
     * Observable.error emits onError as soon as it is subscribed, with no scheduler involved, so
     * the view has already been called when this returns.
     */
    private static void fail(MediaLeaseHandlerView view, Throwable error) {
        Observable.error(error).subscribe(new BaseSubscriber<>(new MediaLeaseErrorHandler(view)));
    }

    /**
     * The expected list has no "leaseCreated" entry, so any call to onLeaseCreated would fail the
     * assertion.
     */
    static class RecordingLeaseView implements MediaLeaseHandlerView {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onLeaseCreated(UserMediaInfo asset, boolean forceRetry) {
            calls.add("leaseCreated");
        }

        @Override
        public void showNotAbleToProcess(int code) {
            calls.add("notAbleToProcess " + code);
        }

        @Override
        public void showMaxViewersHasBeenReached(int code) {
            calls.add("maxViewers " + code);
        }

        @Override
        public void showChannelNotAvailable(int code) {
            calls.add("channelNotAvailable " + code);
        }

        @Override
        public void showGeoBlocked(int code) {
            calls.add("geoBlocked " + code);
        }

        @Override
        public void showNetworkBlocked(int code, String message) {
            calls.add("networkBlocked " + code + " " + message);
        }

        @Override
        public void showContentIsUnavailable(int code) {
            calls.add("contentUnavailable " + code);
        }

        @Override
        public void showStreamBlockedOnDevice(int code) {
            calls.add("blockedOnDevice " + code);
        }

        @Override
        public void showConnectionLostErrorMessage() {
            calls.add("connection lost");
        }

        @Override
        public void showGeneralErrorMessage(int errorCode) {
            calls.add("general " + errorCode);
        }
    }
}
