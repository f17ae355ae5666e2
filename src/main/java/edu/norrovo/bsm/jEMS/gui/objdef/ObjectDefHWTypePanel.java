/*
 * Swing panel that lets the user pick a hardware type from a sorted combo of HW constant names and
 * writes that choice into HW definition requests. When hwType is 5002 or the selection is
 * HW_CONTROLLER, it nests an ObjectDefHWPanel in contentPanelhw and passes verification, write and
 * read-response calls on to it. handlehw is rebuilt on every selection change, so those calls
 * reach the panel built for the current selection. The combo is editable only for a new object
 * created with hwType 0.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import com.obvovel.emcs.HW;
import com.obvovel.emcs.PointFactory;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.MyComboBoxToolTipRenderer;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.gui.WaitingDots;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * ObjectDefHandler for the jTabbedPane in ObjectDefinitionDialog
 *
 *
 */
public class ObjectDefHWTypePanel extends javax.swing.JPanel implements ObjectDefHandler {

   private static final long         serialVersionUID = 1L;
   private static final ResourceBundle language         = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefHWPanel");
   private static final Logger log              = Logger.getLogger(ObjectDefHWTypePanel.class.getName());

   ConstantTable constTab;
   boolean           isNew;
   int               hwType;
   int               globalType     = 0;

   ObjectDefHandler  handlehw;                  // ObjectDefHandler for communcation info
   EmcsObject        workingObject;             // The EmcsObject this panel is for
         
   WaitingDots       waitingDots;
   private JComboBox<String> comboHWType;
   private JPanel            contentPanelhw;
   private JLabel            labelHwType;
   EmcsObject        currentObject;
   EmcsObject initObject;
   Session thisSession;
   ObjectsTable        objTab;

   static {
      // Runs once at class load, so every instance shares the logging level read from user
      // settings.
      log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
   }
   
   /**
    * Creates new form ObjectDefHWTypePanel
    * 
    * @param workingObject
    *            EmcsObject this panel is for
    */
   public ObjectDefHWTypePanel(EmcsObject workingObject, boolean isNew, int hwType) {
      log.info("Calling ObjectDefHWTypePanel");
      
      this.hwType = hwType;
      this.workingObject = workingObject;
      this.isNew = isNew;
      objTab = ObjectsTable.instance();
      thisSession = Session.instance();
      constTab = ConstantTable.instance();
      
      currentObject = workingObject.clone();
      
      initComponents();
      
      // Builds the initial detail panel directly, because the item listener is only attached below
      // and so no selection event has fired yet.
      hwTypeChanged();

      comboHWType.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
      comboHWType.setRenderer(new MyComboBoxToolTipRenderer());
      comboHWType.addItemListener(new ItemListener() {
         
         @Override
         public void itemStateChanged(ItemEvent evt) {
            // A selection change fires a DESELECTED event for the old item and a SELECTED event
            // for the new one; filtering on SELECTED rebuilds the detail panel once per change.
            if (evt.getStateChange() == ItemEvent.SELECTED) {
               hwTypeChanged();
            }
         }
      });

   }

   private void hwTypeChanged() {
      log.info("Calling hwTypeChanged");
      
      String objType = comboHWType.getSelectedItem().toString().trim();
      
      contentPanelhw.removeAll();
      
      // only controllers have a detail panel
      if (hwType == 5002 || objType.equals("HW_CONTROLLER")) {
         // A fresh detail panel is created on each qualifying selection from workingObject, so
         // values typed into an earlier instance are dropped.
         handlehw = new ObjectDefHWPanel(workingObject, isNew, hwType);
         contentPanelhw.add((JPanel) handlehw);
      }
      else {
         handlehw = null;
         contentPanelhw.removeAll();
      }
      
      // Swapping children needs a refresh, or the removed panel stays painted.
      contentPanelhw.updateUI();
      
      setVisible(true);
      setEnabled(true);

      // Example: editing an existing object, or a new object with hwType 5002, locks the combo;
      // only isNew with hwType 0 leaves it free. This runs on every change, including the
      // constructor's call.
      if (!isNew || hwType != 0) {
         comboHWType.setEnabled(false);
      }
   }
   
   @Override
   public boolean isInputVerified() {
      // Non-controller types have no further fields, so they pass by default.
      boolean returnValue = true;
      
      String objType = comboHWType.getSelectedItem().toString().trim();
      if (hwType == 5002 || objType.equals("HW_CONTROLLER")) {
         returnValue = handlehw.isInputVerified();
      }
      return returnValue;
   }
   

   @Override
   public void setWriteRequest(EmcsObject writeDefObject) {
      writeDefObject.setEmcsObjectType(Protocol.OBJ_HW);
      String objType = comboHWType.getSelectedItem().toString().trim();

      // The HW wrapper from PointFactory exposes typed setters over writeDefObject.
      HW hwWrapper = (HW) PointFactory.getPoint(writeDefObject);
      // A controller (hwType 5002) keeps its type, as its read-only combo may show another
      // entry; the controller check below uses the same condition as hwTypeChanged.
      hwWrapper.setType(hwType == 5002 ? hwType : ConstantTable.reverseLookup(comboHWType.getSelectedItem().toString()));

      if (hwType == 5002 || objType.equals("HW_CONTROLLER")) {
         handlehw.setWriteRequest(writeDefObject);
      }
   }

   @Override
   public void setReadRequest(EmcsObject readDefObject) {
      readDefObject.setEmcsObjectType(Protocol.OBJ_HW);
      HW hwWrapper = (HW) PointFactory.getPoint(readDefObject);
      // Asks the read request to return the HW fields this panel parses.
      hwWrapper.setReadFlags(true);
   }

   @Override
   public void parseReadResponse(EmcsObject readDefObject) {
      readDefObject.setEmcsObjectType(Protocol.OBJ_HW);
      HW hwWrapper = (HW) PointFactory.getPoint(readDefObject);
      String hwTypeStr;
      // The response carries the type as a numeric string that is mapped to its constant name; a
      // non-numeric value yields an empty name.
      try {
         // look up name from int
         hwTypeStr = ConstantTable.lookupConstantName(Integer.parseInt(hwWrapper.getType()));
      }
      catch (NumberFormatException e) {
         log.error("NumberFormatException caught", e.getCause());
         hwTypeStr = "";
      }
      // If the new name differs from the current selection, setSelectedItem fires the listener,
      // which replaces handlehw before the delegation below, so the response reaches the panel for
      // the read type. An empty type leaves the combo as it is.
      if (!hwWrapper.getType().equals("")) {
         comboHWType.setSelectedItem(hwTypeStr);
      }
      // Checks the name read from the response rather than the combo entry.
      if (hwType == 5002 || hwTypeStr.equals("HW_CONTROLLER")) {
         handlehw.parseReadResponse(readDefObject);
      }
   }

   /**
    * Hardware types carry no engineering units, so there is nothing to set.
    */
   @Override
   public void getEU(EmcsObject workingObject) {
   }
   
   /**
    * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify
    * this code. The content of this method is always regenerated by the FormEditor.
    */
   private void initComponents() { // GEN-BEGIN:initComponents
      labelHwType = new JLabel();
      // Entries are the constant names matched by the pattern "HW_*", in sorted order.
      comboHWType = new JComboBox<>(constTab.lookupConstantNameByRegExSorted("HW_*"));
      contentPanelhw = new JPanel();

      setBorder(BorderFactory.createEtchedBorder());
      setMinimumSize(new Dimension(425, 75));
      // The same preferred size is set on contentPanelhw below, so the nested detail panel can use
      // the whole area.
      setPreferredSize(new Dimension(425, 230));

      labelHwType.setForeground(new Color(102, 102, 153));
      labelHwType.setText(language.getString("HW_Type"));
      add(labelHwType);

      comboHWType.setFont(new Font("Dialog", 0, 12));
      comboHWType.setPreferredSize(new Dimension(250, 25));
      add(comboHWType);

      contentPanelhw.setPreferredSize(new Dimension(425, 230));
      add(contentPanelhw);

   } // GEN-END:initComponents
   
   /**
    * No follow-up is needed after a successful read.
    */
   @Override
   public void postProcessRead() {
   }
   
   @Override
   public void postProcessWrite(EmcsObject newObject) {
     // Do nothing
   }

}
