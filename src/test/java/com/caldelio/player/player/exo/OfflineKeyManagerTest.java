package com.caldelio.player.player.exo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline DRM key-set ids that playback restores: stored, loaded back, and dropped once expired. */
@RunWith(RobolectricTestRunner.class)
public class OfflineKeyManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void storedKeySetIdLoadsBackUntilItExpires() {
        OfflineKeyManager manager = new OfflineKeyManager(mContext);
        byte[] session = {1, 2, 3};
        byte[] keySetId = {9, 8, 7, 6};

        manager.storeKeySetId(session, keySetId, new Pair<>(7200L, 86400L));
        assertArrayEquals(keySetId, new OfflineKeyManager(mContext).loadKeySetId(session));

        // Validity under the 60-minute margin is already expired when stored.
        manager.storeKeySetId(session, keySetId, new Pair<>(1800L, 86400L));
        assertNull(manager.loadKeySetId(session));
        assertNull(manager.loadKeySetId(new byte[]{4}));
    }
}
