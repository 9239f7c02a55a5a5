package com.rentaria.elevate.mobile.ui.media.common.model;

import com.rentaria.elevate.mobile.dvr.DvrDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recordings and schedules of one series on one channel, with the NDVR series rule that
 * records it, if any: id is the rule's id and is null when the recordings were made one by one.
 */
public class UserSeriesRecordingInfo {

    private final DvrDataManager mDvrDataManager;
    /** Written by the sync task and read by the screens. */
    private final List<UserRecordingInfo> mRecordings = new CopyOnWriteArrayList<>();

    private String mId;
    private String mSeriesId;
    private String mChannelId;
    private String mAccountId;
    private boolean mFirstRunOnly;
    private String mRating;
    private String mTitle;

    /**
     * @param dvrDataManager tells which recordings have expired
     */
    public UserSeriesRecordingInfo(DvrDataManager dvrDataManager) {
        mDvrDataManager = dvrDataManager;
    }

    public void addRecording(UserRecordingInfo recording) {
        mRecordings.add(recording);
    }

    /**
     * A null or unknown recording is ignored.
     */
    public void removeRecording(UserRecordingInfo recording) {
        mRecordings.remove(recording);
    }

    /**
     * True when the series holds neither recordings nor schedules.
     */
    public boolean isEmpty() {
        return mRecordings.isEmpty();
    }

    /**
     * The recordings that have started (running or done), expired ones included.
     */
    public List<UserRecordingInfo> getAllRecordings() {
        List<UserRecordingInfo> recordings = new ArrayList<>();
        for (UserRecordingInfo recording : mRecordings) {
            if (!recording.isSchedule()) {
                recordings.add(recording);
            }
        }
        return recordings;
    }

    public List<UserRecordingInfo> getAllSchedules() {
        List<UserRecordingInfo> schedules = new ArrayList<>();
        for (UserRecordingInfo recording : mRecordings) {
            if (recording.isSchedule()) {
                schedules.add(recording);
            }
        }
        return schedules;
    }

    /**
     * The schedules the user made one by one, not through the series rule.
     */
    public List<UserRecordingInfo> getSchedulesNotCreatedBySeries() {
        List<UserRecordingInfo> schedules = new ArrayList<>();
        for (UserRecordingInfo recording : getAllSchedules()) {
            if (!recording.createBySeries) {
                schedules.add(recording);
            }
        }
        return schedules;
    }

    /**
     * The started, unexpired recording with the latest start, or null when there is none.
     */
    public UserRecordingInfo getRecentRecording() {
        UserRecordingInfo recent = null;
        for (UserRecordingInfo recording : getAllRecordings()) {
            if (mDvrDataManager.isExpired(recording)) {
                continue;
            }
            if (recent == null || recording.startDateTime > recent.startDateTime) {
                recent = recording;
            }
        }
        return recent;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    public void setSeriesId(String seriesId) {
        mSeriesId = seriesId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    /**
     * True when the rule records only first runs (new episodes).
     */
    public boolean getFirstRunOnly() {
        return mFirstRunOnly;
    }

    public void setFirstRunOnly(boolean firstRunOnly) {
        mFirstRunOnly = firstRunOnly;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
