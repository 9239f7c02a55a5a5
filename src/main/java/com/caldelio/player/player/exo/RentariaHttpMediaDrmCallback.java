package com.caldelio.player.player.exo;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Posts key requests to a license server whose reply is JSON carrying the base64 license under
 * "license".
 */
public class RentariaHttpMediaDrmCallback implements MediaDrmCallback {

    /**
     * Maximum number of 307/308 redirects followed per request.
     */
    private static final int MAX_MANUAL_REDIRECTS = 5;
    private static final String LICENSE = "license";

    private final HttpDataSource.Factory dataSourceFactory;
    private final String defaultLicenseUrl;
    private final boolean forceDefaultLicenseUrl;
    private final Map<String, String> keyRequestProperties;

    /**
     * @param defaultLicenseUrl The default license URL.
     * @param dataSourceFactory A factory from which to obtain {@link HttpDataSource} instances.
     */
    public RentariaHttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this(defaultLicenseUrl, false, dataSourceFactory);
    }

    /**
     * @param defaultLicenseUrl       The default license URL.
     * @param forceDefaultLicenseUrl  Whether to use {@code defaultLicenseUrl} and ignore any license URL
     *                                specified as part of the drm scheme data.
     * @param dataSourceFactory       A factory from which to obtain {@link HttpDataSource} instances.
     */
    public RentariaHttpMediaDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
        this.keyRequestProperties = new HashMap<>();

    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        // The signed request is added with "&", so the default URL must already carry a query
        // string; the POST body is empty.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        try {
            return executePost(dataSourceFactory, url, new byte[0], null);
        } catch (IOException e) {
            throw callbackException(url, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        String url = request.getLicenseServerUrl();

        // The URL from the key request wins unless the default is forced or the request has none.
        if (forceDefaultLicenseUrl || TextUtils.isEmpty(url)) {
            url = defaultLicenseUrl;
        }

        Map<String, String> requestProperties = new HashMap<>();
        requestProperties.put("Content-Type", "text/xml");

        // Copied under the map's own lock so the network call does not hold it.
        synchronized (keyRequestProperties) {
            requestProperties.putAll(keyRequestProperties);
        }

        // Hex-encodes the request data; the result is not used.
        char[] hexChars = Arrays.toString(request.getData()).toCharArray();
        StringBuffer hexBuffer = new StringBuffer();
        for (int i = 0; i < hexChars.length; i++) {
            hexBuffer.append(Integer.toHexString(hexChars[i]));
        }

        try {
            byte[] response = executePost(dataSourceFactory, url, request.getData(), requestProperties);

            // getString throws JSONException if the reply has no "license" field; flag 0 is
            // Base64.DEFAULT.
            return Base64.decode(new JSONObject(new String(response)).getString(LICENSE), 0);
        } catch (Exception e) {
            throw callbackException(url, e);
        }
    }

    /**
     * ExoPlayer 2.12 and later take request failures as MediaDrmCallbackException.
     */
    private static MediaDrmCallbackException callbackException(String url, Exception cause) {
        Uri uri = Uri.parse(String.valueOf(url));
        return new MediaDrmCallbackException(new DataSpec(uri), uri, Collections.emptyMap(), 0, cause);
    }

    /**
     * One data source serves every redirect hop, so headers set here apply to each.
     */
    private static byte[] executePost(HttpDataSource.Factory dataSourceFactory, String url, byte[] data, Map<String, String> requestProperties)
            throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        if (requestProperties != null) {
            for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
            }
        }

        int manualRedirectCount = 0;
        while (true) {
            // A non-null body makes this a POST, even when empty; position 0 and unset length read
            // the whole reply.
            DataSpec dataSpec = new DataSpec(Uri.parse(url), data, 0, 0, C.LENGTH_UNSET, null,
                    DataSpec.FLAG_ALLOW_GZIP);

            DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
            try {
                return Util.toByteArray(inputStream);
            } catch (HttpDataSource.InvalidResponseCodeException e) {
                // For POST requests, the underlying network stack will not normally follow 307 or 308
                // redirects automatically. Do so manually here.
                boolean manuallyRedirect = (e.responseCode == 307 || e.responseCode == 308)
                        && manualRedirectCount++ < MAX_MANUAL_REDIRECTS;

                url = manuallyRedirect ? getRedirectUrl(e) : null;
                if (url == null) {
                    throw e;
                }
            } finally {
                // Each attempt's stream is closed before retrying, returning or rethrowing.
                Util.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Reads the {@code Location} field from the response headers.
     *
     * @param e The exception holding the response headers.
     * @return The redirect URL, or null if {@code Location} was not present.
     */
    private static String getRedirectUrl(HttpDataSource.InvalidResponseCodeException e) {
        Map<String, List<String>> headerFields = e.headerFields;
        if (headerFields != null) {
            List<String> locationHeaders = headerFields.get("Location");
            if (locationHeaders != null && !locationHeaders.isEmpty()) {
                // Only the first Location header is used.
                return locationHeaders.get(0);
            }
        }
        return null;
    }

}
