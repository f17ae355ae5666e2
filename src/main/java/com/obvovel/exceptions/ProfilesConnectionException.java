/*
 * Checked exception whose constructors each pass their arguments to Exception and then log an
 * error entry, at a level read from the user's logging-level setting when the class loads.
 */
package com.obvovel.exceptions;

import edu.norrovo.bsm.common.util.UserSettings;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ProfilesConnectionException extends Exception
{
	private static final long serialVersionUID = 3160990747054312249L;
	private static final Logger log = Logger.getLogger(ProfilesConnectionException.class.getName());
	static {
    	log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	public ProfilesConnectionException() {
		super();
		log.error("Calling ProfilesConnectionException class constructor");
	} // end ProfilesConnectionException constructor

	public ProfilesConnectionException(String string) {
		super(string);
		log.error("Calling ProfilesConnectionException class constructor with message");
	} // end ProfilesConnectionException constructor

	public ProfilesConnectionException(String string, Exception exception) {
		super(string, exception);
		// Attaches the cause's own cause, not exception itself, to the log entry.
		log.error("Calling ProfilesConnectionException class constructor with message and cause", exception.getCause());
	} // end ProfilesConnectionException constructor


} // end class ProfilesConnectionException
