/*
 * Stand-in for the month calendar panel of the nachocalendar library (net.sf.nachocalendar), which
 * no package registry serves. Written from its caller, the schedule editor
 * (ObjectDefScheduleFrame): only the members it uses.
 */
package net.sf.nachocalendar.components;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * Consecutive months, one above the other, each a grid of six weeks of day cells (DayPanel) drawn
 * through the DayRenderer set, under buttons that move all of them a month back or forward. The
 * days are selected with the mouse in the selection mode set and handed back by getValues; a right
 * click on a day of a shown month goes to the right-mouse-button listeners.
 */
public class CalendarPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DateSelectionModel dateSelectionModel = new DateSelectionModel(this);
	private final EventListenerList rightMouseButtonListeners = new EventListenerList();
	/** The first day of the first month shown, at the start of the day. */
	private final Calendar firstMonth = Calendar.getInstance();
	private final JLabel[] monthTitles;
	private final JLabel[][] weekdayTitles;
	private final DayPanel[][] days;
	private int firstDayOfWeek = this.firstMonth.getFirstDayOfWeek();
	private DayRenderer renderer;

	public CalendarPanel(int months) {
		super(new BorderLayout());
		this.firstMonth.set(Calendar.DAY_OF_MONTH, 1);
		this.firstMonth.set(Calendar.HOUR_OF_DAY, 0);
		this.firstMonth.set(Calendar.MINUTE, 0);
		this.firstMonth.set(Calendar.SECOND, 0);
		this.firstMonth.set(Calendar.MILLISECOND, 0);

		JPanel navigation = new JPanel(new BorderLayout());
		navigation.add(monthButton("<", -1), BorderLayout.WEST);
		navigation.add(monthButton(">", 1), BorderLayout.EAST);
		add(navigation, BorderLayout.NORTH);

		JPanel monthsPanel = new JPanel(new GridLayout(months, 1));
		this.monthTitles = new JLabel[months];
		this.weekdayTitles = new JLabel[months][7];
		this.days = new DayPanel[months][42];
		for (int m = 0; m < months; m++) {
			JPanel month = new JPanel(new BorderLayout());
			this.monthTitles[m] = new JLabel("", SwingConstants.CENTER);
			month.add(this.monthTitles[m], BorderLayout.NORTH);
			JPanel grid = new JPanel(new GridLayout(7, 7));
			for (int i = 0; i < 7; i++) {
				this.weekdayTitles[m][i] = new JLabel("", SwingConstants.CENTER);
				grid.add(this.weekdayTitles[m][i]);
			}
			for (int i = 0; i < 42; i++) {
				this.days[m][i] = new DayPanel(this);
				grid.add(this.days[m][i]);
			}
			month.add(grid, BorderLayout.CENTER);
			monthsPanel.add(month);
		}
		add(monthsPanel, BorderLayout.CENTER);
		showMonths();
	}

	private JButton monthButton(String text, final int step) {
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CalendarPanel.this.firstMonth.add(Calendar.MONTH, step);
				showMonths();
			}
		});
		return button;
	}

	/**
	 * Puts the days of the months from firstMonth into the cells, each grid starting on the
	 * first day of the week, and titles the months and weekday columns.
	 */
	private void showMonths() {
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
		Calendar month = (Calendar) this.firstMonth.clone();
		for (int m = 0; m < this.days.length; m++) {
			this.monthTitles[m].setText(monthFormat.format(month.getTime()));
			for (int i = 0; i < 7; i++) {
				this.weekdayTitles[m][i].setText(weekdays[(this.firstDayOfWeek - 1 + i) % 7 + 1]);
			}
			Calendar day = (Calendar) month.clone();
			day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - this.firstDayOfWeek + 7) % 7));
			for (DayPanel dayPanel : this.days[m]) {
				dayPanel.setDay(day.getTime(), day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
				day.add(Calendar.DATE, 1);
			}
			month.add(Calendar.MONTH, 1);
		}
		refresh();
	}

	/**
	 * Sets how days are selected: a ListSelectionModel selection mode.
	 */
	public void setSelectionMode(int selectionMode) {
		this.dateSelectionModel.setSelectionMode(selectionMode);
	}

	/**
	 * Sets the day each week row starts with, a Calendar day-of-week constant.
	 */
	public void setFirstDayOfWeek(int firstDayOfWeek) {
		this.firstDayOfWeek = firstDayOfWeek;
		showMonths();
	}

	public void setRenderer(DayRenderer renderer) {
		this.renderer = renderer;
		refresh();
	}

	DayRenderer getRenderer() {
		return this.renderer;
	}

	/**
	 * Draws all days again, through the renderer.
	 */
	public void refresh() {
		repaint();
	}

	public DateSelectionModel getDateSelectionModel() {
		return this.dateSelectionModel;
	}

	/**
	 * Returns the selected days (Date, each at the start of its day) in ascending order.
	 */
	public Object[] getValues() {
		return this.dateSelectionModel.getSelectedDates();
	}

	/**
	 * Adds a listener for the right-button mouse events on the days of the shown months; the
	 * event's component is the day's DayPanel.
	 */
	public void addDayPanelRightMouseButtonListener(MouseListener listener) {
		this.rightMouseButtonListeners.add(MouseListener.class, listener);
	}

	void fireRightMouseButton(MouseEvent e) {
		for (MouseListener listener : this.rightMouseButtonListeners.getListeners(MouseListener.class)) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				listener.mousePressed(e);
				break;
			case MouseEvent.MOUSE_RELEASED:
				listener.mouseReleased(e);
				break;
			case MouseEvent.MOUSE_CLICKED:
				listener.mouseClicked(e);
				break;
			default:
				break;
			}
		}
	}
}
