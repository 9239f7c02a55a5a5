package com.rentaria.elevate.mobile.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.rentaria.elevate.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of programmes as the screens show them, in the device's time zone.
 * (com.caldelio.player.player.DateUtils formats playback positions instead.)
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Time of day, in the 12- or 24-hour form that the device is set to, e.g. "21:05" or
     * "9:05 PM".
     */
    public static String formatTime(Context context, long timeMillis) {
        return DateFormat.getTimeFormat(context).format(new Date(timeMillis));
    }

    /**
     * "Yesterday", "Today" or "Tomorrow" for those calendar days, otherwise the weekday name in
     * the default locale, e.g. "Monday".
     */
    public static String getDayOfWeek(Context context, long timeMillis) {
        long day = startOfDay(timeMillis).getTimeInMillis();
        // Whole calendar days are added, so a daylight-saving change between the days does not
        // matter.
        Calendar other = startOfDay(System.currentTimeMillis());
        if (day == other.getTimeInMillis()) {
            return context.getString(R.string.date_today);
        }
        other.add(Calendar.DAY_OF_YEAR, 1);
        if (day == other.getTimeInMillis()) {
            return context.getString(R.string.date_tomorrow);
        }
        other.add(Calendar.DAY_OF_YEAR, -2);
        if (day == other.getTimeInMillis()) {
            return context.getString(R.string.date_yesterday);
        }
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(timeMillis));
    }

    private static Calendar startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
