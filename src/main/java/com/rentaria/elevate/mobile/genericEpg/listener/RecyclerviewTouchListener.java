package com.rentaria.elevate.mobile.genericEpg.listener;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Taps on the items of a RecyclerView, and the ends of its slow scrolls: a drag released without
 * a fling, reported once the list has come to rest.
 */
public class RecyclerviewTouchListener extends RecyclerItemClickListener {

    public RecyclerviewTouchListener(OnItemClickListener listener) {
        super(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull final RecyclerView rv, @NonNull MotionEvent e) {
        boolean result = super.onInterceptTouchEvent(rv, e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP && mMoved) {
            // The list handles the release after its item touch listeners, so whether it flings
            // is known only afterwards.
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        mListener.onSlowScrolled();
                    }
                }
            });
        }
        return result;
    }
}
