/*
 * Pins the default time zone to Asia/Kolkata before each test and restores the saved one after, so
 * InfogeonUtil's results can be compared with java.time values built in the same zone. The tests
 * check date strings against the first and last second of their day, today's fixed points and
 * day-difference labels, and StopWatch timing under Robolectric's shadowed system clock.
 */
package garmevo.infogeonlib.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

/** The Unix-seconds day rules that the submission counts, due-date filters and home cards rest on. */
@RunWith(RobolectricTestRunner.class)
public class InfogeonUtilTest {

    /**
     * Asia/Kolkata has no daylight saving, so every local day here is exactly 86400 seconds.
     */
    private static final ZoneId ZONE = ZoneId.of("Asia/Kolkata");
    private TimeZone saved;

    @Before
    public void setZone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void dateWindowsAreWholeLocalDaysInSeconds() {
        long start = LocalDate.of(2024, 3, 5).atStartOfDay(ZONE).toEpochSecond();
        assertEquals(start, InfogeonUtil.getUnixTimeFromDate("05-03-2024"));
        // The last second of the day is start + 86399, one second before the next midnight.
        assertEquals(start + 86399, InfogeonUtil.getLastUnixTimeFromDate("05-03-2024"));
        // "0" is the callers' "from the beginning"
        assertEquals(0, InfogeonUtil.getUnixTimeFromDate("0"));
        // the lead date picker writes yyyy-M-d, and the lead screen shows a stored date that way
        assertEquals(start, InfogeonUtil.getUnixTimeFromDate("2024-3-5"));
        // One hour into the day formats as year-month-day without zero padding.
        assertEquals("2024-3-5", InfogeonUtil.getDateByYear(String.valueOf(start + 3600)));
    }

    @Test
    public void todaysWindowsSurroundNow() {
        long now = InfogeonUtil.getLongUnixTime();
        long today = LocalDate.now(ZONE).atStartOfDay(ZONE).toEpochSecond();
        assertEquals(today, InfogeonUtil.getMorningStartUnixTime());
        assertEquals(String.valueOf(today), InfogeonUtil.startOfDayTimeStamp());
        // Midday is the start of today plus twelve hours.
        assertEquals(today + 12 * 3600, InfogeonUtil.getMorningUnixTime());
        assertTrue(InfogeonUtil.getMorningUnixTime() < InfogeonUtil.getAfternoonUnixTime());
        assertEquals(today + 86400, InfogeonUtil.getMorningNextDayStartUnixTime());
        assertTrue(today <= now && now < today + 86400);
        assertEquals("Today", InfogeonUtil.getTimeDifferenceInDays(String.valueOf(now)));
        // One minute before today's midnight already reads as a whole day.
        assertEquals("1 day", InfogeonUtil.getTimeDifferenceInDays(String.valueOf(today - 60)));
    }

    @Test
    public void viewingTimeCountsOnlyRunningSecondsAndShowsAsText() {
        StopWatch sw = new StopWatch();
        sw.start();
        // The watch reads the shadowed clock, so advancing it stands for time passing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        sw.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        // A second pause and, below, a second resume change nothing: 5 running seconds before the
        // pause plus 3 after the resume give 8, and the 100 paused seconds are not counted.
        sw.pause();
        sw.resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        sw.resume();
        assertEquals(8, sw.getTimeDifference());
        // Zero seconds gives an empty label rather than "0 sec".
        assertEquals("", InfogeonUtil.getDocumentViewingTime(0));
        assertEquals("1 min 30 sec", InfogeonUtil.getDocumentViewingTime(90));
    }
}
