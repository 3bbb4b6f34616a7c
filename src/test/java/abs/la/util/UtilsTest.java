/*
 * Pins the default time zone to Europe/Amsterdam for each test and restores the previous one
 * afterwards, so the local-day results of Utils do not depend on the machine. Expected values come
 * from local(), which builds times in that default zone with GregorianCalendar, using zero-based
 * Calendar month constants.
 */
package abs.la.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The date rules the stored dates and the queries rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private TimeZone defaultZone;

    @Before
    public void setZone() {
        // The JVM default zone is global, so it is saved here for restoreZone to put back, or
        // later tests would run in Amsterdam time.
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Months are zero-based, so Calendar.MARCH is 2. Seconds and milliseconds are zero.
     */
    private static long local(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    /**
     * Subtracting a fixed 23 h 59 min from 23:59 would land on 30 March at 23:00, since only 22 h
     * 59 min pass after that midnight.
     */
    @Test
    public void aTimeOfDayMapsToLocalMidnightOfThatDay() {
        // the day summer time starts has 23 hours
        assertEquals(local(2024, Calendar.MARCH, 31, 0, 0), Utils.getDateAtMidnightTimestamp(local(2024, Calendar.MARCH, 31, 23, 59)));
    }

    @Test
    public void dayNumbersCountLocalDaysAcrossMonthEnds() {
        // The two times are 30 minutes before and 15 minutes after local midnight, only 45 minutes
        // apart but on consecutive day numbers.
        long lastOfJanuary = Utils.fromDateToLong(new java.util.Date(local(2024, Calendar.JANUARY, 31, 23, 30)));
        long firstOfFebruary = Utils.fromDateToLong(new java.util.Date(local(2024, Calendar.FEBRUARY, 1, 0, 15)));

        assertEquals(lastOfJanuary + 1, firstOfFebruary);
        // Converting a day number back gives that day's local midnight, and the line after shows
        // the round trip keeps the number.
        assertEquals(local(2024, Calendar.JANUARY, 31, 0, 0), Utils.fromLongToDate(firstOfFebruary - 1L).getTime());
        assertEquals(firstOfFebruary, Utils.fromDateToLong(Utils.fromLongToDate(firstOfFebruary)));
    }

    @Test
    public void dayOfWeekIsTheCalendarDay() {
        // 7 January 2024 was a Sunday: normstockqty1
        assertEquals(Calendar.SUNDAY, Utils.getDayOfWeek(new java.util.Date(local(2024, Calendar.JANUARY, 7, 12, 0))));
        // 13 January 2024, six days after that Sunday, is a Saturday, which Calendar numbers 7
        // where SUNDAY is 1.
        assertEquals(Calendar.SATURDAY, Utils.getDayOfWeek(new java.util.Date(local(2024, Calendar.JANUARY, 13, 12, 0))));
    }
}
