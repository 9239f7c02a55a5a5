package com.rentaria.elevate.mobile.utils.web;

import android.net.Uri;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.di.identifiers.ImageDownloadOkClient;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Loads images with Picasso over the image OkHttp client (and its HTTP cache). Event, series and
 * channel images are addressed by id on the MSP (BackdoorConfig.mspUrl, read at each call):
 * <ul>
 * <li>images/events/{mediaID}/{posterID}?width={width}</li>
 * <li>images/series/{seriesID}?width={width}</li>
 * <li>images/channels/{channelId}/icon and images/channels/{channelId}/details-icon</li>
 * </ul>
 * VOD images lie under the vendor's image path (a product property, see
 * VodDataManager.getVendorImagePath), or under images/vod on the MSP when the vendor has none:
 * {path}/{mediaID or seriesID}?width={width}&orientation={landscape|portrait}.
 * The width is the poster size string of the screen (R.string.poster_*), in pixels. Without a base
 * URL the request has no image: Picasso then only sets the placeholder and calls no callback.
 * Every request shows a plain placeholder until its image arrives, and instead of one that fails,
 * so that text over it stays readable.
 */
@Singleton
public class PicassoImageLoader {

    private final Picasso mPicasso;
    private final BackdoorConfig mBackdoorConfig;

    @Inject
    public PicassoImageLoader(App app, @ImageDownloadOkClient OkHttpClient client, BackdoorConfig backdoorConfig) {
        mBackdoorConfig = backdoorConfig;
        mPicasso = new Picasso.Builder(app).downloader(new OkHttp3Downloader(client)).build();
    }

    public RequestCreator fetchImageFromURL(String url) {
        return placeholder(mPicasso.load(TextUtils.isEmpty(url) ? null : url));
    }

    public RequestCreator fetchTVEventImage(String mediaID, String posterID, String width) {
        HttpUrl.Builder url = mspUrl("images/events", mediaID, posterID);
        return load(url == null ? null : url.addQueryParameter("width", width));
    }

    public RequestCreator fetchSeriesImage(String seriesID, String width) {
        HttpUrl.Builder url = mspUrl("images/series", seriesID);
        return load(url == null ? null : url.addQueryParameter("width", width));
    }

    public RequestCreator fetchChannelIcon(String channelId) {
        return load(mspUrl("images/channels", channelId, "icon"));
    }

    public RequestCreator fetchChannelDetailsIcon(String channelId) {
        return load(mspUrl("images/channels", channelId, "details-icon"));
    }

    public RequestCreator fetchVodImage(String vendorImagePath, String mediaID, String width, boolean landscape) {
        return load(vodUrl(vendorImagePath, mediaID, width, landscape));
    }

    public RequestCreator fetchVodSeriesImage(String vendorImagePath, String seriesID, String width, boolean landscape) {
        return load(vodUrl(vendorImagePath, seriesID, width, landscape));
    }

    private HttpUrl.Builder vodUrl(String vendorImagePath, String id, String width, boolean landscape) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        HttpUrl base = TextUtils.isEmpty(vendorImagePath) ? null : HttpUrl.parse(vendorImagePath);
        HttpUrl.Builder url = base != null ? base.newBuilder().addPathSegment(id) : mspUrl("images/vod", id);
        if (url == null) {
            return null;
        }
        return url.addQueryParameter("width", width)
                .addQueryParameter("orientation", landscape ? "landscape" : "portrait");
    }

    /**
     * The MSP URL with the given path and id segments, or null when the MSP is not known yet or an
     * id is missing.
     */
    private HttpUrl.Builder mspUrl(String path, String... ids) {
        String mspUrl = mBackdoorConfig.mspUrl;
        HttpUrl base = TextUtils.isEmpty(mspUrl) ? null : HttpUrl.parse(mspUrl);
        if (base == null) {
            return null;
        }
        HttpUrl.Builder url = base.newBuilder().addPathSegments(path);
        for (String id : ids) {
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            url.addPathSegment(id);
        }
        return url;
    }

    private RequestCreator load(HttpUrl.Builder url) {
        return placeholder(mPicasso.load(url == null ? null : url.build().toString()));
    }

    private static RequestCreator placeholder(RequestCreator request) {
        return request.placeholder(R.drawable.vod_poster_placeholder).error(R.drawable.vod_poster_placeholder);
    }

    /**
     * Picasso 2.5.2 only knows OkHttp 2; this fetches its images through the OkHttp 3 client.
     */
    private static class OkHttp3Downloader implements Downloader {
        private final OkHttpClient mClient;

        OkHttp3Downloader(OkHttpClient client) {
            mClient = client;
        }

        @Override
        public Response load(Uri uri, int networkPolicy) throws IOException {
            okhttp3.Response response = mClient.newCall(new Request.Builder().url(uri.toString()).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                if (body != null) {
                    body.close();
                }
                throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
            }
            return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
        }

        /**
         * Nothing to release: the client and its cache belong to the app's web module.
         */
        @Override
        public void shutdown() {
        }
    }
}
