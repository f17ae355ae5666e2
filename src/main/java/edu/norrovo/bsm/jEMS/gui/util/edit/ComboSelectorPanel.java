/*
 * Shows a caption label beside a drop-down of fixed text choices and edits one value as the chosen
 * string. The constructor fills the combo from the given items and selects the first; getValue
 * returns the current choice and setValue selects a matching item. Key listeners are ignored, so a
 * hosting TableCellEditWindow never hears Enter from this panel.
 */
package edu.norrovo.bsm.jEMS.gui.util.edit;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ComboSelectorPanel  extends EditorPanel{
	
	public ComboSelectorPanel (String label, Vector<String> items) {
		initComponents();
		initComboBox (items);
		this.label.setText(label);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private void initComponents() {//GEN-BEGIN:initComponents
		label = new JLabel();
		combo = new JComboBox<String> ();
		
		setLayout(new FlowLayout(FlowLayout.LEFT));
		
		label.setFont(new Font("Dialog", 0, 12));
		label.setForeground(new Color(102, 102, 153));
		add(label);
		
		combo.setAutoscrolls(true);
		add(combo);	
	}//GEN-END:initComponents

	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private void initComboBox (Vector<String> items) {
		for (int i=0;i<items.size();i++) {
			combo.addItem(items.get(i));
		}
		// The items vector must not be empty, because setSelectedIndex(0) on an empty combo throws
		// IllegalArgumentException.
		combo.setSelectedIndex(0);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public Object getValue() {
		return (String)combo.getSelectedItem();
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void setValue(Object value) {
		// The combo is not editable, so a value that equals none of the items leaves the selection
		// as it was.
		combo.setSelectedItem(value);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void addKeyListener (KeyListener listener) {
		// This panel does not require a key listener
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private JLabel label;
	private JComboBox<String> combo;
	private static final long serialVersionUID = 7L;

}
