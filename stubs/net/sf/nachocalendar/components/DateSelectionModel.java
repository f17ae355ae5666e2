/*
 * Stand-in for the date selection model of the nachocalendar library (net.sf.nachocalendar), which
 * no package registry serves. Written from its caller, the schedule editor
 * (ObjectDefScheduleFrame), which clears it through CalendarPanel.getDateSelectionModel().
 */
package net.sf.nachocalendar.components;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ListSelectionModel;

/**
 * The days selected in a CalendarPanel, each at the start of its day, in ascending order. The
 * selection mode is one of ListSelectionModel's: a single day, a single range of days or any
 * number of ranges.
 */
public class DateSelectionModel {

	private final SortedSet<Date> selected = new TreeSet<Date>();
	private final Component view;
	private int selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	/** The day last pressed, where a Shift range starts. */
	private Date anchor;

	DateSelectionModel(Component view) {
		this.view = view;
	}

	/**
	 * Unselects all days.
	 */
	public void clearSelection() {
		this.selected.clear();
		this.anchor = null;
		this.view.repaint();
	}

	void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
		clearSelection();
	}

	/**
	 * Selects a pressed day. Without keys it becomes the only selected day; with toggle (Ctrl) it
	 * is added or removed in the multiple-interval mode; with extend (Shift) the days from the
	 * anchor to it are selected, added to the selection when toggle is also held in the
	 * multiple-interval mode.
	 */
	void select(Date day, boolean toggle, boolean extend) {
		boolean keep = toggle && this.selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		boolean wasSelected = this.selected.contains(day);
		if (!keep) {
			this.selected.clear();
		}
		if (extend && this.anchor != null && this.selectionMode != ListSelectionModel.SINGLE_SELECTION) {
			Calendar c = Calendar.getInstance();
			c.setTime(day.before(this.anchor) ? day : this.anchor);
			Date last = day.before(this.anchor) ? this.anchor : day;
			for (; !c.getTime().after(last); c.add(Calendar.DATE, 1)) {
				this.selected.add(c.getTime());
			}
		} else {
			if (keep && wasSelected) {
				this.selected.remove(day);
			} else {
				this.selected.add(day);
			}
			this.anchor = day;
		}
		this.view.repaint();
	}

	boolean isSelected(Date day) {
		return this.selected.contains(day);
	}

	Date[] getSelectedDates() {
		return this.selected.toArray(new Date[0]);
	}
}
