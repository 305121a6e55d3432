/*
 * Holds the two dates that every stateful recurrence tracks: the last time it occurred and an
 * optional end date. Changes to either are announced through a PropertyChangeSupport as bound bean
 * properties. Subclasses add their own properties through getPropertySupport and build their
 * equals and hashCode on top of the ones here. equals ignores milliseconds by zeroing them on the
 * calendars of both sides before comparing.
 */
package tcdc.da4.beans.job.recurrence;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Calendar;

/**
 * Serves as the base of stateful Recurrence structures.
 */
public abstract class AbstractStatefulRecurrence implements RecurrenceWithEnd {

	/**
	 * With nothing stored, each call returns a new Calendar at the epoch that is not kept, so
	 * changing it has no lasting effect. Otherwise the stored Calendar itself is returned, after
	 * being reset to its own time so that its fields are recomputed.
	 */
	public Calendar getLastOccurredOn() {
		if (lastOccurredOn == null) {
			Calendar startOfTime = Calendar.getInstance();
			startOfTime.setTimeInMillis(0L);
			return startOfTime;
		}

		lastOccurredOn.setTimeInMillis(lastOccurredOn.getTimeInMillis());
		return lastOccurredOn;
	}

	public void setLastOccurredOn(Calendar lastOccurredOn) {

		// Zeroes the milliseconds of the value being replaced, or of a throwaway epoch Calendar
		// when none is stored, before it is sent as the event's old value; the new value is stored
		// as given.
		getLastOccurredOn().set(Calendar.MILLISECOND, 0);
		PropertyChangeSupport propertySupport = getPropertySupport();
		Calendar lastOccurredOn1 = this.lastOccurredOn;
		this.lastOccurredOn = lastOccurredOn;
		propertySupport.firePropertyChange("lastOccurredOn", lastOccurredOn1,
				lastOccurredOn);
	}

	/**
	 * The field is transient, so after deserialization it is null and is recreated here; callers
	 * should go through this method rather than the field.
	 */
	protected PropertyChangeSupport getPropertySupport() {
		if (propertySupport == null) {
			propertySupport = new PropertyChangeSupport(this);
		}
		return propertySupport;
	}

	public Calendar getEndsBy() {
		return endsBy;
	}

	public void setEndsBy(Calendar endsBy) {
		PropertyChangeSupport propertySupport = getPropertySupport();
		Calendar endsBy1 = this.endsBy;
		this.endsBy = endsBy;
		propertySupport.firePropertyChange("endsBy", endsBy1, endsBy);
	}

	private Calendar lastOccurredOn = null;
	private Calendar endsBy = null;
	protected transient PropertyChangeSupport propertySupport = new PropertyChangeSupport(
			this);
	private static final long serialVersionUID = 1L;

	public void addPropertyChangeListener(
			PropertyChangeListener observer) {
		getPropertySupport().addPropertyChangeListener(observer);
	}

	public void removePropertyChangeListener(
			PropertyChangeListener observer) {
		getPropertySupport().removePropertyChangeListener(observer);
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (o.getClass() != this.getClass()) {
			return false;
		}
		AbstractStatefulRecurrence castedObj = (AbstractStatefulRecurrence) o;
		// These calls change the millisecond field of both objects' own calendars, not copies.
		clearMillisecondValues(lastOccurredOn);
		clearMillisecondValues(castedObj.lastOccurredOn);
		clearMillisecondValues(endsBy);
		clearMillisecondValues(castedObj.endsBy);

		return (this.lastOccurredOn == null ? castedObj.lastOccurredOn == null
				: this.lastOccurredOn.equals(castedObj.lastOccurredOn))
				&& (this.endsBy == null ? castedObj.endsBy == null : this.endsBy
						.equals(castedObj.endsBy));
	}

	public int hashCode() {
		int hashCode = 1;
		hashCode = 31 * hashCode + 1;
		hashCode = 31 * hashCode
				+ (lastOccurredOn == null ? 0 : lastOccurredOn.hashCode());
		hashCode = 31 * hashCode + (endsBy == null ? 0 : endsBy.hashCode());
		hashCode = 31 * hashCode
				+ (propertySupport == null ? 0 : propertySupport.hashCode());
		return hashCode;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[AbstractStatefulRecurrence:");
		buffer.append(" lastOccurredOn: ");
		buffer.append(lastOccurredOn);
		buffer.append(" endsBy: ");
		buffer.append(endsBy);
		buffer.append(" propertySupport: ");
		buffer.append(propertySupport);
		buffer.append("]");
		return buffer.toString();
	}
	
	protected void clearMillisecondValues(Calendar calendar) {
		if (calendar != null) {
			calendar.set(Calendar.MILLISECOND, 0);
		}
	}
}
