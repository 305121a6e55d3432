/*
 * Checks JobImpl.canRunNow against fixed March times for a daily 02:00 job last run on March 1 at
 * 02:00. The job should be due at 02:05 the next day but not the same evening, and a job with no
 * recurrence is never due. After one failure it waits getTimeBetweenFailures minutes, and once
 * failures reach getMaximumFailures it is not due.
 */
package tcdc.da4.beans.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import tcdc.da4.beans.job.recurrence.Daily;

/**
 * Job.canRunNow for a due, a not-due and a failed-and-waiting job.
 */
public class JobImplTest {

    private static Calendar at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds, so two calls with equal fields
        // compare equal.
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, minute);
        return c;
    }

    /** Daily at 02:00, last run on March 1st at 02:00. */
    private static Job dailyJob() {
        Daily daily = new Daily();
        daily.setRecurrenceInterval(1);
        daily.setTime(at(1, 2, 0));
        daily.setLastOccurredOn(at(1, 2, 0));
        JobImpl job = new JobImpl();
        job.setRecurrence(daily);
        return job;
    }

    @Test
    public void dueAndNotDue() {
        Job job = dailyJob();
        assertTrue(job.canRunNow(at(2, 2, 5)));
        assertFalse(job.canRunNow(at(1, 23, 0)));
        // A bare JobImpl has no recurrence set and is expected not to be due.
        assertFalse(new JobImpl().canRunNow(at(2, 2, 5)));
    }

    @Test
    public void failedAndWaiting() {
        Job job = dailyJob();
        job.setFailuresSinceLastGoodExecution(1);
        job.setTimeOfLastFailure(at(2, 2, 5).getTimeInMillis());
        assertFalse(job.canRunNow(at(2, 2, 6)));
        // Calendar is lenient by default, so a minute past 59 rolls into the next hour; the wait
        // is taken here in minutes.
        assertTrue(job.canRunNow(at(2, 2, 5 + job.getTimeBetweenFailures())));

        job.setFailuresSinceLastGoodExecution(job.getMaximumFailures());
        assertFalse(job.canRunNow(at(2, 3, 0)));
    }
}
