package com.rentaria.elevate.mobile.ui.playback;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppProducts;
import com.rentaria.elevate.mobile.authentication.DvrUrlInterceptor;
import com.rentaria.elevate.mobile.BuildConfig;
import com.rentaria.elevate.mobile.ProcessStart;
import com.rentaria.elevate.mobile.api.portal.MsoService;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.DeviceType;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.core.interactor.UseCase;
import com.rentaria.elevate.mobile.di.AppModule;
import com.rentaria.elevate.mobile.di.WebModule;
import com.rentaria.elevate.mobile.di.WebServicesModule;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserAuthInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.rentaria.elevate.stub.StandInServer;

import java.lang.reflect.Proxy;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The stand-in backend for the playback tests, started in-process at the portal URL of the build.
 * An account registers and logs in through the app's interactors (the app's own services then log
 * in again with the stored credentials on their first request) and reads the products as the start
 * flow does, and a player view records what it is told: each call's name, with the code in
 * brackets when its first argument is one.
 */
public final class PlaybackStandIn {

    /**
     * The app's modules, for the test's own requests: another device of the account, say.
     */
    @Singleton
    @Component(modules = {WebModule.class, WebServicesModule.class, AppModule.class})
    public interface Services {
        MsoService operators();

        DeviceManagementInteractor devices();

        UserAuthInteractor auth();

        ChannelManagementInteractor channels();

        MiscInteractor misc();

        UserSessionData session();
    }

    private final StandInServer mServer = new StandInServer();
    private final Services mServices;
    private final List<String> mViewCalls = Collections.synchronizedList(new ArrayList<>());

    public PlaybackStandIn() throws Exception {
        // DvrUrlInterceptor keeps the NDVR token in a static field, which outlives the stand-in of
        // an earlier test: that stand-in's token would be refused here.
        Field token = DvrUrlInterceptor.class.getDeclaredField("mAuthToken");
        token.setAccessible(true);
        token.set(null, null);
        ProcessStart.createProviders();
        mServer.start(URI.create(BuildConfig.PORTAL_URL).getPort());
        mServices = DaggerPlaybackStandIn_Services.builder().webModule(new WebModule(App.get())).build();
    }

    public Services services() {
        return mServices;
    }

    public void stop() {
        mServer.stop();
    }

    /** Starts the stand-in afresh with its schedule laid out from that instant (a whole second). */
    public void restartWithScheduleFrom(long start) throws Exception {
        mServer.stop();
        mServer.setScheduleStart(start);
        mServer.start(URI.create(BuildConfig.PORTAL_URL).getPort());
    }

    public void logIn(String operator, String username, String password) {
        for (Mso mso : mServices.operators().getMsoList().toBlocking().first()) {
            if (operator.equals(mso.getName())) {
                mServices.devices().registerCoam(DeviceType.PHONE, mso, username, password).toBlocking().first();
                mServices.auth().login(username, password).toBlocking().first();
                // The app's read logs the app in with the stored credentials, which ends this
                // login's session on the stand-in (one session a device): log in once more.
                AppProducts.read();
                mServices.auth().login(username, password).toBlocking().first();
                return;
            }
        }
        fail("no operator " + operator);
    }

    @SuppressWarnings("unchecked")
    public TvPlayerView<UserMediaInfo> view() {
        return (TvPlayerView<UserMediaInfo>) Proxy.newProxyInstance(TvPlayerView.class.getClassLoader(),
                new Class<?>[]{TvPlayerView.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "view";
                    }
                    boolean coded = args != null && args.length > 0 && args[0] instanceof Integer;
                    mViewCalls.add(method.getName() + (coded ? "(" + args[0] + ")" : ""));
                    return null;
                });
    }

    public List<String> viewCalls() {
        synchronized (mViewCalls) {
            return new ArrayList<>(mViewCalls);
        }
    }

    /**
     * Runs the main looper and moves the (paused) Android clock on with the wall clock for that
     * long: the player's thread and the screens' timers wait on it.
     */
    public static void runMainLooperFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs as runMainLooperFor does until done says so, at most millis. */
    public static void runMainLooperFor(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            runMainLooperFor(20);
        }
    }

    /** Runs the use case as a screen does and waits, running the main looper, for its result. */
    public static <T> T run(UseCase<T> useCase) throws InterruptedException {
        final List<T> results = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();
        useCase.execute(new BaseSubscriber<T>(null) {
            @Override
            public void onNext(T result) {
                results.add(result);
            }

            @Override
            public void onError(Throwable e) {
                errors.add(e);
            }
        });
        runMainLooperUntil(() -> !results.isEmpty() || !errors.isEmpty(), "the use case");
        if (!errors.isEmpty()) {
            throw new AssertionError(errors.get(0));
        }
        return results.get(0);
    }

    /**
     * Runs the main looper (where the answers of the app's requests arrive) until done says so.
     */
    public static void runMainLooperUntil(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
