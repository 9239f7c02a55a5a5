/*
 * Static helpers that turn millisecond values into text: a clock-style duration and a UTC
 * timestamp.
 */
package com.caldelio.player.player;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Format time diff to string hours:minutes:seconds.
     * @param timeMillis time to format.
     */
    public static String formatTime(long timeMillis) {

        long hours = TimeUnit.MILLISECONDS.toHours(timeMillis);
        // Minutes and seconds subtract what the larger units already hold: 3,725,000 ms gives 1 h,
        // 62 - 60 = 2 min and 3725 - 3600 - 120 = 5 s, so "01:02:05"; 125,000 ms gives "02:05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);

        // The hours field appears only when it is nonzero, and it can run past two digits because
        // %02d sets a minimum width.
        return hours > 0 ? String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds) :  String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    /**
     * Convert time to UTC string.
     * @param timeMillis time to convert.
     */
    public static String convertTime(long timeMillis) {

        final String UTC_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        // Built on each call and set to a zero offset, so the output does not depend on the device
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(UTC_TIME_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // DateFormat.format(Object) accepts the boxed long as a Number and treats it as
        // milliseconds since the epoch.
        return dateFormat.format(timeMillis);
    }
}
