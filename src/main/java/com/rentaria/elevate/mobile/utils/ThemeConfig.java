package com.rentaria.elevate.mobile.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.rentaria.elevate.mobile.R;
import com.google.gson.annotations.SerializedName;

/**
 * The operator's branding: background poster and header and highlight colours. It is saved as
 * JSON by SharedPreferencesUtil.saveThemeConfig and read back through Gson, which fills the
 * fields. A value that is missing or, for a colour, cannot be parsed gives the app's default from
 * the resources of the given context.
 */
public class ThemeConfig {

    @SerializedName("backgroundPosterUrl")
    private String mBackgroundPosterUrl;
    /** Colours are kept as the text the branding gives, e.g. "#FF0A64B4" or "#0A64B4". */
    @SerializedName("headerColor")
    private String mHeaderColor;
    @SerializedName("highlightColor")
    private String mHighlightColor;

    public ThemeConfig() {
    }

    /** The branding of the user properties, which UserAuthInteractor saves at the login. */
    public ThemeConfig(String backgroundPosterUrl, String headerColor, String highlightColor) {
        mBackgroundPosterUrl = backgroundPosterUrl;
        mHeaderColor = headerColor;
        mHighlightColor = highlightColor;
    }

    /**
     * Null when the branding has no poster; the screens then keep their layout background. (There
     * is no default poster, so the context is not used here.)
     */
    public String getBackgroundPosterURL(Context context) {
        return TextUtils.isEmpty(mBackgroundPosterUrl) ? null : mBackgroundPosterUrl;
    }

    public int getHeaderColor(Context context) {
        return parseColor(mHeaderColor, ContextCompat.getColor(context, R.color.branding_header));
    }

    public int getHighlightColor(Context context) {
        return parseColor(mHighlightColor, ContextCompat.getColor(context, R.color.branding_highlight));
    }

    private static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
