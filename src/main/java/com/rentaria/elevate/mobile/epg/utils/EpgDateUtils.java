package com.rentaria.elevate.mobile.epg.utils;

import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The time span of the programme guide, in the device's time zone. It runs from the start of the
 * day that lies the EPG history (MaxEPGHistoryMinutes) before now, to the end of the day that lies
 * the EPG future (MaxEPGFutureMinutes) after now, so it always holds whole days. Times are epoch
 * milliseconds.
 */
public final class EpgDateUtils {

    /**
     * Step between two labels of the guide's time line.
     */
    private static final long TIMELINE_STEP_MILLIS = TimeUnit.MINUTES.toMillis(30);

    private EpgDateUtils() {
    }

    /**
     * 00:00 of the first day of the guide.
     */
    public static long getTimelineStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -SharedPreferencesUtil.get().getMaxEPGHistoryMinutes());
        toStartOfDay(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * 00:00 of the day after the last day of the guide; the guide ends just before it.
     */
    public static long getTimelineEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, SharedPreferencesUtil.get().getMaxEPGFutureMinutes());
        toStartOfDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * 00:00 of today.
     */
    public static Date getDateStartDay() {
        Calendar calendar = Calendar.getInstance();
        toStartOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * The days of the guide, oldest first, each at its 00:00.
     */
    public static List<Date> getEpgDates() {
        long end = getTimelineEndTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimelineStartTime());
        List<Date> dates = new ArrayList<>();
        while (calendar.getTimeInMillis() < end) {
            dates.add(calendar.getTime());
            // Steps by calendar day, so days of 23 or 25 hours (daylight saving) stay at 00:00.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * The labels of the guide's time line: the start of every half hour from the guide's start up
     * to, not including, its end.
     */
    public static List<Long> buildTimelineDataSet() {
        long end = getTimelineEndTime();
        List<Long> times = new ArrayList<>();
        for (long time = getTimelineStartTime(); time < end; time += TIMELINE_STEP_MILLIS) {
            times.add(time);
        }
        return times;
    }

    private static void toStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
