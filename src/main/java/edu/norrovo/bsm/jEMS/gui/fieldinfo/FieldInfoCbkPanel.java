/*
 * A Swing form that shows and edits one object's input value, running state and three lock levels
 * (object lock, object key, user key), exchanging them through EmcsObject attribute lists.
 * setReadRequest adds the attribute codes to fetch. parseReadResponse fills the widgets from the
 * reply, isInputVerified checks the typed value, and setWriteRequest copies the current widget
 * state back into attributes. Numeric state and lock codes are translated to and from constant
 * names through ConstantTable, and the six state codes are resolved once in the constructor.
 * Picking a state radio button or pressing Enter in the input field calls the owning frame's set
 * method directly.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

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

public class FieldInfoCbkPanel
extends JPanel
implements FieldInfoHandler
{
   private static final long serialVersionUID = 7L;
   /**
    * Localised labels and dialog texts. getString throws MissingResourceException for a key that
    * is absent from this bundle, so every key used below must exist in it.
    */
   private static final ResourceBundle language =
      ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoCbkPanel");
   private static final Logger log = Logger.getLogger(FieldInfoCbkPanel.class.getName()); 

   static
   {
	  // Runs once, when the class loads, so the logging level is read from user settings only at
	  // that moment and later changes to the setting do not reach this logger. Level.toLevel falls
	  // back to DEBUG for a name it does not recognise.
	  log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
   }
   
   /**
    * Numeric codes for the six states, looked up by name in the constructor. getState writes them
    * out and setState matches replies against them, so all six are set before either can run.
    */
   private int active;
   private int deactive;
   private int resume;
   private int shutdown;
   private int restart;
   private int stop; 

   /**
    * Order matters here. fiFrame is stored first so the listeners added later have a frame to
    * call. initComponents must run before anything touches the widgets, since it creates them.
    * disableForLibrary must follow it so that its disabling overrides the permission-based
    * enabling done inside initComponents.
    */
   public FieldInfoCbkPanel(FieldInformationFrame frame, boolean isLib)
   {
      log.info("Calling FieldInfoCbkPanel");
      
      fiFrame = frame;
      initComponents();     
      if (isLib)
         disableForLibrary();
      // Added after initComponents because the field is null until then. It becomes a second focus
      // listener on this field, next to the one attached inside initComponents.
      textInputValueData.addFocusListener(new TextFieldFocusSelectAll());
      // Resolved once per panel instance, so later lookups in setState and getState compare
      // against these cached numbers rather than asking ConstantTable again.
      active = ConstantTable.reverseLookup("STATE_ACTIVE");
      deactive = ConstantTable.reverseLookup("STATE_DEACTIVE");
      resume = ConstantTable.reverseLookup("STATE_RESUMED");
      shutdown = ConstantTable.reverseLookup("STATE_SHUTDOWN");
      restart = ConstantTable.reverseLookup("STATE_RESTARTED");
      stop = ConstantTable.reverseLookup("STATE_STOPPED");
      // Grouping makes the six state buttons mutually exclusive, which getState and setState rely
      // on: at most one is selected, so the order of their checks never changes the result. Until
      // a reply or the user selects one, none is selected.
      ButtonGroup group = new ButtonGroup();
      group.add(radioActivate);
      group.add(radioDeactivate);
      group.add(radioResume);
      group.add(radioShutdown);
      group.add(radioRestart);
      group.add(radioStop);
      // A separate group per panel keeps the lock, key and user key choices independent of each
      // other while each group allows only one choice.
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
      
      // selecting a state applies it right away
      SetAction setAction = new SetAction();
      // One listener instance is shared by the six state buttons only. The lock, key and user key
      // buttons get none, so changing them does not call the frame's set by itself. In Swing,
      // setSelected called from code fires no ActionEvent, so setState filling the form from a
      // reply does not trigger set.
      radioActivate.addActionListener(setAction);
      radioDeactivate.addActionListener(setAction);
      radioRestart.addActionListener(setAction);
      radioResume.addActionListener(setAction);
      radioShutdown.addActionListener(setAction);
      radioStop.addActionListener(setAction);
   }

   // disable all buttons and radio buttons for the library objects
   private void disableForLibrary()
   {
      // Disabling a JPanel does not disable its children in Swing, so each radio button is
      // switched off one by one. The input text field is not touched here and keeps the enabled
      // state taken from the user's control permission.
      panelState.setEnabled(false);
      radioActivate.setEnabled(false);
      radioDeactivate.setEnabled(false);
      radioRestart.setEnabled(false);
      radioResume.setEnabled(false);
      radioShutdown.setEnabled(false);
      radioStop.setEnabled(false);
      panelLock.setEnabled(false);
      radioLock_High.setEnabled(false);
      radioLock_Lockout.setEnabled(false);
      radioLock_Medium.setEnabled(false);
      radioLock_Normal.setEnabled(false);
      panelKey.setEnabled(false);
      radioKey_High.setEnabled(false);
      radioKey_Lockout.setEnabled(false);
      radioKey_Medium.setEnabled(false);
      radioKey_Normal.setEnabled(false);
      panelUserKey.setEnabled(false);
      radioUserKey_High.setEnabled(false);
      radioUserKey_Normal.setEnabled(false);
      radioUserKey_Medium.setEnabled(false);
      radioUserKey_Lockout.setEnabled(false);
   }
   
   /**
    * Adds pairs of short codes to fetch. 0x001D and 0x001E are the same codes that
    * parseReadResponse reads back as decimal 29 and 30. No user key code is requested, matching
    * parseReadResponse, which reads no user key and preselects Normal instead.
    */
   public void setReadRequest(EmcsObject workingObject)
   {
      workingObject.addSimpleAtt((short)0x0040, (short)0x0028);
      workingObject.addSimpleAtt((short)0x0041, (short)0x0028);
      workingObject.addSimpleAtt((short)0x001D, (short)0x0024);
      workingObject.addSimpleAtt((short)0x001E, (short)0x0024);
      workingObject.addSimpleAtt((short)0x0043, (short)0x0024);
   }
   
   /**
    * Builds the write from the current widget state, and the typed text is sent here unchecked;
    * isInputVerified is the separate check for it. With no button selected in a group, the lock,
    * key and user key helpers yield 0 and getState yields an empty string, and those values are
    * written as they are. Unlike the read request, this adds 0x001C for the user key and leaves
    * out 0x0041.
    */
   public void setWriteRequest(EmcsObject workingObject)
   {
      workingObject.addSimpleAtt((short)0x0043, (short)0x0024, getState());
      workingObject.addSimpleAtt((short)0x001D, (short)0x0024, String.valueOf(getLockValue()));
      workingObject.addSimpleAtt((short)0x001E, (short)0x0024, String.valueOf(getKeyValue()));
      workingObject.addSimpleAtt((short)0x0040, (short)0x0028,  textInputValueData.getText()); 
      workingObject.addSimpleAtt((short)0x001C, (short)0x0024, String.valueOf(getUserKeyValue()));
   }
   
   /**
    * Maps the selected lock button to its numeric code through its constant name, so Medium yields
    * whatever LK_MED resolves to in ConstantTable. Returns 0 when no button in the group is
    * selected, as is the case before any reply has been parsed.
    */
   private int getLockValue()
   {
      if (radioLock_Normal.isSelected())
         return ConstantTable.reverseLookup("LK_NORMAL");
      if (radioLock_Medium.isSelected())
         return ConstantTable.reverseLookup("LK_MED");
      if (radioLock_High.isSelected())
         return ConstantTable.reverseLookup("LK_HIGH");
      if (radioLock_Lockout.isSelected())
         return ConstantTable.reverseLookup("LK_LOCKOUT"); 
      return 0;
   }
   
   /**
    * Same mapping as getLockValue, applied to the key group. Both groups use the same LK_ constant
    * names, so they share one code set.
    */
   private int getKeyValue()
   {
      if (radioKey_Normal.isSelected())
         return ConstantTable.reverseLookup("LK_NORMAL");
      if (radioKey_Medium.isSelected())
         return ConstantTable.reverseLookup("LK_MED");
      if (radioKey_High.isSelected())
         return ConstantTable.reverseLookup("LK_HIGH");
      if (radioKey_Lockout.isSelected())
         return ConstantTable.reverseLookup("LK_LOCKOUT");
      return 0; 
   }
   
   /**
    * Same mapping for the user key group. Because parseReadResponse preselects Normal, after any
    * parse this returns the LK_NORMAL code unless the user has since picked another button.
    */
   private int getUserKeyValue()
   {
      if (radioUserKey_Normal.isSelected())
         return ConstantTable.reverseLookup("LK_NORMAL");
      if (radioUserKey_Medium.isSelected())
         return ConstantTable.reverseLookup("LK_MED");
      if (radioUserKey_High.isSelected())
         return ConstantTable.reverseLookup("LK_HIGH");
      if (radioUserKey_Lockout.isSelected())
         return ConstantTable.reverseLookup("LK_LOCKOUT");
      return 0; 
   }
   
   /**
    * Reverse of getLockValue. It parses the decimal code, looks up its constant name and selects
    * the matching button. For example, "3" selects Medium only if ConstantTable maps 3 to LK_MED.
    * A name outside the four LK_ values leaves the group unchanged. A non-numeric string throws
    * NumberFormatException, and parseReadResponse makes this call outside its try block.
    */
   private void setLockValue(String lockVal)
   {
      String lockValue = ConstantTable.lookupConstantName( 
         Integer.parseInt(lockVal));
      if (lockValue.equals("LK_NORMAL"))
         radioLock_Normal.setSelected(true);
      if (lockValue.equals("LK_MED"))
         radioLock_Medium.setSelected(true);
      if (lockValue.equals("LK_HIGH"))
         radioLock_High.setSelected(true);
      if (lockValue.equals("LK_LOCKOUT"))
         radioLock_Lockout.setSelected(true); 
   }
   
   /**
    * Same as setLockValue but drives only the key group's buttons, with the same empty-group and
    * exception behaviour.
    */
   private void setKeyValue(String lockVal)
   {
      String lockValue = ConstantTable.lookupConstantName( 
         Integer.parseInt(lockVal));
      if (lockValue.equals("LK_NORMAL"))
         radioKey_Normal.setSelected(true);
      if (lockValue.equals("LK_MED"))
         radioKey_Medium.setSelected(true);
      if (lockValue.equals("LK_HIGH"))
         radioKey_High.setSelected(true);
      if (lockValue.equals("LK_LOCKOUT"))
         radioKey_Lockout.setSelected(true); 
   }
   
   /**
    * Accepts any text that Float.parseFloat takes after trimming, such as " 12.5 " or "1e3". Empty
    * text or "abc" throws NumberFormatException, which shows a modal error over the main window
    * and returns false. Only the format is checked, not the range.
    */
   public boolean isInputVerified()
   {
      boolean result = true;
      
      try
      {
         Float.parseFloat( textInputValueData.getText().trim() );
      }
      catch (NumberFormatException e)
      {
         log.error("NumberFormatException caught", e.getCause());
         JOptionPane.showMessageDialog(JemsMDI.instance(), 
            language.getString("Invalid_input_value_"), 
            language.getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);
         result = false;
      }
      return result;
   }
   
   public void parseReadResponse(EmcsObject workingObject)
   {  
      // Reset on every parse because no user key value is read from the reply.
      radioUserKey_Normal.setSelected(true);
      String lockValue = workingObject.getSimpleAttribute((short)29);
      // An empty lock or key attribute leaves that group's current selection in place.
      if (!lockValue.equals(""))
         setLockValue(lockValue.trim()); 
      String keyValue = workingObject.getSimpleAttribute((short)30);
      if (!keyValue.equals(""))
         setKeyValue(keyValue.trim());
      // The object's display format is used as a DecimalFormat pattern; with pattern "0.00", a raw
      // "12.5" is shown as "12.50". An invalid pattern makes this constructor throw
      // IllegalArgumentException, which is outside the try block below.
      DecimalFormat df = new DecimalFormat(workingObject.getDisplayFormat());

      // These steps run in order inside one try block. If the input value does not parse, the
      // output value, both unit labels and the state all keep their old contents. If only the
      // output value fails, the input field has already been updated.
      try
      {
         String cbInput = df.format(Float.parseFloat(workingObject.getSimpleAttribute( (short)0x0040) ) );
         textInputValueData.setText(cbInput);
         String outputVal = df.format(Float.parseFloat(workingObject.getSimpleAttribute( (short)0x0041) ) );
         labelOutputValueData.setText(outputVal);
         // Unit labels show the constant names of the object's primary and secondary unit codes,
         // input side first, trimmed of padding.
         labelInputValueEU.setText(
            ConstantTable.lookupConstantName( workingObject.getEuPrimary() ).trim() );
         labelOutputValueEU.setText(
            ConstantTable.lookupConstantName( workingObject.getEuSecondary() ).trim() );
         // setState selects a button without firing its action listener, so loading a reply never
         // triggers the frame's set. A non-numeric state string also lands in the catch below,
         // since Integer.parseInt throws NumberFormatException.
         setState(workingObject.getSimpleAttribute((short)0x0043));
      }
      catch ( NumberFormatException ex )
      {
         log.error("NumberFormatException caught", ex.getCause());
      }
   }
   
   /**
    * Returns the selected state's code as a decimal string, or an empty string when no state
    * button is selected.
    */
   private String getState()
   {
      String retVal = new String();
      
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
    * Matches the number against the codes cached in the constructor. A number matching none of the
    * six leaves the selection untouched and shows an error dialog quoting the received text, for
    * example "99" when 99 is not one of the cached codes.
    */
   private void setState(String strStateNum)
   {
      int currState = Integer.parseInt(strStateNum);
      if ( currState == active)
         radioActivate.setSelected(true);
      else if ( currState == deactive) 
         radioDeactivate.setSelected(true);
      else if ( currState == resume )
         radioResume.setSelected(true);
      else if ( currState == shutdown ) 
         radioShutdown.setSelected(true);
      else if ( currState == restart ) 
         radioRestart.setSelected(true);
      else if ( currState == stop ) 
         radioStop.setSelected(true);
      else
      {
         JOptionPane.showMessageDialog(JemsMDI.instance(), 
            language.getString("Rcvd_a_state_value_that_is_corrupted_") + language.getString("Rcvd_State_value_=_") + strStateNum, 
            language.getString("Problem_with_Cmd_value"), JOptionPane.ERROR_MESSAGE);
      }
   }
   
   /**
    * Owning frame, stored by the constructor. Both SetAction and the Enter key handler call its
    * set method, so it must be non-null before the user can act on the panel.
    */
   FieldInformationFrame fiFrame;
   /**
    * One instance serves all six state buttons. It ignores the event and which button fired it, so
    * every state button makes the same call.
    */
   class SetAction implements ActionListener
   {
      public void actionPerformed(ActionEvent evt)
      {
         fiFrame.set();
      }
   }
   
   /**
    * This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents()//GEN-BEGIN:initComponents
   {
      // Each interactive widget is enabled only when the session user's permission has control
      // set, and this is read once per widget at construction. Labels and panels are created
      // enabled either way.
      panelState = new JPanel();
      radioActivate = new JRadioButton();
      radioActivate.setEnabled(Session.instance().getUserPerm().control);

      radioResume = new JRadioButton();
      radioResume.setEnabled(Session.instance().getUserPerm().control);

      radioDeactivate = new JRadioButton();
      radioDeactivate.setEnabled(Session.instance().getUserPerm().control);

      radioShutdown = new JRadioButton();
      radioShutdown.setEnabled(Session.instance().getUserPerm().control);

      radioRestart = new JRadioButton();
      radioRestart.setEnabled(Session.instance().getUserPerm().control);

      radioStop = new JRadioButton();
      radioStop.setEnabled(Session.instance().getUserPerm().control);

      panelCbkSchema = new JPanel();
      labelOutputValueData = new JLabel();
      labelOutputValueEU = new JLabel();
      labelOutputValue = new JLabel();
      labelImage = new JLabel();
      labelInputValueEU = new JLabel();
      textInputValueData = new JTextField();
      textInputValueData.setEnabled(Session.instance().getUserPerm().control);

      labelInputValue = new JLabel();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      panelLock = new JPanel();
      radioLock_Medium = new JRadioButton();
      radioLock_Medium.setEnabled(Session.instance().getUserPerm().control);

      radioLock_Normal = new JRadioButton();
      radioLock_Normal.setEnabled(Session.instance().getUserPerm().control);

      radioLock_Lockout = new JRadioButton();
      radioLock_Lockout.setEnabled(Session.instance().getUserPerm().control);

      radioLock_High = new JRadioButton();
      radioLock_High.setEnabled(Session.instance().getUserPerm().control);

      panelUserKey = new JPanel();
      radioUserKey_Medium = new JRadioButton();
      radioUserKey_Medium.setEnabled(Session.instance().getUserPerm().control);

      radioUserKey_Normal = new JRadioButton();
      radioUserKey_Normal.setEnabled(Session.instance().getUserPerm().control);
      radioUserKey_Lockout = new JRadioButton();
      radioUserKey_Lockout.setEnabled(Session.instance().getUserPerm().control);
      radioUserKey_High = new JRadioButton();
      radioUserKey_High.setEnabled(Session.instance().getUserPerm().control);
      panelKey = new JPanel();
      radioKey_Medium = new JRadioButton();
      radioKey_Medium.setEnabled(Session.instance().getUserPerm().control);
      radioKey_Normal = new JRadioButton();
      radioKey_Normal.setEnabled(Session.instance().getUserPerm().control);

      radioKey_Lockout = new JRadioButton();
      radioKey_Lockout.setEnabled(Session.instance().getUserPerm().control);
      radioKey_High = new JRadioButton();
     radioKey_High.setEnabled(Session.instance().getUserPerm().control);
      setMinimumSize(new Dimension(415, 235));
      setPreferredSize(new Dimension(415, 305));
      // The outer grid is a single column ordered by gridy: the schema panel at 1, state at 2,
      // lock at 6, user key at 7 and key at 8. GridBagLayout gives empty rows no height, so the
      // gaps add no space and only the relative order matters.
      setLayout(new GridBagLayout());

      // The state, lock, user key and key border titles are fixed strings, not taken from the
      // language bundle like the button labels.
      panelState.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(),
         "State",
         TitledBorder.DEFAULT_JUSTIFICATION,
         TitledBorder.DEFAULT_POSITION,
         new Font("Dialog", Font.BOLD, 12),
         new Color(102, 102, 153)));
      
      panelState.setMinimumSize(new Dimension(400, 76));
      panelState.setPreferredSize(new Dimension(400, 75));
      panelState.setLayout(new GridBagLayout());

      // The state buttons form a 3 by 2 grid. Row 0 holds Resume, Activate and Restart in columns
      // 0 to 2, and row 1 holds Deactivate, Shutdown and Stop.
      radioActivate.setText(language.getString("Activate"));
      radioActivate.setPreferredSize(new Dimension(85, 24));
      GridBagConstraints gridBagConstraints;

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

      // Placed at gridy 2, so it shows below the schema panel even though it is added to the panel
      // first.
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      
      add(panelState, gridBagConstraints);

      
      // Row 3 of the schema holds the two captions and row 4 the values. The input field and its
      // unit sit in columns 0 and 1, the output label and its unit in columns 6 and 7, and the
      // image spans both rows in column 4.
      panelCbkSchema.setBorder(BorderFactory.createEtchedBorder());
      
      panelCbkSchema.setPreferredSize(new Dimension(400, 80));
      panelCbkSchema.setLayout(new GridBagLayout());


      // The output value is a bordered label rather than a field, so only code such as
      // parseReadResponse can change it. Its fixed 50 by 20 size matches the input field.
      labelOutputValueData.setFont(new Font("Dialog", Font.PLAIN, 12));
      labelOutputValueData.setBorder(BorderFactory.createEtchedBorder());
      labelOutputValueData.setMaximumSize(new Dimension(50, 20));
      labelOutputValueData.setMinimumSize(new Dimension(50, 20));
      labelOutputValueData.setPreferredSize(new Dimension(50, 20));

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 6;
      gridBagConstraints.gridy = 4;
      
      panelCbkSchema.add(labelOutputValueData, gridBagConstraints);

      labelOutputValueEU.setFont(new Font("Dialog", Font.PLAIN, 12));
      labelOutputValueEU.setText(language.getString("EU"));
      labelOutputValueEU.setPreferredSize(new Dimension(60, 16));

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 7;
      gridBagConstraints.gridy = 4;
      
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 2, 0, 0);
      panelCbkSchema.add(labelOutputValueEU, gridBagConstraints);

      labelOutputValue.setForeground(new Color(102, 102, 153));
      labelOutputValue.setText(language.getString("Output_Value"));

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 6;
      gridBagConstraints.gridy = 3;
      
      gridBagConstraints.gridwidth = 2;
      
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      
      gridBagConstraints.anchor = GridBagConstraints.SOUTH;
      panelCbkSchema.add(labelOutputValue, gridBagConstraints);

      labelImage.setHorizontalAlignment(SwingConstants.CENTER);
      // Loaded from the classpath relative to the root, so the image must be packaged at exactly
      // this path.
      labelImage.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/objects/CBK48.gif")));
      labelImage.setMaximumSize(new Dimension(20, 20));
      labelImage.setMinimumSize(new Dimension(100, 80));
      labelImage.setPreferredSize(new Dimension(40, 40));

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 3;
      
      gridBagConstraints.gridheight = 2;
      
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      panelCbkSchema.add(labelImage, gridBagConstraints);

      labelInputValueEU.setFont(new Font("Dialog", Font.PLAIN, 12));
      labelInputValueEU.setText(language.getString("EU"));
      labelInputValueEU.setMaximumSize(new Dimension(20, 16));
      labelInputValueEU.setMinimumSize(new Dimension(20, 16));
      labelInputValueEU.setPreferredSize(new Dimension(60, 16));

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 4;
      
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 2, 0, 0);
      panelCbkSchema.add(labelInputValueEU, gridBagConstraints);

      textInputValueData.setMinimumSize(new Dimension(50, 20));
      textInputValueData.setPreferredSize(new Dimension(50, 20));
      // Delegates to textInputValueDataFocusGained, which selects the whole text so typing
      // replaces the previous value.
      textInputValueData.addFocusListener(new FocusAdapter()
      {
         public void focusGained(FocusEvent evt)
         {
            textInputValueDataFocusGained(evt);
         }
      });

      // Delegates to textInputValueDataKeyPressed, which reacts only to Enter.
      textInputValueData.addKeyListener(new KeyAdapter()
      {
         public void keyPressed(KeyEvent evt)
         {
            textInputValueDataKeyPressed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      panelCbkSchema.add(textInputValueData, gridBagConstraints);

      labelInputValue.setForeground(new Color(102, 102, 153));
      labelInputValue.setText(language.getString("Input_Value"));

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      
      gridBagConstraints.gridwidth = 2;
      
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      panelCbkSchema.add(labelInputValue, gridBagConstraints);

      // jLabel1 and jLabel2 carry no text or icon. With their 4-pixel side insets they only add
      // spacing on each side of the image in columns 3 and 5.
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.insets = new Insets(0, 4, 0, 4);
      panelCbkSchema.add(jLabel1, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 5;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.insets = new Insets(0, 4, 0, 4);
      panelCbkSchema.add(jLabel2, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(panelCbkSchema, gridBagConstraints);

      // The lock, user key and key panels share one layout: Normal, Medium, High and Lockout in
      // columns 0 to 3 of a single row, with Normal given a wider 150-pixel slot.
      panelLock.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(),
         "Object Lock Value",
         TitledBorder.DEFAULT_JUSTIFICATION,
         TitledBorder.DEFAULT_POSITION,
         new Font("Dialog", Font.BOLD, 12),
         new Color(102, 102, 153)));
      panelLock.setMinimumSize(new Dimension(400, 76));
      panelLock.setPreferredSize(new Dimension(400, 50));
      panelLock.setLayout(new GridBagLayout());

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

      // gridy 6 puts the lock panel directly below the state panel, because rows 3 to 5 are empty.
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 6;
      
      add(panelLock, gridBagConstraints);
      
      panelUserKey.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(),
         "User Key Value",
         TitledBorder.DEFAULT_JUSTIFICATION,
         TitledBorder.DEFAULT_POSITION,
         new Font("Dialog", Font.BOLD, 12),
         new Color(102, 102, 153)));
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

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      // gridy 7 places the user key panel between the lock panel at 6 and the key panel at 8,
      // which is not the order in which they are created.
      gridBagConstraints.gridy = 7;
      add(panelUserKey, gridBagConstraints);
      
      panelKey.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(),
         "Object Key Value",
         TitledBorder.DEFAULT_JUSTIFICATION,
         TitledBorder.DEFAULT_POSITION,
         new Font("Dialog", Font.BOLD, 12),
         new Color(102, 102, 153)));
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

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 8;
      
      add(panelKey, gridBagConstraints);

   }//GEN-END:initComponents

   /**
    * Only Enter is acted on. Any other key is left to the text field's normal handling.
    */
   private void textInputValueDataKeyPressed(KeyEvent evt)//GEN-FIRST:event_textInputValueDataKeyPressed
   {//GEN-HEADEREND:event_textInputValueDataKeyPressed
      // Enter calls the frame's set directly, the same call a state button makes.
      if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      {
         fiFrame.set();
      }
   }//GEN-LAST:event_textInputValueDataKeyPressed

   private void textInputValueDataFocusGained(FocusEvent evt)//GEN-FIRST:event_textInputValueDataFocusGained
   {//GEN-HEADEREND:event_textInputValueDataFocusGained
      // For example, after a reply writes "12.50", tabbing into the field selects all of it, so
      // the first keystroke replaces it.
      textInputValueData.selectAll();
   }//GEN-LAST:event_textInputValueDataFocusGained


   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JLabel jLabel1;
   private javax.swing.JRadioButton radioLock_High;
   private javax.swing.JRadioButton radioKey_Lockout;
   private javax.swing.JPanel panelCbkSchema;
   private javax.swing.JLabel labelInputValue;
   private javax.swing.JRadioButton radioShutdown;
   private javax.swing.JRadioButton radioLock_Normal;
   /**
    * Preselected on every parseReadResponse call, so after a parse this group always has a
    * selection.
    */
   private javax.swing.JRadioButton radioUserKey_Normal;
   /**
    * Input value. parseReadResponse writes it in display format, isInputVerified checks it, and
    * setWriteRequest sends its text under 0x0040.
    */
   private javax.swing.JTextField textInputValueData;
   private javax.swing.JPanel panelState;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JPanel panelUserKey;
   private javax.swing.JLabel labelInputValueEU;
   private javax.swing.JPanel panelKey;
   private javax.swing.JRadioButton radioKey_High;
   private javax.swing.JLabel labelImage;
   private javax.swing.JLabel labelOutputValueEU;
   private javax.swing.JRadioButton radioUserKey_Medium;
   private javax.swing.JRadioButton radioLock_Lockout;
   private javax.swing.JPanel panelLock;
   private javax.swing.JRadioButton radioRestart;
   private javax.swing.JRadioButton radioStop;
   private javax.swing.JRadioButton radioKey_Medium;
   private javax.swing.JRadioButton radioLock_Medium;
   private javax.swing.JRadioButton radioUserKey_High;
   private javax.swing.JRadioButton radioActivate;
   private javax.swing.JLabel labelOutputValue;
   private javax.swing.JRadioButton radioKey_Normal;
   private javax.swing.JRadioButton radioResume;
   private javax.swing.JRadioButton radioUserKey_Lockout;
   /**
    * Output value from attribute 0x0041. It changes only when a reply is parsed and is never
    * written back.
    */
   private javax.swing.JLabel labelOutputValueData;
   private javax.swing.JRadioButton radioDeactivate;
   // End of variables declaration//GEN-END:variables

}
