package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.AerUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.AuthenticatorService;
import com.rentaria.elevate.mobile.authentication.DvrUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.MussUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.UserSessionExpiryInterceptor;
import com.rentaria.elevate.mobile.ui.home.HomePresenter;
import com.rentaria.elevate.mobile.ui.home.HomeSwimlaneAdapter;
import com.rentaria.elevate.mobile.ui.live_tv.TVGuidePresenter;
import com.rentaria.elevate.mobile.ui.playback.tv.PresenterTvPlayer;
import com.rentaria.elevate.mobile.ui.playback.tv.TvLeaseManager;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.ui.playback.tv.TvStreamHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.catchup.CatchUpStreamHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.catchup.CatchUpTvPresenter;
import com.rentaria.elevate.mobile.ui.playback.tv.dvr.DvrPresenter;
import com.rentaria.elevate.mobile.ui.playback.tv.dvr.DvrStreamHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.restart.RestartStreamHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.restart.RestartTvPresenter;
import com.rentaria.elevate.mobile.ui.playback.vod.VodLeaseManager;
import com.rentaria.elevate.mobile.ui.playback.vod.VodPresenter;
import com.rentaria.elevate.mobile.ui.playback.vod.VodProgressHandler;
import com.rentaria.elevate.mobile.ui.playback.vod.VodStreamHandler;
import com.rentaria.elevate.mobile.ui.startup.device.name.DeviceFriendlyNamePresenter;
import com.rentaria.elevate.mobile.ui.startup.device.removal.DeviceRemovalPresenter;
import com.rentaria.elevate.mobile.ui.startup.login.LoginPresenter;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's one component: the HTTP stack, the services and the app-wide objects. Each class that
 * fills its own @Inject fields has an inject method here.
 */
@Singleton
@Component(modules = {WebModule.class, WebServicesModule.class, AppModule.class})
public interface AppComponent {

    void inject(App app);

    void inject(AuthenticatorService service);

    void inject(AerUrlInterceptor interceptor);

    void inject(DvrUrlInterceptor interceptor);

    void inject(MussUrlInterceptor interceptor);

    void inject(UserSessionExpiryInterceptor interceptor);

    void inject(LoginPresenter presenter);

    void inject(DeviceFriendlyNamePresenter presenter);

    void inject(DeviceRemovalPresenter presenter);

    void inject(HomePresenter presenter);

    void inject(HomeSwimlaneAdapter adapter);

    void inject(TVGuidePresenter presenter);

    void inject(PresenterTvPlayer presenter);

    void inject(TvLeaseManager leaseManager);

    void inject(TvPlayerViewHolder viewHolder);

    void inject(TvStreamHandler streamHandler);

    void inject(CatchUpStreamHandler streamHandler);

    void inject(CatchUpTvPresenter presenter);

    void inject(DvrPresenter presenter);

    void inject(DvrStreamHandler streamHandler);

    void inject(RestartStreamHandler streamHandler);

    void inject(RestartTvPresenter presenter);

    void inject(VodLeaseManager leaseManager);

    void inject(VodPresenter presenter);

    void inject(VodProgressHandler progressHandler);

    void inject(VodStreamHandler streamHandler);

    /**
     * Holds the component for the process; App creates it first thing in onCreate.
     */
    final class Injector {

        private static AppComponent sComponent;

        private Injector() {
        }

        public static void init(App app) {
            sComponent = DaggerAppComponent.builder().webModule(new WebModule(app)).build();
        }

        public static AppComponent getComponent() {
            return sComponent;
        }
    }
}
