/*
 * Sets each cell's four offsets from its adapter position and the fixed column count: the column
 * is the position modulo the count, the row is the position divided by it, and the last row comes
 * from the state's item count. Edge cells take the outer values and all others the inner ones.
 */
package com.rentaria.elevate.mobile.ui.media.search.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Margins around the cells of a grid with a fixed number of columns. Cells of the first column,
 * first row, last column and last row take the outer margins instead of the inner ones.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mNumColumns;
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;
    private final int mFirstColumnLeft;
    private final int mFirstRowTop;
    private final int mLastColumnRight;
    private final int mLastRowBottom;

    public GridItemDecoration(int numColumns, int left, int top, int right, int bottom,
                              int firstColumnLeft, int firstRowTop, int lastColumnRight, int lastRowBottom) {
        mNumColumns = numColumns;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mFirstColumnLeft = firstColumnLeft;
        mFirstRowTop = firstRowTop;
        mLastColumnRight = lastColumnRight;
        mLastRowBottom = lastRowBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position gets no offsets set by this decoration.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % mNumColumns;
        int row = position / mNumColumns;
        // With 3 columns and 7 items, lastRow is 6 / 3 = 2, so only item 6 takes the last-row
        // bottom while items 3 to 5 take the inner bottom; item 5 is column 2 and takes the
        // last-column right.
        int lastRow = (state.getItemCount() - 1) / mNumColumns;

        outRect.left = column == 0 ? mFirstColumnLeft : mLeft;
        outRect.right = column == mNumColumns - 1 ? mLastColumnRight : mRight;
        outRect.top = row == 0 ? mFirstRowTop : mTop;
        outRect.bottom = row == lastRow ? mLastRowBottom : mBottom;
    }
}
