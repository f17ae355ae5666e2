/*
 * Stand-in for the factory of the nachocalendar library (net.sf.nachocalendar), which no package
 * registry serves. Written from its one caller, the schedule editor (ObjectDefScheduleFrame).
 */
package net.sf.nachocalendar;

import net.sf.nachocalendar.components.CalendarPanel;

/**
 * Creates the calendar components.
 */
public class CalendarFactory {

	/**
	 * Creates a calendar panel showing the given number of consecutive months, one above the
	 * other, starting with the current month.
	 */
	public static CalendarPanel createCalendarPanel(int months) {
		return new CalendarPanel(months);
	}
}
