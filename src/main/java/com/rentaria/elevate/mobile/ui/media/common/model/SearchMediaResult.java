package com.rentaria.elevate.mobile.ui.media.common.model;

import java.util.List;

/**
 * What one search finds, by kind: programmes airing now or later, past programmes that can be
 * watched as catch-up, recordings and VOD media.
 */
public class SearchMediaResult {

    private final List<UserMediaInfo> mLiveMedia;
    private final List<UserMediaInfo> mPastMedia;
    private final List<UserRecordingInfo> mDvrMedia;
    private final List<UserMediaInfo> mVodMedia;

    public SearchMediaResult(List<UserMediaInfo> liveMedia, List<UserMediaInfo> pastMedia,
                             List<UserRecordingInfo> dvrMedia, List<UserMediaInfo> vodMedia) {
        mLiveMedia = liveMedia;
        mPastMedia = pastMedia;
        mDvrMedia = dvrMedia;
        mVodMedia = vodMedia;
    }

    public List<UserMediaInfo> getLiveMedia() {
        return mLiveMedia;
    }

    public List<UserMediaInfo> getPastMedia() {
        return mPastMedia;
    }

    public List<UserRecordingInfo> getDvrMedia() {
        return mDvrMedia;
    }

    public List<UserMediaInfo> getVodMedia() {
        return mVodMedia;
    }
}
