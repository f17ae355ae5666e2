/*
 * Stand-in for the day renderer type of the nachocalendar library (net.sf.nachocalendar), which
 * no package registry serves. Written from its implementation JemsScheduleDayRenderer.
 */
package net.sf.nachocalendar.components;

import java.awt.Component;
import java.util.Date;

/**
 * Supplies the component that draws one day cell of a CalendarPanel.
 */
public interface DayRenderer {

	/**
	 * Returns the component that draws the given day.
	 *
	 * @param daypanel the cell being drawn
	 * @param day the day, at the start of the day
	 * @param data data attached to the day; this calendar attaches none, so it is null
	 * @param selected whether the day is selected
	 * @param working whether the day is a working day (Monday to Friday)
	 * @param enabled whether the day belongs to the month shown (days of the neighbouring months
	 *            that fill the grid are not enabled)
	 */
	Component getDayRenderer(DayPanel daypanel, Date day, Object data, boolean selected,
		boolean working, boolean enabled);
}
