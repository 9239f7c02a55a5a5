package com.rentaria.elevate.mobile.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text of programme lines: season and episode, start time and time frame. Times are in the
 * device's time zone and in 24-hour form.
 */
public final class FormatterUtils {

    private static final String TIME_PATTERN = "HH:mm";

    private FormatterUtils() {
    }

    /**
     * "S2 E5 - Episode name". A season or episode number below 1 is left out, and so is an empty
     * name: "S2 E5", "E5 - Episode name", or just the name. Gives "" when there is none of the
     * three.
     */
    public static String formatSeasonEpisodeTitleForSeries(int season, int episode, String episodeName) {
        StringBuilder builder = new StringBuilder();
        if (season > 0) {
            builder.append('S').append(season);
        }
        if (episode > 0) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append('E').append(episode);
        }
        if (!TextUtils.isEmpty(episodeName)) {
            if (builder.length() > 0) {
                builder.append(" - ");
            }
            builder.append(episodeName);
        }
        return builder.toString();
    }

    /**
     * Start and end time of an event, e.g. "20:15 - 21:45".
     */
    public static String formatEventTimeFrame(long startMillis, long endMillis) {
        return formatEventTimeStart(startMillis) + " - " + formatEventTimeStart(endMillis);
    }

    /**
     * Time of day, e.g. "20:15".
     */
    public static String formatEventTimeStart(long timeMillis) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Joins the non-empty items with the separator; null and empty items are skipped, so no
     * separator is left dangling. (" | ", "Today", "", "20:15") gives "Today | 20:15".
     */
    public static String addSeparatorToStringList(String separator, String... items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
