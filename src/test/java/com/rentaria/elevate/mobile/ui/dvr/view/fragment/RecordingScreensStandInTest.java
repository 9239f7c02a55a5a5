/*
 * Runs user flows in Robolectric through the recordings list and the series, record-option,
 * details, episode and player screens, against a PlaybackStandIn that serves login, channels,
 * events and recordings. setUp logs in, loads nine hours of events for four channels into mEvents
 * and stores the channel line-up. It then opens MainActivity on its Recordings entry and waits for
 * the DvrDataManager's first sync. Each test picks programmes from mEvents by time and by series,
 * acts through tap, and waits on the main looper for the screens' asynchronous results.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.AppLogin;
import com.rentaria.elevate.mobile.commons.entities.ChannelEventsMap;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.BrowseSeriesActivity;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.RecordDetailsActivity;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.RecordOptionActivity;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.media.common.model.UserSeriesRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.activity.LiveDetailsActivity;
import com.rentaria.elevate.mobile.ui.media.live.view.activity.EpisodeListActivity;
import com.rentaria.elevate.mobile.ui.media.live.view.fragment.EpisodeDetailsFragment;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.playback.PlayerActivity;
import com.rentaria.elevate.mobile.ui.startup.actions.RequestAndStoreTvChannels;
import com.rentaria.elevate.mobile.utils.DateUtils;
import com.rentaria.elevate.mobile.utils.FormatterUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user's ways through the recordings and details screens against the stand-in, from the main
 * screen's Recordings entry and the details pages: each tap goes to the view on screen, so an
 * overlay or a button without label or width stops it as it stops a finger.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingScreensStandInTest {

    /**
     * One hour in milliseconds, used for the event window loaded in setUp and the lookahead in
     * coming.
     */
    private static final long HOUR = 3_600_000L;

    private PlaybackStandIn mStandIn;
    /**
     * Maps each channel id to its events from three hours before setUp to six hours after. Every
     * test picks its programmes from here, so a programme outside that window cannot be found.
     */
    private ChannelEventsMap mEvents;
    private MainActivity mMain;
    /**
     * Taken from the recordings fragment, so tests schedule and look up recordings through the
     * same manager whose data the screens show.
     */
    private DvrDataManager mDvr;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
        mStandIn.logIn("rentaria", "demo", "demo1234");
        // The screens read the app component's session; a login empties the channel store, so the
        // line-up is stored after both logins (the app's services log in again when they need to).
        AppLogin.login("demo", "demo1234");
        mStandIn.services().auth().login("demo", "demo1234").toBlocking().first();
        long now = System.currentTimeMillis();
        // The window reaches an hour before now for the past ch-104 episode and five hours ahead
        // for coming. Both fall inside three hours back and six ahead.
        mEvents = mStandIn.services().channels().getChannelsEvents(Arrays.asList("ch-101", "ch-103", "ch-104", "ch-105"),
                now - 3 * HOUR, now + 6 * HOUR).toBlocking().first().getChannelEventsMap();
        PlaybackStandIn.run(new RequestAndStoreTvChannels(mStandIn.services().channels()));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startActivity(caller, NavigationMenuItem.ITEM_RECORDINGS.position());
        // Built from the intent that MainActivity.startActivity fired from a bare activity, so it
        // opens with the extras that select the Recordings entry.
        mMain = Robolectric.buildActivity(MainActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        mDvr = recordings().mDvrDataManager;
        // The main screen's first recordings sync runs a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits until getAccount is non-null. Tests read recordings from mDvr only after this
        // point.
        PlaybackStandIn.runMainLooperUntil(() -> mDvr.getAccount() != null, "the recordings sync");
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void aComingProgrammeAndASeriesScheduledFromTheirDetailsAreListedUnderRecordings() throws Exception {
        // Three coming programmes: one not of a series on ch-103, and a series episode on each of
        // ch-101 and ch-103. Only the ch-101 one is recorded as its series; the other two are
        // recorded as single programmes.
        TVEventDetails film = coming("ch-103", false);
        TVEventDetails episode = coming("ch-101", true);
        TVEventDetails single = coming("ch-103", true);
        record(film.getId(), false);
        record(episode.getId(), true);
        record(single.getId(), false);

        // The app sends now as the seek position: the stand-in keeps a coming programme scheduled.
        assertTrue(mDvr.getRecordingByMediaId(film.getId()).isSchedule());
        ListView list = recordings().getView().findViewById(R.id.recordings_list);
        // Three rows: the film, the ch-101 series, and the ch-103 episode, which shows as the row
        // of its own series.
        PlaybackStandIn.runMainLooperUntil(() -> list.getAdapter().getCount() == 3, "the three rows");
        // rows ends every item with a newline, so contains(name + "\n") matches a row whose text
        // ends with that name. The rows themselves are the failure message.
        assertTrue(rows(list), rows(list).contains(film.getEventName() + "\n") && rows(list).contains(episode.getEventName() + "\n"));
        // A series episode scheduled on its own is the row of its series, which lists it.
        int row = Arrays.asList(rows(list).split("\n")).indexOf(single.getEventName());
        assertTrue(rows(list), row >= 0);
        // performItemClick calls the list's item click listener for that position directly. The
        // null view and id 0 are not used to find the row.
        list.performItemClick(null, row, 0);
        BrowseSeriesActivity series = open(BrowseSeriesActivity.class, shadowOf(mMain).getNextStartedActivity());
        ListView episodes = series.findViewById(R.id.recordings_list);
        // One row: the single ch-103 episode scheduled on its own.
        assertEquals(1, episodes.getAdapter().getCount());
    }

    @Test
    public void aRecordingPlaysOrIsDeletedWithATap() throws Exception {
        TVEventDetails onNow = onNow("ch-103");
        // Scheduled straight through mDvr rather than through the screens, so the test starts at
        // the details of an existing recording.
        assertTrue(mDvr.scheduleRecording(onNow.getId(), 0, 0, System.currentTimeMillis()).toBlocking().first().success);
        // started runs the start call and returns the intent fired from mMain. open then builds
        // that activity from it.
        RecordDetailsActivity details = open(RecordDetailsActivity.class,
                started(mMain, () -> RecordDetailsActivity.startActivity(mMain, mDvr.getRecordingByMediaId(onNow.getId()))));
        // The delete button appears once the details have loaded the recording. Tapping before
        // then would fail tap's isShown check.
        PlaybackStandIn.runMainLooperUntil(() -> details.findViewById(R.id.button_delete_record).isShown(), "the details");

        TextView play = details.findViewById(R.id.button_resume);
        assertEquals("Play", play.getText().toString());
        tap(play);
        // The intent must name PlayerActivity. starts fails with the class's simple name if no
        // activity was started.
        starts(PlayerActivity.class, shadowOf(details).getNextStartedActivity());

        tap(details.findViewById(R.id.button_delete_record));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The details screen finishes once the deletion is done. Only after that does the
        // manager's lookup return null.
        PlaybackStandIn.runMainLooperUntil(details::isFinishing, "the deletion");
        assertEquals(null, mDvr.getRecordingByMediaId(onNow.getId()));
    }

    @Test
    public void aSeriesEpisodesOpenFromItsDetailsWithTheirCatchUp() throws Exception {
        // On ch-104 (120 minutes of catch-up) the programme before the one on now is a series
        // episode still in its catch-up window.
        long now = System.currentTimeMillis();
        // Among programmes overlapping the last hour, keeps the one that ended by now with the
        // latest start. For example, with now at 21:10, 20:30–21:05 is chosen over 20:00–20:30. If
        // none ended, past stays null and details(past.getId()) throws.
        TVEventDetails past = null;
        for (TVEventDetails event : events("ch-104", now - HOUR, now)) {
            if (event.getEndDateTime() <= now && (past == null || event.getStartDateTime() > past.getStartDateTime())) {
                past = event;
            }
        }
        LiveDetailsActivity details = details(past.getId());
        tap(details.findViewById(R.id.button_more_episodes));
        EpisodeListActivity episodes = open(EpisodeListActivity.class, shadowOf(details).getNextStartedActivity());
        ListView list = episodes.findViewById(R.id.episode_list);
        // Season and episode, day and time: the catch-up episode first, the coming ones after it.
        String catchUp = "S" + past.getSeason() + " E" + past.getEpisodeNum() + " - " + past.getEpisodeName() + " | "
                + DateUtils.getDayOfWeek(episodes, past.getStartDateTime()) + " | "
                + FormatterUtils.formatEventTimeFrame(past.getStartDateTime(), past.getEndDateTime());
        // Waits for at least two rows, the catch-up episode and one coming episode. Only the first
        // row is compared.
        PlaybackStandIn.runMainLooperUntil(() -> list.getAdapter().getCount() > 1, "the episodes");
        // For season 2, episode 5 the row starts "S2 E5 - ", followed by the episode name, the
        // weekday and the time frame, separated by " | ".
        assertEquals(rows(list), catchUp, list.getAdapter().getItem(0));
    }

    @Test
    public void seriesOptionsChangeFromTheSeriesScreen() throws Exception {
        TVEventDetails episode = coming("ch-101", true);
        record(episode.getId(), true);
        ListView list = recordings().getView().findViewById(R.id.recordings_list);
        PlaybackStandIn.runMainLooperUntil(() -> list.getAdapter().getCount() == 1, "the series row");
        list.performItemClick(null, 0, 0);
        BrowseSeriesActivity series = open(BrowseSeriesActivity.class, shadowOf(mMain).getNextStartedActivity());
        // Nothing of the series is recorded yet: the screen lists its scheduled episodes, the one
        // recorded from its details last.
        assertFalse(series.isFinishing());
        ListView episodes = series.findViewById(R.id.recordings_list);
        // The last row of the series screen must be the episode recorded from its details,
        // formatted as season, episode and title.
        assertEquals(FormatterUtils.formatSeasonEpisodeTitleForSeries(episode.getSeason(), episode.getEpisodeNum(),
                episode.getEpisodeName()), episodes.getAdapter().getItem(episodes.getAdapter().getCount() - 1));

        tap(series.findViewById(R.id.button_series_options));
        RecordOptionActivity options = open(RecordOptionActivity.class, shadowOf(series).getNextStartedActivity());
        // Switching to new episodes only and saving must set firstRunOnly on the series rule. The
        // rule is looked up by channel and series id.
        tap(options.findViewById(R.id.new_episode_only_option));
        tap(options.findViewById(R.id.button_record));
        PlaybackStandIn.runMainLooperUntil(options::isFinishing, "the saved options");
        // The rule is fetched only after the options screen finishes, so the saved choice has
        // reached the manager.
        UserSeriesRecordingInfo rule = mDvr.getSeriesRecording("ch-101", episode.getSeriesID());
        assertTrue(rule.getFirstRunOnly());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletATappedRecordingShowsBesideTheList() throws Exception {
        // The qualifiers give a screen at least 600dp wide in landscape. On it, the recordings
        // fragment shows details in a child fragment beside the list.
        TVEventDetails film = coming("ch-103", false);
        assertTrue(mDvr.scheduleRecording(film.getId(), 0, 0, System.currentTimeMillis()).toBlocking().first().success);
        ListView list = recordings().getView().findViewById(R.id.recordings_list);
        PlaybackStandIn.runMainLooperUntil(() -> list.getAdapter().getCount() == 1, "the recording");

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // No activity starts on a tablet: the details open inside the same screen, in
        // recording_details_content.
        assertEquals(null, shadowOf(mMain).getNextStartedActivity());
        View details = recordings().getChildFragmentManager().findFragmentById(R.id.recording_details_content).getView();
        assertTrue(details.isShown());
        assertEquals(film.getEventName(), ((TextView) details.findViewById(R.id.fragment_media_details_label_title)).getText().toString());
        // The header's time reads light on the header's colour.
        assertEquals(Color.WHITE, ((TextView) details.findViewById(R.id.tv_event_timeframe)).getCurrentTextColor());

        // Record options closed before the branding poster behind them arrives.
        tap(details.findViewById(R.id.button_record));
        // The record options open as a DialogFragment found by its tag. It is closed at once,
        // before its background image has loaded.
        DialogFragment options = (DialogFragment) recordings().getChildFragmentManager().findFragmentByTag("RecordOptionDialog");
        View content = options.getView().findViewById(R.id.main_content);
        options.getView().findViewById(R.id.image_close).performClick();
        // Picasso hands its answers on after a delay on the Android clock, which the tap leaves still.
        PlaybackStandIn.runMainLooperFor(5_000, () -> content.getBackground() instanceof BitmapDrawable);
        assertTrue(content.getBackground() instanceof BitmapDrawable);
        assertFalse(options.isAdded());
        // The poster is cropped to the dialog's shape.
        Bitmap poster = ((BitmapDrawable) content.getBackground()).getBitmap();
        // The poster's width-to-height ratio must be within 0.02 of the content's laid-out ratio.
        // For example, a 600×400 layout (1.5) passes with a poster anywhere from 1.48 to 1.52.
        assertEquals((float) content.getLayoutParams().width / content.getLayoutParams().height,
                (float) poster.getWidth() / poster.getHeight(), 0.02f);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletRecordOptionsClosedWhileTheyRecordLeaveTheScreenRunning() throws Exception {
        LiveDetailsActivity details = details(coming("ch-103", false).getId());
        tap(details.findViewById(R.id.button_record));
        DialogFragment options = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("RecordOptionDialog");
        // The list is synchronized because the handler may be called from any thread. The original
        // handler is put back in finally, so later tests run with the usual handler.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // where RxAndroid puts them
        try {
            // Record is pressed and the dialog is closed at once, before the recording's answer
            // comes back. executePendingTransactions removes the dialog now, and two seconds of
            // looper time let that answer arrive with the dialog gone.
            options.getView().findViewById(R.id.button_record).performClick();
            options.getView().findViewById(R.id.image_close).performClick();
            details.getSupportFragmentManager().executePendingTransactions();
            PlaybackStandIn.runMainLooperFor(2_000);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        // Any exception caught during those two seconds fails the test, with the exceptions shown
        // in the message.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheEpisodePanelDeletesTheEpisodesRecording() throws Exception {
        TVEventDetails episode = onNow("ch-105");
        assertTrue(mDvr.scheduleRecording(episode.getId(), 0, 0, System.currentTimeMillis()).toBlocking().first().success);
        LiveDetailsActivity details = details(episode.getId());
        tap(details.findViewById(R.id.button_more_episodes));
        EpisodeListActivity episodes = open(EpisodeListActivity.class, shadowOf(details).getNextStartedActivity());
        // A one-element array lets the waiting lambda store the fragment it finds. Lambdas capture
        // only effectively final locals.
        EpisodeDetailsFragment[] panel = new EpisodeDetailsFragment[1];
        // Waits for the panel to exist, for its delete button to show and for its title to be
        // filled. Tapping earlier could hit an empty panel.
        PlaybackStandIn.runMainLooperUntil(() -> (panel[0] = (EpisodeDetailsFragment) episodes.getSupportFragmentManager()
                .findFragmentByTag(EpisodeDetailsFragment.TAG)) != null
                && panel[0].getView().findViewById(R.id.button_delete_record).isShown()
                && ((TextView) panel[0].getView().findViewById(R.id.fragment_media_details_label_title)).length() > 0,
                "the episode panel with its details");

        tap(panel[0].getView().findViewById(R.id.button_delete_record));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlaybackStandIn.runMainLooperUntil(() -> mDvr.getRecordingByMediaId(episode.getId()) == null, "the deletion");
    }

    /**
     * Looked up on each call, so it returns whatever fragment main_content holds at that moment.
     */
    private BrowseRecordingsFragment recordings() {
        return (BrowseRecordingsFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Opens the programme's details and records it from there, as an episode or as its series. */
    private void record(String eventId, boolean series) throws InterruptedException {
        LiveDetailsActivity details = details(eventId);
        tap(details.findViewById(R.id.button_record));
        RecordOptionActivity options = open(RecordOptionActivity.class, shadowOf(details).getNextStartedActivity());
        // Without the series option, whatever option the screen starts with is recorded.
        if (series) {
            tap(options.findViewById(R.id.series_option));
        }
        tap(options.findViewById(R.id.button_record));
        // The options screen finishes once the recording is saved. Waiting for that keeps the next
        // step from reading stale data.
        PlaybackStandIn.runMainLooperUntil(options::isFinishing, "the recording of " + eventId);
    }

    /**
     * Opens the programme's details as PLTV and waits until the title text is filled, the sign
     * that the event has loaded.
     */
    private LiveDetailsActivity details(String eventId) throws InterruptedException {
        LiveDetailsActivity details = open(LiveDetailsActivity.class,
                started(mMain, () -> LiveDetailsActivity.startActivity(mMain, eventId, ProductSubType.PLTV)));
        TextView title = details.findViewById(R.id.fragment_media_details_label_title);
        PlaybackStandIn.runMainLooperUntil(() -> title.getText().length() > 0, "the details of " + eventId);
        return details;
    }

    /**
     * Runs start, then returns the next intent started from the given activity. That is null if
     * nothing was started, which starts turns into an assertion failure.
     */
    private static Intent started(Activity from, Runnable start) {
        start.run();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Checks that an activity was started and that its component is exactly the given class, then
     * hands the intent back for building.
     */
    private static Intent starts(Class<?> type, Intent intent) {
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setup takes the built activity through creation and resume, so its views are laid out before
     * the test reads them.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, starts(type, intent)).setup().get();
    }

    /**
     * A finger's tap at the middle of the view, scrolled into sight: the window hands it to
     * whatever lies on top there.
     */
    private static void tap(View view) {
        // Idling first lets pending posts and layout finish, so the view's size, position and
        // visibility are current.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not shown", view.isShown());
        // Scrolls the view's parents until its full rectangle is in sight. Otherwise the point
        // computed next could fall outside the window or on another view.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point is the view's centre in window coordinates. For example, a 200×60 view at
        // (100, 400) is tapped at (200, 430).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Both events are sent through the root view, so whichever view lies on top at that point
        // receives them. The up event comes 50 ms of event time after the down.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channel's programmes that overlap [from, to]. */
    private List<TVEventDetails> events(String channelId, long from, long to) {
        List<TVEventDetails> events = new ArrayList<>();
        for (TVEventDetails event : mEvents.get(channelId)) {
            // Keeps a programme if it ends after from and starts at or before to. With from = to =
            // now, a programme ending exactly at now is excluded and one starting exactly at now
            // is kept.
            if (event.getEndDateTime() > from && event.getStartDateTime() <= to) {
                events.add(event);
            }
        }
        return events;
    }

    private TVEventDetails onNow(String channelId) {
        long now = System.currentTimeMillis();
        // Returns the first overlapping programme in mEvents order, and throws if the channel has
        // nothing on now.
        return events(channelId, now, now).get(0);
    }

    /** The first programme starting in five minutes or later, of a series or not. */
    private TVEventDetails coming(String channelId, boolean ofSeries) {
        long now = System.currentTimeMillis();
        for (TVEventDetails event : events(channelId, now, now + 5 * HOUR)) {
            // A start more than 300,000 ms (five minutes) ahead leaves time to open the details
            // and record before the programme starts. The inequality with isEmpty keeps programmes
            // that have a series id when ofSeries is true and programmes without one when it is
            // false.
            if (event.getStartDateTime() > now + 300_000L && ofSeries != TextUtils.isEmpty(event.getSeriesID())) {
                return event;
            }
        }
        throw new AssertionError("nothing coming on " + channelId);
    }

    /**
     * Joins each item's text with a trailing newline. The result serves as a failure message and,
     * split again, to find a row's index.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(list.getAdapter().getItem(i)).append('\n');
        }
        return rows.toString();
    }
}
