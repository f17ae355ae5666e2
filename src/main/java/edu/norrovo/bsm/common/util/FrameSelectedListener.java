/*
 * Callback for objects told when a frame is selected or deselected.
 */
package edu.norrovo.bsm.common.util;

//----------------------------------------
//
//  FrameSelectedListener
//
//----------------------------------------

public interface FrameSelectedListener {
	public void frameSelected(FrameSelectedEvent evt);
}
