/*
 * Builds the playback metric of a network recording: the shared media fields with content type
 * DVR, plus the recording and channel ids of the media item.
 */
package com.rentaria.elevate.mobile.analytics;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * A playback metric of a network recording.
 */
public class MetricDvrEvent extends MetricMediaEvent {

    /** Playback of a recording was opened. */
    public static final String METRIC_DVR_PLAYBACK = "DPB";

    final String recordingId;
    final String channelId;

    MetricDvrEvent(String event, long timestamp, String deviceId, UserMediaInfo media,
                   long position, StreamStatistics statistics, int errorCode) {
        super(event, timestamp, deviceId, "DVR", media, position, statistics, errorCode);
        // A null media item leaves both ids null, just as the base class leaves mediaId and title
        // null.
        this.recordingId = media != null ? media.getRecordingId() : null;
        this.channelId = media != null ? media.channelId : null;
    }
}
