package com.rentaria.elevate.mobile.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rentaria.elevate.mobile.App;

import javax.inject.Inject;

/**
 * Hands the system the app's AccountAuthenticator, so the account it saves is of the app's own
 * account type.
 */
public class AuthenticatorService extends Service {

    @Inject
    AccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        App.get().getAppComponent().inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
