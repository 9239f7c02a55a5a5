package com.rentaria.elevate.mobile.commons;

/**
 * NDVR request body that sets the bookmark (playback position) of a recording.
 */
public class DvrBookmarkOption {
    private long bookmark;

    public DvrBookmarkOption(long bookmark) {
        this.bookmark = bookmark;
    }
}
