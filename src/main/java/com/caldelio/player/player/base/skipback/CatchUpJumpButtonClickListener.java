package com.caldelio.player.player.base.skipback;

import android.view.View;

import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.base.JumpButtonClickListener;

/**
 * Jump listener for catch-up: each press preselects the current position moved by the increment,
 * and repeated presses are folded into one delayed jump.
 */
public class CatchUpJumpButtonClickListener extends JumpButtonClickListener {

    public CatchUpJumpButtonClickListener(int increment, PositionReader reader, JumpExecutor executor) {
        super(increment, reader, executor);
    }

    @Override
    protected void handleSkip(View view) {
        view.removeCallbacks(jump);
        // Increment is in seconds: position 60000 ms with increment -15 gives 45000 ms.
        int preparedPosition = positionReader.getCurrentPosition() + increment * 1000;
        timeToSkip += increment;
        LOG.d("catch-up jump to " + preparedPosition + ", time to skip " + timeToSkip);
        jumpExecutor.preselectValue(preparedPosition, timeToSkip);
        view.postDelayed(jump, 600L);
    }
}
