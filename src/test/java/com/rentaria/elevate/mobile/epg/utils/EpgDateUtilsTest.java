/*
 * Stores two days of EPG history and three of future in SharedPreferencesUtil. It then checks that
 * EpgDateUtils turns them into a start, an end, a list of dates and half-hour labels, all aligned
 * to local midnights. The end falls at the midnight after the last future day, so the span covers
 * six days.
 */
package com.rentaria.elevate.mobile.epg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The guide spans whole days, from the day the EPG history reaches back to to the day the EPG
 * future reaches; its dates and time line labels follow from that span.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgDateUtilsTest {

    @Test
    public void guideRunsFromTheHistoryDayToTheEndOfTheFutureDay() {
        SharedPreferencesUtil.get().saveMaxEPGHistoryMinutes((int) TimeUnit.DAYS.toMinutes(2));
        SharedPreferencesUtil.get().saveMaxEPGFutureMinutes((int) TimeUnit.DAYS.toMinutes(3));

        long start = EpgDateUtils.getTimelineStartTime();
        long end = EpgDateUtils.getTimelineEndTime();
        // With 2 days back and 3 forward, start is 00:00 two days ago. End is 00:00 four days
        // ahead, which closes day +3. The dates run over days -2 to +3, six in all.
        assertEquals(dayStart(-2), start);
        assertEquals(dayStart(4), end);
        assertEquals(dayStart(0), EpgDateUtils.getDateStartDay().getTime());

        List<Date> dates = EpgDateUtils.getEpgDates();
        assertEquals(6, dates.size());
        for (int i = 0; i < dates.size(); i++) {
            assertEquals(dayStart(i - 2), dates.get(i).getTime());
        }

        List<Long> labels = EpgDateUtils.buildTimelineDataSet();
        assertEquals(start, (long) labels.get(0));
        for (int i = 1; i < labels.size(); i++) {
            assertEquals(TimeUnit.MINUTES.toMillis(30), labels.get(i) - labels.get(i - 1));
        }
        long last = labels.get(labels.size() - 1);
        // The last label falls before the end, and one more step reaches it. Over six 24-hour days
        // that makes 288 labels, the last at 23:30 on day +3.
        assertTrue(last < end && last + TimeUnit.MINUTES.toMillis(30) >= end);
    }

    /** 00:00 of the day that many days from today. */
    private static long dayStart(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
