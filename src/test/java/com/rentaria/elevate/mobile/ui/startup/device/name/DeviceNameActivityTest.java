package com.rentaria.elevate.mobile.ui.startup.device.name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The name screen names the registered device on the portal and closes once the portal accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNameActivityTest {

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
    public void savingANameNotTakenSetsItAndCloses() throws Exception {
        mStandIn.logIn("rentaria", "demo", "demo1234");
        DeviceManagementInteractor devices = mStandIn.services().devices();
        // The id of the device that the login registered, read back from the stored registration.
        String deviceId = devices.restoreRegisterCoamResponse().toBlocking().first().getDeviceID();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is started from a host so that its intent can be taken from the host's shadow
        // and built by Robolectric with that intent.
        DeviceNameActivity.startActivityForResult(host, 1, null, deviceId);
        DeviceNameActivity activity = Robolectric.buildActivity(DeviceNameActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText name = activity.findViewById(R.id.edit_device_name);

        // Another device of the account has this name (status 2005): the screen stays.
        name.setText("Living room tablet");
        activity.findViewById(R.id.button_save).performClick();
        // The save button becoming enabled again is what this test waits on as the sign that the
        // refusal was handled.
        PlaybackStandIn.runMainLooperUntil(() -> activity.findViewById(R.id.button_save).isEnabled(), "the refusal");
        assertFalse(activity.isFinishing());

        name.setText("Study phone");
        activity.findViewById(R.id.button_save).performClick();
        // Waits until the screen finishes after the accepted name.
        PlaybackStandIn.runMainLooperUntil(activity::isFinishing, "onDeviceNameSet");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The portal holds the name now: the account's other device may not take it (2005).
        assertEquals(2005, devices.setDeviceFriendlyName("demo-living-room", "Study phone").toBlocking().first().getStatus());
    }
}
