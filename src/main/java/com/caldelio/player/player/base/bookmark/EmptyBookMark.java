package com.caldelio.player.player.base.bookmark;

/**
 * Stands for "no bookmark": it belongs to no channel or media, so nothing resumes from it.
 */
public class EmptyBookMark extends BaseBookMark {

    public EmptyBookMark() {
        super(null, null, 0);
    }

    /**
     * Stays without media, so it never claims one.
     */
    @Override
    public void setMediaId(String mediaId) {
    }
}
