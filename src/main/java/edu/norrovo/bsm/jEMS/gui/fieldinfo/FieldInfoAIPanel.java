/*
 * Shows one analog-input point as a Swing panel: its current value with the engineering-unit name,
 * and six editable static definition values (engineering-unit base and range, volts at base and
 * range, gain and offset correction) that can be written back. The caller first hands the object
 * to setReadRequest, which keeps a clone. It then passes the read reply to parseReadResponse,
 * which formats the values with the object's display pattern, fills the fields and enables editing
 * only for users with database modify permission. The save button runs sendToDB, which builds a
 * write packet from the field text and the kept object's ID and reports the reply in a dialog.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import com.obvovel.emcs.AI;
import com.obvovel.emcs.PointFactory;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Displays support operations for an AI item
 */
public class FieldInfoAIPanel extends JPanel implements FieldInfoHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * Localized label and message text for this panel, shared by all instances.
	 */
	private static final ResourceBundle language =
		ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoAIPanel"); //$NON-NLS-1$
	private static final Logger log = Logger.getLogger(FieldInfoAIPanel.class.getName());
	
	static{
		// Runs once at class load, so every panel shares the logging level read from user settings
		// at that time.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	/**
	 * Clone of the object last passed to setReadRequest; sendToDB reads only its object ID from
	 * it, so a save needs setReadRequest to have run first.
	 */
	EmcsObject currentObject; // Handled object

	/** Creates new form  */
	public FieldInfoAIPanel() {
		super();
		log.info("Calling FieldInfoAIPanel");
		// initComponents creates the fields and button, so it must run before the setEnabled calls
		// below.
		initComponents();

		// Everything starts disabled so nothing can be edited or saved until parseReadResponse has
		// filled the fields and checked the user's permission.
		textEUBase.setEnabled(false);
		textEURange.setEnabled(false);
		textGainCorrection.setEnabled(false);
		textOffsetCorrection.setEnabled(false);
		textVoltsBase.setEnabled(false);
		textVoltsRange.setEnabled(false);
		buttonSaveToDB.setEnabled(false);
	}

	// Prepares the read request for the given object.
	@Override
	public void setReadRequest(EmcsObject workingObject) {
		// A clone is kept rather than the caller's reference; sendToDB later takes the target
		// object ID from it.
		this.currentObject = workingObject.clone();

		// The AI view is taken over the caller's object, not the clone, so the read flags are
		// cleared on the caller's object.
		AI aiWrapper = (AI) PointFactory.getPoint(workingObject);
		aiWrapper.setReadFlags(false);

		EmcsObjectID objID = new EmcsObjectID(workingObject.getEmcsObjectID().getObjIdTop(),
				workingObject.getEmcsObjectID().getObjIdMiddle(), 0);
	}

	/**
	 * Sends the static definition values to the database.
	 */
	private void sendToDB() {
		log.info("Calling sendToDB");

		// The write goes to the session's database manager, so a fresh object is addressed to
		// dbMgrID. Its type is set to OBJ_AI before PointFactory.getPoint, whose result is cast to
		// AI.
		EmcsObject saveObject = new EmcsObject(Session.instance().dbMgrID);
		saveObject.setEmcsObjectType(Protocol.OBJ_AI);
		AI aiWrapper = (AI) PointFactory.getPoint(saveObject);

		// The point being written is named by the ID string of the object kept by setReadRequest.
		aiWrapper.setObjID(currentObject.getEmcsObjectID().toString());
		// Values are sent as text, only trimmed, with no numeric check here (isInputVerified
		// always returns true). For example " 2.5 " goes out as "2.5", and any other text is
		// passed on as typed.
		aiWrapper.setVoltsAtBaseEU(textVoltsBase.getText().trim());
		aiWrapper.setVoltsAtRangeEU(textVoltsRange.getText().trim());
		aiWrapper.setGainCorrection(textGainCorrection.getText().trim());
		aiWrapper.setOffsetCorrection(textOffsetCorrection.getText().trim());
		aiWrapper.setEUBase(textEUBase.getText().trim());
		aiWrapper.setEURange(textEURange.getText().trim());

		Packet outPacket;

		try {		
			// If the write command cannot be packed, only the cause is logged and the method
			// returns without sending, so the user sees no dialog.
			outPacket = saveObject.createPacket(aiWrapper.getWriteCommand());
		} catch (EmcsObject.EmcsObjectException e1) {
			log.error("EmcsObjectException caught", e1.getCause());
			return;
		} 

		// The outcome reaches the user only through this callback, either as the confirmation
		// dialog or as ErrorDialog.
		Session.instance().sendPacket(outPacket,new ResponseHandler(){

			@Override
			public void handleResponse(Packet packet) {
				// A reply command equal to 15 shows the localized confirmation. Any other command
				// value is logged and the whole packet goes to ErrorDialog.
				if ((packet.cmd ==	15)) {
					JOptionPane.showMessageDialog(JemsMDI.instance(), 
							language.getString("Static_Definition_Values_succesfully_saved_in_the_database."), "", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					log.error("Error from FieldInfoAIPanel");
					ErrorDialog.showErrorMessage(packet);
				}
			}
		});
	}

	@Override
	public void parseReadResponse(EmcsObject workingObject) {
		AI aiWrapper = (AI) PointFactory.getPoint(workingObject);

		// Every number shown uses the object's own display pattern; with a pattern of 0.00, a raw
		// value of 3.14159 shows as 3.14.
		DecimalFormat df = new DecimalFormat(workingObject.getDisplayFormat());
		// Values arrive as strings. Float.parseFloat throws NumberFormatException on text that is
		// not a number, which ends the method here before any label or field is set or enabled.
		String aiVal = df.format(Float.parseFloat(aiWrapper.getValueEU()));

		labelCurrentValueData.setText(aiVal);
		// The unit label shows the constant name looked up from the object's primary
		// engineering-unit code.
		labelCurrentValueEU.setText(ConstantTable.lookupConstantName(workingObject.getEuPrimary()));
		// The Modbus attributes are only logged at debug level, never shown in the panel.
		log.debug("parseReadResponse: Attribute point " + aiWrapper.getModbusPoint());
		log.debug("parseReadResponse: Attribute address " + aiWrapper.getModbusDeviceAddress());
		log.debug("parseReadResponse: Attribute Register " + aiWrapper.getModbusReadRegister());
		log.debug("parseReadResponse: Attribute Function " + aiWrapper.getModbusReadFunctionCode());
		log.debug("parseReadResponse: Attribute Multiple " + aiWrapper.getModbusReadRepeat());

		// The editable values are formatted with the same pattern, so they can come back rounded.
		// For example, 1.2345 under 0.00 shows as 1.23, and a later save sends 1.23.
		String aiVoltsAtBaseEU = df.format(Float.parseFloat(aiWrapper.getVoltsAtBaseEU()));
		String aiVoltsAtRangeEU = df.format(Float.parseFloat(aiWrapper.getVoltsAtRangeEU()));
		String aiGainCorrection = df.format(Float.parseFloat(aiWrapper.getGainCorrection()));
		String aiOffsetCorrection = df.format(Float.parseFloat(aiWrapper.getOffsetCorrection()));

		String aiEUBase = df.format(Float.parseFloat(aiWrapper.getEUBase()));
		String aiEURange = df.format(Float.parseFloat(aiWrapper.getEURange()));

		labelCurrentValueData.setText(aiVal);
		labelCurrentValueEU.setText(ConstantTable.lookupConstantName(workingObject.getEuPrimary()));

		textEUBase.setText(aiEUBase);
		textEURange.setText(aiEURange);
		textGainCorrection.setText(aiGainCorrection);
		textOffsetCorrection.setText(aiOffsetCorrection);
		textVoltsBase.setText(aiVoltsAtBaseEU);
		textVoltsRange.setText(aiVoltsAtRangeEU);

		// Fields and the save button become editable only when the session user has dbModify.
		// Otherwise they stay disabled as set in the constructor, or are disabled again by a later
		// read.
		boolean hasModify = Session.instance().getUserPerm().dbModify;

		textEUBase.setEnabled(hasModify);
		textEURange.setEnabled(hasModify);
		textGainCorrection.setEnabled(hasModify);
		textOffsetCorrection.setEnabled(hasModify);
		textVoltsBase.setEnabled(hasModify);
		textVoltsRange.setEnabled(hasModify);
		buttonSaveToDB.setEnabled(hasModify);
	}

	@Override
	public void setWriteRequest(EmcsObject workingObject) {
		// AI does not require action to write
	}

	// Returns true if the input values have been verified.
	@Override
	public boolean isInputVerified() {
		// No check runs; every call returns true.
		return true;
	}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents() {
		// Two sub-panels go into this panel's GridBagLayout. jPanel1 holds the icon and current
		// value and is added last with default constraints, anchored north. panelSaveToDB holds
		// the edit grid and save button at gridy 9, anchored south.
		panelSaveToDB = new JPanel();
		p1 = new JPanel();
		labelEUBase = new JLabel();
		textEUBase = new JTextField();
		labelEURange = new JLabel();
		textEURange = new JTextField();
		labelVoltsBase = new JLabel();
		textVoltsBase = new JTextField();
		labelVoltsRange = new JLabel();
		textVoltsRange = new JTextField();
		labelGainCorrection = new JLabel();
		textGainCorrection = new JTextField();
		labelOffsetCorrection = new JLabel();
		textOffsetCorrection = new JTextField();
		buttonSaveToDB = new JButton();
		jPanel1 = new JPanel();
		labelImage = new JLabel();
		labelCurrentValueData = new JLabel();
		labelCurrentValue = new JLabel();
		labelCurrentValueEU = new JLabel();

		GridBagConstraints gridBagConstraints;

		setBorder(BorderFactory.createEtchedBorder());
		setPreferredSize(new Dimension(415, 180));
		setLayout(new GridBagLayout());

		panelSaveToDB.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				language.getString("Current_Static_Definition_Values"), 0, 0, new Font("Dialog", 0, 11), new Color(102, 102, 153)));
		panelSaveToDB.setMinimumSize(new Dimension(400, 76));
		panelSaveToDB.setPreferredSize(new Dimension(400, 110));
		panelSaveToDB.setLayout(new BorderLayout());

		p1.setLayout(new GridBagLayout());

		// p1 holds label/field pairs in columns 0 to 3 on rows 3, 5 and 6. The second label in
		// each row gets a 20-pixel left inset to separate the pairs, and the empty row 4 takes no
		// height.
		labelEUBase.setForeground(new Color(102, 102, 153));
		labelEUBase.setText(language.getString("Eng._Unit_Base"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		p1.add(labelEUBase, gridBagConstraints);

		textEUBase.setColumns(7);
		textEUBase.setToolTipText(""); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		p1.add(textEUBase, gridBagConstraints);

		labelEURange.setForeground(new Color(102, 102, 153));
		labelEURange.setText(language.getString("Eng._Unit_Range"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		p1.add(labelEURange, gridBagConstraints);

		textEURange.setColumns(7);
		textEURange.setToolTipText(""); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		p1.add(textEURange, gridBagConstraints);

		labelVoltsBase.setForeground(new Color(102, 102, 153));
		labelVoltsBase.setText(language.getString("Volts_@_Base"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		p1.add(labelVoltsBase, gridBagConstraints);

		textVoltsBase.setColumns(7);
		textVoltsBase.setToolTipText(""); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		p1.add(textVoltsBase, gridBagConstraints);

		labelVoltsRange.setForeground(new Color(102, 102, 153));
		labelVoltsRange.setText(language.getString("Volts_@_Range"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		p1.add(labelVoltsRange, gridBagConstraints);

		textVoltsRange.setColumns(7);
		textVoltsRange.setToolTipText(""); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		p1.add(textVoltsRange, gridBagConstraints);

		labelGainCorrection.setForeground(new Color(102, 102, 153));
		labelGainCorrection.setText(language.getString("Gain_Correction"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		p1.add(labelGainCorrection, gridBagConstraints);

		textGainCorrection.setColumns(7);
		textGainCorrection.setToolTipText(""); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		p1.add(textGainCorrection, gridBagConstraints);

		labelOffsetCorrection.setForeground(new Color(102, 102, 153));
		labelOffsetCorrection.setText(language.getString("Offset_Correction"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		p1.add(labelOffsetCorrection, gridBagConstraints);

		textOffsetCorrection.setColumns(7);
		textOffsetCorrection.setToolTipText(""); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		p1.add(textOffsetCorrection, gridBagConstraints);

		panelSaveToDB.add(p1, BorderLayout.NORTH);

		buttonSaveToDB.setMnemonic('D');
		buttonSaveToDB.setText(language.getString("Save_Static_Definition_ValuesTo_DB"));
		// Clicks reach sendToDB through buttonSaveToDBActionPerformed. The button stays disabled
		// until parseReadResponse enables it, and only for users with modify permission.
		buttonSaveToDB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				buttonSaveToDBActionPerformed(evt);
			}
		});

		panelSaveToDB.add(buttonSaveToDB, BorderLayout.CENTER);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		add(panelSaveToDB, gridBagConstraints);

		jPanel1.setLayout(new GridBagLayout());

		// The icon is loaded from the classpath, so the image must be packaged with the classes.
		labelImage.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/objects/AI48.gif"))); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		jPanel1.add(labelImage, gridBagConstraints);

		// A fixed 50x20 size keeps the value box from resizing with its text, so a longer
		// formatted value is clipped rather than widening the layout.
		labelCurrentValueData.setFont(new Font("Dialog", 0, 12));
		labelCurrentValueData.setBorder(BorderFactory.createEtchedBorder());
		labelCurrentValueData.setMaximumSize(new Dimension(50, 20));
		labelCurrentValueData.setMinimumSize(new Dimension(50, 20));
		labelCurrentValueData.setPreferredSize(new Dimension(50, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		jPanel1.add(labelCurrentValueData, gridBagConstraints);

		labelCurrentValue.setForeground(new Color(102, 102, 153));
		labelCurrentValue.setText(language.getString("Current_Value"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		jPanel1.add(labelCurrentValue, gridBagConstraints);

		labelCurrentValueEU.setFont(new Font("Dialog", 0, 12));
		// Placeholder text until parseReadResponse replaces it with the looked-up unit name.
		labelCurrentValueEU.setText(language.getString("EU"));
		labelCurrentValueEU.setPreferredSize(new Dimension(60, 16));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		jPanel1.add(labelCurrentValueEU, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		add(jPanel1, gridBagConstraints);
	}

	private void buttonSaveToDBActionPerformed(ActionEvent evt) {
		sendToDB();

	}

	private JButton buttonSaveToDB;
	private JPanel jPanel1;
	private JLabel labelCurrentValue;
	private JLabel labelCurrentValueData;
	private JLabel labelCurrentValueEU;
	private JLabel labelEUBase;
	private JLabel labelEURange;
	private JLabel labelGainCorrection;
	private JLabel labelImage;
	private JLabel labelOffsetCorrection;
	private JLabel labelVoltsBase;
	private JLabel labelVoltsRange;
	private JPanel p1;
	private JPanel panelSaveToDB;
	private JTextField textEUBase;
	private JTextField textEURange;
	private JTextField textGainCorrection;
	private JTextField textOffsetCorrection;
	private JTextField textVoltsBase;
	private JTextField textVoltsRange;
}
