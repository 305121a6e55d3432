/*
 * Daily recurrence: the next occurrence is the last occurrence's date at the configured hour and
 * minute, moved forward recurrenceInterval days and, when weekdaysOnly is set, on past any
 * Saturday or Sunday.
 */
package tcdc.da4.beans.job.recurrence;

import java.beans.PropertyChangeSupport;
import java.util.Calendar;

public class Daily extends BoundedRecurrence {

	/**
	 * Gets whether the recurrence skips Saturdays and Sundays.
	 */
	public boolean getWeekdaysOnly() {
		return this.weekdaysOnly;
	}

	public void setWeekdaysOnly(boolean weekdaysOnly) {
		PropertyChangeSupport propertySupport = getPropertySupport();
		boolean weekdaysOnly1 = this.weekdaysOnly;
		this.weekdaysOnly = weekdaysOnly;
		propertySupport.firePropertyChange("weekdaysOnly", weekdaysOnly1,
				weekdaysOnly);
	}

	public Calendar nextOccurrence() {
		// Example: last occurrence Friday 09:00, time 09:00, interval 1 and weekdaysOnly gives
		// Saturday, then Sunday, then Monday 09:00. An interval of 0 keeps the same date.
		Calendar result = super.nextOccurrence();
		result.add(Calendar.DAY_OF_MONTH, getRecurrenceInterval());
		if (weekdaysOnly) {
			while (result.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
					|| result.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				result.add(Calendar.DAY_OF_WEEK, 1);
			}
			return result;
		} else {
			return result;
		}
	}

	private boolean weekdaysOnly;
	private static final long serialVersionUID = 1L;

	public int hashCode() {
		int hashCode = super.hashCode();
		hashCode = 31 * hashCode + 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		hashCode = 31 * hashCode + (weekdaysOnly ? 1231 : 1237);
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
		Daily castedObj = (Daily) o;
		return (this.weekdaysOnly == castedObj.weekdaysOnly);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[Daily:");
		buffer.append(" weekdaysOnly: ");
		buffer.append(weekdaysOnly);
		buffer.append("], ");
		return buffer.toString();
	}
}
