package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is the table model for the report display table.
 *
 */
public class ReportDisplayTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 7L;
	/** Reference to the language resource object */
	private static final ResourceBundle language = ResourceBundle
		.getBundle("edu/norrovo/bsm/jEMS/model/ReportDisplayTableModel");
	/** Column that stores the date and time */
	public static final short COLUMN_DATE_TIME = 0;
	/** Column that stores the sender acronym */
	public static final short COLUMN_SENDER = 1;
	/** Column that stores the severity */
	public static final short COLUMN_SEVERITY = 2;
	/** Column that stores the report string */
	public static final short COLUMN_REPORT = 3;
	/**
	 * Stores the title, width, and alignment values for the table columns.
	 */
	public static final ColumnData columns[] = {
			new ColumnData(language.getString("Date/Time"), 200,
					JLabel.LEFT),
			new ColumnData(language.getString("Sender_Acronym"), 200,
					JLabel.LEFT),
			new ColumnData(language.getString("Severity"), 150,
					JLabel.LEFT),
			new ColumnData(language.getString("Report_String"), 300,
					JLabel.LEFT) };
	/**
	 * The structure that stores the table data
	 */
	protected Vector<TableData> dataVector = new Vector<TableData>();
	/**
	 * Returns the right alignment for the column with the specified number.
	 * 
	 * @param colNum the column for which the alignment is being requested.
	 * @return the column's alignment.
	 */
	public int getColumnAlignmentValue(int colNum)
	{
		return columns[colNum].alignment;
	}

	/**
	 * Returns the horizontal pixel size for the column with the specified
	 * number.
	 * 
	 * @param colNum the column for which the horizontal pixel size is being
	 *            requested.
	 * @return the horizontal pixel size of the column.
	 */
	public int getColumnWidthValue(int colNum)
	{
		return columns[colNum].width;
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	/**
	 * Returns the title of the column with the specified number.
	 * 
	 * @param colNum the column for which the name is being requested.
	 * @return the column's title.
	 */
	public String getColumnName(int colNum)
	{
		return columns[colNum].title;
	}

	public int getRowCount()
	{
		if (dataVector == null)
			return 0;
		return dataVector.size();
	}

	public boolean isCellEditable(int rowNum, int colNum)
	{
		return false;
	}

	public Object getValueAt(int rowNum, int colNum)
	{
		// Check if row/column are in bounds.
		if (rowNum < 0 || rowNum >= getRowCount())
			return "";
		// Get the row to pull data from.
		TableData row = dataVector.elementAt(rowNum);
		// Create the Date and Time for the reporting time.
		int year = row.cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added for display.
		int month = row.cal.get(Calendar.MONTH);
		month += 1;
		int date = row.cal.get(Calendar.DATE);
		int hour = row.cal.get(Calendar.HOUR_OF_DAY);
		int minute = row.cal.get(Calendar.MINUTE);
		int second = row.cal.get(Calendar.SECOND);

		// Create the zero place holders for the time values.
		String strYear = (year < 10) ? "0" + new Long(year).toString()
				: new Long(year).toString();
		String strMonth = (month < 10) ? "0" + new Long(month).toString()
				: new Long(month).toString();
		String strDay = (date < 10) ? "0" + new Long(date).toString()
				: new Long(date).toString();
		String strHour = (hour < 10) ? "0" + new Long(hour).toString()
				: new Long(hour).toString();
		String strMinute = (minute < 10) ? "0" + new Long(minute).toString()
				: new Long(minute).toString();
		String strSecond = (second < 10) ? "0" + new Long(second).toString()
				: new Long(second).toString();

		// Assemble the Date and Time strings.
		String dateTime = strYear + "/" + strMonth + "/" + strDay + " ";
		dateTime += strHour + ":" + strMinute + ":" + strSecond;

		// Return the column data.
		switch (colNum)
		{
		case COLUMN_DATE_TIME:
			return dateTime;
		case COLUMN_SENDER:
			return row.sender;
		case COLUMN_SEVERITY:
			return row.severity;
		case COLUMN_REPORT:
			return row.reportStr;
		}
		return "";
	}

	/******************************************************************************
	 * Method : addReport(String, String, String, String, int, String)
	 * Purpose : Stores the passed report data as a new row in the data vector.
	 * @param date The date as a string
	 * @param time The time as a string
	 * @param strSeverity The severity as a string
	 * @param numericSeverity The severity as a number
	 * @param alertMsg The alert message
	 * @param senderStr The sender name
	 *
	 *****************************************************************************/
	public void addReport(String date, String time, String senderStr,
			String strSeverity, int numericSeverity, String alertMsg)
	{
		TableData data = new TableData(date, time, senderStr, strSeverity,
				numericSeverity, alertMsg);
		// No table event is fired here, so the caller must notify listeners of the new row.
		dataVector.addElement(data);
	}


	/******************************************************************************
	 * Method : removeTopRow()
	 * Purpose : Removes the top most (oldest) row in the table
	 *
	 *****************************************************************************/
	public void removeTopRow()
	{
		// Row 0 is the oldest because addReport always appends to the end.
		if (dataVector.isEmpty() == true)
			return;
		dataVector.remove(0);
		this.fireTableRowsDeleted(0, 0);
	}
	
	/******************************************************************************
	 * Method : getTopRowTime()
	 * Purpose : Returns the time value of the top most (oldest) row in the table
	 *
	 *****************************************************************************/
	public double getTopRowTime()
	{
		// An empty table returns 0 instead of a time.
		if (dataVector.isEmpty() == true)
			return 0;		
		TableData topRow = dataVector.elementAt(0);
		// Epoch milliseconds, in the default time zone, widened to double.
		return (double)topRow.cal.getTimeInMillis();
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

	/**
	 * Structure for individual table data rows.
	 * 
	 */
	protected class TableData
	{
		/** The numeric severity of the report. */
		protected int numericSeverity;
		String severity;
		String sender;
		String reportStr;
		GregorianCalendar cal;
		/**
		 * The class constructor.
		 * 
		 * @param date the date as "year-month-day"
		 * @param time the time as "hour:minute:second"
		 * @param senderStr the sender name
		 * @param sev the severity as a string
		 * @param numSev the severity as a number
		 * @param repStr the report string
		 */
		public TableData(String date, String time, String senderStr,
				String sev, int numSev, String repStr)
		{
			numericSeverity = numSev;
			severity = sev;
			reportStr = repStr;
			ArrayList<String> dateList = new ArrayList<String>();
			ArrayList<String> timeList = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(date, "-");
			while (st.hasMoreTokens())
			{
				dateList.add(st.nextToken());
			}
			st = new StringTokenizer(time, ":");
			while (st.hasMoreTokens())
			{
				timeList.add(st.nextToken());
			}
			// Month is shifted to zero-based for GregorianCalendar. Fewer than three date or time
			// parts throws IndexOutOfBoundsException, and a non-numeric part throws
			// NumberFormatException.
			cal = new GregorianCalendar(Integer.parseInt(dateList.get(0)),
					Integer.parseInt(dateList.get(1)) - 1, Integer.parseInt(dateList.get(2)), Integer
							.parseInt(timeList.get(0)), Integer
							.parseInt(timeList.get(1)), Integer
							.parseInt(timeList.get(2)));
			sender = senderStr;

		}
	}
	
	/**
	 * The severity thresholds
	 */
	protected int lowSeverity = ConstantTable
		.reverseLookup("SEVERITY_LOW");
	protected int mediumSeverity = ConstantTable
		.reverseLookup("SEVERITY_MEDIUM");
	protected int highSeverity = ConstantTable
		.reverseLookup("SEVERITY_HIGH");
	protected int lifeSafetySeverity = ConstantTable
		.reverseLookup("SEVERITY_LIFE_SAFETY");
	
	
	public DefaultTableCellRenderer getEmcsCellRenderer()
	{
		return new EmcsTableCellRenderer();
	};
	/**
	 * Inner class to manipulate the table cell
	 */
	private class EmcsTableCellRenderer extends
		DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 7L;
		/** Reference of the ObjectsTable singeleton instance */
		ObjectsTable objTable = ObjectsTable.instance();
		/** Reference to the ConstantTable instance */
		ConstantTable constTab = ConstantTable.instance();
		/**
		 * Class constructor
		 */
		public EmcsTableCellRenderer()
		{
			super();
		}
		/**
		 * @param table		is a reference to the table on which the renderer
		 * will run.
		 * @param value		is the value of the cell being renderered.
		 * @param isSelected	of true, indicates that the cell is currently
		 * selected.
		 * @param hasFocus	if true, indicates that the cell currently has focus.
		 * @param row		is the row number of the cell that is being rendered.
		 * @param column	is the column number of the cell that is being rendered.
		 */
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
		{
			// Create a color to be used for selected row backgrounds.
			Color selectedColor = new Color(204, 204, 255);
			// Create a color to be used for alternating row backgrounds.
			Color veryLightGray = new Color(225, 225, 225);
			// Get a reference to the renderer.
			Component renderer = super
				.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			// Modify the backgrounds of alterate rows for easier readability.
			if (row % 2 == 0)
			{
				renderer.setBackground(isSelected ? selectedColor : Color.white);
			}
			else
			{
				renderer
					.setBackground(isSelected ? selectedColor : veryLightGray);
			}

			// The view row is used as the model index, which holds only while the table is neither
			// sorted nor filtered.
			int sevNum = ((ReportDisplayTableModel) table.getModel()).dataVector.get(row).numericSeverity;
			// Modify the foreground color of the row according to the report severity
			if(sevNum >= ((ReportDisplayTableModel) table.getModel()).lifeSafetySeverity)
			{
				renderer.setForeground(Color.red);
			}
			else if(sevNum >= ((ReportDisplayTableModel) table.getModel()).highSeverity)
			{				
				// Orange for high severity.
				renderer.setForeground(new Color(255,102,0)); // orange
			}
			else if(sevNum >= ((ReportDisplayTableModel) table.getModel()).mediumSeverity)
			{
				renderer.setForeground(Color.blue);
			}
			else if(sevNum >= ((ReportDisplayTableModel) table.getModel()).lowSeverity)
			{
				// Dull green for low severity.
				renderer.setForeground(new Color(0,128,0)); //dull green
			}
			else
			{
				renderer.setForeground(Color.black);
			}

			return renderer;
		}
	}
}
