package com.rentaria.elevate.mobile.utils;

import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen helpers.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * The size of the display that the window manager shows windows on, in pixels, without the
     * system decorations. x is the width and y the height in the current orientation.
     */
    public static Point getDisplaySize(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
