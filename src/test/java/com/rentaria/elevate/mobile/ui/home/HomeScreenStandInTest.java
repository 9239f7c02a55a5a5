package com.rentaria.elevate.mobile.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.AppLogin;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.ChannelEventsMap;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.startup.actions.RequestAndStoreTvChannels;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen opens on home, whose live row shows what is on now on the channels of the
 * operator's first homescreen folder ("On now": ch-101 to ch-103 in the stand-in's data), and
 * moves on to the next programme when one ends.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStandInTest {

    /** The live row of openHomeWhereGoalsRoundUpEndsAt before the end. */
    private static final List<String> ON_NOW = Arrays.asList("Morning Report", "Goals Round-up", "Paper Kites");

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
    public void homeShowsWhatIsOnNowOnTheFoldersChannels() throws Exception {
        mStandIn.logIn("northwave", "basic", "basic1234");
        // What the start screens leave behind: the app's own session filled by a login (no screen of
        // the tree logs the app in through its component yet), and the line-up stored.
        UserSessionData login = mStandIn.services().auth().login("basic", "basic1234").toBlocking().first();
        UserSessionData session = new HomePresenter().mUserData;
        session.setAccountId(login.getAccountId());
        session.setUser(login.getUser());
        session.setUserProperties(login.getUserProperties());
        PlaybackStandIn.run(new RequestAndStoreTvChannels(mStandIn.services().channels()));

        long now = System.currentTimeMillis();
        List<String> channelIds = Arrays.asList("ch-101", "ch-102", "ch-103");
        ChannelEventsMap events = mStandIn.services().channels().getChannelsEvents(channelIds, now, now)
                .toBlocking().first().getChannelEventsMap();
        List<String> expected = new ArrayList<>();
        for (String channelId : channelIds) {
            for (TVEventDetails event : events.get(channelId)) {
                if (event.getStartDateTime() <= now && event.getEndDateTime() > now) {
                    expected.add(event.getEventName());
                }
            }
        }
        assertEquals(3, expected.size());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        RecyclerView list = home.findViewById(R.id.home_recycler_view);
        PlaybackStandIn.runMainLooperUntil(() -> titles(list).size() > 3, "the live row");

        // Live TV alone (the account has no VOD or recordings) is one vertical list: the folder's
        // title, then its programmes.
        expected.add(0, "On now");
        assertEquals(expected, titles(list));
    }

    @Test
    public void anOnNowProgrammeThatEndsGivesWayToTheNextOne() throws Exception {
        long end = (System.currentTimeMillis() / 1000 + 20) * 1000;
        View home = openHomeWhereGoalsRoundUpEndsAt(end).get().getSupportFragmentManager()
                .findFragmentById(R.id.main_content).getView();
        RecyclerView row = home.findViewById(R.id.home_trending_swimlane);

        // The screen runs (its frames, the recordings' sync, the row's bars each second) to the end.
        PlaybackStandIn.runMainLooperFor(end - System.currentTimeMillis());
        // Within a second the row's bar reports the end and the home reloads (its loading overlay):
        // before its presenter's own refresh, which comes a second to a minute after the end.
        View loading = home.findViewById(R.id.container_loading_overlay);
        for (int i = 0; i < 50 && !loading.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(loading.isShown());
        PlaybackStandIn.runMainLooperUntil(() -> titles(row).equals(Arrays.asList("Morning Report", "Track and Field",
                "Paper Kites")), "the next programme");
    }

    @Test
    public void anOnNowProgrammeThatEndsBehindAnotherScreenGivesWayOnReturn() throws Exception {
        long end = (System.currentTimeMillis() / 1000 + 20) * 1000;
        ActivityController<MainActivity> main = openHomeWhereGoalsRoundUpEndsAt(end);
        View home = main.get().getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        RecyclerView row = home.findViewById(R.id.home_trending_swimlane);

        // Another screen on top: the end passes without a reload.
        main.pause().stop();
        PlaybackStandIn.runMainLooperFor(end - System.currentTimeMillis() + 3_000);
        assertEquals(ON_NOW, titles(row));
        main.start().resume();
        PlaybackStandIn.runMainLooperUntil(() -> titles(row).equals(Arrays.asList("Morning Report", "Track and Field",
                "Paper Kites")), "the next programme");
    }

    /**
     * Lays the schedule out so that RSPORT's Goals Round-up ends at end, logs in and opens the home
     * until its live row shows what is on now.
     */
    private ActivityController<MainActivity> openHomeWhereGoalsRoundUpEndsAt(long end) throws Exception {
        mStandIn.restartWithScheduleFrom(end - TimeUnit.MINUTES.toMillis(150));
        mStandIn.logIn("rentaria", "demo", "demo1234");
        AppLogin.login("demo", "demo1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView row = main.get().findViewById(R.id.home_trending_swimlane);
        PlaybackStandIn.runMainLooperUntil(() -> titles(row).equals(ON_NOW), "the live row");
        return main;
    }

    /** The titles the list shows, in order. */
    private static List<String> titles(RecyclerView view) {
        List<String> titles = new ArrayList<>();
        if (!view.isShown()) {
            return titles;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 2000);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView title = view.getChildAt(i).findViewById(R.id.text_title);
            if (title != null && title.getText().length() > 0) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
