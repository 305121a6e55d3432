/*
 * Base for recurrences that repeat every recurrenceInterval units at a fixed hour and minute and
 * may stop at endsBy. nextOccurrence here only moves the last occurrence's date to the stored time
 * of day; subclasses such as Daily add the interval on top. occursBetween relies on whichever
 * override is in use. The time property must be set before nextOccurrence or occursBetween is
 * called, since its hour and minute are read without a null check.
 */
package tcdc.da4.beans.job.recurrence;

import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

public abstract class BoundedRecurrence extends AbstractStatefulRecurrence {

	public BoundedRecurrence() {

		setLastOccurredOn(Calendar.getInstance());
		getLastOccurredOn().getTime().setTime(0L);
	}

	/**
	 * Gets the number of days, months or weeks between occurrences.
	 */
	public int getRecurrenceInterval() {
		return recurrenceInterval;
	}

	public void setRecurrenceInterval(int newRecurrenceInterval) {
		PropertyChangeSupport propertySupport = getPropertySupport();
		int recurrenceInterval = this.recurrenceInterval;
		this.recurrenceInterval = newRecurrenceInterval;
		propertySupport.firePropertyChange("recurrenceInterval",
				recurrenceInterval, newRecurrenceInterval);
	}

	/**
	 * Answers whether the next occurrence falls strictly before upperBound. A bound that is not
	 * after the last occurrence is logged and yields false, and any bound after endsBy yields
	 * false even when the next occurrence itself is earlier. Example: last occurrence 1 March
	 * 09:00, time 09:00, Daily with interval 1 and bound 2 March 10:00 gives 2 March 09:00, which
	 * is before the bound, so the result is true.
	 */
	public boolean occursBetween(Calendar upperBound) {
		if (!upperBound.after(getLastOccurredOn())) {
			log.warn(MessageFormat.format(Messages
					.getString("occursBetween()_called_with_erroneous_date_values"),
					getLastOccurredOn(), upperBound));
			return false;
		}

		Calendar nextOccurence = nextOccurrence();
		nextOccurence.getTime();
		if ((getEndsBy() != null) && (upperBound.after(getEndsBy()))) {
			return false;
		}
		return nextOccurrence().before(upperBound);
	}

	/**
	 * Sets the time at which the recurrence will occur.
	 */
	public void setTime(Calendar newTime) {
		PropertyChangeSupport propertySupport = getPropertySupport();
		Calendar time = this.time;
		this.time = newTime;
		propertySupport.firePropertyChange("time", time, newTime);
	}

	/**
	 * Returns the time at which the occurrence takes place.
	 */
	public Calendar getTime() {
		return time;
	}

	public Calendar nextOccurrence() {
		// Cloned so that setting the hour and minute does not alter the stored last occurrence;
		// the date, seconds and milliseconds are kept from it.
		Calendar result = (Calendar) getLastOccurredOn().clone();
		result.set(Calendar.HOUR_OF_DAY, getTime().get(Calendar.HOUR_OF_DAY));
		result.set(Calendar.MINUTE, getTime().get(Calendar.MINUTE));
		return result;
	}

	public String getDescription() {
		// The resource patterns are filled in with MessageFormat; the first takes the runtime
		// class's toString and the interval.
		String message = MessageFormat.format(Messages
				.getString("with_recurrence"), toString(), new Integer(
				recurrenceInterval));
		if (getEndsBy() != null) {
			message += MessageFormat.format(Messages
					.getString("ending_by_dateandtime"), getEndsBy().getTime());
		} else {
			message += Messages.getString("never_ends");
		}

		if (getLastOccurredOn() != null) {
			message += MessageFormat.format(Messages
					.getString("last_occuring_on_datetime"), getLastOccurredOn()
					.getTime());
		} else {
			message += Messages.getString("not_run_before");
		}

		if (time != null) {
			message += MessageFormat.format(Messages
					.getString("with_time_datetime"), time.getTime());
		}
		return message;
	}

	private int recurrenceInterval = 0;
	private Calendar time;
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(BoundedRecurrence.class);

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[BoundedRecurrence:");
		buffer.append(" recurrenceInterval: ");
		buffer.append(recurrenceInterval);
		buffer.append(" time: ");
		buffer.append(time);
		buffer.append("]");
		return buffer.toString();
	}


	public int hashCode() {
		int hashCode = super.hashCode();
		hashCode = 31 * hashCode + 1;
		hashCode = 31 * hashCode + recurrenceInterval;
		hashCode = 31 * hashCode + (time == null ? 0 : time.hashCode());
		hashCode = 31 * hashCode + (log == null ? 0 : log.hashCode());
		return hashCode;
	}


	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!super.equals(o)) {
			return false;
		}
		if (o == null) {
			return false;
		}
		if (o.getClass() != this.getClass()) {
			return false;
		}
		BoundedRecurrence castedObj = (BoundedRecurrence) o;
		// Milliseconds of both time values are zeroed in place, so fields down to seconds decide
		// equality, as the superclass does for its dates.
		clearMillisecondValues(time);
		clearMillisecondValues(castedObj.time);
		boolean timeEqual = (this.time == null ? castedObj.time == null
				: this.time.equals(castedObj.time));
		boolean recurrenceIntervalEqual = this.recurrenceInterval == castedObj.recurrenceInterval;
		return (recurrenceIntervalEqual && timeEqual);

	}
}
