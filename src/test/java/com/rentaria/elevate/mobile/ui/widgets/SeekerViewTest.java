/*
 * Tests SeekerView by recording every listener call as a line of text and comparing that
 * transcript with the expected sequence. The first test sets limits and values directly. The
 * second lays the view out and feeds it touch events.
 */
package com.rentaria.elevate.mobile.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.rentaria.elevate.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The timeshift seeker: values within the limits, and a drag that moves the thumb within the
 * open range only.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekerViewTest {

    private SeekerView mSeeker;
    /**
     * Each callback adds one line. Changed lines give max open, min open, thumb, min and max in
     * that order; drag lines give only the first three.
     */
    private final List<String> mHeard = new ArrayList<>();

    @Before
    public void setUp() {
        mSeeker = new SeekerView(RuntimeEnvironment.getApplication());
        mSeeker.setSeekBarChangeListener(new SeekerView.SeekBarChangeListener() {
            @Override
            public void onValueChanged(long maxOpenValue, long minOpenValue, long thumbValue, long minValue, long maxValue) {
                mHeard.add("changed " + maxOpenValue + " " + minOpenValue + " " + thumbValue + " " + minValue + " " + maxValue);
            }

            @Override
            public void onStartDrug() {
                mHeard.add("start");
            }

            @Override
            public void onStopDrug(long thumbValue) {
                mHeard.add("stop " + thumbValue);
            }

            @Override
            public void onDrug(long maxOpenValue, long minOpenValue, long thumbValue, long minValue, long maxValue) {
                mHeard.add("drag " + maxOpenValue + " " + minOpenValue + " " + thumbValue);
            }
        });
    }

    @Test
    public void valuesStayWithinTheLimitsAndEachChangeIsHeard() {
        mSeeker.setLimits(0, 1000);
        mSeeker.setMaxOpenValue(5000);
        mSeeker.setMinOpenValue(-300);
        mSeeker.setThumbValue(400);
        // The second call sets the same thumb value, and the transcript shows it is not heard
        // again.
        mSeeker.setThumbValue(400);
        // Shrinking the limits to 300 pulls max open and the thumb down to 300, and this is
        // reported as one change.
        mSeeker.setLimits(0, 300);

        assertEquals(300, mSeeker.getMaxOpenValue());
        assertEquals(0, mSeeker.getMinOpenValue());
        assertEquals(300, mSeeker.getOpenRange());
        assertEquals(300, mSeeker.getThumbValue());
        // Traced: the limits report 0 0 0 0 1000. Max open 5000 is held to 1000. Min open -300 is
        // held to 0, which is unchanged and so not heard. Thumb 400 is heard once, and the new
        // limits give the last line.
        assertEquals(Arrays.asList("changed 0 0 0 0 1000", "changed 1000 0 0 0 1000", "changed 1000 0 400 0 1000",
                "changed 300 0 300 0 300"), mHeard);
    }

    @Test
    public void aDragMovesTheThumbWithinTheOpenRangeOnly() {
        int radius = (int) RuntimeEnvironment.getApplication().getResources().getDimension(R.dimen.seeker_thumb_radius);
        // The track is 1000 px long, one value a pixel.
        mSeeker.layout(0, 0, 1000 + 2 * radius, 2 * radius);
        mSeeker.setLimits(0, 1000);
        mSeeker.setMaxOpenValue(600);
        mSeeker.setMinOpenValue(200);
        mSeeker.setThumbValue(500);
        // Cleared so only the touch sequence is compared.
        mHeard.clear();

        // Pressing at 100, below the open minimum of 200, starts the drag with the thumb at 200.
        // Moving to 400 stays inside the range. Moving to 900 stops at the open maximum of 600,
        // and release reports 600.
        touch(MotionEvent.ACTION_DOWN, radius + 100);
        touch(MotionEvent.ACTION_MOVE, radius + 400);
        touch(MotionEvent.ACTION_MOVE, radius + 900);
        touch(MotionEvent.ACTION_UP, radius + 900);

        assertEquals(Arrays.asList("start", "drag 600 200 200", "drag 600 200 400", "drag 600 200 600", "stop 600"),
                mHeard);
        assertEquals(600, mSeeker.getThumbValue());
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x, with y of 1 and no meta state, using the same time as down
        // time and event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 1, 0);
        mSeeker.dispatchTouchEvent(event);
        event.recycle();
    }
}
