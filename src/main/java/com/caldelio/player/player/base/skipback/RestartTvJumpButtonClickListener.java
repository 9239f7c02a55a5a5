/*
 * Debounces repeated skip presses on a view: each press adds the increment to a running skip
 * total, asks the executor to preselect a target position, and reschedules the jump so it runs 600
 * ms after the last press.
 */
package com.caldelio.player.player.base.skipback;

import android.util.Log;
import android.view.View;

import com.caldelio.player.player.base.JumpButtonClickListener;

public class RestartTvJumpButtonClickListener extends JumpButtonClickListener {

    public RestartTvJumpButtonClickListener(int increment, PositionReader reader, JumpExecutor executor) {
        super(increment, reader, executor);
    }

    @Override
    protected void handleSkip(View view) {
        view.removeCallbacks(jump);
        long currentPositionInMills = positionReader.getCurrentPositionInMills();
        Log.d("JumpButtonClickListener", "current position  = " + currentPositionInMills);
        // The increment is multiplied by 1000 to give milliseconds, so an increment of 10 at
        // position 60000 gives 70000.
        long currentPreparedPosition = currentPositionInMills + increment * 1000;
        Log.d("JumpButtonClickListener", "prepared current position  = " + currentPreparedPosition);
        timeToSkip += increment;
        Log.d("JumpButtonClickListener", "time to skip = " + timeToSkip);
        jumpExecutor.preselectValueInMills(currentPreparedPosition, timeToSkip);
        view.postDelayed(jump, 600L);
    }
}
