/*
 * Wires the app's HTTP stack for dependency injection. It builds one OkHttpClient per backend
 * (AER, MUSS, MSP, NDVR, portal) plus an image-download client. It wraps each API client in a
 * Retrofit instance under a string qualifier, which WebServicesModule uses to pick the right
 * stack. All five API clients share one disk cache, one cookie jar and one Gson, so cookies stored
 * from one backend can be sent by another client to matching hosts. The clients differ in their
 * interceptor chains and in whether they are pinned to HTTP/1.1. A portal Retrofit.Builder without
 * a base URL is also provided, for callers to finish.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.BuildConfig;
import com.rentaria.elevate.mobile.authentication.AerUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.ConfigUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.DvrUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.MussUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.UserSessionExpiryInterceptor;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.commons.parse.TypeAdapters;
import com.rentaria.elevate.mobile.di.identifiers.ImageDownloadOkClient;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class WebModule {

    public static final String ID_RETROFIT_AER = "retrofitAer";

    public static final String ID_RETROFIT_NDVR = "retrofitNdvr";

    public static final String ID_RETROFIT_PORTAL = "retrofitPortal";

    public static final String ID_RETROFIT_MSP = "retrofitMsp";
    
    public static final String ID_RETROFIT_MUSS = "retrofitMuss";

    /**
     * Qualifiers for the OkHttpClients stay private because only this module's Retrofit providers
     * consume them.
     */
    private static final String ID_OK_HTTP_AER = "okHttpClientAer";

    private static final String ID_OK_HTTP_MUSS = "okHttpClientMuss";

    private static final String ID_OK_HTTP_MSP = "okHttpClientMsp";

    private static final String ID_OK_HTTP_NDVR = "okHttpClientNdvr";

    private static final String ID_OK_HTTP_PORTAL = "okHttpClientPortal";

    /**
     * Retrofit's build() throws without a base URL, so the AER and MUSS instances get this fixed
     * one. Their relative service paths resolve against it unless the URL is changed later in the
     * client's interceptor chain or a service method supplies a full URL.
     */
    private static final String DUMMY_URL = "https://dummy_url";

    /** 48MB HTTP cache size */
    private static final long HTTP_CACHE_SIZE = 48L * 1024L * 1024L;

    private static final long IMAGE_CACHE_VALIDITY = TimeUnit.HOURS.toSeconds(6);

    /**
     * Used for its cache directory and returned as-is by application().
     */
    private final App app;

    public WebModule(App app) {
        this.app = app;
    }

    @Provides
    public App application() {
        return app;
    }

    @Provides
    @Singleton
    @Named(ID_RETROFIT_AER)
    public Retrofit retrofitAer(@Named(ID_OK_HTTP_AER) OkHttpClient okHttpClient, Gson gson) {
        return new Retrofit.Builder()
                .client(okHttpClient) //
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(DUMMY_URL) //
                .build();
    }

    @Provides
    @Singleton
    @Named(ID_RETROFIT_NDVR)
    public Retrofit retrofitNdvr(@Named(ID_OK_HTTP_NDVR) OkHttpClient okHttpClient, Gson gson) {
        // NDVR, MSP and Portal share the portal's base URL, so relative paths in their service
        // annotations resolve against it.
        return new Retrofit.Builder().client(okHttpClient) //
            .addConverterFactory(GsonConverterFactory.create(gson)) //
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //
            .baseUrl(BuildConfig.PORTAL_URL) //
            .build();
    }
    
    @Provides
    @Singleton
    @Named(ID_RETROFIT_MUSS)
    public Retrofit retrofitMuss(@Named(ID_OK_HTTP_MUSS) OkHttpClient okHttpClient, Gson gson) {
        // Registers both the RxJava 1 and RxJava 2 call adapters. Retrofit asks them in order and
        // uses the first that accepts a method's return type, so MussService methods may return
        // either library's reactive types.
        return new Retrofit.Builder()
                .client(okHttpClient) //
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(DUMMY_URL) //
                .build();
    }

    @Provides
    @Singleton
    @Named(ID_RETROFIT_MSP)
    public Retrofit retrofitMsp(@Named(ID_OK_HTTP_MSP) OkHttpClient okHttpClient, Gson gson) {
        return new Retrofit.Builder().client(okHttpClient) //
            .addConverterFactory(GsonConverterFactory.create(gson)) //
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //
            .baseUrl(BuildConfig.PORTAL_URL) //
            .build();
    }

    @Provides
    @Singleton
    @Named(ID_RETROFIT_PORTAL)
    public Retrofit retrofitPortal(@Named(ID_OK_HTTP_PORTAL) OkHttpClient okHttpClient, Gson gson) {
        return new Retrofit.Builder().client(okHttpClient) //
            .addConverterFactory(GsonConverterFactory.create(gson)) //
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //
            .baseUrl(BuildConfig.PORTAL_URL) //
            .build();
    }

    /**
     * @return {@link Retrofit.Builder} instead of the normal {@link Retrofit}
     */
    @Provides
    @Singleton
    public Retrofit.Builder samlRetrofitPortal(@Named(ID_OK_HTTP_PORTAL) OkHttpClient okHttpClient, Gson gson) {
        // No baseUrl is set, so a caller must call baseUrl(...) before build(). Because this is a
        // singleton, every injection site gets the same mutable builder, and a base URL set by one
        // caller stays in place for the next unless it is overwritten.
        return new Retrofit.Builder() //
            .client(okHttpClient) //
            .addConverterFactory(GsonConverterFactory.create(gson)) //
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    @Provides
    @Singleton
    @Named(ID_OK_HTTP_AER)
    public OkHttpClient okHttpClientAer(Cache cache, CookieJar cookieJar, AerUrlInterceptor aerInterceptor) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Limits the AER client to HTTP/1.1, so OkHttp will not negotiate HTTP/2. The NDVR and
        // MUSS clients do the same; the MSP and portal clients do not.
        builder.protocols(Arrays.asList(Protocol.HTTP_1_1));

        // As an application interceptor it runs once per call, before OkHttp's cache step, so any
        // URL it rewrites is the one the cache sees.
        builder.addInterceptor(aerInterceptor);

        // httpCache() returns null when the app has no cache directory; in that case the client
        // simply runs without an HTTP cache.
        if (cache != null) {
            builder.cache(cache);
        }

        // setting explicit timeouts
        return builder.cookieJar(cookieJar) //
            .connectTimeout(20, TimeUnit.SECONDS) //
            .readTimeout(75, TimeUnit.SECONDS) //
            .writeTimeout(75, TimeUnit.SECONDS) //
            .build();
    }

    @Provides
    @Singleton
    @Named(ID_OK_HTTP_MUSS)
    public OkHttpClient okHttpClientMuss(Cache cache, CookieJar cookieJar, MussUrlInterceptor mussInterceptor) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
        
        // Added before the Basic-auth interceptor, so on the way out it sees the request without
        // the Authorization header. On the way back it receives the response last.
        builder.addInterceptor(mussInterceptor);

        if (cache != null) {
            builder.cache(cache);
        }
        
        // Basic auth header on every request
        builder.addInterceptor(new Interceptor() {
            // The credential string is rebuilt on every request. header() replaces any
            // Authorization value already present rather than adding a second one.
            public Response intercept(Chain chain) throws IOException {
                String credentials = Credentials.basic("androidmobile", "YOUR_PASSWORD");
                return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
            }
        });        

        // setting explicit timeouts
        return builder.cookieJar(cookieJar) //
            .connectTimeout(20, TimeUnit.SECONDS) //
            .readTimeout(75, TimeUnit.SECONDS) //
            .writeTimeout(75, TimeUnit.SECONDS) //
            .build();
    }

    @Provides
    @Singleton
    @Named(ID_OK_HTTP_MSP)
    public OkHttpClient okHttpClientMsp(Cache cache, CookieJar cookieJar,
            UserSessionExpiryInterceptor sessionInterceptor, ConfigUrlInterceptor configInterceptor) {

       
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The config interceptor goes first. The session-expiry interceptor therefore sees the
        // request after any config changes, and handles the response before the config interceptor
        // gets it back.
        builder.addInterceptor(configInterceptor);

        // User session expiry interceptor
        builder.addInterceptor(sessionInterceptor);

        // HTTP cache
        if (cache != null) {
            builder.cache(cache);
        }

        // setting explicit timeouts
        return builder.cookieJar(cookieJar) //
            .connectTimeout(20, TimeUnit.SECONDS) //
            .readTimeout(75, TimeUnit.SECONDS) //
            .writeTimeout(75, TimeUnit.SECONDS) //
            .build();
    }

    @Provides
    @Singleton
    @Named(ID_OK_HTTP_NDVR)
    public OkHttpClient okHttpClientNdvr(Cache cache, CookieJar cookieJar, DvrUrlInterceptor dvrInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.protocols(Arrays.asList(Protocol.HTTP_1_1));

        // Like the config and MUSS interceptors, this one is built from the shared BackdoorConfig.
        builder.addInterceptor(dvrInterceptor);

        if (cache != null) {
            builder.cache(cache);
        }

        // setting explicit timeouts
        return builder.cookieJar(cookieJar) //
            .connectTimeout(20, TimeUnit.SECONDS) //
            .readTimeout(75, TimeUnit.SECONDS) //
            .writeTimeout(75, TimeUnit.SECONDS) //
            .build();
    }

    @Provides
    @Singleton
    @Named(ID_OK_HTTP_PORTAL)
    public OkHttpClient okHttpClientPortal(Cache cache, CookieJar cookieJar, UserSessionExpiryInterceptor sessionInterceptor) {

        // The session-expiry interceptor is the same singleton instance used by the MSP client, so
        // any state it holds is shared by both clients.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // User session expiry interceptor
        builder.addInterceptor(sessionInterceptor);

        if (cache != null) {
            builder.cache(cache);
        }

        // Basic auth header on every request
        builder.addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                String credentials = Credentials.basic("androidmobile", "YOUR_PASSWORD");
                
                // Added after the session interceptor, so that interceptor never sees this header
                // on outgoing requests. Requests made through DeviceManagementService and
                // MsoService carry it.
                return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
            }
        });

        // setting explicit timeouts
        return builder.cookieJar(cookieJar) //
            .connectTimeout(20, TimeUnit.SECONDS) //
            .readTimeout(75, TimeUnit.SECONDS) //
            .writeTimeout(75, TimeUnit.SECONDS) //
            .build();
    }

    @Provides
    @Singleton
    @ImageDownloadOkClient
    OkHttpClient imageDownloadOkHttpClient(Cache cache) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // A dispatcher backed by a two-thread pool allows at most two image calls made with
        // enqueue() to run at once. Calls made with execute() run on the caller's thread and are
        // not limited by this pool.
        builder.dispatcher(new Dispatcher(Executors.newFixedThreadPool(2)));
        if (cache != null) {
            builder.cache(cache);
        }

        // Only the connect timeout is changed, to one minute; read and write timeouts keep
        // OkHttp's defaults. No cookie jar is set, so image requests neither send nor store
        // cookies.
        return builder.connectTimeout(1, TimeUnit.MINUTES).build();
    }

    @Provides
    @Singleton
    Cache httpCache() {
        // 48 * 1024 * 1024 = 50,331,648 bytes at most, in the app's cache directory. If the
        // directory is null, there is no cache and the client builders skip cache().
        if (app.getCacheDir() != null) {
            return new Cache(app.getCacheDir(), HTTP_CACHE_SIZE);
        }
        return null;
    }

    @Provides
    @Singleton
    CookieJar cookieJar() {
        LOG.d(" --- instantiating Cookie Jar singleton ---");

        CookieManager cookieManager = new CookieManager();
        // ACCEPT_ALL stores cookies from any host, not only the host that sent the response. The
        // manager's default store keeps them in memory, so they do not survive the process.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // This single jar is given to all five API clients.
        return new JavaNetCookieJar(cookieManager);
    }

    @Provides
    @Singleton
    Gson gson() {
        // The app's custom adapters are registered on the builder before create(), and every Gson
        // converter in this module uses this one instance.
        return TypeAdapters.registerTypeAdapters(new GsonBuilder()).create();
    }

    @Provides
    @Singleton
    UserSessionExpiryInterceptor sessionExpiryInterceptor() {
        // As a singleton, this one instance goes to both the MSP and the portal clients.
        return new UserSessionExpiryInterceptor();
    }

    @Provides
    @Singleton
    ConfigUrlInterceptor configUrlInterceptor(BackdoorConfig config) {
        return new ConfigUrlInterceptor(config);
    }

    @Provides
    @Singleton
    DvrUrlInterceptor dvrUrlInterceptor(BackdoorConfig config) {
        return new DvrUrlInterceptor(config);
    }

    @Provides
    @Singleton
    AerUrlInterceptor aerUrlInterceptor() {
        // Unlike the config, NDVR and MUSS interceptors, this one is built without the
        // BackdoorConfig.
        return new AerUrlInterceptor();
    }
    
    @Provides
    @Singleton
    MussUrlInterceptor mussUrlInterceptor(BackdoorConfig config) {
        return new MussUrlInterceptor(config);
    }    
}
