package edu.norrovo.bsm.common.gui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Combo box renderer that shows the highlighted item's text as the list's tool tip, so items wider
 * than the popup can still be read.
 */
public class MyComboBoxToolTipRenderer extends BasicComboBoxRenderer {
	private static final long serialVersionUID = 100L;

	@SuppressWarnings("rawtypes")
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			// Index -1 is the combo's own display area, not a popup row, so only a highlighted row
			// in the open list sets the tool tip.
			if (-1 < index) {
				list.setToolTipText(value.toString());
			}
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setFont(list.getFont());
		setText((value == null) ? "" : value.toString());
		return this;
	}
}
