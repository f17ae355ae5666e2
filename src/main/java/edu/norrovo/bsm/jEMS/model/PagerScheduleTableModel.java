package edu.norrovo.bsm.jEMS.model;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.table.AbstractTableModel;

public class PagerScheduleTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 7L;
	/** Column that stores the start hour */
	public static final short COLUMN_START_HOUR = 0;
	/** Column that stores the start minute */
	public static final short COLUMN_START_MINUTE = 1;
	/** Column that stores the end hour */
	public static final short COLUMN_END_HOUR = 2;
	/** Column that stores the end minute */
	public static final short COLUMN_END_MINUTE = 3;
	/**
	 * Stores the title, width, and alignment values for the table columns.
	 */
	public static final ColumnData columns[] = {
			new ColumnData("Start Hour", 100, JLabel.LEFT),
			new ColumnData("Start Minute", 100, JLabel.LEFT),
			new ColumnData("End Hour", 100, JLabel.LEFT),
			new ColumnData("End Minute", 100, JLabel.LEFT) };
	/**
	 * The structure that stores the table data
	 */
	ArrayList<TableData> dataList = new ArrayList<TableData>();

	public PagerScheduleTableModel()
	{
		super();
	}

	/**
	 * Only one column and one row are reported, even though four column constants exist and addNew
	 * can grow dataList.
	 */
	@Override
	public int getColumnCount()
	{
		return 1;
	}

	@Override
	public int getRowCount()
	{
		return 1;
	}

	/**
	 * Rows not yet present in dataList, such as before addNew has been called, return an empty
	 * string.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Check if row/column are in bounds.
		if (rowIndex < 0 || rowIndex >= getRowCount() || rowIndex >= dataList.size())
			return "";
		// Get the row to pull data from.
		TableData row = dataList.get(rowIndex);
		// Get the value to set the column data to based on the column passed to
		// the method.
		switch (columnIndex)
		{
		case COLUMN_START_HOUR:
			// Returns the JSpinner component itself, not its value.
			return row.sHour;
		case COLUMN_START_MINUTE:
			return row.sMin;
		case COLUMN_END_HOUR:
			return row.eHour;
		case COLUMN_END_MINUTE:
			return row.eMin;
		}
		return "";
	}

	/******************************************************************************
	 * Method : addNew()
	 * Purpose : Adds a new row of spinners to the table.
	 *
	 *****************************************************************************/
	public void addNew()
	{			
		dataList.add(new TableData());
		fireTableDataChanged();
	}
	
	/**
	 * Stores the data for the tables columns.
	 */
	private static class ColumnData
	{
		/** The title of the column. */
		public String title;
		/** The width of the column. */
		public int width;
		/** The text alignment of the column. */
		public int alignment;

		public ColumnData(String title, int width, int alignment)
		{
			this.title = title;
			this.width = width;
			this.alignment = alignment;
		}
	}
	
	private class TableData
	{
		JSpinner sHour = new JSpinner();
		JSpinner sMin;
		JSpinner eHour = new JSpinner();
		JSpinner eMin = new JSpinner();
		
		public TableData()
		{
			sMin = new JSpinner();
		}
	}
}
