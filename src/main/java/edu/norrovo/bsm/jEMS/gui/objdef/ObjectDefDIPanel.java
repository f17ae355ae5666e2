package edu.norrovo.bsm.jEMS.gui.objdef;

import com.obvovel.emcs.DI;
import com.obvovel.emcs.PointFactory;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * @purpose	Gathers all necessary information from a user to define a Digital Input
			DataObject
*/

public class ObjectDefDIPanel extends JPanel
	implements ObjectDefHandler
	{		
	@SuppressWarnings("compatibility:257066733490869599")
	private static final long serialVersionUID = 7L;
	
	//we need to localize all string
	private static final ResourceBundle language
	   = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefDIPanel");
	
   // Log4J logger object
	private static final Logger log
	   = Logger.getLogger(ObjectDefDIPanel.class.getName());
	//use the package default settings
	static
		{
		log.setLevel(Level.toLevel(
			UserSettings.instance()
							.getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
		}
	private final static String DEFAULT_0_NAME = "OFF";
	private final static String DEFAULT_1_NAME = "ON";

	ConstantTable constantTable;

	private boolean isNew;  

    private final Vector<String> euModel;
     // A drop down box to select the different engineering units 
   	private JComboBox<String> comboEU0;

    // A drop down box to select the different engineering units 
    private JComboBox<String> comboEU1;

    private JLabel labelEU0;  // label for the engineering unit at 0

    private JLabel labelEU1; // label for the engineering unit at 1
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
	public ObjectDefDIPanel(int hwType, boolean isNew)
		{
		log.info("Calling ObjectDefDIPanel");
		this.isNew = isNew;
		
		constantTable = ConstantTable.instance();
		// Must be assigned before initComponents, which builds both combo boxes from this Vector.
		// Both boxes share it.
		euModel = constantTable.getAllEUs();
		initComponents();
		comboEU0.setUI(SteppedComboBoxUIFactory.getInstance().
											createSteppedComboBoxUI());
		comboEU1.setUI(SteppedComboBoxUIFactory.getInstance().
											createSteppedComboBoxUI());
		// if OFF & ON are known engineering units then select those otherwise
		// select the raw values 0 & 1
		if(euModel.contains(DEFAULT_0_NAME) && euModel.contains(DEFAULT_1_NAME))
			{
			comboEU0.setSelectedItem(DEFAULT_0_NAME);
			comboEU1.setSelectedItem(DEFAULT_1_NAME);
			}
		else
			{
			comboEU0.setSelectedItem(ConstantTable.lookupConstantName(0));
			comboEU1.setSelectedItem(ConstantTable.lookupConstantName(1));
			}
		} // End of constructor


	/**
	 =========================================================
	 * <p>
	 *	setWriteRequest method - sets the EmcsObject up for creating a
	 * point of this type
	 * </p>
	 * <p>
	 * Populates the EmcsObject with all points to necessary for creating a point of
	 * this kind
	 *</p>
 	 =========================================================
 	 */
 	 
	public void setWriteRequest(EmcsObject writeDefObject)
		{
		// The type is set to 1003 before PointFactory.getPoint, which casts the result to DI.
		// Every method here sets this same type first.
		writeDefObject.setEmcsObjectType(Protocol.OBJ_DI);
		DI diWrapper = (DI)PointFactory.getPoint(writeDefObject);
		diWrapper.setEUPrimary(String.valueOf(ConstantTable
							.reverseLookup(comboEU0.getSelectedItem().toString())));
		diWrapper.setEUSecondary(String.valueOf(ConstantTable
							.reverseLookup(comboEU1.getSelectedItem().toString())));
		} // End of setWriteRequest method

  /**
	 =========================================================
	 * <p>
	 *	setReadRequest method - populates the EmcsObject for a read request
	 * </p>
	 * <p>
	 * Populates the EmcsObject with all points to necessary to return to us
	 * all the specific data for this type of point
	 *</p>
 	 =========================================================
 	 */
  public void setReadRequest(EmcsObject readDefObject)
  	{
		readDefObject.setEmcsObjectType(Protocol.OBJ_DI);
		DI diWrapper = (DI)PointFactory.getPoint(readDefObject);
		diWrapper.setReadFlags(true);
		} // End of setReadRequest method

  /**
	 =========================================================
	 * <p>
	 *	parseReadResponse method - evaluate the EmcsObject for what points
	 * were returned to us to be filled in.
	 * </p>
	 * <p>
	 * Take all points returned and evaluate them and them to our display.
	 *</p>
 	 =========================================================
 	 */
 	 
	public void parseReadResponse(EmcsObject readDefObject)
		{
		readDefObject.setEmcsObjectType(Protocol.OBJ_DI);
		DI aoWrapper = (DI)PointFactory.getPoint(readDefObject);		
		String eu0 = null;
		String eu1 = null;	
		
		eu0 = aoWrapper.getEUPrimary();
		eu1 = aoWrapper.getEUSecondary();
			// A null EU from the wrapper makes equals throw. A value that is not a plain decimal
			// integer makes parseInt throw, since it is not trimmed here.
			if(!eu0.equals(""))
				{
				comboEU0
						.setSelectedItem(ConstantTable.lookupConstantName(Integer.parseInt(eu0)));
				}
			if(!eu1.equals(""))
				{
				comboEU1.setSelectedItem(
															ConstantTable.lookupConstantName(Integer.parseInt(eu1)));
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
		workingObject.setEmcsObjectType(Protocol.OBJ_DI);
		DI diWrapper = (DI)PointFactory.getPoint(workingObject);
		diWrapper.setEUPrimary(comboEU0.getSelectedItem().toString());
		diWrapper.setEUSecondary(comboEU1.getSelectedItem().toString());
		workingObject.setEuPrimary(ConstantTable.reverseLookup(
																	comboEU0.getSelectedItem().toString()));					
		workingObject.setEuSecondary(ConstantTable.reverseLookup(
																	comboEU1.getSelectedItem().toString()));					
		} // End of getEU method

  /**
	 *  isInputVerified method  returns true if all input fields for the panel 
	 *   contain valid information.
	 *@return  false if any field contains invalid information
	 */
	public boolean isInputVerified()
		{
		boolean result = true;
	
		return result;
		} // End of isInputVerified method

    /**
     * Row 0 holds label and box for EU@0 in columns 0 and 1, and label and box for EU@1 in columns
     * 2 and 3. Reads euModel, so it must run after euModel is assigned.
     */
    private  void initComponents()
    {
      labelEU0 = new JLabel();
      labelEU1 = new JLabel();
      comboEU0 = new JComboBox<String>(euModel);
      comboEU1 = new JComboBox<String>(euModel);
      setBorder(BorderFactory.createEtchedBorder());
      setPreferredSize(new Dimension(425, 35));
      setLayout(new GridBagLayout());
      labelEU0.setForeground(new Color(102, 102, 153));
      labelEU0
              .setText(language.getString("Eng._Unit_@_0"));
      GridBagConstraints gridBagConstraints;
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(labelEU0, gridBagConstraints);
      
      labelEU1.setForeground(new Color(102, 102, 153));
      labelEU1
              .setText(language.getString("Eng._Unit_@_1"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 5);
      add(labelEU1, gridBagConstraints);
      
      comboEU0.setFont(new Font("Dialog", 0, 12));
      comboEU0.setToolTipText("");
      comboEU0.setMinimumSize(new Dimension(75, 25));
      comboEU0.setPreferredSize(new Dimension(100, 25));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.5;
      add(comboEU0, gridBagConstraints);
      
      comboEU1.setFont(new Font("Dialog", 0, 12));
      comboEU1.setToolTipText("");
      comboEU1.setMinimumSize(new Dimension(75, 25));
      comboEU1.setPreferredSize(new Dimension(100, 25));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.insets = new Insets(0, 0, 0, 5);
      add(comboEU1, gridBagConstraints);
      }

  
	/**
	* @see ObjectDefHandler#postProcessRead()
	*/
	public void postProcessRead()
		{
		// nothing to do for digital define, so just return.
		return;	
		} // End of postProcessRead method

	/* (non-Javadoc)
	* @see ObjectDefHandler#postProcessWrite(EmcsObject)
	*/
	public void postProcessWrite(EmcsObject newObject)
		{
		return;
		} // End of postProcessWrite method
	} // End of ObjectDefDIPanel
