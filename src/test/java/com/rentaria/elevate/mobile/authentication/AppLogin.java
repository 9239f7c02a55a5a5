package com.rentaria.elevate.mobile.authentication;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppProducts;

/**
 * Logs in through the app component's own UserAuthInteractor, whose session is the one the screens
 * read; no screen of the source logs in yet. The interactor is the one the component injects into
 * the session-expiry interceptor. The product flags are then read as the start flow reads them.
 */
public final class AppLogin {

    private AppLogin() {
    }

    public static UserSessionData login(String username, String password) {
        UserSessionExpiryInterceptor holder = new UserSessionExpiryInterceptor();
        App.get().getAppComponent().inject(holder);
        UserSessionData session = holder.mUserAuthInteractor.login(username, password).toBlocking().first();
        AppProducts.read();
        return session;
    }
}
