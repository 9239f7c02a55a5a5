/*
 * Pairs an event name with the details Bundle it was given, keeping that reference as is;
 * Log.event passes one record to every handler's batch.
 */
package com.rentaria.elevate.mobile.logging.report;

import android.os.Bundle;

/**
 * One reported event: a name and its details as key/value pairs.
 */
public class EventRecord {

    private final String mName;
    private final Bundle mDetails;

    public EventRecord(String name, Bundle details) {
        mName = name;
        mDetails = details;
    }

    public String getName() {
        return mName;
    }

    public Bundle getDetails() {
        return mDetails;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(mName).append(" {");
        // Empty before the first key, so a record prints as page_open {page=..., seq=...} with no
        // leading comma.
        String separator = "";
        for (String key : mDetails.keySet()) {
            sb.append(separator).append(key).append('=').append(mDetails.get(key));
            separator = ", ";
        }
        return sb.append('}').toString();
    }
}
