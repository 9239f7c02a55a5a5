package com.rentaria.elevate.mobile.analytics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Statistics of the stream being played, sent with the started, resume and stopped media
 * metrics. One instance is shared: the stream handlers set the stream type when they resolve the
 * play URL, the player callbacks record the video size and reset it all after the stopped
 * metric.
 */
@Singleton
public class StreamStatistics {

    /** The container of the play URL, e.g. "DASH"; null until a stream handler sets it. */
    public String mStreamType;

    private int mWidth;
    private int mHeight;
    /** How often the video size changed after the first size of the session. */
    private int mProfileSwitches;

    @Inject
    public StreamStatistics() {
    }

    /**
     * Records the video size the player now renders; a different size than before counts as a
     * profile switch.
     */
    public void updateStreamProfile(int width, int height) {
        if (width == mWidth && height == mHeight) {
            return;
        }
        if (mWidth != 0 || mHeight != 0) {
            mProfileSwitches++;
        }
        mWidth = width;
        mHeight = height;
    }

    /**
     * The current size as "1280x720", or null before the first size.
     */
    String getStreamProfile() {
        return mWidth == 0 && mHeight == 0 ? null : mWidth + "x" + mHeight;
    }

    int getProfileSwitches() {
        return mProfileSwitches;
    }

    public void reset() {
        mStreamType = null;
        mWidth = 0;
        mHeight = 0;
        mProfileSwitches = 0;
    }
}
