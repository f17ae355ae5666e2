package edu.norrovo.bsm.common.util;

//----------------------------------------
//
//  FrameSelectedEvent
//
//	Used to propogate the selecting/deselecting
//  of frames to other interested parties
//
//----------------------------------------


public class FrameSelectedEvent {

	// Instance variables
	private boolean selected;
	
	// Methods
	public boolean getSelected()
	{
		return selected;
	}

    /**
     * The selection state is set once and cannot change afterwards.
     */
    public FrameSelectedEvent(boolean selected) 
    {
		  this.selected = selected;
    }
	
}
