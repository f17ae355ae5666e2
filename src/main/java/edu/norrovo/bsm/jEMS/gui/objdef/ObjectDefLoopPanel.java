/*
 * Provides the Swing panel for editing a PID loop definition: Kp, Ki and Kd gains, set point and
 * its clamps, tolerances, iteration frequency, shutdown value, output engineering unit, initial
 * state, lock and key values, and a measured-variable (MV) and controlled-variable (CV) object
 * chosen in two ObjectSelectorPanel instances. Through the ObjectDefHandler methods,
 * setReadRequest lists the attributes to fetch, parseReadResponse copies a fetched object into the
 * widgets, isInputVerified checks the form, and setWriteRequest copies the widgets back into
 * attributes. Each widget is tied to one fixed attribute id, and the read, parse and write methods
 * must use the same id for the same widget. Combo boxes show constant names, which ConstantTable
 * turns into integer codes and back.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.ObjectSelectorPanel;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * LoopBlockDefPanel  operational definition.
 */
public class ObjectDefLoopPanel  extends javax.swing.JPanel implements ObjectDefHandler {
    private static final long	serialVersionUID	= 7L;

    // localized strings
    private static final ResourceBundle	language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefLoopPanel");

    // log4j logger
    private static final Logger log = Logger.getLogger(ObjectDefLoopPanel.class.getName());

    /**
     * Shared ConstantTable instance. It must be assigned before initComponents runs, because the
     * initial-state, lock, key and EU combo models are built from it there.
     */
    ConstantTable constantTable ;
    /**
     * Selector for the measured-variable object. Its acronym is resolved through ObjectsTable when
     * writing and validating, and it is set from the read response in parseReadResponse.
     */
    private ObjectSelectorPanel mvObjSelPanel ;
    /**
     * Selector for the controlled-variable object. It is handled the same way as the MV selector
     * and is placed in the second row of the acronym section.
     */
    private ObjectSelectorPanel cvObjSelPanel ;
    /**
     * Owning frame. checkValidMVCV asks it for the current controller's acronym, and the MV and CV
     * must sit on that controller.
     */
    ObjectDefFrame mainFrame ;
    private int hwType;
    
    /**
     * set the log level from the user settings
     */
    static {
        // Runs once when the class loads, so later changes to the logging setting do not reach
        // this logger through this block. In log4j 1.x, Level.toLevel turns an unrecognised string
        // into DEBUG.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL )));
    }
    
    
    /**
     * Creates new form ObjectDefLoopPanel
     * @param mainFrame 
     * @param hwType 
     */
    public ObjectDefLoopPanel(ObjectDefFrame mainFrame, int hwType) {
    	// The order of steps in the constructor matters. constantTable is set before
    	// initComponents because the combo models are filled from it. The stepped combo UIs are
    	// installed only after initComponents has created the four combos. The two selectors are
    	// added into panelMV and panelCV, and those panels exist only once initComponents has run.
    	log.info("Calling ObjectDefLoopPanel") ;
        this.hwType   = hwType ;
        this.mainFrame = mainFrame;
        constantTable = ConstantTable.instance();
        initComponents();
        comboBoxInitialState.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboBoxKeyValue.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboBoxLockValue.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboOutputEU.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        // Each selector is given this panel as its owner. The MV selector goes into the top row of
        // the acronym section and the CV selector into the row below, next to the matching
        // captions placed in initComponents.
        mvObjSelPanel = new ObjectSelectorPanel(this);
        panelMV.add(mvObjSelPanel);
        cvObjSelPanel = new ObjectSelectorPanel(this);
        panelCV.add(cvObjSelPanel);
    }
    
    /**
     * Fills writeDefObject with the eighteen loop attributes taken from the current widgets.
     * Numeric text is sent as typed, apart from trimming. isInputVerified is the method that
     * checks the numbers, the clamp range and the MV/CV choice before a write.
     */
    @Override
    public void setWriteRequest(EmcsObject writeDefObject) {
		
		// Both objects are looked up by acronym before the try. An exception thrown by lookupExact
		// here is not caught by this method and goes to the caller. A null result fails only
		// later, inside the try, when getEmcsObjectID is called on it.
		EmcsObject mvObject = ObjectsTable.lookupExact(this.mvObjSelPanel.getAcronym());
		EmcsObject cvObject = ObjectsTable.lookupExact(this.cvObjSelPanel.getAcronym());
		// Three kinds of attribute are added: the MV and CV object IDs as type 2, twelve numeric
		// fields as trimmed type 40 text, and four combo selections as type 36 codes. Several ids
		// do not follow screen order: 75 is the low clamp and 74 the high clamp, 76 is the
		// iteration frequency, and 77 and 78 are the input and output tolerance. setReadRequest
		// and parseReadResponse use the same pairing.
		try {
			// attribute id, attribute type, value
			writeDefObject.addSimpleAtt((short)64,                   (short)2,        mvObject.getEmcsObjectID().toString());
			writeDefObject.addSimpleAtt((short)65,                   (short)2,        cvObject.getEmcsObjectID().toString());
			
			// Text is trimmed but not parsed here, so what goes out is exactly what
			// isInputVerified accepted. A value such as " 1.5 " is sent as "1.5".
			writeDefObject.addSimpleAtt((short)69,                   (short)40,       textKp.getText().trim());
			writeDefObject.addSimpleAtt((short)70,                   (short)40,       textKi.getText().trim());
			writeDefObject.addSimpleAtt((short)71,                   (short)40,       textKd.getText().trim());
			writeDefObject.addSimpleAtt((short)66,                   (short)40,       textInitialSetPoint.getText().trim());
			writeDefObject.addSimpleAtt((short)72,                   (short)40,       textEUBase.getText().trim());
			writeDefObject.addSimpleAtt((short)73,                   (short)40,       textOutputRange.getText().trim());
			writeDefObject.addSimpleAtt((short)75,                   (short)40,       textLoClamp.getText().trim());
			writeDefObject.addSimpleAtt((short)74,                   (short)40,       textHiClamp.getText().trim());
			writeDefObject.addSimpleAtt((short)77,                   (short)40,       textInputTol.getText().trim());
			writeDefObject.addSimpleAtt((short)78,                   (short)40,       textOutputTol.getText().trim());
			writeDefObject.addSimpleAtt((short)76,                   (short)40,       textIterationFreq.getText().trim());
			writeDefObject.addSimpleAtt((short)79,                   (short)40,       textShutdownOutput.getText().trim());
			// Each combo shows a constant name. reverseLookup turns the name back into its integer
			// code, and String.valueOf sends that code as text. For example, a name whose code is
			// 3 goes out as "3". A combo with no selection makes getSelectedItem return null, and
			// the toString call then throws into the catch below.
			writeDefObject.addSimpleAtt((short)67,                   (short)36,       String.valueOf(ConstantTable.reverseLookup(comboBoxInitialState.getSelectedItem().toString())));
			writeDefObject.addSimpleAtt((short)26,                   (short)36,       String.valueOf(ConstantTable.reverseLookup(comboOutputEU.getSelectedItem().toString())));
			writeDefObject.addSimpleAtt((short)29,                   (short)36,       String.valueOf(ConstantTable.reverseLookup(comboBoxLockValue.getSelectedItem().toString())));
			writeDefObject.addSimpleAtt((short)30,                   (short)36,       String.valueOf(ConstantTable.reverseLookup(comboBoxKeyValue.getSelectedItem().toString())));
		} catch (Exception e) {
	    	log.error("Exception caught",e.getCause());
        	JOptionPane.showMessageDialog(JemsMDI.instance(),ObjectDefLoopPanel.language.getString("Exception_occured_while_getting_MV_or_CV."), ObjectDefLoopPanel.language.getString("Exception"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Asks for the same eighteen attributes that setWriteRequest sends, each with the same type,
	 * listed here in id order. An id added to or removed from one of these methods also has to
	 * change in the other and in parseReadResponse.
	 */
	@Override
	public void setReadRequest(EmcsObject readDefObject) {
	
		readDefObject.addSimpleAtt((short)64,(short)2);
		readDefObject.addSimpleAtt((short)65,(short)2);
		readDefObject.addSimpleAtt((short)66,(short)40);
		readDefObject.addSimpleAtt((short)67,(short)36);
		readDefObject.addSimpleAtt((short)69,(short)40);
		readDefObject.addSimpleAtt((short)70,(short)40);
		readDefObject.addSimpleAtt((short)71,(short)40);
		readDefObject.addSimpleAtt((short)72,(short)40);
		readDefObject.addSimpleAtt((short)73,(short)40);
		readDefObject.addSimpleAtt((short)74,(short)40);
		readDefObject.addSimpleAtt((short)75,(short)40);
		readDefObject.addSimpleAtt((short)76,(short)40);
		readDefObject.addSimpleAtt((short)77,(short)40);
		readDefObject.addSimpleAtt((short)78,(short)40);
		readDefObject.addSimpleAtt((short)79,(short)40);
		readDefObject.addSimpleAtt((short)26,(short)36);
		readDefObject.addSimpleAtt((short)29,(short)36);
		readDefObject.addSimpleAtt((short)30,(short)36);
	}
	
	/**
	 * Copies a fetched definition into the widgets: first the four coded combo values, then the MV
	 * and CV selectors, then the twelve text fields. Nothing here checks the numbers. Invalid text
	 * read from the response shows up in the fields and is caught by the next isInputVerified.
	 */
	@Override
	public void parseReadResponse(EmcsObject readDefObject) {
		
		// An empty string for any of the four coded attributes leaves that combo's current
		// selection unchanged. A non-empty value must be an integer after trimming. Otherwise
		// Integer.parseInt throws NumberFormatException out of this method before the selectors or
		// text fields are filled.
		String euPrimary   = readDefObject.getSimpleAttribute((short)26);
		String lockValue   = readDefObject.getSimpleAttribute((short)29);
		String keyValue    = readDefObject.getSimpleAttribute((short)30);
		String initState   = readDefObject.getSimpleAttribute((short)67);
		
		if (!euPrimary.equals(""))
		{
			// lookupConstantName turns the code back into its display name. The combo is not
			// editable, so setSelectedItem with a name that is not in its list keeps the previous
			// selection instead of showing the unknown code.
			comboOutputEU.setSelectedItem(ConstantTable.lookupConstantName(Integer.parseInt(euPrimary.trim())));
		}
		
		if (!lockValue.equals(""))
		{
			comboBoxLockValue.setSelectedItem(ConstantTable.lookupConstantName(Integer.parseInt(lockValue.trim())));
		}
		
		if (!keyValue.equals(""))
		{
			comboBoxKeyValue.setSelectedItem(ConstantTable.lookupConstantName(Integer.parseInt(keyValue.trim())));
		}
		
		if (!initState.equals(""))
		{
			comboBoxInitialState.setSelectedItem(ConstantTable.lookupConstantName(Integer.parseInt(initState.trim())));
		}
		
		// The object IDs get no empty-string check, unlike the coded attributes. Whatever the
		// response holds for 64 and 65 is passed straight to the EmcsObjectID constructor.
		EmcsObjectID mvObjID = new EmcsObjectID(readDefObject.getSimpleAttribute((short)64));
		EmcsObjectID cvObjID = new EmcsObjectID(readDefObject.getSimpleAttribute((short)65));
		
		EmcsObject mvObject  = null; 
        EmcsObject cvObject  = null;

		// These lookups search by ID, while the write and validation paths use lookupExact by
		// acronym. So a loaded MV or CV is shown by the acronym stored with its object in
		// ObjectsTable.
		mvObject  = ObjectsTable.lookup(mvObjID);
		cvObject  = ObjectsTable.lookup(cvObjID);
		
		// An unknown object puts a placeholder acronym, built from the localized "not in profiles"
		// text, into the selector rather than leaving it empty. A later write or validation then
		// looks that placeholder up by acronym like any other entry, and the lookup can fail
		// there.
		if (mvObject == null) {
			mvObjSelPanel.setAcronym(
					new EmcsAcronym(ObjectDefLoopPanel.language.getString("Object.Not.In.Profiles")));	
		} else {
			mvObjSelPanel.setAcronym(mvObject.getEmcsAcronym());
		}
		
		if (cvObject == null) {
			cvObjSelPanel.setAcronym(
					new EmcsAcronym(ObjectDefLoopPanel.language.getString("Object.Not.In.Profiles")));	
		} else {
			cvObjSelPanel.setAcronym(cvObject.getEmcsAcronym());
		}

		// Text fields are filled exactly as received, without trimming, using the same id pairing
		// as the write: 75 to the low clamp, 74 to the high clamp, 76 to the iteration frequency,
		// 77 and 78 to the input and output tolerance.
		textKp.setText(readDefObject.getSimpleAttribute((short)69));
		textKi.setText(readDefObject.getSimpleAttribute((short)70));
		textKd.setText(readDefObject.getSimpleAttribute((short)71));
		textInitialSetPoint.setText(readDefObject.getSimpleAttribute((short)66));
		textEUBase.setText(readDefObject.getSimpleAttribute((short)72));
		textOutputRange.setText(readDefObject.getSimpleAttribute((short)73));
		textLoClamp.setText(readDefObject.getSimpleAttribute((short)75));
		textHiClamp.setText(readDefObject.getSimpleAttribute((short)74));
		textInputTol.setText(readDefObject.getSimpleAttribute((short)77));
		textOutputTol.setText(readDefObject.getSimpleAttribute((short)78));
		textIterationFreq.setText(readDefObject.getSimpleAttribute((short)76));
		textShutdownOutput.setText(readDefObject.getSimpleAttribute((short)79));
	}
	

	/**
	 * Stores the EU combo's code directly on the working object. This is the same reverse lookup
	 * that setWriteRequest uses for attribute 26, but here no catch surrounds it, so an empty
	 * selection throws to the caller.
	 */
	@Override
	public void getEU(EmcsObject workingObject){
		workingObject.setEuPrimary(ConstantTable.reverseLookup(comboOutputEU.getSelectedItem().toString()));
	}
	
	/**
	 * No follow-up work is needed after a read for this panel. Both post-processing hooks are
	 * empty.
	 */
	@Override
	public void postProcessRead() { }

	@Override
	public void postProcessWrite(EmcsObject newObject) {
	}

	/**
	 * Returns true only when every numeric field parses as a float, the set point lies between the
	 * two clamps, and checkValidMVCV accepts the MV, CV and controller. Otherwise one error dialog
	 * is shown and the method returns false.
	 */
	@Override
	public boolean isInputVerified() {
        // Validate all the input text boxes....
        float tempFloat;
        // Fields are parsed with Float.parseFloat in a fixed order: output base, SP high clamp,
        // initial set point, input tolerance, iteration frequency, Kd, Ki, Kp, SP low clamp,
        // output range, output tolerance, shutdown value. The first field that fails is logged,
        // gets its own dialog and makes the method return false. Only one problem is reported per
        // call. An empty or all-blank field fails too, because trimming leaves "" and parseFloat
        // rejects it.
        try{
            tempFloat=Float.parseFloat(textEUBase.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Output_Base_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        // Only the high clamp, the set point and the low clamp keep their parsed values, for the
        // range test at the end. The other fields are checked only for being numbers.
        float spHiClamp;
    try{
        spHiClamp=Float.parseFloat(textHiClamp.getText().trim());
    } catch(NumberFormatException nfe){
    	log.error("NumberFormatException caught",nfe.getCause());
        JOptionPane.showMessageDialog(
       JemsMDI.instance(), 
       language.getString("SP_Hi_Clamp_value_should_be_a_decimal_number"), 
       language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
       return false;
    }
        float sp;
        try{
            // Float.parseFloat follows Java's floating-point literal syntax, so forms such as
            // "-0.5", "1e2" or "2.5f" pass as well as plain decimals.
            sp=Float.parseFloat(textInitialSetPoint.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Initial_SetPoint_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }

        // spLoClamp is declared here but assigned only further down, when the low clamp is parsed.
        // The compiler accepts this because each catch returns, so every path that reaches the
        // range test has gone through that assignment.
        float spLoClamp;
        try{
            tempFloat=Float.parseFloat(textInputTol.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Input_Tolerance_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        try{
            tempFloat=Float.parseFloat(textIterationFreq.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Iteration_Frequency_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        try{
            tempFloat=Float.parseFloat(textKd.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Kd_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        try{
            tempFloat=Float.parseFloat(textKi.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Ki_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        try{
            tempFloat=Float.parseFloat(textKp.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Kp_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        try{
            // The low clamp is parsed late in the sequence. Its value completes the three numbers
            // compared against each other below.
            spLoClamp=Float.parseFloat(textLoClamp.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("SP_Low_Clamp_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        try{
            tempFloat=Float.parseFloat(textOutputRange.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Output_Range_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        try{
            tempFloat=Float.parseFloat(textOutputTol.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Output_Tolerance_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        try{
            tempFloat=Float.parseFloat(textShutdownOutput.getText().trim());
        } catch(NumberFormatException nfe){
        	log.error("NumberFormatException caught",nfe.getCause());
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Shutdown_Output_value_should_be_a_decimal_number"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        
        // The set point must satisfy low clamp <= set point <= high clamp, with both ends
        // inclusive. For example, with low 10 and high 50, a set point of 50 passes, 60 fails here
        // because 50 < 60, and 5 fails at the next test because 10 > 5. Low <= high is not tested
        // on its own, but with low 60 and high 40 every set point fails one of the two tests, and
        // both give the same message.
        if (spHiClamp<sp){
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Set_Point_must_be_between_SP_HI_Clamp_and_SP_Low_Clamp"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        if (spLoClamp>sp){
            JOptionPane.showMessageDialog(
           JemsMDI.instance(), 
           language.getString("Set_Point_must_be_between_SP_HI_Clamp_and_SP_Low_Clamp"), 
           language.getString("Invalid_entry"), JOptionPane.ERROR_MESSAGE);
           return false;
        }
        
        // The MV, CV and controller objects are checked only after every number is valid and in
        // range, so the numeric dialogs always come before any object dialog.
        return checkValidMVCV();
	}

    /**
     * Looks up the MV, the CV and the frame's current controller by acronym, then tests object
     * types and controller placement. Each failure shows its own dialog and returns false, and the
     * result is true only when no test rejects.
     */
    private boolean checkValidMVCV(){
    	
    	log.info("Calling checkValidMVCV");
    	
        EmcsObject mvObject = null;
        EmcsObject cvObject = null;
        EmcsObject controllerObject = null;
	try { 
		// An exception from lookupExact is reported as an invalid MV. A null return is not caught
		// here. It surfaces in the type test below as a NullPointerException, which the final
		// catch turns into the "could not find" dialog.
		mvObject = ObjectsTable.lookupExact(mvObjSelPanel.getAcronym());
	} catch(Exception e) { 
		log.error("Exception caught", e.getCause());
        	JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefLoopPanel.language.getString("Invalid_MV_Object."), ObjectDefLoopPanel.language.getString("Exception"), JOptionPane.ERROR_MESSAGE); 
        return false; } 

	try { 
		cvObject = ObjectsTable.lookupExact(cvObjSelPanel.getAcronym());
	} catch(Exception e) { 
		log.error("Exception caught",e.getCause());
        	JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefLoopPanel.language.getString("Invalid_CV_Object."), ObjectDefLoopPanel.language.getString("Exception"), JOptionPane.ERROR_MESSAGE); 
        return false; } 

	try { 
		// The current controller comes from the owning frame as a plain acronym string. It is
		// wrapped in an EmcsAcronym so the same exact lookup as for MV and CV can be used.
		controllerObject = ObjectsTable.lookupExact(new EmcsAcronym(
			mainFrame.getCurrentController())); } 
        catch(Exception e) { 
        	log.error("Exception caught",e.getCause());
        	JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefLoopPanel.language.getString("Invalid_Controller_Selection."), ObjectDefLoopPanel.language.getString("Exception"), JOptionPane.ERROR_MESSAGE); 
        return false; } 

        try{
        	// MV must be an analog input; CV an analog output, combiner or loop
        	if (mvObject.getEmcsObjectType() != Protocol.OBJ_AI) {
        		JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefLoopPanel.language.getString("MV_should_be_an_AI"), ObjectDefLoopPanel.language.getString("Bad_MV"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	} else if(cvObject.getEmcsObjectType() != Protocol.OBJ_AO && cvObject.getEmcsObjectType() != Protocol.OBJ_CBK && cvObject.getEmcsObjectType() != Protocol.OBJ_LOOP) {
        		JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefLoopPanel.language.getString("CV_should_be_a_Cbk_/_AO_/_Loop"), ObjectDefLoopPanel.language.getString("Bad_CV"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	} else if (mvObject.getEmcsObjectID().getObjIdTop() != controllerObject.getEmcsObjectID().getObjIdTop() ||
        	           cvObject.getEmcsObjectID().getObjIdTop() != controllerObject.getEmcsObjectID().getObjIdTop() ||
        	           mvObject.getEmcsObjectID().getObjIdMiddle() != controllerObject.getEmcsObjectID().getObjIdMiddle() ||
        	           cvObject.getEmcsObjectID().getObjIdMiddle() != controllerObject.getEmcsObjectID().getObjIdMiddle()) {
			// Reached when the MV or the CV differs from the controller in either the top or the
			// middle part of its object ID. For example, a controller and MV with top 2 and middle
			// 1, and a CV with top 2 and middle 3, fail on the CV's middle comparison.
			JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefLoopPanel.language.getString("Current_Object,_CV_and_MV_should_reside_on_same_controller."), ObjectDefLoopPanel.language.getString("Bad_CV_/__MV_combo"), JOptionPane.ERROR_MESSAGE);
        		return false;        	
        	}
        }catch(NullPointerException npe){
        	log.error("NullPointerException caught",npe.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefLoopPanel.language.getString("Could_not_find_MV_or_CV_object_in_profiles."), ObjectDefLoopPanel.language.getString("Bad_CV_/__MV_"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Creates every widget first, then lays out three stacked sections in this panel's
     * GridBagLayout: the MV/CV acronym section, the gain row in kPanel at row 1, and the remaining
     * settings in miscPanel at row 2. The combo models are filled from constantTable while the
     * widgets are created, so that field must already be set.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        AcronymsPanel = new javax.swing.JPanel();
        panelMV = new javax.swing.JPanel();
        panelCV = new javax.swing.JPanel();
        txtCVLabel = new javax.swing.JTextArea();
        txtMVLabel = new javax.swing.JTextArea();
        kPanel = new javax.swing.JPanel();
        labelKp = new javax.swing.JLabel();
        textKp = new javax.swing.JTextField();
        textKi = new javax.swing.JTextField();
        labelKi = new javax.swing.JLabel();
        labelKd = new javax.swing.JLabel();
        textKd = new javax.swing.JTextField();
        miscPanel = new javax.swing.JPanel();
        labelInitialState = new javax.swing.JLabel();
        // The initial-state choices are the constant names matched by the "STATE*" lookup. The
        // lock and key combos are both filled from the sorted "LK*" lookup, so they offer the same
        // set of names.
        comboBoxInitialState = new javax.swing.JComboBox<String>(constantTable.lookupConstantNameByRegEx("STATE*",10));
        labelLockValue = new javax.swing.JLabel();
        comboBoxLockValue = new javax.swing.JComboBox<String>(constantTable.lookupConstantNameByRegExSorted("LK*"));
        labelOutputEU = new javax.swing.JLabel();
        labelKeyValue = new javax.swing.JLabel();
        comboBoxKeyValue =  new javax.swing.JComboBox<String>(constantTable.lookupConstantNameByRegExSorted("LK*"));
        labelInitialSetPoint = new javax.swing.JLabel();
        labelOutputBase = new javax.swing.JLabel();
        textEUBase = new javax.swing.JTextField();
        labelOutputRange = new javax.swing.JLabel();
        textOutputRange = new javax.swing.JTextField();
        labelLoClamp = new javax.swing.JLabel();
        textLoClamp = new javax.swing.JTextField();
        labelHiClamp = new javax.swing.JLabel();
        textHiClamp = new javax.swing.JTextField();
        labelIterationFreq = new javax.swing.JLabel();
        textIterationFreq = new javax.swing.JTextField();
        labelInputTol = new javax.swing.JLabel();
        textInputTol = new javax.swing.JTextField();
        textShutdownOutput = new javax.swing.JTextField();
        labelShutdownOutput = new javax.swing.JLabel();
        // The EU combo lists every engineering unit the table returns. setWriteRequest, getEU and
        // parseReadResponse all map between these names and their codes.
        Vector<String> euVector = constantTable.getAllEUs();

        comboOutputEU = new javax.swing.JComboBox<String>(euVector);
        labelOuputTol = new javax.swing.JLabel();
        textOutputTol = new javax.swing.JTextField();
        textInitialSetPoint = new javax.swing.JTextField();
        
        // Sizes throughout are fixed pixel values, and each of the three sections has a preferred
        // width of 425 pixels.
        setMinimumSize(new java.awt.Dimension(367, 60));
        setLayout(new java.awt.GridBagLayout());
        
        // Acronym section: row 0 holds the MV caption and panelMV, and row 1 holds the CV caption
        // and panelCV. The selector panels span eight grid columns to the right of the captions.
        AcronymsPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        AcronymsPanel.setMinimumSize(new java.awt.Dimension(367, 120));
        AcronymsPanel.setPreferredSize(new java.awt.Dimension(425, 110));
        AcronymsPanel.setLayout(new java.awt.GridBagLayout());
        
        panelMV.setMinimumSize(new java.awt.Dimension(325, 50));
        panelMV.setPreferredSize(new java.awt.Dimension(325, 50));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 8;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        AcronymsPanel.add(panelMV, gridBagConstraints1);
        
        panelCV.setMinimumSize(new java.awt.Dimension(325, 50));
        panelCV.setPreferredSize(new java.awt.Dimension(325, 50));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 8;
        AcronymsPanel.add(panelCV, gridBagConstraints1);
        
        // The MV and CV captions are read-only, word-wrapping text areas two rows high, coloured
        // like the labels elsewhere, so a long localized caption breaks over two lines instead of
        // widening the section.
        txtCVLabel.setBackground(new java.awt.Color(204, 204, 204));
        txtCVLabel.setEditable(false);
        txtCVLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        txtCVLabel.setForeground(new java.awt.Color(102, 102, 153));
        txtCVLabel.setLineWrap(true);
        txtCVLabel.setRows(2);
        txtCVLabel.setText(language.getString("Controlled_Variable"));
        txtCVLabel.setWrapStyleWord(true);
        txtCVLabel.setPreferredSize(new java.awt.Dimension(80, 32));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.SOUTH;
        AcronymsPanel.add(txtCVLabel, gridBagConstraints1);
        
        txtMVLabel.setBackground(new java.awt.Color(204, 204, 204));
        txtMVLabel.setEditable(false);
        txtMVLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        txtMVLabel.setForeground(new java.awt.Color(102, 102, 153));
        txtMVLabel.setLineWrap(true);
        txtMVLabel.setRows(2);
        txtMVLabel.setText(language.getString("Measured_Variable"));
        txtMVLabel.setWrapStyleWord(true);
        txtMVLabel.setPreferredSize(new java.awt.Dimension(80, 32));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.SOUTH;
        AcronymsPanel.add(txtMVLabel, gridBagConstraints1);
        
        // Added with default constraints. As the first component added to this panel it takes the
        // top cell, above kPanel at row 1 and miscPanel at row 2.
        add(AcronymsPanel, new java.awt.GridBagConstraints());
        
        // Gain row: the Kp, Ki and Kd text fields sit in row 1 at columns 0 to 2, and the second
        // and third have a 25-pixel left inset. The three labels use only anchor and inset
        // settings.
        kPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        kPanel.setPreferredSize(new java.awt.Dimension(425, 40));
        kPanel.setLayout(new java.awt.GridBagLayout());
        
        labelKp.setForeground(new java.awt.Color(102, 102, 153));
        labelKp.setText(language.getString("Proportional_(Kp)"));
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        kPanel.add(labelKp, gridBagConstraints2);
        
        textKp.setToolTipText("");
        // Every numeric field gets a focus listener that selects its whole text when it gains
        // focus, so typing into the field replaces the old value instead of adding to it.
        textKp.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textKpFocusGained(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        kPanel.add(textKp, gridBagConstraints2);
        
        textKi.setToolTipText("");
        textKi.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textKiFocusGained(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new java.awt.Insets(0, 25, 0, 0);
        kPanel.add(textKi, gridBagConstraints2);
        
        labelKi.setForeground(new java.awt.Color(102, 102, 153));
        labelKi.setText(language.getString("Integral_(Ki)"));
        labelKi.setPreferredSize(new java.awt.Dimension(96, 16));
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 25, 0, 0);
        kPanel.add(labelKi, gridBagConstraints2);
        
        labelKd.setForeground(new java.awt.Color(102, 102, 153));
        labelKd.setText(language.getString("Differential_(Kd)"));
        labelKd.setMaximumSize(new java.awt.Dimension(96, 16));
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 25, 0, 0);
        kPanel.add(labelKd, gridBagConstraints2);
        
        textKd.setToolTipText("");
        textKd.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textKdFocusGained(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new java.awt.Insets(0, 25, 0, 0);
        kPanel.add(textKd, gridBagConstraints2);
        
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        add(kPanel, gridBagConstraints2);
        
        // Settings grid: columns 0 and 2 hold labels and columns 1 and 3 their inputs. Row 0 is
        // the initial state, spanning three columns. Row 1 is output EU and initial set point, row
        // 2 lock and key, row 3 output base and range, row 4 low and high clamp, row 5 input and
        // output tolerance, and row 6 iteration frequency and shutdown value.
        miscPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        miscPanel.setMinimumSize(new java.awt.Dimension(425, 185));
        miscPanel.setPreferredSize(new java.awt.Dimension(425, 185));
        miscPanel.setLayout(new java.awt.GridBagLayout());
        
        labelInitialState.setForeground(new java.awt.Color(102, 102, 153));
        labelInitialState.setText(language.getString("Initial_State"));
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        // Each label in columns 0 and 2 uses the same insets, 10 pixels left and 5 pixels right,
        // so the labels line up in both label columns.
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelInitialState, gridBagConstraints3);
        
        comboBoxInitialState.setFont(new java.awt.Font("Dialog", 0, 12));
        comboBoxInitialState.setToolTipText("");
        comboBoxInitialState.setMinimumSize(new java.awt.Dimension(90, 25));
        comboBoxInitialState.setPreferredSize(new java.awt.Dimension(90, 25));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.gridwidth = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        miscPanel.add(comboBoxInitialState, gridBagConstraints3);
        
        labelLockValue.setForeground(new java.awt.Color(102, 102, 153));
        labelLockValue.setText(language.getString("Lock_Value"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelLockValue, gridBagConstraints3);
        
        comboBoxLockValue.setFont(new java.awt.Font("Dialog", 0, 12));
        comboBoxLockValue.setToolTipText("");
        comboBoxLockValue.setMinimumSize(new java.awt.Dimension(90, 25));
        comboBoxLockValue.setPreferredSize(new java.awt.Dimension(90, 25));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        miscPanel.add(comboBoxLockValue, gridBagConstraints3);
        
        labelOutputEU.setForeground(new java.awt.Color(102, 102, 153));
        labelOutputEU.setText(language.getString("Output_Eng._Unit"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelOutputEU, gridBagConstraints3);
        
        labelKeyValue.setForeground(new java.awt.Color(102, 102, 153));
        labelKeyValue.setText(language.getString("Key_Value"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelKeyValue, gridBagConstraints3);
        
        comboBoxKeyValue.setFont(new java.awt.Font("Dialog", 0, 12));
        comboBoxKeyValue.setToolTipText("");
        comboBoxKeyValue.setMinimumSize(new java.awt.Dimension(90, 25));
        comboBoxKeyValue.setPreferredSize(new java.awt.Dimension(90, 25));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        miscPanel.add(comboBoxKeyValue, gridBagConstraints3);
        
        labelInitialSetPoint.setForeground(new java.awt.Color(102, 102, 153));
        labelInitialSetPoint.setText(language.getString("Initial_Set_Point"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelInitialSetPoint, gridBagConstraints3);
        
        labelOutputBase.setForeground(new java.awt.Color(102, 102, 153));
        labelOutputBase.setText(language.getString("Output_Base"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelOutputBase, gridBagConstraints3);
        
        // Seven columns set each numeric field's preferred width, and the minimum size stops the
        // field from collapsing when the panel is narrow.
        textEUBase.setColumns(7);
        textEUBase.setToolTipText("");
        textEUBase.setMinimumSize(new java.awt.Dimension(80, 25));
        textEUBase.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textEUBaseFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        miscPanel.add(textEUBase, gridBagConstraints3);
        
        labelOutputRange.setForeground(new java.awt.Color(102, 102, 153));
        labelOutputRange.setText(language.getString("Output_Range"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelOutputRange, gridBagConstraints3);
        
        textOutputRange.setColumns(7);
        textOutputRange.setToolTipText("");
        textOutputRange.setMinimumSize(new java.awt.Dimension(90, 20));
        textOutputRange.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textOutputRangeFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        miscPanel.add(textOutputRange, gridBagConstraints3);
        
        labelLoClamp.setForeground(new java.awt.Color(102, 102, 153));
        labelLoClamp.setText(language.getString("SP_Low_Clamp"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelLoClamp, gridBagConstraints3);
        
        textLoClamp.setColumns(7);
        textLoClamp.setToolTipText("");
        textLoClamp.setMinimumSize(new java.awt.Dimension(80, 25));
        textLoClamp.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textLoClampFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        miscPanel.add(textLoClamp, gridBagConstraints3);
        
        labelHiClamp.setForeground(new java.awt.Color(102, 102, 153));
        labelHiClamp.setText(language.getString("SP_Hi_Clamp"));
        labelHiClamp.setPreferredSize(new java.awt.Dimension(91, 16));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelHiClamp, gridBagConstraints3);
        
        textHiClamp.setColumns(7);
        textHiClamp.setToolTipText("");
        textHiClamp.setMinimumSize(new java.awt.Dimension(80, 25));
        textHiClamp.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textHiClampFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        miscPanel.add(textHiClamp, gridBagConstraints3);
        
        labelIterationFreq.setForeground(new java.awt.Color(102, 102, 153));
        labelIterationFreq.setText(language.getString("Iteration_Freq_(s)"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 6;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelIterationFreq, gridBagConstraints3);
        
        textIterationFreq.setColumns(7);
        textIterationFreq.setToolTipText("");
        textIterationFreq.setMinimumSize(new java.awt.Dimension(80, 25));
        textIterationFreq.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textIterationFreqFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 6;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        miscPanel.add(textIterationFreq, gridBagConstraints3);
        
        labelInputTol.setForeground(new java.awt.Color(102, 102, 153));
        labelInputTol.setText(language.getString("Input_Tolerance_(%)"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelInputTol, gridBagConstraints3);
        
        textInputTol.setColumns(7);
        textInputTol.setToolTipText("");
        textInputTol.setMinimumSize(new java.awt.Dimension(80, 25));
        textInputTol.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textInputTolFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        miscPanel.add(textInputTol, gridBagConstraints3);
        
        textShutdownOutput.setColumns(7);
        textShutdownOutput.setToolTipText("");
        textShutdownOutput.setMinimumSize(new java.awt.Dimension(80, 25));
        textShutdownOutput.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textShutdownOutputFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 6;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        miscPanel.add(textShutdownOutput, gridBagConstraints3);
        
        labelShutdownOutput.setForeground(new java.awt.Color(102, 102, 153));
        labelShutdownOutput.setText(language.getString("Shutdown_Value"));
        labelShutdownOutput.setToolTipText("");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 6;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelShutdownOutput, gridBagConstraints3);
        
        // The EU combo is placed at row 1, column 1, beside the initial set point. Its selection
        // is the one read by getEU and sent as attribute 26.
        comboOutputEU.setFont(new java.awt.Font("Dialog", 0, 12));
        comboOutputEU.setToolTipText("");
        comboOutputEU.setMinimumSize(new java.awt.Dimension(90, 25));
        comboOutputEU.setPreferredSize(new java.awt.Dimension(90, 25));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        miscPanel.add(comboOutputEU, gridBagConstraints3);
        
        labelOuputTol.setForeground(new java.awt.Color(102, 102, 153));
        labelOuputTol.setText(language.getString("Output_Tolerance_(%)"));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 5);
        miscPanel.add(labelOuputTol, gridBagConstraints3);
        
        textOutputTol.setColumns(7);
        textOutputTol.setToolTipText("");
        textOutputTol.setMinimumSize(new java.awt.Dimension(80, 25));
        textOutputTol.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textOutputTolFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        miscPanel.add(textOutputTol, gridBagConstraints3);
        
        // The initial set point field has no column count or minimum size set. Its width comes
        // from the column-3 fields it shares with the other inputs and from its horizontal fill.
        textInitialSetPoint.setToolTipText("");
        textInitialSetPoint.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textInitialSetPointFocusGained(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        miscPanel.add(textInitialSetPoint, gridBagConstraints3);
        
        // miscPanel goes in row 2 of this panel, under the gain row.
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        add(miscPanel, gridBagConstraints2);
        
    }//GEN-END:initComponents
    
    /**
     * Each handler below selects all text in its own field. Each one is reached only through the
     * anonymous FocusAdapter attached to that field in initComponents.
     */
    private void textShutdownOutputFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textShutdownOutputFocusGained
        textShutdownOutput.selectAll(); 
    }//GEN-LAST:event_textShutdownOutputFocusGained
    
    private void textIterationFreqFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textIterationFreqFocusGained
        textIterationFreq.selectAll();
    }//GEN-LAST:event_textIterationFreqFocusGained
    
    private void textOutputTolFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textOutputTolFocusGained
        textOutputTol.selectAll();
    }//GEN-LAST:event_textOutputTolFocusGained
    
    private void textInputTolFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textInputTolFocusGained
        textInputTol.selectAll();
    }//GEN-LAST:event_textInputTolFocusGained
    
    private void textHiClampFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textHiClampFocusGained
        textHiClamp.selectAll();
    }//GEN-LAST:event_textHiClampFocusGained
    
    private void textLoClampFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textLoClampFocusGained
        textLoClamp.selectAll();
    }//GEN-LAST:event_textLoClampFocusGained
    
    private void textOutputRangeFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textOutputRangeFocusGained
        textOutputRange.selectAll();
    }//GEN-LAST:event_textOutputRangeFocusGained
    
    private void textEUBaseFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textEUBaseFocusGained
        textEUBase.selectAll();
    }//GEN-LAST:event_textEUBaseFocusGained
    
    private void textInitialSetPointFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textInitialSetPointFocusGained
        textInitialSetPoint.selectAll();
    }//GEN-LAST:event_textInitialSetPointFocusGained
    
    private void textKdFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textKdFocusGained
        textKd.selectAll();
    }//GEN-LAST:event_textKdFocusGained
    
    private void textKiFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textKiFocusGained
        textKi.selectAll();
    }//GEN-LAST:event_textKiFocusGained
    
    private void textKpFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textKpFocusGained
        textKp.selectAll();
    }//GEN-LAST:event_textKpFocusGained
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel AcronymsPanel;
    /**
     * The four combos hold constant names, not codes. Every read and write converts through
     * ConstantTable in one direction or the other.
     */
    private javax.swing.JComboBox<String> comboBoxInitialState;
    private javax.swing.JComboBox<String> comboBoxKeyValue;
    private javax.swing.JComboBox<String> comboBoxLockValue;
    private javax.swing.JComboBox<String> comboOutputEU;
    private javax.swing.JPanel kPanel;
    private javax.swing.JLabel labelHiClamp;
    private javax.swing.JLabel labelInitialSetPoint;
    private javax.swing.JLabel labelInitialState;
    private javax.swing.JLabel labelInputTol;
    private javax.swing.JLabel labelIterationFreq;
    private javax.swing.JLabel labelKd;
    private javax.swing.JLabel labelKeyValue;
    private javax.swing.JLabel labelKi;
    private javax.swing.JLabel labelKp;
    private javax.swing.JLabel labelLoClamp;
    private javax.swing.JLabel labelLockValue;
    private javax.swing.JLabel labelOuputTol;
    private javax.swing.JLabel labelOutputBase;
    private javax.swing.JLabel labelOutputEU;
    private javax.swing.JLabel labelOutputRange;
    private javax.swing.JLabel labelShutdownOutput;
    private javax.swing.JPanel miscPanel;
    /**
     * Empty containers until the constructor adds the CV and MV selectors to them.
     */
    private javax.swing.JPanel panelCV;
    private javax.swing.JPanel panelMV;
    /**
     * The twelve text fields hold numbers as free text. isInputVerified parses each one, and
     * setWriteRequest sends their trimmed text unchanged.
     */
    private javax.swing.JTextField textEUBase;
    private javax.swing.JTextField textHiClamp;
    private javax.swing.JTextField textInitialSetPoint;
    private javax.swing.JTextField textInputTol;
    private javax.swing.JTextField textIterationFreq;
    private javax.swing.JTextField textKd;
    private javax.swing.JTextField textKi;
    private javax.swing.JTextField textKp;
    private javax.swing.JTextField textLoClamp;
    private javax.swing.JTextField textOutputRange;
    private javax.swing.JTextField textOutputTol;
    private javax.swing.JTextField textShutdownOutput;
    /**
     * Caption areas for the CV and MV rows, filled from the language bundle and not editable.
     */
    private javax.swing.JTextArea txtCVLabel;
    private javax.swing.JTextArea txtMVLabel;
    // End of variables declaration//GEN-END:variables
    
}
