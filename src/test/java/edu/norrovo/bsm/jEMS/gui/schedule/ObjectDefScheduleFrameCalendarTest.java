/*
 * Exercises the schedule editor's calendar and its day renderer on the seeded schedule 1/65/2
 * after a site session is opened. The first test shows the main window, builds the editor on the
 * event thread and collects the calendar's DayPanel cells in component order. It then sends mouse
 * presses to those cells and checks the editor's selectedDates and menu texts. The second test
 * adds a special event that spans the new year and asks the renderer for the labels of days on
 * either side. Dates go through the system default zone in both directions, so Date and LocalDate
 * agree on the day.
 */
package edu.norrovo.bsm.jEMS.gui.schedule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.SiteSession;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import net.sf.nachocalendar.components.CalendarPanel;
import net.sf.nachocalendar.components.DayPanel;

import org.junit.jupiter.api.Test;


/**
 * The schedule editor's calendar as a user drives it: the seeded schedule is read through the SQL
 * proxy of the site server stand-in, two days are picked with the mouse and a right click opens
 * the editor's day menu.
 */
class ObjectDefScheduleFrameCalendarTest {

	@Test
	void twoPickedDaysReachTheEditorsRightClickMenu() throws Exception {
		SiteSession.open();
		SwingUtilities.invokeAndWait(() -> JemsMDI.instance().setVisible(true));
		// the seeded user status schedule LIBRARY.HVAC.AHU1.OCCSCHED
		EmcsObject scheduleObject = new EmcsObject(new EmcsObjectID(1, 65, 2));
		scheduleObject.setScheduleType(1095);

		ObjectDefScheduleFrame[] editor = new ObjectDefScheduleFrame[1];
		Object[][] picked = new Object[1][];
		List<DayPanel> days = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = new ObjectDefScheduleFrame(scheduleObject);
			// collectDays walks the panel depth first, so a cell's list index follows the
			// calendar's component order.
			collectDays(editor[0].calendarPanel, days);
			// cells 7 to 27 of a month's six weeks always hold days of that month
			press(days.get(10), 0, MouseEvent.BUTTON1);
			// With Ctrl held, the click adds cell 12 to the selection instead of replacing it.
			// Cells 10 and 12 are two days apart, which the assertion checks.
			press(days.get(12), InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
			// The values are taken before the right click, so the comparison below sets the
			// editor's dates against the selection as the user made it.
			picked[0] = editor[0].calendarPanel.getValues();
			press(days.get(12), 0, MouseEvent.BUTTON3);
		});
		assertEquals(2, picked[0].length);
		assertEquals(day(picked[0][0]).plusDays(2), day(picked[0][1]));
		// the editor's right-click listener read the same two days for its menu
		assertArrayEquals(picked[0], editor[0].selectedDates);

		// one picked day: the menu names the date and its weekday after the bundle's text
		Field dayMenu = ObjectDefScheduleFrame.class.getDeclaredField("mnuChangeDayType");
		dayMenu.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			// A plain left click replaces the two-day selection with one day before the right
			// click.
			press(days.get(10), 0, MouseEvent.BUTTON1);
			press(days.get(10), 0, MouseEvent.BUTTON3);
		});
		LocalDate one = day(editor[0].selectedDates[0]);
		// The month is not zero-padded: for example, 5 March 2031 gives "Change Day Type For
		// 3/5/2031".
		assertEquals("Change Day Type For " + one.getMonthValue() + "/" + one.getDayOfMonth() + "/" + one.getYear(),
			((JMenu) dayMenu.get(editor[0])).getText());
		// DayOfWeek prints its enum name, for example "Change Day Type For All WEDNESDAY".
		assertEquals("Change Day Type For All " + one.getDayOfWeek(), editor[0].mnuChangeDowDayTypes.getText());
		SwingUtilities.invokeAndWait(editor[0]::dispose);
	}

	@Test
	void anEventAcrossTheNewYearMarksItsDays() throws Exception {
		EmcsObject scheduleObject = new EmcsObject(new EmcsObjectID(1, 65, 2));
		scheduleObject.setScheduleType(1095);
		SiteSession.open();
		ObjSchedule schedule = new ObjSchedule(scheduleObject);
		ObjSchedule.SpecialEvent event = schedule.new SpecialEvent();
		// The event runs from 30 December 2030 to 2 January 2031, so both 31 December and 1
		// January lie inside it.
		event.start = date(2030, 12, 30);
		event.end = date(2031, 1, 2);
		schedule.getSpecialEventsVector().add(event);
		JemsScheduleDayRenderer renderer = new JemsScheduleDayRenderer(schedule, null);
		String[] texts = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			List<DayPanel> days = new ArrayList<>();
			// A fresh CalendarPanel only supplies a DayPanel component to pass to the renderer;
			// the date is given separately.
			collectDays(new CalendarPanel(1), days);
			texts[0] = ((JLabel) renderer.getDayRenderer(days.get(0), date(2030, 12, 31), null, false, false, true)).getText();
			texts[1] = ((JLabel) renderer.getDayRenderer(days.get(0), date(2031, 1, 1), null, false, false, true)).getText();
		});
		// The renderer shows the day of the month followed by "(Evt)" for each event day.
		assertEquals("31(Evt)", texts[0]);
		assertEquals("1(Evt)", texts[1]);
	}

	private static Date date(int year, int month, int day) {
		// Midnight of the day in the default zone, the same zone day() uses to turn a Date back
		// into a LocalDate.
		return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static LocalDate day(Object date) {
		return ((Date) date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * Adds DayPanels in the order found and does not look inside them, only inside other
	 * containers.
	 */
	private static void collectDays(Container container, List<DayPanel> days) {
		for (Component c : container.getComponents()) {
			if (c instanceof DayPanel) {
				days.add((DayPanel) c);
			} else if (c instanceof Container) {
				collectDays((Container) c, days);
			}
		}
	}

	private static void press(Component day, int keys, int button) {
		// The button mask follows the button. Only BUTTON3 is sent as a popup trigger, pressed
		// once at (5, 5).
		int buttonMask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			keys | buttonMask, 5, 5, 1, button == MouseEvent.BUTTON3, button));
	}
}
