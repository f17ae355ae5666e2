/*
 * Builds a Swing form for the read settings of a digital Modbus point: a hexadecimal register
 * number, one of four function codes and a bit offset. The offset field is enabled only while a
 * register function code (3 or 4) is selected, and that enabled state also decides whether
 * getErrorMessage checks it. parseReadResponse fills the form from a ModBusPoint and
 * setWriteRequest copies it back, converting the register between decimal storage and hex display.
 * getErrorMessage reports the first failing field; setWriteRequest does not call it itself.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*
 * Panel for configuring the read settings of a Modbus digital point.
 */
public class ModBusDigitalPanel extends DTLPanel implements ModBusConfigInterface
{
	private static final ResourceBundle language =
       ResourceBundle.getBundle("com/obvovel/gui/modbus/ModBusDigitalPanel");
	private static final Logger log = Logger.getLogger(ModBusDigitalPanel.class.getName());
	static {
    	log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	private static final long serialVersionUID = 1L;
	
	private JLabel registerNumberLabel = new JLabel(language.getString("Register_number"));
	private JTextField registerNumberInput = new JTextField("0");
	private JLabel functionCodeLabel = new JLabel(language.getString("Function_code"));
	private JComboBox<String> functionCodeInput =
		new JComboBox<String>(new String[]{"Coil(0x01)","Descrete Input(0x02)",
			"Holding Register(0x03)", "Input Register(0x04)"});
	private JLabel offsetLabel = new JLabel(language.getString("Offset"));
	/**
	 * Bit offset as decimal text; validated only while enabled, but written to the point either
	 * way.
	 */
	private JTextField offsetInput = new JTextField("0");

	/**
	 * Constructor that creates and sizes form components
	 */
	public ModBusDigitalPanel()
	{
		add(registerNumberLabel);
		add(registerNumberInput);
		add(functionCodeLabel);
		add(functionCodeInput);
		add(offsetLabel);
		add(offsetInput);

		arrangeComponents();
		setPreferredSize(new Dimension(200,175));
		setMinimumSize(new Dimension(200,175));
		setMaximumSize(new Dimension(900,600));
		
		// The listener is added after the form is built, and setEnabledFields also runs once
		// directly because the initial Coil selection fires no action event; with code 1 the
		// offset starts disabled.
		functionCodeInput.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setEnabledFields();
			}
		});
		setEnabledFields();
	} // end ModBusDigitalPanel constructor

	// the bit offset only applies to register function codes
	private void setEnabledFields() {
		// Codes 1 and 2 read single coils or discrete inputs, so only the register codes 3 and 4
		// enable the offset.
		boolean enableOffset = 
		       getFunctionCode().equals("3") ||
		       getFunctionCode().equals("4");
		offsetInput.setEnabled(enableOffset);
		offsetLabel.setEnabled(enableOffset);
	} // end setEnabledFields
	
	/**
	 * Sets values from the panel into a Modbus request object
	 * 
	 * @param writeDefObject
	 */
	public void setWriteRequest(EmcsObject writeDefObject) {
		// Marks the object as a digital input before it becomes a ModBusPoint for the overload
		// below.
		writeDefObject.setEmcsObjectType(Protocol.OBJ_DI);
		this.setWriteRequest( PointFactory.getModbusPoint(writeDefObject) );
	}

	@Override
	public void setWriteRequest(ModBusPoint point)
	{
		// Parses the register as hex with no check here: "1A" is stored as "26", and text that is
		// not hex throws NumberFormatException to the caller, so getErrorMessage is the way to
		// check input beforehand.
		point.setModbusReadRegister("" + Integer.parseInt(registerNumberInput.getText(),16));
		point.setModbusReadFunctionCode(getFunctionCode());
		// The offset text is copied as typed, even while the field is disabled for codes 1 and 2.
		point.setModbusReadOffset(offsetInput.getText());
	} // end setWriteRequest

	@Override
	public void parseReadResponse(ModBusPoint point) {
		this.setFunctionCode(point.getModbusReadFunctionCode());
		// An empty stored offset shows as "0" so the field never starts blank.
		if (point.getModbusReadOffset().equals(""))
			this.offsetInput.setText("0");
		else
			this.offsetInput.setText(point.getModbusReadOffset());
		try {
			// Shows the stored decimal register in uppercase hex, "26" becoming "1A"; text that
			// does not parse clears the field.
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
		
		// Checks run in order and stop at the first failure, which is prefixed with "Digital Read
		// Panel: "; null means all passed.
		if ( errorMessage == null ) errorMessage = getErrorMessageForRegisterNumber();
		if ( errorMessage == null ) errorMessage = getErrorMessageForFunctionCode();
		if ( errorMessage == null ) errorMessage = getErrorMessageForOffset();
		if (errorMessage != null)
			errorMessage = "Digital Read Panel: "+errorMessage;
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

		// Picks the label with the greatest current width, the earlier one on ties; it anchors the
		// left edge and the other labels right-align to it.
		widestLabel = registerNumberLabel;
		if (widestLabel.getWidth() < functionCodeLabel.getWidth()) widestLabel = functionCodeLabel;
		if (widestLabel.getWidth() < offsetLabel.getWidth()) widestLabel = offsetLabel;

		// align labels along left edge and with widest label on right edge
		layout.putConstraint("North", registerNumberLabel, 10, "North", this);			
		layout.putConstraint("North", functionCodeLabel, 10, "South", registerNumberLabel);			
		layout.putConstraint("North", offsetLabel, 10, "South", functionCodeLabel);			
		layout.putConstraint("West", widestLabel, 5, "West", this);			
		if (widestLabel != registerNumberLabel) {
			layout.putConstraint("East", registerNumberLabel, 0, "East", widestLabel);
		}
		if (widestLabel != functionCodeLabel) {
			layout.putConstraint("East", functionCodeLabel, 0, "East", widestLabel);
		}
		if (widestLabel != offsetLabel) {
			layout.putConstraint("East", offsetLabel, 0, "East", widestLabel);
		}
		
		// align inputs with bottoms of labels, right of the widest label and to the panel's right edge
		layout.putConstraint("South", registerNumberInput, 0, "South", registerNumberLabel);			
		layout.putConstraint("South", functionCodeInput, 0, "South", functionCodeLabel);			
		layout.putConstraint("South", offsetInput, 0, "South", offsetLabel);			
		// Inputs span from 5 pixels right of the widest label to 5 pixels inside the panel's right
		// edge.
		layout.putConstraint("West", registerNumberInput, 5, "East", widestLabel);			
		layout.putConstraint("West", functionCodeInput, 5, "East", widestLabel);			
		layout.putConstraint("West", offsetInput, 5, "East", widestLabel);			
		layout.putConstraint("East", registerNumberInput, -5, "East", this);			
		layout.putConstraint("East", functionCodeInput, -5, "East", this);			
		layout.putConstraint("East", offsetInput, -5, "East", this);			
		
	} // end arrangeComponents

	private String getErrorMessageForOffset()
	{
		String returnString = null;
		// Skipped while disabled, so a bad offset is not reported for codes 1 and 2; when enabled
		// it must be a decimal 0 to 15, one bit position of a 16-bit register.
		if ( this.offsetInput.isEnabled() ) {
			returnString = StringValidator.validateInt(offsetInput.getText(), 0L, 15L);
			if (returnString != null)
				returnString = "Offset: "+returnString;
		}

		return returnString;
	}

	private String getErrorMessageForFunctionCode()
	{
		String returnString = null;
		
		// Accepts codes 1 to 4, and every value getFunctionCode returns lies in that set.
		returnString = StringValidator.validateInt(getFunctionCode(), new int[]{1, 2, 3, 4});
		if (returnString != null)
			returnString = "Function Code: "+returnString;
		
		return returnString;
	}

	private String getErrorMessageForRegisterNumber()
	{
		String returnString = null;
		
		// The register number must be hex text from 0 to FFFF (65535).
		returnString = StringValidator.validateInt(this.registerNumberInput.getText(), 0L, 65535L, 16);
		if (returnString != null)
			returnString = "Register Number: "+returnString;
		
		return returnString;
	}

	private String getFunctionCode()
	{
		String returnValue = "";
		switch (functionCodeInput.getSelectedIndex())
		{
		case 0: // Coil;
			returnValue = "1";
			break;
			
		case 1: // ReadDescreteInput;
			returnValue = "2";
			break;
			
		case 2: // Holding Register;
			returnValue = "3";
			break;
			
		case 3:
			returnValue = "4";	// Input Register
			break;
			
		// Index -1, when nothing is selected, falls back to code 1.
		default:
			returnValue = "1";
			break;
		} // end switch
		return returnValue;
	} // getFunctionCode

	private void setFunctionCode(String modbusReadFunctionCode)
	{
		try {
			// Stored codes 1 to 4 select indexes 0 to 3; other numbers or text that does not parse
			// keep the current selection and are only logged. Changing the selection here triggers
			// the action listener, so the offset's enabled state follows the loaded code.
			switch (Integer.parseInt(modbusReadFunctionCode))
			{
			case 1: 
				functionCodeInput.setSelectedIndex(0);
				break;
				
			case 2:
				functionCodeInput.setSelectedIndex(1);
				break;
				
			case 3:
				functionCodeInput.setSelectedIndex(2);
				break;
				
			case 4:
				functionCodeInput.setSelectedIndex(3);
				break;
				
			default:
				log.debug("ModbusDigitalReadPanel.setFunctionCode - Ignoring bad input '"+modbusReadFunctionCode+"'");
				break;
			} // end switch

		} catch (NumberFormatException e) {
			log.debug("ModbusDigitalReadPanel.setFunctionCode - Ignoring bad input "+modbusReadFunctionCode);
		}
		
	} // end setFunctionCode

} // end class ModBusDigitalPanel
