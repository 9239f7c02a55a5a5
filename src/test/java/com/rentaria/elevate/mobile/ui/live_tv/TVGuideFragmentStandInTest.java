/*
 * Runs TVGuideFragment alone in a bare FragmentActivity against a StandInServer on the port of the
 * build's portal URL. A small Dagger component lists operators and registers the device, then
 * AppLogin logs in and the line-up is stored. After the fragment is added, the looper is polled
 * until visibleCellAt finds a real cell at the grid's start. The channel interactor is then asked
 * for the first channel's events at that time, and exactly one must air, with its name as the
 * cell's title.
 */
package com.rentaria.elevate.mobile.ui.live_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.BuildConfig;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.api.portal.MsoService;
import com.rentaria.elevate.mobile.authentication.AppLogin;
import com.rentaria.elevate.mobile.commons.DeviceType;
import com.rentaria.elevate.mobile.commons.TVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.di.AppModule;
import com.rentaria.elevate.mobile.di.WebModule;
import com.rentaria.elevate.mobile.di.WebServicesModule;
import com.rentaria.elevate.mobile.genericEpg.view.EPGView;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.startup.actions.RequestAndStoreTvChannels;
import com.rentaria.elevate.stub.StandInServer;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Singleton;

import dagger.Component;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The guide screen against the stand-in backend: after registering and logging in, the grid shows
 * the programmes of the window it opens on (now), each cell placed at its programme's time.
 */
@RunWith(RobolectricTestRunner.class)
public class TVGuideFragmentStandInTest {

    /**
     * Exposes just the two services registration needs; Dagger generates the builder used in the
     * test from this interface.
     */
    @Singleton
    @Component(modules = {WebModule.class, WebServicesModule.class, AppModule.class})
    interface RegistrationComponent {
        MsoService operators();

        DeviceManagementInteractor devices();
    }

    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private final StandInServer mServer = new StandInServer();

    @Before
    public void setUp() throws Exception {
        // Only the port of the portal URL is taken; the server listens there for the test's
        // lifetime.
        mServer.start(URI.create(BuildConfig.PORTAL_URL).getPort());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void gridShowsTheProgrammeAiringNowOnTheFirstChannel() throws Exception {
        // WebModule is given the application instance explicitly.
        RegistrationComponent registration = DaggerTVGuideFragmentStandInTest_RegistrationComponent.builder()
                .webModule(new WebModule(App.get())).build();
        // Registers the device as a phone for the named operator and blocks on the first emission,
        // so registration completes before the login.
        registration.devices().registerCoam(DeviceType.PHONE, operator(registration, "rentaria"), "demo", "demo1234")
                .toBlocking().first();
        // The screen reads the app component's session, so the login goes through its interactor.
        AppLogin.login("demo", "demo1234");
        // The presenter is created only for its channel interactor, which stores the line-up here
        // and fetches events later.
        TVGuidePresenter appServices = new TVGuidePresenter();
        PlaybackStandIn.run(new RequestAndStoreTvChannels(appServices.mChannelInteractor));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TVGuideFragment fragment = new TVGuideFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EPGView epg = fragment.getView().findViewById(R.id.epg);

        // The grid's time when it opens; the cell at its left edge should be the programme airing
        // at that instant.
        long start = epg.getSubject().getCurrentTime();
        TextView cell = null;
        // Up to 400 rounds of 20 ms looper time plus a 5 ms sleep, about 8 s of looper time, while
        // the grid fills.
        for (int i = 0; i < 400 && cell == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            cell = visibleCellAt(epg.getEPGRecyclerView(), start);
        }
        assertNotNull("no programme shown at the grid's start", cell);

        // The first entry of the channel list, whose row visibleCellAt read.
        UserChannelInfo first = ((com.rentaria.elevate.mobile.ui.live_tv.adapters.ChannelListAdapter)
                epg.getChannelsRecyclerView().getAdapter()).getData().get(0);
        // Events are fetched for the millisecond at start; the loop keeps those whose half-open
        // range holds it, so one running 10:00 to 10:30 counts for a 10:00 start and one ending at
        // 10:00 does not.
        TVEventsResponse events = appServices.mChannelInteractor
                .getChannelsEvents(Collections.singletonList(first.channelId), start, start + 1).toBlocking().first();
        List<String> airing = new ArrayList<>();
        for (TVEventDetails event : events.getChannelEventsMap().get(first.channelId)) {
            if (event.getStartDateTime() <= start && start < event.getEndDateTime()) {
                airing.add(event.getEventName());
            }
        }
        // Exactly one airing programme keeps the title match below unambiguous.
        assertEquals(1, airing.size());
        assertEquals(airing.get(0), cell.getText().toString());
    }

    /**
     * The title of the first row's real programme cell that spans the time at the grid's left
     * edge, or null while that row shows none there.
     */
    private static TextView visibleCellAt(RecyclerView grid, long time) {
        RecyclerView.ViewHolder row0 = grid.findViewHolderForAdapterPosition(0);
        if (row0 == null) {
            return null;
        }
        ViewGroup row = (ViewGroup) row0.itemView;
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            TextView title = cell.findViewById(R.id.epg_program_title);
            // The grid's left edge is at the row's scroll position; dummies have their title disabled.
            if (title.isEnabled() && cell.getLeft() <= row.getScrollX() && cell.getRight() > row.getScrollX()
                    && cell.getWidth() > 0) {
                return title;
            }
        }
        return null;
    }


    /**
     * Looks the operator up by exact name; an unknown name fails the test with an AssertionError
     * instead of passing null to registration.
     */
    private static Mso operator(RegistrationComponent app, String name) {
        for (Mso mso : app.operators().getMsoList().toBlocking().first()) {
            if (name.equals(mso.getName())) {
                return mso;
            }
        }
        throw new AssertionError("no operator " + name);
    }
}
