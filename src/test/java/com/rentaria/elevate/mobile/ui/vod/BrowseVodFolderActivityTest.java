/*
 * Checks that the folder screen, reached through the real navigator, lists the folder's titles and
 * names it in the toolbar. A plain activity hands a folder to the navigator, and the intent it
 * would start is captured. The folder screen is then built from that intent, and the main looper
 * is pumped until the poster list has rows. Before each test a PlaybackStandIn is started and
 * logged in, and it is stopped afterwards.
 */
package com.rentaria.elevate.mobile.ui.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.vod.view.activity.BrowseVodFolderActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The folder screen, opened the way the navigator opens it, shows the stand-in folder's titles.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseVodFolderActivityTest {

    private PlaybackStandIn mStandIn;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
        // Runs before each test, so every screen is built after the login.
        mStandIn.logIn("rentaria", "demo", "demo1234");
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next setUp starts from a new one.
        mStandIn.stop();
    }

    @Test
    public void aPosterWallShowsTheTitlesOfTheFolder() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VodFolder folder = new VodFolder();
        folder.id = "movies-action";
        folder.name = "Action";
        // The navigator builds the intent the way the app does, so the screen reads the extras it
        // really gets. VIEW_ALL_POSTERS asks for the poster wall rather than a folder wall.
        new AppNavigatorImpl(caller).go(AppNavigator.LINK_MEDIA_VOD_FOLDER, "mv-rentaria", folder,
                BrowseVodFolderActivity.VIEW_ALL_POSTERS);
        // The caller's shadow records the intent instead of launching anything, and returns null
        // if go started nothing.
        Intent intent = shadowOf(caller).getNextStartedActivity();

        BrowseVodFolderActivity activity = Robolectric.buildActivity(BrowseVodFolderActivity.class, intent).setup().get();
        // Titles load asynchronously, so the looper runs until the list exists and holds at least
        // one bound child.
        PlaybackStandIn.runMainLooperUntil(() -> activity.findViewById(R.id.content_list) != null
                && ((RecyclerView) activity.findViewById(R.id.content_list)).getChildCount() > 0, "the titles");
        RecyclerView wall = activity.findViewById(R.id.content_list);
        List<String> titles = new ArrayList<>();
        // Reads the rows the RecyclerView has bound, in child order, which is the order the
        // assertion compares.
        for (int i = 0; i < wall.getChildCount(); i++) {
            titles.add(((TextView) wall.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Iron Meridian", "Ridge Runner"), titles);
        // The toolbar title comes from the name of the folder passed through the intent.
        assertEquals("Action", activity.getToolbar().getTitle().toString());
    }
}
