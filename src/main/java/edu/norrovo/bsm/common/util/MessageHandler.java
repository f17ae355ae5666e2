package edu.norrovo.bsm.common.util;

/**
 * Interface used to pass messages to the user. Certain parents are interested in reporting this information
 * because when not registered the information is unavailable.
 */

public interface MessageHandler {
	
	/**
	 * Called with text meant for the user; an implementation decides where the text is shown.
	 */
	public void handleMessage(String msg);

}
