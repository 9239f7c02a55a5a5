package com.rentaria.elevate.mobile.ui.dvr.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.AppLogin;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A recording of a programme on now, made through the app's DvrDataManager as the record option
 * screens make it, is listed on the recordings screen of the main activity, which has its own
 * title and a message while there is nothing to list.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRecordingsFragmentTest {

    private PlaybackStandIn mStandIn;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
        mStandIn.logIn("rentaria", "demo", "demo1234");
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void aNewRecordingOfAProgrammeOnNowIsListed() throws Exception {
        long now = System.currentTimeMillis();
        TVEventDetails onNow = mStandIn.services().channels()
                .getChannelsEvents(Collections.singletonList("ch-101"), now, now).toBlocking().first()
                .getChannelEventsMap().get("ch-101").get(0);
        // Then logs in again through the app's own interactor: its session is the one the screens read.
        AppLogin.login("demo", "demo1234");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startActivity(caller, NavigationMenuItem.ITEM_RECORDINGS.position());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        BrowseRecordingsFragment fragment = (BrowseRecordingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ListView list = fragment.getView().findViewById(R.id.recordings_list);
        assertEquals(0, list.getAdapter().getCount());
        // None yet: the screen says so, under its own title.
        View empty = fragment.getView().findViewById(R.id.recordings_empty);
        assertTrue(empty.isShown());
        assertEquals("Recordings", activity.getSupportActionBar().getTitle().toString());

        DvrDataManager.DvrDataResult result = fragment.mDvrDataManager.scheduleRecording(
                onNow.getId(), 0, 0, now).toBlocking().first();
        assertTrue(result.success);
        PlaybackStandIn.runMainLooperUntil(() -> list.getAdapter().getCount() > 0, "the recording");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString(),
                list.getAdapter().getItem(0).toString().startsWith(onNow.getEventName()));
        assertFalse(empty.isShown());
    }
}
