/*
 * Presents a fixed-size dialog in which a user builds one Modbus write (force coil, write one
 * register or write multiple registers) and sends it through the HW given to the constructor.
 * Field values stay as text in Swing components until Send is pressed. send runs the chained
 * validators in getErrorMessage, and only when all pass does it parse the fields into a
 * ModbusMessage, hand it to the HW and close the dialog. Each failing validator moves focus to its
 * field, and showError limits how often error popups appear through the shared lastError
 * timestamp. The user cannot edit the register span; setAutoValues derives it from the selected
 * function code whenever that selection changes.
 */
package com.obvovel.gui.modbus;

import com.obvovel.emcs.HW;
import com.obvovel.util.StringValidator;
import com.obvovel.util.io.ModbusMessage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class ModbusMessagePanel extends JDialog {

	private static final long serialVersionUID = 1L;


	/**
	 * Hardware the message goes through; its acronym is used in the dialog title, and send passes
	 * the built message to its sendModbusMessage.
	 */
	private HW simux = null;        

	//user controls
	private JLabel deviceIDLabel = new JLabel("Device address");
	private JTextField deviceIDInput= new JTextField("0");
	private JLabel registerNumberLabel = new JLabel("Register number");
	private JTextField registerNumberInput= new JTextField("0");
	private JLabel functionCodeLabel = new JLabel("Function Code");
	/**
	 * Item order matters: getFunctionCode maps index 0, 1 and 2 to the decimal codes 5, 6 and 16
	 * (0x10), and setFunctionCode maps them back.
	 */
	private JComboBox<String> functionCodeInput = new JComboBox<String>(new String[]{"Force Coil(0x05)", "Write register(0x06)", "Write multiple(0x10)"});


	private JLabel registerSpanLabel = new JLabel("Register Span ");
	/**
	 * Only setAutoValues sets this; arrangeComponents disables the combo so the user cannot pick a
	 * span.
	 */
	private JComboBox<String> registerSpanInput = new JComboBox<String>(new String[]{"1", "2"});
	private JLabel valueLabel = new JLabel("Value ");
	private JTextField valueInput = new JTextField("0");
	private JLabel valueTypeLabel = new JLabel("Data type");
	/**
	 * Index 0 makes both validation and parsing of valueInput use radix 16; any other index uses
	 * radix 10.
	 */
	private JComboBox<String> valueTypeInput = new JComboBox<String>(new String[]{"Hexidecimal", "Decimal"});
	private JButton sendButton=new JButton("Send");
	private JButton exitButton= new JButton("Cancel");

	/**
	 * Time in milliseconds of the last popup shown. It starts at construction time, so an invalid
	 * entry within the first second after the dialog is built produces no popup.
	 */
	private long lastError = new Date().getTime();


	/**
	 * Show a new error if and only if this many miliseconds have passed since the last error.  This prevents error dialog spam.
	 */
	private static long minimimDelayBetweenErrors = 1000;

	/**
	 * Requires a non-null HW, since its acronym is read for the title. Listeners are attached
	 * last, so setAutoValues sets the span for the initial function code only after the components
	 * exist (index 0 gives span 1).
	 */
	public ModbusMessagePanel (HW newValue) {
		simux = newValue;

		setTitle("Message through " + simux.getAcronym());
		addComponents();
		arrangeComponents();
		addListeners();                       

	}

	/**
	 * Runs only the validator for the field that raised the focus event and shows its message. Any
	 * other source leaves the message null, which showError ignores.
	 */
	private void getErrorMessage(FocusEvent e) {

		String errorMessage=null;


		if (e.getSource()==deviceIDInput ) {
			errorMessage = getErrorMessageForDeviceAddress();
		} else  if (e.getSource()==functionCodeInput ) {
			errorMessage = getErrorMessageForFunctionCode();
		} else  if (e.getSource()==registerNumberInput ) {
			errorMessage = getErrorMessageForRegisterNumber();
		} else  if (e.getSource()==registerSpanInput ) {
			errorMessage = getErrorMessageForRegisterSpan();
		} else if  (e.getSource() ==  valueInput) {
			errorMessage = getErrorMessageForValue();
		}

		showError(errorMessage);
	}

	/**
	 * 
	 * @return the first validation error message, or null if all entries are valid.
	 */
	public String getErrorMessage() {

		String errorMessage=null;

		// Each validator runs only while no earlier one has failed, so the first failing field
		// supplies the message and keeps focus. For example, with a bad device address and a bad
		// value, only the device address is reported.
		if (errorMessage== null) {
			errorMessage = getErrorMessageForDeviceAddress();
		}
		if (errorMessage== null) {
			errorMessage = getErrorMessageForRegisterNumber();
		}
		if (errorMessage== null) {
			errorMessage = getErrorMessageForFunctionCode();
		}
		if (errorMessage== null) {
			errorMessage = getErrorMessageForRegisterSpan();
		}
		if (errorMessage == null) {
			errorMessage = getErrorMessageForValue();
		}
		showError(errorMessage);
		return errorMessage;
	}


	private void addComponents() {
		add(deviceIDLabel);
		add(deviceIDInput);
		add(registerNumberLabel);
		add(registerNumberInput);
		add(functionCodeLabel);
		add(functionCodeInput);
		add(registerSpanLabel);
		add(registerSpanInput);
		add(valueLabel);
		add(valueInput);
		add(valueTypeLabel);
		add(valueTypeInput);
		add(sendButton);
		add(exitButton);

	}
	private void exit() {
		dispose();
	}
	/**
	 * Index -1 (no selection) keeps the default "5". The codes are decimal strings, so
	 * Byte.parseByte in send accepts them, including "16".
	 */
	private String getFunctionCode() {

		String returnValue= "5";
		switch (functionCodeInput.getSelectedIndex()) {
		case 0 : 
			returnValue = "5";
			break;

		case 1 : 
			returnValue = "6";
			break;

		case 2 : 
			returnValue = "16";
			break;
		}
		return returnValue;
	}
	/**
	 * Any value other than "5" or "6" selects the write-multiple entry.
	 */
	private void setFunctionCode(String value ) {
		if (value.equals("5")) {
			functionCodeInput.setSelectedIndex(0);
		} else if (value.equals("6")) {
			functionCodeInput.setSelectedIndex(1);
		} else {
			functionCodeInput.setSelectedIndex(2);
		}
	}
	/**
	 * Any value other than "1" selects span 2.
	 */
	private void setRegisterSpan( String value) {
		if (value.equals("1")) {
			registerSpanInput.setSelectedIndex(0);
		} else  {
			registerSpanInput.setSelectedIndex(1);
		}
	}
	/**
	 * Index 0 gives "1"; every other index, including -1, gives "2".
	 */
	private String getRegisterSpan() { 
		String returnValue= "2";
		switch (registerSpanInput.getSelectedIndex()) {
		case 0 : 
			returnValue = "1";
			break;

		default:
			returnValue = "2";
			break;
		}

		return returnValue;
	}

	/**
	 * Nothing is sent, and the dialog stays open, while any field is invalid. Once validation
	 * passes, the finally block re-enables Send and disposes the dialog even if parsing or
	 * sendModbusMessage throws; the exception still propagates to the caller.
	 */
	private void send() {
		ModbusMessage message = new ModbusMessage();


		if (getErrorMessage()==null) {
			sendButton.setEnabled(false);
			try {
				if (getErrorMessage() == null) {
					// parsed wider and narrowed so the full validated unsigned ranges are accepted
					message.setDeviceID((byte) Integer.parseInt(deviceIDInput.getText()));
					message.setFunction(Byte.parseByte(getFunctionCode()));
					// The register text is hex: "FFFF" parses to 65535 and narrows to the short
					// -1, which keeps the bit pattern 0xFFFF. Likewise a device ID of 200 becomes
					// the byte -56 (0xC8).
					message.setRegister((short) Integer.parseInt(registerNumberInput.getText(), 16));
					// The span is "1" or "2", taken from the disabled combo that setAutoValues
					// keeps in step with the function code.
					message.setRegisterSpan( Byte.parseByte(getRegisterSpan() )) ;
					// The value radix follows valueTypeInput, matching getErrorMessageForValue.
					// Hex "FFFFFFFF" gives 4294967295, which fits in a long without narrowing.
					switch (valueTypeInput.getSelectedIndex()) {
						case 0 : 
							message.setValue(Long.parseLong(valueInput.getText(), 16));
							break;
						default:
							message.setValue(Long.parseLong(valueInput.getText()));
							break;
					}
					simux.sendModbusMessage(message);
				}
			} finally {
				sendButton.setEnabled(true);
				dispose();
			}

	
		}                

	}
	

	/**
	 * Changing the function code re-derives the span. The trailing call sets the span for the
	 * current selection before any event fires.
	 */
	private void addListeners() {
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				send();
			}
		});
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		functionCodeInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAutoValues();
			}
		});

		setAutoValues();
	}
	/**
	 * Lays out rows top to bottom with 10 px gaps. Labels are right-aligned to the widest label,
	 * and inputs stretch from 5 px past that label to 13 px from the dialog's right edge.
	 */
	private void arrangeComponents() {
		SpringLayout layout = new SpringLayout();                
		JComponent widestLabel = null;
		setLayout(layout);

		// Picks the label with the greatest current width, starting from registerNumberLabel and
		// keeping the earlier candidate on ties. valueTypeLabel is not a candidate because it sits
		// on the value row, to the right of valueInput.
		widestLabel=registerNumberLabel;
		if (widestLabel.getWidth()<functionCodeLabel.getWidth()) {
			widestLabel = functionCodeLabel;
		}

		if (widestLabel.getWidth()<registerSpanLabel.getWidth()) {
			widestLabel = registerSpanLabel;
		}
		if (widestLabel.getWidth()<deviceIDLabel.getWidth()) {
			widestLabel = deviceIDLabel;
		}
		if (widestLabel.getWidth()<valueLabel.getWidth()) {
			widestLabel = valueLabel;
		}

		// vertically place  labels and inputs
		layout.putConstraint(SpringLayout.NORTH, deviceIDLabel,10,SpringLayout.NORTH,this);
		layout.putConstraint(SpringLayout.NORTH, registerNumberLabel,10,SpringLayout.SOUTH,deviceIDLabel);
		layout.putConstraint(SpringLayout.NORTH, functionCodeLabel,10, SpringLayout.SOUTH,registerNumberLabel);
		layout.putConstraint(SpringLayout.NORTH, registerSpanLabel,10,SpringLayout.SOUTH, functionCodeLabel);
		layout.putConstraint(SpringLayout.NORTH, valueLabel,10,SpringLayout.SOUTH, registerSpanLabel);
		// valueTypeLabel shares the value row, since both labels are anchored 10 px under
		// registerSpanLabel.
		layout.putConstraint(SpringLayout.NORTH, valueTypeLabel,10,SpringLayout.SOUTH, registerSpanLabel);

		// Horizontally position  the labels.  Put the right edges on the widest label.
		layout.putConstraint(SpringLayout.WEST, widestLabel, 5,SpringLayout.WEST,this);
		// The widest label already has its west edge fixed, so it is skipped; every other label
		// has its east edge pinned to the widest label's east edge.
		if (widestLabel!= deviceIDLabel)       { layout.putConstraint(SpringLayout.EAST, deviceIDLabel, 0,SpringLayout.EAST,widestLabel); }
		if (widestLabel!= registerNumberLabel) { layout.putConstraint(SpringLayout.EAST, registerNumberLabel, 0,SpringLayout.EAST,widestLabel); }
		if (widestLabel!= functionCodeLabel)   { layout.putConstraint(SpringLayout.EAST, functionCodeLabel, 0,SpringLayout.EAST,widestLabel); }
		if (widestLabel!= registerSpanLabel)   { layout.putConstraint(SpringLayout.EAST, registerSpanLabel, 0,SpringLayout.EAST,widestLabel); }
		if (widestLabel!= valueLabel)          { layout.putConstraint(SpringLayout.EAST, valueLabel, 0,SpringLayout.EAST,widestLabel); }

		// Vertically line up inputs with labels.
		layout.putConstraint(SpringLayout.SOUTH, deviceIDInput,       0,SpringLayout.SOUTH,deviceIDLabel);
		layout.putConstraint(SpringLayout.SOUTH, registerNumberInput,0,SpringLayout.SOUTH,registerNumberLabel);
		layout.putConstraint(SpringLayout.SOUTH, functionCodeInput,  0,SpringLayout.SOUTH,functionCodeLabel);
		layout.putConstraint(SpringLayout.SOUTH, registerSpanInput,        0,SpringLayout.SOUTH,registerSpanLabel);
		layout.putConstraint(SpringLayout.SOUTH, valueInput,        0,SpringLayout.SOUTH,valueLabel);
		layout.putConstraint(SpringLayout.SOUTH, valueTypeInput,        0,SpringLayout.SOUTH,valueTypeLabel);

		// SEND and cancel buttons at bottom, under inputs.
		layout.putConstraint(SpringLayout.SOUTH, sendButton,   -((int)sendButton.getMaximumSize().getHeight()+8+5),SpringLayout.SOUTH,this);
		layout.putConstraint(SpringLayout.SOUTH, exitButton,   0,SpringLayout.SOUTH,sendButton);

		layout.putConstraint(SpringLayout.WEST, deviceIDInput,         5,SpringLayout.EAST,widestLabel);
		layout.putConstraint(SpringLayout.WEST, registerNumberInput,         5,SpringLayout.EAST,widestLabel);
		layout.putConstraint(SpringLayout.WEST, functionCodeInput,    5,SpringLayout.EAST,widestLabel);
		layout.putConstraint(SpringLayout.WEST, registerSpanInput,          5,SpringLayout.EAST,widestLabel);
		layout.putConstraint(SpringLayout.WEST, valueInput,          5,SpringLayout.EAST,widestLabel);


		layout.putConstraint(SpringLayout.WEST, sendButton,5,SpringLayout.WEST,this);
		layout.putConstraint(SpringLayout.EAST, exitButton,-13,SpringLayout.EAST,this);

		layout.putConstraint(SpringLayout.EAST, deviceIDInput,-13,SpringLayout.EAST,this);
		layout.putConstraint(SpringLayout.EAST, registerNumberInput,-13,SpringLayout.EAST,this);
		layout.putConstraint(SpringLayout.EAST, functionCodeInput,-13,SpringLayout.EAST,this);
		layout.putConstraint(SpringLayout.EAST, registerSpanInput,-13,SpringLayout.EAST,this);
		layout.putConstraint(SpringLayout.EAST, valueTypeInput,-13,SpringLayout.EAST,this);
		// On the value row the chain runs right to left: valueTypeInput ends 13 px from the edge,
		// valueTypeLabel ends 5 px before it, and valueInput ends 5 px before the label.
		layout.putConstraint(SpringLayout.EAST, valueTypeLabel,-5,SpringLayout.WEST,valueTypeInput);
		layout.putConstraint(SpringLayout.EAST, valueInput,-5,SpringLayout.WEST,valueTypeLabel);



		// register span is set automatically from the function code
		registerSpanInput.setEnabled(false);
		registerSpanLabel.setEnabled(false);



		// Fixed at 400 by 200 with resizing off, so the springs are only resolved for this one
		// size.
		setPreferredSize(new Dimension(400, 200));
		setMinimumSize(new Dimension(400, 200));
		setResizable(false);

	}

	private String getErrorMessageForRegisterSpan() {
		String returnString = null;

		// Checks the derived span against the allowed set {1, 2}; a failure is prefixed with the
		// field name.
		returnString = StringValidator.validateInt(getRegisterSpan(), new int[]{1,2});
		if (returnString != null) {
			returnString = "Register Span: " + returnString;
			registerSpanInput.requestFocus();
		}
		return returnString;
	}

	private String getErrorMessageForValue() {
		String returnString = null;

		// Accepts 0 to 0xFFFFFFFF, the unsigned 32-bit range, in the radix the value is sent in.
		returnString = StringValidator.validateInt(valueInput.getText(), 0L, 0xFFFFFFFFL, valueTypeInput.getSelectedIndex() == 0 ? 16 : 10);
		if (returnString != null) {
			returnString = "Value: " + returnString;
			valueInput.requestFocus();
		}
		return returnString;
	}

	private String getErrorMessageForFunctionCode() {
		String returnString = null;

		returnString = StringValidator.validateInt(getFunctionCode(), new int[]{5,6,16} );
		if (returnString != null) {
			functionCodeInput.requestFocus(); 
			returnString = "Function Code: " + returnString;
		}
		return returnString;
	}
	private String getErrorMessageForRegisterNumber() {
		String returnString = null;

		// Register number is hex text from 0 to 0xFFFF, the range that fits the 16-bit register
		// field after narrowing in send.
		returnString = StringValidator.validateInt(registerNumberInput.getText(), 0L, 0xFFFFL,16);
		if (returnString != null) {
			registerNumberInput.requestFocus();
			returnString = "Register Number: " + returnString;
		}
		return returnString;
	}


	/**
	 * The range 0 to 255 matches the byte narrowing in send; the text is parsed there in decimal.
	 */
	private String getErrorMessageForDeviceAddress() {
		String returnString = null;

		// validate the device ID.
		returnString = StringValidator.validateInt(deviceIDInput.getText(), 0L, 255L);
		if (returnString != null) {
			deviceIDInput.requestFocus();
			returnString = "Device Address: " + returnString;
		}
		return returnString;
	}
	/**
	 * A null message shows nothing. Otherwise a modal popup appears only if more than
	 * minimimDelayBetweenErrors ms have passed since the last one. An error 500 ms after the
	 * previous popup is therefore dropped, and it does not reset the timer.
	 */
	private void showError(String errorMessage) {
		if (errorMessage !=null) {
			//limit error spam.
			if (new Date().getTime()-lastError > ModbusMessagePanel.minimimDelayBetweenErrors) {
				lastError = new Date().getTime();
				JOptionPane.showMessageDialog(this,
						errorMessage, "Invalid entry", JOptionPane.ERROR_MESSAGE);
			}                
		}

	}
	/**
	 * Function 16 (write multiple) spans two registers; coil writes and single-register writes
	 * span one.
	 */
	private void setAutoValues() {
		if (getFunctionCode().equals("16")) {
			setRegisterSpan("2");
		} else {
			setRegisterSpan("1");
			
		}
	}
}
