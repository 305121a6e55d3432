/*
 * Checks nextOccurrence for Hourly, MonthlyByDate and CronRecurrence from a set last run, and the
 * text Messages gives for a missing key. Each expected time is built by at() in 2024 with seconds
 * and milliseconds cleared, so Date comparisons are exact.
 */
package tcdc.da4.beans.job.recurrence;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * Next run of Hourly and MonthlyByDate from a known last run.
 */
public class RecurrenceTest {

    private static Calendar at(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, month, day, hour, minute);
        return c;
    }

    @Test
    public void hourly() {
        Hourly hourly = new Hourly();
        hourly.setRecurrenceInterval(3);
        hourly.setTime(at(Calendar.JANUARY, 1, 7, 45));
        hourly.setLastOccurredOn(at(Calendar.MAY, 10, 22, 45));
        // Every 3 hours from May 10 at 22:45 crosses midnight: 22:45 plus 3 h gives May 11 at
        // 01:45, keeping the minute.
        assertEquals(at(Calendar.MAY, 11, 1, 45).getTime(), hourly.nextOccurrence().getTime());
    }

    @Test
    public void monthlyByDate() {
        MonthlyByDate monthly = new MonthlyByDate();
        monthly.setRecurrenceInterval(1);
        monthly.setDayOfMonth(15);
        monthly.setTime(at(Calendar.JANUARY, 1, 6, 30));
        monthly.setLastOccurredOn(at(Calendar.JANUARY, 15, 6, 30));
        // Monthly on the 15th: January 15 plus one month gives February 15 at the same time of
        // day.
        assertEquals(at(Calendar.FEBRUARY, 15, 6, 30).getTime(), monthly.nextOccurrence().getTime());

        monthly.setDayOfMonth(31);
        monthly.setRecurrenceInterval(3);
        // Day 31 every 3 months from January 15 lands in April, which has 30 days, so the date is
        // expected to be clamped to April 30.
        assertEquals(at(Calendar.APRIL, 30, 6, 30).getTime(), monthly.nextOccurrence().getTime());
    }

    /**
     * Day 31 picked with February alone never comes: refused at once rather than searched forever.
     */
    @Test(expected = IllegalArgumentException.class, timeout = 10000)
    public void cronDayThatNeverComes() {
        CronRecurrence cron = new CronRecurrence();
        // The arrays are 0-based, so index 30 is day 31; with only February selected, the timeout
        // fails the test if nextOccurrence loops instead of throwing.
        boolean[] days = new boolean[31];
        days[30] = true;
        cron.setSelectedDays(days);
        boolean[] months = new boolean[12];
        months[Calendar.FEBRUARY] = true;
        cron.setSelectedMonths(months);
        cron.setLastOccurredOn(at(Calendar.JANUARY, 1, 0, 0));
        cron.nextOccurrence();
    }

    @Test
    public void missingMessageKey() {
        // An unknown key comes back wrapped in exclamation marks, while a known key gives its
        // bundle text.
        assertEquals("!no_such_key!", Messages.getString("no_such_key"));
        assertEquals("Cannot pass null for the parameter", Messages.getString("Cannot_pass_null_for_the_parameter"));
    }
}
