package com.rentaria.elevate.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.authentication.AuthenticatorService;
import com.rentaria.elevate.mobile.utils.AESEncryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app start: App.onCreate from the manifest, with the real component. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startFillsTheAppFromOneComponentAndKeepsTheAccountEncrypted() {
        App app = App.get();
        assertNotNull(app.getImageLoader());
        assertNotNull(app.getDbHelper());
        assertNotNull(app.availableProductInteractor);
        assertNotNull(app.mAnalyticsDataManager);

        // The account service gets the app's own authenticator: one singleton for the process.
        AuthenticatorService service = Robolectric.buildService(AuthenticatorService.class).create().get();
        assertSame(app.mAuthenticator.getIBinder(), service.onBind(null));

        app.mAuthenticator.saveAccount("demo", "demo1234");
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.rentaria.elevate.mobile");
        assertEquals(1, accounts.length);
        assertNotEquals("demo1234", AccountManager.get(app).getPassword(accounts[0]));

        AccountAuthenticator reloaded = new AccountAuthenticator(app, new AESEncryption());
        assertEquals("demo", reloaded.getUsername());
        assertEquals("demo1234", reloaded.getPassword());
    }

    /**
     * The manifest's provider attaches the process lifecycle (ON_CREATE) at process start; its
     * ON_START and ON_STOP then follow the activities, for the product reads and app metrics.
     */
    @Test
    public void processStartAttachesTheProcessLifecycle() throws Exception {
        ProcessStart.createProviders();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED));
    }
}
