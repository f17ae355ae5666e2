package edu.norrovo.bsm.jEMS.gui.objdef;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.DclEditorFrame;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * @purpose	GUI Panel to process the specific panel for a Control BasicBlock.
 */

public class ObjectDefCbkPanel extends JPanel
	implements ObjectDefHandler
	{
	@SuppressWarnings("compatibility:-2626887105673785429")
	private static final long serialVersionUID = 7L;
		
	//we need to localize all string
	private static final ResourceBundle language
	   = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefCbkPanel");

   // Log4J logger object
	private static final Logger log
	   = Logger.getLogger(ObjectDefCbkPanel.class.getName());

	//use the package default settings
	static
		{
		log.setLevel(Level.toLevel(
			UserSettings.instance()
							.getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
		}

	/**
	 =========================================================
	 * <p>
	 *	Constructor - Constructs a display/control pane
	 * </p>
	 * <p>
	 * Creates a display pane for the UI with all information from the panel
	 *</p>
 	 =========================================================
 	 */
 	 
	public ObjectDefCbkPanel(EmcsObject workingObject, boolean isNew)
		{
		log.info("Calling ObjectDefCbkPanel");
		
		// Must be assigned before initComponents, which reads constantTable to fill the lock, key
		// and state combo boxes; if the order is swapped, construction fails with a
		// NullPointerException.
		constantTable = ConstantTable.instance();

		// The source editor opened by buttonSource receives this clone, not the object the caller
		// passed in.
		this.currentObject = workingObject.clone();
		this.isNew = isNew;
		// Starts empty and is appended to by parseReadResponse. Each call adds to the text already
		// held, so reading twice on one panel doubles the source.
		this.currSource = new StringBuffer();
		// Creates every combo box, so the setUI calls below must come after this line.
		initComponents();
		
		// Installs the stepped UI on each combo box only after the boxes exist. The layout sizes
		// set in initComponents stay in force.
		comboBoxInitialState.setUI(SteppedComboBoxUIFactory.getInstance().
											createSteppedComboBoxUI());
		comboBoxKeyValue.setUI(SteppedComboBoxUIFactory.getInstance().
											createSteppedComboBoxUI());
		comboBoxLockValue.setUI(SteppedComboBoxUIFactory.getInstance().
											createSteppedComboBoxUI());
		comboInputEU.setUI(SteppedComboBoxUIFactory.getInstance().
											createSteppedComboBoxUI());
		comboOutputEU.setUI(SteppedComboBoxUIFactory.getInstance().
											createSteppedComboBoxUI());
		

		// if not a new object 
		if((!isNew) ||
		// or we're editing a specialized control block
		(workingObject.getEmcsObjectID().getObjIdBottom() != 0))
			{
			// don't allow access to the virtual flag
			cbIsLib.setEnabled(false);
			}

		// A new block has no stored object for DclEditorFrame to open. This runs after
		// initComponents and so overrides the permission-based enablement set there.
		if(isNew)
			{
		  // don't edit control block source code on-the-fly
			buttonSource.setEnabled(false); 
			}
		} // End of constructor
	/**
	 =========================================================
	 * <p>
	 *	setWriteRequest method - populates the EmcsObject for the write operation
	 *   to create a Control BasicBlock
	 * </p>
	 * <p>
	 * The control block needs to set both engineering units, the lock & key 
	 *	value, the initial state of the control block.  We handle these here. 
	 *</p>
 	 =========================================================
 	 */
 	 
	public void setWriteRequest(EmcsObject writeDefObject)
		{
		writeDefObject.addSimpleAtt((short) 26, (short)36, String.valueOf(ConstantTable
							.reverseLookup(comboInputEU.getSelectedItem().toString())));
		writeDefObject.addSimpleAtt((short) 27, (short)36, String.valueOf(ConstantTable
							.reverseLookup(comboOutputEU.getSelectedItem().toString())));
		writeDefObject.addSimpleAtt((short) 29, (short)36, String.valueOf(ConstantTable
							.reverseLookup(comboBoxLockValue.getSelectedItem()
																	.toString())));
		writeDefObject.addSimpleAtt((short) 30, (short)36, String.valueOf(ConstantTable
							.reverseLookup(comboBoxKeyValue.getSelectedItem().toString())));

		writeDefObject.addSimpleAtt((short) 66, (short)36, String.valueOf(ConstantTable
							.reverseLookup(comboBoxInitialState.getSelectedItem().toString())));

		// if a source has been selected AND we are creating a new object
		if((currSource != null) && isNew)
			{
			writeDefObject.addSimpleAtt((short)68, (short)0, currSource.toString()); 
			}

		String isLib = "";
		// The library checkbox drives two things that must stay in step: the object's virtual flag
		// and attribute 79. The attribute holds "1" or "0".
		if(cbIsLib.isSelected())
			{
			isLib = "1";
			writeDefObject.setIsVirtual(1);
			}
		else
			{
			isLib = "0";
			writeDefObject.setIsVirtual(0);
			}
		writeDefObject.addSimpleAtt((short) 79, (short)33, isLib);

		// The value is always "0"; the panel has no control for it.
		String isSched = "0";
		writeDefObject.addSimpleAtt((short) 82, (short)36, isSched);
		
		} // End of setWriteRequest method

  /**
	 =========================================================
	 * <p>
	 *	setReadRequest method  - requests select specific properties for reading 
	 *   a  Control BasicBlock.
	 * </p>
	 * <p>
	 * The control block needs to get both engineering units, the lock & key 
	 *	value, the initial state of the control block.  We handle these here. 
	 *</p>
 	 =========================================================
 	 */
	public void setReadRequest(EmcsObject readDefObject)
		{
		readDefObject.addSimpleAtt((short) 66, (short)36); // Read the initial state of the Control BasicBlock

		readDefObject.addSimpleAtt((short) 26, (short)36);  // Read the Input EU  
		readDefObject.addSimpleAtt((short) 27, (short)36);  // Read the Output EU

		readDefObject.addSimpleAtt((short) 29, (short)36);   //Lock Value
		readDefObject.addSimpleAtt((short) 30, (short)36);   //Key Value

		readDefObject.addSimpleAtt((short) 79, (short)33);  //Virtual Value

		readDefObject.addSimpleAtt((short) 68, (short)0);  //Source Code

		} // End of setReadRequest method

  /**
	 =========================================================
	 * <p>
	 *	parseReadResponse method - inspects the EmcsObject to see what
   *	Control-Block specific information was returned to us.
	 * </p>
	 * <p>
	 * The control block needs to get both engineering units, the lock & key 
	 *	value, the initial state of the control block.  We handle these here. 
	 *</p>
 	 =========================================================
 	 */

	public void parseReadResponse(EmcsObject readDefObject)
		{

		String euPrimary = readDefObject.getSimpleAttribute((short) 26);
		String euSecondary = readDefObject.getSimpleAttribute((short) 27);
		String lockValue = readDefObject.getSimpleAttribute((short) 29);
		String keyValue = readDefObject.getSimpleAttribute((short) 30);
		String initState = readDefObject.getSimpleAttribute((short) 66);
		String isLib = readDefObject.getSimpleAttribute((short) 79);	
		// Appends the text instead of replacing it, so a second response adds its source after the
		// first.
		currSource.append(readDefObject.getSimpleAttribute((short) 68));

		if(isLib.equals("1"))
			{
			cbIsLib.setSelected(true);
			}
		else
			{
			cbIsLib.setSelected(false);
			}

		if(!euPrimary.equals(""))
			{
			comboInputEU
						.setSelectedItem(ConstantTable.lookupConstantName(
															Integer.parseInt(euPrimary.trim())));
			}
		if(!euSecondary.equals(""))
			{
			comboOutputEU
						.setSelectedItem(ConstantTable.lookupConstantName(
															Integer.parseInt(euSecondary.trim())));
			}	
		if(!lockValue.equals(""))
			{
			comboBoxLockValue
						.setSelectedItem(ConstantTable.lookupConstantName(
															Integer.parseInt(lockValue.trim())));
			}
		if(!keyValue.equals(""))
			{
			comboBoxKeyValue
						.setSelectedItem(ConstantTable.lookupConstantName(
															Integer.parseInt(keyValue.trim())));
			}
		if(!initState.equals(""))
			{  
			comboBoxInitialState
						.setSelectedItem(ConstantTable.lookupConstantName(
															Integer.parseInt(initState.trim())));
			}
		
		} // End of parseReadResponse method

	/**
	 =========================================================
	 * <p>
	 *	getEU method
	 * </p>
	 * <p>
	 * determine which EU we have here
	 *</p>
 	 =========================================================
 	 */
	public void getEU(EmcsObject workingObject)
		{
		workingObject.setEuPrimary(ConstantTable.reverseLookup(
																	comboInputEU.getSelectedItem().toString()));
		workingObject.setEuSecondary(ConstantTable.reverseLookup(
															comboOutputEU.getSelectedItem().toString()));
		} // End of getEU method

  /**
	 *  isInputVerified method  returns true if all input fields for the panel 
	 *   contain valid information.
	 *@return  false if any field contains invalid information
	 */
	public boolean isInputVerified()
		{
		boolean isVerified = true;
		return isVerified;
		} // End of isInputVerified method
		
    // Variables declaration
		ConstantTable constantTable;
		EmcsObject currentObject;
		StringBuffer currSource;
		boolean isNew;


    private JButton buttonSource;
    private JCheckBox cbIsLib;
    private	JComboBox<String> comboBoxInitialState;
		private	JComboBox<String> comboBoxKeyValue;
    private	JComboBox<String> comboBoxLockValue;
    private	JComboBox<String> comboInputEU;
    private	JComboBox<String> comboOutputEU;
    private	JLabel labelInputEU;
    private	JLabel labelKeyValue;
    private JLabel labelLibrary;
    private	JLabel labelLockValue;
    private	JLabel labelOutputEU;
    private	JLabel labelPowerupState;
    // End of variables declaration

	//initialize the components manually
    private void initComponents()
    { 
      labelLockValue = new  JLabel();  // label for the lock value
      //  A JcomboBox giving us the different types of flags
      comboBoxLockValue = new JComboBox<String>(constantTable.lookupConstantNameByRegExSorted("LK*"));
      labelKeyValue = new  JLabel();  // label for the key value
      //  A JcomboBox giving us the different types of flags
      comboBoxKeyValue = new JComboBox<String>(constantTable.lookupConstantNameByRegExSorted("LK*"));
      labelPowerupState = new JLabel();  // label for the powerup state
      
      //  A JcomboBox giving us the different types of STATES
      comboBoxInitialState = new JComboBox<String>(constantTable.lookupConstantNameByRegEx("STATE*",10));  
      
      buttonSource = new  JButton();
     // viewing/editing the source requires control block edit or database modify permission
      boolean perm = (Session.instance().getUserPerm().cbEdit || Session
          .instance().getUserPerm().dbModify);
      buttonSource.setEnabled(perm);
       
      labelInputEU = new  JLabel();  // label for the input engineering unit
      labelOutputEU = new  JLabel(); // label for the output engineering unit

      // Both EU combo boxes are built from this one Vector instance.
      Vector<String> euVector = constantTable.getAllEUs();	
      comboInputEU = new JComboBox<String>(euVector);  //  A JcomboBox giving us the different types of EUs  
      comboOutputEU = new JComboBox<String>(euVector); // A JcomboBox giving us the different types of EUs  

      labelLibrary = new  JLabel();  // label for the library flag
      cbIsLib = new JCheckBox();  // library (virtual) flag
	
      setBorder(BorderFactory.createEtchedBorder());
      setMinimumSize(new Dimension(400, 115));
      setPreferredSize(new Dimension(425, 150));
      setLayout(new GridBagLayout());
      labelLockValue.setForeground(new Color(102, 102, 153));
      labelLockValue
                    .setText(language.getString("Lock_Value"));
      GridBagConstraints gridBagConstraints;	
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(labelLockValue, gridBagConstraints);
      
      comboBoxLockValue.setFont(new Font("Dialog", 0, 12));
      comboBoxLockValue.setToolTipText("");
      comboBoxLockValue.setMinimumSize(new Dimension(80, 23));
      comboBoxLockValue.setPreferredSize(new Dimension(100, 25));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.5;
      add(comboBoxLockValue, gridBagConstraints);
      
      labelKeyValue.setForeground(new Color(102, 102, 153));
      labelKeyValue
                   .setText(language.getString("Key_Value"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(labelKeyValue, gridBagConstraints);
      
      comboBoxKeyValue.setFont(new Font("Dialog", 0, 12));
      comboBoxKeyValue.setToolTipText("");
      comboBoxKeyValue.setMinimumSize(new Dimension(80, 23));
      comboBoxKeyValue.setPreferredSize(new Dimension(100, 25));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.insets = new Insets(0, 0, 0, 5);
      add(comboBoxKeyValue, gridBagConstraints);
      
      labelPowerupState.setForeground(new Color(102, 102, 153));
      labelPowerupState
                       .setText(language.getString("Powerup_State"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(labelPowerupState, gridBagConstraints);
      comboBoxInitialState.setFont(new Font("Dialog", 0, 12));
      comboBoxInitialState.setToolTipText("");
      comboBoxInitialState.setMinimumSize(new Dimension(80, 23));
      comboBoxInitialState.setPreferredSize(new Dimension(100, 25));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.5;
      add(comboBoxInitialState, gridBagConstraints);
      buttonSource.setMnemonic('V');
      buttonSource.setText(language.getString("View/Edit_Source_Code"));
      buttonSource.setToolTipText("");
      buttonSource.addActionListener(new ActionListener()
        {
      public void actionPerformed(ActionEvent evt)
        {
        buttonSourceActionPerformed(evt);
        }
        });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 4;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(buttonSource, gridBagConstraints);
      labelInputEU.setForeground(new Color(102, 102, 153));
      labelInputEU.setText(language.getString("Input_Eng._Unit"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(labelInputEU, gridBagConstraints);
      labelOutputEU.setForeground(new Color(102, 102, 153));
      labelOutputEU.setText(language.getString("Output_Eng._Unit"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(labelOutputEU, gridBagConstraints);
      comboInputEU.setFont(new Font("Dialog", 0, 12));
      comboInputEU.setToolTipText("");
      comboInputEU.setMinimumSize(new Dimension(100, 25));
      comboInputEU.setPreferredSize(new Dimension(100, 25));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.5;
      add(comboInputEU, gridBagConstraints);
      comboOutputEU.setFont(new Font("Dialog", 0, 12));
      comboOutputEU.setToolTipText("");
      comboOutputEU.setMinimumSize(new Dimension(100, 25));
      comboOutputEU.setPreferredSize(new Dimension(100, 25));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.insets = new Insets(0, 0, 0, 5);
      add(comboOutputEU, gridBagConstraints);
      labelLibrary.setForeground(new Color(102, 102, 153));
      labelLibrary.setText(language.getString("Is_Library_CBK"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(labelLibrary, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 0.5;
      add(cbIsLib, gridBagConstraints);
      }
	
    /**
     * Checks permission again at click time before opening DclEditorFrame on the clone. Without
     * cbEdit or dbModify, an error dialog is shown instead.
     */
    private void buttonSourceActionPerformed(ActionEvent evt)
      {
		boolean perm = (Session.instance().getUserPerm().cbEdit || Session
																									.instance().getUserPerm().dbModify);

		if(!perm)
			{
			ErrorDialog.showErrorMessage(language.getString("You_do_not_have_edit_permissions_for_this_object"));
			}
		else
			{
			// open the source editor for this control block
			Vector<EmcsObject> v = new Vector<EmcsObject>();
			v.add(currentObject);

			new DclEditorFrame(v);
			} // End if(!perm)
		} // End of buttonSourceActionPerformed method

	/**
	* @see ObjectDefHandler#postProcessRead()
	*/
	public void postProcessRead()
		{	
		// nothing to do for Control Block define, so just return.
		return;
		} // End of postProcessRead() method

	/* (non-Javadoc)
	* @see ObjectDefHandler#postProcessWrite(EmcsObject)
	*/
	public void postProcessWrite(EmcsObject newObject)
		{
		return;
		} // End of postProcessWrite method
} // End of ObjectDefCbkPanel Class
