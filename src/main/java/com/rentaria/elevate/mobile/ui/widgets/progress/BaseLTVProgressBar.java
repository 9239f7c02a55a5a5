package com.rentaria.elevate.mobile.ui.widgets.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar showing how far a programme (or any time span) has got. setup gives the start
 * time and the length in milliseconds; the bar's scale is in seconds, so a 30-minute programme
 * has a max of 1800, and 5 min 30 s after its start the progress is 330. The position is worked
 * out once in setup, and then every second between startUpdate and stop. Progress set by hand
 * with setProgress (e.g. a watched percentage) reaches no listener and stays until the next
 * update.
 */
public abstract class BaseLTVProgressBar extends ProgressBar {

    private static final long UPDATE_INTERVAL_MS = 1000;

    /**
     * Receives the position after each update: below 0 before the start, getMax() from the end on.
     */
    public interface ProgressListener {
        void onProgressUpdate(int progress);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
            mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };
    private ProgressListener mProgressListener;
    private long mStartTime;

    public BaseLTVProgressBar(Context context) {
        this(context, null);
    }

    public BaseLTVProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public BaseLTVProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Sets the span (start time and length, both in milliseconds) and shows the position for now,
     * telling the listener. It does not start the periodic updates.
     */
    public void setup(long startTime, int duration) {
        mStartTime = startTime;
        setMax((int) (duration / 1000));
        update();
    }

    /**
     * Updates the position every second from now on, until stop. Calling it again restarts the
     * timer rather than adding a second one.
     */
    public void startUpdate() {
        stop();
        mHandler.postDelayed(mUpdateRunnable, UPDATE_INTERVAL_MS);
    }

    public void stop() {
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    /**
     * Seconds from the start of the span to the given time, rounded down, negative before the
     * start and held at getMax() from its end on.
     */
    int getProgressAt(long time) {
        return (int) Math.min((long) Math.floor((time - mStartTime) / 1000d), getMax());
    }

    private void update() {
        int progress = getProgressAt(System.currentTimeMillis());
        setProgress(Math.max(progress, 0));
        if (mProgressListener != null) {
            mProgressListener.onProgressUpdate(progress);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A bar that left the screen must not keep its screen alive through the timer.
        stop();
        super.onDetachedFromWindow();
    }
}
