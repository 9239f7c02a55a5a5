package com.rentaria.elevate.mobile.genericEpg;

/**
 * The clock of a guide grid: where its time line marks "now" and where it first scrolls to.
 */
public interface ITime {

    /**
     * Now, in epoch milliseconds.
     */
    long getSystemTime();
}
