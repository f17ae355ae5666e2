/*
 * Builds a Swing panel that shows and edits the state, lock, object key, user key and input/output
 * values of a schedule object. FieldInformationFrame drives it through the FieldInfoHandler
 * methods. setReadRequest queues attribute reads on an EmcsObject, parseReadResponse copies the
 * returned attributes into the radio buttons and labels, and setWriteRequest turns the current
 * selections back into attribute writes. The state radio buttons and the Enter key in the input
 * field call fiFrame.set() to commit right away. Virtual generic schedules and alarm schedules get
 * a fully disabled panel and are skipped when loading values.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.TextFieldFocusSelectAll;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Lays out five areas on a GridBagLayout: an input/output value strip, a state group, and three
 * four-level groups (object lock, user key, object key). Each level group holds Normal, Medium,
 * High and Lockout buttons.
 */
public class FieldInfoSchedulePanel extends JPanel implements FieldInfoHandler {

	private static final long serialVersionUID = 7L;

	/**
	 * Localized strings for every label, border title and error dialog, looked up by key.
	 */
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoSchedulePanel");
	private static final Logger log = Logger.getLogger(FieldInfoSchedulePanel.class.getName());
	ConstantTable constantTable;

	/**
	 * Numeric state codes, looked up by constant name in the constructor. getState and setState
	 * compare against them. For static schedules the constructor returns before the lookup, so
	 * they stay 0.
	 */
	private int active;
	private int deactive;
	private int resume;
	private int shutdown;
	private int restart;
	private int stop;

	/**
	 * Owning frame; its set() commits the panel's values and is called from the state buttons and
	 * from the Enter key.
	 */
	FieldInformationFrame fiFrame;

	static {
		// Runs once at class load and applies the user's logging-level setting to this class's
		// logger; log4j's Level.toLevel(String) falls back to DEBUG when the text is not a level
		// name.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
				UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * Builds the components, then either disables everything for a static schedule or wires up
	 * groups, permissions and commit listeners.
	 */
	public FieldInfoSchedulePanel(FieldInformationFrame fiFrame, EmcsObject workingObject) {
		log.info("Calling FieldInfoSchedulePanel");
		this.fiFrame = fiFrame;
		constantTable = ConstantTable.instance();

		// Must come first: both the static-schedule branch and the wiring below dereference the
		// components it creates.
		initComponents();

		// Change enable elements based in object type
		switch (workingObject.getScheduleType()) {
		case Protocol.OBJ_GENERIC_SCHEDULE: {
			// A virtual generic schedule (getIsVirtual() of 1 or more) gets the disabled panel; a
			// value of 0 breaks out and continues with normal setup.
			if (workingObject.getIsVirtual() > 0) {
				// If object is just a virtual composite, then is incorrect to
				// change state.
				setPanelForStaticSchedule();
				return;
			}
			break;
		}
		// Alarm schedules always return early with the disabled panel, so none of the groups or
		// listeners below exist for them.
		case Protocol.OBJ_ALARM_SCHEDULE: {
			// If object is a Sequence in a callback, then it cannot receive a state
			setPanelForStaticSchedule();
			return;
		}
		default:
			break;
		}

		// Select the whole text when the field gains focus
		textInputValueData.addFocusListener(new TextFieldFocusSelectAll());

		// State codes are resolved by name through ConstantTable, so the panel compares against
		// whatever numbers the table maps these names to.
		active = ConstantTable.reverseLookup("STATE_ACTIVE");
		deactive = ConstantTable.reverseLookup("STATE_DEACTIVE");
		resume = ConstantTable.reverseLookup("STATE_RESUMED");
		shutdown = ConstantTable.reverseLookup("STATE_SHUTDOWN");
		restart = ConstantTable.reverseLookup("STATE_RESTARTED");
		stop = ConstantTable.reverseLookup("STATE_STOPPED");

		// Grouping makes the six state buttons mutually exclusive. Until a value is loaded or
		// clicked, none is selected and getState returns an empty string.
		ButtonGroup group = new ButtonGroup();
		group.add(radioActivate);
		group.add(radioDeactivate);
		group.add(radioResume);
		group.add(radioShutdown);
		group.add(radioRestart);
		group.add(radioStop);

		// Each of the three level groups gets its own ButtonGroup, so one choice is held per group
		// independently of the others.
		ButtonGroup lockGroup = new ButtonGroup();
		ButtonGroup keyGroup = new ButtonGroup();
		ButtonGroup userKeyGroup = new ButtonGroup();
		lockGroup.add(radioLock_Normal);
		lockGroup.add(radioLock_Medium);
		lockGroup.add(radioLock_High);
		lockGroup.add(radioLock_Lockout);
		keyGroup.add(radioKey_Normal);
		keyGroup.add(radioKey_Medium);
		keyGroup.add(radioKey_High);
		keyGroup.add(radioKey_Lockout);
		userKeyGroup.add(radioUserKey_Normal);
		userKeyGroup.add(radioUserKey_Medium);
		userKeyGroup.add(radioUserKey_High);
		userKeyGroup.add(radioUserKey_Lockout);

		// Filter elements based on user level
		boolean hasControlPerm = Session.instance().getUserPerm().control;
		// Without the control permission every state and level button is disabled. The read-only
		// input field and the value labels are unaffected.
		radioActivate.setEnabled(hasControlPerm);
		radioDeactivate.setEnabled(hasControlPerm);
		radioResume.setEnabled(hasControlPerm);
		radioShutdown.setEnabled(hasControlPerm);
		radioRestart.setEnabled(hasControlPerm);
		radioStop.setEnabled(hasControlPerm);
		radioLock_Normal.setEnabled(hasControlPerm);
		radioLock_Medium.setEnabled(hasControlPerm);
		radioLock_High.setEnabled(hasControlPerm);
		radioLock_Lockout.setEnabled(hasControlPerm);
		radioKey_Normal.setEnabled(hasControlPerm);
		radioKey_Medium.setEnabled(hasControlPerm);
		radioKey_High.setEnabled(hasControlPerm);
		radioKey_Lockout.setEnabled(hasControlPerm);
		radioUserKey_Normal.setEnabled(hasControlPerm);
		radioUserKey_Medium.setEnabled(hasControlPerm);
		radioUserKey_High.setEnabled(hasControlPerm);
		radioUserKey_Lockout.setEnabled(hasControlPerm);

		// Add commit changes listener
		SetAction setAction = new SetAction();
		// Only the state buttons commit on click; changing a lock or key level takes effect on the
		// next set() triggered by a state click or the Enter key.
		radioActivate.addActionListener(setAction);
		radioDeactivate.addActionListener(setAction);
		radioRestart.addActionListener(setAction);
		radioResume.addActionListener(setAction);
		radioShutdown.addActionListener(setAction);
		radioStop.addActionListener(setAction);
	}

	/**
	 * Sets a read request into an EMCS object. Requests the input and output
	 * values, the lock and key values and the state.
	 * 
	 * @param workingObject
	 *            EMCS object to add packet to
	 */
	@Override
	public void setReadRequest(EmcsObject workingObject) {
		// Each (attribute, type) pair here is read back in parseReadResponse: 29 feeds the lock
		// buttons, 30 the key buttons, 64 the input field, 65 the output label, and 67 the state
		// buttons.
		workingObject.addSimpleAtt((short) 64, (short) 40);
		workingObject.addSimpleAtt((short) 65, (short) 40);
		workingObject.addSimpleAtt((short) 29, (short) 36);
		workingObject.addSimpleAtt((short) 30, (short) 36);
		workingObject.addSimpleAtt((short) 67, (short) 36);
	}

	/**
	 * Disables components when the schedule is static.
	 */
	private void setPanelForStaticSchedule() {

		// Disabling a JPanel does not disable the components inside it in Swing, so each radio
		// button is also disabled one by one.
		panelState.setEnabled(false);
		panelLock.setEnabled(false);
		panelKey.setEnabled(false);
		panelUserKey.setEnabled(false);
		radioActivate.setEnabled(false);
		radioDeactivate.setEnabled(false);
		radioKey_High.setEnabled(false);
		radioKey_Lockout.setEnabled(false);
		radioKey_Medium.setEnabled(false);
		radioKey_Normal.setEnabled(false);
		radioLock_High.setEnabled(false);
		radioLock_Lockout.setEnabled(false);
		radioLock_Medium.setEnabled(false);
		radioLock_Normal.setEnabled(false);
		radioRestart.setEnabled(false);
		radioResume.setEnabled(false);
		radioShutdown.setEnabled(false);
		radioStop.setEnabled(false);
		radioUserKey_High.setEnabled(false);
		radioUserKey_Normal.setEnabled(false);
		radioUserKey_Medium.setEnabled(false);
		radioUserKey_Lockout.setEnabled(false);

	}

	/**
	 * Loads the state, lock, key, input and user key values of the panel into
	 * a write request.
	 * 
	 * @param workingObject
	 *            empty sensor object to load with request
	 */
	@Override
	public void setWriteRequest(EmcsObject workingObject) {

		// build the commands
		// Get the value from the text field, and turn into a packet
		workingObject.addSimpleAtt((short) 67, (short) 36,
				getState());
		// Writes go out in the order state, lock, key, input value, user key. Level getters yield
		// 0 and getState yields an empty string when their group has no selection, and the input
		// text is sent exactly as shown in the field.
		workingObject.addSimpleAtt((short) 29, (short) 36,
				String.valueOf(getLockValue()));
		workingObject.addSimpleAtt((short) 30, (short) 36,
				String.valueOf(getKeyValue()));
		workingObject.addSimpleAtt((short) 64, (short) 40,
				textInputValueData.getText());
		// The user key is written under attribute 28, which setReadRequest does not request.
		// parseReadResponse selects Normal on every load, so a write after a load sends the Normal
		// constant unless the user picked another level.
		workingObject.addSimpleAtt((short) 28,
				(short) 36, String.valueOf(getUserKeyValue()));
	}

	/**
	 * Determine which Lock radio button is selected.
	 * 
	 * @return integer lock value constant for the selected radio button.
	 */
	private int getLockValue() {
		// Maps the selected lock button to its ConstantTable code, for example Medium becomes
		// reverseLookup("LK_MED"). With no selection the result is 0.
		int retVal = 0;
		if (radioLock_Normal.isSelected())
			retVal = ConstantTable.reverseLookup("LK_NORMAL");
		else if (radioLock_Medium.isSelected())
			retVal = ConstantTable.reverseLookup("LK_MED");
		else if (radioLock_High.isSelected())
			retVal = ConstantTable.reverseLookup("LK_HIGH");
		else if (radioLock_Lockout.isSelected())
			retVal = ConstantTable.reverseLookup("LK_LOCKOUT");
		return retVal;
	}

	/**
	 * Determine which EMCS Key radio button is selected.
	 * 
	 * @return integer key value constant for the selected radio button.
	 */
	private int getKeyValue() {
		// Uses the same LK_* constant names as the lock group, so a given level sends the same
		// code for lock and key.
		int retVal = 0;
		if (radioKey_Normal.isSelected())
			retVal = ConstantTable.reverseLookup("LK_NORMAL");
		else if (radioKey_Medium.isSelected())
			retVal = ConstantTable.reverseLookup("LK_MED");
		else if (radioKey_High.isSelected())
			retVal = ConstantTable.reverseLookup("LK_HIGH");
		else if (radioKey_Lockout.isSelected())
			retVal = ConstantTable.reverseLookup("LK_LOCKOUT");
		return retVal;
	}

	/**
	 * Determine which User Key radio button is selected.
	 * 
	 * @return integer key value constant for the selected radio button.
	 */
	private int getUserKeyValue() {
		// Same mapping as the other level getters, applied to the user key buttons; returns 0 when
		// none is selected.
		int retVal = 0;
		if (radioUserKey_Normal.isSelected())
			retVal = ConstantTable.reverseLookup("LK_NORMAL");
		else if (radioUserKey_Medium.isSelected())
			retVal = ConstantTable.reverseLookup("LK_MED");
		else if (radioUserKey_High.isSelected())
			retVal = ConstantTable.reverseLookup("LK_HIGH");
		else if (radioUserKey_Lockout.isSelected())
			retVal = ConstantTable.reverseLookup("LK_LOCKOUT");
		return retVal;
	}

	/**
	 * Select the appropriate lock radio button based upon an integer value
	 * containing the lock constant.
	 * 
	 * @param lockVal
	 *            lock constant number
	 */
	private void setLockValue(String lockVal) {
		// Expects a decimal integer string and converts it to a constant name. A non-integer
		// throws NumberFormatException, which parseReadResponse does not catch because this call
		// sits outside its try block.
		String lockValue = ConstantTable.lookupConstantName(Integer.parseInt(lockVal));
		// Exactly one name can match. A name outside the four LK_* names changes nothing, leaving
		// the previous selection in place.
		if (lockValue.equals("LK_NORMAL")) {
			radioLock_Normal.setSelected(true);
		}
		if (lockValue.equals("LK_MED")) {
			radioLock_Medium.setSelected(true);
		}
		if (lockValue.equals("LK_HIGH")) {
			radioLock_High.setSelected(true);
		}
		if (lockValue.equals("LK_LOCKOUT")) {
			radioLock_Lockout.setSelected(true);
		}
	}

	/**
	 * Select the appropriate key radio button based upon an integer value
	 * containing the key constant.
	 * 
	 * @param lockVal
	 *            key constant number
	 */
	private void setKeyValue(String lockVal) {
		// Mirror of setLockValue for the object key group, with the same parsing and no-match
		// behavior.
		String lockValue = ConstantTable.lookupConstantName(Integer.parseInt(lockVal));
		if (lockValue.equals("LK_NORMAL")) {
			radioKey_Normal.setSelected(true);
		}
		if (lockValue.equals("LK_MED")) {
			radioKey_Medium.setSelected(true);
		}
		if (lockValue.equals("LK_HIGH")) {
			radioKey_High.setSelected(true);
		}
		if (lockValue.equals("LK_LOCKOUT")) {
			radioKey_Lockout.setSelected(true);
		}
	}

	/**
	 * Returns true if the input field value is a float value
	 * 
	 * @return true if the value is a valid float, false if not
	 */
	@Override
	public boolean isInputVerified() {
		// Accepts any text Float.parseFloat takes after trimming. For example " 3.5 " passes,
		// while "abc" or an empty field shows the error dialog and returns false.
		boolean result = true;
		try {
			Float.parseFloat(textInputValueData.getText().trim());
		} catch (NumberFormatException e) {
			log.error("NumberFormatException caught", e.getCause());
			// Parented to the main window, so the dialog is modal over the whole application.
			JOptionPane.showMessageDialog(JemsMDI.instance(),
					language.getString("Invalid_input_value_"),
					language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
			result = false;
		}
		return result;
	}

	/**
	 * Loads the values received from the connected EMCS system in the
	 * workingObject into the panel.
	 * 
	 * @param workingObject
	 *            workingObject to read values from
	 */
	@Override
	public void parseReadResponse(EmcsObject workingObject) {

		// Skips exactly the same schedule kinds the constructor disables. The state codes are
		// never looked up for those kinds, so this early return also keeps setState from comparing
		// against zeros.
		switch (workingObject.getScheduleType()) {
		case Protocol.OBJ_GENERIC_SCHEDULE: {
			if (workingObject.getIsVirtual() > 0)
				// If object is just a virtual composite, then the current
				// parameter value is not printed.
				return;
			break;
		}
		case Protocol.OBJ_ALARM_SCHEDULE: {
			// If object is a Sequence in a callback, then the current parameter
			// value is not printed.
			return;
		}
		default:
			break;
		}

		// The user key is not part of the read request, so each load resets its group to Normal.
		radioUserKey_Normal.setSelected(true);
		String lockValue = workingObject.getSimpleAttribute((short) 29);
		// An empty attribute string leaves the current selection alone instead of failing in
		// Integer.parseInt.
		if (!lockValue.equals("")) {
			setLockValue(lockValue.trim());
		}

		String keyValue = workingObject.getSimpleAttribute((short) 30);
		if (!keyValue.equals("")) {
			setKeyValue(keyValue.trim());
		}

		// Formats both values with the object's display pattern. For example, with a pattern such
		// as "0.00", an attribute of "12.5" is shown as "12.50".
		DecimalFormat df = new DecimalFormat(workingObject.getDisplayFormat());
		// A non-numeric input value, output value or state aborts the remaining steps. Labels not
		// yet reached keep their previous text, and the error is only logged.
		try {
			String cbInput = df.format(Float.parseFloat(workingObject
					.getSimpleAttribute((short) 64)));
			textInputValueData.setText(cbInput);

			String outputVal = df.format(Float.parseFloat(workingObject
					.getSimpleAttribute((short) 65)));
			labelOutputValueData.setText(outputVal);

			labelInputValueEU.setText(ConstantTable.lookupConstantName(
					workingObject.getEuPrimary()).trim());
			labelOutputValueEU.setText(ConstantTable.lookupConstantName(
					workingObject.getEuSecondary()).trim());

			// Runs last, after both values parsed, so a state is shown only when the value fields
			// were updated too.
			setState(workingObject.getSimpleAttribute((short) 67));
		} catch (NumberFormatException ex) {
			log.error("NumberFormatException caught", ex.getCause());
		}

	}

	/**
	 * Determine which state radio button is selected.
	 * 
	 * @return state string for the selected radio button.
	 */
	private String getState() {
		// Returns the selected state's code as a decimal string, or an empty string when no state
		// button is selected.
		String retVal = new String();
		// Independent ifs are enough because the ButtonGroup allows at most one selected state.
		if (radioActivate.isSelected())
			retVal = String.valueOf(active);
		if (radioDeactivate.isSelected())
			retVal = String.valueOf(deactive);
		if (radioRestart.isSelected())
			retVal = String.valueOf(restart);
		if (radioResume.isSelected())
			retVal = String.valueOf(resume);
		if (radioShutdown.isSelected())
			retVal = String.valueOf(shutdown);
		if (radioStop.isSelected())
			retVal = String.valueOf(stop);

		return retVal;
	}

	/**
	 * Select the appropriate state radio button based upon an string value
	 * containing the state number.
	 * 
	 * @param strStateNum
	 *            state number
	 */
	private void setState(String strStateNum) {
		// Throws NumberFormatException on non-integer text, which the caller's try block catches.
		// A number matching none of the six codes selects nothing and shows the corrupted-state
		// dialog with the received text.
		int currState = Integer.parseInt(strStateNum);
		// The first equal code wins. The order matters only if two state names map to the same
		// number in ConstantTable.
		if (currState == active)
			radioActivate.setSelected(true);
		else if (currState == deactive)
			radioDeactivate.setSelected(true);
		else if (currState == resume)
			radioResume.setSelected(true);
		else if (currState == shutdown)
			radioShutdown.setSelected(true);
		else if (currState == restart)
			radioRestart.setSelected(true);
		else if (currState == stop)
			radioStop.setSelected(true);
		// If the currState was not found send a message
		else
			JOptionPane.showMessageDialog(JemsMDI.instance(),
					language.getString("Rcvd_a_state_value_that_is_corrupted_")
							+ language.getString("Rcvd_State_value_=_") + strStateNum,
					language.getString("Problem_with_Cmd_value"),
					JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shared listener for the six state buttons; any click delegates the commit to the owning
	 * frame.
	 */
	class SetAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			fiFrame.set();
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Creates every component and places it. Outer rows: 1 is the value strip, 2 is the state
		// group, and 6, 7 and 8 are lock, user key and key. GridBagLayout orders by gridy, and the
		// empty rows 3 to 5 take no space.
		panelState = new JPanel();
		radioActivate = new JRadioButton();
		radioResume = new JRadioButton();
		radioDeactivate = new JRadioButton();
		radioShutdown = new JRadioButton();
		radioRestart = new JRadioButton();
		radioStop = new JRadioButton();
		panelCbkSchema = new JPanel();
		labelOutputValueData = new JLabel();
		labelOutputValueEU = new JLabel();
		labelImage = new JLabel();
		labelInputValueEU = new JLabel();
		textInputValueData = new JTextField();
		labelInputValue = new JLabel();
		panelLock = new JPanel();
		radioLock_Medium = new JRadioButton();
		radioLock_Normal = new JRadioButton();
		radioLock_Lockout = new JRadioButton();
		radioLock_High = new JRadioButton();
		panelUserKey = new JPanel();
		radioUserKey_Medium = new JRadioButton();
		radioUserKey_Normal = new JRadioButton();
		radioUserKey_Lockout = new JRadioButton();
		radioUserKey_High = new JRadioButton();
		panelKey = new JPanel();
		radioKey_Medium = new JRadioButton();
		radioKey_Normal = new JRadioButton();
		radioKey_Lockout = new JRadioButton();
		radioKey_High = new JRadioButton();
		GridBagConstraints gridBagConstraints;

		// The minimum height is smaller than the preferred height, so the enclosing frame may
		// shrink the panel vertically.
		setMinimumSize(new Dimension(415, 235));
		setPreferredSize(new Dimension(415, 305));
		setLayout(new GridBagLayout());

		// /////////////////////////////////////////////////////////////////////////////////////////
		// STATE
		// /////////////////////////////////////////////////////////////////////////////////////////
		panelState.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), language.getString("State"),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", 0, 11), new Color(102, 102, 153)));
		panelState.setMinimumSize(new Dimension(400, 76));
		panelState.setPreferredSize(new Dimension(400, 75));
		panelState.setLayout(new GridBagLayout());

		// State grid is three columns by two rows: Resume, Activate, Restart on top and
		// Deactivate, Shutdown, Stop below.
		radioActivate.setText(language.getString("Activate"));
		radioActivate.setPreferredSize(new Dimension(85, 24));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelState.add(radioActivate, gridBagConstraints);

		radioResume.setText(language.getString("Resume"));
		radioResume.setPreferredSize(new Dimension(85, 24));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelState.add(radioResume, gridBagConstraints);

		radioDeactivate.setText(language.getString("Deactivate"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		panelState.add(radioDeactivate, gridBagConstraints);

		radioShutdown.setText(language.getString("Shutdown"));
		radioShutdown.setPreferredSize(new Dimension(85, 24));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		panelState.add(radioShutdown, gridBagConstraints);

		radioRestart.setText(language.getString("Restart"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelState.add(radioRestart, gridBagConstraints);

		radioStop.setText(language.getString("Stop"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelState.add(radioStop, gridBagConstraints);

		// Places the state group on outer row 2, below the value strip.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		add(panelState, gridBagConstraints);

		// /////////////////////////////////////////////////////////////////////////////////////////
		// INPUT-EDIT OUTPUT PANE
		// /////////////////////////////////////////////////////////////////////////////////////////
		panelCbkSchema.setBorder(BorderFactory.createEtchedBorder());
		panelCbkSchema.setPreferredSize(new Dimension(400, 80));
		panelCbkSchema.setLayout(new GridBagLayout());

		labelOutputValueData.setFont(new Font("Dialog", 0, 12));
		labelOutputValueData.setBorder(BorderFactory.createEtchedBorder());
		labelOutputValueData.setMaximumSize(new Dimension(50, 20));
		labelOutputValueData.setMinimumSize(new Dimension(50, 20));
		labelOutputValueData.setPreferredSize(new Dimension(50, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		panelCbkSchema.add(labelOutputValueData, gridBagConstraints);

		labelOutputValueEU.setFont(new Font("Dialog", 0, 12));
		labelOutputValueEU.setText(language.getString("EU"));
		labelOutputValueEU.setPreferredSize(new Dimension(60, 16));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 2, 0, 0);
		panelCbkSchema.add(labelOutputValueEU, gridBagConstraints);

		// The schedule icon spans rows 1 and 2 in column 0. Its 24-pixel right inset separates it
		// from the value fields.
		labelImage.setHorizontalAlignment(SwingConstants.CENTER);
		labelImage.setIcon(new ImageIcon(getClass().getResource(
				"/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/schedule_32.gif")));
		labelImage.setMaximumSize(new Dimension(20, 20));
		labelImage.setMinimumSize(new Dimension(100, 80));
		labelImage.setPreferredSize(new Dimension(40, 40));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 0, 0, 24);
		panelCbkSchema.add(labelImage, gridBagConstraints);

		// Input EU label sits right of the input field. Its text is replaced by the primary unit
		// name in parseReadResponse.
		labelInputValueEU.setFont(new Font("Dialog", 0, 12));
		labelInputValueEU.setText(language.getString("EU"));
		labelInputValueEU.setMaximumSize(new Dimension(20, 16));
		labelInputValueEU.setMinimumSize(new Dimension(20, 16));
		labelInputValueEU.setPreferredSize(new Dimension(60, 16));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 2, 0, 0);
		panelCbkSchema.add(labelInputValueEU, gridBagConstraints);

		// The field is display-only, yet its text is still sent by setWriteRequest and checked by
		// isInputVerified.
		textInputValueData.setEditable(false);
		textInputValueData.setMinimumSize(new Dimension(50, 20));
		textInputValueData.setPreferredSize(new Dimension(50, 20));
		// Selects the whole text on focus. For non-static schedules the constructor adds a
		// TextFieldFocusSelectAll listener as well.
		textInputValueData.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				textInputValueDataFocusGained(evt);
			}
		});

		// Pressing Enter in the field commits through the frame, as clicking a state button does.
		textInputValueData.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				textInputValueDataKeyPressed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCbkSchema.add(textInputValueData, gridBagConstraints);

		// Header across columns 1 to 4 of row 1, above the input and output fields of row 2.
		labelInputValue.setForeground(new Color(102, 102, 153));
		labelInputValue.setText(language.getString("Current_Date/Time"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCbkSchema.add(labelInputValue, gridBagConstraints);

		// The value strip takes outer row 1 and fills horizontally, so it is the topmost and
		// widest part of the panel.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(panelCbkSchema, gridBagConstraints);

		// /////////////////////////////////////////////////////////////////////////////////////////
		// LOCK
		// /////////////////////////////////////////////////////////////////////////////////////////
		panelLock.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), language.getString("Object_Lock_Value"),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", 0, 11), new Color(102, 102, 153)));
		panelLock.setMinimumSize(new Dimension(400, 76));
		panelLock.setPreferredSize(new Dimension(400, 50));
		panelLock.setLayout(new GridBagLayout());

		// Each level group uses the same four-column order: Normal, Medium, High, Lockout. Normal
		// is wider (150 px) and anchored west.
		radioLock_Medium.setText(language.getString("Medium"));
		radioLock_Medium.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelLock.add(radioLock_Medium, gridBagConstraints);

		radioLock_Normal.setText(language.getString("Normal"));
		radioLock_Normal.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelLock.add(radioLock_Normal, gridBagConstraints);

		radioLock_Lockout.setText(language.getString("Lock_out"));
		radioLock_Lockout.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		panelLock.add(radioLock_Lockout, gridBagConstraints);

		radioLock_High.setText(language.getString("High"));
		radioLock_High.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelLock.add(radioLock_High, gridBagConstraints);

		// Outer row 6, first of the three level groups.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		add(panelLock, gridBagConstraints);

		// /////////////////////////////////////////////////////////////////////////////////////////
		// USER KEY
		// /////////////////////////////////////////////////////////////////////////////////////////
		panelUserKey.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), language.getString("User_Key_Value"),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", 0, 11), new Color(102, 102, 153)));
		panelUserKey.setMinimumSize(new Dimension(400, 76));
		panelUserKey.setPreferredSize(new Dimension(400, 50));
		panelUserKey.setLayout(new GridBagLayout());

		radioUserKey_Medium.setText(language.getString("Medium"));
		radioUserKey_Medium.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelUserKey.add(radioUserKey_Medium, gridBagConstraints);

		radioUserKey_Normal.setText(language.getString("Normal"));
		radioUserKey_Normal.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelUserKey.add(radioUserKey_Normal, gridBagConstraints);

		radioUserKey_Lockout.setText(language.getString("Lock_out"));
		radioUserKey_Lockout.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		panelUserKey.add(radioUserKey_Lockout, gridBagConstraints);

		radioUserKey_High.setText(language.getString("High"));
		radioUserKey_High.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelUserKey.add(radioUserKey_High, gridBagConstraints);

		// User key group on outer row 7, between the lock and key groups.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		add(panelUserKey, gridBagConstraints);

		// /////////////////////////////////////////////////////////////////////////////////////////
		// KEY
		// /////////////////////////////////////////////////////////////////////////////////////////
		panelKey.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), language.getString("Object_Key_Value"),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", 0, 11), new Color(102, 102, 153)));
		panelKey.setMinimumSize(new Dimension(400, 76));
		panelKey.setPreferredSize(new Dimension(400, 50));
		panelKey.setLayout(new GridBagLayout());

		radioKey_Medium.setText(language.getString("Medium"));
		radioKey_Medium.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelKey.add(radioKey_Medium, gridBagConstraints);

		radioKey_Normal.setText(language.getString("Normal"));
		radioKey_Normal.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelKey.add(radioKey_Normal, gridBagConstraints);

		radioKey_Lockout.setText(language.getString("Lock_out"));
		radioKey_Lockout.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		panelKey.add(radioKey_Lockout, gridBagConstraints);

		radioKey_High.setText(language.getString("High"));
		radioKey_High.setPreferredSize(new Dimension(125, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelKey.add(radioKey_High, gridBagConstraints);

		// Object key group on the last outer row, 8.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		add(panelKey, gridBagConstraints);

	}

	/**
	 * Only the Enter key acts; all other keys are ignored here.
	 */
	private void textInputValueDataKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			fiFrame.set();
	}

	/**
	 * Selecting on focus lets a new value replace the old one in a single typing action.
	 */
	private void textInputValueDataFocusGained(FocusEvent evt) {
		textInputValueData.selectAll();
	}

	// Variables declaration
	private JRadioButton radioUserKey_Medium;
	/**
	 * Component fields are created in initComponents and stay null until it runs.
	 */
	private JRadioButton radioUserKey_Normal;
	private JRadioButton radioKey_Medium;
	private JRadioButton radioActivate;
	private JRadioButton radioResume;
	private JPanel panelState;
	private JRadioButton radioDeactivate;
	private JRadioButton radioRestart;
	private JRadioButton radioLock_High;
	private JRadioButton radioShutdown;
	private JLabel labelImage;
	private JTextField textInputValueData;
	private JRadioButton radioLock_Medium;
	private JPanel panelUserKey;
	private JRadioButton radioStop;
	private JPanel panelLock;
	private JLabel labelOutputValueEU;
	private JRadioButton radioKey_Normal;
	private JRadioButton radioLock_Normal;
	private JRadioButton radioLock_Lockout;
	private JRadioButton radioKey_High;
	private JPanel panelCbkSchema;
	private JPanel panelKey;
	private JRadioButton radioKey_Lockout;
	private JRadioButton radioUserKey_Lockout;
	private JLabel labelInputValueEU;
	private JLabel labelOutputValueData;
	private JLabel labelInputValue;
	private JRadioButton radioUserKey_High;
	// End of variables declaration

}
