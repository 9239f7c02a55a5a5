package com.rentaria.elevate.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.AppLogin;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.media.search.view.activity.MediaSearchActivity;
import com.rentaria.elevate.mobile.ui.media.search.view.activity.SearchMediaProductsActivity;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.startup.login.LoginActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.VodDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's toolbar in the operator's branding and its options menu: search (the combined
 * search for an account with catch-up TV, the VOD search for one without) and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStandInTest {

    /**
     * Created anew for each test, and its constructor starts the server, so every test logs in
     * against a freshly started backend.
     */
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
    public void searchFromTheMainScreenFindsAVodTitle() throws Exception {
        // The rentaria account gets SearchMediaProductsActivity; its results only have to contain
        // the title, so other hits may be listed as well.
        assertTrue(results(search(mainScreen("rentaria", "demo", "demo1234"), SearchMediaProductsActivity.class, "Ridge"))
                .contains("Ridge Runner"));
    }

    @Test
    public void combinedSearchOfAnAccountWithoutRecordingsOrVodListsTheProgrammesByTheirTimes() throws Exception {
        // northwave's basic account also opens SearchMediaProductsActivity, and each line for a
        // programme begins with its title followed by " | ".
        List<String> lines = results(search(mainScreen("northwave", "basic", "basic1234"), SearchMediaProductsActivity.class,
                "Market Watch"));
        // Its live and its catch-up hit, told apart by day and time.
        assertEquals(2, lines.size());
        // The shared "title | " start, together with two lines that differ, shows that the hits
        // are told apart by what follows the separator.
        assertTrue(lines.get(0).startsWith("Market Watch | ") && !lines.get(0).equals(lines.get(1)));
    }

    @Test
    public void searchOfAnAccountWithoutCatchUpFindsAVodTitleAndOpensItsDetails() throws Exception {
        // skyline's account gets MediaSearchActivity instead, and the keyword must yield exactly
        // one line, the VOD title.
        Activity search = search(mainScreen("skyline", "sso", "sso1234"), MediaSearchActivity.class, "Ridge");
        assertEquals(Collections.singletonList("Ridge Runner"), results(search));
        ((ListView) search.findViewById(R.id.search_results)).performItemClick(null, 0, 0);
        // Clicking the first row starts VodDetailsActivity. Robolectric records the intent rather
        // than launching the activity, so the test reads the intent from the shadow.
        assertEquals(VodDetailsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSearchLeftBeforeItsResultRunsAgainOnReturn() throws Exception {
        MainActivity main = mainScreen("skyline", "sso", "sso1234");
        shadowOf(main).clickMenuItem(R.id.main_action_search);
        // The search screen is built by hand from the intent the menu click recorded, so that its
        // lifecycle can be stepped through below.
        ActivityController<MediaSearchActivity> screen = Robolectric.buildActivity(MediaSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((SearchView) screen.get().findViewById(R.id.search_view)).setQuery("Ridge", true);
        // Right after the query is submitted, the screen is paused, stopped and brought back. The
        // list must still fill afterwards, and the loading overlay must end up GONE.
        screen.pause().stop().restart().start().resume();
        assertEquals(Collections.singletonList("Ridge Runner"), results(screen.get()));
        assertEquals(View.GONE, screen.get().findViewById(R.id.container_loading_overlay).getVisibility());
    }

    @Test
    public void aSearchWithoutHitsSaysSo() throws Exception {
        Activity search = search(mainScreen("skyline", "sso", "sso1234"), MediaSearchActivity.class, "zzzz");
        View noResults = search.findViewById(R.id.search_no_results);
        // "zzzz" is expected to match nothing, so the test waits on the no-results view; results()
        // would wait for rows and time out.
        PlaybackStandIn.runMainLooperUntil(() -> noResults.getVisibility() == View.VISIBLE, "no results");
        // The title of a search with no hits stays the label of the search action.
        assertEquals(search.getString(R.string.main_action_search), search.getTitle().toString());
    }

    /** The login brings the operator's header colour, under a light title. */
    @Test
    public void theToolbarHasTheOperatorsHeaderColour() {
        Toolbar toolbar = mainScreen("rentaria", "demo", "demo1234").findViewById(R.id.toolbar);
        // The colour is read from the toolbar's ColorDrawable background, so a background of
        // another drawable type would fail with a ClassCastException.
        assertEquals(Color.parseColor("#1F3A52"), ((ColorDrawable) toolbar.getBackground()).getColor());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every TextView child of the toolbar, the title among them, must use white text.
            if (toolbar.getChildAt(i) instanceof TextView) {
                assertEquals(Color.WHITE, ((TextView) toolbar.getChildAt(i)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void logoutOpensTheLauncherWithTheOperators() throws Exception {
        MainActivity main = mainScreen("rentaria", "demo", "demo1234");
        // Logout asks for confirmation first, and clicking the positive button of the latest
        // dialog confirms it.
        shadowOf(main).clickMenuItem(R.id.main_action_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The launcher intent is read only after the main screen has started finishing.
        PlaybackStandIn.runMainLooperUntil(main::isFinishing, "the logout");
        Intent launcher = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        // The LoginActivity is built from that intent, and the test passes once its operator
        // spinner holds at least one entry.
        Spinner operators = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get()
                .findViewById(R.id.spinner_operator);
        PlaybackStandIn.runMainLooperUntil(() -> operators.getCount() > 0, "the operators");
    }

    private MainActivity mainScreen(String operator, String username, String password) {
        mStandIn.logIn(operator, username, password);
        AppLogin.login(username, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks search in the main screen's menu, which opens the screen given, and submits the keyword. */
    private static Activity search(Activity main, Class<? extends Activity> screen, String keyword) {
        // The menu click only records an intent; the assertion makes a wrong screen fail here,
        // with its class name.
        shadowOf(main).clickMenuItem(R.id.main_action_search);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(screen, started).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(keyword, true);
        return search;
    }

    /** The lines that the search screen lists once its search has found something. */
    private static List<String> results(Activity search) throws Exception {
        ListView results = search.findViewById(R.id.search_results);
        // Waits for the first row, up to the 15-second limit of runMainLooperUntil.
        PlaybackStandIn.runMainLooperUntil(() -> results.getCount() > 0, "the results");
        // No error: the screen shows what each search found.
        assertNull(ShadowDialog.getLatestDialog());
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = results.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each line is the item's toString(), which the tests compare with titles and
            // programme lines.
            titles.add(adapter.getItem(i).toString());
        }
        return titles;
    }
}
