/*
 * Stand-in for the day cell of the nachocalendar library (net.sf.nachocalendar), which no package
 * registry serves. Written from its callers in the schedule editor (JemsScheduleDayRenderer,
 * ObjectDefScheduleFrame's right-click listener).
 */
package net.sf.nachocalendar.components;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * One day cell of a CalendarPanel, drawn through the panel's DayRenderer. A left press selects the
 * day (Ctrl adds or removes it, Shift selects the range from the last day pressed); a right-button
 * event goes to the panel's right-mouse-button listeners. Days of the neighbouring months take no
 * clicks.
 */
public class DayPanel extends JComponent {

	private static final long serialVersionUID = 1L;

	private final CalendarPanel calendar;
	private final CellRendererPane rendererPane = new CellRendererPane();
	private final Calendar cal = Calendar.getInstance();
	private Date day;
	private boolean inMonth;

	DayPanel(CalendarPanel calendar) {
		this.calendar = calendar;
		add(this.rendererPane);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	void setDay(Date day, boolean inMonth) {
		this.day = day;
		this.inMonth = inMonth;
	}

	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (!this.inMonth) {
			return;
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			this.calendar.fireRightMouseButton(e);
		} else if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e)) {
			this.calendar.getDateSelectionModel().select(this.day, e.isControlDown(), e.isShiftDown());
		}
	}

	protected void paintComponent(Graphics g) {
		DayRenderer renderer = this.calendar.getRenderer();
		if (renderer == null || this.day == null) {
			return;
		}
		this.cal.setTime(this.day);
		int dow = this.cal.get(Calendar.DAY_OF_WEEK);
		Component c = renderer.getDayRenderer(this, this.day, null,
			this.calendar.getDateSelectionModel().isSelected(this.day),
			dow != Calendar.SATURDAY && dow != Calendar.SUNDAY, this.inMonth);
		this.rendererPane.paintComponent(g, c, this, 0, 0, getWidth(), getHeight(), true);
	}
}
