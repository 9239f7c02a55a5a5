package com.rentaria.elevate.mobile.core;

/**
 * Opens the screen that a navigation link names ("navigation://app.com/..."), with the link's
 * parameters passed by position.
 */
public interface Navigator {

    /**
     * @return true if the link was handled, false to leave it to the caller
     */
    boolean go(String link, Object... params);

    /**
     * Sets the navigator that handles the links passed to go().
     */
    void setNavigator(Navigator navigator);
}
