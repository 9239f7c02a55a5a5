package com.caldelio.player.player;

/**
 * One playable stream as a stream handler resolves it from the backend: the manifest address, the
 * licence URL (null for clear streams), the event and channel it belongs to, the event's bounds and
 * the server time of the answer, all times in epoch milliseconds.
 */
public class Stream {

    private String mAddress;
    private String mLicenseUrl;
    private String mEventId;
    private String mChannelId;
    private long mEventStartTime;
    private long mEventEndTime;
    private long mSysTime;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getLicenseUrl() {
        return mLicenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        mLicenseUrl = licenseUrl;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public long getEventStartTime() {
        return mEventStartTime;
    }

    public void setEventStartTime(long eventStartTime) {
        mEventStartTime = eventStartTime;
    }

    public void setEventEndTime(long eventEndTime) {
        mEventEndTime = eventEndTime;
    }

    public long getSysTime() {
        return mSysTime;
    }

    public void setSysTime(long sysTime) {
        mSysTime = sysTime;
    }
}
