package com.rentaria.elevate.mobile.ui.media.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * One NDVR recording, done, running or scheduled, as the screens show it. Its programme is
 * tvEvent. startDateTime and endDateTime bound the recording itself (buffers included), in epoch
 * milliseconds, and decide whether it is scheduled, in progress or completed. bookmark is the
 * position in milliseconds from the recording's start.
 */
public class UserRecordingInfo implements Parcelable {

    /** errorCode values, from the recording's status and error as the NDVR server reports them. */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_SYSTEM = 2;
    public static final int ERROR_RECORDER = 3;
    public static final int ERROR_QUOTA = 4;
    public static final int ERROR_EVENTNOTAIR = 5;

    /** At or above this watched percentage a recording counts as watched to the end. */
    private static final int WATCHED_TO_END_PERCENTAGE = 97;

    public String recordingID;
    /** The series rule that created the recording, or null. */
    public String seriesRecordingID;
    public long startDateTime;
    public long endDateTime;
    /** When the server deletes the recording, in epoch milliseconds; 0 when unknown. */
    public long recordingExpiryTime;
    public UserMediaInfo tvEvent;
    public int errorCode = ERROR_NONE;
    public boolean playable;
    public int percentComplete;
    public boolean createBySeries;
    public long bookmark;
    /** Seconds recorded before and after the programme. */
    public int preBuffer;
    public int postBuffer;
    public String rating;

    public UserRecordingInfo() {
    }

    /**
     * Not started yet.
     */
    public boolean isSchedule() {
        return System.currentTimeMillis() < startDateTime;
    }

    public boolean isInProgress() {
        long now = System.currentTimeMillis();
        return startDateTime <= now && now < endDateTime;
    }

    /**
     * Ended. A series placeholder, which has no end time (endDateTime -1), is not completed.
     */
    public boolean isCompleted() {
        return endDateTime > 0 && System.currentTimeMillis() >= endDateTime;
    }

    public boolean hasError() {
        return errorCode != ERROR_NONE;
    }

    /**
     * Whole seconds until the recording expires, 0 once it has expired, or -1 when it has no
     * expiry time.
     */
    public long getTimeToExpirySec() {
        if (recordingExpiryTime <= 0) {
            return -1;
        }
        return Math.max(0, TimeUnit.MILLISECONDS.toSeconds(recordingExpiryTime - System.currentTimeMillis()));
    }

    /**
     * The bookmark as a percentage of the recording's length, 0 to 100. A bookmark that is set
     * shows at least 1.
     */
    public int getWatchedPercentage() {
        long duration = endDateTime - startDateTime;
        if (bookmark <= 0 || duration <= 0) {
            return 0;
        }
        int percentage = (int) Math.min(100, bookmark * 100 / duration);
        return Math.max(1, percentage);
    }

    public boolean isWatchedToEnd() {
        return getWatchedPercentage() >= WATCHED_TO_END_PERCENTAGE;
    }

    protected UserRecordingInfo(Parcel in) {
        recordingID = in.readString();
        seriesRecordingID = in.readString();
        startDateTime = in.readLong();
        endDateTime = in.readLong();
        recordingExpiryTime = in.readLong();
        tvEvent = in.readParcelable(UserMediaInfo.class.getClassLoader());
        errorCode = in.readInt();
        playable = in.readByte() != 0;
        percentComplete = in.readInt();
        createBySeries = in.readByte() != 0;
        bookmark = in.readLong();
        preBuffer = in.readInt();
        postBuffer = in.readInt();
        rating = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordingID);
        dest.writeString(seriesRecordingID);
        dest.writeLong(startDateTime);
        dest.writeLong(endDateTime);
        dest.writeLong(recordingExpiryTime);
        dest.writeParcelable(tvEvent, flags);
        dest.writeInt(errorCode);
        dest.writeByte((byte) (playable ? 1 : 0));
        dest.writeInt(percentComplete);
        dest.writeByte((byte) (createBySeries ? 1 : 0));
        dest.writeLong(bookmark);
        dest.writeInt(preBuffer);
        dest.writeInt(postBuffer);
        dest.writeString(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserRecordingInfo> CREATOR = new Creator<UserRecordingInfo>() {
        @Override
        public UserRecordingInfo createFromParcel(Parcel in) {
            return new UserRecordingInfo(in);
        }

        @Override
        public UserRecordingInfo[] newArray(int size) {
            return new UserRecordingInfo[size];
        }
    };
}
