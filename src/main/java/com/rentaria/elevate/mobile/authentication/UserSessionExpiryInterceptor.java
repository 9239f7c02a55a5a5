package com.rentaria.elevate.mobile.authentication;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.api.AuthService;
import com.rentaria.elevate.mobile.commons.LoginResponse;
import com.rentaria.elevate.mobile.mvp.interactor.UserAuthInteractor;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Notices an expired session: a 401 answer from the MSP or the portal. It then logs in again with
 * the stored credentials and sends the request once more; if that login fails, the caller gets
 * the 401 answer. A 401 to the login call itself is passed on as it is.
 */
@Singleton
public class UserSessionExpiryInterceptor implements Interceptor {

    /**
     * Injected on the first expiry only: the interactor's services go through the client that
     * holds this interceptor, so it cannot be a constructor argument.
     */
    @Inject
    UserAuthInteractor mUserAuthInteractor;

    /**
     * When the last successful re-login finished, in epoch milliseconds.
     */
    private long mLastLoginMillis;

    public UserSessionExpiryInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long sentMillis = System.currentTimeMillis();
        Response response = chain.proceed(request);

        if (response.code() != HttpURLConnection.HTTP_UNAUTHORIZED || isLogin(request)) {
            return response;
        }
        LOG.w("Session expired, answer to %s", request.url().encodedPath());
        if (!renewSession(sentMillis)) {
            return response;
        }
        response.close();
        return chain.proceed(request);
    }

    /**
     * The statuses UserAuthInteractor.login accepts: 0 and 100.
     */
    private boolean isLoginAccepted(int status) {
        return status == 0 || status == 100;
    }

    private boolean isLogin(Request request) {
        return request.url().encodedPath().endsWith("/" + AuthService.LOGIN_PATH);
    }

    /**
     * Synchronized so that requests failing together share one login: a request sent before the
     * last successful login only needs to be sent again.
     */
    private synchronized boolean renewSession(long sentMillis) {
        if (mLastLoginMillis >= sentMillis) {
            return true;
        }
        if (mUserAuthInteractor == null) {
            App.get().getAppComponent().inject(this);
        }
        try {
            LoginResponse loginResponse = mUserAuthInteractor.relogin().toBlocking().first();
            if (loginResponse == null || !isLoginAccepted(loginResponse.getStatus())) {
                LOG.w("Session renewal refused");
                return false;
            }
            mLastLoginMillis = System.currentTimeMillis();
            return true;
        } catch (RuntimeException e) {
            LOG.e(e, "Session renewal failed");
            return false;
        }
    }
}
