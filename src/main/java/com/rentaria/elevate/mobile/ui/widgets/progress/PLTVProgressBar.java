package com.rentaria.elevate.mobile.ui.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.rentaria.elevate.mobile.R;

/**
 * Progress of a paused live programme: the progress is the live point, and the secondary progress
 * (set by the caller, in seconds from the start) is where the viewer paused. The pause point is
 * drawn over the live progress in its own colour, so it stays visible behind the live point.
 */
public class PLTVProgressBar extends BaseLTVProgressBar {

    public PLTVProgressBar(Context context) {
        this(context, null);
    }

    public PLTVProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.pltv_progress));
    }
}
