package com.rentaria.elevate.mobile.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentaria.elevate.mobile.R;

/**
 * Seek track of the timeshift players. All values are milliseconds on one scale: the track spans
 * minValue..maxValue (setLimits), the open range minOpenValue..maxOpenValue is the part that can be
 * reached (from the start of the buffer to the live point), and the thumb marks the playing
 * position. Every value is kept within the limits. The user drags the thumb within the open range;
 * the part of the open range left of the thumb is drawn in the track-left-open colour.
 */
public class SeekerView extends View {

    private long mMinValue;
    private long mMaxValue;
    private long mMinOpenValue;
    private long mMaxOpenValue;
    private long mThumbValue;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOpenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLeftOpenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTrackHeight;
    private final float mThumbRadius;

    private boolean mDragging;
    private SeekBarChangeListener mSeekBarChangeListener;

    public SeekerView(Context context) {
        this(context, null);
    }

    public SeekerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.seeker_track));
        mOpenPaint.setColor(ContextCompat.getColor(context, R.color.seeker_open));
        mLeftOpenPaint.setColor(ContextCompat.getColor(context, R.color.branding_highlight));
        mThumbPaint.setColor(ContextCompat.getColor(context, R.color.seeker_thumb));
        mTrackHeight = getResources().getDimension(R.dimen.seeker_track_height);
        mThumbRadius = getResources().getDimension(R.dimen.seeker_thumb_radius);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        mSeekBarChangeListener = listener;
    }

    /**
     * Sets the span of the track. The open range and the thumb are moved inside it when they lie
     * outside.
     */
    public void setLimits(long minValue, long maxValue) {
        long max = Math.max(minValue, maxValue);
        boolean limitsChanged = minValue != mMinValue || max != mMaxValue;
        mMinValue = minValue;
        mMaxValue = max;
        update(mMinOpenValue, mMaxOpenValue, mThumbValue, limitsChanged);
    }

    public long getMaxValue() {
        return mMaxValue;
    }

    public void setMinOpenValue(long minOpenValue) {
        update(minOpenValue, mMaxOpenValue, mThumbValue, false);
    }

    public long getMinOpenValue() {
        return mMinOpenValue;
    }

    public void setMaxOpenValue(long maxOpenValue) {
        update(mMinOpenValue, maxOpenValue, mThumbValue, false);
    }

    public long getMaxOpenValue() {
        return mMaxOpenValue;
    }

    /**
     * @return maxOpenValue - minOpenValue; negative while the minimum lies above the maximum
     */
    public long getOpenRange() {
        return mMaxOpenValue - mMinOpenValue;
    }

    public void setThumbValue(long thumbValue) {
        update(mMinOpenValue, mMaxOpenValue, thumbValue, false);
    }

    public long getThumbValue() {
        return mThumbValue;
    }

    public void setTrackLeftOpenColor(int color) {
        mLeftOpenPaint.setColor(color);
        invalidate();
    }

    /**
     * Stores the values clamped to the limits and tells the listener when one of them, or the
     * limits, changed.
     */
    private void update(long minOpenValue, long maxOpenValue, long thumbValue, boolean limitsChanged) {
        long minOpen = clamp(minOpenValue, mMinValue, mMaxValue);
        long maxOpen = clamp(maxOpenValue, mMinValue, mMaxValue);
        long thumb = clamp(thumbValue, mMinValue, mMaxValue);
        boolean changed = limitsChanged || minOpen != mMinOpenValue || maxOpen != mMaxOpenValue || thumb != mThumbValue;
        mMinOpenValue = minOpen;
        mMaxOpenValue = maxOpen;
        mThumbValue = thumb;
        invalidate();
        if (changed && mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onValueChanged(mMaxOpenValue, mMinOpenValue, mThumbValue, mMinValue, mMaxValue);
        }
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStartDrug();
                }
                dragTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    dragTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mSeekBarChangeListener != null) {
                        mSeekBarChangeListener.onStopDrug(mThumbValue);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the thumb to the value under x, kept within the open range (its minimum when the range
     * is inverted), and reports the step.
     */
    private void dragTo(float x) {
        long value = Math.max(mMinOpenValue, Math.min(mMaxOpenValue, valueAt(x)));
        if (value == mThumbValue) {
            return;
        }
        mThumbValue = value;
        invalidate();
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onDrug(mMaxOpenValue, mMinOpenValue, mThumbValue, mMinValue, mMaxValue);
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return Math.max(trackLeft(), getWidth() - getPaddingRight() - mThumbRadius);
    }

    private long valueAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return mMinValue;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        return mMinValue + Math.round(fraction * (double) (mMaxValue - mMinValue));
    }

    private float xOf(long value) {
        long span = mMaxValue - mMinValue;
        float fraction = span <= 0 ? 0f : (float) ((value - mMinValue) / (double) span);
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(Math.max(mThumbRadius * 2, mTrackHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - mTrackHeight / 2;
        float bottom = centerY + mTrackHeight / 2;
        canvas.drawRect(trackLeft(), top, trackRight(), bottom, mTrackPaint);
        if (mMaxOpenValue > mMinOpenValue) {
            float openLeft = xOf(mMinOpenValue);
            canvas.drawRect(openLeft, top, xOf(mMaxOpenValue), bottom, mOpenPaint);
            long thumbInOpen = Math.max(mMinOpenValue, Math.min(mMaxOpenValue, mThumbValue));
            canvas.drawRect(openLeft, top, xOf(thumbInOpen), bottom, mLeftOpenPaint);
        }
        canvas.drawCircle(xOf(mThumbValue), centerY, mThumbRadius, mThumbPaint);
    }

    /**
     * Told about changes of the seeker. The values of each call are, in this order: the maximum
     * and the minimum of the open range, the thumb, and the minimum and the maximum of the track.
     */
    public interface SeekBarChangeListener {

        /**
         * The thumb, the open range or the limits changed through a setter.
         */
        void onValueChanged(long maxOpenValue, long minOpenValue, long thumbValue, long minValue, long maxValue);

        /**
         * The user touched the seeker; a drag follows.
         */
        void onStartDrug();

        /**
         * @param thumbValue where the user let the thumb go
         */
        void onStopDrug(long thumbValue);

        /**
         * The user moved the thumb to thumbValue.
         */
        void onDrug(long maxOpenValue, long minOpenValue, long thumbValue, long minValue, long maxValue);
    }
}
