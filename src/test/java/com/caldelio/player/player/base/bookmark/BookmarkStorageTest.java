/*
 * A new BookmarkStorage is built for every step, so each read has to come from the shared
 * preferences and not from a field of an earlier object. The test covers the empty store, a stored
 * bookmark and its fields, a cleared one, and text that does not parse.
 */
package com.caldelio.player.player.base.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The time-shift bookmark that the next live player starts from: kept, read back, or none. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStorageTest {

    /**
     * All the storage objects in the test share this one preferences file.
     */
    private final SharedPreferences mPreferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE);

    @Test
    public void storedBookmarkReadsBackUntilClearedAndNoneOrUnreadableIsNull() {
        // Nothing has been stored yet.
        assertNull(new BookmarkStorage(mPreferences).getBookmark());

        new BookmarkStorage(mPreferences).putBookmark(new TSTVPlayBookmark(91, "ch-101", 1_800_000L, 1_000_000L, 754_000L));
        TSTVPlayBookmark read = new BookmarkStorage(mPreferences).getBookmark();
        assertEquals(91, read.getBookmarkProposal());
        assertEquals("ch-101", read.getChannelId());
        assertEquals(1_800_000L, read.getBufferSize());
        assertEquals(1_000_000L, read.getBufferStartTime());
        assertEquals(754_000L, read.getRealPausePosition());

        new BookmarkStorage(mPreferences).clearBookmark();
        assertNull(new BookmarkStorage(mPreferences).getBookmark());

        // commit() writes synchronously, so the malformed value is in place before the read, and
        // getBookmark has to return null rather than throw.
        mPreferences.edit().putString("TSTV_PLAY_BOOKMARK", "{not json").commit();
        assertNull(new BookmarkStorage(mPreferences).getBookmark());
    }
}
