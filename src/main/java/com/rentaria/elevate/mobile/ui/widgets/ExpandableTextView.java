package com.rentaria.elevate.mobile.ui.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows at most a few lines, ending in an ellipsis when the text is longer, until
 * expand() shows it all. The collapsed height is the layout's android:maxLines, or
 * DEFAULT_COLLAPSED_LINES when the layout gives none.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int DEFAULT_COLLAPSED_LINES = 4;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getMaxLines() is -1 when no line limit is set, and MAX_VALUE when it was lifted.
        if (getMaxLines() <= 0 || getMaxLines() == Integer.MAX_VALUE) {
            setMaxLines(DEFAULT_COLLAPSED_LINES);
        }
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Whether the laid-out text was cut. It is false until the view has been laid out, so callers
     * ask from a posted runnable after setting the text.
     */
    public boolean isEllipsized() {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    /**
     * Shows the whole text. The view stays expanded for later texts too.
     */
    public void expand() {
        setEllipsize(null);
        setMaxLines(Integer.MAX_VALUE);
    }
}
