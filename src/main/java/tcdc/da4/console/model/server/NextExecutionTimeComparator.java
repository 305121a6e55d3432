package tcdc.da4.console.model.server;

import java.util.Calendar;
import java.util.Comparator;

import tcdc.da4.beans.job.Job;

/**
 * Orders jobs by the time of their next occurrence, earliest first.
 */
public class NextExecutionTimeComparator implements Comparator<Job> {
    public int compare(Job one, Job two) {
        Calendar calendarOne = one.getRecurrence().nextOccurrence();
        Calendar calendarTwo = two.getRecurrence().nextOccurrence();
        // If there is no next occurrence, we treat it as if it is executing at
        // Long.MAX_VALUE
        long timeOne =  (calendarOne != null) ? calendarOne.getTimeInMillis() : Long.MAX_VALUE;
        long timeTwo =  (calendarTwo != null) ? calendarTwo.getTimeInMillis() : Long.MAX_VALUE;

        // Compared explicitly rather than by subtraction, because casting a difference of two
        // millisecond longs to int could overflow and flip the sign.
        if (timeOne < timeTwo ) {
            return -1;
        } else if(timeOne > timeTwo ) {
            return 1;
        } else {
            return 0;
        }
    }
}
