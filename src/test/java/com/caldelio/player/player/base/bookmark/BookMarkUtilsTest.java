/*
 * Every test writes through the instance for the application context and reads back through
 * afterRestart(), so a value asserted after a restart had to pass through the stored preferences.
 * The three tests cover the empty bookmark, a catch-up bookmark followed by a pause-live-TV one,
 * and a restart-TV bookmark whose allowed pause is checked against its buffer. All times are epoch
 * or duration milliseconds.
 */
package com.caldelio.player.player.base.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.caldelio.player.player.base.PLTVBookMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's one resume point: what a bookmark resumes at, also after the app restarts, and that
 * without one nothing resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMarkUtilsTest {

    /**
     * A fixed instant, so the start and end assertions do not depend on the clock.
     */
    private static final long START = 1_700_000_000_000L;
    /**
     * 3,600,000 ms is one hour after START.
     */
    private static final long END = START + 3_600_000L;

    private final Context mApp = RuntimeEnvironment.getApplication();

    /** The same preferences seen by a new process: a context that is its own application. */
    private BookMarkUtils afterRestart() {
        // The wrapper reports itself as its own application context, so the instance gets a
        // different application context over the same base context and its preferences.
        return BookMarkUtils.getInstance(new ContextWrapper(mApp) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
    }

    @Test
    public void withoutBookmarkNothingResumes() {
        BookMarkUtils utils = BookMarkUtils.getInstance(mApp);
        assertTrue(utils.getBookMark() instanceof EmptyBookMark);

        // Clearing right after creating must also drop the bookmark that was just created.
        utils.createCatchUpBookMark("ch-101", "m1", 7_200_000L, START, END);
        utils.clear();
        // Setting a media id on an empty bookmark must not create one, not even for the id of the
        // bookmark that was cleared.
        utils.setMediaId("m1");
        assertTrue(utils.getBookMark() instanceof EmptyBookMark);
        assertFalse(utils.getBookMark().isMediaBookMarked("m1"));
        // Nothing of the cleared bookmark may be left in storage either.
        assertTrue(afterRestart().getBookMark() instanceof EmptyBookMark);
    }

    @Test
    public void savedBookmarkResumesAtItsPointAfterRestart() {
        BookMarkUtils utils = BookMarkUtils.getInstance(mApp);
        utils.createCatchUpBookMark("ch-101", "m1", 7_200_000L, START, END);
        // 754,000 ms is 12 min 34 s into the programme.
        utils.getBookMark().updatePausedTimestamp(754_000L);
        // The restarted read below only finds what save() stored.
        utils.save();

        BaseBookMark catchUp = afterRestart().getBookMark();
        assertTrue(catchUp instanceof CatchUpBookMark);
        assertEquals(754_000L, catchUp.getPauseCurrentTimeTimestampPoint());
        assertEquals(START, catchUp.getStartTime());
        assertEquals(END, catchUp.getEndTime());
        // 7,200,000 ms is the buffer passed at creation, two hours.
        assertEquals(7_200_000L, catchUp.getPauseTVBuffer());
        assertTrue(catchUp.isMediaBookMarked("m1"));
        assertFalse(catchUp.isMediaBookMarked("m2"));

        // Pause live TV: the buffer is given in minutes; the bookmark follows the airing programme.
        utils.createPLTVBookmark("ch-102", "m3", 30);
        // No save() follows, so creating the bookmark and setting its media id have to reach
        // storage on their own for the restarted read to see m4.
        utils.setMediaId("m4");
        BaseBookMark live = afterRestart().getBookMark();
        assertTrue(live instanceof PLTVBookMark);
        // 30 minutes × 60,000 ms = 1,800,000 ms.
        assertEquals(1_800_000L, live.getPauseTVBuffer());
        assertTrue(live.isMediaBookMarked("m4"));
    }

    @Test
    public void restartResumesAtStartPlusWatchedTimeUntilThePauseOutgrowsTheBuffer() {
        BookMarkUtils utils = BookMarkUtils.getInstance(mApp);
        long now = System.currentTimeMillis();
        // The programme began 3,000,000 ms (50 min) ago and ended 500,000 ms ago, with a 600,000
        // ms buffer.
        utils.createRestartTvBookMark("ch-101", "m1", 600_000L, now - 3_000_000L, now - 500_000L);
        RestartTvBookMark bookMark = (RestartTvBookMark) utils.getBookMark();
        bookMark.setWatchedTime(1_200_000L);
        bookMark.setPausedTime(200_000L);
        utils.save();

        RestartTvBookMark restored = (RestartTvBookMark) afterRestart().getBookMark();
        // Start plus watched time: now − 3,000,000 + 1,200,000 = now − 1,800,000.
        assertEquals(now - 3_000_000L + 1_200_000L, restored.getPauseCurrentTimeTimestampPoint());
        // Still open: only the paused time counts, 200000 of 600000.
        assertFalse(restored.isUserCantWatchMedia());
        // Left before the programme ended: only the 500000 since the end count, 700000 in all.
        restored.setLastPausedTimeStamp(now - 2_000_000L);
        assertTrue(restored.isUserCantWatchMedia());
        // With no paused time, only the 500,000 ms since the end count, which is under the 600,000
        // ms buffer.
        restored.setPausedTime(0L);
        assertFalse(restored.isUserCantWatchMedia());
    }
}
