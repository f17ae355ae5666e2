/*
 * Builds a Swing form for the read settings of an analog Modbus point: a hexadecimal register
 * number, a function code and a data type that is stored as a register-repeat code.
 * parseReadResponse fills the form from a ModBusPoint, turning its decimal register string into
 * hex and its codes into combo-box selections, while setWriteRequest goes the other way, but only
 * when getErrorMessage finds nothing wrong. The private getters and setters hold the only mapping
 * between combo-box indexes and code strings, so the option arrays and those switches must change
 * together.
 */
package com.obvovel.gui.modbus;

import com.obvovel.emcs.ModBusPoint;
import com.obvovel.emcs.PointFactory;
import com.obvovel.util.StringValidator;
import com.obvovel.util.gui.DTLPanel;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*
 * Panel for configuring the read settings of a Modbus analog point.
 */
public class ModBusAnalogPanel extends DTLPanel implements ModBusConfigInterface
{
	private static final ResourceBundle language =
       ResourceBundle.getBundle("com/obvovel/gui/modbus/ModBusAnalogPanel");
	private static final Logger log = Logger.getLogger(ModBusAnalogPanel.class.getName());
	static {
    	log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	private static final long serialVersionUID = 1L;
	
	private JLabel registerNumberLabel = new JLabel(language.getString("Register_number"));
	/**
	 * Holds the register number as hexadecimal text; validation and setWriteRequest both read it
	 * with radix 16.
	 */
	private JTextField registerNumberInput = new JTextField("0");
	private JLabel functionCodeLabel = new JLabel(language.getString("Function_code"));
	/**
	 * Index 0 maps to function code 3 and index 1 to code 4 in getFunctionCode and
	 * setFunctionCode.
	 */
	private JComboBox<String> functionCodeInput =
		new JComboBox<String>(new String[]{"Holding Register(0x03)",
			"Input Register(0x04)"});
	private JLabel registerCountLabel = new JLabel(language.getString("Type"));
	/**
	 * The selected type is stored as a repeat code: indexes 0 to 3 map to 1, 2, 3 and 8 in
	 * getRegisterCount.
	 */
	private JComboBox<String> registerCountInput =
		new JComboBox<String>(new String[]{"Unsigned 8-bit Integer",
			"Signed 16-bit Integer", "Unsigned 16-bit Integer",
			"IEEE 754 Float"});
	

	/**
	 * Constructor that creates and sizes form components
	 */
	public ModBusAnalogPanel()
	{
		add(registerNumberLabel);
		// Selecting all text on focus lets a typed value replace the old one instead of being
		// appended to it.
		registerNumberInput.addFocusListener(new FocusListener() {
		
			@Override
			public void focusGained(FocusEvent e) {
				registerNumberInput.selectAll();
			}
		
			@Override
			public void focusLost(FocusEvent e) {			
			}
			
		});
		add(registerNumberInput);
		add(functionCodeLabel);
		add(functionCodeInput);
		add(registerCountLabel);
		add(registerCountInput);
		
		// Defaults the type to Unsigned 16-bit Integer, which getRegisterCount turns into "3".
		registerCountInput.setSelectedIndex(2);
		
		arrangeComponents();
		setPreferredSize(new Dimension(200,175));
		setMinimumSize(new Dimension(200,175));
		setMaximumSize(new Dimension(900,600));
	} // end ModBusAnalogPanel constructor

	/**
	 * Sets values from the panel into a Modbus request object
	 * 
	 * @param writeDefObject
	 */
	public void setWriteRequest(EmcsObject writeDefObject) {
		// Marks the object as an analog input before it is turned into a ModBusPoint and filled by
		// the overload below.
		writeDefObject.setEmcsObjectType(Protocol.OBJ_AI);
		this.setWriteRequest( PointFactory.getModbusPoint(writeDefObject) );
	}

	@Override
	public void setWriteRequest(ModBusPoint point)
	{
		// Writes nothing when any field is invalid; the message only goes to the debug log, so the
		// point keeps its previous read settings.
		if (this.getErrorMessage() == null) {
			// The register is entered in hex but stored as a decimal string: "1A" parses to 26 and
			// is saved as "26".
			point.setModbusReadRegister("" + Integer.parseInt(registerNumberInput.getText(),16));
			point.setModbusReadFunctionCode(getFunctionCode());
			point.setModbusReadRepeat(getRegisterCount());
		} else {
			log.debug(getErrorMessage());
		}
	} // end setWriteRequest

	@Override
	public void parseReadResponse(ModBusPoint point) 
	{
		// An unknown function code or type leaves the matching combo box unchanged and is only
		// logged.
		this.setFunctionCode(point.getModbusReadFunctionCode());
		this.setRegisterCount(point.getModbusReadRepeat());
		try {
			// Reverses the conversion in setWriteRequest, so a stored "26" shows as "1A"; a stored
			// register that does not parse as decimal clears the field instead.
			registerNumberInput
		     .setText(Integer.toString(Integer.parseInt(point.getModbusReadRegister()),16).toUpperCase());
		} catch (NumberFormatException e) {
			registerNumberInput.setText("");
		}
	}

	@Override
	public String getErrorMessage()
	{
		String errorMessage = null;
		
		// Each check runs only while no earlier one failed, so just the first problem is reported,
		// prefixed with the panel name, e.g. "Analog Read Panel: Register Number: ..."; null means
		// every field passed.
		if ( errorMessage == null ) errorMessage = getErrorMessageForRegisterNumber();
		if ( errorMessage == null ) errorMessage = getErrorMessageForFunctionCode();
		if ( errorMessage == null ) errorMessage = getErrorMessageForRegisterCount();
		if (errorMessage != null)
			errorMessage = "Analog Read Panel: "+errorMessage;
		return errorMessage;
	}

	/**
	 * Adds form components to panel in a set layout
	 */
	private void arrangeComponents()
	{
		JComponent widestLabel = null;
		SpringLayout layout = new SpringLayout();
		setLayout(layout);

		// Picks the label with the greatest current width; on ties the earlier label wins because
		// the comparison is strict.
		widestLabel = registerNumberLabel;
		if (widestLabel.getWidth() < functionCodeLabel.getWidth()) widestLabel = functionCodeLabel;
		if (widestLabel.getWidth() < registerCountLabel.getWidth()) widestLabel = registerCountLabel;

		// align labels along left edge and with widest label on right edge
		layout.putConstraint("North", registerNumberLabel, 10, "North", this);			
		layout.putConstraint("North", functionCodeLabel, 10, "South", registerNumberLabel);			
		layout.putConstraint("North", registerCountLabel, 10, "South", functionCodeLabel);			
		// Only the widest label is pinned to the panel's left edge; the others are right-aligned
		// to its east edge, so all labels end at one column.
		layout.putConstraint("West", widestLabel, 5, "West", this);			
		if (widestLabel != registerNumberLabel) {
			layout.putConstraint("East", registerNumberLabel, 0, "East", widestLabel);
		}
		if (widestLabel != functionCodeLabel) {
			layout.putConstraint("East", functionCodeLabel, 0, "East", widestLabel);
		}
		if (widestLabel != registerCountLabel) {
			layout.putConstraint("East", registerCountLabel, 0, "East", widestLabel);
		}
		
		// align inputs with bottoms of labels, right of the widest label and to the panel's right edge
		layout.putConstraint("South", registerNumberInput, 0, "South", registerNumberLabel);			
		layout.putConstraint("South", functionCodeInput, 0, "South", functionCodeLabel);			
		layout.putConstraint("South", registerCountInput, 0, "South", registerCountLabel);			
		// Each input starts 5 pixels right of the widest label and stretches to 5 pixels inside
		// the panel's right edge.
		layout.putConstraint("West", registerNumberInput, 5, "East", widestLabel);			
		layout.putConstraint("West", functionCodeInput, 5, "East", widestLabel);			
		layout.putConstraint("West", registerCountInput, 5, "East", widestLabel);			
		layout.putConstraint("East", registerNumberInput, -5, "East", this);			
		layout.putConstraint("East", functionCodeInput, -5, "East", this);			
		layout.putConstraint("East", registerCountInput, -5, "East", this);			
		
	} // end arrangeComponents

	private String getErrorMessageForRegisterCount() {
		String returnString = null;
		
		// Checks the code produced from the selection against the allowed set 1, 2, 3 and 8.
		returnString = StringValidator.validateInt(getRegisterCount(), new int[]{1, 2, 3, 8});
		if (returnString != null)
			returnString = "Register Count: "+returnString;

		return returnString;
	}

	private String getErrorMessageForFunctionCode() {
		String returnString = null;
		
		// Allowed function codes are 3 and 4.
		returnString = StringValidator.validateInt(getFunctionCode(), new int[]{3, 4});
		if (returnString != null)
			returnString = "Function Code: "+returnString;
		
		return returnString;
	}

	private String getErrorMessageForRegisterNumber() {
		String returnString = null;
		
		// Accepts hexadecimal text from 0 to 65535, that is 0 to FFFF.
		returnString = StringValidator.validateInt(registerNumberInput.getText(), 0L, 65535L, 16);
		if (returnString != null)
			returnString = "Register Number: "+returnString;
		
		return returnString;
	}

	private String getFunctionCode()
	{
		String returnValue = "";
		switch (functionCodeInput.getSelectedIndex())
		{
		case 0: // Holding Register;
			returnValue = "3";
			break;
			
		// Any index other than 0, including -1 when nothing is selected, yields "4".
		default:
			returnValue = "4";	// Input Register
			break;
		} // end switch
		return returnValue;
	} // getFunctionCode

	private void setFunctionCode(String modbusReadFunctionCode)
	{
		try {
			// A non-numeric code such as "" throws NumberFormatException and, like an unknown
			// number, leaves the selection as it was.
			switch (Integer.parseInt(modbusReadFunctionCode))
			{
			case 3:
				functionCodeInput.setSelectedIndex(0);
				break;
				
			case 4:
				functionCodeInput.setSelectedIndex(1);
				break;
				
			default:
				log.debug("ModBusAnalogReadPanel.setFunctionCode - Ignoring bad input '"+modbusReadFunctionCode+"'");
				break;
			} // end switch
		} catch (NumberFormatException e) {
			log.debug("ModBusAnalogReadPanel.setFunctionCode - Ignoring bad input "+modbusReadFunctionCode);
		}
		
	} // end setFunctionCode

	private String getRegisterCount()
	{
		String returnValue = "";
		switch (registerCountInput.getSelectedIndex())
		{
		case 0: // Unsigned 8-bit Integer
			returnValue = "1";
			break;
			
		case 1: // Signed 16-bit Integer
			returnValue = "2";
			break;
			
		case 2: // Unsigned 16-bit Integer
			returnValue = "3";
			break;
			
		case 3: // IEEE 754 Float32
			returnValue = "8";
			break;
			
		// Indexes outside 0 to 3, such as -1 for no selection, fall back to "3", matching the
		// constructor's default.
		default:
			returnValue = "3";	// Unsigned 16-bit Integer
			break;
		} // end switch
		return returnValue;
	} // getRegisterCount

	private void setRegisterCount(String modbusReadRegisterCount)
	{
		try {
			// Reverse of getRegisterCount, so 8 selects index 3; any other value, or text that
			// does not parse, leaves the current type selected and is only logged.
			switch (Integer.parseInt(modbusReadRegisterCount))
			{
			case 1: // Unsigned 8-bit Integer
				registerCountInput.setSelectedIndex(0);
				break;
				
			case 2: // Signed 16-bit Integer
				registerCountInput.setSelectedIndex(1);
				break;
				
			case 3: // Unsigned 16-bit Integer
				registerCountInput.setSelectedIndex(2);
				break;
			
			case 8: // IEEE 754 Float32
				registerCountInput.setSelectedIndex(3);
				break;
			
			default:
				log.debug("ModBusAnalogReadPanel.setRegisterCount - Ignoring bad input '"+modbusReadRegisterCount+"'");
				break;
			} // end switch

		} catch (NumberFormatException e) {
			log.debug("ModBusAnalogReadPanel.setRegisterCount - Ignoring bad input "+modbusReadRegisterCount);
		}

	} // end setRegisterCount

} // end class ModBusAnalogPanel
