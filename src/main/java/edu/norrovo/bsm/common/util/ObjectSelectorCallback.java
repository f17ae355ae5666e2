package edu.norrovo.bsm.common.util;

import edu.norrovo.bsm.common.entity.EmcsObject;

/**
 *  Use this interface if you want to be notified when a user selects 
 * a row in an EmcsObjectTable.
 */

public interface ObjectSelectorCallback {
	
	/**
	 * Called with the object from the row the user selected.
	 */
	public void callBackAction(EmcsObject obj);

}
