/*
 * Edits, inside a Swing tree, the value of a ControlBlockVariable held as a node's user object,
 * using the panel layout it inherits. getTreeCellEditorComponent records the node, fills the panel
 * from it and decides whether the text field may be changed. Pressing Enter runs stopCellEditing,
 * which writes the text into the variable, puts it back on the node and passes the node to the
 * updater, and then notifies listeners. The var and editNode fields carry state between these
 * calls, so stopCellEditing works on whatever node was last prepared, or on the placeholder made
 * at construction.
 */
package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class ControlBlockVariableTreeCellEditor extends ControlBlockVariableTreePanel
		implements TreeCellEditor {

	public ControlBlockVariableTreeCellEditor(ControlBlockVariableUpdater u) {
		this.updateDelegate = u;

		// Only Enter commits an edit. stopCellEditing returns true on every path, so listeners
		// hear of each commit.
		this.textVarValue.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)) {
					if (stopCellEditing()) {
						fireEditingStopped();
					}
				}
			}
		});
	}

	// TreeCellEditor interface methods

	public void addCellEditorListener(CellEditorListener l) {
		this.listeners.addElement(l);
	}

	public void cancelCellEditing() {
		// Not implemented
	}

	public Object getCellEditorValue() {
		return this.var;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		this.editNode = (DefaultMutableTreeNode) value;
		this.initialize(this.editNode);
		if (this.editNode.getUserObject() instanceof ControlBlockVariable) {
			this.var = (ControlBlockVariable) this.editNode.getUserObject();
			// only enable editing on actual variable instances (not the array
			// type nodes)
			if (this.var.isArray && (this.var.arrayIndex == -1)) {
				this.setNonEditable();
			} else if (this.var.isExternal && !this.var.wrPriv) {
				this.setNonEditable();
			} else {
				this.setEditable();
			}
		} else {
			this.setNonEditable();
		}
		return this;
	}

	public boolean isCellEditable(EventObject anEvent) {
		// Any event may start editing. Read-only nodes are handled by setNonEditable on the panel,
		// not by refusing the edit here.
		return true;
	}

	public void removeCellEditorListener(CellEditorListener l) {
		this.listeners.removeElement(l);
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	public boolean stopCellEditing() {
		try {
			var.setValue(this.textVarValue.getText());
		} catch (NumberFormatException ex) {
			log.error("NumberFormatException caught", ex.getCause());
			ErrorDialog
					.showErrorMessage("Bad number input. Check input against variable type.");
			return true;
		}
		// setValue changed var in place. The node gets the same object back before the updater is
		// told which node changed.
		this.editNode.setUserObject(this.var);
		this.updateDelegate.updateVariable(this.editNode);
		return true;
	}

	protected void fireEditingStopped() {
		if (this.listeners.size() > 0) {
			ChangeEvent ce = new ChangeEvent(this);
			// Listeners are called in the order they were added.
			for (int i = 0; i < this.listeners.size(); i++) {
				((CellEditorListener) this.listeners.elementAt(i))
						.editingStopped(ce);
			}
		}
	}

	private Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();
	private ControlBlockVariable var = new ControlBlockVariable();
	private DefaultMutableTreeNode editNode = new DefaultMutableTreeNode(
			this.var);
	private ControlBlockVariableUpdater updateDelegate;
	private static final long serialVersionUID = 100L;
	
	private static final Logger log = Logger.getLogger(ControlBlockVariableTreeCellEditor.class.getName());
	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
}
