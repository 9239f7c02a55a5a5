/*
 * Calls the static text formatters with fixed inputs and compares the exact strings. Times come
 * from at(), which starts from the current moment in the default zone, so the relative day names
 * hold on whatever day the suite runs. Tests that change global state, such as the default locale
 * or the clock setting, set it inside the test itself.
 */
package com.rentaria.elevate.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

/**
 * The date, time and programme texts the screens show (DateUtils, FormatterUtils), and the times
 * that stream URLs carry.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Today at the given time, in the default time zone, moved by some days. */
    private static long at(int daysFromToday, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so at(1, ...) on 31 December gives
        // 1 January.
        calendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared, so the formatted times show exactly the hour and
        // minute passed in.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void streamTimesAreUtcWithLatinDigitsInAnyDeviceLanguage() {
        Locale deviceLocale = Locale.getDefault();
        // An Arabic default locale shows that the digits do not follow the device language. The
        // finally block restores the default for later tests.
        Locale.setDefault(new Locale("ar"));
        try {
            // Instant 0 is the epoch, and the expected text uses Western digits with a Z suffix.
            assertEquals("1970-01-01T00:00:00.000Z", com.caldelio.player.player.DateUtils.convertTime(0));
        } finally {
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void seasonAndEpisodeLeaveOutWhatIsMissing() {
        assertEquals("S2 E5 - Pilot", FormatterUtils.formatSeasonEpisodeTitleForSeries(2, 5, "Pilot"));
        assertEquals("S2 E5", FormatterUtils.formatSeasonEpisodeTitleForSeries(2, 5, null));
        assertEquals("E5 - Pilot", FormatterUtils.formatSeasonEpisodeTitleForSeries(0, 5, "Pilot"));
        // With season and episode both 0, only the title remains, and an empty title then gives an
        // empty string.
        assertEquals("Pilot", FormatterUtils.formatSeasonEpisodeTitleForSeries(0, 0, "Pilot"));
        assertEquals("", FormatterUtils.formatSeasonEpisodeTitleForSeries(0, 0, ""));
    }

    @Test
    public void eventTimesAreHoursAndMinutes() {
        assertEquals("09:05", FormatterUtils.formatEventTimeStart(at(0, 9, 5)));
        assertEquals("20:15 - 21:45", FormatterUtils.formatEventTimeFrame(at(0, 20, 15), at(0, 21, 45)));
        // A programme over midnight.
        assertEquals("23:30 - 00:40", FormatterUtils.formatEventTimeFrame(at(0, 23, 30), at(1, 0, 40)));
    }

    @Test
    public void separatorJoinsOnlyNonEmptyParts() {
        // Empty and null parts are dropped before joining, so no doubled separator appears.
        assertEquals("Today | 20:15 - 21:45",
                FormatterUtils.addSeparatorToStringList(" | ", "Today", "", null, "20:15 - 21:45"));
        assertEquals("Today", FormatterUtils.addSeparatorToStringList(" | ", "Today", ""));
    }

    @Test
    public void dayIsNamedRelativeToTodayOrByWeekday() {
        assertEquals("Today", DateUtils.getDayOfWeek(mContext, at(0, 0, 0)));
        // The first and last minutes of today both give Today, so the day is judged by calendar
        // date, not by hours from now.
        assertEquals("Today", DateUtils.getDayOfWeek(mContext, at(0, 23, 59)));
        assertEquals("Tomorrow", DateUtils.getDayOfWeek(mContext, at(1, 12, 0)));
        assertEquals("Yesterday", DateUtils.getDayOfWeek(mContext, at(-1, 12, 0)));

        Calendar inThreeDays = Calendar.getInstance();
        inThreeDays.setTimeInMillis(at(3, 12, 0));
        // Three days ahead falls outside the relative names, so the expected text is the
        // platform's weekday name for the default locale.
        assertEquals(inThreeDays.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
                DateUtils.getDayOfWeek(mContext, inThreeDays.getTimeInMillis()));
    }

    @Test
    public void timeOfDayFollowsTheDeviceClockSetting() {
        // TIME_12_24 in the system settings picks the clock, and 24 gives 21:05.
        Settings.System.putString(mContext.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("21:05", DateUtils.formatTime(mContext, at(0, 21, 5)));

        Settings.System.putString(mContext.getContentResolver(), Settings.System.TIME_12_24, "12");
        String twelveHour = DateUtils.formatTime(mContext, at(0, 21, 5));
        // The 12-hour text is checked only at its start and end, leaving room for whatever the
        // locale puts between the time and PM. The text itself is the failure message.
        assertTrue(twelveHour, twelveHour.startsWith("9:05") && twelveHour.endsWith("PM"));
    }
}
