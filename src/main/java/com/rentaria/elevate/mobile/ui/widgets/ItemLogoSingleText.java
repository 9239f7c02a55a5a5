/*
 * Inflates item_logo_single_text into itself as a horizontal, vertically centred row, and reads
 * the two ItemLogoText attributes once, in the constructor. Title changes after that go through
 * getTextTitle.
 */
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
 * A menu row: a logo and a title, both given by the layout (app:itemLogo, app:itemTitle).
 */
public class ItemLogoSingleText extends LinearLayout {

    private final TextView mTextTitle;

    public ItemLogoSingleText(Context context) {
        this(context, null);
    }

    public ItemLogoSingleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_logo_single_text, this, true);
        ImageView logo = findViewById(R.id.item_logo);
        mTextTitle = findViewById(R.id.item_title);

        // An attribute missing from the layout yields null, which leaves the logo empty and the
        // title blank; recycle comes after the reads.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.ItemLogoText);
        logo.setImageDrawable(values.getDrawable(R.styleable.ItemLogoText_itemLogo));
        mTextTitle.setText(values.getText(R.styleable.ItemLogoText_itemTitle));
        values.recycle();
    }

    /**
     * The title view filled from itemTitle, for screens that change the title at runtime.
     */
    public TextView getTextTitle() {
        return mTextTitle;
    }
}
