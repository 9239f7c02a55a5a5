/*
 * Adds the same left, top and right spacing to each item of a vertical RecyclerView, and a bottom
 * spacing that differs for items in the last row.
 */
package com.rentaria.elevate.mobile.ui.home;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HomeGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int mColumnsCount;
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;
    private int mLastRowBottom;

    public HomeGridItemDecoration(int columnsCount, int left, int top, int right, int bottom, int lastRowBottom) {
        mColumnsCount = columnsCount;
        this.mLeft = left;
        this.mTop = top;
        this.mRight = right;
        this.mBottom = bottom;
        mLastRowBottom = lastRowBottom;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int viewAdapterPosition = lp.getViewAdapterPosition();
        int bottom;

        bottom = mBottom;
        int itemCount = parent.getLayoutManager().getItemCount();
        // Rows are counted with ceiling division, and currentRow is 1-based. Example: 5 items in 2
        // columns give 3 rows; position 4 gives (4+2)/2 = 3 and gets the last-row bottom, while
        // position 3 gives 2.
        int rowCount = itemCount / mColumnsCount + (itemCount % mColumnsCount != 0 ? 1 : 0);
        int currentRow = (viewAdapterPosition + mColumnsCount) / mColumnsCount;
        if (currentRow >= rowCount)
            bottom = mLastRowBottom;

        outRect.set(mLeft, mTop, mRight, bottom);
    }
}
