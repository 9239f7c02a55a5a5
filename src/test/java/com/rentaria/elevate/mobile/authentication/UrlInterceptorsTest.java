package com.rentaria.elevate.mobile.authentication;

import static org.junit.Assert.assertEquals;

import com.rentaria.elevate.mobile.commons.AerEndPoint;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The URL interceptors through OkHttp against a local server that answers each request with the
 * path and query it received, and the AER magic id when one came.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlInterceptorsTest {

    private HttpServer mServer;
    private String mServerUrl;

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String magicId = exchange.getRequestHeaders().getFirst("X-MagicID");
            String echo = exchange.getRequestURI() + (magicId != null ? " magic=" + magicId : "");
            byte[] body = echo.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        mServerUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String send(OkHttpClient client, String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void movesRequestsOntoTheMspUrlWhileOneIsSet() throws IOException {
        BackdoorConfig config = new BackdoorConfig();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConfigUrlInterceptor(config))
                .build();

        // No MSP URL yet: the request goes where it was addressed.
        assertEquals("/direct/path?a=1", send(client, mServerUrl + "/direct/path?a=1"));

        // The host of the Retrofit base URL is replaced; the MSP URL's path comes first.
        config.mspUrl = mServerUrl + "/msp/";
        assertEquals("/msp/tv/channels?all=true&fields=5",
                send(client, "https://portal.example/tv/channels?all=true&fields=5"));

        // The field is read on every request, so a new URL applies to the next one.
        config.mspUrl = mServerUrl + "/other";
        assertEquals("/other/tv/events?channelId=a&channelId=b",
                send(client, "https://portal.example/tv/events?channelId=a&channelId=b"));

        // An encoded "&" stays inside its value: a search for "Tom & Jerry" is one keyword.
        assertEquals("/other/tv/search?keyword=Tom%20%26%20Jerry",
                send(client, "https://portal.example/tv/search?keyword=Tom%20%26%20Jerry"));
    }

    @Test
    public void movesMetricsOntoTheAerEndpointWithItsMagicId() throws IOException {
        AerUrlInterceptor interceptor = new AerUrlInterceptor();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        assertEquals("/metrics", send(client, mServerUrl + "/metrics"));

        AerEndPoint endPoint = new AerEndPoint();
        endPoint.url = mServerUrl + "/aer/";
        endPoint.magicID = "magic-1";
        interceptor.setAerEndpoint(endPoint);
        assertEquals("/aer/metrics magic=magic-1", send(client, "https://dummy_url/metrics"));
    }
}
