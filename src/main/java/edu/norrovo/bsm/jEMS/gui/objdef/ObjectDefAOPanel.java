/*
 * Builds an analog output settings panel and moves its values between Swing controls and an AO
 * point wrapper that PointFactory returns for an EmcsObject. For a read, setReadRequest marks the
 * object as OBJ_AO and sets its read flags. When the reply arrives, parseReadResponse copies the
 * wrapper's strings into the eight text fields and turns numeric codes into constant names for the
 * two combo boxes. For a write, isInputVerified checks that the eight fields parse as floats.
 * setWriteRequest then copies the trimmed text back and turns the selected combo names into codes
 * with ConstantTable.reverseLookup. All three request methods set the object type to OBJ_AO before
 * asking PointFactory for the wrapper, and the combo contents are fixed at construction from the
 * shared ConstantTable.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import com.obvovel.emcs.AO;
import com.obvovel.emcs.PointFactory;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.gui.TextFieldFocusSelectAll;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.awt.GridBagConstraints;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * It is an Analog Output specific set of controls. Ranges, reference values,
 * calibration settings, etc.
 */

public class ObjectDefAOPanel extends JPanel implements ObjectDefHandler {

   private static final long serialVersionUID = 1L;

   /**
    * Supplies every label text and most error messages. Each key passed to getString here, such as
    * "Invalid_entry", must exist in this bundle, or getString throws MissingResourceException when
    * the panel is built or a dialog is shown.
    */
   private final static ResourceBundle language = ResourceBundle
         .getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefAOPanel");

   // set up log4j logger
   private final static Logger log = Logger
         .getLogger(ObjectDefAOPanel.class.getName());

   private boolean isNew;

   /**
    * Shared ConstantTable singleton. initComponents reads it to fill both combo boxes, so it has
    * to be assigned before that call.
    */
   ConstantTable constantTable;

   // not used yet
   private int hwType;

   public int portAddress;

   /**
    * Initializes log4j parameters, etc.
    */
   static {
      // set logging level here. Levels are:
      // OFF, FATAL, ERROR, WARN, INFO, DEBUG, ALL
      log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
            UserSettings.SettingItem.LOGGING_LEVEL)));
   }

   /**
    * Stores the flags, builds the controls, then adds combo styling and select-all focus
    * behaviour. The order matters because the later steps use components that initComponents
    * creates.
    */
   public ObjectDefAOPanel(int hwType, boolean isNew) {
      log.info("Calling ObjectDefAOPanel");

      this.isNew = isNew;

      this.hwType = hwType;

      // Must come before the initComponents call below, which calls
      // lookupConstantNameByRegExSorted and getAllEUs on this field. Until then the field is still
      // null.
      this.constantTable = ConstantTable.instance();

      // Next: Always call this method.
      initComponents();

      // The stepped combo UI can only be applied after initComponents has created the combo boxes.
      // Before that, these fields are null and the call would throw a NullPointerException.
      comboBoxEU.setUI(SteppedComboBoxUIFactory.getInstance()
            .createSteppedComboBoxUI());
      comboBoxLockValue.setUI(SteppedComboBoxUIFactory.getInstance()
            .createSteppedComboBoxUI());

      // Selects all text when one of the eight editable fields gains focus, so typing replaces the
      // old value instead of adding to it.
      textEU0.addFocusListener(new TextFieldFocusSelectAll());
      textEU100.addFocusListener(new TextFieldFocusSelectAll());
      textEUBase.addFocusListener(new TextFieldFocusSelectAll());
      textEURange.addFocusListener(new TextFieldFocusSelectAll());
      textGainCorrection.addFocusListener(new TextFieldFocusSelectAll());
      textOffsetCorrection.addFocusListener(new TextFieldFocusSelectAll());
      textVoltsBase.addFocusListener(new TextFieldFocusSelectAll());
      textVoltsRange.addFocusListener(new TextFieldFocusSelectAll());

   } // end constructor

   /**
    * Verify all entries are in the correct format before accepting the changes.
    * 
    */
   public boolean isInputVerified() {
      // EU Base
      float tempFloat;
      // Checks the fields in a fixed order: EU base, EU range, gain, offset, volts base, volts
      // range, EU at 0%, EU at 100%. The first field that fails shows a modal error dialog over
      // the main window and returns false, so later fields are not checked on that call. Only
      // whether the text parses matters; the parsed value is thrown away. Text is trimmed first,
      // so " 12.5 " passes, while "12,5" or an empty field throws and fails. Float.parseFloat also
      // accepts forms such as "1e3", "NaN" and "Infinity".
      try {
         tempFloat = Float.parseFloat(textEUBase.getText().trim());
      } catch (NumberFormatException e) {
         // Logs the cause of the exception, then tells the user which field is wrong before
         // rejecting the whole input.
         log.error("NumberFormatException caught", e.getCause());
         JOptionPane.showMessageDialog(JemsMDI.instance(), language
               .getString("EU_Base_value_should_be_a_decimal_number"), language
               .getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      // EU Range
      try {
         tempFloat = Float.parseFloat(textEURange.getText().trim());
      } catch (NumberFormatException e) {
         log.error("NumberFormatException caught", e.getCause());
         JOptionPane.showMessageDialog(JemsMDI.instance(), language
               .getString("EU_Range_value_should_be_a_decimal_number"),
               language.getString("Invalid_entry"),
               JOptionPane.ERROR_MESSAGE);
         return false;
      }
      // Gain Correction
      try {
         tempFloat = Float.parseFloat(textGainCorrection.getText().trim());
      } catch (NumberFormatException e) {
         log.error("NumberFormatException caught", e.getCause());
         JOptionPane
               .showMessageDialog(JemsMDI.instance(), language
                     .getString("Gain_Correction_value_should_be_a_decimal_number"),
                     language.getString("Invalid_entry"),
                     JOptionPane.ERROR_MESSAGE);
         return false;
      }
      // Offset Correction
      try {
         tempFloat = Float.parseFloat(textOffsetCorrection.getText().trim());
      } catch (NumberFormatException e) {
         log.error("NumberFormatException caught", e.getCause());
         JOptionPane
               .showMessageDialog(JemsMDI.instance(), language
                     .getString("Offset_Correction_value_should_be_a_decimal_number"),
                     language.getString("Invalid_entry"),
                     JOptionPane.ERROR_MESSAGE);
         return false;
      }
      // Volts Base
      try {
         tempFloat = Float.parseFloat(textVoltsBase.getText().trim());
      } catch (NumberFormatException e) {
         // Same check for the volts-at-base field. On failure, only the dialog is shown here, and
         // the method returns false as for the other fields.
         JOptionPane.showMessageDialog(JemsMDI.instance(), language
               .getString("Volts_Base_value_should_be_a_decimal_number"),
               language.getString("Invalid_entry"),
               JOptionPane.ERROR_MESSAGE);
         return false;
      }
      // Volts Range
      try {
         tempFloat = Float.parseFloat(textVoltsRange.getText().trim());

      } catch (NumberFormatException e) {
         log.error("NumberFormatException caught", e.getCause());
         JOptionPane.showMessageDialog(JemsMDI.instance(), language
               .getString("Volts_Range_value_should_be_a_decimal_number"),
               language.getString("Invalid_entry"),
               JOptionPane.ERROR_MESSAGE);
         return false;
      }
      // EU at 0%
      try {
         tempFloat = Float.parseFloat(textEU0.getText().trim());
      } catch (NumberFormatException e) {
         log.error("NumberFormatException caught", e.getCause());
         // For the EU at 0% field, the dialog message is the field's own label text, not a
         // separate bundle message.
         JOptionPane.showMessageDialog(JemsMDI.instance(), labelEU0.getText(),
               language.getString("Invalid_entry"),
               JOptionPane.ERROR_MESSAGE);
         return false;
      }
      // EU at 100%
      try {
         tempFloat = Float.parseFloat(textEU100.getText().trim());
      } catch (NumberFormatException e) {
         log.error("NumberFormatException caught", e.getCause());
         // As with EU at 0%, the label text of the EU at 100% field serves as the error message.
         JOptionPane.showMessageDialog(JemsMDI.instance(), labelEU100.getText(),
               language.getString("Invalid_entry"),
               JOptionPane.ERROR_MESSAGE);
         return false;
      }
      // All eight checked fields parsed as floats.
      return true;
   }

   /**
    * Performs any post processing or cleanup after a read request.
    */
   @Override
   public void postProcessRead() {
      //dummy method. doesn't do anything
   }

   /**
    * Performs any post processing or cleanup after a write request.
    */
   @Override
   public void postProcessWrite(EmcsObject newObject) {
      //dummy method. doesn't do anything
   }

   
   
   /**
    * Copies the entered values into the analog output point of the given
    * object. This method is called when a write request is performed.
    */
   public void setWriteRequest(EmcsObject writeDefObject) {
      // The type has to be set before PointFactory.getPoint is called, because the cast to AO on
      // the next line depends on the wrapper that the factory returns for this object.
      writeDefObject.setEmcsObjectType(Protocol.OBJ_AO);
      AO aoWrapper = (AO)PointFactory.getPoint(writeDefObject);
      
      // Values are passed as trimmed strings with no numeric conversion here. Their format relies
      // on isInputVerified having returned true before the write is built.
      aoWrapper.setVoltsAtBaseEU(textVoltsBase.getText().trim());
      aoWrapper.setVoltsAtRangeEU(textVoltsRange.getText().trim());
      aoWrapper.setGainCorrection(textGainCorrection.getText().trim());
      aoWrapper.setOffsetCorrection(textOffsetCorrection.getText().trim());
      aoWrapper.setEUBase(textEUBase.getText().trim());
      aoWrapper.setEURange(textEURange.getText().trim());
      aoWrapper.setEUAt0(textEU0.getText().trim());
      aoWrapper.setEUAt100(textEU100.getText().trim());
      // The combo boxes hold constant names. reverseLookup maps the selected name back to its
      // numeric code, and String.valueOf turns that code into the string form the wrapper setters
      // take. getSelectedItem is dereferenced directly, so each combo needs a selection at this
      // point.
      aoWrapper.setReceiverLock(String.valueOf(ConstantTable
            .reverseLookup(comboBoxLockValue.getSelectedItem().toString())));
      aoWrapper.setEUPrimary(String.valueOf(ConstantTable
            .reverseLookup(comboBoxEU.getSelectedItem().toString())));
   }

   /**
    * Flags the analog output fields of the given object for reading. This
    * method is called when a read request is sent.
    */
   public void setReadRequest(EmcsObject readDefObject) {
      // As in setWriteRequest, the object type is set first so that PointFactory yields an AO
      // wrapper for the cast.
      readDefObject.setEmcsObjectType(Protocol.OBJ_AO);
      AO aoWrapper = (AO)PointFactory.getPoint(readDefObject);
  
      // Only flags the analog output fields for reading. The values themselves come back later
      // through parseReadResponse.
      aoWrapper.setReadFlags(true);
   }

   /**
    * Parse the response from the read request. This method is called when a
    * data response is received (for any data type).
    * 
    */
   public void parseReadResponse(EmcsObject readDefObject) {
      // Converts the reply into control values. Each wrapper getter fills exactly one control, so
      // the panel shows what was read.
      readDefObject.setEmcsObjectType(Protocol.OBJ_AO);
      AO aoWrapper = (AO)PointFactory.getPoint(readDefObject);
 
      // An empty string means the reply carried no value. In that case the matching combo box
      // keeps its current selection. A non-empty value must be a decimal integer, or
      // Integer.parseInt throws NumberFormatException.
      String euPrimary = aoWrapper.getEUPrimary();
      String lockValue = aoWrapper.getReceiverLock();

      if (!euPrimary.equals("")) {
         // lookupConstantName turns the numeric code into the display name used as a combo item.
         // For a non-editable JComboBox, setSelectedItem leaves the selection unchanged if that
         // name is not in the list.
         comboBoxEU.setSelectedItem(ConstantTable
               .lookupConstantName(Integer.parseInt(aoWrapper.getEUPrimary())));
      }
      if (!lockValue.equals("")) {
         comboBoxLockValue.setSelectedItem(ConstantTable
               .lookupConstantName(Integer.parseInt(aoWrapper
                     .getReceiverLock())));
      }
      // Text fields take the wrapper strings exactly as received. These are not checked until the
      // next isInputVerified call.
      textEUBase.setText(aoWrapper.getEUBase());
      textEURange.setText(aoWrapper.getEURange());
      textEU0.setText(aoWrapper.getEUAt0());
      textEU100.setText(aoWrapper.getEUAt100());

      textVoltsBase.setText(aoWrapper.getVoltsAtBaseEU());
      textVoltsRange.setText(aoWrapper.getVoltsAtRangeEU());
      textGainCorrection.setText(aoWrapper.getGainCorrection());
      textOffsetCorrection.setText(aoWrapper.getOffsetCorrection());

   }

   
   /**
    * Sets the primary engineering unit of the given object from the current
    * selection.
    * 
    * @param workingObject
    */
   public void getEU(EmcsObject workingObject) {

      // Unlike setWriteRequest, this writes the numeric code straight onto the EmcsObject through
      // setEuPrimary. It does not go through the AO wrapper or set the object type.
      workingObject.setEuPrimary(ConstantTable.reverseLookup(comboBoxEU
            .getSelectedItem().toString()));
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents()
   {
      // Lays out a GridBagLayout grid. Labels sit in columns 0 and 2 and controls in columns 1 and
      // 3. Rows are: 0 lock value, 1 engineering units, 2 EU base/range, 3 EU at 0%/100%, 4 output
      // at base/range, 5 gain/offset correction.
      labelLockValue = new javax.swing.JLabel();
      // The lock value choices are the constant names that ConstantTable matches against the
      // pattern passed here, in sorted order. This list is fixed for the life of the panel.
      comboBoxLockValue = new JComboBox<String>(constantTable
            .lookupConstantNameByRegExSorted("LK*"));
      labelEU = new javax.swing.JLabel();
      // The engineering unit combo lists every EU name from the constant table. Codes read back in
      // parseReadResponse can only be selected if their names appear in this vector.
      Vector<String> euVector = constantTable
            .getAllEUs();
      comboBoxEU = new JComboBox<String>(euVector);
      labelEUBase = new javax.swing.JLabel();
      textEUBase = new javax.swing.JTextField();
      labelEURange = new javax.swing.JLabel();
      textEURange = new javax.swing.JTextField();
      labelVoltsBase = new javax.swing.JLabel();
      textVoltsBase = new javax.swing.JTextField();
      labelVoltsRange = new javax.swing.JLabel();
      textVoltsRange = new javax.swing.JTextField();
      labelEU0 = new javax.swing.JLabel();
      textEU0 = new javax.swing.JTextField();
      labelEU100 = new javax.swing.JLabel();
      textEU100 = new javax.swing.JTextField();
      labelGainCorrection = new javax.swing.JLabel();
      textGainCorrection = new javax.swing.JTextField();
      labelOffsetCorrection = new javax.swing.JLabel();
      textOffsetCorrection = new javax.swing.JTextField();

      // The preferred size of 425 by 135 pixels is only a hint to the parent's layout manager.
      setBorder(javax.swing.BorderFactory.createEtchedBorder());      
      setPreferredSize(new java.awt.Dimension(425, 135));
      setLayout(new java.awt.GridBagLayout());

      labelLockValue.setForeground(new java.awt.Color(102, 102, 153));
      labelLockValue.setText(language.getString("Lock_Value"));
      // Each component gets a fresh GridBagConstraints object, so settings such as weightx or
      // insets from the previous component do not carry over.
      java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      // Labels get 10 pixels of left inset and 5 of right inset, and are anchored WEST so their
      // text lines up on the left edge of the column.
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelLockValue, gridBagConstraints);

      comboBoxLockValue.setFont(new java.awt.Font("Dialog", 0, 10));
      comboBoxLockValue.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      // HORIZONTAL fill stretches the combo box to the column width, which the weighted text
      // fields below set.
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(comboBoxLockValue, gridBagConstraints);


      labelEU.setForeground(new java.awt.Color(102, 102, 153));
      labelEU.setText(language.getString("Eng._Units"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelEU, gridBagConstraints);

      comboBoxEU.setFont(new java.awt.Font("Dialog", 0, 10));
      comboBoxEU.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(comboBoxEU, gridBagConstraints);

      labelEUBase.setForeground(new java.awt.Color(102, 102, 153));
      labelEUBase.setText(language.getString("Eng._Unit_Base"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelEUBase, gridBagConstraints);

      textEUBase.setColumns(7);
      textEUBase.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      // A weightx of .5 on the fields in both column 1 and column 3 shares extra horizontal space
      // evenly between the two field columns. The label columns keep their preferred width.
      gridBagConstraints.weightx = .5;
      add(textEUBase, gridBagConstraints);

      labelEURange.setForeground(new java.awt.Color(102, 102, 153));
      labelEURange.setText(language.getString("Eng._Unit_Range"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelEURange, gridBagConstraints);

      textEURange.setColumns(7);
      textEURange.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = .5;
      // Column-3 fields get a 5-pixel right inset so they do not touch the panel border.
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
      add(textEURange, gridBagConstraints);

      labelVoltsBase.setForeground(new java.awt.Color(102, 102, 153));
      labelVoltsBase.setText(language.getString("Output_@_Base"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      // The output-at-base row is added before the EU at 0% row, but position comes from gridy,
      // not from add order. So it still appears below row 3.
      gridBagConstraints.gridy = 4;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelVoltsBase, gridBagConstraints);

      textVoltsBase.setColumns(7);
      textVoltsBase.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = .5;
      add(textVoltsBase, gridBagConstraints);

      labelVoltsRange.setForeground(new java.awt.Color(102, 102, 153));
      labelVoltsRange.setText(language.getString("Output_@_Range"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelVoltsRange, gridBagConstraints);

      textVoltsRange.setColumns(7);
      textVoltsRange.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = .5;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
      add(textVoltsRange, gridBagConstraints);

      labelEU0.setForeground(new java.awt.Color(102, 102, 153));
      labelEU0.setText(language.getString("Eng._Unit_@_0%"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      // Row 3 sits between the EU base/range row and the output row on screen, even though it is
      // added later in this method.
      gridBagConstraints.gridy = 3;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelEU0, gridBagConstraints);

      textEU0.setColumns(7);
      textEU0.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = .5;
      add(textEU0, gridBagConstraints);
      
      labelEU100.setForeground(new java.awt.Color(102, 102, 153));
      labelEU100.setText(language.getString("Eng._Unit_@_100%"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelEU100, gridBagConstraints);

      textEU100.setColumns(7);
      textEU100.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = .5;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
      add(textEU100, gridBagConstraints);

      labelGainCorrection.setForeground(new java.awt.Color(102, 102, 153));
      labelGainCorrection.setText(language.getString("Gain_Correction"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      // Gain and offset correction form the last row, row 5. They follow the same label and field
      // column pattern as the rows above.
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelGainCorrection, gridBagConstraints);

      textGainCorrection.setColumns(7);
      textGainCorrection.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = .5;
      add(textGainCorrection, gridBagConstraints);

      labelOffsetCorrection.setForeground(new java.awt.Color(102, 102, 153));
      labelOffsetCorrection.setText(language.getString("Offset_Correction"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
      add(labelOffsetCorrection, gridBagConstraints);

      textOffsetCorrection.setColumns(7);
      textOffsetCorrection.setToolTipText("");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = .5;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
      add(textOffsetCorrection, gridBagConstraints);


   }

   /**
    * Control fields are assigned only in initComponents. Every method that reads them relies on
    * the constructor having run that method.
    */
   private javax.swing.JComboBox<String> comboBoxEU;
   private javax.swing.JComboBox<String> comboBoxLockValue;
   private javax.swing.JLabel labelEU;
   private javax.swing.JLabel labelEU0;
   private javax.swing.JLabel labelEU100;
   private javax.swing.JLabel labelEUBase;
   private javax.swing.JLabel labelEURange;
   private javax.swing.JLabel labelGainCorrection;
   private javax.swing.JLabel labelLockValue;
   private javax.swing.JLabel labelOffsetCorrection;
   private javax.swing.JLabel labelVoltsBase;
   private javax.swing.JLabel labelVoltsRange;
   private javax.swing.JTextField textEU0;
   private javax.swing.JTextField textEU100;
   private javax.swing.JTextField textEUBase;
   private javax.swing.JTextField textEURange;
   private javax.swing.JTextField textGainCorrection;
   private javax.swing.JTextField textOffsetCorrection;
   private javax.swing.JTextField textVoltsBase;
   private javax.swing.JTextField textVoltsRange;

   // End of variables declaration
}
