/*
 * Shows a control block's variables as a single-selection JTree. Its root is named by the block's
 * EMCS acronym and has one child per scope, with variable nodes beneath each scope. scopeTable
 * maps each scope name to its node and also holds the root under the acronym, so addTreeNode,
 * which all three load methods feed, either reuses a scope node or creates one. Array headers get
 * one child per element, looked up by computed address. Nodes appear in the order the load methods
 * are called, and reload refreshes rows without collapsing what the user has expanded.
 */
package edu.norrovo.bsm.jEMS.cbk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * JTree containing all control block variables
 */
public class DebuggerControlBlockVariableTree extends JTree implements
		TreeExpansionListener, ControlBlockVariableUpdater {

	private static final long serialVersionUID = 100L;

	public DebuggerControlBlockVariableTree(ControlBlock cb) {
		this.cb = cb;
		init();
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {

	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {

	}

	private void init() {
		
		addTreeExpansionListener(this);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(cb
				.getEmcsAcronym().toString());

		// Registering the root under the acronym lets any variable whose scope equals the acronym
		// attach directly to the root instead of getting its own scope node.
		scopeTable.put(cb.getEmcsAcronym().toString(), root);
		
		cbVarTreeModel = new DefaultTreeModel(root);
		setModel(cbVarTreeModel);
		
		setShowsRootHandles(true);
		setCellRenderer(new ControlBlockVariableTreeCellRenderer());
		// The editor is handed this tree, which implements ControlBlockVariableUpdater.
		setCellEditor(new ControlBlockVariableTreeCellEditor(this));
		setEditable(true);
		
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	public void reload() {

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)cbVarTreeModel.getRoot();
		
		traverseAndReload(root);
	}
	
	private void traverseAndReload(DefaultMutableTreeNode node) {

		TreePath path = new TreePath(cbVarTreeModel.getPathToRoot(node));
		
		// Only collapsed subtrees are reloaded, because reloading an expanded node would collapse
		// its descendants, so expanded nodes are descended into instead. If the root itself is
		// collapsed, the whole model reloads in one call.
		if (this.isExpanded(path)) {
			for (int i = 0; i < node.getChildCount(); i++) {
				traverseAndReload((DefaultMutableTreeNode)node.getChildAt(i));
			}
		}
		else {
			cbVarTreeModel.reload(node);
		}
	}
	
	@Override
	public void updateVariable(DefaultMutableTreeNode node) {
		
	}

	public void loadReservedVariables() {

		// input and output are stored at fixed addresses
		ControlBlockVariable input = cb.internalDataSegment.get(
				new Integer(0));
		ControlBlockVariable output = cb.internalDataSegment.get(
				new Integer(5));

		// Adding these two here is why loadInternalVariables skips them by name.
		addTreeNode(input);
		addTreeNode(output);
	}

	public void loadInternalVariables() {
		
		Set<Map.Entry<Integer, ControlBlockVariable>> set = cb.internalDataSegment.entrySet();
		
		Iterator<Map.Entry<Integer, ControlBlockVariable>> pos = set.iterator();
		
		while(pos.hasNext()) {

			Map.Entry<Integer, ControlBlockVariable> entry = pos.next();
			ControlBlockVariable var = entry.getValue();

			// input and output are left to loadReservedVariables. Indexed array elements are
			// skipped because addTreeNode already adds them as children of their array header.
			if ("input".equals(var.name) || "output".equals(var.name)) {
				continue;
			}

			if (var.isArray && var.arrayIndex >= 0) {
				continue;
			}

			addTreeNode(var);
		}	
	}

	public void loadExternalVariables() {
		
		if (cb.externalDataSegment == null) {
			return;
		}
		
		Set<Map.Entry<String, ControlBlockVariable>> set = cb.externalDataSegment.entrySet();
		
		Iterator<Map.Entry<String, ControlBlockVariable>> pos = set.iterator();
		
		while(pos.hasNext()) {

			Map.Entry<String, ControlBlockVariable> entry = pos.next();
			ControlBlockVariable var = entry.getValue();

			// Setting the scope to the acronym places every external variable directly under the
			// root through scopeTable. Setting wrPriv to true makes the panel draw them black
			// rather than grey.
			var.scope = cb.getEmcsAcronym().toString();
			var.wrPriv = true;

			addTreeNode(var);
		}
		
	}
	
	private void addTreeNode(ControlBlockVariable var) {
		
		DefaultMutableTreeNode varNode = new DefaultMutableTreeNode(var);
		
		// The first variable of a new scope creates a node named after the scope with () appended,
		// attaches it to the root, and becomes its first child.
		if (!scopeTable.containsKey(var.scope)) {

			DefaultMutableTreeNode scopeNode =
				new DefaultMutableTreeNode(var.scope + "()");
			DefaultMutableTreeNode root = scopeTable.get(cb.getEmcsAcronym().toString());
			cbVarTreeModel.insertNodeInto(scopeNode, root, root.getChildCount());
			cbVarTreeModel.insertNodeInto(varNode, scopeNode, scopeNode.getChildCount());
			scopeTable.put(var.scope, scopeNode);	
		}
		else {
			DefaultMutableTreeNode scopeNode = scopeTable.get(var.scope);
			cbVarTreeModel.insertNodeInto(varNode, scopeNode, scopeNode.getChildCount());
		}
		
		// Only an array header, with arrayIndex -1, gets children: one per index from 0 to
		// maxArrayIndex, fetched from the internal data segment by address.
		if (var.isArray && (var.arrayIndex == -1)) {

			int offset = 0;

			for (int i = 0; i <= var.maxArrayIndex; i++) {

				// the calculations below are necessary to
				// determine the indexed address of array elements
				
				switch (var.type) {

				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Elements follow the header in steps of 5 for types 0 to 4 and steps of 7 for
					// types 6 to 14. For a type 1 array at offset 10, elements 0, 1 and 2 are at
					// 15, 20 and 25.
					offset = var.offset + (i + 1) * 5;
					break;

				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					offset = var.offset + (i + 1) * 7;
					break;

				default:
					break;
				}


				ControlBlockVariable arrayMember =
					cb.internalDataSegment.get(new Integer(offset));
				
				cbVarTreeModel.insertNodeInto(
						new DefaultMutableTreeNode(arrayMember),
						varNode,
						varNode.getChildCount());		

			}
		}
	}
	
	private final int
		INTERNAL_VAR_PARAMETER_NUMBER = 5,
		EXTERNAL_VAR_PARAMETER_NUMBER = 5;

	private ControlBlock cb;
	
	private HashMap<String, DefaultMutableTreeNode> scopeTable =
		new HashMap<String, DefaultMutableTreeNode>();
	
	private DefaultTreeModel cbVarTreeModel;
}
