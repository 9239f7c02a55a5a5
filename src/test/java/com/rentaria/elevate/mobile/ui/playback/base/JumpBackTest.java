/*
 * Drives a jump-back click listener on the real player layout, with a progress handler subclass
 * that records each skip-back position and exposes its two update flags. The bar's progress is
 * changed between two clicks, and the main looper's clock is moved forward by hand to find the
 * exact millisecond at which updates come back.
 */
package com.rentaria.elevate.mobile.ui.playback.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.JumpButtonClickListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The jump back of the live player without server-side timeshift, on the player's layout: the
 * position on the pause-live bar (in percent) goes to the progress handler's skip back, and the
 * progress updates stay off until the jump runs 600 ms after the last click.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpBackTest {

    @Test
    public void theBarPositionGoesToTheSkipBackAndUpdatesResumeWithTheJump() {
        // Attached to a window, as the click's delayed jump needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view holder is built on the content frame, so the player layout has to be set first
        // for its views to exist.
        activity.setContentView(R.layout.fragment_player);
        TvPlayerViewHolder viewHolder = new TvPlayerViewHolder(activity.findViewById(android.R.id.content));
        // With a maximum of 100 the progress reads as a percent: 40 is 40 % of the bar.
        viewHolder.getSeekBarMultipleColor().setMax(100);
        viewHolder.getSeekBarMultipleColor().setProgress(40);
        RecordingProgressHandler handler = new RecordingProgressHandler();
        // The reader and the executor share the one view holder, so a progress change between
        // clicks is seen by the next click.
        JumpButtonClickListener jumpBack = new JumpButtonClickListener(JumpButtonClickListener.JUMP_BACK_IN_SECONDS,
                new JumpPositionReader(viewHolder), new JumpExecutor(null, viewHolder, null, handler));

        jumpBack.onClick(viewHolder.getButtonJumpBack());
        // Moving the bar between clicks shows that each click reads the position anew: the second
        // click records 35, not 40.
        viewHolder.getSeekBarMultipleColor().setProgress(35);
        // 400 ms is less than the 600 ms delay, so the first click's jump has not run when the
        // second click comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        jumpBack.onClick(viewHolder.getButtonJumpBack());
        // The second click restarts the wait: 599 ms after it (999 ms in all) the jump is still
        // one millisecond away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));

        // Both positions are already recorded although no jump has run, so each skip-back call
        // happens at click time.
        assertEquals(Arrays.asList(40, 35), handler.skippedFrom);
        assertFalse(handler.updating());
        // This last millisecond reaches 600 ms after the second click, when the jump runs and
        // turns both update flags back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(handler.updating());
    }

    /**
     * Only skip-back calls are recorded and every other callback is left empty, so the test
     * observes just the positions and the two inherited flags.
     */
    private static class RecordingProgressHandler extends BaseProgressHandler {
        final List<Integer> skippedFrom = new ArrayList<>();

        /**
         * True only when both flags are on; either one off counts as not updating.
         */
        boolean updating() {
            return progressUpdateEnabled && limitsUpdateEnabled;
        }

        @Override
        public void skipBackUpdateProgress(int updatedPosition, int incrementalOffset) {
            // Only the position is kept; the offset is not checked by this test.
            skippedFrom.add(updatedPosition);
        }

        @Override
        public void setup(boolean interactionEnabled) {
        }

        @Override
        public void updateLimits(long maxPositionProgram, long minPositionProgram, long livePoint,
                                 long minPositionProgramPassed, long endProgramTime, long bufferStartTime) {
        }

        @Override
        public void updateStartPoint(long startPointPercentProgramPassed) {
        }

        @Override
        public void updateLiveProgress(long progressPercentProgramPassed, long livePosition, boolean isLivePointOutOfProgram) {
        }

        @Override
        public void updateWatchedProgress(long progressPercentProgramPassed) {
        }

        @Override
        public void updateProgress(long updatedPosition) {
        }

        @Override
        public void skipBackUpdateProgressInMills(long updatedPosition, int incrementalOffset) {
        }

        @Override
        public void enableMultipleColorSeekInteraction(boolean interactionEnabled) {
        }

        @Override
        public void setPauseStartPointDiff(long diff) {
        }

        @Override
        public void handleAutoResumeProgram(boolean isPauseOutOfBufferRange, boolean isStartNewProgram) {
        }

        @Override
        public void handleRefreshProgram(boolean isStartNewProgram, boolean isPauseOutOfBufferRange) {
        }

        @Override
        public void handleSkipBackButtonEnable() {
        }
    }
}
