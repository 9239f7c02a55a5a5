package com.caldelio.player.player.base;

import android.view.View;

/**
 * Click listener for buttons that perform seek action when can be clicked multiple times.
 */
public class JumpButtonClickListener implements View.OnClickListener {
    /**
     * Both values are in seconds; a negative value jumps backward.
     */
    public static final int JUMP_FORWARD_IN_SECONDS = 30;
    public static final int JUMP_BACK_IN_SECONDS = -15;

    protected final PositionReader positionReader;
    protected final JumpExecutor jumpExecutor;
    protected final int increment;

    /**
     * The same instance must be reused so that removeCallbacks() can cancel a jump that is still
     * pending.
     */
    protected Runnable jump = new Runnable() {
        @Override
        public void run() {
            JumpButtonClickListener.this.jump();
        }
    };

    /**
     * Reset to 0 after every jump. This class never raises it.
     */
    protected int timeToSkip = 0;


    public JumpButtonClickListener(int increment, PositionReader positionReader, JumpExecutor jumpExecutor) {
        this.increment = increment;
        this.positionReader = positionReader;
        this.jumpExecutor = jumpExecutor;
    }

    @Override
    public void onClick(View v) {
        handleSkip(v);
    }

    /**
     * Wraps the execution of a skip in a delayed runnable.
     *
     * Cancels any previous execution and prepares a new one only after a certain period of time.
     * Upon consuming the runnable, the skip time is reset.
     *
     * @param view The view on which this method is attached.
     */
    protected void handleSkip(final View view) {
        // Debounce: each click cancels the pending jump and schedules a new one 600 ms later.
        // Clicks at 0, 400 and 900 ms give one jump at 1500 ms.
        view.removeCallbacks(jump);

        final int currentPosition = positionReader.getCurrentPosition();
        jumpExecutor.preselectValue(currentPosition, timeToSkip);
        view.postDelayed(jump, 600);
    }

    private void jump() {
        // The position is read when the jump fires, not when the button was clicked.
        jumpExecutor.executeJump(positionReader.getCurrentPosition());
        timeToSkip = 0;
    }

    public interface PositionReader {
        int getCurrentPosition();
        long getCurrentPositionInMills();

        int getMaxPosition();
        int getMinPosition();
    }

    public interface JumpExecutor {
        void preselectValue(int startValue, int offset);
        void preselectValueInMills(long startValue, int offset);

        void executeJump(int startValue);
        void executeJumpInMills(long startValue);
    }
}
