package com.rentaria.elevate.mobile.di;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.epg.misc.TVDBHelper;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.rentaria.elevate.mobile.utils.AESEncryption;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.util.UUID;

import javax.inject.Singleton;

import dagger.Provides;

/**
 * Supplies the app-wide objects that have no injectable constructor: the saved configuration, the
 * device id, the account store and the database.
 */
@dagger.Module
public class AppModule {

    /**
     * One instance for the process, restored from the last run; the interactors change it in place
     * and save it again.
     */
    @Provides
    @Singleton
    BackdoorConfig backdoorConfig() {
        BackdoorConfig config = SharedPreferencesUtil.get().getBackdoorConfig();
        return config != null ? config : new BackdoorConfig();
    }

    /**
     * Made once and kept, so the portal sees the same device on every run; the lease managers read
     * it under the same key.
     */
    @Provides
    @Singleton
    UUID deviceId() {
        String deviceId = SharedPreferencesUtil.get().getStringValueForKey(SharedPreferencesUtil.KEY_REG_COAM_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtil.get().saveStringValueForKey(SharedPreferencesUtil.KEY_REG_COAM_DEVICE_ID, deviceId);
        }
        return UUID.fromString(deviceId);
    }

    @Provides
    @Singleton
    AESEncryption encryption() {
        return new AESEncryption();
    }

    @Provides
    @Singleton
    AccountAuthenticator accountAuthenticator(App app, AESEncryption encryption) {
        return new AccountAuthenticator(app, encryption);
    }

    @Provides
    @Singleton
    TVDBHelper dbHelper(App app) {
        return new TVDBHelper(app);
    }
}
