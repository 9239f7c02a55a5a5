package com.rentaria.elevate.mobile.utils;

import com.caldelio.player.logging.LOG;

import java.io.Closeable;
import java.io.IOException;

/**
 * File and stream helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Closes the given stream or file, if any. A failure to close is logged, not thrown, so this
     * can run in a finally block without hiding the original result or exception.
     */
    public static void closeSafe(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LOG.w(e, "Failed to close %s", closeable);
        }
    }
}
