/*
 * Cron-like recurrence that stores its schedule as bitmasks: one bit per month, weekday, day of
 * month and hour, plus two 30-bit words for the minutes. Boolean-array setters validate input with
 * checkArray and pack it with getMask, and the getters unpack it with getBooleanArrayFromMask.
 * Every change fires a bound property event whose old and new values are the masks as Long values.
 * nextOccurrence steps minute by minute from the last occurrence until matches accepts a minute,
 * which requires all five fields to match at once.
 */
package tcdc.da4.beans.job.recurrence;

import java.util.Calendar;

/**
 * A detailed description of a Recurrence. Occurrences are achieved by setting
 * the appropriate bits in a bitmask for Months, Weekdays, Days, Hours &
 * Minutes.
 */
public class CronRecurrence extends AbstractStatefulRecurrence {

	private static final long serialVersionUID = 1L;
	/**
	 * Bit i set means minute i, for minutes 0 to 29.
	 */
	private long selectedMinutesOne;
	/**
	 * Bit i set means minute 30 + i.
	 */
	private long selectedMinutesTwo;
	/**
	 * Bit h means hour h of the 24-hour clock.
	 */
	private long selectedHours;
	/**
	 * Bit d - 1 means day d of the month, so day 31 is bit 30.
	 */
	private long selectedDays;
	/**
	 * Bit m means Calendar.MONTH value m, with January as bit 0.
	 */
	private long selectedMonths;
	/**
	 * Bit w - 1 means Calendar.DAY_OF_WEEK value w, so Sunday is bit 0 and Saturday is bit 6.
	 */
	private long selectedWeekdays;
	private final static int NUM_DAYS_IN_MONTH = 31;
	private final static int NUM_HOURS_IN_DAY = 24;
	private final static int NUM_MONTHS_IN_YEAR = 12;
	private final static int NUM_DAYS_IN_WEEK = 7;

	public CronRecurrence() {

		setEndsBy(null);
		setLastOccurredOn(Calendar.getInstance());

		// Default schedule is minute 0 of hour 18 on every day, weekday and month, that is 18:00
		// daily.
		boolean[] minutes = new boolean[60];
		minutes[0] = true;
		setSelectedMinutes(minutes);

		boolean[] hours = new boolean[24];
		hours[18] = true;
		setSelectedHours(hours);

		// The full masks are assigned directly, so these three fire no property events.
		selectedDays = ALL_DAYS_OF_MONTH;
		selectedWeekdays = ALL_DAYS;
		selectedMonths = ALL_MONTHS;
	}

	/**
	 * Only the first occurrence after the last one is compared, strictly before upperBound; endsBy
	 * is not consulted here. IllegalArgumentException propagates when the schedule cannot match.
	 */
	public boolean occursBetween(Calendar upperBound) {
		Calendar next = nextOccurrence();
		return next.before(upperBound);
	}
	
	public Calendar nextOccurrence() {		
		// getLastOccurredOn gives the epoch when nothing is stored, so the search then starts from
		// the epoch.
		return nextOccuranceFrom(getLastOccurredOn());
	}

	/**
	 * Any empty mask, or days that none of the selected months has, is rejected because no minute
	 * could ever match and the search below would not end. The search walks one minute at a time
	 * from cal with seconds zeroed, and the result is strictly after cal. Example: from 18:00:30
	 * with only 18:00 selected, 18:00:00 matches but is not after cal, so the result is 18:00 the
	 * next day.
	 */
	private Calendar nextOccuranceFrom(Calendar cal) {
		if ((selectedDays == 0L) || (selectedHours == 0L)
				|| (selectedMonths == 0L) || (selectedWeekdays == 0L)
				|| ((selectedMinutesOne == 0L) && (selectedMinutesTwo == 0L))
				|| (anySelectedDayExists() == false)) {
			throw new IllegalArgumentException(Messages
					.getString("Cannot_get_next_occurance_from") + cal
					+ Messages.getString("one_of_the_days_hours_months_weekdays_or_minutes_fields_is_not_set"));
		}
		
		// Cloned so the walk does not move the caller's calendar.
		Calendar walker = (Calendar) cal.clone();
		
		// We clear out the seconds so that per-minute checks work properly.
		walker.set(Calendar.SECOND, 0);

		// Proceed until we have a calendar that's past the time we're checking
		// the value from.
		while ((matches(walker) == false) || (walker.after(cal) == false)) {
			// Calendar.add rolls each step over into hours, days, months and years. A sparse
			// schedule, such as 29 February only, can take years of minute steps, about 525,600
			// per year.
			walker.add(Calendar.MINUTE, 1);
		}
		return walker;
	}

	/**
	 * Days 1-29 occur in every month (29 February in leap years), day 30 in every month but
	 * February, and day 31 only in January, March, May, July, August, October and December.
	 */
	private boolean anySelectedDayExists() {
		// Bits 0 to 28 are days 1 to 29, bit 29 is day 30 and bit 30 is day 31; each month mask
		// then checks that at least one selected month has that day.
		return ((selectedDays & ((1L << 29) - 1L)) != 0L)
				|| (((selectedDays & (1L << 29)) != 0L) && ((selectedMonths & ~2L) != 0L))
				|| (((selectedDays & (1L << 30)) != 0L) && ((selectedMonths & 0xAD5L) != 0L));
	}

	/**
	 * Checks month, weekday, day, hour and minute in that order and returns false at the first
	 * field whose bit is clear; seconds are ignored. Day of month and weekday must both match, so
	 * Monday with day 1 fires only on a Monday the 1st. Example: Tuesday 14 March at 14:45 needs
	 * bit 2 of selectedMonths, bit 2 of selectedWeekdays, bit 13 of selectedDays, bit 14 of
	 * selectedHours and, because 45 is at least 30, bit 15 of selectedMinutesTwo.
	 */
	boolean matches(Calendar calendar) {

		// Remember, when we're giving the getters in the month, weekday, day
		// and hour methods, the values will be zero-indexed.
		long months = 1 << calendar.get(Calendar.MONTH);
		if ((months & selectedMonths) > 0L) {
			long weekDays = 1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1);
			if ((weekDays & selectedWeekdays) > 0L) {
				long monthDay = 1 << (calendar.get(Calendar.DAY_OF_MONTH) - 1);
				if ((monthDay & selectedDays) > 0L) {
					long hours = 1 << (calendar.get(Calendar.HOUR_OF_DAY));
					if ((hours & selectedHours) > 0L) {
						int currentMinute = calendar.get(Calendar.MINUTE);
						long minute;
						minute = (currentMinute >= 30) ? 1 << (currentMinute - 30)
								: 1 << currentMinute;
						if (currentMinute >= 30) {
							return ((minute & selectedMinutesTwo) > 0L);
						}
						return ((minute & selectedMinutesOne) > 0L);
					}
				}
			}
		}
		return false;
	}

	/**
	 * No description is provided for this recurrence.
	 */
	public String getDescription() {
		return null;
	}

	/**
	 * Counts the bits that value needs by halving it until it reaches zero, and rejects it if that
	 * exceeds expectedLength; entry i of the result is then bit i. Example: value 5 with length 7
	 * needs 3 bits and gives true, false, true followed by four false entries, while 128 needs 8
	 * bits and is rejected for length 7.
	 */
	boolean[] getBooleanArrayFromMask(long value, int expectedLength) {
		int log = 0;
		long workingSpace = value;
		while (workingSpace > 0L) {
			workingSpace /= 2L;
			log++;
		}
		if (log > expectedLength) {
			throw new IllegalArgumentException(Messages.getString("Value_will_not_fit_in_a_bitmask_of_length") + expectedLength + Messages.getString("it_requires_one_of_length") + log);
		}
		boolean[] array = new boolean[expectedLength];
		for (int index = 0; index < expectedLength; index++) {
			long mask = 1 << index;
			array[index] = ((value & mask) > 0L);
		}
		return array;
	}

	/**
	 * Arrays shorter than expectedLength are accepted; the missing high entries count as unset.
	 */
	long getMask(boolean[] sourceArray, int expectedLength) {
		if (sourceArray.length > expectedLength) {
			throw new IllegalArgumentException(Messages.getString("Length_of_source_array") + sourceArray.length + Messages.getString("is_greater_than_number_of_bits_expected") + expectedLength);
		}
		return getMask(sourceArray);
	}

	/**
	 * Packs entry i into bit i, so true, false, true gives 5. The empty case returns before the
	 * do-while, which would otherwise read index 0 of an empty array.
	 */
	long getMask(boolean[] sourceArray) {
		if (sourceArray.length > 32) {
			throw new IllegalArgumentException(
					Messages.getString("Cannot_pass_a_null_source_array_or_one_with_grtr_31_values_in_it"));
		}

		if (sourceArray.length == 0) {
			return 0L;
		}

		long value = 0L;
		int index = 0;
		do {
			long maskValue = sourceArray[index] ? (1L << index) : 0L;
			value |= maskValue;
		} while (++index < sourceArray.length);
		return value;
	}

	public boolean[] getSelectedDays() {
		return getBooleanArrayFromMask(selectedDays, NUM_DAYS_IN_MONTH);
	}

	public boolean[] getSelectedHours() {
		return getBooleanArrayFromMask(selectedHours, NUM_HOURS_IN_DAY);
	}

	public boolean[] getSelectedMinutes() {
		boolean[] minutes = new boolean[60];
		System.arraycopy(getBooleanArrayFromMask(selectedMinutesOne, 30),
				0, minutes, 0, 30);
		System.arraycopy(
				getBooleanArrayFromMask(selectedMinutesTwo, 30), 0, minutes,
				30, 30);
		return minutes;
	}

	public boolean[] getSelectedMonths() {
		return getBooleanArrayFromMask(selectedMonths, NUM_MONTHS_IN_YEAR);
	}

	public boolean[] getSelectedWeekdays() {
		return getBooleanArrayFromMask(selectedWeekdays, NUM_DAYS_IN_WEEK);
	}

	public void setSelectedDays(boolean[] selectedDays) {
		checkArray(selectedDays);
		// Java evaluates arguments left to right, so the old mask is boxed before the assignment
		// inside the second argument replaces it; the other setters rely on the same order. The
		// event is named days, and it is not fired when the two Long values are equal.
		getPropertySupport().firePropertyChange("days",
				new Long(this.selectedDays),
				new Long(this.selectedDays = getMask(selectedDays,
						NUM_DAYS_IN_MONTH)));
	}

	/**
	 * Rejects null and arrays with no true entry, including empty ones, so these setters never
	 * store an empty mask that nextOccuranceFrom would refuse.
	 */
	private void checkArray(boolean[] booleanArray) {
		if (booleanArray == null) {
			throw new IllegalArgumentException(Messages.getString("Cannot_pass_null_for_the_parameter"));
		}
		for (int i = 0; i < booleanArray.length; i++) {
			if (booleanArray[i]) {
				return;
			}
		}
		throw new IllegalArgumentException(Messages.getString("The_parameter_must_contain_at_least_one_element_that_is_set_to_true"));
	}

	public void setSelectedHours(boolean[] selectedHours) {
		checkArray(selectedHours);
		getPropertySupport().firePropertyChange("hours",
				new Long(this.selectedHours),
				new Long(this.selectedHours = getMask(selectedHours,
						NUM_HOURS_IN_DAY)));
	}

	public void setSelectedMinutes(boolean[] selectedMinutes) {
		// Exactly 60 entries are required, one per minute, so each half below is 30 long.
		if (selectedMinutes.length != 60) {
			throw new IllegalArgumentException(Messages.getString("Unable_to_set_the_selected_minutes_the_given_array_has") + selectedMinutes.length + Messages.getString("elements_not_the_expected_60"));
		}

		checkArray(selectedMinutes);

		boolean[] firstHalf = new boolean[30];
		boolean[] secondHalf = new boolean[30];

		System.arraycopy(selectedMinutes, 0, firstHalf, 0, firstHalf.length);
		System.arraycopy(selectedMinutes, firstHalf.length, secondHalf, 0,
				secondHalf.length);

		long oldMinutes = (this.selectedMinutesTwo << 30) | this.selectedMinutesOne;
		this.selectedMinutesOne = getMask(firstHalf, 30);
		this.selectedMinutesTwo = getMask(secondHalf, 30);

		// The event's old and new values hold all 60 minutes, entries 30-59 in the upper bits.
		getPropertySupport().firePropertyChange("minutes",
				new Long(oldMinutes), new Long((selectedMinutesTwo << 30) | selectedMinutesOne));
	}

	/**
	 * Both words become 30 set bits, so the event's new value has bits 0 to 59 set.
	 */
	public void selectAllMinutes() {
		long oldMinutes = (selectedMinutesTwo << 30) | selectedMinutesOne;
		selectedMinutesTwo = ALL_MINUTES;
		getPropertySupport().firePropertyChange(
				"minutes",
				new Long(oldMinutes),
				new Long((selectedMinutesTwo << 30) | (selectedMinutesOne = ALL_MINUTES)));
	}

	public void selectAllHours() {
		getPropertySupport().firePropertyChange("hours",
				new Long(selectedHours),
				new Long(selectedHours = ALL_HOURS));
	}

	public void selectAllDays() {
		getPropertySupport().firePropertyChange("days",
				new Long(selectedDays),
				new Long(selectedDays = ALL_DAYS_OF_MONTH));
	}

	public void selectAllWeekdays() {
		getPropertySupport().firePropertyChange("weekdays",
				new Long(selectedWeekdays),
				new Long(selectedWeekdays = ALL_DAYS));
	}

	public void selectAllMonths() {
		getPropertySupport().firePropertyChange("months",
				new Long(selectedMonths),
				new Long(selectedMonths = ALL_MONTHS));
	}

	public boolean allMinutesSelected() {
		return (this.selectedMinutesOne == ALL_MINUTES)
				&& (this.selectedMinutesTwo == ALL_MINUTES);
	}

	public boolean allHoursSelected() {
		return (this.selectedHours == ALL_HOURS);
	}

	public boolean allWeekdaysSelected() {
		return (this.selectedWeekdays == ALL_DAYS);
	}

	public boolean allDaysOfMonthSelected() {
		return (this.selectedDays == ALL_DAYS_OF_MONTH);
	}

	public boolean allMonthsSelected() {
		return (this.selectedMonths == ALL_MONTHS);
	}

	public void setSelectedMonths(boolean[] selectedMonths) {
		checkArray(selectedMonths);
		getPropertySupport().firePropertyChange("months",
				new Long(this.selectedMonths),
				new Long(this.selectedMonths = getMask(selectedMonths,
						NUM_MONTHS_IN_YEAR)));
	}

	public void setSelectedWeekdays(boolean[] selectedWeekdays) {
		checkArray(selectedWeekdays);
		getPropertySupport().firePropertyChange("weekdays",
				new Long(this.selectedWeekdays),
				new Long(this.selectedWeekdays = getMask(selectedWeekdays,
						NUM_DAYS_IN_WEEK)));
	}

	/**
	 * Each ALL_ constant is 2^n - 1, the n lowest bits set; for example, ALL_DAYS is 127 for seven
	 * weekdays. Math.pow is exact for these powers of two, so the cast loses nothing.
	 */
	private final static long ALL_DAYS = ((long) Math.pow(2,
			NUM_DAYS_IN_WEEK) - 1L);
	private final static long ALL_HOURS = ((long) Math.pow(2,
			NUM_HOURS_IN_DAY) - 1L);
	private final static long ALL_DAYS_OF_MONTH = ((long) Math.pow(2,
			NUM_DAYS_IN_MONTH) - 1L);
	private final static long ALL_MONTHS = ((long) Math.pow(2,
			NUM_MONTHS_IN_YEAR) - 1L);
	private final static long ALL_MINUTES = ((long) Math
			.pow(2, 30) - 1L);

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The superclass compares lastOccurredOn and endsBy, zeroing their milliseconds in place,
		// and already rejects null and other classes.
		if (!super.equals(o)) {
			return false;
		}
		if (o == null) {
			return false;
		}
		if (o.getClass() != this.getClass()) {
			return false;
		}
		CronRecurrence castedObj = (CronRecurrence) o;
		return (this.selectedMinutesOne == castedObj.selectedMinutesOne
				&& this.selectedMinutesTwo == castedObj.selectedMinutesTwo
				&& this.selectedHours == castedObj.selectedHours
				&& this.selectedDays == castedObj.selectedDays
				&& this.selectedMonths == castedObj.selectedMonths && this.selectedWeekdays == castedObj.selectedWeekdays);
	}

	public int hashCode() {
		// The NUM_ and ALL_ constants add the same amount for every instance, so only the masks
		// and the inherited fields make hashes differ.
		int hashCode = super.hashCode();
		hashCode = 31 * hashCode + 1;
		hashCode = 31 * hashCode
				+ (int) (selectedMinutesOne ^ (selectedMinutesOne >>> 32));
		hashCode = 31 * hashCode
				+ (int) (selectedMinutesTwo ^ (selectedMinutesTwo >>> 32));
		hashCode = 31 * hashCode
				+ (int) (selectedHours ^ (selectedHours >>> 32));
		hashCode = 31 * hashCode
				+ (int) (selectedDays ^ (selectedDays >>> 32));
		hashCode = 31 * hashCode
				+ (int) (selectedMonths ^ (selectedMonths >>> 32));
		hashCode = 31 * hashCode
				+ (int) (selectedWeekdays ^ (selectedWeekdays >>> 32));
		hashCode = 31 * hashCode + NUM_DAYS_IN_MONTH;
		hashCode = 31 * hashCode + NUM_HOURS_IN_DAY;
		hashCode = 31 * hashCode + NUM_MONTHS_IN_YEAR;
		hashCode = 31 * hashCode + NUM_DAYS_IN_WEEK;
		hashCode = 31 * hashCode + (int) (ALL_DAYS ^ (ALL_DAYS >>> 32));
		hashCode = 31 * hashCode + (int) (ALL_HOURS ^ (ALL_HOURS >>> 32));
		hashCode = 31 * hashCode
				+ (int) (ALL_DAYS_OF_MONTH ^ (ALL_DAYS_OF_MONTH >>> 32));
		hashCode = 31 * hashCode + (int) (ALL_MONTHS ^ (ALL_MONTHS >>> 32));
		hashCode = 31 * hashCode + (int) (ALL_MINUTES ^ (ALL_MINUTES >>> 32));
		return hashCode;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[CronRecurrence:");
		buffer.append(" selectedMinutesOne: ");
		buffer.append(selectedMinutesOne);
		buffer.append(" selectedMinutesTwo: ");
		buffer.append(selectedMinutesTwo);
		buffer.append(" selectedHours: ");
		buffer.append(selectedHours);
		buffer.append(" selectedDays: ");
		buffer.append(selectedDays);
		buffer.append(" selectedMonths: ");
		buffer.append(selectedMonths);
		buffer.append(" selectedWeekdays: ");
		buffer.append(selectedWeekdays);
		buffer.append(" NUM_DAYS_IN_MONTH: ");
		buffer.append(NUM_DAYS_IN_MONTH);
		buffer.append(" NUM_HOURS_IN_DAY: ");
		buffer.append(NUM_HOURS_IN_DAY);
		buffer.append(" NUM_MONTHS_IN_YEAR: ");
		buffer.append(NUM_MONTHS_IN_YEAR);
		buffer.append(" NUM_DAYS_IN_WEEK: ");
		buffer.append(NUM_DAYS_IN_WEEK);
		buffer.append(" ALL_DAYS: ");
		buffer.append(ALL_DAYS);
		buffer.append(" ALL_HOURS: ");
		buffer.append(ALL_HOURS);
		buffer.append(" ALL_DAYS_OF_MONTH: ");
		buffer.append(ALL_DAYS_OF_MONTH);
		buffer.append(" ALL_MONTHS: ");
		buffer.append(ALL_MONTHS);
		buffer.append(" ALL_MINUTES: ");
		buffer.append(ALL_MINUTES);
		buffer.append("]");
		return buffer.toString();
	}
}
