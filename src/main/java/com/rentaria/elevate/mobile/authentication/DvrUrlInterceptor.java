/*
 * The cached token and the user name it was fetched for live in static fields, so every instance
 * of this class shares them.
 */
package com.rentaria.elevate.mobile.authentication;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.api.AuthService;
import com.rentaria.elevate.mobile.commons.entities.AuthToken;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests to ndvrUrl and adds an X-Rentaria-Auth-Token header, fetching a token on the
 * request thread when needed.
 */
public class DvrUrlInterceptor implements Interceptor {

    private BackdoorConfig configParams;
    /**
     * Guarded by the class lock inside intercept.
     */
    private static String mUserName = null;
    private static AuthToken mAuthToken = null;
    @Inject
    AuthService mAuthService;
    @Inject
    AccountAuthenticator mUserData;

    @Inject
    public DvrUrlInterceptor(BackdoorConfig configParams){
        this.configParams = configParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Re-injects mAuthService and mUserData from the app component on every request.
        App.get().getAppComponent().inject(this);
        Request request = chain.request();
        HttpUrl url = request.url();
        String authToken = "";

        if (configParams != null && configParams.ndvrUrl != null) {
            // The class lock below makes concurrent requests wait for a single token fetch instead
            // of each one fetching its own.
            Request.Builder builder = request.newBuilder();

            // Refresh the token when missing, expired or issued for another user
            synchronized (DvrUrlInterceptor.class) {
            if((mAuthToken==null) || mAuthToken.isExpire()) {
                LOG.d("Retrieve new auth token");
                // toBlocking().first() blocks this network thread until the service answers, and a
                // failed fetch surfaces as an exception from intercept.
                mAuthToken = mAuthService.getAuthToken("ndvrService").toBlocking().first().getAuth();
                mUserName = mUserData.getUsername();
            } else if ((mUserName != null) && !mUserName.equals(mUserData.getUsername())) {
                LOG.d("Retrieve new auth token");
                mAuthToken = mAuthService.getAuthToken("ndvrService").toBlocking().first().getAuth();
                mUserName = mUserData.getUsername();
            }

            // When no token is available the header is still sent with an empty value, and the
            // next request tries the fetch again.
            if(mAuthToken != null) {
                authToken = mAuthToken.getToken();
            } else {
                LOG.d("Failed to retrieve auth token");
            }
            }

            return chain.proceed(builder.url(buildUpdatedUrl(url, configParams.ndvrUrl))
                    .addHeader("X-Rentaria-Auth-Token", authToken)
                    .build());
        } else
            return chain.proceed(request);
    }

    // Moves the request's path and query onto the given base URL.
    private HttpUrl buildUpdatedUrl(HttpUrl url, String newBaseUrl) {
        HttpUrl newBaseHttpUrl = HttpUrl.parse(newBaseUrl);
        HttpUrl.Builder urlBuilder = newBaseHttpUrl.newBuilder();
        for (String path : url.pathSegments()) {
            // addPathSegment adds each decoded segment as a single segment, so a slash inside a
            // segment is encoded rather than splitting it.
            urlBuilder.addPathSegment(path);
        }
        urlBuilder.encodedQuery(url.encodedQuery());
        return urlBuilder.build();
    }
}
