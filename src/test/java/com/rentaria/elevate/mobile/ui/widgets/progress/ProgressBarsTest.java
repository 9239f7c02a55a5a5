package com.rentaria.elevate.mobile.ui.widgets.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Where the live and pause-live bars stand at a given time, and when their listeners hear of it. */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarsTest {

    private static final long MINUTE = 60_000L;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void positionIsSecondsSinceStartHeldAtTheEnd() {
        long start = 1_700_000_000_000L;
        for (BaseLTVProgressBar bar : new BaseLTVProgressBar[]{new LTVProgressBar(mContext), new PLTVProgressBar(mContext)}) {
            bar.setup(start, (int) (30 * MINUTE));

            assertEquals(1800, bar.getMax());
            assertEquals(330, bar.getProgressAt(start + 5 * MINUTE + 30_500));
            assertEquals(-1, bar.getProgressAt(start - 1));
            assertEquals(1800, bar.getProgressAt(start + 2 * 60 * MINUTE));
        }
    }

    @Test
    public void setupReportsNowAndStartUpdateTicksEverySecondUntilStop() {
        List<Integer> reported = new ArrayList<>();
        PLTVProgressBar bar = new PLTVProgressBar(mContext);
        bar.setProgressListener(reported::add);

        // Ended programme: the end is reported, as the home swimlane expects.
        bar.setup(System.currentTimeMillis() - 40 * MINUTE, (int) (30 * MINUTE));
        assertEquals(List.of(1800), reported);

        // Programme not started yet: a position below 0, the bar itself drawn at 0.
        reported.clear();
        bar.setup(System.currentTimeMillis() + 10 * MINUTE, (int) (30 * MINUTE));
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) < 0);
        assertEquals(0, bar.getProgress());

        // Airing for 10 minutes; the pause point set by the caller stays while the live point moves.
        reported.clear();
        bar.setup(System.currentTimeMillis() - 10 * MINUTE, (int) (30 * MINUTE));
        bar.setSecondaryProgress(120);
        bar.startUpdate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000));
        assertEquals(4, reported.size());
        assertEquals(120, bar.getSecondaryProgress());
        assertEquals((int) reported.get(3), bar.getProgress());

        bar.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_000));
        assertEquals(4, reported.size());
    }
}
