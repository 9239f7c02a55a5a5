/*
 * Replaces the typeface that the style and attributes chose with the bundled font right after
 * construction. It passes on the style of the typeface that was set.
 */
package com.rentaria.elevate.mobile.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.rentaria.elevate.mobile.R;

/**
 * TextView in the app's Open Sans font (res/font/open_sans), keeping the bold or italic style the
 * layout asks for.
 */
public class OpenSansTextView extends AppCompatTextView {

    public OpenSansTextView(Context context) {
        this(context, null);
    }

    public OpenSansTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OpenSansTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before setTypeface so that a textStyle of bold or italic is kept; with no typeface
        // set, normal style is used.
        Typeface current = getTypeface();
        setTypeface(ResourcesCompat.getFont(context, R.font.open_sans), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
