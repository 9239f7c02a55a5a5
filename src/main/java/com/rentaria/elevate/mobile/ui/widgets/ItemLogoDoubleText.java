package com.rentaria.elevate.mobile.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaria.elevate.mobile.R;

/**
 * A menu row: a logo and a title given by the layout (app:itemLogo, app:itemTitle), with a
 * subtitle below the title that the screen fills, e.g. the current choice.
 */
public class ItemLogoDoubleText extends LinearLayout {

    private final TextView mTextSubtitle;

    public ItemLogoDoubleText(Context context) {
        this(context, null);
    }

    public ItemLogoDoubleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_logo_double_text, this, true);
        ImageView logo = findViewById(R.id.item_logo);
        TextView title = findViewById(R.id.item_title);
        mTextSubtitle = findViewById(R.id.item_subtitle_text);

        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.ItemLogoText);
        logo.setImageDrawable(values.getDrawable(R.styleable.ItemLogoText_itemLogo));
        title.setText(values.getText(R.styleable.ItemLogoText_itemTitle));
        values.recycle();
    }

    public TextView getTextSubtitle() {
        return mTextSubtitle;
    }
}
