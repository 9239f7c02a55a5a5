package com.rentaria.elevate.mobile.ui.home;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a horizontal home swimlane: the first and last items keep a margin to the screen
 * edges, and neighbouring items a margin between them.
 */
public class HomeSwimlaneItemDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;
    private final int mBoundOffset;

    /**
     * @param itemOffset  space between two items, in pixels
     * @param boundOffset space between the screen edge and the first or last item, in pixels
     */
    public HomeSwimlaneItemDecoration(int itemOffset, int boundOffset) {
        mItemOffset = itemOffset;
        mBoundOffset = boundOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = position == 0 ? mBoundOffset : 0;
        outRect.right = position == state.getItemCount() - 1 ? mBoundOffset : mItemOffset;
    }
}
