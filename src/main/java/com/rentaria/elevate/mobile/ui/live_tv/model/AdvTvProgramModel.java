package com.rentaria.elevate.mobile.ui.live_tv.model;

import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;

/**
 * One cell of the TV guide: a programme of a channel, or a dummy that fills a gap where the guide
 * has no programme. Times are in epoch milliseconds.
 */
public class AdvTvProgramModel {

    private String mProgramID;
    private String mTitle;
    private long mStartTime;
    private long mEndTime;
    private UserChannelInfo mChannelInfo;
    private boolean mFirstRun;
    private boolean mCatchUpAvailable;
    private boolean mBlocked;
    private boolean mDummy;

    public String getProgramID() {
        return mProgramID;
    }

    public void setProgramID(String programID) {
        mProgramID = programID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public UserChannelInfo getChannelInfo() {
        return mChannelInfo;
    }

    public void setChannelInfo(UserChannelInfo channelInfo) {
        mChannelInfo = channelInfo;
    }

    public boolean isFirstRun() {
        return mFirstRun;
    }

    public void setFirstRun(boolean firstRun) {
        mFirstRun = firstRun;
    }

    public boolean isCatchUpAvailable() {
        return mCatchUpAvailable;
    }

    public void setCatchUpAvailable(boolean catchUpAvailable) {
        mCatchUpAvailable = catchUpAvailable;
    }

    /**
     * Above the user's parental rating limit: the guide shows it but does not open it.
     */
    public boolean isBlocked() {
        return mBlocked;
    }

    public void setBlocked(boolean blocked) {
        mBlocked = blocked;
    }

    /**
     * A gap filler rather than a programme from the server; clicks on it are ignored.
     */
    public boolean isDummy() {
        return mDummy;
    }

    public void setDummy(boolean dummy) {
        mDummy = dummy;
    }
}
