/*
 * Renders each tree node by filling the inherited panel from it and returning that same panel, so
 * one component instance draws every row.
 */
package edu.norrovo.bsm.jEMS.cbk;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class ControlBlockVariableTreeCellRenderer extends ControlBlockVariableTreePanel
		implements TreeCellRenderer {

    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus ) {
		this.initialize((DefaultMutableTreeNode) value);
		return this;
	}
    
	private static final long serialVersionUID = 100L;

}
