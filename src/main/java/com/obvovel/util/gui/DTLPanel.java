package com.obvovel.util.gui;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * This panel is a wrapper for the standard Java JPanel. It's only
 * addition (and reason for existance) is the fix for setEnabled(). <br/>
 * <br/>
 * Java's default panel does not pass the setEnabled action to its
 * children by default. This causes us to have to enable/disable
 * every component. So by using this panel instead, we can count
 * on all components to be enabled/disabled at the same time.
 * 
 *
 */
public class DTLPanel extends JPanel
{
	private static final long serialVersionUID = -8195550694157918831L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// Only direct children are visited; nested containers pass the state further down only if
		// they are DTLPanels themselves.
		Component[] all = getComponents();

		for (int i = 0; i < all.length; i++)
			all[i].setEnabled(enabled);

		// The children are updated before the panel's own state, so listeners on this panel see
		// the children already changed.
		super.setEnabled(enabled);
	}
}
