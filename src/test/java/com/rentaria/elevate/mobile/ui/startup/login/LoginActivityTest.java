package com.rentaria.elevate.mobile.ui.startup.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.commons.entities.TVChannel;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.ui.startup.device.name.DeviceNameActivity;
import com.rentaria.elevate.mobile.ui.startup.device.removal.DeviceRemovalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Entering an account's credentials on the launcher registers the device, logs in and opens the
 * main screen (after the device name screen); an account at its device limit gets the device
 * removal screen instead. The login loads the account's channel settings and user properties;
 * a refused login tells a wrong password from other failures.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private PlaybackStandIn mStandIn;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void registeringOpensTheMainScreenOrTheDeviceRemovalAtTheLimit() throws Exception {
        // This account already has as many devices as it may: one has to be removed first.
        assertEquals(DeviceRemovalActivity.class.getName(), nextScreen(logIn("full", "full1234")).getComponent().getClassName());
        LoginActivity activity = logIn("demo", "demo1234");
        Intent naming = nextScreen(activity);
        assertEquals(DeviceNameActivity.class.getName(), naming.getComponent().getClassName());
        // Leaving the name screen without a name goes on to the main screen.
        shadowOf(activity).receiveResult(naming, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // The products were read before the main screen opened, and the periodic read comes one
        // read interval (the stand-in's 900 s) later.
        assertTrue(SharedPreferencesUtil.get().isVodProductAvailable() && SharedPreferencesUtil.get().isNDVRProductAvailable());
        long nextRead = SharedPreferencesUtil.get().getFinishTimestampReadInterval();
        assertTrue(nextRead > System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(890));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
        PlaybackStandIn.runMainLooperUntil(() -> SharedPreferencesUtil.get().getFinishTimestampReadInterval() > nextRead, "the next read");
    }

    @Test
    public void nextStartShowsTheFavouritesStoredOnTheServer() throws Exception {
        mStandIn.logIn("rentaria", "demo", "demo1234");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        nextScreen(first);
        // Set elsewhere: the account's custom data on the server holds the favourite.
        first.mUserManagementInteractor.putCustomUserData("{\"channel_favorite\":[{\"id\":\"ch-105\"}]}").toBlocking().first();
        nextScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(Collections.singletonList("ch-105"), App.get().getDbHelper().getFavoriteChannelIds().toBlocking().first());
        // The user properties carry the operator's contact, which the error texts name.
        assertEquals("+1 555 0100", new OperatorContact(mStandIn.services().auth().login("demo", "demo1234")
                .toBlocking().first()).getPhoneNumberTechSupport());
    }

    @Test
    public void aWrongPasswordAndARemovedDeviceGetTheirOwnMessages() throws Exception {
        LoginActivity activity = logIn("demo", "wrong");
        dialogSays("Wrong username or password");
        activity.findViewById(R.id.button_forgot_password).performClick();
        dialogSays("Call ");
        // The device was removed from the account elsewhere: the stored registration is refused.
        mStandIn.logIn("rentaria", "demo", "demo1234");
        mStandIn.services().devices().removeCoam(mStandIn.services().devices().restoreRegisterCoamResponse()
                .toBlocking().first().getDeviceID()).toBlocking().first();
        Robolectric.buildActivity(LoginActivity.class).setup();
        dialogSays("Something went wrong. Please try again later. (Error code: 2003)");
    }

    @Test
    public void aChannelThatCantBeStoredFailsTheStoring() {
        // Without call letters the channel's row can't be written.
        List<TVChannel> channels = Collections.singletonList(new Gson().fromJson("{\"externalId\": \"ch-9\"}", TVChannel.class));
        assertThrows(IllegalArgumentException.class, () -> App.get().getDbHelper().bulkInsertMainChannels(channels));
    }

    /** Waits for a dialog whose message starts with the text. */
    private static void dialogSays(String text) throws Exception {
        PlaybackStandIn.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith(text), text);
    }

    /** Types the credentials on a new launcher and presses login. */
    private static LoginActivity logIn(String username, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner operators = activity.findViewById(R.id.spinner_operator);
        PlaybackStandIn.runMainLooperUntil(() -> operators.getCount() > 0, "the operators");
        for (int i = 0; i < operators.getCount(); i++) {
            if ("rentaria".equals(operators.getItemAtPosition(i))) {
                operators.setSelection(i);
            }
        }
        ((EditText) activity.findViewById(R.id.edit_username)).setText(username);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    /** Waits for the screen the launcher starts next. */
    private static Intent nextScreen(LoginActivity activity) throws Exception {
        Intent[] started = new Intent[1];
        PlaybackStandIn.runMainLooperUntil(
                () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, "the next screen");
        return started[0];
    }
}
