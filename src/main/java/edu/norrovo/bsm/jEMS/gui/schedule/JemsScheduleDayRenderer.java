package edu.norrovo.bsm.jEMS.gui.schedule;

import edu.norrovo.bsm.jEMS.gui.schedule.ObjSchedule.DayType;
import edu.norrovo.bsm.jEMS.gui.schedule.ObjSchedule.SpecialEvent;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import net.sf.nachocalendar.components.DayPanel;
import net.sf.nachocalendar.components.DayRenderer;

/**
 * Calendar day renderer: a date-specific day type wins, then the weekday day type, then white; the
 * included schedule is consulted only after this schedule for each.
 */
public class JemsScheduleDayRenderer extends JLabel implements DayRenderer
{
	private static final long serialVersionUID = 7L;

	private ObjSchedule schedule;
	private ObjSchedule includeSchedule;
	private DayType[] dayOfWeekArray;
	private DayType[] includeDayOfWeekArray;
	private Vector<SpecialEvent> specialEventVector; 
	private Vector<SpecialEvent> includeSpecialEventVector; 
	/**
	 * One shared Calendar is reused for each rendered day, so rendering has to stay on one thread.
	 */
	private Calendar cal;
	private Color selectedColor;

	public JemsScheduleDayRenderer(ObjSchedule schedule, ObjSchedule includeSchedule)
	{

		this.schedule = schedule;
		dayOfWeekArray = this.schedule.getDayOfWeekDayTypes();
		this.specialEventVector = this.schedule.getSpecialEventsVector();
		if (includeSchedule != null) {
			this.includeSchedule = includeSchedule;
			includeDayOfWeekArray = includeSchedule.getDayOfWeekDayTypes();
			includeSpecialEventVector = includeSchedule.getSpecialEventsVector(); 
		}
		cal = Calendar.getInstance();
		// Fixed background for a selected day, hiding its day type color.
		selectedColor = new Color(102, 102, 153);
		this.setVerticalAlignment(SwingConstants.CENTER);
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setOpaque(true);
	}

	/**
	 * The renderer method.
	 * 
	 * @see DayRenderer#getDayRenderer
	 */
	public Component getDayRenderer(final DayPanel daypanel, final Date day, final Object data, final boolean selected, final boolean working, final boolean enabled)
	{
		cal.setTime(day);
		this.setText(Integer.toString(cal.get(Calendar.DATE)));
		// The tooltip is cleared on the day panel but set on this label below.
		daypanel.setToolTipText(null);
		this.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		if (!enabled)
		{
			this.setBackground(Color.LIGHT_GRAY);
			return this;
		}
		if (selected)
		{
			this.setBackground(selectedColor);
		} else
		{
			DayType dt = lookupUniqueDayType(day);
			if (dt != null)
			{
				this.setBackground(dt.color);
				this.setToolTipText(dt.name);
			} else {
			// DAY_OF_WEEK runs 1 (Sunday) to 7, so dow is 0 to 6 and indexes the weekday arrays;
			// Sunday is 0.
			int dow = cal.get(Calendar.DAY_OF_WEEK) - 1;
				Color c = null;
				dt = getDayOfWeekDayType(dow);
				// -- if we could not find the Daytype, then set the color to the default color.
				if (dt == null) c = Color.WHITE;
				else c = dt.color;
				this.setBackground(c);
			}
		}

		for (int i = 0; i < specialEventVector.size(); i++)
		{
			SpecialEvent evt = (SpecialEvent) specialEventVector.get(i);
			GregorianCalendar startCal = new GregorianCalendar();
			GregorianCalendar endCal = new GregorianCalendar();
			startCal.setTime(evt.start);
			endCal.setTime(evt.end);
			// An event matches each day from its start day to its end day, also across a year end.
			if (dayNumber(startCal) <= dayNumber(cal) && dayNumber(cal) <= dayNumber(endCal))
			{
				// Each matching event appends another "(Evt)", so overlapping events show several.
				this.setText(this.getText() + "(Evt)");
			}
		}
		// Events from the included schedule are added on top of this schedule's; neither list
		// hides the other.
		if (includeSchedule != null) { 
			for (int i = 0; i < includeSpecialEventVector.size(); i++)
			{
				SpecialEvent evt = (SpecialEvent) includeSpecialEventVector.get(i);
				GregorianCalendar startCal = new GregorianCalendar();
				GregorianCalendar endCal = new GregorianCalendar();
				startCal.setTime(evt.start);
				endCal.setTime(evt.end);
				if (dayNumber(startCal) <= dayNumber(cal) && dayNumber(cal) <= dayNumber(endCal))
				{
					this.setText(this.getText() + "(Evt)");
				}
			}
		}
		return this;
	}


	/** The day as year * 1000 + day of year, so that days compare in order across years. */
	private static int dayNumber(Calendar c) {
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * We will look at the Schedule for specific dates, and then we will look to
	 * the included schedule if that was defined.
	 * @param day
	 * @return the matching day type, or null
	 */
	private DayType lookupUniqueDayType(Date day) {
		DayType dt = null;
		dt = schedule.lookupUniqueDayType(day);
		if (dt == null && includeSchedule != null) {
			dt = includeSchedule.lookupUniqueDayType(day);
		}
		return dt;		
	}

	/**
	 * We will look at the Schedule for generic day of week types, and then we will look to
	 * the included schedule if that was defined.
	 * @param dow
	 * @return the matching day type, or null
	 */
	private DayType getDayOfWeekDayType(int dow) {
		DayType dt = null;
		dt = dayOfWeekArray[dow];
		if (dt == null && includeSchedule != null) {
			dt = includeDayOfWeekArray[dow];
		}
		return dt;		
	}

}
