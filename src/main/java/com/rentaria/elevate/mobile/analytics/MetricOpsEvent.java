package com.rentaria.elevate.mobile.analytics;

/**
 * An operational metric, such as the app becoming active; posted as JSON by
 * AnalyticsDataManager.postOpsMetric.
 */
public class MetricOpsEvent {

    /** The app came to the foreground. */
    public static final String METRIC_OPS_APP_ACTIVE = "OAA";
    /** The app went to the background. */
    public static final String METRIC_OPS_APP_INACTIVE = "OAI";

    final String event;
    final long timestamp;
    final String deviceId;

    MetricOpsEvent(String event, long timestamp, String deviceId) {
        this.event = event;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
    }
}
