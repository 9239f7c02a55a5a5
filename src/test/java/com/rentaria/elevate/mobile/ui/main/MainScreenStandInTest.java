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
import com.rentaria.elevate.mobile.ui.media.search.view.activity.SearchMediaProductsActivity;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.startup.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's toolbar in the operator's branding and its options menu: search (the combined
 * search, as the account has catch-up TV) and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStandInTest {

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
        assertTrue(search(mainScreen("rentaria", "demo", "demo1234"), "Ridge").contains("Ridge Runner"));
    }

    @Test
    public void combinedSearchOfAnAccountWithoutRecordingsOrVodListsTheProgrammes() throws Exception {
        assertTrue(search(mainScreen("northwave", "basic", "basic1234"), "Long Road").contains("The Long Road Home"));
    }

    /** The login brings the operator's header colour, under a light title. */
    @Test
    public void theToolbarHasTheOperatorsHeaderColour() {
        Toolbar toolbar = mainScreen("rentaria", "demo", "demo1234").findViewById(R.id.toolbar);
        assertEquals(Color.parseColor("#1F3A52"), ((ColorDrawable) toolbar.getBackground()).getColor());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                assertEquals(Color.WHITE, ((TextView) toolbar.getChildAt(i)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void logoutOpensTheLauncherWithTheOperators() throws Exception {
        MainActivity main = mainScreen("rentaria", "demo", "demo1234");
        shadowOf(main).clickMenuItem(R.id.main_action_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlaybackStandIn.runMainLooperUntil(main::isFinishing, "the logout");
        Intent launcher = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        Spinner operators = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get()
                .findViewById(R.id.spinner_operator);
        PlaybackStandIn.runMainLooperUntil(() -> operators.getCount() > 0, "the operators");
    }

    private MainActivity mainScreen(String operator, String username, String password) {
        mStandIn.logIn(operator, username, password);
        AppLogin.login(username, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks search in the main screen's menu and submits the keyword; the titles found. */
    private static List<String> search(Activity main, String keyword) throws Exception {
        shadowOf(main).clickMenuItem(R.id.main_action_search);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchMediaProductsActivity.class.getName(), started.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchMediaProductsActivity.class, started).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(keyword, true);
        ListView results = search.findViewById(R.id.search_results);
        PlaybackStandIn.runMainLooperUntil(() -> results.getCount() > 0, "the results");
        // No error: the screen shows what each search found.
        assertNull(ShadowDialog.getLatestDialog());
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = results.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).toString());
        }
        return titles;
    }
}
