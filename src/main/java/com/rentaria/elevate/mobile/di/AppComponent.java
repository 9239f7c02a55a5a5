package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.AerUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.AuthenticatorService;
import com.rentaria.elevate.mobile.authentication.DvrUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.MussUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.UserSessionExpiryInterceptor;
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
