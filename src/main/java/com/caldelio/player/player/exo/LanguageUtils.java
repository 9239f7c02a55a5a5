package com.caldelio.player.player.exo;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/**
 * Language codes of tracks: one form for comparing and storing them, and names to show.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * The ISO 639 language of a track language tag: two letters where the language has them
     * ("eng", "en-US" and "EN" all give "en"), otherwise the code itself in lower case. An
     * undetermined language ("und"), null or empty gives "".
     */
    public static String getIsoLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        String normalized = Util.normalizeLanguageCode(language);
        int regionStart = normalized.indexOf('-');
        String iso = regionStart > 0 ? normalized.substring(0, regionStart) : normalized;
        return C.LANGUAGE_UNDETERMINED.equals(iso) ? "" : iso;
    }

    /**
     * The name of the language in the device language, e.g. "English" for "en" or "eng", or
     * fallback when the code names no known language (such as "unknown1").
     */
    public static String getDisplayLanguage(String code, String fallback) {
        String iso = getIsoLanguage(code);
        if (iso.isEmpty()) {
            return fallback;
        }
        String name = new Locale(iso).getDisplayLanguage();
        return TextUtils.isEmpty(name) || name.equalsIgnoreCase(iso) ? fallback : name;
    }
}
