package com.rentaria.elevate.mobile.analytics;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * A playback metric of a channel: live, catch-up or restart TV.
 */
public class MetricLiveTvEvent extends MetricMediaEvent {

    /** A channel was tuned to from a screen. */
    public static final String METRIC_TV_TUNE = "TVT";
    /** The player moved on to the next or previous programme by itself. */
    public static final String METRIC_MEDIA_AUTO_START = "MAS";

    final String channelId;
    final int channelNumber;
    final long programStart;
    final long programEnd;

    MetricLiveTvEvent(String event, long timestamp, String deviceId, String contentType, UserMediaInfo media,
                      long position, StreamStatistics statistics, int errorCode) {
        super(event, timestamp, deviceId, contentType, media, position, statistics, errorCode);
        this.channelId = media != null ? media.channelId : null;
        this.channelNumber = media != null ? media.channelNumber : 0;
        this.programStart = media != null ? media.startDateTime : 0;
        this.programEnd = media != null ? media.endDateTime : 0;
    }
}
