/*
 * Provides an iconifiable internal frame with no content. Its title comes from the
 * AlarmNotification resource bundle, and the constructor only logs the call, sets the title and
 * packs the frame.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.util.ResourceBundle;

import javax.swing.JInternalFrame;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AlarmNotification extends JInternalFrame{

	/** Serialization ID */
	private static final long serialVersionUID = 100L;
	// localization
	private static final ResourceBundle language = ResourceBundle
			.getBundle("edu/norrovo/bsm/jEMS/gui/AlarmNotification");

	/** Class logger */
	private static final Logger log = Logger.getLogger(AlarmDetailsFrame.class
			.getName());
	static {
		// Runs at class load and takes the logger level from the user's LOGGING_LEVEL setting.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
				UserSettings.SettingItem.LOGGING_LEVEL)));
	}


	public AlarmNotification(){
		log.info("Calling AlarmNotification");
		initComponents();
	}
	
	
	
	private void initComponents() {
		setIconifiable(true);
		setTitle(language.getString("Alarm_Notification"));

		pack();
	}

}
