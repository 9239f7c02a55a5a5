package com.rentaria.elevate.mobile.ui.main;

/**
 * The activity that hosts the top-level screens; a screen sets up the action bar through it when
 * it is shown.
 */
public interface FragmentNavigationListener {

    /**
     * @param title            the screen's title
     * @param showDrawerToggle true for a top-level screen: the action bar opens the navigation
     *                         menu rather than going back
     */
    void setupActionBar(String title, boolean showDrawerToggle);
}
