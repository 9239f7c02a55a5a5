package com.rentaria.elevate.mobile.commons;

/**
 * Paging of a VOD media list: the index of the first item of this page, the number of items in it,
 * and whether more follow. The next page starts at index + count.
 */
public class ResultsInfo {
    private int index;
    private int count;
    private boolean hasMore;

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
