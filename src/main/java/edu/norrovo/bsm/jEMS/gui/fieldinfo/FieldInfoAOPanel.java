/*
 * Shows and edits one analog output point: command and feedback values in engineering units and
 * percent, its lock and user key levels, and its static definition values. setReadRequest stores a
 * clone of the point and adds the attribute numbers to fetch. parseReadResponse must follow it,
 * because it formats the reply into the fields, stores the EU values at 0 and 100 percent in
 * currEU0 and currEU100, and enables controls according to the session's permissions. While the
 * user types, the two command fields are kept in step by a linear conversion that uses those two
 * stored values, and Enter in either field calls the frame's set. setWriteRequest copies the EU
 * command, lock and user key into the caller's object, while the save button validates the eight
 * static fields and sends them separately as an AO_WRITE packet through the session.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Panel shown in FieldInformationFrame when the user selects a Analog Output
 * object. It is responsible for performing data translations for the command 
 * values from percent to engineering units and back. It is responsible for
 * displaying the lock out field and for setting its value. It is responsible
 * for displaying the static definition values (gain correction, offset 
 * correction, voltage at base engineering unit, voltage at range engineering unit,
 * engineering unit base, engineering unit range and engineering unit at 0 and 100 percent), 
 * and is responsible for saving the values to the DB
 */
public class FieldInfoAOPanel extends JPanel implements FieldInfoHandler {

    private static final long serialVersionUID = 7L;
    /**
     * Every user-visible string is looked up in this bundle by key; ResourceBundle.getString
     * throws MissingResourceException for a key the bundle lacks, so each key used below must
     * exist in it.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoAOPanel");
    private static final Logger log = Logger.getLogger(FieldInfoAOPanel.class.getName());
    static {
        // Runs once when the class loads, so the level follows the user setting as it stood then;
        // log4j's Level.toLevel falls back to DEBUG when the stored text is not a level name.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    /**
     * Engineering-unit value at 0 percent, parsed from attribute 71 in parseReadResponse; with
     * currEU100 it defines the straight line both command key handlers use. It is 0 until the
     * first parseReadResponse.
     */
    float currEU0;
    /**
     * Engineering-unit value at 100 percent, parsed from attribute 72. If it equals currEU0, the
     * EU-to-percent conversion divides by zero, which float arithmetic turns into Infinity or NaN,
     * not an exception.
     */
    float currEU100;
    /**
     * Parent frame; both command key handlers call its set method when Enter is released.
     */
    FieldInformationFrame fiFrame;
    /**
     * Clone of the object given to setReadRequest; sendToDB reads only its object ID, and the save
     * button stays disabled until parseReadResponse has run.
     */
    EmcsObject currentObject;

    /**
     * Creates new form FieldInfoAOPanel
     * @param fiFrame - parent frame of this panel
     */
    public FieldInfoAOPanel(FieldInformationFrame fiFrame) {
        log.info("Calling FieldInfoAOPanel");
        this.fiFrame = fiFrame;
        // initComponents must come first: every component touched below is created there and would
        // still be null before it.
        initComponents();
        // set appropriate fields enabled
        textEUBase.setEnabled(false);
        textEURange.setEnabled(false);
        textEU0.setEnabled(false);
        textEU100.setEnabled(false);
        textGainCorrection.setEnabled(false);
        textOffsetCorrection.setEnabled(false);
        textVoltsBase.setEnabled(false);
        textVoltsRange.setEnabled(false);
        // The save button follows the same rule as the static fields, so values cannot be saved
        // before a read has filled them.
        buttonSaveToDB.setEnabled(false);

        // The command fields also start disabled, so their key handlers cannot run before
        // parseReadResponse has set currEU0 and currEU100 and enabled the fields for users with
        // control permission.
        textCommandValueEU.setEnabled(false);
        textCommandValueP.setEnabled(false);

        // group all the buttons, so user obeys rules
        ButtonGroup lockGroup = new ButtonGroup();
        ButtonGroup userKeyGroup = new ButtonGroup();
        lockGroup.add(radioLock_Normal);
        lockGroup.add(radioLock_Medium);
        lockGroup.add(radioLock_High);
        lockGroup.add(radioLock_Lockout);
        userKeyGroup.add(radioUserKey_Normal);
        userKeyGroup.add(radioUserKey_Medium);
        userKeyGroup.add(radioUserKey_High);
        userKeyGroup.add(radioUserKey_Lockout);

        // set all radio button's "enabled" value to reflect the users permissions
        radioLock_Normal.setEnabled(Session.instance().getUserPerm().control);
        radioLock_Medium.setEnabled(Session.instance().getUserPerm().control);
        radioLock_High.setEnabled(Session.instance().getUserPerm().control);
        radioLock_Lockout.setEnabled(Session.instance().getUserPerm().control);
        radioUserKey_Normal.setEnabled(Session.instance().getUserPerm().control);
        radioUserKey_Medium.setEnabled(Session.instance().getUserPerm().control);
        radioUserKey_High.setEnabled(Session.instance().getUserPerm().control);
        radioUserKey_Lockout.setEnabled(Session.instance().getUserPerm().control);
    }

    /**
     * Add the interested attributes to the workingObject. The interested
     * attributes for this panel are the command value, command value percent,
     * feedback value, feedback value percent, lock out value, 
     * gain correction value, offset correction value, voltage at base eu value,
     * volatage at range eu value, eu base value, eu range value, eu at 0% value,
     * and eu at 100% value
     * @param workingObject - the EmcsObject to retrieve data for
     * @see FieldInfoHandler#setReadRequest(EmcsObject)
     */
    @Override
    public void setReadRequest(EmcsObject workingObject) {
        // The clone is taken before any attribute request is added below; sendToDB later needs
        // only its object ID.
        this.currentObject = workingObject.clone();
        // Attributes 76, 75, 71, 72, 73, 74 and 29 are requested for every point;
        // parseReadResponse reads them as command percent, command EU, EU at 0 percent, EU at 100
        // percent, feedback EU, feedback percent and lock value. The second argument is 40 for the
        // numeric ones and 36 for the lock.
        workingObject.addSimpleAtt((short) 76, (short) 40);
        workingObject.addSimpleAtt((short) 75, (short) 40);
        workingObject.addSimpleAtt((short) 71, (short) 40);
        workingObject.addSimpleAtt((short) 72, (short) 40);
        workingObject.addSimpleAtt((short) 73, (short) 40);
        workingObject.addSimpleAtt((short) 74, (short) 40);
        workingObject.addSimpleAtt((short) 29, (short) 36);
        // The controller ID keeps the top and middle parts of the point's ID with 0 as the last
        // part. parseReadResponse builds it the same way, and both must agree so that the
        // attributes parsed are the ones requested.
        EmcsObjectID controllerID = new EmcsObjectID(workingObject.getEmcsObjectID().getObjIdTop(), workingObject.getEmcsObjectID().getObjIdMiddle(), 0);
        if (HardwareTable.instance().getHWType(controllerID) != ConstantTable.reverseLookup("HW_NANOSTAT_OLD")) {
            // Only non-old hardware gets 65 to 70: volts at base and at range, gain and offset
            // correction, EU base and EU range. parseReadResponse reads them under the same test.
            workingObject.addSimpleAtt((short) 65, (short) 40);
            workingObject.addSimpleAtt((short) 66, (short) 40);
            workingObject.addSimpleAtt((short) 67, (short) 40);
            workingObject.addSimpleAtt((short) 68, (short) 40);
            workingObject.addSimpleAtt((short) 69, (short) 40);
            workingObject.addSimpleAtt((short) 70, (short) 40);
        } else {
            // For old hardware the static fields and save button are disabled again, so if an
            // earlier call had enabled them for another point they do not stay editable;
            // parseReadResponse will not enable them for this point.
            textEUBase.setEnabled(false);
            textEURange.setEnabled(false);
            textEU0.setEnabled(false);
            textEU100.setEnabled(false);
            textGainCorrection.setEnabled(false);
            textOffsetCorrection.setEnabled(false);
            textVoltsBase.setEnabled(false);
            textVoltsRange.setEnabled(false);
            buttonSaveToDB.setEnabled(false);
        }
    }

    /**
     * Method to save the static definition values to the DB
     */
    private void sendToDB() {
        log.info("Calling sendToDB");
        // A new object addressed to the session's dbMgrID, not to the point; the point is named
        // only through attribute 9, which carries currentObject's ID as text.
        EmcsObject saveObject = new EmcsObject(Session.instance().dbMgrID);
        //Uses objectID of the respective status point
        saveObject.addSimpleAtt((short) 9, (short) 2, currentObject.getEmcsObjectID().toString());
        // Attributes 65 to 72 get the trimmed text of the eight static fields as typed.
        // isInputValid has already checked that each parses as a float, but the text is sent, not
        // a reformatted number. Attributes 71 and 72 are sent only here; setWriteRequest never
        // sends them.
        saveObject.addSimpleAtt((short) 65, (short) 40, textVoltsBase.getText().trim());
        saveObject.addSimpleAtt((short) 66, (short) 40, textVoltsRange.getText().trim());
        saveObject.addSimpleAtt((short) 67, (short) 40, textGainCorrection.getText().trim());
        saveObject.addSimpleAtt((short) 68, (short) 40, textOffsetCorrection.getText().trim());
        saveObject.addSimpleAtt((short) 69, (short) 40, textEUBase.getText().trim());
        saveObject.addSimpleAtt((short) 70, (short) 40, textEURange.getText().trim());
        saveObject.addSimpleAtt((short) 71, (short) 40, textEU0.getText().trim());
        saveObject.addSimpleAtt((short) 72, (short) 40, textEU100.getText().trim());
        // Starting from a new Packet keeps the variable definitely assigned for sendPacket whether
        // or not createPacket completes.
        Packet outPacket = new Packet();
        try {
            outPacket = saveObject.createPacket(Protocol.AO_WRITE);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }
        // sendPacket takes the reply handler together with the packet, so this method returns
        // without waiting and the result is reported only from handleResponse.
        Session.instance().sendPacket(outPacket, new ResponseHandler() {

            @Override
            public void handleResponse(Packet packet) {
                // Only cmd 23 counts as success; every other value goes to ErrorDialog with the
                // whole reply packet.
                if (packet.cmd == 23) {
                    // The dialog is parented on the main window instance, so it appears over the
                    // application rather than over this panel alone.
                    JOptionPane.showMessageDialog(JemsMDI.instance(),
                            language.getString("Static_Definition_Values_succesfully_saved_in_the_database."),
                            "", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    ErrorDialog.showErrorMessage(packet);
                }
            }
        });
    }

    /**
     * Method to verify the data in the EUbase, EURange, EU0, EU100, GainCorrection, 
     * OffsetCorrection, VoltsBase, and VoltsRange JTextFields can be parsed as Floats
     * @return true if all JTextFields can be parsed as Floats
     */
    private boolean isInputValid() {
        // Checks the eight static fields in a fixed order and returns false at the first one that
        // fails, so the user sees one dialog naming only that field. Float.parseFloat rejects
        // empty text but accepts forms such as NaN, Infinity and 1e3.
        boolean isValid = false;
        float tempFloat;
        try {
            // isValid is set true before each parse, so the final return sees true only when all
            // eight blocks completed without a parse failure.
            isValid = true;
            tempFloat = Float.parseFloat(textEUBase.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Engg._Unit_Base_value"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            isValid = true;
            // For example, EU base "10" and EU range "abc": the first block passes, this one shows
            // the range dialog and returns false, and the remaining six fields are not checked.
            tempFloat = Float.parseFloat(textEURange.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Engg._Unit_Range_value"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            isValid = true;
            tempFloat = Float.parseFloat(textEU0.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Engg._Unit_at_0%_value"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            isValid = true;
            tempFloat = Float.parseFloat(textEU100.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Engg._Unit_at_100%_value"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            isValid = true;
            // Gain correction is checked after the four EU values, matching the order of the
            // dialogs the user walks through when correcting several fields.
            tempFloat = Float.parseFloat(textGainCorrection.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Gain_Correction_value"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            isValid = true;
            tempFloat = Float.parseFloat(textOffsetCorrection.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Offset_Correction_value"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            isValid = true;
            tempFloat = Float.parseFloat(textVoltsBase.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Volts_@_Base_value"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            isValid = true;
            // Volts at range is checked last; only when it also parses does control reach the true
            // return.
            tempFloat = Float.parseFloat(textVoltsRange.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Volts_@_Range_value"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Reaching here means all eight fields parsed; the caller then sends their text unchanged.
        return isValid;
    }

    /**
     * Set contents of visual components on this panel.
     * - set fields that are enabled on certain permissions
     * - Strings format is obtained from the display format of the EMCSObject
     * - the lock out field value is set appropriately and the user key value is set to normal
     * - The static definition values (gain correction, offset correction, voltage at base eu value,
     *   volatage at range eu value, eu base value, eu range value, eu at 0% value,
     *   and eu at 100% value) are set on this panel if the controller is not old-style
     * @param workingObject - the EmcsObject to retrieve data from
     * @see FieldInfoHandler#parseReadResponse(EmcsObject)
     */
    @Override
    public void parseReadResponse(EmcsObject workingObject) {
        //----Set user_key radio button to normal ------------
        radioUserKey_Normal.setSelected(true);
        //--------------------------------------
         DecimalFormat df = new DecimalFormat(workingObject.getDisplayFormat());  //define format for display values
         
        // The object's display format is used as a DecimalFormat pattern for every value; for
        // example, a pattern of 0.00 turns the reply text 12.3 into 12.30. These four parses sit
        // outside the try below, so a non-numeric command or feedback value throws out of the
        // method before any text field changes.
        String cmdValEU = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 75)));
        String cmdValP = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 76)));
        String fbValEU = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 73)));
        String fbValP = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 74)));

        // Built exactly as in setReadRequest, so this test picks the same branch that decided
        // whether 65 to 70 were requested.
        EmcsObjectID controllerID = new EmcsObjectID(workingObject.getEmcsObjectID().getObjIdTop(), workingObject.getEmcsObjectID().getObjIdMiddle(), 0);
        try {
            if (HardwareTable.instance().getHWType(controllerID) != ConstantTable.reverseLookup("HW_NANOSTAT_OLD")) {

               
                // All eight static values are parsed and formatted before any field is written, so
                // a failure caught below leaves every static field as it was instead of partly
                // updated.
                String aoVoltsAtBaseEU = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 65)));
                String aoVoltsAtRangeEU = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 66)));
                String aoGainCorrection = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 67)));
                String aoOffsetCorrection = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 68)));
                String aoEUBase = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 69)));
                String aoEURange = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 70)));
                String aoEU0 = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 71)));
                String aoEU100 = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 72)));
                // Only after all eight parses succeed are the fields filled, each from the string
                // formatted with the same display pattern as the command values.
                textEUBase.setText(aoEUBase);
                textEURange.setText(aoEURange);
                textEU0.setText(aoEU0);
                textEU100.setText(aoEU100);
                textGainCorrection.setText(aoGainCorrection);
                textOffsetCorrection.setText(aoOffsetCorrection);
                textVoltsBase.setText(aoVoltsAtBaseEU);
                textVoltsRange.setText(aoVoltsAtRangeEU);
                // Editing and saving static values needs dbModify permission. Old hardware skips
                // this block, so its fields keep the disabled state set in setReadRequest.
                textEUBase.setEnabled(Session.instance().getUserPerm().dbModify);
                textEURange.setEnabled(Session.instance().getUserPerm().dbModify);
                textEU0.setEnabled(Session.instance().getUserPerm().dbModify);
                textEU100.setEnabled(Session.instance().getUserPerm().dbModify);
                textGainCorrection.setEnabled(Session.instance().getUserPerm().dbModify);
                textOffsetCorrection.setEnabled(Session.instance().getUserPerm().dbModify);
                textVoltsBase.setEnabled(Session.instance().getUserPerm().dbModify);
                textVoltsRange.setEnabled(Session.instance().getUserPerm().dbModify);
                buttonSaveToDB.setEnabled(Session.instance().getUserPerm().dbModify);

            }
        } catch (NumberFormatException ex) {
            // Only the static block is covered; after logging, the method still fills the command,
            // feedback and lock fields.
            log.error("NumberFormatException caught", ex.getCause());
        }
        // The command fields show the formatted values, while currEU0 and currEU100 below come
        // from the raw reply text, so the conversions use full precision rather than the display
        // rounding.
        textCommandValueEU.setText(cmdValEU);
        textCommandValueP.setText(cmdValP);

        // Command entry is gated by control permission, the same flag that set the radio buttons'
        // enabled state in the constructor.
        textCommandValueEU.setEnabled(Session.instance().getUserPerm().control);
        textCommandValueP.setEnabled(Session.instance().getUserPerm().control);
        // Attributes 71 and 72 are requested for every hardware type, so for old hardware this is
        // the only place they are read; they are parsed outside the try above, so text that is not
        // a number throws here.
        currEU0 = Float.parseFloat(workingObject.getSimpleAttribute((short) 71).trim());
        currEU100 = Float.parseFloat(workingObject.getSimpleAttribute((short) 72).trim());

        // Feedback values go into labels, not text fields, so they are shown but never sent back
        // by setWriteRequest.
        labelFBValueDataEU.setText(fbValEU);
        labelFBValueDataP.setText(fbValP);
        //-------------Set lock value-----------------------
        String lockValue = workingObject.getSimpleAttribute((short) 29);
        // An empty lock attribute leaves the lock radios as they were; otherwise the trimmed text
        // must be an integer for setLockValue.
        if (!lockValue.equals("")) {
            setLockValue(lockValue.trim());
        }

        // The name of the primary EU constant replaces the bundle's default EU text on both unit
        // labels, so command and feedback always show the same unit.
        String euPrimary = ConstantTable.lookupConstantName(workingObject.getEuPrimary());
        labelCommandValueEU.setText(euPrimary);
        labelFBValueEU.setText(euPrimary);
    }

    /**
     * Sets up for SetWrite and sets SimpleAtt's
     * - in command value EU, lock value and user key value
     * @param workingObject - the EmcsObject to add the attribute data to
     * @see FieldInfoHandler#setWriteRequest(EmcsObject)
     */
    @Override
    public void setWriteRequest(EmcsObject workingObject) {
        // Only the EU field is written; a value typed in percent reaches the write only because
        // the percent key handler has already converted it into this field. The text is sent
        // trimmed but otherwise as typed.
        workingObject.addSimpleAtt((short) 75, (short) 40, textCommandValueEU.getText().trim());
        // Lock and user key go out as decimal strings of the values from the radio groups; with no
        // radio selected in a group the string is 0.
        workingObject.addSimpleAtt((short) 29, (short) 36, String.valueOf(getLockValue()));
        workingObject.addSimpleAtt((short) 28, (short) 36, String.valueOf(getUserKeyValue()));
    }

    /**
     * obtain the lock out value from the appropriate JRadioButton
     * - Lock value options: normal, medium, high, and lockout
     * @return the selected radio button value; returns 0 if no radio button is selected
     */
    private int getLockValue() {
        // Maps the selected radio to its constant through ConstantTable. The button group allows
        // at most one selection, so at most one branch can match and the check order does not
        // change the result.
        if (radioLock_Normal.isSelected()) {
            return ConstantTable.reverseLookup("LK_NORMAL");
        } else if (radioLock_Medium.isSelected()) {
            return ConstantTable.reverseLookup("LK_MED");
        } else if (radioLock_High.isSelected()) {
            return ConstantTable.reverseLookup("LK_HIGH");
        } else if (radioLock_Lockout.isSelected()) {
            return ConstantTable.reverseLookup("LK_LOCKOUT");
        } else {
            // Reached only when no lock radio is selected, for example when no read has yet
            // supplied a recognised lock name.
            return 0;
        }
    }

    /**
     * obtain the user key value from the appropriate JRadioButton
     * - Lock value options: normal, medium, high, and lockout
     * @return the selected radio button value; returns 0 if no radio button is selected
     */
    private int getUserKeyValue() {
        // Same mapping as getLockValue over the user key group. parseReadResponse always selects
        // Normal here, so after a read this returns the LK_NORMAL constant unless the user picks
        // another radio.
        if (radioUserKey_Normal.isSelected()) {
            return ConstantTable.reverseLookup("LK_NORMAL");
        } else if (radioUserKey_Medium.isSelected()) {
            return ConstantTable.reverseLookup("LK_MED");
        } else if (radioUserKey_High.isSelected()) {
            return ConstantTable.reverseLookup("LK_HIGH");
        } else if (radioUserKey_Lockout.isSelected()) {
            return ConstantTable.reverseLookup("LK_LOCKOUT");
        } else {
            // Reached only while no user key radio is selected, which after a read cannot happen
            // because Normal is selected there.
            return 0;
        }
    }

    /**
     * set the appropriate lock out JRadioButton.
     * param lockVal - String value from response will be translated to one of
     * the 4 options (normal, medium, high, lockout), and the corresponding
     * JRadioButton set
     */
    private void setLockValue(String lockVal) {
        // The number from the reply is turned back into its constant name and compared with the
        // four lock names; a name matching none of them selects nothing, so the previous selection
        // stays. Integer.parseInt throws NumberFormatException for text that is not a plain
        // integer.
        String lockValue = ConstantTable.lookupConstantName(Integer.parseInt(lockVal));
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
     * @return true if EU and P command values can be parsed into Floats
     */
    @Override
    public boolean isInputVerified() {
        // Both fields are checked even when the first fails, so the user may see two dialogs; the
        // result is false if either field fails to parse.
        boolean result = true;
        // same checking for EU cmd vale
        try {
            Float.parseFloat(textCommandValueEU.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Command_Value_in_Percent"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        try {
            // Checked independently of the EU field, so text left unparsed in the percent field
            // still makes the result false even though only the EU text is sent.
            Float.parseFloat(textCommandValueP.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_Command_Value_in_EU"),
                    language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        return result;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        // Every component is created before any layout work, so the listeners added below refer to
        // fields that already exist.
        panelAOSchema = new JPanel();
        labelCommandValue = new JLabel();
        textCommandValueEU = new JTextField();
        textCommandValueP = new JTextField();
        labelCommandValueP = new JLabel();
        labelCommandValueEU = new JLabel();
        labelImage = new JLabel();
        labelFBValueDataP = new JLabel();
        labelFBValueDataEU = new JLabel();
        labelFBValue = new JLabel();
        labelFBValueEU = new JLabel();
        labelFBValueP = new JLabel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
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
        labelEU0 = new JLabel();
        textEU0 = new JTextField();
        labelEU100 = new JLabel();
        textEU100 = new JTextField();
        labelGainCorrection = new JLabel();
        textGainCorrection = new JTextField();
        labelOffsetCorrection = new JLabel();
        textOffsetCorrection = new JTextField();
        buttonSaveToDB = new JButton();

        // The panel uses GridBagLayout with all four sub-panels in column 0. Their rows 1, 6, 8
        // and 9 leave gaps, but empty GridBag rows take no height, so the sub-panels simply stack
        // in that order.
        setMinimumSize(new Dimension(415, 165));
        setPreferredSize(new Dimension(415, 310));
        setLayout(new GridBagLayout());

        panelAOSchema.setBorder(BorderFactory.createEtchedBorder());
        panelAOSchema.setMinimumSize(new Dimension(324, 80));
        panelAOSchema.setPreferredSize(new Dimension(400, 80));
        panelAOSchema.setLayout(new GridBagLayout());

        // In panelAOSchema the command side uses columns 0 and 1, the image column 3 across rows 2
        // to 4, and the feedback side columns 6 and 7, with blank labels in columns 2 and 5 as
        // spacers.
        labelCommandValue.setForeground(new Color(102, 102, 153));
        labelCommandValue.setText(language.getString("Command_Value")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        panelAOSchema.add(labelCommandValue, gridBagConstraints);

        textCommandValueEU.setToolTipText(""); // NOI18N
        textCommandValueEU.setMinimumSize(new Dimension(50, 20));
        textCommandValueEU.setPreferredSize(new Dimension(50, 20));
        // Focus selects the whole text so typing replaces the value; key release drives the
        // EU-to-percent conversion and the Enter handling.
        textCommandValueEU.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                textCommandValueEUFocusGained(evt);
            }
        });
        textCommandValueEU.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                textCommandValueEUKeyReleased(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelAOSchema.add(textCommandValueEU, gridBagConstraints);

        textCommandValueP.setToolTipText(""); // NOI18N
        textCommandValueP.setMinimumSize(new Dimension(50, 20));
        textCommandValueP.setPreferredSize(new Dimension(50, 20));
        // The percent field mirrors the EU field: focus selects all, and key release converts
        // percent back to EU.
        textCommandValueP.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                textCommandValuePFocusGained(evt);
            }
        });
        textCommandValueP.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                textCommandValuePKeyReleased(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAOSchema.add(textCommandValueP, gridBagConstraints);

        // Style 0 is Font.PLAIN. The percent sign is literal text, so it is not taken from the
        // bundle.
        labelCommandValueP.setFont(new Font("Dialog", 0, 12));
        labelCommandValueP.setText("%"); // NOI18N
        labelCommandValueP.setMaximumSize(new Dimension(20, 16));
        labelCommandValueP.setMinimumSize(new Dimension(20, 16));
        labelCommandValueP.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        panelAOSchema.add(labelCommandValueP, gridBagConstraints);

        // This EU text is only a placeholder until parseReadResponse writes the point's primary
        // unit name.
        labelCommandValueEU.setFont(new Font("Dialog", 0, 12));
        labelCommandValueEU.setText(language.getString("EU")); // NOI18N
        labelCommandValueEU.setMaximumSize(new Dimension(20, 16));
        labelCommandValueEU.setMinimumSize(new Dimension(20, 16));
        labelCommandValueEU.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        panelAOSchema.add(labelCommandValueEU, gridBagConstraints);

        // The leading slash makes the path absolute on the classpath rather than relative to this
        // class's package.
        labelImage.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/objects/AO48.gif"))); // NOI18N
        labelImage.setMaximumSize(new Dimension(100, 80));
        labelImage.setMinimumSize(new Dimension(100, 80));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        // Spanning three rows keeps the image beside the header, EU and percent rows of both
        // sides.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        panelAOSchema.add(labelImage, gridBagConstraints);

        // Feedback values sit in bordered labels, not text fields, so they look like data boxes
        // but cannot be edited.
        labelFBValueDataP.setFont(new Font("Dialog", 0, 12));
        labelFBValueDataP.setToolTipText(""); // NOI18N
        labelFBValueDataP.setBorder(BorderFactory.createEtchedBorder());
        labelFBValueDataP.setMaximumSize(new Dimension(50, 20));
        labelFBValueDataP.setMinimumSize(new Dimension(50, 20));
        labelFBValueDataP.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        panelAOSchema.add(labelFBValueDataP, gridBagConstraints);

        labelFBValueDataEU.setFont(new Font("Dialog", 0, 12));
        labelFBValueDataEU.setToolTipText(""); // NOI18N
        labelFBValueDataEU.setBorder(BorderFactory.createEtchedBorder());
        labelFBValueDataEU.setMaximumSize(new Dimension(50, 20));
        labelFBValueDataEU.setMinimumSize(new Dimension(50, 20));
        labelFBValueDataEU.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        panelAOSchema.add(labelFBValueDataEU, gridBagConstraints);

        labelFBValue.setForeground(new Color(102, 102, 153));
        labelFBValue.setText(language.getString("Feedback_Value")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        panelAOSchema.add(labelFBValue, gridBagConstraints);

        labelFBValueEU.setFont(new Font("Dialog", 0, 12));
        labelFBValueEU.setText(language.getString("EU")); // NOI18N
        labelFBValueEU.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        panelAOSchema.add(labelFBValueEU, gridBagConstraints);

        labelFBValueP.setFont(new Font("Dialog", 0, 12));
        labelFBValueP.setText("%"); // NOI18N
        labelFBValueP.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        panelAOSchema.add(labelFBValueP, gridBagConstraints);

        // jLabel1 and jLabel2 have no text; with 4 pixels of inset on each side each acts as an
        // 8-pixel gap beside the image.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        panelAOSchema.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        panelAOSchema.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(panelAOSchema, gridBagConstraints);

        // The two zeros are the default title justification and position of a titled border.
        panelLock.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), language.getString("Object_Lock_Value"), 0, 0, new Font("Dialog", 0, 11), new Color(102, 102, 153))); // NOI18N
        panelLock.setMinimumSize(new Dimension(400, 76));
        panelLock.setPreferredSize(new Dimension(400, 50));
        panelLock.setLayout(new GridBagLayout());

        // Grid columns, not creation order, place the lock radios left to right as Normal, Medium,
        // High and Lock out.
        radioLock_Medium.setText(language.getString("Medium")); // NOI18N
        radioLock_Medium.setPreferredSize(new Dimension(125, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelLock.add(radioLock_Medium, gridBagConstraints);

        radioLock_Normal.setText(language.getString("Normal")); // NOI18N
        radioLock_Normal.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelLock.add(radioLock_Normal, gridBagConstraints);

        radioLock_Lockout.setText(language.getString("Lock_out")); // NOI18N
        radioLock_Lockout.setPreferredSize(new Dimension(125, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        panelLock.add(radioLock_Lockout, gridBagConstraints);

        radioLock_High.setText(language.getString("High")); // NOI18N
        radioLock_High.setPreferredSize(new Dimension(125, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelLock.add(radioLock_High, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        add(panelLock, gridBagConstraints);

        // The user key panel repeats the lock panel's sizes and columns so the two rows of choices
        // line up column for column.
        panelUserKey.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), language.getString("User_Key_Value"), 0, 0, new Font("Dialog", 0, 11), new Color(102, 102, 153))); // NOI18N
        panelUserKey.setMinimumSize(new Dimension(400, 76));
        panelUserKey.setPreferredSize(new Dimension(400, 50));
        panelUserKey.setLayout(new GridBagLayout());

        radioUserKey_Medium.setText(language.getString("Medium")); // NOI18N
        radioUserKey_Medium.setPreferredSize(new Dimension(125, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelUserKey.add(radioUserKey_Medium, gridBagConstraints);

        radioUserKey_Normal.setText(language.getString("Normal")); // NOI18N
        radioUserKey_Normal.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelUserKey.add(radioUserKey_Normal, gridBagConstraints);

        radioUserKey_Lockout.setText(language.getString("Lock_out")); // NOI18N
        radioUserKey_Lockout.setPreferredSize(new Dimension(125, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        panelUserKey.add(radioUserKey_Lockout, gridBagConstraints);

        radioUserKey_High.setText(language.getString("High")); // NOI18N
        radioUserKey_High.setPreferredSize(new Dimension(125, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelUserKey.add(radioUserKey_High, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        add(panelUserKey, gridBagConstraints);

        // BorderLayout puts the grid of static fields at the top and lets the save button fill the
        // remaining area below.
        panelSaveToDB.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), language.getString("Current_Static_Definition_Values"), 0, 0, new Font("Dialog", 0, 11), new Color(102, 102, 153))); // NOI18N
        panelSaveToDB.setMinimumSize(new Dimension(400, 76));
        panelSaveToDB.setPreferredSize(new Dimension(400, 130));
        panelSaveToDB.setLayout(new BorderLayout());

        p1.setLayout(new GridBagLayout());

        // Rows 3 to 6 of p1 hold two label and field pairs each: EU base and range, EU at 0 and
        // 100 percent, volts at base and range, then gain and offset correction.
        labelEUBase.setForeground(new Color(102, 102, 153));
        labelEUBase.setText(language.getString("Eng._Unit_Base")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(labelEUBase, gridBagConstraints);

        textEUBase.setMinimumSize(new Dimension(50, 20));
        // setColumns(7) sizes each static field for about seven characters.
        textEUBase.setColumns(7);
        textEUBase.setToolTipText(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(textEUBase, gridBagConstraints);

        labelEURange.setForeground(new Color(102, 102, 153));
        labelEURange.setText(language.getString("Eng._Unit_Range")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The 20-pixel left inset on each second label separates the two pairs in a row.
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        p1.add(labelEURange, gridBagConstraints);

        textEURange.setColumns(7);
        textEURange.setMinimumSize(new Dimension(50, 20));
        textEURange.setToolTipText(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        p1.add(textEURange, gridBagConstraints);

        labelVoltsBase.setForeground(new Color(102, 102, 153));
        labelVoltsBase.setText(language.getString("Volts_@_Base")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(labelVoltsBase, gridBagConstraints);

        textVoltsBase.setColumns(7);
        textVoltsBase.setToolTipText(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(textVoltsBase, gridBagConstraints);

        labelVoltsRange.setForeground(new Color(102, 102, 153));
        labelVoltsRange.setText(language.getString("Volts_@_Range")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        p1.add(labelVoltsRange, gridBagConstraints);

        textVoltsRange.setColumns(7);
        textVoltsRange.setToolTipText(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(textVoltsRange, gridBagConstraints);

        labelEU0.setForeground(new Color(102, 102, 153));
        labelEU0.setText(language.getString("Eng._Unit_@_0%")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(labelEU0, gridBagConstraints);

        textEU0.setColumns(7);
        textEU0.setToolTipText(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(textEU0, gridBagConstraints);

        labelEU100.setForeground(new Color(102, 102, 153));
        labelEU100.setText(language.getString("Eng._Unit_@_100%")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        p1.add(labelEU100, gridBagConstraints);

        textEU100.setColumns(7);
        textEU100.setToolTipText(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        p1.add(textEU100, gridBagConstraints);

        labelGainCorrection.setForeground(new Color(102, 102, 153));
        labelGainCorrection.setText(language.getString("Gain_Correction")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(labelGainCorrection, gridBagConstraints);

        textGainCorrection.setColumns(7);
        textGainCorrection.setToolTipText(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(textGainCorrection, gridBagConstraints);

        labelOffsetCorrection.setForeground(new Color(102, 102, 153));
        labelOffsetCorrection.setText(language.getString("Offset_Correction")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        p1.add(labelOffsetCorrection, gridBagConstraints);

        textOffsetCorrection.setColumns(7);
        textOffsetCorrection.setToolTipText(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        p1.add(textOffsetCorrection, gridBagConstraints);

        panelSaveToDB.add(p1, BorderLayout.NORTH);

        // The mnemonic lets the keyboard trigger the save button with the look and feel's mnemonic
        // modifier and D.
        buttonSaveToDB.setMnemonic('D');
        buttonSaveToDB.setText(language.getString("Save_Static_Definition_ValuesTo_DB")); // NOI18N
        buttonSaveToDB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSaveToDBActionPerformed(evt);
            }
        });

        panelSaveToDB.add(buttonSaveToDB, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        add(panelSaveToDB, gridBagConstraints);

    }//GEN-END:initComponents
    /**ActionListener for click of the save to database button
     * - implement sendToDB
     */
    private void buttonSaveToDBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSaveToDBActionPerformed
        // The fields are sent only after isInputValid confirms that every one parses as a float.
        if (isInputValid()) {
            // sendToDB returns at once; success or failure is reported later by its reply handler.
            sendToDB();
        }
    }//GEN-LAST:event_buttonSaveToDBActionPerformed

    /**KeyListener for key release on the command value EU JTextField
     * - pressing enter triggers a set() method call on the fiFrame
     * - otherwise, the data inputted is treated as engineering unit data
     * and translated to percent, and the command value percent JTextField
     * is set appropriately
     */
    private void textCommandValueEUKeyReleased(KeyEvent evt) {//GEN-FIRST:event_textCommandValueEUKeyReleased
        // Enter hands over to the frame's set and skips the conversion, so the percent field keeps
        // the value computed on the previous key release.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            fiFrame.set();
            return;
        }
        // Linear map from EU to percent: with currEU0 4 and currEU100 20, typing 12 gives (12 - 4)
        // / (20 - 4) * 100 = 50, shown as 50.0. A value outside the span from currEU0 to currEU100
        // gives a percent below 0 or above 100; nothing clamps it.
        float valEU = 0;
        float valP = 0;
        try {
            // Partial input such as an empty field or a lone minus sign fails to parse, and the
            // return leaves the percent field unchanged until the text parses again.
            valEU = Float.parseFloat(textCommandValueEU.getText().trim());
            valP = ((valEU - currEU0) / (currEU100 - currEU0)) * 100.0f;
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            return;
        }
        // setText produces no key events, so writing the other field here does not start its
        // handler and the two fields cannot update each other in a loop. String.valueOf prints the
        // float in full, not in the display format.
        textCommandValueP.setText(String.valueOf(valP));
    }//GEN-LAST:event_textCommandValueEUKeyReleased

    /**KeyListener for key release on the command value percent JTextField
     * - pressing enter triggers a set() method call on the fiFrame
     * - otherwise, the data inputted is treated as percent data
     * and translated to engineering units, and the command value EU JTextField
     * is set appropriately
     */
    private void textCommandValuePKeyReleased(KeyEvent evt) {//GEN-FIRST:event_textCommandValuePKeyReleased
        // Same Enter handling as the EU field: the frame's set runs and the EU field keeps its
        // last converted value.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            fiFrame.set();
            return;
        }
        // Inverse of the EU conversion: with currEU0 4 and currEU100 20, typing 25 gives 25 / 100
        // * 16 + 4 = 8.0 in the EU field. No division by the span occurs here, so equal currEU0
        // and currEU100 simply yield currEU0.
        float valEU = 0;
        float valP = 0;
        try {
            valP = Float.parseFloat(textCommandValueP.getText().trim());
            valEU = (valP / 100.0f) * (currEU100 - currEU0) + currEU0;
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            // Returning before setText keeps the EU field at the last value that converted, so it
            // never shows a result for unparsable percent text.
            return;
        }
        textCommandValueEU.setText(String.valueOf(valEU));
    }//GEN-LAST:event_textCommandValuePKeyReleased

    /**FocusListener for focus gained on the command value percent JTextField
     * - select all
     */
    private void textCommandValuePFocusGained(FocusEvent evt) {//GEN-FIRST:event_textCommandValuePFocusGained
        // Selecting all on focus makes the first key typed replace the old percent instead of
        // appending to it.
        textCommandValueP.selectAll();
    }//GEN-LAST:event_textCommandValuePFocusGained

    /**FocusListener for focus gained on the command value EU JTextField
     * - select all
     */
    private void textCommandValueEUFocusGained(FocusEvent evt) {//GEN-FIRST:event_textCommandValueEUFocusGained
        // Selecting all lets a new EU value be typed over the old one in a single pass.
        textCommandValueEU.selectAll();
    }//GEN-LAST:event_textCommandValueEUFocusGained
    // Variables declaration//GEN-BEGIN:variables
    private JButton buttonSaveToDB;
    /**
     * Blank spacer labels placed on either side of the image in panelAOSchema.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel labelCommandValue;
    /**
     * Unit label beside the EU command field; parseReadResponse replaces its text with the point's
     * primary EU name.
     */
    private JLabel labelCommandValueEU;
    private JLabel labelCommandValueP;
    private JLabel labelEU0;
    private JLabel labelEU100;
    private JLabel labelEUBase;
    private JLabel labelEURange;
    private JLabel labelFBValue;
    /**
     * Bordered, read-only display of the formatted feedback in EU; labelFBValueDataP shows the
     * percent.
     */
    private JLabel labelFBValueDataEU;
    private JLabel labelFBValueDataP;
    private JLabel labelFBValueEU;
    private JLabel labelFBValueP;
    private JLabel labelGainCorrection;
    private JLabel labelImage;
    private JLabel labelOffsetCorrection;
    private JLabel labelVoltsBase;
    private JLabel labelVoltsRange;
    /**
     * Inner grid holding the eight static labels and fields, placed at the top of panelSaveToDB.
     */
    private JPanel p1;
    private JPanel panelAOSchema;
    private JPanel panelLock;
    private JPanel panelSaveToDB;
    private JPanel panelUserKey;
    /**
     * The lock radios belong to one button group and the user key radios to another, both built in
     * the constructor.
     */
    private JRadioButton radioLock_High;
    private JRadioButton radioLock_Lockout;
    private JRadioButton radioLock_Medium;
    private JRadioButton radioLock_Normal;
    private JRadioButton radioUserKey_High;
    private JRadioButton radioUserKey_Lockout;
    private JRadioButton radioUserKey_Medium;
    private JRadioButton radioUserKey_Normal;
    /**
     * Command value in EU; its trimmed text is what setWriteRequest sends as attribute 75.
     */
    private JTextField textCommandValueEU;
    /**
     * Command value in percent; it is never sent itself and only feeds the EU field through its
     * key handler.
     */
    private JTextField textCommandValueP;
    /**
     * textEU0 and textEU100 show attributes 71 and 72, but editing them does not change currEU0 or
     * currEU100, which only parseReadResponse refreshes.
     */
    private JTextField textEU0;
    private JTextField textEU100;
    /**
     * The eight static fields are filled only for non-old hardware, and their trimmed text is what
     * sendToDB sends.
     */
    private JTextField textEUBase;
    private JTextField textEURange;
    private JTextField textGainCorrection;
    private JTextField textOffsetCorrection;
    private JTextField textVoltsBase;
    private JTextField textVoltsRange;
    // End of variables declaration//GEN-END:variables
}
