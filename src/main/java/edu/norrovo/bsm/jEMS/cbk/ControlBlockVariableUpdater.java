/*
 * Callback taking the tree node whose variable needs updating.
 */
package edu.norrovo.bsm.jEMS.cbk;

import javax.swing.tree.DefaultMutableTreeNode;

public interface ControlBlockVariableUpdater {

	public abstract void updateVariable(DefaultMutableTreeNode node);
}
