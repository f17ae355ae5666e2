package com.obvovel.util.gui;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvValueException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Asks on an internal frame for a number, starting from the subscribed prototype instance's
 * current "value", and writes the number entered back to that property. The sibling of
 * ButtonControlUI, which writes on or off instead.
 */
public class ValueInputUI extends JInternalFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(ValueInputUI.class
			.getName());
	private final IlvPrototypeInstance subscriber;
	private JTextField valueField;
	private JButton saveButton;
	private JButton cancelButton;

	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
				UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * Builds the frame and shows it on the main window's desktop.
	 */
	public ValueInputUI(IlvPrototypeInstance subscriber) {

		log.info("Calling ValueInputUI class constructor");

		this.subscriber = subscriber;

		initComponents();
		try {
			// If the property cannot be read, the field stays empty and the frame still opens.
			valueField.setText(this.subscriber.getString("value"));
		}
		catch (IlvValueException e) {
			log.error("IlvValueException caught", e);
		}
		// Selected, so typing replaces the current value.
		valueField.selectAll();
		// Enter in the field fires the same action as Set.
		valueField.addActionListener(this);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// The close box closes the frame without writing, as Cancel does.
		setClosable(true);
		JemsMDI.instance().getDesktopPane().add(this);
		valueField.requestFocusInWindow();
	}

	private void initComponents() {
		valueField = new JTextField(10);
		saveButton = new JButton("Set");
		cancelButton = new JButton("Cancel");

		setTitle("ValueInput");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(valueField)
				.addGroup(layout.createSequentialGroup()
						.addComponent(saveButton)
						.addComponent(cancelButton)));
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(valueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(saveButton)
						.addComponent(cancelButton)));
		layout.linkSize(saveButton, cancelButton);
		pack();
	}

	/**
	 * Set (or Enter in the field) writes the number and closes the frame; text that is not a
	 * number is refused and the frame stays open. Cancel closes without writing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("Calling actionPerformed");
		// Every source other than Cancel writes: the Set button and Enter in the field.
		if (e.getSource() != cancelButton) {
			float value;
			try {
				// parseFloat also accepts forms such as "1e3", "NaN" and "Infinity", and these are
				// written as parsed.
				value = Float.parseFloat(valueField.getText().trim());
			}
			catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "\"" + valueField.getText() + "\" is not a number",
						getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				// A failed write is only logged, and the frame still closes below.
				subscriber.set("value", value);
			}
			catch (IlvValueException ex) {
				log.error("IlvValueException caught", ex);
			}
		}
		// Reached for Cancel and after every write attempt, failed or not. Only text that is not a
		// number returns before this point.
		dispose();
	}
}
