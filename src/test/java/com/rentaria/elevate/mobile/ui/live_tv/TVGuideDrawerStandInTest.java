package com.rentaria.elevate.mobile.ui.live_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.AppLogin;
import com.rentaria.elevate.mobile.genericEpg.view.EPGView;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.playback.PlayerActivity;
import com.rentaria.elevate.mobile.ui.startup.actions.RequestAndStoreTvChannels;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen on a tablet, opened on the TV guide: the guide's date bar, its details drawer
 * (watch live, back, the player's result) and the options of a channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
public class TVGuideDrawerStandInTest {

    /**
     * Created fresh for each test in setUp and stopped in tearDown; openGuide logs the account in
     * on it.
     */
    private PlaybackStandIn mStandIn;
    /**
     * Built by openGuide; the tests use it to pause, resume or recreate the main screen.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * The fragment in main_content; drawer() searches its child fragment manager, so it must be
     * looked up again whenever the activity is rebuilt.
     */
    private Fragment mGuide;
    private EPGView mEpg;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void pickingTomorrowInTheDateBarLoadsItsProgrammes() throws Exception {
        openGuide("rentaria", "demo", "demo1234");
        ViewGroup dates = mGuide.getView().findViewById(R.id.epg_filters_dates);
        int today = 0;
        // Scans the date bar for its selected entry, taken as today; the child after it is then
        // the following day.
        while (!dates.getChildAt(today).isSelected()) {
            today++;
        }
        dates.getChildAt(today + 1).performClick();
        // Passes once the grid again has a real programme cell at its left edge for the newly
        // picked date.
        waitFor(() -> programmeAtGridStart() != null, "tomorrow's programmes");
    }

    @Test
    public void watchLiveInTheDrawerStartsThePlayerWhoseResultReachesTheGuide() throws Exception {
        openGuide("rentaria", "demo", "demo1234");
        // Captured before anything moves the guide, so the time after the player's result can be
        // compared with it.
        long now = mEpg.getSubject().getCurrentTime();
        programmeNow().performClick();
        waitFor(() -> drawer() != null && drawer().getView().findViewById(R.id.button_watch).isShown(), "Watch live");
        drawer().getView().findViewById(R.id.button_watch).performClick();
        // Robolectric records started activities instead of launching them; this intent is kept to
        // deliver the result later.
        Intent player = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());

        // The player's result reaches the guide: it is back at now, though left elsewhere.
        mController.pause();
        // Moving the guide a day ahead means only the result handling can bring it back to now.
        mEpg.scrollToDate(now + TimeUnit.DAYS.toMillis(1));
        // receiveResult calls the activity's onActivityResult for this intent's request, as if the
        // player had returned with a channel.
        shadowOf(mActivity).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("MEDIA_ID", "ch-101.0"));
        mController.resume();
        // A one-minute tolerance absorbs the clock moving between the capture and the check.
        assertEquals(now, mEpg.getSubject().getCurrentTime(), TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void theDrawerKeptAcrossARecreatedScreenStillStartsThePlayer() throws Exception {
        openGuide("rentaria", "demo", "demo1234");
        programmeNow().performClick();
        waitFor(() -> drawer() != null && drawer().getView().findViewById(R.id.button_watch).isShown(), "Watch live");

        // recreate destroys and rebuilds the activity from its saved state, so the old activity
        // and fragment references go stale and are refreshed below.
        mController.recreate();
        mActivity = mController.get();
        mGuide = mActivity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        waitFor(() -> drawer() != null && drawer().getView().findViewById(R.id.button_watch).isShown(), "Watch live again");
        drawer().getView().findViewById(R.id.button_watch).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotSubscribedNoteOfAChannelTellsHowToSubscribe() throws Exception {
        openGuide("northwave", "basic", "basic1234");
        // findViewHolderForAdapterPosition returns null unless the second row is laid out, which
        // openGuide's wait makes likely.
        RecyclerView channels = mEpg.getChannelsRecyclerView();
        // The account has the Basic package only: the second channel (ch-102) is a Sports one.
        View row = channels.findViewHolderForAdapterPosition(1).itemView;
        // A raw DOWN then UP pair one pixel inside the row's top-left corner, so the list's own
        // touch handling sees a tap.
        channels.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 1, row.getTop() + 1, 0));
        channels.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, row.getLeft() + 1, row.getTop() + 1, 0));
        // The tap shows a popup of channel options; the latest popup window is taken and its
        // not-subscribed entry clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.channel_option_not_subscribed).performClick();
        // That entry opens a dialog whose standard message view holds the note.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You are not subscribed to this content. Call +1 555 0102 to subscribe.", message.getText().toString());
    }

    @Test
    public void backClosesTheDetailsDrawerAndNotTheMainScreen() throws Exception {
        openGuide("rentaria", "demo", "demo1234");
        programmeNow().performClick();
        waitFor(() -> drawer() != null, "the drawer");
        mActivity.onBackPressed();
        // A second of looper time lets the drawer's removal finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(drawer());
        assertFalse(mActivity.isFinishing());
    }

    /** Logs in as the account and opens the main screen on the guide. */
    private void openGuide(String operator, String username, String password) throws Exception {
        mStandIn.logIn(operator, username, password);
        // The screens read the session of the app's own login, which starts a new line-up.
        AppLogin.login(username, password);
        // A new TVGuidePresenter is used only for its channel interactor, which stores the line-up
        // before any screen opens.
        PlaybackStandIn.run(new RequestAndStoreTvChannels(new TVGuidePresenter().mChannelInteractor));

        // A plain activity calls the static start helper so the intent carries the live TV menu
        // position; the main screen is then built from that exact intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startActivity(caller, NavigationMenuItem.ITEM_LIVE_TV.position());
        mController = Robolectric.buildActivity(MainActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        mActivity = mController.get();
        mGuide = mActivity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        mEpg = mGuide.getView().findViewById(R.id.epg);
        // Blocks until the grid shows a programme, so every test begins with a loaded guide.
        programmeNow();
    }

    private Fragment drawer() {
        // Null while no drawer is shown, which the waitFor conditions and assertNull rely on.
        return mGuide.getChildFragmentManager().findFragmentById(R.id.epg_event_details_content);
    }

    private View programmeNow() throws InterruptedException {
        // The condition only reports non-null, so the cell is looked up again after the wait.
        waitFor(() -> programmeAtGridStart() != null, "a programme at the grid's start");
        return programmeAtGridStart();
    }

    /**
     * The first row's programme cell (not a placeholder) at the grid's left edge, or null.
     */
    private View programmeAtGridStart() {
        // Null while the first row is not bound or laid out.
        RecyclerView.ViewHolder row0 = mEpg.getEPGRecyclerView().findViewHolderForAdapterPosition(0);
        if (row0 == null) {
            return null;
        }
        ViewGroup row = (ViewGroup) row0.itemView;
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            TextView title = cell.findViewById(R.id.epg_program_title);
            // A cell spans the left edge when it starts at or before the row's scroll offset and
            // ends after it: with scrollX 300, a cell from 200 to 500 matches and one from 500 to
            // 800 does not.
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
        // Each round moves the main looper's clock 20 ms and sleeps 5 ms of wall time for work off
        // the main thread; after 1000 rounds, about 20 s of looper time, the test fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
