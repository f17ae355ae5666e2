package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Panel shown in FieldInformationFrame for a Digital Output object. It shows the commanded state
 * (attribute 66) and the feedback state (attribute 65), both constant numbers shown by name. The
 * command offers the object's two states, its primary and secondary engineering units. Like the
 * analog output panel it shows the lock value (attribute 29) and sends the command with the lock
 * and the user key priority (attribute 28); Enter on the command calls the frame's set().
 */
public class FieldInfoDOPanel extends JPanel implements FieldInfoHandler {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle language =
		ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoDOPanel"); //$NON-NLS-1$
	private static final Logger log = Logger.getLogger(FieldInfoDOPanel.class.getName());

	/** Lock and user key constants, in the order of the radio buttons. */
	private static final String[] LOCK_NAMES = { "LK_NORMAL", "LK_MED", "LK_HIGH", "LK_LOCKOUT" };
	/**
	 * Same order as LOCK_NAMES; createRadioPanel and getSelected index both by button position.
	 */
	private static final String[] LOCK_TEXTS = { language.getString("Normal"), language.getString("Medium"),
			language.getString("High"), language.getString("Lock_out") };

	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	FieldInformationFrame fiFrame;

	/** Constant numbers of the entries of comboCommand: the primary and the secondary EU. */
	private final int[] commandValues = new int[2];

	/**
	 * Creates new form FieldInfoDOPanel
	 * @param fiFrame - parent frame of this panel
	 */
	public FieldInfoDOPanel(FieldInformationFrame fiFrame) {
		log.info("Calling FieldInfoDOPanel");
		this.fiFrame = fiFrame;
		initComponents();
		// The command is enabled by the first read reply.
		comboCommand.setEnabled(false);
		for (int i = 0; i < LOCK_NAMES.length; i++) {
			// Without control permission the lock and user key buttons stay disabled; the command
			// combo follows the same permission once a reply arrives.
			radioLock[i].setEnabled(Session.instance().getUserPerm().control);
			radioUserKey[i].setEnabled(Session.instance().getUserPerm().control);
		}
	}

	/**
	 * Asks for the feedback value (65), the command value (66) and the lock value (29).
	 */
	@Override
	public void setReadRequest(EmcsObject workingObject) {
		workingObject.addSimpleAtt((short) 65, (short) 36);
		workingObject.addSimpleAtt((short) 66, (short) 36);
		workingObject.addSimpleAtt((short) 29, (short) 36);
	}

	/**
	 * Fills the command choices from the object's two EUs and selects the commanded one, shows the
	 * feedback, selects the lock read back and sets the user key to normal.
	 */
	@Override
	public void parseReadResponse(EmcsObject workingObject) {
		// The user key goes back to normal on every read, so a key chosen before a refresh must be
		// chosen again.
		radioUserKey[0].setSelected(true);

		// Refilled on every read because the object's EUs define the two choices; a combo index is
		// also an index into commandValues.
		commandValues[0] = workingObject.getEuPrimary();
		commandValues[1] = workingObject.getEuSecondary();
		comboCommand.removeAllItems();
		for (int value : commandValues) {
			comboCommand.addItem(ConstantTable.lookupConstantName(value));
		}
		// Cleared first, so a commanded value matching neither EU leaves nothing selected, and
		// isInputVerified then refuses to send.
		comboCommand.setSelectedIndex(-1);
		String cmdValue = workingObject.getSimpleAttribute((short) 66).trim();
		for (int i = 0; i < commandValues.length; i++) {
			if (String.valueOf(commandValues[i]).equals(cmdValue)) {
				comboCommand.setSelectedIndex(i);
			}
		}
		comboCommand.setEnabled(Session.instance().getUserPerm().control);

		String fbValue = workingObject.getSimpleAttribute((short) 65).trim();
		try {
			// Only a successful parse replaces the raw text; after a failure the reply is shown as
			// it came.
			fbValue = ConstantTable.lookupConstantName(Integer.parseInt(fbValue));
		} catch (NumberFormatException e) {
			log.error("NumberFormatException caught", e.getCause());
		}
		labelFBValueData.setText(fbValue);

		// An empty or unknown lock value leaves the lock buttons as they were.
		String lockValue = workingObject.getSimpleAttribute((short) 29).trim();
		for (int i = 0; i < LOCK_NAMES.length; i++) {
			// Each lock name is turned into its number and compared with the reply as decimal
			// text.
			if (String.valueOf(ConstantTable.reverseLookup(LOCK_NAMES[i])).equals(lockValue)) {
				radioLock[i].setSelected(true);
			}
		}
	}

	/**
	 * Adds the command (66), the lock value (29) and the user key value (28).
	 */
	@Override
	public void setWriteRequest(EmcsObject workingObject) {
		// Relies on isInputVerified having passed; with nothing selected the index is -1 and the
		// array access throws.
		workingObject.addSimpleAtt((short) 66, (short) 36,
				String.valueOf(commandValues[comboCommand.getSelectedIndex()]));
		workingObject.addSimpleAtt((short) 29, (short) 36, String.valueOf(getSelected(radioLock)));
		// The user key buttons map through LOCK_NAMES too, since both groups use the same
		// constants.
		workingObject.addSimpleAtt((short) 28, (short) 36, String.valueOf(getSelected(radioUserKey)));
	}

	/**
	 * @return the constant of the selected button, or 0 if none is selected
	 */
	private static int getSelected(JRadioButton[] radios) {
		for (int i = 0; i < radios.length; i++) {
			if (radios[i].isSelected()) {
				return ConstantTable.reverseLookup(LOCK_NAMES[i]);
			}
		}
		// 0 is sent when no button is selected, as with radioLock before a reply matches any lock
		// value.
		return 0;
	}

	/**
	 * @return true if a command value is selected
	 */
	@Override
	public boolean isInputVerified() {
		// Nothing is selected before the first reply, or when the commanded value matched neither
		// EU.
		if (comboCommand.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Select_a_Command_Value"),
					language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		JPanel panelDOSchema = new JPanel();
		JLabel labelCommandValue = new JLabel();
		JLabel labelImage = new JLabel();
		JLabel labelFBValue = new JLabel();
		comboCommand = new JComboBox<>();
		labelFBValueData = new JLabel();

		setMinimumSize(new Dimension(415, 165));
		setPreferredSize(new Dimension(415, 200));
		setLayout(new GridBagLayout());

		panelDOSchema.setBorder(BorderFactory.createEtchedBorder());
		panelDOSchema.setPreferredSize(new Dimension(400, 80));
		panelDOSchema.setLayout(new GridBagLayout());

		labelCommandValue.setForeground(new Color(102, 102, 153));
		labelCommandValue.setText(language.getString("Command_Value")); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		panelDOSchema.add(labelCommandValue, gridBagConstraints);

		comboCommand.setPreferredSize(new Dimension(120, 20));
		// Enter on the combo calls set() on the parent frame, so fiFrame must be set before the
		// panel is shown.
		comboCommand.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					fiFrame.set();
				}
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		panelDOSchema.add(comboCommand, gridBagConstraints);

		labelImage.setIcon(IconList.ICON_DO_16);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.insets = new Insets(0, 20, 0, 20);
		panelDOSchema.add(labelImage, gridBagConstraints);

		labelFBValue.setForeground(new Color(102, 102, 153));
		labelFBValue.setText(language.getString("Feedback_Value")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		panelDOSchema.add(labelFBValue, gridBagConstraints);

		labelFBValueData.setFont(new Font("Dialog", 0, 12));
		labelFBValueData.setBorder(BorderFactory.createEtchedBorder());
		labelFBValueData.setPreferredSize(new Dimension(120, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		panelDOSchema.add(labelFBValueData, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(panelDOSchema, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Rows 6 and 8 only set the order; GridBagLayout gives empty rows no height.
		gridBagConstraints.gridy = 6;
		add(createRadioPanel(radioLock, language.getString("Object_Lock_Value")), gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		add(createRadioPanel(radioUserKey, language.getString("User_Key_Value")), gridBagConstraints);
	}

	/**
	 * Fills radios with one grouped button per lock constant, on a titled panel.
	 */
	private static JPanel createRadioPanel(JRadioButton[] radios, String title) {
		JPanel panel = new JPanel();
		// One group per panel, so the lock and the user key are chosen independently.
		ButtonGroup group = new ButtonGroup();
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title, 0, 0, new Font("Dialog", 0, 11), new Color(102, 102, 153))); // NOI18N
		panel.setPreferredSize(new Dimension(400, 50));
		panel.setLayout(new GridBagLayout());
		for (int i = 0; i < radios.length; i++) {
			radios[i] = new JRadioButton(LOCK_TEXTS[i]);
			// The first button is wider: 150 pixels against 125 for the rest.
			radios[i].setPreferredSize(new Dimension(i == 0 ? 150 : 125, 20));
			group.add(radios[i]);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = i;
			gridBagConstraints.gridy = 0;
			panel.add(radios[i], gridBagConstraints);
		}
		return panel;
	}

	JComboBox<String> comboCommand;
	JLabel labelFBValueData;
	/**
	 * One slot per lock constant; createRadioPanel fills them, so they hold nulls until
	 * initComponents runs.
	 */
	final JRadioButton[] radioLock = new JRadioButton[LOCK_NAMES.length];
	final JRadioButton[] radioUserKey = new JRadioButton[LOCK_NAMES.length];
}
