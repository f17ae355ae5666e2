/*
 * Checked exception for database failures; every constructor hands its arguments to Exception and
 * then writes an error entry to the class logger, whose level is set once at class load from the
 * user's logging-level setting.
 */
package com.obvovel.exceptions;

import edu.norrovo.bsm.common.util.UserSettings;

import java.sql.SQLRecoverableException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DBException extends Exception
{
	private static final long serialVersionUID = 8125582773496543846L;
	private static final Logger log = Logger.getLogger(DBException.class.getName());
	static {
    	// If the setting names no log4j level, Level.toLevel falls back to DEBUG.
    	log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	public DBException() {
		super();
		log.error("Calling DBException class default constructor");
	} // end DBException no-arg constructor

	public DBException(String string, Exception e) {
		super(string, e);
		// The entry carries the cause's own cause rather than e itself, so a cause that has none
		// logs no stack trace.
		log.error("Calling DBException class constructor with message and cause", e.getCause());
	} // end DBException constructor

	public DBException(String string) {
		super(string);
		log.error("Calling DBException class constructor with message");
	} // end DBException constructor

	public DBException(SQLRecoverableException e) {
		super(e);
		log.error("Calling DBException class constructor with SQLRecoverableException");
	} // end DBException constructor

} // end class DBException
