package com.rentaria.elevate.mobile;

import com.rentaria.elevate.mobile.logging.report.EventHandler;

/**
 * Implemented by the application: supplies what logging.report.Log needs from it.
 */
public interface AppFactory {

    /**
     * The handlers that receive every reported event; read once by Log.init.
     */
    EventHandler[] getEventHandlers();
}
