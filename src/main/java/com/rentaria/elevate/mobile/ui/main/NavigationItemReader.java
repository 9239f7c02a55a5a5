package com.rentaria.elevate.mobile.ui.main;

import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;

/**
 * A top-level screen that tells which entry of the navigation menu it belongs to, so the menu can
 * mark it.
 */
public interface NavigationItemReader {

    NavigationMenuItem getNavigationMenuItem();
}
