/*
 * Shows and edits one loop object in a field-information frame: its state, its lock, object key
 * and user key levels, its setpoint, and read-only MV, CV feedback and proportional, integral,
 * differential and total output values. The frame drives it through FieldInfoHandler:
 * setReadRequest adds the attributes to fetch and starts a separate MV/CV ID lookup,
 * parseReadResponse fills the widgets from the reply, and isInputVerified followed by
 * setWriteRequest turns widget values back into attributes to modify. The MV/CV lookup continues
 * through response handlers: its reply resolves the MV object for acronym and units, then setCV
 * resolves the CV object and, for AO or CBK types, sends one more read whose reply fills the CV
 * rows. The decimal format stored by setReadRequest is shared with that chain, and clicking a
 * state button or releasing Enter in the setpoint field calls the frame's set().
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.TextFieldFocusSelectAll;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * This custom panel gives detail about an LOOP object's state, loop schema, lock value, and key value.  The State panel can
 * also manipulate the loop in real time.
 *
 */
public class FieldInfoLoopPanel extends JPanel implements FieldInfoHandler {

    private static final long serialVersionUID = 7L;

    /**
     * Resolved once when the class loads; every label, title and dialog text below comes from it,
     * and getString throws MissingResourceException for a key the bundle lacks, so each key string
     * here must match the bundle file exactly as written.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoLoopPanel");

    private static final Logger log = Logger.getLogger(FieldInfoLoopPanel.class.getName());

    // Variable Declaration
    Session thisSession;
    /**
     * CV object resolved by setCV from ObjectsTable and cloned; the CV read attributes are added
     * to it and the CV reply is parsed into it, which is why it is a field the response handler in
     * setCV can reach.
     */
    EmcsObject cvObject;
    /**
     * Display format set by setReadRequest from the loop object and later handed to setCV from the
     * MV/CV reply handler; it is null until setReadRequest has run at least once.
     */
    DecimalFormat df;
    /**
     * Owning frame; its set() is called when a state button is clicked or Enter is released in the
     * setpoint field.
     */
    FieldInformationFrame fiFrame;

    // Constant values of the loop states
    private int active;
    /**
     * Numeric state codes resolved by name from ConstantTable in the constructor; getState and
     * setState translate between active, deactive, resume and shutdown and the four state buttons,
     * so they must be loaded before any read reply is parsed.
     */
    private int deactive;
    private int resume;
    private int shutdown;
    private int restart;
    private int stop;

    // End of variable declaration

    static {
        // Runs once at class load, before any instance exists; log4j's Level.toLevel falls back to
        // DEBUG when the stored setting is not a recognised level name.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    public FieldInfoLoopPanel(FieldInformationFrame fiFrame) {
        log.info("Calling FieldInfoLoopPanel");
        this.fiFrame = fiFrame;
        // Shared session through which every packet of the MV/CV lookup and the CV read is sent.
        thisSession = Session.instance();

        // Must run first: every radio button, label and text field referenced below is null until
        // it returns.
        initComponents();

        // Each group keeps at most one button selected within lock, key and user key respectively;
        // none is selected until a read reply or the user picks one, which is why getLockValue,
        // getKeyValue and getUserKeyValue fall back to 0.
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

        // Registers a second focus listener on the setpoint field; initComponents has already
        // added one that calls selectAll on focus gain.
        textSetPoint.addFocusListener(new TextFieldFocusSelectAll());

        // Looked up by constant name, so the panel follows whatever numbers ConstantTable holds at
        // construction time; the results feed getState and setState.
        active = ConstantTable.reverseLookup("STATE_ACTIVE");
        deactive = ConstantTable.reverseLookup("STATE_DEACTIVE");
        resume = ConstantTable.reverseLookup("STATE_RESUMED");
        shutdown = ConstantTable.reverseLookup("STATE_SHUTDOWN");
        restart = ConstantTable.reverseLookup("STATE_RESTARTED");
        stop = ConstantTable.reverseLookup("STATE_STOPPED");

        // The four state buttons share one group, so selecting one clears the others and getState
        // can find at most one selected.
        ButtonGroup group = new ButtonGroup();
        group.add(radioActivate);
        group.add(radioDeactivate);
        group.add(radioResume);
        group.add(radioShutdown);

        // One shared listener: Swing fires an action event when the user clicks a state button but
        // not when setSelected is called, so setState restoring a read value does not call
        // fiFrame.set(), while a user click does at once.
        SetAction setAction = new SetAction();

        radioActivate.addActionListener(setAction);
        radioDeactivate.addActionListener(setAction);
        radioResume.addActionListener(setAction);
        radioShutdown.addActionListener(setAction);
    }

    /* (non-Javadoc)
     * @see edu.norrovo.bsm.jEMS.gui.fieldinfo.FieldInfoHandler#setReadRequest(edu.norrovo.bsm.common.entity.EmcsObject)
     */
    public void setReadRequest(EmcsObject workingObject) {
        // Stored in the field before getMVCV runs, because the MV/CV reply handler passes this
        // field to setCV to format the CV values.
        df = new DecimalFormat(workingObject.getDisplayFormat());

        // Add fields to attribute tree for workingObject:
        // setpoint, MV, total, proportional, integral and differential output.
        workingObject.addSimpleAtt((short) 84, (short) 40);
        workingObject.addSimpleAtt((short) 85, (short) 40);
        workingObject.addSimpleAtt((short) 83, (short) 40);
        workingObject.addSimpleAtt((short) 80, (short) 40);
        workingObject.addSimpleAtt((short) 81, (short) 40);
        // parseReadResponse reads these same six codes back, 85 as MV, 84 as setpoint, 83 as total
        // and 80, 81 and 82 as the three terms, so a code changed here must change there as well.
        workingObject.addSimpleAtt((short) 82, (short) 40);

        // Add and send a request for MV and CV object acronyms to server
        getMVCV((EmcsObjectID) workingObject.getEmcsObjectID().clone());

        // Add fields to attribute tree for workingObject: lock, key and state.
        workingObject.addSimpleAtt((short) 29, (short) 36);
        workingObject.addSimpleAtt((short) 30, (short) 36);
        // Code 68 is parsed by setState and codes 29 and 30 by setLockValue and setKeyValue;
        // setWriteRequest writes these same three codes back.
        workingObject.addSimpleAtt((short) 68, (short) 36);
    }

    /**
     * Prepares the attributeSet for modify request.  Adds fields to the workingObject containing
     * data from the GUI.
     */
    public void setWriteRequest(EmcsObject workingObject) {
        // Add fields to attribute tree for workingObject.
        workingObject.addSimpleAtt((short) 68, (short) 36, getState());

        // Lock and key are sent as decimal strings of their ConstantTable codes; a group with
        // nothing selected yields 0 and is sent as "0".
        workingObject.addSimpleAtt((short) 29, (short) 36, String.valueOf(getLockValue()));
        workingObject.addSimpleAtt((short) 30, (short) 36, String.valueOf(getKeyValue()));

        // The setpoint goes out as the raw field text without trimming; isInputVerified only
        // confirms that Float.parseFloat accepts it, and that parser itself tolerates surrounding
        // spaces.
        workingObject.addSimpleAtt((short) 84, (short) 40, textSetPoint.getText());
        // Code 28 carries the user key; it is only written here, since setReadRequest does not
        // request it and parseReadResponse selects Normal for the user key on every read.
        workingObject.addSimpleAtt((short) 28, (short) 36, String.valueOf(getUserKeyValue()));
    }

    /**
     * Verifies information is in right format before modify request is made.
     * @return true if all fields are filled out correctly.
     */
    public boolean isInputVerified() {
        boolean result = true;
        //Check setpoint format
        try {
            // Accepts anything Float.parseFloat accepts, including exponent forms such as "1e3"
            // and the words "NaN" and "Infinity"; an empty or blank field throws and fails the
            // check.
            Float.parseFloat(textSetPoint.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            // Shows the error over the main MDI window and returns false; the setpoint is the only
            // thing checked, so the state, lock and key buttons are taken as they stand.
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Invalid_value_for_setpoint"),
                language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        return result;
    }

    /**
     * Fills every loop widget from the read reply in a fixed order; only the lock and key values
     * are guarded against empty text, so an empty or non-numeric state, MV, setpoint or total
     * throws NumberFormatException out of this method and the fields after it keep their old text,
     * while the three terms alone fall back to --N.A.--.
     */
    public void parseReadResponse(EmcsObject workingObject) {
        //Parse values in workingObject to display for field selected.

        // Make default User Key visual values
        radioUserKey_Normal.setSelected(true);

        // Check only if their is data sent in the packet, otherwise set to internal defaults
        String lockValue = workingObject.getSimpleAttribute((short) 29);

        // An empty lock attribute leaves the lock buttons exactly as they were, so getLockValue
        // may still report an earlier selection or 0.
        if (!lockValue.equals("")) {
            setLockValue(lockValue.trim());
        }

        String keyValue = workingObject.getSimpleAttribute((short) 30);
        if (!keyValue.equals("")) {
            setKeyValue(keyValue.trim());
        }

        // setState parses this with Integer.parseInt and shows a dialog for a code matching none
        // of the four buttons, leaving the previous selection in place.
        setState(workingObject.getSimpleAttribute((short) 68));

        // A local format built from this reply's display format; it shadows the field df, which is
        // the one setCV formats CV values with.
        DecimalFormat df = new DecimalFormat(workingObject.getDisplayFormat());

        // Example: with a display pattern "0.00", an MV text of " 7.5 " is trimmed, parsed to 7.5
        // and shown as "7.50".
        String mvData = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 85)
            .trim()));

        labelMVData.setText(mvData);

        // Unlike the MV value this text is not trimmed first; Float.parseFloat ignores leading and
        // trailing whitespace itself, so the result is the same.
        String setPoint = df.format(Float.parseFloat(workingObject.getSimpleAttribute((short) 84)));

        textSetPoint.setText(setPoint);

        float totalOut = Float.parseFloat(workingObject.getSimpleAttribute((short) 83));
        String outputVal = df.format(totalOut);

        labelOutputData.setText(outputVal);

        // Output units come from the loop's primary EU constant name; setCV's LOOP branch copies
        // this label's text as the CV units.
        labelOutputEU.setText(ConstantTable.lookupConstantName(workingObject.getEuPrimary()));

        // One try covers all three terms: if any fails to parse, the catch overwrites all three
        // labels, so a proportional value already shown is replaced by --N.A.-- when, for example,
        // the integral text is empty.
        try {
            float fpropTerm = Float.parseFloat(workingObject.getSimpleAttribute((short) 80));

            String propTerm = df.format(fpropTerm);

            labelPropTermData.setText(propTerm);

            float fintTerm = Float.parseFloat(workingObject.getSimpleAttribute((short) 81));

            String intTerm = df.format(fintTerm);

            labelIntegralTermData.setText(intTerm);

            float fdiffTerm = Float.parseFloat(workingObject.getSimpleAttribute((short) 82));

            String diffTerm = df.format(fdiffTerm);

            labelDiffTermData.setText(diffTerm);
        } catch (NumberFormatException ex) {
            String na = "--N.A.--";
            labelPropTermData.setText(na);
            labelIntegralTermData.setText(na);
            labelDiffTermData.setText(na);
        }
    }

    /**
     * get CV and MV acronyms from server and put them into their respective fields
     */
    private void getMVCV(EmcsObjectID loopObjID) {
        log.info("Calling getMVCV");
        // Fresh object used only for this lookup, bound to the session's dbMgrID; it is final so
        // the response handler below can parse the reply into it.
        final EmcsObject workingObject = new EmcsObject(thisSession.dbMgrID);

        // Create EMCS_OBJECT_ID field
        workingObject.addSimpleAtt((short) 9, (short) 2, loopObjID.toString());

        // Request MV and CV object ID fields with blank values
        workingObject.addSimpleAtt((short) 64, (short) 2);
        // Codes 64 and 65 are added without values so the reply fills them; the handler reads 64
        // as the MV ID and 65 as the CV ID.
        workingObject.addSimpleAtt((short) 65, (short) 2);

        // Create packet with MV and CV id fields and respond to command
        Packet mvcvPacket = new Packet();

        try {
            // If createPacket throws, the error is only logged and the empty Packet created above
            // is still sent.
            mvcvPacket = workingObject.createPacket(Protocol.LP_READ);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        // The handler runs when the session delivers the reply; from there the chain continues
        // into setCV, which may send one more packet of its own.
        thisSession.sendPacket(mvcvPacket, new ResponseHandler() {
            @Override
            public void handleResponse(Packet packet) {
                try {
                    // A parse failure is only logged; the switch below still runs on the packet's
                    // cmd, reading whatever attributes workingObject then holds.
                    workingObject.parsePacket(packet);
                } catch (EmcsObject.EmcsObjectException e) {
                    log.error("EmcsObjectException caught", e.getCause());
                }

                switch (packet.cmd) {
                // Only cmd 53 is displayed; any other cmd is passed whole to ErrorDialog, and
                // neither the MV nor the CV fields change.
                case 53:
                    String euMV = null;
                    // now display values onscreen
                    EmcsObjectID mvObjID = new EmcsObjectID(workingObject.getSimpleAttribute((short) 64)
                        .trim());

                    // The MV ID must be present in the local ObjectsTable; on a miss an error
                    // dialog appears and the handler returns before the CV lookup, so the CV
                    // fields stay as they were.
                    EmcsObject mvObject = ObjectsTable.lookup(mvObjID);

                    if (mvObject == null) {
                        ErrorDialog.showErrorMessage(language.getString("Unable_to_lookup_MV_object_in_profiles"));
                        return;
                    }

                    labelMVAcronym.setText(mvObject.getEmcsAcronym().toString());

                    // Units depend on the MV's type: AI and LOOP objects use the primary EU and
                    // CBK uses the secondary EU; any other type shows a dialog and leaves euMV
                    // null, so both unit labels are set to null and Swing shows them empty, yet
                    // the CV lookup still goes ahead.
                    if ((mvObject.getEmcsObjectType() == Protocol.OBJ_AI) ||
                        (mvObject.getEmcsObjectType() == Protocol.OBJ_LOOP)) {
                        euMV = ConstantTable.lookupConstantName(mvObject.getEuPrimary());
                    } else if (mvObject.getEmcsObjectType() == Protocol.OBJ_CBK) {
                        euMV = ConstantTable.lookupConstantName(mvObject.getEuSecondary());
                    } else {
                        JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Rcvd_a_MV_object_ID_that_is_not_a_Loop/AI/CBK_") +
                            language.getString("Rcvd_MV_OBJ_ID_value_=_") + mvObjID.toString(),
                            language.getString("Problem_with_Cmd_value"), JOptionPane.ERROR_MESSAGE);
                    }

                    labelMV_EU.setText(euMV);
                    // The setpoint row shows the same unit text as the MV row.
                    labelSetPointEnggUnit.setText(euMV);

                    EmcsObjectID cvObjID = new EmcsObjectID(workingObject.getSimpleAttribute((short) 65)
                        .trim());

                    // Passes the field df stored by setReadRequest, not a format derived from this
                    // reply.
                    setCV(cvObjID, df);

                    break;
                default:
                    ErrorDialog.showErrorMessage(packet);
                }
            }
        });
    }

    /**
     * Resolves the CV object and fills the CV rows; depending on its type it either copies the
     * loop's own output text or sends a typed read whose reply fills labelCVData and, for cmd 21,
     * labelCVData2.
     */
    private void setCV(EmcsObjectID cvObjID, DecimalFormat decFormat) {
        log.info("Calling setCV");
        // Copied into a final local because the anonymous ResponseHandler below can only capture
        // final locals.
        final DecimalFormat df = decFormat;

        try
        {
        	// A CV ID absent from ObjectsTable makes lookup return null and the clone call throw
        	// NullPointerException, caught here to show a dialog and stop; cvObject then keeps
        	// whatever it held before.
        	cvObject = ObjectsTable.lookup(cvObjID).clone();
        }
        catch (NullPointerException npe)
        {
        	log.error("NullPointerException caught", npe.getCause());
        	ErrorDialog.showErrorMessage(language.getString("Unable_to_lookup_CV_obhect_in_profiles"));
        	return;
        }
        
        labelCVAcronym.setText(cvObject.getEmcsAcronym().toString());

        // Stays 0 only on paths that return before the packet is built; each case that reaches the
        // break sets it.
        short readCommand = 0;

        switch (cvObject.getEmcsObjectType()) {
        case Protocol.OBJ_AO:
            // AO: codes 73 and 74 are requested and shown in the two CV rows, the second with a
            // fixed "%" unit.
            cvObject.addSimpleAtt((short) 73, (short) 40);
            cvObject.addSimpleAtt((short) 74, (short) 40);

            labelCV_EU.setText(ConstantTable.lookupConstantName(cvObject.getEuPrimary()));
            labelCV_EU2.setText("%");

            readCommand = Protocol.AO_READ;

            break;

        // No request is sent for a LOOP CV; the text copied is whatever the output label holds at
        // this moment, so the CV feedback matches the loop's total only if parseReadResponse has
        // already filled that label.
        case Protocol.OBJ_LOOP:
            // CV feedback is the loop's own output
            labelCVData.setText(labelOutputData.getText());
            labelCV_EU.setText(labelOutputEU.getText());
            labelCV_EU2.setText("");
            labelCVData2.setText("");

            return;

        // CBK: one value under code 64 is requested and the second CV row and its unit are
        // cleared.
        case Protocol.OBJ_CBK:
            cvObject.addSimpleAtt((short) 64, (short) 40);

            labelCV_EU.setText(ConstantTable.lookupConstantName(cvObject.getEuPrimary()));
            labelCV_EU2.setText("");
            labelCVData2.setText("");

            readCommand = Protocol.CB_READ;

            break;

        // Any other type shows a dialog naming the CV ID and sends nothing.
        default:
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Rcvd_a_CV_object_ID_that_is_not_a_Loop/AO/CBK_") +
                language.getString("Rcvd_CV_OBJ_ID_value_=_") + cvObjID.toString(),
                language.getString("Problem_with_CV"), JOptionPane.ERROR_MESSAGE);

            return;
        }

        Packet cvPacket = new Packet();

        try {
            // As in getMVCV, a createPacket failure is only logged and the empty Packet is sent
            // anyway.
            cvPacket = cvObject.createPacket(readCommand);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        thisSession.sendPacket(cvPacket, new ResponseHandler() {
            @Override
            public void handleResponse(Packet packet) {
                try {
                    // Parses into the cvObject field as it stands when the reply arrives; a parse
                    // failure is logged and the switch still runs.
                    cvObject.parsePacket(packet);
                } catch (EmcsObject.EmcsObjectException e) {
                    log.error("EmcsObjectException caught", e.getCause());
                }

                switch (packet.cmd) {
                // cmd 21 fills both CV rows from codes 73 and 74; e.g. with pattern "0.0", texts
                // "12.34" and "56" show as "12.3" and "56.0".
                case 21:

                    // now display values onscreen
                    String cvData = df.format(Float.parseFloat(cvObject.getSimpleAttribute((short) 73).trim()));

                    labelCVData.setText(cvData);

                    String cvData2 = df.format(Float.parseFloat(cvObject.getSimpleAttribute((short) 74)
                        .trim()));

                    labelCVData2.setText(cvData2);

                    break;

                // cmd 45 fills only the first CV row, from code 64.
                case 45:

                    // now display values onscreen
                    String cvCBData = df.format(Float.parseFloat(cvObject.getSimpleAttribute((short) 64)
                        .trim()));

                    labelCVData.setText(cvCBData);

                    break;

                default:
                    // Any other cmd leaves the CV rows as they were and reports the packet.
                    ErrorDialog.showErrorMessage(packet);

                    break;
                }
            }
        });
    }

    /**
     * Maps the selected state button to its code as a decimal string; with no button selected the
     * result is an empty string, which setWriteRequest sends as code 68 as it is.
     */
    private String getState() {
        String retVal = new String();

        if (radioActivate.isSelected()) {
            retVal = String.valueOf(active);
        }

        // Separate ifs give the same result as an else-if chain here, because the shared
        // ButtonGroup lets at most one of these buttons be selected.
        if (radioDeactivate.isSelected()) {
            retVal = String.valueOf(deactive);
        }

        if (radioResume.isSelected()) {
            retVal = String.valueOf(resume);
        }

        if (radioShutdown.isSelected()) {
            retVal = String.valueOf(shutdown);
        }

        return retVal;
    }

    /**
     * Integer.parseInt throws NumberFormatException for an empty or non-numeric value, and that
     * exception leaves parseReadResponse before the MV, setpoint and output fields are updated.
     */
    private void setState(String strStateNum) {
        int currState = Integer.parseInt(strStateNum);

        // Checked as an else-if chain, so exactly one branch acts; if two state names resolved to
        // the same code, the earlier button in this chain would be chosen.
        if (currState == active) {
            radioActivate.setSelected(true);
        } else if (currState == deactive) {
            radioDeactivate.setSelected(true);
        } else if (currState == resume) {
            radioResume.setSelected(true);
        } else if (currState == shutdown) {
            radioShutdown.setSelected(true);
        } else {
            // Any code not equal to one of the four, including the restarted and stopped codes
            // when they differ from them, lands here: a dialog shows the raw text and the previous
            // selection stays.
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Rcvd_a_state_value_that_is_corrupted_") +
                language.getString("Rcvd_State_value_=_") + strStateNum,
                language.getString("Problem_with_Cmd_value"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Listener shared by the four state buttons; it ignores which button fired and calls
     * fiFrame.set() every time.
     */
    class SetAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
            fiFrame.set();
        }
    }

    /**
     * Returns the ConstantTable code of the selected lock level, or 0 when no lock button is
     * selected, e.g. when no read has yet supplied a lock value.
     */
    private int getLockValue() {
        // check for which locks is selected (there should be only 1)
        if (radioLock_Normal.isSelected()) {
            // return value of a normal(low) lock
            return (ConstantTable.reverseLookup("LK_NORMAL"));
        } else if (radioLock_Medium.isSelected()) {
            // return value of a medium lock
            return (ConstantTable.reverseLookup("LK_MED"));
        } else if (radioLock_High.isSelected()) {
            // return value of a high lock
            return (ConstantTable.reverseLookup("LK_HIGH"));
        } else if (radioLock_Lockout.isSelected()) {
            // return value of a Lockout lock
            return (ConstantTable.reverseLookup("LK_LOCKOUT"));
        }

        return 0;
    } // end private int getLockValue()

    /**
     * Same mapping as getLockValue but for the object key buttons; setWriteRequest sends the
     * result as code 30.
     */
    private int getKeyValue() {
        // check for which locks is selected (there should be only 1)
        if (radioKey_Normal.isSelected()) {
            // return value of a normal(low) lock
            return (ConstantTable.reverseLookup("LK_NORMAL"));
        } else if (radioKey_Medium.isSelected()) {
            // return value of a medium lock
            return (ConstantTable.reverseLookup("LK_MED"));
        } else if (radioKey_High.isSelected()) {
            // return value of a high lock
            return (ConstantTable.reverseLookup("LK_HIGH"));
        } else if (radioKey_Lockout.isSelected()) {
            // return value of a Lockout lock
            return (ConstantTable.reverseLookup("LK_LOCKOUT"));
        }

        return 0;
    } // end private int getKeyValue()

    /**
     * Same mapping for the user key buttons, sent as code 28; because parseReadResponse selects
     * Normal on every read, it returns the LK_NORMAL code unless the user picked another level
     * since.
     */
    private int getUserKeyValue() {
        // check for which locks is selected (there should be only 1)
        if (radioUserKey_Normal.isSelected()) {
            // return value of a normal(low) lock
            return (ConstantTable.reverseLookup("LK_NORMAL"));
        } else if (radioUserKey_Medium.isSelected()) {
            // return value of a medium lock
            return (ConstantTable.reverseLookup("LK_MED"));
        } else if (radioUserKey_High.isSelected()) {
            // return value of a high lock
            return (ConstantTable.reverseLookup("LK_HIGH"));
        } else if (radioUserKey_Lockout.isSelected()) {
            // return value of a Lockout lock
            return (ConstantTable.reverseLookup("LK_LOCKOUT"));
        }

        return 0;
    } // end private int getUserKeyValue()

    // sets the value for the "lock selected" radiobuttons
    private void setLockValue(String lockVal) {
        // look up the constant name of the received lock value
        String lockValue = ConstantTable.lookupConstantName(Integer.parseInt(lockVal));

        // check for which locks is selected (there should be only 1)
        if (lockValue.equals("LK_NORMAL")) {
            // normal lock is selected
            radioLock_Normal.setSelected(true);
        }

        // The four checks are independent; the name from ConstantTable matches at most one of
        // them, and a name matching none leaves the lock buttons unchanged, while a non-numeric
        // input throws from Integer.parseInt above.
        if (lockValue.equals("LK_MED")) {
            // medium lock is selected
            radioLock_Medium.setSelected(true);
        }

        if (lockValue.equals("LK_HIGH")) {
            // High lock is selected
            radioLock_High.setSelected(true);
        }

        if (lockValue.equals("LK_LOCKOUT")) {
            // Lockout lock is selected
            radioLock_Lockout.setSelected(true);
        }
    } // end private void setLockValue()

    // sets the value for the "key selected" radiobuttons
    private void setKeyValue(String lockVal) {
        // look up the constant name of the received key value
        String lockValue = ConstantTable.lookupConstantName(Integer.parseInt(lockVal));

        // check for which locks is selected (there should be only 1)
        if (lockValue.equals("LK_NORMAL")) {
            // normal lock is selected
            radioKey_Normal.setSelected(true);
        }

        // Mirrors setLockValue for the object key buttons; parseReadResponse calls it only with a
        // trimmed, non-empty code 30 value.
        if (lockValue.equals("LK_MED")) {
            // medium lock is selected
            radioKey_Medium.setSelected(true);
        }

        if (lockValue.equals("LK_HIGH")) {
            // High lock is selected
            radioKey_High.setSelected(true);
        }

        if (lockValue.equals("LK_LOCKOUT")) {
            // Lockout lock is selected
            radioKey_Lockout.setSelected(true);
        }
    } // end private void setKeyValue()

    /**
     * Creates and lays out every widget; later only setState, the value setters,
     * parseReadResponse, getMVCV and setCV change what they show. The outer GridBagLayout stacks
     * sections by gridy: acronyms at 2, loop values at 3, state at 4, lock at 6, user key at 7 and
     * object key at 8; the empty row 5 takes no height.
     */
    private void initComponents() {// GEN-BEGIN:initComponents
        panelState = new JPanel();
        radioActivate = new JRadioButton();
        radioResume = new JRadioButton();
        radioDeactivate = new JRadioButton();
        radioShutdown = new JRadioButton();
        panelLoopSchema = new JPanel();
        labelCV_EU2 = new JLabel();
        labelCV_EU = new JLabel();
        labelMV_EU = new JLabel();
        labelSetPointEnggUnit = new JLabel();
        labelMVData = new JLabel();
        labelValueOfMV = new JLabel();
        labelSP = new JLabel();
        textSetPoint = new JTextField();
        labelFBFromCV = new JLabel();
        labelCVData = new JLabel();
        labelCVData2 = new JLabel();
        jPanel2 = new JPanel();
        labelIntegralTerm = new JLabel();
        labelIntegralTermData = new JLabel();
        labelDiffTermData = new JLabel();
        labelPropTerm = new JLabel();
        labelPropTermData = new JLabel();
        labelDiffTerm = new JLabel();
        labelOutput = new JLabel();
        labelOutputData = new JLabel();
        labelOutputEU = new JLabel();
        jSeparator1 = new JSeparator();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        labelCVAcronym = new JLabel();
        jLabel1 = new JLabel();
        labelMVAcronym = new JLabel();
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

        setMinimumSize(new Dimension(415, 300));
        setPreferredSize(new Dimension(435, 420));
        setLayout(new GridBagLayout());

        panelState.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), language.getString("State"), TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 11), new java.awt.Color(102, 102, 153)));
        panelState.setPreferredSize(new java.awt.Dimension(430, 75));
        panelState.setLayout(new java.awt.GridBagLayout());

        radioActivate.setText(language.getString("Activate"));
        radioActivate.setPreferredSize(new java.awt.Dimension(85, 24));

        // State buttons form a 2x2 grid: Resume and Activate on row 0, Deactivate and Shutdown on
        // row 1.
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelState.add(radioActivate, gridBagConstraints);

        radioResume.setText(language.getString("Resume"));
        radioResume.setPreferredSize(new java.awt.Dimension(85, 24));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelState.add(radioResume, gridBagConstraints);

        radioDeactivate.setText(language.getString("Deactivate"));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelState.add(radioDeactivate, gridBagConstraints);

        radioShutdown.setText(language.getString("Shutdown"));
        radioShutdown.setPreferredSize(new java.awt.Dimension(85, 24));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        panelState.add(radioShutdown, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(panelState, gridBagConstraints);

        panelLoopSchema.setBorder(BorderFactory.createEtchedBorder());
        panelLoopSchema.setMinimumSize(new java.awt.Dimension(415, 115));
        panelLoopSchema.setPreferredSize(new java.awt.Dimension(430, 155));
        labelCV_EU2.setFont(new java.awt.Font("Dialog", 0, 12));
        // The "%" default is what an AO CV keeps; setCV blanks it for LOOP and CBK CVs.
        labelCV_EU2.setText("%");
        labelCV_EU2.setPreferredSize(new java.awt.Dimension(50, 16));

        labelCV_EU.setFont(new java.awt.Font("Dialog", 0, 12));
        labelCV_EU.setText(language.getString("EU"));
        labelCV_EU.setPreferredSize(new java.awt.Dimension(50, 16));

        labelMV_EU.setFont(new java.awt.Font("Dialog", 0, 12));
        labelMV_EU.setText(language.getString("EU"));
        labelMV_EU.setPreferredSize(new java.awt.Dimension(50, 16));

        labelSetPointEnggUnit.setFont(new java.awt.Font("Dialog", 0, 12));
        labelSetPointEnggUnit.setText(language.getString("EU"));
        labelSetPointEnggUnit.setPreferredSize(new java.awt.Dimension(50, 16));

        labelMVData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelMVData.setBorder(BorderFactory.createEtchedBorder());
        labelMVData.setMaximumSize(new java.awt.Dimension(50, 20));
        labelMVData.setMinimumSize(new java.awt.Dimension(50, 20));
        labelMVData.setPreferredSize(new java.awt.Dimension(50, 20));

        labelValueOfMV.setForeground(new java.awt.Color(102, 102, 153));
        labelValueOfMV.setText(language.getString("MV_Value"));
        labelValueOfMV.setToolTipText("");
        labelValueOfMV.setMaximumSize(new java.awt.Dimension(50, 16));
        labelValueOfMV.setMinimumSize(new java.awt.Dimension(30, 16));
        labelValueOfMV.setPreferredSize(new java.awt.Dimension(58, 16));

        labelSP.setForeground(new java.awt.Color(102, 102, 153));
        labelSP.setText(language.getString("Set_Point_/_Input"));

        textSetPoint.setMinimumSize(new java.awt.Dimension(50, 20));
        textSetPoint.setPreferredSize(new java.awt.Dimension(50, 20));
        // Selects all text when the field gains focus, so typing replaces the current setpoint.
        textSetPoint.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                textSetPointFocusGained(evt);
            }
        });
        // Enter in the setpoint field applies changes through textSetPointKeyReleased.
        textSetPoint.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                textSetPointKeyReleased(evt);
            }
        });

        labelFBFromCV.setForeground(new java.awt.Color(102, 102, 153));
        labelFBFromCV.setText(language.getString("CV_FeedBack"));

        labelCVData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelCVData.setBorder(BorderFactory.createEtchedBorder());
        labelCVData.setMaximumSize(new java.awt.Dimension(50, 20));
        labelCVData.setMinimumSize(new java.awt.Dimension(50, 20));
        labelCVData.setPreferredSize(new java.awt.Dimension(50, 20));

        labelCVData2.setFont(new java.awt.Font("Dialog", 0, 12));
        labelCVData2.setBorder(BorderFactory.createEtchedBorder());
        labelCVData2.setMaximumSize(new java.awt.Dimension(50, 20));
        labelCVData2.setMinimumSize(new java.awt.Dimension(50, 20));
        labelCVData2.setPreferredSize(new java.awt.Dimension(50, 20));

        // Output sub-panel holding the three term values above a separator and the total with its
        // units beside it.
        jPanel2.setBorder(BorderFactory.createTitledBorder(language.getString("Output")));
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        labelIntegralTerm.setForeground(new java.awt.Color(102, 102, 153));
        labelIntegralTerm.setText(language.getString("Integral"));

        labelIntegralTermData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelIntegralTermData.setBorder(BorderFactory.createEtchedBorder());
        labelIntegralTermData.setMaximumSize(new java.awt.Dimension(50, 20));
        labelIntegralTermData.setMinimumSize(new java.awt.Dimension(50, 20));
        labelIntegralTermData.setPreferredSize(new java.awt.Dimension(50, 20));

        labelDiffTermData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelDiffTermData.setBorder(BorderFactory.createEtchedBorder());
        labelDiffTermData.setMaximumSize(new java.awt.Dimension(50, 20));
        labelDiffTermData.setMinimumSize(new java.awt.Dimension(50, 20));
        labelDiffTermData.setPreferredSize(new java.awt.Dimension(50, 20));

        labelPropTerm.setForeground(new java.awt.Color(102, 102, 153));
        labelPropTerm.setText(language.getString("Proportional"));

        labelPropTermData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelPropTermData.setBorder(BorderFactory.createEtchedBorder());
        labelPropTermData.setMaximumSize(new java.awt.Dimension(50, 20));
        labelPropTermData.setMinimumSize(new java.awt.Dimension(50, 20));
        labelPropTermData.setPreferredSize(new java.awt.Dimension(50, 20));

        labelDiffTerm.setForeground(new java.awt.Color(102, 102, 153));
        labelDiffTerm.setText(language.getString("Differential"));

        labelOutput.setForeground(new java.awt.Color(102, 102, 153));
        labelOutput.setText(language.getString("Total"));

        labelOutputData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelOutputData.setBorder(BorderFactory.createEtchedBorder());
        labelOutputData.setMaximumSize(new java.awt.Dimension(50, 20));
        labelOutputData.setMinimumSize(new java.awt.Dimension(50, 20));
        labelOutputData.setPreferredSize(new java.awt.Dimension(50, 20));

        labelOutputEU.setFont(new java.awt.Font("Dialog", 0, 12));
        labelOutputEU.setText(language.getString("EU"));
        labelOutputEU.setPreferredSize(new java.awt.Dimension(50, 16));

        // Horizontal layout: a label column and a value column for the three terms, the separator
        // spanning both, the total row above them, and labelOutputEU to the right of the values.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                        .add(labelOutput, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE)
                        .add(23, 23, 23)
                        .add(labelOutputData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel2Layout.createSequentialGroup()
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(labelPropTerm)
                                    .add(labelIntegralTerm, GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.RELATED))
                            .add(jPanel2Layout.createSequentialGroup()
                                .add(labelDiffTerm)
                                .add(14, 14, 14)))
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(labelDiffTermData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(labelIntegralTermData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(labelPropTermData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labelOutputEU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically the rows stack proportional, integral, differential, a 10-pixel separator,
        // then total, each row aligned on its text baseline.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelPropTerm)
                    .add(labelPropTermData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelIntegralTerm)
                    .add(labelIntegralTermData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelDiffTerm)
                    .add(labelDiffTermData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelOutput)
                    .add(labelOutputData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelOutputEU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Loop values: a label column, a value column (MV offset by 13 px, then setpoint and the
        // two CV rows), a units column, then jPanel2 fixed at 199 px wide followed by a 278 px
        // gap.
        GroupLayout panelLoopSchemaLayout = new GroupLayout(panelLoopSchema);
        panelLoopSchema.setLayout(panelLoopSchemaLayout);
        panelLoopSchemaLayout.setHorizontalGroup(
            panelLoopSchemaLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelLoopSchemaLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelLoopSchemaLayout.createSequentialGroup()
                        .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(labelSP)
                            .add(labelValueOfMV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(panelLoopSchemaLayout.createSequentialGroup()
                                .add(13, 13, 13)
                                .add(labelMVData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(panelLoopSchemaLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(labelCVData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .add(textSetPoint, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .add(labelCVData2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                    .add(labelFBFromCV))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(labelCV_EU2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelMV_EU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelSetPointEnggUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelCV_EU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(4, 4, 4)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, 199, GroupLayout.PREFERRED_SIZE)
                .add(278, 278, 278))
        );
        // Two parallel vertical sequences: the four value rows on the left ending with a 186 px
        // gap, and jPanel2 at 141 px high beside them.
        panelLoopSchemaLayout.setVerticalGroup(
            panelLoopSchemaLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelLoopSchemaLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelValueOfMV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelMVData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelMV_EU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelSP)
                    .add(textSetPoint, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelSetPointEnggUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelFBFromCV)
                    .add(labelCVData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelCV_EU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelLoopSchemaLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelCVData2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelCV_EU2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(186, 186, 186))
            .add(panelLoopSchemaLayout.createSequentialGroup()
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(panelLoopSchema, gridBagConstraints);

        // Acronym strip: MV on row 0 and CV on row 1, each caption at column 0 and its value at
        // column 1; getMVCV and setCV fill the values.
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setPreferredSize(new java.awt.Dimension(430, 36));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jLabel2.setForeground(new java.awt.Color(102, 102, 153));
        jLabel2.setText(language.getString("CV_Acronym"));
        jLabel2.setPreferredSize(new java.awt.Dimension(150, 16));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel2, gridBagConstraints);

        labelCVAcronym.setFont(new java.awt.Font("Dialog", 0, 12));
        labelCVAcronym.setToolTipText("");
        labelCVAcronym.setPreferredSize(new java.awt.Dimension(240, 16));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(labelCVAcronym, gridBagConstraints);

        jLabel1.setForeground(new java.awt.Color(102, 102, 153));
        jLabel1.setText(language.getString("MV_Acronym"));
        jLabel1.setMaximumSize(new java.awt.Dimension(79, 16));
        jLabel1.setPreferredSize(new java.awt.Dimension(150, 16));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanel1.add(jLabel1, gridBagConstraints);

        labelMVAcronym.setFont(new java.awt.Font("Dialog", 0, 12));
        labelMVAcronym.setPreferredSize(new java.awt.Dimension(240, 16));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(labelMVAcronym, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jPanel1, gridBagConstraints);

        // Lock, user key and object key sections share one pattern: Normal, Medium, High and
        // Lockout across columns 0 to 3 in a single row.
        panelLock.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), language.getString("Object_Lock_Value"),
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 11),
            new java.awt.Color(102, 102, 153)));
        panelLock.setMinimumSize(new java.awt.Dimension(400, 76));
        panelLock.setPreferredSize(new java.awt.Dimension(430, 50));
        panelLock.setLayout(new java.awt.GridBagLayout());

        radioLock_Medium.setText(language.getString("Medium"));
        radioLock_Medium.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelLock.add(radioLock_Medium, gridBagConstraints);

        radioLock_Normal.setText(language.getString("Normal"));
        radioLock_Normal.setPreferredSize(new java.awt.Dimension(150, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelLock.add(radioLock_Normal, gridBagConstraints);

        radioLock_Lockout.setText(language.getString("Lock_out"));
        radioLock_Lockout.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        panelLock.add(radioLock_Lockout, gridBagConstraints);

        radioLock_High.setText(language.getString("High"));
        radioLock_High.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelLock.add(radioLock_High, gridBagConstraints);

        // Row 6 places the lock section below state; user key follows at 7 and object key at 8.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        add(panelLock, gridBagConstraints);

        panelUserKey.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), language.getString("User_Key_Value"),
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 11),
            new java.awt.Color(102, 102, 153)));
        panelUserKey.setMinimumSize(new java.awt.Dimension(400, 76));
        panelUserKey.setPreferredSize(new java.awt.Dimension(430, 50));
        panelUserKey.setLayout(new java.awt.GridBagLayout());

        radioUserKey_Medium.setText(language.getString("Medium"));
        radioUserKey_Medium.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelUserKey.add(radioUserKey_Medium, gridBagConstraints);

        radioUserKey_Normal.setText(language.getString("Normal"));
        radioUserKey_Normal.setPreferredSize(new java.awt.Dimension(150, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelUserKey.add(radioUserKey_Normal, gridBagConstraints);

        radioUserKey_Lockout.setText(language.getString("Lock_out"));
        radioUserKey_Lockout.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        panelUserKey.add(radioUserKey_Lockout, gridBagConstraints);

        radioUserKey_High.setText(language.getString("High"));
        radioUserKey_High.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelUserKey.add(radioUserKey_High, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        add(panelUserKey, gridBagConstraints);

        panelKey.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), language.getString("Object_Key_Value"),
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 11),
            new java.awt.Color(102, 102, 153)));
        panelKey.setMinimumSize(new java.awt.Dimension(400, 76));
        panelKey.setPreferredSize(new java.awt.Dimension(430, 50));
        panelKey.setLayout(new java.awt.GridBagLayout());

        radioKey_Medium.setText(language.getString("Medium"));
        radioKey_Medium.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelKey.add(radioKey_Medium, gridBagConstraints);

        radioKey_Normal.setText(language.getString("Normal"));
        radioKey_Normal.setPreferredSize(new java.awt.Dimension(150, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelKey.add(radioKey_Normal, gridBagConstraints);

        radioKey_Lockout.setText(language.getString("Lock_out"));
        radioKey_Lockout.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        panelKey.add(radioKey_Lockout, gridBagConstraints);

        radioKey_High.setText(language.getString("High"));
        radioKey_High.setPreferredSize(new java.awt.Dimension(125, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelKey.add(radioKey_High, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        add(panelKey, gridBagConstraints);

    }// GEN-END:initComponents
    
    /**
     * Bound through the focus adapter added in initComponents.
     */
    private void textSetPointFocusGained(FocusEvent evt) {//GEN-FIRST:event_textSetPointFocusGained
        textSetPoint.selectAll();
    }//GEN-LAST:event_textSetPointFocusGained

    /**
     * Reacts on key release, not press, and only to Enter; other keys just edit the text.
     */
    private void textSetPointKeyReleased(KeyEvent evt) {//GEN-FIRST:event_textSetPointKeyReleased

        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Calls the frame's set, the same call a state button click makes.
            fiFrame.set();
        }
    }//GEN-LAST:event_textSetPointKeyReleased
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    /**
     * Filled from the CV object's acronym in setCV; stays as it was when the CV lookup fails.
     */
    private JLabel labelCVAcronym;
    private JLabel labelCVData;
    /**
     * Second CV row, filled only by a cmd 21 reply; setCV blanks it for LOOP and CBK CVs.
     */
    private JLabel labelCVData2;
    private JLabel labelCV_EU;
    private JLabel labelCV_EU2;
    private JLabel labelDiffTerm;
    private JLabel labelDiffTermData;
    private JLabel labelFBFromCV;
    private JLabel labelIntegralTerm;
    private JLabel labelIntegralTermData;
    private JLabel labelMVAcronym;
    private JLabel labelMVData;
    private JLabel labelMV_EU;
    private JLabel labelOutput;
    private JLabel labelOutputData;
    private JLabel labelOutputEU;
    private JLabel labelPropTerm;
    private JLabel labelPropTermData;
    private JLabel labelSP;
    /**
     * Set from the MV's units in getMVCV, with the same text as labelMV_EU.
     */
    private JLabel labelSetPointEnggUnit;
    private JLabel labelValueOfMV;
    private JPanel panelKey;
    private JPanel panelLock;
    private JPanel panelLoopSchema;
    private JPanel panelState;
    private JPanel panelUserKey;
    /**
     * State buttons; setState selects one from the read code and getState reads the selection
     * back.
     */
    private JRadioButton radioActivate;
    private JRadioButton radioDeactivate;
    private JRadioButton radioKey_High;
    private JRadioButton radioKey_Lockout;
    private JRadioButton radioKey_Medium;
    private JRadioButton radioKey_Normal;
    private JRadioButton radioLock_High;
    private JRadioButton radioLock_Lockout;
    private JRadioButton radioLock_Medium;
    private JRadioButton radioLock_Normal;
    private JRadioButton radioResume;
    private JRadioButton radioShutdown;
    private JRadioButton radioUserKey_High;
    private JRadioButton radioUserKey_Lockout;
    private JRadioButton radioUserKey_Medium;
    private JRadioButton radioUserKey_Normal;
    /**
     * Written by parseReadResponse, checked by isInputVerified and sent untrimmed by
     * setWriteRequest as code 84.
     */
    private JTextField textSetPoint;
// End of variables declaration//GEN-END:variables
    
}
