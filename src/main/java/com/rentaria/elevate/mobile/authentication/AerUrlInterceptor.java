/*
 * Rewrites outgoing OkHttp requests onto the base URL of the AerEndPoint given to setAerEndpoint
 * and adds its magic ID as an X-MagicID header. While no endpoint with a URL is set, requests pass
 * through unchanged.
 */
package com.rentaria.elevate.mobile.authentication;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.AerEndPoint;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AerUrlInterceptor implements Interceptor {
    private AerEndPoint mAerEndpoint;

    @Inject
    public AerUrlInterceptor(){
    }

    public void setAerEndpoint(AerEndPoint endPoint) {
        mAerEndpoint = endPoint;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Runs the app component's injection on this instance at the start of every request.
        App.get().getAppComponent().inject(this);
        Request request = chain.request();
        HttpUrl url = request.url();

        if (mAerEndpoint != null && mAerEndpoint.url != null) {
            Request.Builder builder = request.newBuilder();
            // OkHttp's addHeader rejects a null value, so magicID must be set whenever url is.
            return chain.proceed(builder.url(buildUpdatedUrl(url, mAerEndpoint.url)).addHeader("X-MagicID", mAerEndpoint.magicID).build());
        }
        else
            return chain.proceed(request);
    }

    // Moves the request's path and query onto the given base URL.
    private HttpUrl buildUpdatedUrl(HttpUrl url, String newBaseUrl) {
        HttpUrl newBaseHttpUrl = HttpUrl.parse(newBaseUrl);
        HttpUrl.Builder urlBuilder = newBaseHttpUrl.newBuilder();
        for (String path : url.pathSegments()) {
            urlBuilder.addPathSegments(path);
        }
        urlBuilder.encodedQuery(url.encodedQuery());
        return urlBuilder.build();
    }
}
