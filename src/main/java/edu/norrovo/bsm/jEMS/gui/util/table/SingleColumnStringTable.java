/*
 * Shows a list of strings as a one-column, read-only table with centred cells and alternating row
 * colours. An inner model serves rows from a Vector<String>. setStringData replaces that vector
 * and fires a data-changed event so the table re-reads its rows. The single column is built by
 * hand rather than from the model.
 */
package edu.norrovo.bsm.jEMS.gui.util.table;

import edu.norrovo.bsm.common.gui.table.TableCellAlternatingRowRenderer;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A JTable with a single column that is populated by Strings.
 *
 */
public class SingleColumnStringTable extends JTable{
	
	public SingleColumnStringTable (String columnName) {
		model = new TableModel (columnName);
		// This must come before setModel. Otherwise setModel would create a default column from
		// the model, and the hand-made column added below would be a second one.
		setAutoCreateColumnsFromModel(false);
		setModel(model);
		initTableColumn();
	}
	public void setStringData(Vector<String> dataVector) {
		// The caller's vector is kept by reference, not copied. Null is allowed and reads as zero
		// rows.
		model.dataVector = dataVector; 
		model.fireTableDataChanged();
	}
	////////////////////////////////////////////////////////////////////////
	// Private
	private void initTableColumn() {
		DefaultTableCellRenderer renderer = new TableCellAlternatingRowRenderer ();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		// Uses model column 0 with width 100 and a null editor, so the table's default editor
		// would apply; isCellEditable returns false in any case.
		TableColumn column = new TableColumn (0, 100, renderer, null);
		addColumn (column);		
	}
	////////////////////////////////////////////////////////////////////////
	// Private
	private TableModel model;
	////////////////////////////////////////////////////////////////////////
	// TableModel - Inner class
	private class TableModel extends AbstractTableModel{
		public TableModel (String columnName) {
			this.columnName = columnName;
		}
		public int getColumnCount() {
			return 1; // one column
		}
		public int getRowCount() {
			if (dataVector == null) { 
				return 0;
			} else
				return dataVector.size();
		}
		public Object getValueAt (int nRow, int nCol) {
			// Sanity Check 
			if ((nRow < 0) || (nRow >= getRowCount()))
				return "";
	
			return dataVector.get(nRow);
		}
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			dataVector.set(rowIndex, (String)aValue);
			fireTableCellUpdated (rowIndex, columnIndex);
		}
		public boolean isCellEditable (int nRow, int nCol) {
			return false;
		}
		public String getColumnName(int column) {
			return columnName;
		}
		public Class<?> getColumnClass(int c) {
			// With no rows, getValueAt(0, c) returns the empty string, so the column class is
			// still String instead of an error.
			return getValueAt(0, c).getClass();
		}
		public int size() {
			return dataVector.size();
		}
		
		public String columnName;
		public Vector<String> dataVector = new Vector<String>();
		private static final long serialVersionUID = 7L;
	}
	private static final long serialVersionUID = 7L;
}
