package com.rentaria.elevate.mobile.logging.report;

/**
 * A destination of reported events (an analytics service, for instance).
 */
public interface EventHandler {

    String getId();

    /**
     * A disabled handler receives nothing.
     */
    boolean enabled();

    void sendEvent(EventRecord event);

    /**
     * Events are held until this many are waiting; 0 or 1 sends each at once.
     */
    int getBatchSize();

    /**
     * Milliseconds after which held events are sent even if the batch is not full; 0 waits for a
     * full batch only.
     */
    long getBatchPeriod();

    boolean canLog(Log.Level level);
}
