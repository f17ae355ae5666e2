package com.obvovel.util.gui;

import javax.swing.JTabbedPane;

/**
 * Extention class of JTabbedPane to override the set action so we can check
 * behind the scenes if a pane needs to be skipped or stopped.
 * 
 */
public abstract class ConditionalTabbedPane extends JTabbedPane
{
	private static final long serialVersionUID = 8906890274L;

	/**
	 * Holds the index of the requested tab, in case we want to cancel the
	 * request.
	 */
	private int targetTab = -1;

	/**
	 * The requested index is recorded before the check, so that onForbidden can report which tab
	 * was refused.
	 */
	@Override
	public void setSelectedIndex(int index)
	{
		// Update as requested by interface
		targetTab = index;

		// Check if the request would occur
		if (canMoveTo(index))
		{
			// Call override
			super.setSelectedIndex(index);
			// Run event
			onApproved();
		}
		else
			// Run event
			onForbidden();
	}

	/**
	 * Checks if the given pane should be moved to.
	 */
	public abstract boolean canMoveTo(int index);

	/**
	 * Called when the move-to request is refused.
	 */
	public void onForbidden()
	{
		// By default a refused switch throws, so subclasses that refuse tabs quietly must override
		// this method.
		throw new java.lang.UnsupportedOperationException("Can not switch to tab " + targetTab);
	}

	/**
	 * Called when the move-to request is accepted.
	 */
	public void onApproved()
	{

	}
}
