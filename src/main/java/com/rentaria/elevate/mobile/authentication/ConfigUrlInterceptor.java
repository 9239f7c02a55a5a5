/*
 * Redirects each request through this client to the configured mspUrl base, keeping the request's
 * path and query, or leaves the request untouched when no mspUrl is set. The class is marked
 * @Singleton, so one instance is shared within its injection scope.
 */
package com.rentaria.elevate.mobile.authentication;

import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Singleton
public class ConfigUrlInterceptor implements Interceptor {

    private BackdoorConfig configParams;

    @Inject
    public ConfigUrlInterceptor(BackdoorConfig params) {
        this.configParams = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // mspUrl is read on each request, so whatever value the config object holds at call time
        // decides the target.
        if (configParams != null && configParams.mspUrl != null) {
            Request.Builder builder = request.newBuilder();
            return chain.proceed(builder.url(buildUpdatedUrl(url, configParams.mspUrl)).build());
        } else {
            return chain.proceed(request);
        }
    }

    // Moves the request's path and query onto the given base URL.
    private HttpUrl buildUpdatedUrl(HttpUrl url, String newBaseUrl) {
        HttpUrl newBaseHttpUrl = HttpUrl.parse(newBaseUrl);
        HttpUrl.Builder urlBuilder = newBaseHttpUrl.newBuilder();
        for (String path : url.pathSegments()) {
            urlBuilder.addPathSegments(path);
        }
        // Replaces any query on the base URL with the request's query; a request with no query
        // produces a URL with none.
        urlBuilder.encodedQuery(url.encodedQuery());
        return urlBuilder.build();
    }
}
