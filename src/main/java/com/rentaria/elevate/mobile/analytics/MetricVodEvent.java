/*
 * Builds the playback metric of a VOD title: the shared media fields with content type VOD, plus
 * the vendor and folder of the media item.
 */
package com.rentaria.elevate.mobile.analytics;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * A playback metric of a VOD title.
 */
public class MetricVodEvent extends MetricMediaEvent {

    /** Playback of a title was opened. */
    public static final String METRIC_VOD_PLAYBACK = "VPB";

    final String vendor;
    final String folder;

    MetricVodEvent(String event, long timestamp, String deviceId, UserMediaInfo media,
                   long position, StreamStatistics statistics, int errorCode) {
        super(event, timestamp, deviceId, "VOD", media, position, statistics, errorCode);
        // Without a media item, vendor and folder stay null, like the base mediaId and title.
        this.vendor = media != null ? media.mediaVendor : null;
        this.folder = media != null ? media.mediaFolder : null;
    }
}
