/*
 * Builds and drives the editor panel for a digital-output (DO) object definition, with two
 * engineering-unit combo boxes for states 0 and 1 and a lock-value combo box. Values cross between
 * the combo boxes' display names and integer codes through ConstantTable: writes reverse-look-up
 * each selected name and store the code as a decimal string in the DO wrapper, and read responses
 * parse those strings back and select the matching names. Each request method first stamps the
 * object as OBJ_DO and only then asks PointFactory for a wrapper, which is what makes the cast to
 * DO hold. The constructor fills the combo boxes and picks default units before any read response
 * can override them.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import com.obvovel.emcs.DO;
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

public class ObjectDefDOPanel extends JPanel implements ObjectDefHandler {

	private static final long serialVersionUID = 7L;

	/**
	 * Supplies the localized label texts looked up by key in initComponents.
	 */
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefDOPanel");
	//get a local handle for the logger
	private static final Logger log = Logger.getLogger(ObjectDefDOPanel.class
			.getName());

    /**
     * Preferred default names for state 0 and state 1; the constructor uses them only if the EU
     * list holds both.
     */
    private static final String DEFAULT_0_NAME = "OFF";
    private static final String DEFAULT_1_NAME = "ON";
    
    ConstantTable constantTable;
    private final boolean isNew;
	/**
	 * Both EU combo boxes are built from this same list, so they always offer the same choices.
	 */
	private final Vector<String> euModel;
    private JComboBox<String> comboBoxLockValue;
    private JComboBox<String> comboEU0;
    private JComboBox<String> comboEU1;
    private JLabel labelEU0;
    private JLabel labelEU1;
    private JLabel labelLockValue;

    static {
        //logging level comes from the user settings
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Order matters: euModel must be loaded before initComponents builds the combo boxes from it,
     * and the stepped UIs can only be set once initComponents has created the boxes.
     */
    public ObjectDefDOPanel(int hwType, boolean isNew) {
        log.info("Calling ObjectDefDOPanel");
    	
        this.isNew = isNew;
        //get unique instance of CONSTANT TABLE
        constantTable = ConstantTable.instance();
        //obtain the Engineering Unit model for the combo boxes
        euModel = constantTable.getAllEUs();

        initComponents();
        //use the stepped UI for the combo boxes
        comboBoxLockValue.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboEU0.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboEU1.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        //try to make defaults OFF and ON
        if (euModel.contains(DEFAULT_0_NAME)&&
        		euModel.contains(DEFAULT_1_NAME)) {
	        comboEU0.setSelectedItem(DEFAULT_0_NAME);
	        comboEU1.setSelectedItem(DEFAULT_1_NAME);
        } else {
	        comboEU0.setSelectedItem(ConstantTable.lookupConstantName(0));
	        comboEU1.setSelectedItem(ConstantTable.lookupConstantName(1));
        }
    }

    @Override
    public void setWriteRequest(EmcsObject writeDefObject) {
        // The type must be set before getPoint so the factory hands back a DO wrapper for the cast
        // below.
        writeDefObject.setEmcsObjectType(Protocol.OBJ_DO);
        DO doWrapper = (DO) PointFactory.getPoint(writeDefObject);
        doWrapper.setEUPrimary(
        		String.valueOf(ConstantTable.reverseLookup(comboEU0
	                .getSelectedItem().toString())));
        doWrapper.setEUSecondary(
        		String.valueOf(ConstantTable.reverseLookup(comboEU1
                .getSelectedItem().toString())));
        doWrapper.setReceiverLock(
        		String.valueOf(ConstantTable.reverseLookup(comboBoxLockValue
                .getSelectedItem().toString())));
    }

    @Override
    public void setReadRequest(EmcsObject readDefObject) {
        readDefObject.setEmcsObjectType(Protocol.OBJ_DO);
        DO doWrapper = (DO) PointFactory.getPoint(readDefObject);
        //ask to read all flags
        doWrapper.setReadFlags(true);
    }

    @Override
    public void parseReadResponse(EmcsObject readDefObject) {
        //put the read values into the panel
    	readDefObject.setEmcsObjectType(Protocol.OBJ_DO);
        DO doWrapper = (DO) PointFactory.getPoint(readDefObject);
        // get all values
        String eu0 = doWrapper.getEUPrimary();
        String eu1 = doWrapper.getEUSecondary();
        String lockValue = doWrapper.getReceiverLock();

        if (!eu0.equals("")){
        	comboEU0.setSelectedItem(ConstantTable
			.lookupConstantName(Integer.parseInt(eu0)));
        }
        if (!eu1.equals("")){
        	comboEU1.setSelectedItem(ConstantTable
			.lookupConstantName(Integer.parseInt(eu1)));
        }
        if (!lockValue.equals("")){
        	comboBoxLockValue.setSelectedItem(ConstantTable
			.lookupConstantName(Integer.parseInt(lockValue)));
        }

    }

    @Override
    public void getEU(EmcsObject workingObject) {
        workingObject.setEmcsObjectType(Protocol.OBJ_DO);
        DO doWrapper = (DO) PointFactory.getPoint(workingObject);
        doWrapper.setEUPrimary(comboEU0.getSelectedItem().toString());
        workingObject.setEuPrimary(
        		ConstantTable.reverseLookup(comboEU0.getSelectedItem()
                .toString()));
        doWrapper.setEUSecondary(comboEU1.getSelectedItem().toString());
        workingObject.setEuSecondary(
        		ConstantTable.reverseLookup(comboEU1.getSelectedItem()
	                .toString()));
    }

    @Override
    public boolean isInputVerified() {

        boolean result = true;
        return result;

    }

    /**
     * Lays out a 4-column grid: row 0 holds the lock label and box, and row 1 holds the label and
     * box for EU 0 and then EU 1.
     */
    private void initComponents() {

        labelEU0 = new JLabel();
        labelEU1 = new JLabel();
        
        // The lock box lists the constant names that lookupConstantNameByRegExSorted returns for
        // the pattern "LK*".
        comboBoxLockValue = new JComboBox<String>(constantTable.lookupConstantNameByRegExSorted("LK*"));
        labelLockValue = new JLabel();
        comboEU0 = new JComboBox<String>(euModel);
        comboEU1 = new JComboBox<String>(euModel);

        setBorder(BorderFactory.createEtchedBorder());
        setPreferredSize(new Dimension(425, 60));
        setLayout(new GridBagLayout());

        labelEU0.setForeground(new Color(102, 102, 153));
        labelEU0.setText(language.getString("Eng._Unit_@_0"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        add(labelEU0, gridBagConstraints);

        labelEU1.setForeground(new Color(102, 102, 153));
        labelEU1.setText(language.getString("Eng._Unit_@_1"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        add(labelEU1, gridBagConstraints);

        comboBoxLockValue.setFont(new Font("Dialog", 0, 12));
        comboBoxLockValue.setToolTipText("");
        comboBoxLockValue.setMinimumSize(new Dimension(100, 25));
        comboBoxLockValue.setPreferredSize(new Dimension(100, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(comboBoxLockValue, gridBagConstraints);

        labelLockValue.setForeground(new Color(102, 102, 153));
        labelLockValue.setText(language.getString("Lock_Value"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        add(labelLockValue, gridBagConstraints);

        comboEU0.setFont(new Font("Dialog", 0, 12));
        comboEU0.setToolTipText("");
        comboEU0.setMinimumSize(new Dimension(100, 25));
        comboEU0.setPreferredSize(new Dimension(100, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Both EU boxes get weight 0.5, so any extra width is split evenly between them.
        gridBagConstraints.weightx = 0.5D;
        add(comboEU0, gridBagConstraints);

        comboEU1.setFont(new Font("Dialog", 0, 12));
        comboEU1.setToolTipText("");
        comboEU1.setMinimumSize(new Dimension(100, 25));
        comboEU1.setPreferredSize(new Dimension(100, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5D;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(comboEU1, gridBagConstraints);
    }

	@Override
	public void postProcessRead() {
		//do nothing here but allow checking things later
	}

	@Override
	public void postProcessWrite(EmcsObject newObject) {
		//do nothing here but allow checking things later
	}
    
}
