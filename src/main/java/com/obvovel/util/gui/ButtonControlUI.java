/*
 * Shows a closable internal frame with two buttons on the main MDI desktop, letting the user push
 * an on or off value into a prototype instance. The constructor builds the layout, attaches the
 * frame to the desktop, replaces the button labels with the instance's ONStatus and OFFStatus
 * strings and registers itself as listener on both buttons. A click on the save button sets the
 * instance's value property to 1, any other click sets it to 0, and the frame then disposes
 * itself, so each frame records at most one choice.
 */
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

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Creates a save and cancel button on an internal frame, then
 * reads the button labels from the subscribed prototype instance
 * and writes the selected value back to it.
 *
 */
public class ButtonControlUI extends JInternalFrame implements ActionListener {

	private static final long serialVersionUID = -6443429116321394638L;
	
	private static final Logger log = Logger.getLogger(ButtonControlUI.class
			.getName());
	/**
	 * Values written to the subscriber's value property: 1 for the save button, 0 for the other
	 * button.
	 */
	private final int start = 1; // equals on
	private final int stop = 0; // equals off
	private final IlvPrototypeInstance subscriber;
	private JButton cancelButtion;
	private JButton saveButton;
	
	static {
		
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
				UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	/**
	 * <p>
	 * Constructor that accepts the prototype instance to subscribe to.
	 * </p>
	 * 
	 */
	public ButtonControlUI(IlvPrototypeInstance subscriber) {
		
		log.info("Calling ButtonControlUI class constructor");
		
		this.subscriber = subscriber;
		
		// Must run before the setText and addActionListener calls below, because it creates both
		// buttons.
		initComponents();
		JemsMDI form = JemsMDI.instance();
		form.getDesktopPane().add(this);
		// Fallback labels if reading fails; the Override and Auto labels from initComponents are
		// replaced here either way. If ONStatus reads but OFFStatus throws, the save button keeps
		// the read text and the other button shows Stop.
		String saveButtonText = "Start";
		String cancelButtonText = "Stop";
		
		try {
		
			saveButtonText = this.subscriber.getString("ONStatus");
			cancelButtonText = this.subscriber.getString("OFFStatus");
		}
		catch (IlvValueException e) {
		
			log.error("IlvValueException caught", e.getCause());
		}
		
		saveButton.setText(saveButtonText);
		cancelButtion.setText(cancelButtonText);
		saveButton.addActionListener(this);
		cancelButtion.addActionListener(this);
		setClosable(true);
	}
	
/**
 * This method is called from within the constructor to
 * create the UI components.
 */
private void initComponents() 
{
	saveButton = new JButton();
	cancelButtion = new JButton();
	
	setTitle("ButtonControl");
	
	saveButton.setText("Override");
	cancelButtion.setText("Auto");
	
	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// A size of -2 is GroupLayout.PREFERRED_SIZE and 32767 is Short.MAX_VALUE, so the buttons stay
	// at their preferred widths of 97 and 91 while the trailing gap absorbs extra width.
	layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addContainerGap()
							.addComponent(saveButton, -2, 97, -2)
							.addGap(18, 18, 18)
							.addComponent(cancelButtion, -2, 91, -2)
							.addContainerGap(24, 32767)));
	layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addGap(34, 34, 34)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(saveButton, -2, 23, -2)
								.addComponent(cancelButtion, -2, 23, -2))
							.addContainerGap(38, 32767)));
	pack();
}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("Caling actionPerformed");
		Object source = e.getSource();
		
		// Identity comparison against the save button; every other source, including the cancel
		// button, takes the else branch and writes 0.
		if (source == saveButton) {
			try {
			
				subscriber.set("value", start);
			}
			catch (IlvValueException ex) {
			
				log.error("IlvValueException caught", ex.getCause());
			}
			
		}
		else {
			try {
			
				subscriber.set("value", stop);
			}
			catch (IlvValueException ex) {
			
				log.error("IlvValueException caught", ex.getCause());
			}
		}
		
		// the user has made a selection, this control is finished
		dispose();
	}
}
