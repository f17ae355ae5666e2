/*
 * Opens an internal editor window on the application desktop for one schedule object, wrapped in
 * an ObjSchedule that every panel, the calendar renderer and the menu actions share. A calendar on
 * the left and split panes holding day type, day schedule and special event tables reflect that
 * object. When the schedule includes a master schedule, the master's panels appear read-only above
 * the local ones. Right-clicking the calendar builds a popup from the current day types that
 * writes per-date or per-weekday assignments into the schedule. Every menu action is one
 * ScheduleAction instance, dispatched on its name; save-and-compile runs on its own thread and
 * reports through the CommRequestor callbacks.
 */
package edu.norrovo.bsm.jEMS.gui.schedule;

import edu.norrovo.bsm.common.comm.CommRequestor;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.WaitingDots;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectSelectorCallback;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.IncludeDepChkFrame;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.ObjectSelectorDialog;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.sf.nachocalendar.CalendarFactory;
import net.sf.nachocalendar.components.CalendarPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Creates a frame and loads a schedule object for editing.
 * 
 */
public class ObjectDefScheduleFrame extends JInternalFrame implements CommRequestor {

	private static final long serialVersionUID = 7L;
	private final static String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/schedule/ObjectDefScheduleFrame";
	/**
	 * Every visible label comes from this bundle, loaded once when the class loads; a missing key
	 * makes getString throw MissingResourceException at the point of use.
	 */
	private final static ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
	private static final Logger log = Logger.getLogger(ObjectDefScheduleFrame.class.getName());
	
	static {
		// Runs once per class load, so a later change to the user's logging setting does not
		// affect frames opened afterwards; log4j's Level.toLevel(String) yields DEBUG for a string
		// it cannot parse.
		UserSettings userSettings = UserSettings.instance();
		Level logLevel = Level.toLevel(userSettings
			.getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL));
		log.setLevel(logLevel);
	}
	
	/**
	 * Creates a new ObjectDefScheduleFrame object
	 * 
	 * @param scheduleObject
	 */
	public ObjectDefScheduleFrame(EmcsObject scheduleObject) {

		log.info("Calling " + "ObjectDefScheduleFrame");
		// Must run before initComponents, which passes these action fields to setAction on the
		// menu items; in the other order the items would receive null actions.
		initActions();
		initComponents();

		// Add this to the root
		JemsMDI.instance().getDesktopPane().add(this);
		try {
			this.setFrameIcon(IconList.ICON_SCHEDULE);
			this.setVisible(true);
			this.setSelected(true);
		} catch (PropertyVetoException e) {
			// A vetoed selection is only logged; the frame stays visible and construction
			// continues.
			log.error("PropertyVetoException caught", e.getCause());
		}

		// This single ObjSchedule is handed to every panel and the calendar renderer below, so an
		// edit made through one panel is what the calendar and the others read on their next
		// refresh.
		this.schedule = new ObjSchedule(scheduleObject);

		// If this is within a master scheduled, get the included schedule
		this.includeSchedule = this.schedule.getIncludeSchedule();

		// Create the day type panel
		this.dayTypePanel = new DayTypePanel(this.schedule, true);
		// The local day type panel is created editable (second argument true), unlike the included
		// master's panel built in masterScheduleChange.
		this.scrollPaneDayType.getViewport().add(this.dayTypePanel);
		this.initDayTypePanel(this.scrollPaneDayType, bundle
			.getString("Day_Type"));

		// Create the day schedule panel
		this.daySchedulePanel = new DaySchedulePanel(this.schedule);
		this.scrollPaneDayTypeSchedule.getViewport()
			.add(this.daySchedulePanel);
		// Fills the day schedule pane from whatever day type is selected in the local panel, or
		// shows the grey placeholder border when nothing is selected yet.
		this.initDaySchedulePanel(this.dayTypePanel, true);

		// Create the special events panel
		this.specialEventPanel = new SpecialEventPanel(this.schedule, true);
		this.scrollSpecialEvents.getViewport().add(this.specialEventPanel);
		this.initSpecialEventPanel(this.scrollSpecialEvents, bundle
			.getString("Special_Events"));

		// Create calendar control
		this.calendarPanel = CalendarFactory.createCalendarPanel(3);
		this.calendarPanel.setSelectionMode(2);
		this.calendarPanel.setFirstDayOfWeek(Calendar.SUNDAY);

		// Include the feature to change background color of special events
		this.masterScheduleChange();
		this.panelCalendar.add(this.calendarPanel, BorderLayout.CENTER);
		// Replaces the 100x30 preferred size given in initComponents, so the following pack()
		// reserves 400x600 for the calendar.
		this.panelCalendar.setPreferredSize(new Dimension(400, 600));

		this.pack();

		// The title takes the form "<Schedule_Editor text> [acronym]", and below " <Read_Only
		// text>" is appended for users without control permission.
		String title = bundle.getString("Schedule_Editor") + " ";
		title += "[" + this.schedule.getEmcsAcronym().toString() + "]";

		// Must come after all panels and the calendar exist, since the listeners are attached
		// directly to calendarPanel, dayTypePanel and specialEventPanel.
		ObjectDefScheduleFrame.this.addListeners();
		this.toggleMenuComponents();
		this.textMessage.setEditable(false);

		// Settings only available to users with full privileges
		if (!Session.instance().getUserPerm().control) {
			this.menuSettings.setEnabled(false);
			this.menuMasterSchedule.setEnabled(false);
			this.menuItemSaveAndCompile.setEnabled(false);
			title += " " + bundle.getString("Read_Only");
		}	// if nonprivileged
		
		this.setTitle(title);
	}	// Constructor
	
	/**
	 * Sets up appropriate frame for a librarized or non-librarized schedule
	 *
	 */
	private void masterScheduleChange() {

		log.info("Calling " + "masterScheduleChange");

		// Called at construction and again after a master schedule is added or removed; each call
		// with a master present builds new included panels and scroll panes, replacing whatever
		// jSplitPane3 and jSplitPane4 held before.
		if (this.includeSchedule == null) {
			// If there is no master schedule, the include & overline panels will
			// be hidden
			jSplitPane3.setTopComponent(this.scrollPaneDayType);
			jSplitPane3.setBottomComponent(null);
			jSplitPane4.setTopComponent(this.scrollSpecialEvents);
			jSplitPane4.setBottomComponent(null);
		} else {
			// If there is a master schedule, show the include & overline panels
			this.includeDayTypePanel = new DayTypePanel(this.includeSchedule, false);
			JScrollPane scrollIncludeDayTypePane = new JScrollPane();
			scrollIncludeDayTypePane.getViewport().add(this.includeDayTypePanel);
			// The border title gets the master's acronym appended, e.g. "<Day_Type text>
			// (MASTER1)", to tell it apart from the local panel below it.
			this.initDayTypePanel(
				scrollIncludeDayTypePane, bundle.getString("Day_Type")
					+ " ("
					+ this.includeSchedule.getEmcsAcronym().toString() + ")");

			jSplitPane3.setTopComponent(scrollIncludeDayTypePane);
			jSplitPane3.setBottomComponent(this.scrollPaneDayType);

			this.includeSpecialEventPanel =
				new SpecialEventPanel(this.includeSchedule, false);
			JScrollPane scrollIncludeSpecialEventPane = new JScrollPane();
			scrollIncludeSpecialEventPane.getViewport().add(this.includeSpecialEventPanel);
			this.initSpecialEventPanel(
				scrollIncludeSpecialEventPane,
				bundle.getString("Special_Events")
					+ " ("
					+ this.includeSchedule.getEmcsAcronym().toString() + ")");

			jSplitPane4.setTopComponent(scrollIncludeSpecialEventPane);
			jSplitPane4.setBottomComponent(this.scrollSpecialEvents);
		}

		// If a master schedule is included, add a menu item for later
		// removal.
		if (this.includeSchedule != null) {
			// setAction also replaces the item's text with the action's name;
			// toggleMenuComponents, called after this, sets the localized text.
			this.menuItemInclude.setAction(this.removeMasterAction);

			// Add a mouse listener as well
			this.includeDayTypePanel.addTableMouseListener(new MouseInputAdapter() {

				public void mousePressed(MouseEvent e) {
					ObjectDefScheduleFrame.this.initDaySchedulePanel(
						ObjectDefScheduleFrame.this.includeDayTypePanel,
						false);
				}
			});
		} else {
			// If it is not actually librarized, then add a menu item for later
			// inclusion.
			this.menuItemInclude.setAction(this.includeMasterAction);
		}
		// Set the associated schedules for the calendar renderer
		this.calendarPanel.setRenderer(
			new JemsScheduleDayRenderer(this.schedule,
				this.includeSchedule));
		this.calendarPanel.refresh();
	}

	/**
	 * This method is called from within the constructor to initialize the
	 * form.
	 */
	private void initComponents() {
		// Builds the fixed Swing layout: calendar on the west, jSplitPane1 in the center and the
		// message area on the south. jSplitPane1 is vertical, with jSplitPane2 on top and
		// jSplitPane4 (special events) below. jSplitPane2 keeps JSplitPane's default horizontal
		// split, with jSplitPane3 (day types) on the left and the day schedule pane on the right.
		popUpMnuCalendar = new javax.swing.JPopupMenu();
		this.mnuChangeDayType = new javax.swing.JMenu();
		this.panelCalendar = new javax.swing.JPanel();
		this.jSplitPane1 = new javax.swing.JSplitPane();
		this.jSplitPane2 = new javax.swing.JSplitPane();
		this.scrollPaneDayTypeSchedule = new javax.swing.JScrollPane();
		this.jSplitPane3 = new javax.swing.JSplitPane();
		this.scrollPaneDayType = new javax.swing.JScrollPane();
		this.jSplitPane4 = new javax.swing.JSplitPane();
		this.scrollSpecialEvents = new javax.swing.JScrollPane();
		this.bottomPanel = new javax.swing.JPanel();
		this.scrollMessage = new javax.swing.JScrollPane();
		this.textMessage = new javax.swing.JTextArea();
		menuMain = new javax.swing.JMenuBar();
		menuFile = new javax.swing.JMenu();
		menuItemSaveAndCompile = new javax.swing.JMenuItem();
		this.menuItemViewSource = new javax.swing.JMenuItem();
		separatorFile2 = new javax.swing.JSeparator();
		menuItemExit = new javax.swing.JMenuItem();
		menuSettings = new javax.swing.JMenu();
		menuItemDefaultStatus = new javax.swing.JMenuItem();
		menuItemIterationFreq = new javax.swing.JMenuItem();
		menuMasterSchedule = new javax.swing.JMenu();
		menuItemInclude = new javax.swing.JMenuItem();
		menuItemDepCheck = new javax.swing.JMenuItem();

		// Placeholder text only; showPopUpCalendarMenu sets the real label before each display.
		this.mnuChangeDayType.setText("Menu");
		this.popUpMnuCalendar.add(this.mnuChangeDayType);

		setBorder(BorderFactory.createEtchedBorder());
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		this.panelCalendar.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("Calendar"),
				TitledBorder.LEFT, TitledBorder.TOP,
				new java.awt.Font("Dialog", Font.PLAIN, 12)));
		this.panelCalendar.setPreferredSize(new java.awt.Dimension(100, 30));
		this.panelCalendar.setLayout(new java.awt.BorderLayout());

		getContentPane().add(this.panelCalendar,BorderLayout.WEST);

		this.jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		this.jSplitPane2.setRightComponent(this.scrollPaneDayTypeSchedule);

		this.jSplitPane3.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		this.scrollPaneDayType.setBorder(null);
		jSplitPane3.setLeftComponent(this.scrollPaneDayType);

		this.jSplitPane2.setLeftComponent(jSplitPane3);

		this.jSplitPane1.setLeftComponent(this.jSplitPane2);

		this.jSplitPane4.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		this.scrollSpecialEvents.setBorder(null);
		this.jSplitPane4.setTopComponent(scrollSpecialEvents);

		this.jSplitPane1.setRightComponent(jSplitPane4);

		getContentPane().add(this.jSplitPane1,BorderLayout.CENTER);

		

		bottomPanel.setMinimumSize(new java.awt.Dimension(15, 15));
		bottomPanel.setPreferredSize(new java.awt.Dimension(15, 60));
		bottomPanel.setLayout(new java.awt.BorderLayout());

		textMessage.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		textMessage.setForeground(new java.awt.Color(0, 0, 255));
		scrollMessage.setViewportView(textMessage);

		bottomPanel.add(scrollMessage,BorderLayout.CENTER);

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		menuFile.setMnemonic('F');
		menuFile.setText(bundle.getString("File"));
		menuFile.setToolTipText(bundle.getString("File"));
		// The action is set first because setAction overwrites the text, tooltip and mnemonic from
		// the action; the localized values set afterwards are the ones shown.
		menuItemSaveAndCompile.setAction(this.saveAndCompileAction);
		menuItemSaveAndCompile.setMnemonic('C');
		menuItemSaveAndCompile.setText(bundle.getString("Save_And_Compile"));
		menuItemSaveAndCompile.setToolTipText(bundle.getString("Save_And_Compile"));
		menuFile.add(menuItemSaveAndCompile);

		this.menuItemViewSource.setAction(this.viewSourceAction);
		this.menuItemViewSource.setMnemonic('V');
		this.menuItemViewSource.setText(bundle.getString("View_Source"));
		this.menuItemViewSource.setToolTipText(bundle.getString("View_Source"));
		this.menuFile.add(this.menuItemViewSource);

		menuFile.add(separatorFile2);

		menuItemExit.setAction(this.exitAction);
		menuItemExit.setMnemonic('X');
		menuItemExit.setText(bundle.getString("Exit"));
		menuItemExit.setToolTipText(bundle.getString("Exit"));
		menuItemExit.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(
						java.awt.event.ActionEvent evt) {
						menuItemExitActionPerformed(evt);
					}
				});

		menuFile.add(menuItemExit);

		menuMain.add(menuFile);

		menuSettings.setMnemonic('S');
		menuSettings.setText(bundle.getString("Settings"));
		menuSettings.setToolTipText(bundle.getString("Settings"));
		menuItemDefaultStatus.setAction(this.defaultStatusAction);
		menuItemDefaultStatus.setMnemonic('D');
		menuItemDefaultStatus.setText(bundle.getString("Default_Status"));
		menuItemDefaultStatus.setToolTipText(bundle.getString("Default_Status"));
		menuSettings.add(menuItemDefaultStatus);

		menuItemIterationFreq.setAction(this.iterationFreqAction);
		menuItemIterationFreq.setMnemonic('I');
		menuItemIterationFreq.setText(bundle.getString("Iteration_Frequency"));
		menuItemIterationFreq.setToolTipText(bundle.getString("Iteration_Frequency"));
		menuSettings.add(menuItemIterationFreq);

		menuMain.add(menuSettings);

		menuMasterSchedule.setMnemonic('M');
		menuMasterSchedule.setText(bundle.getString("Master_Schedule"));
		menuMasterSchedule.setToolTipText(bundle.getString("Master_Schedule"));
		// The include item gets no action here; masterScheduleChange and toggleMenuComponents
		// assign it an action and text once the schedule is known.
		menuMasterSchedule.add(menuItemInclude);

		menuItemDepCheck.setAction(this.includeDepChkAction);
		menuItemDepCheck.setMnemonic('P');
		menuItemDepCheck.setText(bundle.getString("Perform_Dependency_Check"));
		menuItemDepCheck.setToolTipText(bundle.getString("Perform_Dependency_Check"));
		menuMasterSchedule.add(menuItemDepCheck);

		menuMain.add(menuMasterSchedule);

		setJMenuBar(menuMain);

		// Sizes the frame before any schedule panels exist; the constructor packs again after
		// adding them.
		pack();
	}
	/**
	 * Closes the frame from the Exit menu item.
	 */
	private void menuItemExitActionPerformed(
		java.awt.event.ActionEvent evt) {

		// Perform a cleanup and get rid of it
		this.dispose();
	}
	/**
	 * Displays pop-up menu for the calendar
	 * 
	 */
	private void showPopUpCalendarMenu(java.awt.event.MouseEvent evt) {

		log.info("Calling " + "showPopUpCalendarMenu");

		// The popup is rebuilt on every right-click: cleared, then the per-date submenu is put
		// back first so it always heads the menu.
		this.popUpMnuCalendar.removeAll();
		this.popUpMnuCalendar.add(this.mnuChangeDayType);

		// Stored in a field because the menu item listeners created below read it later, when the
		// user picks an item.
		this.selectedDates = this.calendarPanel.getValues();
		if (this.selectedDates.length == 1) {
			GregorianCalendar c = new GregorianCalendar();
			c.setTime((Date) this.selectedDates[0]);
			// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the
			// 0..6 index into dayOfWeekName; e.g. Wednesday is 4, giving index 3.
			this.selDOW = c.get(Calendar.DAY_OF_WEEK) - 1;
			String dowString = ObjSchedule.dayOfWeekName[this.selDOW];
			// The weekday submenu is one reused field; it is only re-added when exactly one date
			// is selected, because a multi-date selection has no single weekday.
			popUpMnuCalendar.add(this.mnuChangeDowDayTypes);
			this.mnuChangeDowDayTypes.setEnabled(true);
			this.mnuChangeDowDayTypes.setText(bundle
				.getString("Change_Day_Type_For_All")
					+ dowString);
			this.buildDayTypeChooserMenuItems(this.mnuChangeDowDayTypes, true);

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0, hence the +1; the label is month/day/year without zero
			// padding, so the ninth day of the first month prints as "1/9/" followed by the year.
			String dateString = month + "/" + day + "/" + year;

			this.mnuChangeDayType.setText(bundle
				.getString("Change_Day_Type_For")
					+ dateString);

			this.buildDayTypeChooserMenuItems(this.mnuChangeDayType, false);
		} else if (this.selectedDates.length > 1) {
			this.mnuChangeDayType.setText(bundle
				.getString("Change_Day_Type_For_Selected_Dates"));
			this.buildDayTypeChooserMenuItems(this.mnuChangeDayType, false);
		} else return;

		// Add a Jmenu item that handles changing the select date to the default
		// Day-Of-Week dayType
		JMenuItem mnuItemDefault = 
				new JMenuItem(bundle.getString("Change_To_Default_Day_Of_Week"));

		this.popUpMnuCalendar.add(new JSeparator());
		this.popUpMnuCalendar.add(mnuItemDefault);
		mnuItemDefault.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {

						// Set the dates to default
						for (int i = 0; i < ObjectDefScheduleFrame.this.selectedDates.length; i++) {
							ObjectDefScheduleFrame.this.schedule.removeUniqueDayType((Date) ObjectDefScheduleFrame.this.selectedDates[i]);
						}
						ObjectDefScheduleFrame.this.calendarPanel.refresh();
						ObjectDefScheduleFrame.this.calendarPanel.getDateSelectionModel()
							.clearSelection();
					}
				});

		// Add a JMenu item that allows special event dates to be created given a date range
		JMenuItem menuItemAddSpecialEvent = new JMenuItem("Add Special Event");
		menuItemAddSpecialEvent.setText(bundle.getString("Add_Special_Event"));
		this.popUpMnuCalendar.add(new JSeparator());
		this.popUpMnuCalendar.add(menuItemAddSpecialEvent);
		menuItemAddSpecialEvent.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {

						ObjectDefScheduleFrame.this.specialEventPanel.addSpecialEvent(
								(Date) ObjectDefScheduleFrame.this.selectedDates[0],
								(Date) ObjectDefScheduleFrame.this.selectedDates[ObjectDefScheduleFrame.this.selectedDates.length - 1]);
						ObjectDefScheduleFrame.this.calendarPanel.refresh();
						ObjectDefScheduleFrame.this.calendarPanel.getDateSelectionModel()
							.clearSelection();
					}
				});

		// Popup the menu
		Point location = new Point(evt.getX(), evt.getY());
		popUpMnuCalendar.show(evt.getComponent(), location.x, location.y);
	}

	/**
	 * Adds menu items for all defined DayTypes for use in the pop-up menu
	 * 
	 */
	private void buildDayTypeChooserMenuItems(JMenu menu,
			boolean changeDOW) {
		// Rebuilt from the schedule's current day types on each popup, so added, renamed or
		// recolored types appear at once; each item carries its type's name and color.
		menu.removeAll();

		Vector<ObjSchedule.DayType> v = this.schedule.getDayTypes();
		for (int i = 0; i < v.size(); i++) {
			ObjSchedule.DayType dt = v.get(i);
			JMenuItem item = new JMenuItem(dt.name);
			item.setBackground(dt.color);
			menu.add(item);
			// Copied into a final local so the anonymous listeners below can capture the day type
			// of this loop pass.
			final ObjSchedule.DayType finalDt = dt;

			// If changing DayOfWeek reference
			if (changeDOW) {
				item.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Assigns the chosen type to slot selDOW of the array returned by
						// getDayOfWeekDayTypes; selDOW was set when the popup opened, e.g. 3 for a
						// Wednesday.
						ObjSchedule.DayType[] array = ObjectDefScheduleFrame.this.schedule.getDayOfWeekDayTypes();
						array[ObjectDefScheduleFrame.this.selDOW] = finalDt;

						ObjectDefScheduleFrame.this.calendarPanel.refresh();
						ObjectDefScheduleFrame.this.calendarPanel.getDateSelectionModel()
							.clearSelection();

					}
				});

			} else {
				item.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Gives every selected date its own day type, overriding the weekday
						// default until the "default" popup item removes it again.
						for (int i = 0; i < ObjectDefScheduleFrame.this.selectedDates.length; i++) {
							ObjectDefScheduleFrame.this.schedule.addUniqueDayType(
								(Date) ObjectDefScheduleFrame.this.selectedDates[i],
								finalDt);
						}
						ObjectDefScheduleFrame.this.calendarPanel.refresh();
						ObjectDefScheduleFrame.this.calendarPanel.getDateSelectionModel()
							.clearSelection();

					}
				});
			}
		}
		return;
	}
	/**
	 * Adds mouse listeners for right clicks to bring up the calendar
	 * selection popup menu
	 * 
	 */
	private void addListeners() {

		// Set the calendar component
		this.calendarPanel.addDayPanelRightMouseButtonListener(new MouseAdapter() {

					JToolTip tip;

					public void mousePressed(
						java.awt.event.MouseEvent evt) {
						if (SwingUtilities.isRightMouseButton(evt))
							showPopUpCalendarMenu(evt);
					}
				});

		// When a change is performed on the DayTypePanel, then notify the
		// calendar to be refreshed
		dayTypePanel.addTableModelListener(new TableModelListener() {

			// Any edit to the local day type table repaints the calendar, whose colors derive from
			// day types, and reloads the day schedule pane for the local selection, editable.
			public void tableChanged(TableModelEvent e) {
				ObjectDefScheduleFrame.this.calendarPanel.refresh();
				ObjectDefScheduleFrame.this.initDaySchedulePanel(
					ObjectDefScheduleFrame.this.dayTypePanel,
					true);
			}
		});
		
		// When a single click is performed on the DayTypePanel, then select the Daytype
		// for the selected name, then populate the DaySchedulePanel
		dayTypePanel.addTableMouseListener(new MouseInputAdapter() {

			// A press anywhere in the local table reloads the day schedule pane from the local
			// panel's selection, replacing any included day type shown there.
			public void mousePressed(MouseEvent e) {
				ObjectDefScheduleFrame.this.initDaySchedulePanel(
					ObjectDefScheduleFrame.this.dayTypePanel,
					true);
			}
		});
		
		// When a special event is added or removed, refresh the calendar
		this.specialEventPanel.addTableModelListener(new TableModelListener() {

					// Special event changes only repaint the calendar; the day schedule pane does
					// not depend on them.
					public void tableChanged(TableModelEvent e) {
						ObjectDefScheduleFrame.this.calendarPanel.refresh();
					}
				});
	}
	/**
	 * Sets the titled border of a day type pane
	 */
	private void initDayTypePanel(JScrollPane pane, String title) {
		pane.setBorder(new javax.swing.border.TitledBorder(null, title,
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog",
						java.awt.Font.PLAIN, 12)));
	}
	/**
	 * Create the day schedule panel.
	 * 
	 * @param panel
	 *            the DayTypePanel
	 * @param isEditable
	 *            is this schedule editable? This will be false for loading
	 *            master/sub schedules
	 */
	private void initDaySchedulePanel(DayTypePanel panel,
			boolean isEditable) {
		// Set the DayType
		ObjSchedule.DayType dt = panel.getSelectedDaytype();
		// With no selection the pane gets a grey border and the generic title, and the schedule
		// panel is handed null; otherwise the border takes the day type's color and name.
		// validate() relays out the frame after the border change.
		if (dt == null) {
			this.scrollPaneDayTypeSchedule.setBorder( BorderFactory.createTitledBorder(
									new LineBorder(new Color(204, 204, 204), 5),
									bundle.getString("Day_Type_Schedule"),
									TitledBorder.LEFT,
									TitledBorder.TOP,
									new java.awt.Font("DIALOG", Font.PLAIN, 12),
									new java.awt.Color(0, 0, 0)));
			this.daySchedulePanel.setDayType(null, isEditable);
		} else {
			this.scrollPaneDayTypeSchedule.setBorder(BorderFactory.createTitledBorder( 
						new LineBorder(dt.color, 5), dt.name,
						TitledBorder.LEFT, TitledBorder.TOP,
						new java.awt.Font("DIALOG", Font.PLAIN, 12),
						new java.awt.Color(0, 0, 0)));
			this.daySchedulePanel.setDayType(dt, isEditable);
		}
		this.validate();
	}
	private void initSpecialEventPanel(JScrollPane pane, String title) {
		pane.setBorder(new TitledBorder(null, title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("Dialog", Font.PLAIN, 12)));
	}
	/**
	 * toggles components between librarized/ not librarized
	 * 
	 */
	private void toggleMenuComponents() {
		// Library schedules may run the dependency check but not include a master; non-library
		// schedules are the reverse.
		if (this.schedule.isLibrary) {
			// libraries can only do dep checks
			this.menuItemDepCheck.setEnabled(true);
			this.menuItemInclude.setEnabled(false);

		} else {
			// not libraries can only include master schedules
			this.menuItemDepCheck.setEnabled(false);
			this.menuItemInclude.setEnabled(true);
		}
		if (this.includeSchedule == null) {
			// The action is assigned before the text because setAction resets the text to the
			// action name; the mnemonic is set last for the same reason.
			this.menuItemInclude.setAction(includeMasterAction);
			this.menuItemInclude.setText(bundle.getString("Add_Master_Schedule"));
		} else {
			this.menuItemInclude.setAction(removeMasterAction);
			this.menuItemInclude.setText(bundle.getString("Remove_Master_Schedule"));
		}
		this.menuItemInclude.setMnemonic('H');
	}
	// Variables declaration - do not modify
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JSplitPane jSplitPane2;
	private javax.swing.JSplitPane jSplitPane3;
	private javax.swing.JSplitPane jSplitPane4;
	private javax.swing.JMenu menuFile;
	private javax.swing.JMenuItem menuItemDefaultStatus;
	private javax.swing.JMenuItem menuItemDepCheck;
	private javax.swing.JMenuItem menuItemExit;
	private javax.swing.JMenuItem menuItemInclude;
	private javax.swing.JMenuItem menuItemIterationFreq;
	private javax.swing.JMenuItem menuItemSaveAndCompile;
	private javax.swing.JMenuItem menuItemViewSource;
	private javax.swing.JMenuBar menuMain;
	private javax.swing.JMenu menuMasterSchedule;
	private javax.swing.JMenu menuSettings;
	private javax.swing.JMenu mnuChangeDayType;
	private javax.swing.JPanel panelCalendar;
	private javax.swing.JPopupMenu popUpMnuCalendar;
	private javax.swing.JScrollPane scrollMessage;
	private javax.swing.JScrollPane scrollPaneDayType;
	private javax.swing.JScrollPane scrollPaneDayTypeSchedule;
	private javax.swing.JScrollPane scrollSpecialEvents;
	private javax.swing.JSeparator separatorFile2;
	private javax.swing.JTextArea textMessage;

	/**
	 * Package-private so the anonymous listeners and the inner classes reach them; the include
	 * panels stay null while no master schedule is included.
	 */
	CalendarPanel calendarPanel;
	DaySchedulePanel daySchedulePanel;
	DayTypePanel dayTypePanel;
	DayTypePanel includeDayTypePanel;
	SpecialEventPanel specialEventPanel;
	SpecialEventPanel includeSpecialEventPanel;

	ObjSchedule schedule;
	/**
	 * Null whenever no master schedule is included; masterScheduleChange and toggleMenuComponents
	 * branch on it, and the add and remove actions reset it.
	 */
	ObjSchedule includeSchedule = null;
	/**
	 * Created once with the frame and reused by each popup, which resets its text and rebuilds its
	 * items.
	 */
	JMenu mnuChangeDowDayTypes = new JMenu();
	/**
	 * Holds the calendar's selected values, cast to Date where read; set on each right-click and
	 * read by the popup item listeners.
	 */
	Object[] selectedDates;
	/**
	 * 0-based weekday index (0 = Sunday) of the single selected date, written by
	 * showPopUpCalendarMenu and read by the weekday submenu items.
	 */
	int selDOW;
	int selYear;
	int selMonth;
	int selDay;
	private JProgressBar progressBar = null;
	/**
	 * Created in communicationStarted and stopped in communicationCompleted, so the started
	 * callback must precede the completed one.
	 */
	WaitingDots dots;

	/**
	 * The result object is cast to String and replaces the "please wait" text in the message area.
	 */
	public void communicationCompleted(Object obj) {

		this.dots.stopRunning();
		this.textMessage.setText((String) obj);
	}
	/**
	 * The frame passes itself as requestor to saveAndCompile on the worker thread started by
	 * ScheduleAction, which is how it receives these callbacks.
	 */
	public void communicationStarted() {
		this.textMessage.setText(bundle
			.getString("Saving_And_Compiling_Schedule_Please_Wait"));
		this.dots = new WaitingDots(this.textMessage);
	}
	/**
	 * Synchronized with removeProgressBar so the bar cannot be added and removed at once; any
	 * existing bar is removed first, so at most one is added at a time. The bar is indeterminate,
	 * so its 0..100 range and value are not shown as progress.
	 */
	public synchronized void addProgressBar(String progressMessage) {
		// If there is a progress bar, remove if first
		if (this.progressBar != null) {
			this.removeProgressBar();
		}
		this.progressBar = new JProgressBar(0, 100);
		this.progressBar.setValue(0);
		this.progressBar.setString(progressMessage);
		this.progressBar.setStringPainted(true);
		this.progressBar.setBorderPainted(true);

		this.progressBar.setIndeterminate(true);

		this.progressBar.setVisible(true);
		this.bottomPanel.add(this.progressBar, BorderLayout.WEST);
		this.bottomPanel.revalidate();
	}
	/**
	 * Takes the bar out of the bottom panel and repaints; the field keeps its reference, so
	 * addProgressBar will remove it again before adding a new one.
	 */
	public synchronized void removeProgressBar() {
		if (this.progressBar != null) {
			this.bottomPanel.remove(this.progressBar);
			this.bottomPanel.repaint();
		}
	}

	private ScheduleAction saveAndCompileAction;
	private ScheduleAction exitAction;
	private ScheduleAction includeDepChkAction;
	private ScheduleAction defaultStatusAction;
	private ScheduleAction iterationFreqAction;
	private ScheduleAction includeMasterAction;
	private ScheduleAction removeMasterAction;
	private ScheduleAction viewSourceAction;

	/**
	 * Each action's name is also its dispatch key: ScheduleAction.actionPerformed tests it with
	 * startsWith, so a renamed action, or a name that begins with another's, would route to a
	 * different branch. The localized menu text set in initComponents does not change these names.
	 */
	private void initActions() {

		// File menu item actions
		this.saveAndCompileAction = new ScheduleAction("SaveAndCompile",
				IconList.ICON_SAVE_AND_COMPILE);
		// F9 triggers save-and-compile while the frame's menu bar is active, even without opening
		// the File menu.
		this.saveAndCompileAction.putValue( Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));

		this.exitAction = new ScheduleAction("Exit");

		// Master schedule item actions
		this.includeDepChkAction = new ScheduleAction("Perform Dependency Check", IconList.ICON_DEPENDENCY_CHECK);

		// Settings menu item actions
		this.iterationFreqAction = new ScheduleAction("Iteration Frequency", null);
		this.defaultStatusAction = new ScheduleAction("Default Status", null);
		this.includeMasterAction = new ScheduleAction("Add Master Schedule", null);
		this.removeMasterAction = new ScheduleAction("Remove Master Schedule", null);
		this.viewSourceAction = new ScheduleAction("View Source", null);
	}

	class ScheduleAction extends AbstractAction {

		private static final long serialVersionUID = 7L;

		ScheduleAction(String name) {
			super(name);
		}
		ScheduleAction(String name, Icon icon) {
			super(name, icon);
		}

		/**
		 * Branches are tested in order and the first name prefix that matches decides the
		 * behavior; a name matching none does nothing.
		 */
		public void actionPerformed(ActionEvent e) {

			if (((String) this.getValue(Action.NAME)).startsWith("SaveAndCompile")) {
				// Runs the save off the event thread so the frame stays responsive; progress and
				// results come back through communicationStarted and communicationCompleted.
				Thread runner = new Thread() {

					public void run() {
						ObjectDefScheduleFrame.this.schedule.saveAndCompile(ObjectDefScheduleFrame.this);

					}
				};
				runner.start();
			} else if (((String) this.getValue(Action.NAME)).startsWith("Exit")) {

			ObjectDefScheduleFrame.this.dispose();

			} else if (((String) this.getValue(Action.NAME)).startsWith("View Source")) {
				new CodeTextFrame(ObjectDefScheduleFrame.this.schedule);
			} else if (((String) this.getValue(Action.NAME)).startsWith("Iteration Frequency")) {

				// The current frequency is offered as the initial choice; cancelling returns null
				// and leaves the value unchanged, and since every choice is a digit string
				// parseInt cannot fail.
				String[] frequencies = new String[] { "10", "20", "30",
						"60", "120", "240", "300" };
				String s = (String) JOptionPane.showInputDialog( 
						ObjectDefScheduleFrame.this,
						bundle
							.getString("Select_schedule_iteration_frequency_in_Seconds"),
						bundle.getString("Iteration_Frequency"),
						JOptionPane.QUESTION_MESSAGE, IconList.ICON_SCHEDULE,
						frequencies,
						String.valueOf(ObjectDefScheduleFrame.this.schedule.iterationFrequency));
				if (s != null)
					ObjectDefScheduleFrame.this.schedule.iterationFrequency =
						Integer.parseInt(s);
			} else if (((String) this.getValue(Action.NAME)).startsWith("Default Status")) {

				ConstantTable table = ConstantTable.instance();
				Vector<String> v = null;
				// The status names offered depend on the schedule type, taken from the constant
				// range between the START and STOP markers, exclusive; any other type returns
				// without showing a dialog.
				switch (ObjectDefScheduleFrame.this.schedule.getScheduleType()) {
				case Protocol.OBJ_ALARM_SCHEDULE:
					v = table.lookupConstantNameByRangeExclusive( 
								"ALARM_SCHEDULE_STATUS_START",
								"ALARM_SCHEDULE_STATUS_STOP");
					break;
				case Protocol.OBJ_GENERIC_SCHEDULE:
					v = table.lookupConstantNameByRangeExclusive( 
							"USER_STATUS_START", "USER_STATUS_STOP");
					break;
				default:
					return;
				}

				// Copied into an array because showInputDialog takes its choices as an Object
				// array.
				String[] userStatus = new String[v.size()];

				for (int i = 0; i < v.size(); i++) {
					userStatus[i] = v.get(i);
				}

				// Preselects the name of the current default status; the chosen name is turned
				// back into its constant value with reverseLookup, and cancel leaves it unchanged.
				String s = (String)JOptionPane.showInputDialog(
					ObjectDefScheduleFrame.this,
					bundle.getString("Select_default_schedule_status"),
					bundle.getString("Default_Status"),
					JOptionPane.QUESTION_MESSAGE,
					IconList.ICON_SCHEDULE,
					userStatus,
					ConstantTable.lookupConstantName(ObjectDefScheduleFrame.this.schedule.defaultStatus));
				if (s != null)
					ObjectDefScheduleFrame.this.schedule.defaultStatus = ConstantTable.reverseLookup( s);

			} else if (((String) this.getValue(Action.NAME)).startsWith("Add Master Schedule")) {

				Point selectorLocation;
				// The selector dialog opens at the Master Schedule menu's screen position and
				// calls back once an object is chosen.
				selectorLocation = ObjectDefScheduleFrame.this.menuMasterSchedule.getLocationOnScreen();

				ObjectSelectorDialog.instance(selectorLocation,
					Protocol.OBJ_CBK,
					new ObjectSelectorCallback() {

						public void callBackAction(EmcsObject object) {

							// Add the schedule to master object
							ObjectDefScheduleFrame.this.includeSchedule = ObjectDefScheduleFrame.this.schedule.addMasterSchedule(object);
							// addMasterSchedule may return null, in which case the layout and menu
							// stay as they were.
							if (ObjectDefScheduleFrame.this.includeSchedule != null) {
								ObjectDefScheduleFrame.this.masterScheduleChange();
								ObjectDefScheduleFrame.this.toggleMenuComponents();
							}
						}
					});
			} 
			else if (((String) this.getValue(Action.NAME)).startsWith("Remove Master Schedule")) {

				// After clearing the master, the layout falls back to the local panels only and
				// the day schedule pane is reloaded from the local selection, since it may still
				// be showing an included day type read-only.
				ObjectDefScheduleFrame.this.schedule.removeMasterSchedule();
				ObjectDefScheduleFrame.this.includeSchedule = null;
				ObjectDefScheduleFrame.this.masterScheduleChange();
				ObjectDefScheduleFrame.this.toggleMenuComponents();
				ObjectDefScheduleFrame.this.initDaySchedulePanel(
						ObjectDefScheduleFrame.this.dayTypePanel,
						true);

			} else if (((String) this.getValue(Action.NAME)).startsWith("Perform Dependency Check")) {
				// Opens a separate frame on the same shared schedule object.
				new IncludeDepChkFrame( ObjectDefScheduleFrame.this.schedule);
			}
		}
	}

	/**
	 * Popups up a frame for viewing the generated source of the scheduler
	 * 
	 */
	private class CodeTextFrame extends JInternalFrame {

		private static final long serialVersionUID = 7L;
		private JTextArea workspace;
		private JButton closeButton;
		private ObjSchedule cb;

		/**
		 * Shows an empty, closable viewer on the desktop first; load() then requests the text and
		 * fills it in asynchronously.
		 */
		public CodeTextFrame( ObjSchedule cb){
			this.cb = cb;
			// Create the base GUI
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			JScrollPane pane = new JScrollPane();
			this.workspace = new JTextArea();
			pane.getViewport().add(this.workspace);
			mainPanel.add(pane, BorderLayout.CENTER);

			// Add a Button to the bottom
			JPanel southPanel = new JPanel();
			southPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			this.closeButton = new JButton();
			this.closeButton.setText(bundle.getString("Close"));
			this.closeButton.setMnemonic('C');
			this.closeButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					CodeTextFrame.this.doDefaultCloseAction();
				}
			});
			southPanel.add(this.closeButton);
			mainPanel.add(southPanel, BorderLayout.SOUTH);


			getContentPane().add(mainPanel);
			this.setResizable(true);
			this.setIconifiable(true);
			this.setMaximizable(true);
			this.setClosable(true);
			this
				.setTitle(this.cb.getEmcsAcronym().toString()
					+ " "
					+ bundle.getString("Source_Code"));
			this.setFrameIcon(IconList.ICON_SCHEDULE);
			this.pack();

			JemsMDI.instance().getDesktopPane().add(this);
			this.setVisible(true);
			this.load();
		}
		public void close() {
			this.dispose();
		}

		/**
		 * Adds request attributes to a clone of the schedule rather than to the shared one, sends
		 * it as a CB_READ packet, and on reply parses the response into that clone on a
		 * low-priority thread before reading the text attribute into the workspace.
		 */
		private void load() {

			// Create a temporary conveyor object
			ObjSchedule cbObject;
			cbObject = (ObjSchedule) this.cb.clone();
			cbObject.addSimpleAtt((short) 9, (short) 2, cbObject.getEmcsObjectID().toString());
			cbObject.addSimpleAtt((short) 68, (short) 0);

			Packet req = null;
			try {
				req = cbObject.createPacket(Protocol.CB_READ);
			} catch (EmcsObject.EmcsObjectException e) {
				log.error("EmcsObjectException caught", e.getCause());
				// If the packet cannot be built the error is only logged and the viewer stays
				// empty.
				return;
			}
			// The request is addressed to the session's component manager.
			req.to = Session.instance().compMgrID;
			Session.instance().sendPacket(req, new ResponseHandler() {

				Packet p;

				public void handleResponse(Packet packet) {
					// The worker thread reads this clone through the field p rather than the
					// packet passed to the handler.
					this.p = (Packet) packet.clone();
					Thread parseRunner = new Thread() {

						public void run() {
							// Any reply command other than 45 is reported through ErrorDialog and
							// the workspace stays empty.
							if (p.cmd != 45) {
								ErrorDialog.showErrorMessage(p);
								return;
							}
							try {
								cbObject.parsePacket(p);
							} catch (EmcsObject.EmcsObjectException e) {
								log.error("EmcsObjectException caught", e.getCause());
								ErrorDialog.showErrorMessage("Bad packet");
								return;
							}
							String sourceCode =
								cbObject.getSimpleAttribute((short) 68);
							// Fixed-width font, non-editable and a grey background mark the text
							// as a read-only listing.
							workspace.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
							workspace.setText(sourceCode);
							workspace.setEditable(false);
							workspace.setBackground(new java.awt.Color(220, 220, 220)); //light grey
						}
					};
					parseRunner.setPriority(Thread.MIN_PRIORITY);
					parseRunner.start();
				}
			});
		}
	}
	/**
	 * Synchronized because notifyAll requires holding this frame's monitor; it wakes any thread
	 * waiting on that monitor.
	 */
	private synchronized void releaseWait() {
		notifyAll();
	}
}	// ObjectDefScheduleFrame
