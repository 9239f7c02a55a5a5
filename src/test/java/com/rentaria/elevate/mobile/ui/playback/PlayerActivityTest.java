package com.rentaria.elevate.mobile.ui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caldelio.player.player.State;
import com.caldelio.player.player.base.TrackInfo;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.AppLogin;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.live.actions.GetMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.base.BaseViewHolder;
import com.rentaria.elevate.mobile.ui.playback.options.model.OptionWithCheckMark;
import com.rentaria.elevate.mobile.ui.playback.tv.FragmentTvPlayer;
import com.rentaria.elevate.mobile.ui.widgets.SeekerView;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Each playback job through PlayerActivity, started as the details screens start it (the
 * navigator's intent, after the bookmark the screen makes): the player plays the stand-in's
 * stream under a lease, and closing it cancels the lease.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private PlaybackStandIn mStandIn;
    /**
     * Kept as a field so that closeCancelsTheLease reaches the activity built by the last play().
     */
    private ActivityController<PlayerActivity> mPlayer;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
        // Both ids are emptied first because play() waits for either id to become non-empty and
        // the close check waits for one to become empty; a leftover id would satisfy those waits
        // too early.
        SharedPreferencesUtil.get().saveLastTvLeaseId("");
        SharedPreferencesUtil.get().saveLastVodLeaseId("");
        mStandIn.logIn("rentaria", "demo", "demo1234");
        AppLogin.login("demo", "demo1234");
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void liveStartsAtTheLiveEdge() throws Exception {
        // 0 selects the programme airing now on ch-101.
        UserMediaInfo asset = event("ch-101", 0);
        // Far enough into the programme for a jump back within it.
        Thread.sleep(Math.max(0, asset.startDateTime + 60_000 - System.currentTimeMillis()));
        BookMarkUtils.getInstance(App.get()).createPLTVBookmark(asset.channelId, asset.mediaID,
                SharedPreferencesUtil.get().getPauseLiveTvBuffer());
        FragmentBasePlayer<?, ?> player = play(AppNavigator.LINK_MEDIA_PLAYBACK, asset, ProductSubType.PLTV);
        // 30 s (the live offset) behind now, in the programme's time.
        long live = System.currentTimeMillis() - asset.startDateTime - 30_000;
        long position = player.getPlayerAdapter().getPosition();
        // Allows 10 s either way. A programme started 90 s ago expects about 60,000 ms, so any
        // position strictly between 50,000 and 70,000 passes.
        assertTrue(position + " at " + live, Math.abs(position - live) < 10_000);
        // Jump back is on within seconds of the progress loop setting the seeker's window, which
        // starts where the player opened; once 15 s lie behind, it goes 15 s back.
        BaseViewHolder holder = (BaseViewHolder) player.getViewHolder();
        SeekerView seeker = holder.getSeekerTSTVPL();
        // Waits at most 5 s for the seeker's window and the enabled button; the separate assert
        // that follows gives a clear message if the wait ran out.
        PlaybackStandIn.runMainLooperFor(5_000, () -> seeker.getMaxOpenValue() > 0 && holder.getButtonJumpBack().isEnabled());
        assertTrue("jump back off", holder.getButtonJumpBack().isEnabled());
        // More than 16 s between the thumb and the start of the open window leaves room for a full
        // 15 s jump back.
        PlaybackStandIn.runMainLooperFor(20_000, () -> seeker.getThumbValue() - seeker.getMinOpenValue() > 16_000);
        position = player.getPlayerAdapter().getPosition();
        holder.getButtonJumpBack().performClick();
        // One second lets the seek land before the position is read again.
        PlaybackStandIn.runMainLooperFor(1_000);
        long back = player.getPlayerAdapter().getPosition();
        // The new position must lie strictly between 10 s and 20 s behind the old one, which is a
        // 15 s jump with 5 s of slack. From 90,000, for example, it must land between 70,000 and
        // 80,000.
        assertTrue(back + " after " + position, back < position - 10_000 && back > position - 20_000);
        // false because a live job's lease is kept as the TV lease id.
        closeCancelsTheLease(false);
    }

    @Test
    public void vodResumesAtItsBookmark() throws Exception {
        UserMediaInfo asset = new UserMediaInfo();
        asset.mediaVendor = "mv-rentaria";
        asset.mediaID = "vod-1004";
        asset.title = "Iron Meridian";
        asset.mediaType = UserMediaInfo.MediaType.VOD;
        // The final 600,000 ms is the ten-minute resume point passed to the navigator, and the
        // position must land within 5 s of it.
        FragmentBasePlayer<?, ?> player = play(AppNavigator.LINK_MEDIA_PLAYBACK, asset, ProductSubType.VOD, 600_000L);
        assertTrue(Math.abs(player.getPlayerAdapter().getPosition() - 600_000) < 5_000);
        // The title lies below the channel and the buttons, where a phone 320 dp wide leaves it room.
        TextView title = mPlayer.get().findViewById(R.id.player_asset_title);
        assertEquals("Iron Meridian", title.getText().toString());
        // The parent of the title must start at or below the bottom of the menu button, so the two
        // never overlap.
        assertTrue(((View) title.getParent()).getTop() >= ((BaseViewHolder) player.getViewHolder()).getButtonMenu().getBottom());
        // The options list the stream's two audio languages and its subtitle, which a pick turns on.
        assertEquals(Arrays.asList("en", "de"), languages(player.readTrackList(0)));
        // The same list index 3 is used below both to build the pick and to read back the
        // selection.
        List<TrackInfo> subtitles = player.readTrackList(3);
        assertEquals(Collections.singletonList("en"), languages(subtitles));
        ((BaseViewHolder) player.getViewHolder()).getButtonMenu().performClick();
        // Idling the main looper lets the menu click add DialogPlayerOptions before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogPlayerOptions) mPlayer.get().getSupportFragmentManager().findFragmentByTag("DialogPlayerOptions"))
                .onClick(new OptionWithCheckMark<>(subtitles.get(0).getInternalId(), "English", subtitles.get(0), false));
        PlaybackStandIn.runMainLooperFor(1_000);
        // One second after the pick, the selected subtitle must be English and playback must still
        // be PLAYING.
        assertEquals("en", player.readTrackSelection(3).getLanguage());
        assertEquals(State.PLAYING, player.getPlayerAdapter().getState());
        // true because a VOD job's lease is kept as the VOD lease id.
        closeCancelsTheLease(true);
    }

    @Test
    public void vodClosedBeforeItsAnswersStartsNoStream() throws Exception {
        UserMediaInfo asset = new UserMediaInfo();
        asset.mediaVendor = "mv-rentaria";
        asset.mediaID = "vod-1004";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new AppNavigatorImpl(caller).go(AppNavigator.LINK_MEDIA_PLAYBACK, asset, ProductSubType.VOD, 0L);
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // Errors thrown on this thread go into crashes instead of ending the run, so they can be
        // asserted empty; the previous handler is restored in the finally block.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // where RxAndroid puts them
        try {
            // Opened and closed in one turn of the main looper, so before any answer (visible()
            // turns the looper, so it comes before resume(), which requests the purchase).
            mPlayer = Robolectric.buildActivity(PlayerActivity.class, shadowOf(caller).getNextStartedActivity())
                    .create().start().postCreate(null).visible().resume();
            ((BaseViewHolder) mPlayer.get().mFragmentBasePlayer.getViewHolder()).getButtonClose().performClick();
            // Pause comes first and the destroy a second later, the order a closing screen goes
            // through on a device.
            mPlayer.pause();
            Thread.sleep(1_000); // as on a device, the screen goes a moment after it pauses
            mPlayer.stop().destroy();
            // Two more seconds on the looper let any answer that comes after the destroy arrive,
            // and the test expects none of them to throw.
            PlaybackStandIn.runMainLooperFor(2_000);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
        // No VOD lease id may have been stored, since no stream was started.
        assertTrue(TextUtils.isEmpty(SharedPreferencesUtil.get().getVodLastLeaseId()));
    }

    @Test
    public void catchUpPlaysWithinItsWindow() throws Exception {
        // -1 selects the programme before the one on now on ch-104, a programme that has already
        // ended.
        UserMediaInfo asset = catchUpBookmark(event("ch-104", -1));
        // No position is passed for catch-up or restart; those jobs get only the asset, after the
        // bookmark that carries its times.
        play(AppNavigator.LINK_MEDIA_CUTV, asset);
        closeCancelsTheLease(false);
    }

    @Test
    public void restartCountsTheWatchedTimeOnThePlayersThread() throws Exception {
        UserMediaInfo asset = event("ch-102", 0);
        // The restart bookmark takes the stored paused time together with the programme's start
        // and end.
        BookMarkUtils.getInstance(App.get()).createRestartTvBookMark(asset.channelId, asset.mediaID,
                SharedPreferencesUtil.get().getRestartTvPausedTimeInMills(), asset.startDateTime, asset.endDateTime);
        play(AppNavigator.LINK_MEDIA_RESTART_TV, asset);
        PlaybackStandIn.runMainLooperFor(2_500);
        // After 2.5 s on the looper, at least 1 s must have been counted as watched.
        assertTrue(((RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark()).getWatchedTime() >= 1_000);
        // Any log message mentioning "wrong thread" fails the test.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("wrong thread"));
        }
        closeCancelsTheLease(false);
    }

    @Test
    public void aRecordingPlays() throws Exception {
        UserMediaInfo asset = event("ch-101", 0);
        // As the record option screen records it.
        Field field = FragmentTvPlayer.class.getDeclaredField("mDvrDataManager");
        field.setAccessible(true);
        DvrDataManager recordings = (DvrDataManager) field.get(new FragmentTvPlayer());
        // Sync starts for the account id returned by AppLogin.login before the recording is
        // scheduled.
        recordings.startSync(AppLogin.login("demo", "demo1234").getAccountId());
        // Schedules the programme on now, and the test stops unless the answer reports success.
        assertTrue(recordings.scheduleRecording(asset.mediaID, 0, 0, System.currentTimeMillis()).toBlocking().first().success);
        play(AppNavigator.LINK_MEDIA_RECORD_PLAYBACK, asset, 0L);
        closeCancelsTheLease(false);
    }

    /**
     * Makes a catch-up bookmark with a 120-minute window (7,200,000 ms) and returns the same
     * asset, so the call can wrap event().
     */
    private static UserMediaInfo catchUpBookmark(UserMediaInfo asset) {
        BookMarkUtils.getInstance(App.get()).createCatchUpBookMark(asset.channelId, asset.mediaID,
                TimeUnit.MINUTES.toMillis(120), asset.startDateTime, asset.endDateTime); // RNEWS's window
        return asset;
    }

    /**
     * Keeps the tracks' order, so the assertions on these lists also check the order of the
     * tracks.
     */
    private static List<String> languages(List<TrackInfo> tracks) {
        List<String> languages = new ArrayList<>();
        for (TrackInfo track : tracks) {
            languages.add(track.getLanguage());
        }
        return languages;
    }

    /** Starts the player as the navigator does and runs it until it plays, under a lease. */
    private FragmentBasePlayer<?, ?> play(String link, Object... params) throws Exception {
        // A plain activity stands in for the details screen. AppNavigatorImpl starts the player
        // from it, and Robolectric keeps the intent for the next lines.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new AppNavigatorImpl(caller).go(link, params);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        mPlayer = Robolectric.buildActivity(PlayerActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        FragmentBasePlayer<?, ?> player = mPlayer.get().mFragmentBasePlayer;
        // Gives the player up to 20 s to reach PLAYING, and the assert below reports the state if
        // it did not.
        PlaybackStandIn.runMainLooperFor(20_000, () -> player.getPlayerAdapter().getState() == State.PLAYING);
        assertEquals(State.PLAYING, player.getPlayerAdapter().getState());
        // Concatenating both ids means either a TV lease or a VOD lease ends the wait.
        PlaybackStandIn.runMainLooperUntil(() -> !TextUtils.isEmpty(SharedPreferencesUtil.get().getTvLastLeaseId()
                + SharedPreferencesUtil.get().getVodLastLeaseId()), "the lease");
        return player;
    }

    /** The close button finishes the activity, whose fragment then stops and cancels the lease. */
    private void closeCancelsTheLease(boolean vod) throws Exception {
        ((BaseViewHolder) mPlayer.get().mFragmentBasePlayer.getViewHolder()).getButtonClose().performClick();
        // Close must finish the activity at once; pause, stop and destroy are then run by hand
        // through the controller.
        assertTrue(mPlayer.get().isFinishing());
        mPlayer.pause().stop().destroy();
        // Waits for the cancel to clear the VOD id or the TV id, whichever the job used.
        PlaybackStandIn.runMainLooperUntil(() -> TextUtils.isEmpty(vod ? SharedPreferencesUtil.get().getVodLastLeaseId()
                : SharedPreferencesUtil.get().getTvLastLeaseId()), "the cancel");
    }

    /** A programme of the channel as the details screen loads it: 0 the one on now, -1 the one before. */
    private UserMediaInfo event(String channelId, int which) throws Exception {
        mStandIn.services().auth().login("demo", "demo1234").toBlocking().first();
        long now = System.currentTimeMillis();
        // Asks for events from 12 hours ago up to now, that is 12 × 3,600,000 = 43,200,000 ms
        // back.
        List<TVEventDetails> events = mStandIn.services().channels()
                .getChannelsEvents(Collections.singletonList(channelId), now - 12 * 3600_000L, now)
                .toBlocking().first().getChannelEventsMap().get(channelId);
        String id = null;
        for (int i = 0; i < events.size(); i++) {
            // Finds the event covering now and takes the event at offset which from it, so -1
            // gives the one before. If no event covers now, id stays null.
            if (events.get(i).getStartDateTime() <= now && events.get(i).getEndDateTime() > now) {
                id = events.get(i + which).getId();
            }
        }
        // GetMediaInfo loads the details as the details screen would, and its result arrives
        // through onNext while the wait below runs the main looper.
        GetMediaInfo details = new GetMediaInfo(mStandIn.services().channels(), mStandIn.services().misc(),
                mStandIn.services().session());
        details.setParameter(id);
        List<UserMediaInfo> result = new ArrayList<>();
        details.execute(new BaseSubscriber<UserMediaInfo>(null) {
            @Override
            public void onNext(UserMediaInfo info) {
                result.add(info);
            }
        });
        PlaybackStandIn.runMainLooperUntil(() -> !result.isEmpty(), "the details");
        return result.get(0);
    }
}
