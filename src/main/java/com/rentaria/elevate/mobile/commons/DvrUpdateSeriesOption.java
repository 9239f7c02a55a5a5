package com.rentaria.elevate.mobile.commons;

/**
 * NDVR request body that changes a series recording between all episodes and first runs only.
 */
public class DvrUpdateSeriesOption {
    private boolean firstRunOnly;

    public DvrUpdateSeriesOption(boolean firstRunOnly) {
        this.firstRunOnly = firstRunOnly;
    }
}
