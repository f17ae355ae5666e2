/*
 * Modal date range picker owned by the main MDI window, with a start and an end date/time selector
 * plus OK and Cancel buttons. Every constructor ends in initialize, which builds the components
 * and makes the dialog visible; because the dialog is modal, setVisible blocks and the constructor
 * returns only after the dialog is disposed. By then OK has stored the selectors' values and set
 * accepted, or Cancel has cleared both dates. Callers then read getStartDateTime and
 * getEndDateTime, which return null unless OK was pressed.
 */
package com.obvovel.util.gui;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateRangeUI extends JDialog
{

	private static final long serialVersionUID = -3682478452185613339L;
	private static final Logger log = Logger.getLogger(DateRangeUI.class.getName());
	private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/ObjectTrendPlotWindowDialog";
	private static final int defaultDateRange = 7;
	private static final String defaultTitle = "";
	/**
	 * Default range runs from seven days before construction to the current moment, in the default
	 * zone; constructors that take no dates pass these field values on to initialize.
	 */
	private DateTime startDateTime = new DateTime(new DateTime().minusDays(defaultDateRange));
	private DateTime endDateTime = new DateTime();
	private boolean accepted = false;
	private String title = defaultTitle;
	private static final ResourceBundle language = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	static
	{
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
		    UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	public DateRangeUI()
	{
		super(JemsMDI.instance(), true);
		log.info("Calling default class constructor for DateRangeUI");
		initialize(title, startDateTime, endDateTime);
	}

	public DateRangeUI(DateTime startDateTime, DateTime endDateTime)
	{
		super(JemsMDI.instance(), true);
		log.info("Calling class constructor for DateRangeUI");
		initialize(title, startDateTime, endDateTime);
	}

	public DateRangeUI(String title)
	{
		super(JemsMDI.instance(), true);
		log.info("Calling class constructor for DateRangeUI");
		initialize(title, startDateTime, endDateTime);
	}

	public DateRangeUI(String title, TimeZone timeZone)
	{
		super(JemsMDI.instance(), true);

		// Both ends are taken in the given zone with the second field set to zero, for example
		// 10:15:42.500 becomes 10:15:00.500, and the start is the same time seven days earlier.
		startDateTime = new DateTime(DateTimeZone.forTimeZone(timeZone)).minusDays(
		    defaultDateRange).secondOfMinute().setCopy(0);
		endDateTime = new DateTime(DateTimeZone.forTimeZone(timeZone)).secondOfMinute().setCopy(0);
		initialize(title, startDateTime, endDateTime);

	}

	public DateRangeUI(String title, DateTime startDateTime, DateTime endDateTime)
	{
		super(JemsMDI.instance(), true);
		log.info("Calling class constructr for DateRangeUI");
		initialize(title, startDateTime, endDateTime);
	}

	/**
	 * Fields are assigned before initComponents because the selectors are built from startDateTime
	 * and endDateTime. The returned value is always 0.
	 */
	private int initialize(String title, DateTime startDateTime, DateTime endDateTime)
	{
		log.info("Calling initialize");
		int result = 0;

		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.title = title;

		initComponents();
		// Blocks until the dialog is disposed, since it was created modal.
		setVisible(true);

		return result;
	}

	/**
	 * This method is called from within the constructor to
	 * create the UI components.
	 */
	private void initComponents()
	{
		log.info("Calling initComponents");
		panelContent = new JPanel();
		dateTimeSelectorStart = new edu.norrovo.bsm.common.gui.DateTimeSelector(startDateTime);
		dateTimeSelectorEnd = new edu.norrovo.bsm.common.gui.DateTimeSelector(endDateTime);
		panelBottom = new JPanel();
		panelButton = new JPanel();
		buttonOK = new JButton();
		buttonCancel = new JButton();

		// Closing with the window's close control disposes the dialog without setting accepted, so
		// the getters treat it like a cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		panelContent.setLayout(new java.awt.BorderLayout());

		dateTimeSelectorStart.setTitleString(language.getString("Start_Date_/_Time"));
		panelContent.add(dateTimeSelectorStart, java.awt.BorderLayout.WEST);

		dateTimeSelectorEnd.setTitleString(language.getString("End_Date_/_Time"));
		panelContent.add(dateTimeSelectorEnd, java.awt.BorderLayout.EAST);

		getContentPane().add(panelContent, java.awt.BorderLayout.CENTER);

		panelBottom.setLayout(new java.awt.BorderLayout());

		buttonOK.setText(language.getString("Ok"));
		buttonOK.setMnemonic('O');
		buttonOK.setMaximumSize(new java.awt.Dimension(73, 26));
		buttonOK.setMinimumSize(new java.awt.Dimension(73, 26));
		buttonOK.setPreferredSize(new java.awt.Dimension(80, 26));
		buttonOK.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonOKActionPerformed(evt);
			}
		});

		panelButton.add(buttonOK);

		buttonCancel.setText(language.getString("Cancel"));
		buttonCancel.setMnemonic('C');
		buttonCancel.setPreferredSize(new java.awt.Dimension(80, 26));
		buttonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonCancelActionPerformed(evt);
			}
		});

		panelButton.add(buttonCancel);

		panelBottom.add(panelButton, java.awt.BorderLayout.EAST);

		getContentPane().add(panelBottom, java.awt.BorderLayout.SOUTH);

		// pack runs before setLocationRelativeTo so the dialog is centred on the main window at
		// its final size.
		pack();
		setResizable(false);
		setTitle(title);
		setLocationRelativeTo(JemsMDI.instance());
	}

	public DateTime getEndDateTime()
	{
		log.info("Calling getEndDateTime");
		DateTime result = null;

		// Null unless the user confirmed with OK, whatever endDateTime holds.
		if (accepted)
			result = endDateTime;

		return result;
	}

	public DateTime getStartDateTime()
	{
		log.info("Calling setStartDateTime");
		DateTime result = null;

		if (accepted)
			result = startDateTime;

		return result;
	}

	public boolean isAccepted()
	{
		log.info("Calling isAccepted");
		return accepted;
	}

	private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt)
	{
		log.info("Calling buttonCalcelActionPerformed");
		// Clearing the dates leaves a cancelled dialog holding no range, in addition to the
		// getters returning null while accepted is false.
		startDateTime = null;
		endDateTime = null;
		accepted = false;
		dispose();
	}

	private void buttonOKActionPerformed(java.awt.event.ActionEvent evt)
	{
		log.info("Calling buttonOKActionPerformed");
		// read in the zone the dialog showed the dates in
		startDateTime = dateTimeSelectorStart.getDateTime(startDateTime.getZone());
		// The zone comes from the end date given at construction, so a dialog opened for a given
		// time zone returns its dates in that zone.
		endDateTime = dateTimeSelectorEnd.getDateTime(endDateTime.getZone());
		accepted = true;
		dispose();
	}

	@Override
	public String toString()
	{
		log.info("Calling toString");
		String result = "User didn't make a selection"; //$NON-NLS-1$

		if (accepted)
			result = "Start: " + getStartDateTime().toString() + " End: " + getEndDateTime().toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return result;
	}

	// Variables declaration - do not modify
	private javax.swing.JButton buttonCancel;
	private javax.swing.JButton buttonOK;
	/**
	 * Created in initComponents and read by buttonOKActionPerformed when OK is pressed.
	 */
	private edu.norrovo.bsm.common.gui.DateTimeSelector dateTimeSelectorEnd;
	private edu.norrovo.bsm.common.gui.DateTimeSelector dateTimeSelectorStart;
	private javax.swing.JPanel panelBottom;
	private javax.swing.JPanel panelButton;
	private javax.swing.JPanel panelContent;
	// End of variables declaration
}
