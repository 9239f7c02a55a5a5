package com.rentaria.elevate.mobile.analytics;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * A playback metric about one media item; posted as JSON by the post*Metric methods of
 * AnalyticsDataManager. The subclasses add what is particular to live TV, VOD and recordings, and
 * their own event codes.
 */
public class MetricMediaEvent {

    public static final String METRIC_MEDIA_STARTED = "MST";
    public static final String METRIC_MEDIA_PAUSE = "MPA";
    public static final String METRIC_MEDIA_RESUME = "MRE";
    public static final String METRIC_MEDIA_SEEK = "MSK";
    public static final String METRIC_MEDIA_STOPPED = "MSP";
    public static final String METRIC_MEDIA_FAILED = "MFA";

    final String event;
    final long timestamp;
    final String deviceId;
    /** LIVETV, CUTV, RESTARTTV, VOD or DVR. */
    final String contentType;
    final String mediaId;
    final String title;
    /** Playback position in ms (the seek target for a seek); 0 when not known, -1 when live. */
    final long position;
    /** The player error code of a failure, otherwise 0. */
    final int errorCode;
    final String streamType;
    final String streamProfile;
    final Integer profileSwitches;

    MetricMediaEvent(String event, long timestamp, String deviceId, String contentType, UserMediaInfo media,
                     long position, StreamStatistics statistics, int errorCode) {
        this.event = event;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.contentType = contentType;
        this.mediaId = media != null ? media.mediaID : null;
        this.title = media != null ? media.title : null;
        this.position = position;
        this.errorCode = errorCode;
        this.streamType = statistics != null ? statistics.mStreamType : null;
        this.streamProfile = statistics != null ? statistics.getStreamProfile() : null;
        this.profileSwitches = statistics != null ? statistics.getProfileSwitches() : null;
    }
}
