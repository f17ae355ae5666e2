/*
 * Shows a date and a time in two read-only text fields, each beside a button that opens one shared
 * modal dialog. The dialog holds either a JCalendar or three hour/minute/second spinners. The
 * calendar and spinners hold the working value, while the text fields change only when setDateTime
 * runs or the dialog's OK is pressed, and OK rewrites both fields from the current widgets.
 * getDateTime parses the text fields, but getDateTimeGregorianCalendar reads the calendar and
 * spinners directly, so after a Cancel the two can disagree. Construction has to build the
 * components before it installs the spinner models and loads the current time.
 */
package edu.norrovo.bsm.common.gui;

import com.toedter.calendar.JCalendar;

import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * JPanel for easy selection of a date and time.  Two buttons, used to display
 * dialogs for date and time entry, are displayed on the panel (one each).
 * The buttons can be oriented vertically or horizontally.
 * <br>
 * JTextFields are displayed next to the buttons and contain a textual
 * representation of the date or time setting.
 * <br>
 * Date and time can be exchanged with this panel via the following methods:
 * <br>
 * {@link #setDateTime(DateTime)} - sets the date/time of the panel
 * <br>
 * {@link #getDateTime()} - returns the date/time of the panel
 */
public class DateTimeSelector extends JPanel
{
	private static final long serialVersionUID = 100L;
	private static final ResourceBundle language = ResourceBundle.getBundle(
			"edu/norrovo/bsm/common/gui/DateTimeSelector");
	private static final Logger log = Logger.getLogger(DateTimeSelector.class.getName());

	static
	{
		// Runs once at class load; Level.toLevel falls back to DEBUG when the stored name is not a
		// log4j level.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/** Creates new form DateTimeSelector */
	public DateTimeSelector()
	{
		// Leaves the panel showing the current time, which init loads.
		initialize();
	}

	public DateTimeSelector(DateTime dateTime)
	{
		initialize();
		// Replaces the current time that initialize has just loaded.
		setDateTime(dateTime);
	}

	private int initialize()
	{
		// Always 0; the constructors ignore it.
		int result = 0;

		// Order matters: init installs models on spinners that initComponents creates.
		initComponents();
		init();

		return result;
	}

	public void setDateTime(DateTime dateTime)
	{
		// A null dateTime throws here. Hour, minute and second are taken in dateTime's own zone,
		// while the calendar receives the instant as a Date.
		Date date = new Date(dateTime.getMillis());
		spinnerHour.getModel().setValue(dateTime.getHourOfDay());
		spinnerMinute.getModel().setValue(dateTime.getMinuteOfHour());
		spinnerSecond.getModel().setValue(dateTime.getSecondOfMinute());
		jCalendar.setDate(date);
		// Rewrites both text fields, so getDateTime reflects the new value at once.
		setDateTimeTextFields();
	}

	public void setDateTime(GregorianCalendar cal)
	{
		// Only the instant is kept; the DateTime is built in the default zone, whatever zone cal
		// had.
		setDateTime(new DateTime(cal.getTimeInMillis()));
	}

	/**
	 * Returns the date and time based on the current system default timezone.
	 *
	 * @return DateTime in the system default ({@link org.joda.time.DateTimeZone#getDefault()}) timezone
	 */
	public DateTime getDateTime()
	{
		return getDateTime(DateTimeZone.getDefault());
	}

	/**
	 * Returns the date and time based on the passed in timezone.
	 *
	 * @param dateTimeZone (DateTimeZone) the timezone of the date and time
	 * @return DateTime in the given timezone, or null if the text fields cannot be parsed
	 */
	public DateTime getDateTime(DateTimeZone dateTimeZone)
	{
		DateTime result = null;
		// Matches the dateFormat text and the timeFormat text joined by one space; a one-digit day
		// written with "d" still parses under "dd".
		SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

		// The text is read as wall-clock time in dateTimeZone, so the same fields give different
		// instants for different zones.
		format.setTimeZone(dateTimeZone.toTimeZone());
		try
		{
			result = new DateTime(format.parse(
					textDate.getText() + " " + textTime.getText()), dateTimeZone);
		}
		catch (ParseException ex)
		{
			// After logging, the method returns null.
			log.error("ParseException caught", ex.getCause());
		}
		return result;
	}

	public GregorianCalendar getDateTimeGregorianCalendar()
	{

		// The cast fails if JCalendar holds a calendar that is not Gregorian.
		GregorianCalendar cal = (GregorianCalendar) jCalendar.getCalendar();
		int hour = (Integer) spinnerHour.getModel().getValue();
		int minute = (Integer) spinnerMinute.getModel().getValue();
		int second = (Integer) spinnerSecond.getModel().getValue();
		// The spinner values replace the calendar's hour, minute and second; its milliseconds are
		// left unchanged.
		cal.set(GregorianCalendar.HOUR_OF_DAY, hour);
		cal.set(GregorianCalendar.MINUTE, minute);
		cal.set(GregorianCalendar.SECOND, second);
		return cal;
	}

	/**
	 * Toggles only the two dialog buttons; super.setEnabled is not called, so isEnabled keeps its
	 * previous value.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		buttonDate.setEnabled(enabled);
		buttonTime.setEnabled(enabled);
	}

	public void setBorderVisible(boolean borderVisible)
	{
		// True installs the localized default title, replacing any title from setTitleString;
		// false removes the border entirely.
		if (borderVisible)
			setBorder(javax.swing.BorderFactory.createTitledBorder(null, language.getString(
					"Date_/_Time"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", java.awt.Font.ITALIC, 12),
					new java.awt.Color(102, 102, 153)));
		else
			setBorder(null);
	}

	public void setHorizontalOrientation(boolean horiz)
	{
		// Each panel is removed and then re-added under its new BorderLayout constraint: WEST and
		// EAST when horizontal, NORTH and SOUTH otherwise.
		if (horiz)
		{
			remove(panelDate);
			remove(panelTime);
			add(panelDate, BorderLayout.WEST);
			add(panelTime, BorderLayout.EAST);
		}
		else
		{
			remove(panelDate);
			remove(panelTime);
			add(panelDate, BorderLayout.NORTH);
			add(panelTime, BorderLayout.SOUTH);
		}
	}

	private void init()
	{
		// Bounds are 0 to 23 and 0 to 59, with step 1 and initial value 0; the models must exist
		// before setDateTime stores values in them.
		spinnerHour.setModel(new SpinnerNumberModel(0, 0, 23, 1));
		spinnerMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
		spinnerSecond.setModel(new SpinnerNumberModel(0, 0, 59, 1));

		setDateTime(new DateTime());
	}

	/**
	 * Builds the panel and one selectorDialog; the dialog keeps the OK/Cancel bar at SOUTH, and
	 * its centre is filled when a selector is shown.
	 */
	private void initComponents()
	{
		jCalendar = new JCalendar();
		timeSelectPanel = new JPanel();
		labelTime = new JLabel();
		spinnerHour = new JSpinner();
		jLabel2 = new JLabel();
		spinnerMinute = new JSpinner();
		jLabel3 = new JLabel();
		spinnerSecond = new JSpinner();
		jLabel5 = new JLabel();
		selectorDialog = new JDialog();
		panelCommands = new JPanel();
		buttonOK = new JButton();
		buttonCancel = new JButton();
		panelDate = new JPanel();
		jLabel1 = new JLabel();
		textDate = new JTextField();
		buttonDate = new JButton();
		panelTime = new JPanel();
		jLabel4 = new JLabel();
		textTime = new JTextField();
		buttonTime = new JButton();

		timeSelectPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		labelTime.setFont(new Font("Dialog", 0, 12));
		labelTime.setForeground(new Color(102, 102, 153));
		labelTime.setText(language.getString("Time"));
		timeSelectPanel.add(labelTime);

		spinnerHour.setFont(new Font("Dialog", 0, 12));
		timeSelectPanel.add(spinnerHour);

		jLabel2.setForeground(new Color(102, 102, 153));
		jLabel2.setText(":");
		jLabel2.setAlignmentY(0.0F);
		timeSelectPanel.add(jLabel2);

		spinnerMinute.setFont(new Font("Dialog", 0, 12));
		timeSelectPanel.add(spinnerMinute);

		jLabel3.setForeground(new Color(102, 102, 153));
		jLabel3.setText(":");
		timeSelectPanel.add(jLabel3);

		spinnerSecond.setFont(new Font("Dialog", 0, 12));
		timeSelectPanel.add(spinnerSecond);

		jLabel5.setFont(new Font("Dialog", 0, 12));
		jLabel5.setForeground(new Color(102, 102, 153));
		jLabel5.setText("Hr:Min:Sec");
		timeSelectPanel.add(jLabel5);

		selectorDialog.setTitle("");
		// Modal, so setVisible in the show methods blocks until OK or Cancel disposes the dialog.
		selectorDialog.setModal(true);
		selectorDialog.setResizable(false);

		panelCommands.setPreferredSize(new Dimension(198, 36));

		buttonOK.setMnemonic('o');
		buttonOK.setText(language.getString("OK"));
		buttonOK.setPreferredSize(new Dimension(87, 26));
		buttonOK.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonOKActionPerformed(evt);
			}
		});
		panelCommands.add(buttonOK);

		buttonCancel.setMnemonic('c');
		buttonCancel.setText(language.getString("Cancel"));
		buttonCancel.setPreferredSize(new Dimension(87, 26));
		buttonCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				buttonCancelActionPerformed(evt);
			}
		});
		panelCommands.add(buttonCancel);

		selectorDialog.getContentPane().add(panelCommands, BorderLayout.SOUTH);

		// A TitledBorder with an empty title; setTitleString depends on the border being this
		// type.
		setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 12), new java.awt.Color(102, 102, 153)));
		setLayout(new BorderLayout());

		panelDate.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));

		jLabel1.setFont(new Font("Dialog", 0, 12));
		jLabel1.setForeground(new Color(102, 102, 153));
		jLabel1.setText(language.getString("Date"));
		jLabel1.setPreferredSize(new Dimension(30, 16));
		panelDate.add(jLabel1);

		textDate.setEditable(false);
		textDate.setPreferredSize(new java.awt.Dimension(80, 20));
		panelDate.add(textDate);

		// Both button icons are loaded as classpath resources from the images folder next to this
		// class.
		buttonDate.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/common/gui/images/JCalendarColor16.gif")));
		buttonDate.setPreferredSize(new Dimension(25, 25));
		buttonDate.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonDateOnClick(evt);
			}
		});
		panelDate.add(buttonDate);

		add(panelDate, BorderLayout.NORTH);

		panelTime.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));

		jLabel4.setFont(new Font("Dialog", 0, 12));
		jLabel4.setForeground(new Color(102, 102, 153));
		jLabel4.setText(language.getString("Time"));
		jLabel4.setPreferredSize(new Dimension(30, 16));
		panelTime.add(jLabel4);

		textTime.setEditable(false);
		textTime.setPreferredSize(new Dimension(80, 20));
		panelTime.add(textTime);

		buttonTime.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/common/gui/images/schedule_16.gif")));
		buttonTime.setPreferredSize(new Dimension(25, 25));
		buttonTime.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				buttonTimeClick(evt);
			}
		});
		panelTime.add(buttonTime);

		add(panelTime, BorderLayout.SOUTH);
	}

	private void buttonDateOnClick(java.awt.event.ActionEvent evt)
	{
		showDateSelectorDialog();
	}

	private void buttonTimeClick(java.awt.event.ActionEvent evt)
	{
		showTimeSelectorDialog();
	}

	private void showDateSelectorDialog()
	{
		selectorDialog.setTitle(language.getString("Date_Selector"));
		selectorDialog.setLocationRelativeTo(buttonDate);
		// Removing the time panel first, which does nothing if it is absent, leaves only the
		// calendar in the content pane's CENTER slot, where add with no constraint places it.
		selectorDialog.getContentPane().remove(timeSelectPanel);
		selectorDialog.getContentPane().add(jCalendar);
		selectorDialog.pack();
		selectorDialog.setVisible(true);
	}

	private void showTimeSelectorDialog()
	{
		selectorDialog.setTitle(language.getString("Time_Selector"));
		selectorDialog.setLocationRelativeTo(buttonTime);
		// Same swap as the date selector, in reverse.
		selectorDialog.getContentPane().remove(jCalendar);
		selectorDialog.getContentPane().add(timeSelectPanel);
		selectorDialog.pack();
		selectorDialog.setVisible(true);
	}

	private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Only closes the dialog. Calendar and spinner changes made in it stay in the widgets,
		// getDateTimeGregorianCalendar sees them at once, and the next OK from either selector
		// writes them to the text fields.
		selectorDialog.dispose();
	}

	private void buttonOKActionPerformed(ActionEvent evt)
	{
		// Updates both fields no matter which selector was open.
		setDateTimeTextFields();
		selectorDialog.dispose();
	}

	private void setDateTimeTextFields()
	{
		textDate.setText(dateFormat.format(jCalendar.getDate()));

		int hour = (Integer) spinnerHour.getModel().getValue();
		int minute = (Integer) spinnerMinute.getModel().getValue();
		int second = (Integer) spinnerSecond.getModel().getValue();

		// The date part of this calendar is irrelevant because only HH:mm:ss is formatted;
		// spinners at 9, 5 and 7 give "09:05:07".
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(GregorianCalendar.HOUR_OF_DAY, hour);
		cal.set(GregorianCalendar.MINUTE, minute);
		cal.set(GregorianCalendar.SECOND, second);

		textTime.setText(timeFormat.format(cal.getTime()));
	}
	/**
	 * These patterns must stay compatible with the one parsed in getDateTime(DateTimeZone); both
	 * format in the default time zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private JDialog selectorDialog;
	private JPanel panelCommands;
	private JButton buttonOK;
	private JButton buttonCancel;
	private JPanel panelDate;
	private JLabel jLabel1;
	private JTextField textDate;
	private JButton buttonDate;
	private JPanel panelTime;
	private JLabel jLabel4;
	private JTextField textTime;
	private JButton buttonTime;
	private JLabel labelTime;
	private JPanel timeSelectPanel;
	private JCalendar jCalendar;
	private JSpinner spinnerHour;
	private JSpinner spinnerMinute;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JSpinner spinnerSecond;
	private JLabel jLabel5;
	/**
	 * Set only by setTitleString; setBorderVisible(true) changes the shown title without updating
	 * it.
	 */
	private String titleString;

	public void setTitleString(String title)
	{
		// Requires the current border to be a TitledBorder; after setBorderVisible(false) the
		// border is null and the cast below throws.
		this.titleString = title;
		((javax.swing.border.TitledBorder) getBorder()).setTitle(titleString);
	}

	public String getTitleString()
	{
		return titleString;
	}

	/**
	 * Returns the committed text, not any edits still pending in the dialog widgets.
	 */
	public String getDateString()
	{
		return textDate.getText();
	}

	public String getTimeString()
	{
		return textTime.getText();
	}

}
