/*
 * Edits one point's scaling definition: six numeric text fields, for the unit base and range, the
 * input at base and at range, and the gain and offset corrections, plus a unit combo box. The
 * combo box is filled from ConstantTable.getAllEUs when the widgets are built. Each handler method
 * first sets the object's type to Protocol.OBJ_AI, then asks PointFactory for the point and casts
 * it to AI. setReadRequest sets the read flags. parseReadResponse copies the point's strings into
 * the fields and selects the unit name matching the stored numeric code. isInputVerified checks
 * that every field parses as a float, and setWriteRequest writes the trimmed text back along with
 * the unit code from ConstantTable.reverseLookup, so a code written out is read back as the same
 * name.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import com.obvovel.emcs.AI;
import com.obvovel.emcs.PointFactory;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.gui.TextFieldFocusSelectAll;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ObjectDefAIPanel extends javax.swing.JPanel implements
        ObjectDefHandler {
    private static final long serialVersionUID = 1L;

    /**
     * Supplies both the captions and the error-dialog text, keyed by the strings used in
     * initComponents and isInputVerified.
     */
    private static final ResourceBundle language = ResourceBundle
            .getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefAIPanel");
    private static final Logger log = Logger.getLogger(ObjectDefAIPanel.class
            .getName());

    private boolean isNew;

    ConstantTable constantTable;
    private int hwType;

    private javax.swing.JComboBox<String> comboBoxEU;

    private javax.swing.JLabel labelEU;
    private javax.swing.JLabel labelEUBase;
    private javax.swing.JLabel labelEURange;
    private javax.swing.JLabel labelGainCorrection;
    private javax.swing.JLabel labelOffsetCorrection;
    private javax.swing.JLabel labelVoltsBase;
    private javax.swing.JLabel labelVoltsRange;
    private javax.swing.JTextField textEUBase;
    private javax.swing.JTextField textEURange;
    private javax.swing.JTextField textGainCorrection;
    private javax.swing.JTextField textOffsetCorrection;
    private javax.swing.JTextField textVoltsBase;
    private javax.swing.JTextField textVoltsRange;

    static {
        // Sets the level of the shared class logger once, from the user's logging setting, for all
        // instances.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
                UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Creates new form ObjectDefAIPanel
     *
     * @param hwType
     *            The hardware type
     * @param isNew
     *            If the object is new
     */
    public ObjectDefAIPanel(int hwType, boolean isNew) {
        log.info("Calling ObjectDefAIPanel");

        this.isNew = isNew;
        this.hwType = hwType;

        // Must be assigned before initComponents, which reads the unit list from constantTable;
        // moving this line below that call would throw a NullPointerException.
        constantTable = ConstantTable.instance();

        initComponents();
        // Has to follow initComponents because comboBoxEU is created there.
        comboBoxEU.setUI(SteppedComboBoxUIFactory.getInstance()
                .createSteppedComboBoxUI());

        // Each of the six text fields gets its own TextFieldFocusSelectAll instance; a new field
        // needs a matching line here.
        textEUBase.addFocusListener(new TextFieldFocusSelectAll());
        textEURange.addFocusListener(new TextFieldFocusSelectAll());
        textGainCorrection.addFocusListener(new TextFieldFocusSelectAll());
        textOffsetCorrection.addFocusListener(new TextFieldFocusSelectAll());
        textVoltsBase.addFocusListener(new TextFieldFocusSelectAll());
        textVoltsRange.addFocusListener(new TextFieldFocusSelectAll());
    }

    /**
     * Checks any filled fields for correctness
     *
     * @return True if all data is valid
     */
    public boolean isInputVerified() {
        float tempFloat;

        // Fields are checked in a fixed order: unit base, unit range, gain, offset, volts base,
        // volts range. The first one that fails shows its own modal dialog and returns false, so
        // the user sees only one message per attempt. Text is trimmed first, so " 2.5 " passes,
        // while an empty field fails because Float.parseFloat("") throws NumberFormatException.
        // Only the number format is checked: "4 mA" fails, but "1e3" and "-0.5" pass, and no
        // relation between base and range values is enforced.
        try {
            tempFloat = Float.parseFloat(textEUBase.getText().trim());
        } catch (NumberFormatException ex) {
            log.error("NumberFormatException caught", ex.getCause());

            // the EU base is not a decimal number
            JOptionPane.showMessageDialog(JemsMDI.instance(),
                    language.getString("EU_Base_value_should_be_a_decimal_number"),
                    language.getString("Invalid_entry"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        try {
            tempFloat = Float.parseFloat(textEURange.getText().trim());
        } catch (NumberFormatException ex) {
            log.error("NumberFormatException caught", ex.getCause());

            // the EU range is not a decimal number
            JOptionPane.showMessageDialog(JemsMDI.instance(),
                    language.getString("EU_Range_value_should_be_a_decimal_number"),
                    language.getString("Invalid_entry"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        try {
            tempFloat = Float.parseFloat(textGainCorrection.getText().trim());
        } catch (NumberFormatException ex) {
            log.error("NumberFormatException caught", ex.getCause());

            // the gain correction is not a decimal number
            JOptionPane.showMessageDialog(JemsMDI.instance(),
                    language.getString("Gain_Correction_value_should_be_a_decimal_number"),
                    language.getString("Invalid_entry"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        try {
            tempFloat = Float.parseFloat(textOffsetCorrection.getText().trim());
        } catch (NumberFormatException ex) {
            log.error("NumberFormatException caught", ex.getCause());

            // the offset correction is not a decimal number
            JOptionPane.showMessageDialog(JemsMDI.instance(),
                    language.getString("Offset_Correction_value_should_be_a_decimal_number"),
                    language.getString("Invalid_entry"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        try {
            // Same check for the volts-at-base field; the dialog key differs so the message names
            // this field.
            tempFloat = Float.parseFloat(textVoltsBase.getText().trim());
        } catch (NumberFormatException ex) {
            // the volts base is not a decimal number
            JOptionPane.showMessageDialog(JemsMDI.instance(),
                    language.getString("Volts_Base_value_should_be_a_decimal_number"),
                    language.getString("Invalid_entry"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        try {
            tempFloat = Float.parseFloat(textVoltsRange.getText().trim());
        } catch (NumberFormatException ex) {
            log.error("NumberFormatException caught", ex.getCause());

            // the volts range is not a decimal number
            JOptionPane.showMessageDialog(JemsMDI.instance(),
                    language.getString("Volts_Range_value_should_be_a_decimal_number"),
                    language.getString("Invalid_entry"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // Reached only when all six fields parsed as floats.
        return true;
    }

    /**
     * Sets the read mask
     *
     * @param workingObject
     *            EMCS Object with all read masks set.
     */
    public void setReadRequest(EmcsObject workingObject) {
        // set read mask
        workingObject.setEmcsObjectType(Protocol.OBJ_AI);
        AI aiWrapper = (AI) PointFactory.getPoint(workingObject);
        aiWrapper.setReadFlags(true);
    }

    /**
     * Receives EMCS Object with new data to be set in the panel
     *
     * @param readDefObject
     *            EMCS Object to be placed in the panel
     */
    public void parseReadResponse(EmcsObject readDefObject) {
        // first set the correct type
        readDefObject.setEmcsObjectType(Protocol.OBJ_AI);
        AI aiWrapper = (AI) PointFactory.getPoint(readDefObject);

        // set new values in panel
        textEUBase.setText(aiWrapper.getEUBase());
        // The point's strings go into the fields untrimmed, exactly as received.
        textEURange.setText(aiWrapper.getEURange());
        textVoltsBase.setText(aiWrapper.getVoltsAtBaseEU());
        textVoltsRange.setText(aiWrapper.getVoltsAtRangeEU());
        textGainCorrection.setText(aiWrapper.getGainCorrection());
        textOffsetCorrection.setText(aiWrapper.getOffsetCorrection());

        // An empty string leaves the combo box on its current selection. Any other value is
        // trimmed and parsed as an int, so it must be a plain integer and must not be null. For
        // example, " 12" becomes 12, and lookupConstantName(12) gives the name to select. If that
        // name is not among the combo entries, JComboBox leaves the current selection unchanged
        // because the box is not editable.
        String euPrimary = aiWrapper.getEUPrimary();

        if (!euPrimary.equals("")) {
            comboBoxEU.setSelectedItem(ConstantTable
                    .lookupConstantName(Integer.parseInt(euPrimary.trim())));
        }
    }

    /**
     * Receives the empty EMCS Object to be filled with data from the panel
     *
     * @param writeDefObject
     *            EMCS Object to be filled with data from the panel
     */
    public void setWriteRequest(EmcsObject writeDefObject) {
        // Writes the text as entered, trimmed only; no number parsing happens here, so
        // isInputVerified is the only format check on these values.
        writeDefObject.setEmcsObjectType(Protocol.OBJ_AI);
        AI aiWrapper = (AI) PointFactory.getPoint(writeDefObject);

        // now set the data
        aiWrapper.setEUBase(textEUBase.getText().trim());
        aiWrapper.setEURange(textEURange.getText().trim());
        aiWrapper.setGainCorrection(textGainCorrection.getText().trim());
        aiWrapper.setOffsetCorrection(textOffsetCorrection.getText().trim());
        aiWrapper.setVoltsAtBaseEU(textVoltsBase.getText().trim());
        aiWrapper.setVoltsAtRangeEU(textVoltsRange.getText().trim());

        // set the EU
        aiWrapper.setEUPrimary(String.valueOf(ConstantTable.reverseLookup(comboBoxEU.getSelectedItem().toString())));
    }

    /**
     * Receives the EMCS Object with units to be set
     *
     * @param workingObject
     *            EMCS Object with units to be set
     */
    public void getEU(EmcsObject workingObject) {
        // Handles the unit only: the point receives the selected display name as it stands, while
        // setEuPrimary on the object receives the numeric code from reverseLookup.
        workingObject.setEmcsObjectType(Protocol.OBJ_AI);
        AI aiWrapper = (AI) PointFactory.getPoint(workingObject);

        aiWrapper.setEUPrimary(comboBoxEU.getSelectedItem().toString());

        workingObject.setEuPrimary(ConstantTable.reverseLookup(comboBoxEU
                .getSelectedItem().toString()));
    }

    /**
     * Called after read is finished
     */
    public void postProcessRead() {
        // no processing after read
    }

    /**
     * Called on write
     *
     * @param newObject
     *            The object being written
     */
    public void postProcessWrite(EmcsObject newObject) {
        // no processing on write
    }

    private void initComponents() // GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        labelEU = new javax.swing.JLabel();

        // The combo box lists units in the order getAllEUs returns them; with a non-empty list,
        // the first entry starts out selected.
        Vector<String> euVector = constantTable.getAllEUs();
        comboBoxEU = new javax.swing.JComboBox<String>(euVector);

        labelEUBase = new javax.swing.JLabel();
        textEUBase = new javax.swing.JTextField();
        labelEURange = new javax.swing.JLabel();
        textEURange = new javax.swing.JTextField();
        labelVoltsBase = new javax.swing.JLabel();
        textVoltsBase = new javax.swing.JTextField();
        labelVoltsRange = new javax.swing.JLabel();
        textVoltsRange = new javax.swing.JTextField();
        labelGainCorrection = new javax.swing.JLabel();
        textGainCorrection = new javax.swing.JTextField();
        labelOffsetCorrection = new javax.swing.JLabel();
        textOffsetCorrection = new javax.swing.JTextField();

        setBorder(javax.swing.BorderFactory.createEtchedBorder());
        setMinimumSize(new java.awt.Dimension(400, 115));
        setPreferredSize(new java.awt.Dimension(425, 95));
        // Four-column grid. Row 0 holds the unit caption and combo box; rows 1 to 3 hold pairs of
        // unit base and range, volts base and range, and gain and offset corrections. Captions sit
        // in even columns, anchored WEST with a left inset of 10 and a right inset of 5; fields
        // sit in odd columns.
        setLayout(new java.awt.GridBagLayout());

        labelEU.setForeground(new java.awt.Color(102, 102, 153));
        labelEU.setText(language.getString("Eng._Units"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(labelEU, gridBagConstraints);

        comboBoxEU.setFont(new java.awt.Font("Dialog", 0, 12));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(comboBoxEU, gridBagConstraints);

        labelEUBase.setForeground(new java.awt.Color(102, 102, 153));
        labelEUBase.setText(language.getString("Eng._Unit_Base"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(labelEUBase, gridBagConstraints);

        // Seven columns set the field's preferred width, and the 30x20 minimum lets it shrink
        // further when the panel is narrow.
        textEUBase.setColumns(7);
        textEUBase.setToolTipText("");
        textEUBase.setMinimumSize(new java.awt.Dimension(30, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        // Each field has weightx 0.5, so extra panel width is shared between the two field
        // columns. For example, 100 px beyond the preferred width gives each column about 50 px.
        add(textEUBase, gridBagConstraints);

        labelEURange.setForeground(new java.awt.Color(102, 102, 153));
        labelEURange.setText(language.getString("Eng._Unit_Range"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(labelEURange, gridBagConstraints);

        textEURange.setColumns(7);
        textEURange.setToolTipText("");
        textEURange.setMinimumSize(new java.awt.Dimension(30, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        // Only fields in the right-hand column get a right inset of 5, which keeps them off the
        // etched border.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(textEURange, gridBagConstraints);

        labelVoltsBase.setForeground(new java.awt.Color(102, 102, 153));
        labelVoltsBase.setText(language.getString("Input_@_Base"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(labelVoltsBase, gridBagConstraints);

        textVoltsBase.setColumns(7);
        textVoltsBase.setToolTipText("");
        textVoltsBase.setMinimumSize(new java.awt.Dimension(30, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        add(textVoltsBase, gridBagConstraints);

        labelVoltsRange.setForeground(new java.awt.Color(102, 102, 153));
        labelVoltsRange.setText(language.getString("Input_@_Range"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(labelVoltsRange, gridBagConstraints);

        textVoltsRange.setColumns(7);
        textVoltsRange.setToolTipText("");
        textVoltsRange.setMinimumSize(new java.awt.Dimension(30, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(textVoltsRange, gridBagConstraints);

        labelGainCorrection.setForeground(new java.awt.Color(102, 102, 153));
        labelGainCorrection.setText(language.getString("Gain_Correction"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(labelGainCorrection, gridBagConstraints);

        textGainCorrection.setColumns(7);
        textGainCorrection.setToolTipText("");
        textGainCorrection.setMinimumSize(new java.awt.Dimension(30, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        // Gain correction sits below volts at base in column 1; the offset correction opposite it
        // takes column 3.
        add(textGainCorrection, gridBagConstraints);

        labelOffsetCorrection.setForeground(new java.awt.Color(102, 102, 153));
        labelOffsetCorrection.setText(language.getString("Offset_Correction"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(labelOffsetCorrection, gridBagConstraints);

        textOffsetCorrection.setColumns(7);
        textOffsetCorrection.setToolTipText("");
        textOffsetCorrection.setMinimumSize(new java.awt.Dimension(30, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        // Last cell of the grid: row 3, column 3, with the same weight and inset as the other
        // right-hand fields.
        add(textOffsetCorrection, gridBagConstraints);

    } // GEN-END:initComponents

}
