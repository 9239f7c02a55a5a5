package com.rentaria.elevate.mobile.ui.dvr.view.utils;

import android.content.Context;

import com.rentaria.elevate.mobile.R;

/**
 * The two recording buffers: the time recorded before the programme starts and after it ends.
 * Buffer values are in seconds.
 */
public final class BufferOptionUtils {

    /** The buffer before the programme. */
    public static final int TYPE_START_BUFFER = 0;

    /** The buffer after the programme. */
    public static final int TYPE_STOP_BUFFER = 1;

    private BufferOptionUtils() {
    }

    /**
     * The buffer as the record options show it, in whole minutes (a part minute counts as one):
     * "On time" for none, else e.g. "5 min early" before or "10 min late" after.
     */
    public static String getBufferText(Context context, int type, int bufferSeconds) {
        if (bufferSeconds <= 0) {
            return context.getString(R.string.dvr_buffer_on_time);
        }
        int minutes = (bufferSeconds + 59) / 60;
        int text = type == TYPE_START_BUFFER ? R.string.dvr_buffer_start : R.string.dvr_buffer_stop;
        return context.getString(text).replace("{MINUTES}", String.valueOf(minutes));
    }
}
