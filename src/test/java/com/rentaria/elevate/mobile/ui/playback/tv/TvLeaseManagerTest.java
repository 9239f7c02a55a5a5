package com.rentaria.elevate.mobile.ui.playback.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.exception.APIException;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TvLeaseManager against the stand-in: the lease of the played channel takes one of the account's
 * streams, is renewed before it expires (and made anew when the renewal finds it gone) and gives
 * its stream back when cancelled; a refused lease reaches the screen once, with its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class TvLeaseManagerTest {

    private PlaybackStandIn mStandIn;
    /**
     * The manager's own interactor, for the other devices of the account: the app's services hold
     * the device's one session once they have logged in again.
     */
    private ChannelManagementInteractor mChannels;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
        SharedPreferencesUtil.get().saveLastTvLeaseId("");
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void theLeaseHoldsOneOfTheAccountsStreamsUntilItIsCancelled() throws Exception {
        mStandIn.logIn("rentaria", "demo", "demo1234"); // two streams
        TvLeaseManager manager = manager();

        manager.createLease(channel("ch-101"), "LIVE", false);
        assertEquals(Collections.singletonList("onLeaseCreated"), mStandIn.viewCalls());
        PlaybackStandIn.runMainLooperUntil(() -> !TextUtils.isEmpty(leaseId()), "the lease");

        // With the player's lease and a tablet's, a third device finds the account's streams taken.
        watch("ch-104", "tablet");
        assertEquals(4103, refusal("ch-105", "tv"));

        manager.cancelLease();
        PlaybackStandIn.runMainLooperUntil(() -> TextUtils.isEmpty(leaseId()), "the cancel");
        watch("ch-105", "tv");
        assertEquals(Collections.singletonList("onLeaseCreated"), mStandIn.viewCalls());
    }

    @Test
    public void aLeaseThatTheRenewalFindsGoneIsMadeAnewAfterTheRetryDelay() throws Exception {
        mStandIn.logIn("rentaria", "demo", "demo1234");
        TvLeaseManager manager = manager();
        manager.createLease(channel("ch-101"), "LIVE", false);
        PlaybackStandIn.runMainLooperUntil(() -> !TextUtils.isEmpty(leaseId()), "the lease");
        String first = leaseId();
        mChannels.cancelTvLease(first).toBlocking().first();

        // The stand-in's leases last 300 s: the renewal is due at 240 s and is answered 1010; a new
        // lease follows 90 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(239));
        assertEquals(first, leaseId());
        for (int second = 0; second < 100 && (first.equals(leaseId()) || TextUtils.isEmpty(leaseId())); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertFalse(TextUtils.isEmpty(leaseId()));
        assertNotEquals(first, leaseId());
        assertEquals(Collections.singletonList("onLeaseCreated"), mStandIn.viewCalls());
        manager.cancelLease();
    }

    @Test
    public void aRefusedLeaseIsShownOnceWithItsReason() throws Exception {
        mStandIn.logIn("northwave", "basic", "basic1234"); // the Basic package, one stream

        TvLeaseManager sports = manager();
        sports.createLease(channel("ch-102"), "LIVE", false);
        PlaybackStandIn.runMainLooperUntil(() -> mStandIn.viewCalls().size() == 2, "the refusal");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals(Arrays.asList("onLeaseCreated", "showContentIsUnavailable(4401)"), mStandIn.viewCalls());

        watch("ch-101", "tv");
        TvLeaseManager news = manager();
        news.createLease(channel("ch-104"), "LIVE", false);
        PlaybackStandIn.runMainLooperUntil(() -> mStandIn.viewCalls().size() == 4, "the second refusal");
        assertEquals("showMaxViewersHasBeenReached(4103)", mStandIn.viewCalls().get(3));
        assertTrue(TextUtils.isEmpty(leaseId()));
    }

    @Test
    public void aCatchUpLeaseIsRefusedOnceTheProgrammeStartedBeforeTheChannelsWindow() throws Exception {
        mStandIn.logIn("rentaria", "demo", "demo1234");
        // RSPORT keeps its programmes for 180 minutes from their start.
        long threeHoursAgo = System.currentTimeMillis() - Duration.ofMinutes(180).toMillis();
        UserMediaInfo old = channel("ch-102");
        old.mediaID = mStandIn.services().channels().getChannelsEvents(Collections.singletonList("ch-102"),
                threeHoursAgo - 1, threeHoursAgo).toBlocking().first().getChannelEventsMap().get("ch-102").get(0).getId();

        manager().createLease(old, "CUTV", false);
        PlaybackStandIn.runMainLooperUntil(() -> mStandIn.viewCalls().size() == 2, "the refusal");
        assertEquals(Arrays.asList("onLeaseCreated", "showContentIsUnavailable(4401)"), mStandIn.viewCalls());
        assertTrue(TextUtils.isEmpty(leaseId()));
    }

    private static UserMediaInfo channel(String channelId) {
        UserMediaInfo asset = new UserMediaInfo();
        asset.channelId = channelId;
        asset.mediaID = channelId + "-now";
        return asset;
    }

    private static String leaseId() {
        return SharedPreferencesUtil.get().getTvLastLeaseId();
    }

    private TvLeaseManager manager() {
        TvLeaseManager manager = new TvLeaseManager(mStandIn.view());
        mChannels = manager.mChannelManagementInteractor;
        return manager;
    }

    /** Another device of the account starts watching the channel. */
    private void watch(String channelId, String deviceId) {
        mChannels.createTVLease(channelId, null, deviceId, "LIVE").toBlocking().first();
    }

    private int refusal(String channelId, String deviceId) {
        try {
            watch(channelId, deviceId);
        } catch (APIException e) {
            return e.getResponse().getStatus();
        }
        fail("the lease was granted");
        return 0;
    }
}
