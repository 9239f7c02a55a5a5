package com.rentaria.elevate.mobile.genericEpg.listener;

/**
 * Scroll callbacks of one part of a guide grid (the programme grid or the time line).
 */
public interface EpgScrollStateListener {

    /**
     * @param newState one of the RecyclerView.SCROLL_STATE_* values
     */
    void onScrollStateChanged(int newState);

    void onScrolled();
}
