package com.rentaria.elevate.mobile.ui.live_tv.model;

/**
 * Which channels the guide lists. Each filter set narrows the list further; none set lists every
 * channel.
 */
public class EpgChannelFilters {

    private boolean mOnlyFavourites;
    private boolean mOnlySubscribedChannels;
    private boolean mOnlyHDChannels;

    public boolean isOnlyFavourites() {
        return mOnlyFavourites;
    }

    public void setOnlyFavourites(boolean onlyFavourites) {
        mOnlyFavourites = onlyFavourites;
    }

    public boolean isOnlySubscribedChannels() {
        return mOnlySubscribedChannels;
    }

    public void setOnlySubscribedChannels(boolean onlySubscribedChannels) {
        mOnlySubscribedChannels = onlySubscribedChannels;
    }

    public boolean isOnlyHDChannels() {
        return mOnlyHDChannels;
    }

    public void setOnlyHDChannels(boolean onlyHDChannels) {
        mOnlyHDChannels = onlyHDChannels;
    }
}
