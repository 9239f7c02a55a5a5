package com.rentaria.elevate.mobile.analytics;

/**
 * A metric about an inserted ad (watched, voted on, advertiser visited); posted as JSON by
 * AnalyticsDataManager.postAdInsertMetric. The event codes come from the player (e.g. "ADW",
 * "ADTU"); the content types below say what the ad was shown in.
 */
public class MetricAdInsertEvent {

    public static final String METRIC_ADINSERT_TYPE_LIVETV = "LIVETV";
    public static final String METRIC_ADINSERT_TYPE_VOD = "VOD";
    public static final String METRIC_ADINSERT_TYPE_DVR = "DVR";

    final String event;
    final long timestamp;
    final String deviceId;
    final String contentType;
    final String adId;

    MetricAdInsertEvent(String event, long timestamp, String deviceId, String contentType, String adId) {
        this.event = event;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.contentType = contentType;
        this.adId = adId;
    }
}
