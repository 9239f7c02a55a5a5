package com.rentaria.elevate.mobile.ui.vod;

/**
 * Sort orders of media lists and searches; orderValue is what the request sends.
 */
public enum VODSortCriteria {
    TITLE("title");

    public final String orderValue;

    VODSortCriteria(String orderValue) {
        this.orderValue = orderValue;
    }
}
