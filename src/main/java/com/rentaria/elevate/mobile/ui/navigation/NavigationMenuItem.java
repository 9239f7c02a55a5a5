package com.rentaria.elevate.mobile.ui.navigation;

/**
 * The entries of the main navigation menu, each with its position in the menu.
 */
public enum NavigationMenuItem {
    ITEM_HOME(0),
    ITEM_LIVE_TV(1),
    ITEM_RECORDINGS(2),
    ITEM_VOD(3);

    private final int mPosition;

    NavigationMenuItem(int position) {
        mPosition = position;
    }

    public int position() {
        return mPosition;
    }
}
