package com.rentaria.elevate.mobile.genericEpg;

import android.view.View;

/**
 * Receives the taps on the programme cells of a guide grid, and the ends of slow scrolls of the
 * grid (a drag released without a fling), after which the grid has stopped where the user left it.
 *
 * @param <T> the programme model of the cells
 */
public interface IProgramClickListener<T> {

    /**
     * @param view     the tapped cell
     * @param position the adapter position of the cell's row
     * @param program  the programme of the cell
     */
    void onProgramClick(View view, int position, T program);

    void onSlowScrolled();
}
