package com.rentaria.elevate.mobile.ui.playback.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.exception.APIException;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * VodLeaseManager against the stand-in, which grants a lease for a title of the vendor that the
 * account has rented or subscribed to.
 */
@RunWith(RobolectricTestRunner.class)
public class VodLeaseManagerTest {

    private PlaybackStandIn mStandIn;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
        SharedPreferencesUtil.get().saveLastVodLeaseId("");
        mStandIn.logIn("rentaria", "demo", "demo1234"); // subscribes to the Cinema Pack
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void aTitleOfTheSubscriptionIsLeasedATrailerNeedsNoLeaseAndATitleNotRentedIsRefused() throws Exception {
        VodLeaseManager trailer = new VodLeaseManager(mStandIn.view());
        trailer.createLease(title("vod-1001"), null, true, false);
        assertTrue(TextUtils.isEmpty(leaseId()));

        VodLeaseManager cinema = new VodLeaseManager(mStandIn.view());
        cinema.createLease(title("vod-1003"), null, false, false);
        PlaybackStandIn.runMainLooperUntil(() -> !TextUtils.isEmpty(leaseId()), "the lease");
        cinema.cancelLease();
        PlaybackStandIn.runMainLooperUntil(() -> TextUtils.isEmpty(leaseId()), "the cancel");
        assertEquals(Collections.nCopies(2, "onLeaseCreated"), mStandIn.viewCalls());

        VodLeaseManager rental = new VodLeaseManager(mStandIn.view());
        rental.createLease(title("vod-1001"), null, false, false);
        PlaybackStandIn.runMainLooperUntil(() -> mStandIn.viewCalls().size() == 4, "the refusal");
        assertEquals(Arrays.asList("onLeaseCreated", "showContentIsUnavailable(4401)"),
                mStandIn.viewCalls().subList(2, 4));
        assertTrue(TextUtils.isEmpty(leaseId()));
    }

    @Test
    public void aLeaseGrantedAfterThePlayerClosedIsCancelled() throws Exception {
        watch("ch-104", "tablet"); // one of the account's two streams
        VodLeaseManager manager = new VodLeaseManager(mStandIn.view());
        manager.createLease(title("vod-1003"), null, false, false);
        // The server grants the lease while its answer waits for the main looper, and the player
        // closes (VodPresenter.stop) before it arrives.
        Thread.sleep(1_000);
        manager.cancelLease();
        manager.stop();
        long end = System.currentTimeMillis() + 3_000;
        PlaybackStandIn.runMainLooperUntil(() -> System.currentTimeMillis() > end, "the cancel");
        assertTrue(watch("ch-105", "tv"));
    }

    /** Another device of the account starts watching the channel, if the account has a stream left. */
    private boolean watch(String channelId, String deviceId) {
        try {
            // The app's services log in again after this, as after any session they find gone.
            mStandIn.services().auth().login("demo", "demo1234").toBlocking().first();
            mStandIn.services().channels().createTVLease(channelId, null, deviceId, "LIVE").toBlocking().first();
            return true;
        } catch (APIException e) {
            return false;
        }
    }

    private static UserMediaInfo title(String mediaId) {
        UserMediaInfo asset = new UserMediaInfo();
        asset.mediaVendor = "mv-rentaria";
        asset.mediaID = mediaId;
        return asset;
    }

    private static String leaseId() {
        return SharedPreferencesUtil.get().getVodLastLeaseId();
    }
}
