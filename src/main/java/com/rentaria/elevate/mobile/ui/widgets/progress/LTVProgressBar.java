package com.rentaria.elevate.mobile.ui.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.rentaria.elevate.mobile.R;

/**
 * Progress of a live programme (or of a recording, a catch-up window), in one colour.
 */
public class LTVProgressBar extends BaseLTVProgressBar {

    public LTVProgressBar(Context context) {
        this(context, null);
    }

    public LTVProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.ltv_progress));
    }
}
