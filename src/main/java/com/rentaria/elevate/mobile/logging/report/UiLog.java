/*
 * Builds a fresh details Bundle for each user interface event and reports it through Log.event at
 * Info level, so every event here is dropped when Log was initialised with a higher level or has
 * no handlers.
 */
package com.rentaria.elevate.mobile.logging.report;

import android.os.Bundle;

import com.rentaria.elevate.mobile.utils.PageId;

/**
 * Events of the user interface.
 */
public final class UiLog {

    private UiLog() {
    }

    public static void logPageOpen(PageId page) {
        Bundle details = new Bundle();
        // Unlike logAlert, page must not be null here, since getPageName is called on it directly.
        details.putString("page", page.getPageName());
        Log.event(Log.Level.Info, "page_open", details);
    }

    public static void logHomeProgramClick(String mediaId) {
        Bundle details = new Bundle();
        details.putString("media_id", mediaId);
        Log.event(Log.Level.Info, "home_program_click", details);
    }

    /**
     * An alert shown to the user on a page (page may be null).
     */
    public static void logAlert(PageId page, String title, String message) {
        Bundle details = new Bundle();
        if (page != null) {
            details.putString("page", page.getPageName());
        }
        details.putString("title", title);
        details.putString("message", message);
        Log.event(Log.Level.Info, "alert_shown", details);
    }
}
