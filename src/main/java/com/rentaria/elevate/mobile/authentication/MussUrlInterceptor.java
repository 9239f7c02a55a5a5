/*
 * Redirects requests to the configured mussUrl base and attaches a token fetched from AuthService
 * under the "ndvrService" name. The token and the user name it was fetched for are cached in
 * static fields shared by every instance of this class but kept apart from DvrUrlInterceptor's.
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
 * Sends requests to mussUrl and adds an X-Rentaria-Auth-Token header, fetching a token on the
 * request thread when needed.
 */
public class MussUrlInterceptor implements Interceptor {

    private BackdoorConfig configParams;
    /**
     * Read and written only while the class lock in intercept is held.
     */
    private static String mUserName = null;
    private static AuthToken mAuthToken = null;
    @Inject
    AuthService mAuthService;
    @Inject
    AccountAuthenticator mUserData;

    @Inject
    public MussUrlInterceptor(BackdoorConfig configParams){
        this.configParams = configParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Re-injects mAuthService and mUserData from the app component on every request.
        App.get().getAppComponent().inject(this);
        Request request = chain.request();
        HttpUrl url = request.url();
        String authToken = "";

        if (configParams != null && configParams.mussUrl != null) {
            Request.Builder builder = request.newBuilder();
            // Serializes the check and the fetch, so concurrent requests reuse one fresh token.
            synchronized (MussUrlInterceptor.class) {

            // Refresh the token when missing, expired or issued for another user
            if((mAuthToken==null) || mAuthToken.isExpire()) {
                LOG.d("Retrieve new auth token");
                // Blocks this network thread until the service answers, and a failed fetch escapes
                // intercept as an exception.
                mAuthToken = mAuthService.getAuthToken("ndvrService").toBlocking().first().getAuth();
                mUserName = mUserData.getUsername();
            } else if ((mUserName != null) && !mUserName.equals(mUserData.getUsername())) {
                LOG.d("Retrieve new auth token");
                mAuthToken = mAuthService.getAuthToken("ndvrService").toBlocking().first().getAuth();
                mUserName = mUserData.getUsername();
            }

            // With no token the header goes out empty, and the next request tries the fetch again.
            if(mAuthToken != null) {
                authToken = mAuthToken.getToken();
            } else {
                LOG.d("Failed to retrieve auth token");
            }
            }

            return chain.proceed(builder.url(buildUpdatedUrl(url, configParams.mussUrl))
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
            // addPathSegments splits its argument on slashes, so a decoded segment that contains a
            // slash becomes two segments.
            urlBuilder.addPathSegments(path);
        }
        urlBuilder.encodedQuery(url.encodedQuery());
        return urlBuilder.build();
    }
}
