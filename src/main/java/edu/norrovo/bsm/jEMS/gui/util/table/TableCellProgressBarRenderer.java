/*
 * Draws a cell as a progress bar from 0 to 100 with a text overlay when the row's flag is set, and
 * otherwise hands the cell to a new EmcsObjectTypeCellRenderer. The three constructor indexes are
 * model columns read for the same row: a Boolean flag, an Integer value and a String caption. One
 * bar instance is reused for every such cell.
 */
package edu.norrovo.bsm.jEMS.gui.util.table;

import edu.norrovo.bsm.jEMS.model.EmcsObjectTableModel;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableCellProgressBarRenderer extends JProgressBar implements TableCellRenderer{
	
	public TableCellProgressBarRenderer (int valueQueryColumn, int strQueryColumn, 
			int progressColumn, EmcsObjectTableModel model) {
		this.valueQueryColumn = valueQueryColumn;
		this.stringQueryColumn = strQueryColumn;
		this.progressQueryColumn = progressColumn;
		this.model = model;
		setIndeterminate(false);
		setStringPainted(true);
		setMaximum(100);
		setMinimum(0);
	}
	public Component getTableCellRendererComponent(JTable table, Object value, 
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
		// The flag must be a non-null Boolean and the value an Integer, or the casts and unboxing
		// throw.
		Boolean show = (Boolean)model.getValueAt(row, progressQueryColumn);
		if (show.booleanValue()) {
			Object obj = model.getValueAt(row, valueQueryColumn);
			int val = ((Integer)obj).intValue();
			// The bar's model clamps values to its range, so 150 draws a full bar. A null caption
			// makes the bar paint its percentage instead, for example 42%.
			setValue (val);
			String s = (String)model.getValueAt(row, stringQueryColumn);
			setString (s);
			return this;
		} else {
			EmcsObjectTypeCellRenderer renderer = new EmcsObjectTypeCellRenderer(model);
			return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	
	
	
	int valueQueryColumn;
	int stringQueryColumn;
	int progressQueryColumn;
	EmcsObjectTableModel model;
	private static final long serialVersionUID = 7L;
}
