package com.rentaria.elevate.mobile.utils;

import android.content.Context;

import com.rentaria.elevate.mobile.R;

/**
 * Device class of the screen, read once from the resources of the given context.
 */
public class UIConfig {

    /**
     * True on tablets: R.bool.is_tablet is true in the sw600dp resources.
     */
    public final boolean isTablet;

    public UIConfig(Context context) {
        isTablet = context.getResources().getBoolean(R.bool.is_tablet);
    }
}
