/*
 * The same four errors are run through four handler constructors, each with a new recording view,
 * to check that all four handlers map them the same way. An APIException gives its status to the
 * general message, an IOException gives the connection-lost message, a Retrofit HttpException
 * gives its HTTP code, and anything else gives -1.
 */
package com.rentaria.elevate.mobile.utils.rx;

import static org.junit.Assert.assertEquals;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;
import com.rentaria.elevate.mobile.exception.APIException;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.utils.error_handler.LoginErrorHandler;
import com.rentaria.elevate.mobile.utils.error_handler.RegisterDeviceErrorHandler;
import com.rentaria.elevate.mobile.utils.error_handler.RemoveDeviceErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;
import rx.Observable;

/** A request error reaches the view method for its kind through BaseSubscriber and a handler. */
@RunWith(RobolectricTestRunner.class)
public class BaseSubscriberTest {

    @Test
    public void eachErrorReachesTheViewMethodForItsKind() {
        // Constructor references are used so one loop can build every handler kind from the same
        // view type.
        List<Function<BaseErrorHandlerView, BaseErrorHandler<?>>> handlers = Arrays.asList(
                BaseErrorHandler::new, LoginErrorHandler::new, RegisterDeviceErrorHandler::new,
                RemoveDeviceErrorHandler::new);
        for (Function<BaseErrorHandlerView, BaseErrorHandler<?>> handler : handlers) {
            // A new view for each handler keeps one handler's calls out of the next handler's
            // list.
            RecordingView view = new RecordingView();
            for (Throwable error : Arrays.asList(apiError(1234), new IOException("lost"),
                    new HttpException(Response.error(404, ResponseBody.create(null, ""))),
                    new IllegalStateException())) {
                Observable.error(error).subscribe(new BaseSubscriber<>(handler.apply(view)));
            }
            assertEquals(Arrays.asList("general 1234", "connection lost", "general 404", "general -1"),
                    view.calls);
        }
    }

    /**
     * The message "refused" does not show up in the expected calls, because the general message
     * takes only the status.
     */
    static APIException apiError(int status) {
        BaseResponse response = new BaseResponse();
        response.setStatus(status);
        response.setMessage("refused");
        return new APIException(response);
    }

    static class RecordingView implements BaseErrorHandlerView {
        final List<String> calls = new ArrayList<>();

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
