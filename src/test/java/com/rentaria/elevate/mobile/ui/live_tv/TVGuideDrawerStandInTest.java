package com.rentaria.elevate.mobile.ui.live_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.AppLogin;
import com.rentaria.elevate.mobile.commons.entities.TVChannel;
import com.rentaria.elevate.mobile.genericEpg.view.EPGView;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.playback.PlayerActivity;
import com.rentaria.elevate.mobile.ui.startup.actions.RequestAndStoreTvChannels;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen on a tablet, logged in as demo and opened on the TV guide: the guide's date bar
 * and its details drawer (watch live, back).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
public class TVGuideDrawerStandInTest {

    private PlaybackStandIn mStandIn;
    private MainActivity mActivity;
    private Fragment mGuide;
    private EPGView mEpg;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
        mStandIn.logIn("rentaria", "demo", "demo1234");
        // The screens read the session of the app's own login, which starts a new line-up.
        AppLogin.login("demo", "demo1234");
        List<Object> stored = new ArrayList<>();
        new RequestAndStoreTvChannels(new TVGuidePresenter().mChannelInteractor).execute(new BaseSubscriber<List<TVChannel>>(null) {
            @Override
            public void onNext(List<TVChannel> result) {
                stored.add(result);
            }
        });
        PlaybackStandIn.runMainLooperUntil(() -> !stored.isEmpty(), "the channels");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startActivity(caller, NavigationMenuItem.ITEM_LIVE_TV.position());
        mActivity = Robolectric.buildActivity(MainActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        mGuide = mActivity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        mEpg = mGuide.getView().findViewById(R.id.epg);
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void pickingTomorrowInTheDateBarLoadsItsProgrammes() throws Exception {
        programmeNow();
        ViewGroup dates = mGuide.getView().findViewById(R.id.epg_filters_dates);
        int today = 0;
        while (!dates.getChildAt(today).isSelected()) {
            today++;
        }
        dates.getChildAt(today + 1).performClick();
        waitFor(() -> programmeAtGridStart() != null, "tomorrow's programmes");
    }

    @Test
    public void watchLiveInTheDetailsDrawerStartsThePlayer() throws Exception {
        programmeNow().performClick();
        waitFor(() -> drawer() != null && drawer().getView().findViewById(R.id.button_watch).isShown(), "Watch live");
        drawer().getView().findViewById(R.id.button_watch).performClick();
        Intent player = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void backClosesTheDetailsDrawerAndNotTheMainScreen() throws Exception {
        programmeNow().performClick();
        waitFor(() -> drawer() != null, "the drawer");
        mActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(drawer());
        assertFalse(mActivity.isFinishing());
    }

    private Fragment drawer() {
        return mGuide.getChildFragmentManager().findFragmentById(R.id.epg_event_details_content);
    }

    private View programmeNow() throws InterruptedException {
        waitFor(() -> programmeAtGridStart() != null, "a programme at the grid's start");
        return programmeAtGridStart();
    }

    /**
     * The first row's programme cell (not a placeholder) at the grid's left edge, or null.
     */
    private View programmeAtGridStart() {
        RecyclerView.ViewHolder row0 = mEpg.getEPGRecyclerView().findViewHolderForAdapterPosition(0);
        if (row0 == null) {
            return null;
        }
        ViewGroup row = (ViewGroup) row0.itemView;
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            TextView title = cell.findViewById(R.id.epg_program_title);
            if (title.isEnabled() && cell.getLeft() <= row.getScrollX() && cell.getRight() > row.getScrollX()) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock following, until done says so (the guide loads after a delay).
     */
    private static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
