package com.rentaria.elevate.mobile.genericEpg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.genericEpg.ITime;
import com.rentaria.elevate.mobile.genericEpg.adapter.GenericTimelineAdapter;
import com.rentaria.elevate.mobile.genericEpg.listener.EpgScrollStateListener;

import java.util.concurrent.TimeUnit;

/**
 * A guide grid: the time line across the top, the channel column down the left and the programme
 * grid beside it, one row per channel, with a line that marks now.
 * <p>
 * The time line is the one horizontal scroller: the time at its left edge is the grid's current
 * time ({@link #getSubject()}), and every grid row is scrolled by the same number of pixels, so the
 * rows' adapter lays out its cells from the time line's first slot at the width of a slot
 * (R.dimen.epg_timeline_item_width) per slot length. Horizontal drags on the grid are handed to
 * the time line. The grid and the channel column scroll vertically together, so their rows must
 * have the same height.
 */
public class EPGView extends FrameLayout {

    /**
     * The grid's current time: the time at the left edge of the time line.
     */
    public static class Subject {

        private long mCurrentTime;

        public long getCurrentTime() {
            return mCurrentTime;
        }
    }

    private static final long NOW_LINE_UPDATE_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private final Subject mSubject = new Subject();
    private ITime mITime;

    private RecyclerView mTimelineRecyclerView;
    private RecyclerView mChannelsRecyclerView;
    private RecyclerView mEpgRecyclerView;
    private LinearLayoutManager mTimelineLayoutManager;
    private LinearLayoutManager mChannelListLayoutManager;
    private View mNowLine;

    private GenericTimelineAdapter mTimelineAdapter;
    private EpgScrollStateListener mEpgGridScrollListener;
    private EpgScrollStateListener mTimelineScrollListener;

    private int mSlotWidth;
    private int mChannelColumnWidth;
    private int mTimelineHeight;
    /**
     * Horizontal scroll of the time line, in pixels from the start of its first slot.
     */
    private int mScrollOffset;
    private boolean mSyncingVerticalScroll;

    public EPGView(Context context) {
        super(context);
    }

    public EPGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setITime(ITime time) {
        mITime = time;
    }

    /**
     * Builds the time line, the channel column, the grid and the now line.
     */
    public void initViews() {
        removeAllViews();
        mSlotWidth = getResources().getDimensionPixelSize(R.dimen.epg_timeline_item_width);
        mChannelColumnWidth = getResources().getDimensionPixelSize(R.dimen.epg_channel_column_width);
        mTimelineHeight = getResources().getDimensionPixelSize(R.dimen.epg_timeline_height);
        Context context = getContext();

        mTimelineRecyclerView = new RecyclerView(context);
        mTimelineLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mTimelineRecyclerView.setLayoutManager(mTimelineLayoutManager);
        LayoutParams timelineParams = new LayoutParams(LayoutParams.MATCH_PARENT, mTimelineHeight);
        timelineParams.leftMargin = mChannelColumnWidth;
        addView(mTimelineRecyclerView, timelineParams);

        mChannelsRecyclerView = new RecyclerView(context);
        mChannelListLayoutManager = new LinearLayoutManager(context);
        mChannelsRecyclerView.setLayoutManager(mChannelListLayoutManager);
        LayoutParams channelsParams = new LayoutParams(mChannelColumnWidth, LayoutParams.MATCH_PARENT);
        channelsParams.topMargin = mTimelineHeight;
        addView(mChannelsRecyclerView, channelsParams);

        mEpgRecyclerView = new RecyclerView(context);
        mEpgRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Rows are rebound in place as their programmes arrive; no change animation.
        mEpgRecyclerView.setItemAnimator(null);
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridParams.leftMargin = mChannelColumnWidth;
        gridParams.topMargin = mTimelineHeight;
        addView(mEpgRecyclerView, gridParams);

        mNowLine = new View(context);
        mNowLine.setBackgroundColor(ContextCompat.getColor(context, R.color.epg_now_line));
        LayoutParams lineParams = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.epg_now_line_width), LayoutParams.MATCH_PARENT);
        lineParams.topMargin = mTimelineHeight;
        addView(mNowLine, lineParams);

        mTimelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mTimelineScrollListener != null) {
                    mTimelineScrollListener.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                onTimelineScrolled();
                if (mTimelineScrollListener != null) {
                    mTimelineScrollListener.onScrolled();
                }
            }
        });
        mEpgRecyclerView.addOnScrollListener(new VerticalSync(mChannelsRecyclerView));
        mChannelsRecyclerView.addOnScrollListener(new VerticalSync(mEpgRecyclerView));
        mEpgRecyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(@NonNull View view) {
                        view.scrollTo(mScrollOffset, 0);
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(@NonNull View view) {
                    }
                });
        mEpgRecyclerView.addOnItemTouchListener(new HorizontalDragToTimeline());
    }

    /**
     * Moves the grid so that the time is at its left edge, as far as the time line reaches.
     */
    public void scrollToDate(long time) {
        if (mTimelineAdapter == null || mTimelineAdapter.getItemCount() == 0) {
            return;
        }
        long start = mTimelineAdapter.getItem(0);
        int offset = (int) Math.max(0, (time - start) * mSlotWidth / getSlotMillis());
        offset = Math.min(offset, (mTimelineAdapter.getItemCount() - 1) * mSlotWidth);
        mTimelineRecyclerView.stopScroll();
        mTimelineLayoutManager.scrollToPositionWithOffset(offset / mSlotWidth, -(offset % mSlotWidth));
        // The time line reports its new position after its next layout; until then the grid
        // already counts from the new time.
        setScrollOffset(offset);
        // A jump settles at once: it is reported as the time line coming to rest, so the guide loads
        // the window it now shows.
        if (mTimelineScrollListener != null) {
            mTimelineScrollListener.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Keeps the grid below the given height, e.g. of a bar laid over the top of this view.
     */
    public void setTopScreenMargin(int margin) {
        if (getPaddingTop() != margin) {
            setPadding(getPaddingLeft(), margin, getPaddingRight(), getPaddingBottom());
        }
    }

    public RecyclerView getChannelsRecyclerView() {
        return mChannelsRecyclerView;
    }

    public RecyclerView getEPGRecyclerView() {
        return mEpgRecyclerView;
    }

    public RecyclerView getTimelineRecyclerView() {
        return mTimelineRecyclerView;
    }

    public LinearLayoutManager getChannelListLayoutManager() {
        return mChannelListLayoutManager;
    }

    public Subject getSubject() {
        return mSubject;
    }

    /**
     * The rows' adapter: each row view is scrolled horizontally with the time line.
     */
    public void setEpgAdapter(RecyclerView.Adapter<?> adapter) {
        mEpgRecyclerView.setAdapter(adapter);
    }

    /**
     * The time line's adapter; the grid then starts at now, as the {@link ITime} tells it.
     */
    public void setTimelineAdapter(GenericTimelineAdapter adapter) {
        mTimelineAdapter = adapter;
        mTimelineRecyclerView.setAdapter(adapter);
        scrollToDate(mITime != null ? mITime.getSystemTime() : System.currentTimeMillis());
    }

    public void setEpgGridScrollListener(EpgScrollStateListener listener) {
        mEpgGridScrollListener = listener;
    }

    public void setTimelineScrollListener(EpgScrollStateListener listener) {
        mTimelineScrollListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(mNowLineUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNowLineUpdater);
        super.onDetachedFromWindow();
    }

    private final Runnable mNowLineUpdater = new Runnable() {
        @Override
        public void run() {
            updateNowLine();
            postDelayed(this, NOW_LINE_UPDATE_MILLIS);
        }
    };

    private long getSlotMillis() {
        // The slots are evenly spaced; a time line of one slot counts as the 30 min default.
        return mTimelineAdapter.getItemCount() > 1
                ? mTimelineAdapter.getItem(1) - mTimelineAdapter.getItem(0)
                : TimeUnit.MINUTES.toMillis(30);
    }

    private void onTimelineScrolled() {
        View first = mTimelineLayoutManager.getChildCount() == 0 ? null : mTimelineLayoutManager.getChildAt(0);
        if (first == null) {
            return;
        }
        int position = mTimelineRecyclerView.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        setScrollOffset(position * mSlotWidth - (first.getLeft() - mTimelineRecyclerView.getPaddingLeft()));
    }

    private void setScrollOffset(int offset) {
        mScrollOffset = offset;
        if (mTimelineAdapter != null && mTimelineAdapter.getItemCount() > 0) {
            mSubject.mCurrentTime = mTimelineAdapter.getItem(0) + offset * getSlotMillis() / mSlotWidth;
        }
        for (int i = 0; i < mEpgRecyclerView.getChildCount(); i++) {
            mEpgRecyclerView.getChildAt(i).scrollTo(offset, 0);
        }
        updateNowLine();
    }

    private void updateNowLine() {
        if (mNowLine == null || mTimelineAdapter == null || mTimelineAdapter.getItemCount() == 0) {
            return;
        }
        long now = mITime != null ? mITime.getSystemTime() : System.currentTimeMillis();
        long x = mChannelColumnWidth + (now - mSubject.mCurrentTime) * mSlotWidth / getSlotMillis();
        boolean visible = x >= mChannelColumnWidth && x < getWidth();
        mNowLine.setVisibility(visible ? VISIBLE : INVISIBLE);
        mNowLine.setTranslationX(x);
    }

    /**
     * Scrolls the other list by the vertical distance this one scrolled, and reports the grid's
     * vertical scrolling: the two show the same rows, so either one moving moves the grid.
     */
    private class VerticalSync extends RecyclerView.OnScrollListener {

        private final RecyclerView mOther;

        VerticalSync(RecyclerView other) {
            mOther = other;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (mEpgGridScrollListener != null) {
                mEpgGridScrollListener.onScrollStateChanged(newState);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (!mSyncingVerticalScroll && dy != 0) {
                mSyncingVerticalScroll = true;
                mOther.scrollBy(0, dy);
                mSyncingVerticalScroll = false;
            }
            if (mEpgGridScrollListener != null) {
                mEpgGridScrollListener.onScrolled();
            }
        }
    }

    /**
     * Takes a horizontal drag on the grid from the grid and hands it, with its fling, to the time
     * line. Both start at the same x, so the events need no translation.
     */
    private class HorizontalDragToTimeline implements RecyclerView.OnItemTouchListener {

        private MotionEvent mDown;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    recycleDown();
                    mDown = MotionEvent.obtain(e);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (mDown == null || rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                        return false;
                    }
                    float dx = Math.abs(e.getX() - mDown.getX());
                    float dy = Math.abs(e.getY() - mDown.getY());
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (dx > slop && dx > dy) {
                        // The time line starts its drag where the finger went down.
                        mTimelineRecyclerView.onTouchEvent(mDown);
                        recycleDown();
                        mTimelineRecyclerView.onTouchEvent(e);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            mTimelineRecyclerView.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        private void recycleDown() {
            if (mDown != null) {
                mDown.recycle();
                mDown = null;
            }
        }
    }
}
