package com.rentaria.elevate.mobile.logging;

import android.util.Log;

import timber.log.Timber;

/**
 * Timber tree of release builds: writes info, warnings and errors to the Android log and drops
 * verbose and debug messages.
 */
public class AdvanceTVReleaseTree extends Timber.Tree {

    private static final String DEFAULT_TAG = "AdvanceTV";

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.INFO;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Timber has already appended the stack trace of t to message.
        Log.println(priority, tag != null ? tag : DEFAULT_TAG, message);
    }
}
