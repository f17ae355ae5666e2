package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The purpose of this class is to create a table model for the Object plot
 * settings tables.
 * 
 */
public class ObjectPlotSettingsTableModel extends EmcsObjectTableModel
{

	private static final long serialVersionUID = 7L;
	private static final ResourceBundle language = ResourceBundle
			.getBundle("edu/norrovo/bsm/jEMS/model/ObjectPlotSettingsTableModel");
	private static final Logger log = Logger
			.getLogger(ObjectPlotSettingsTableModel.class.getName());

	static
	{
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
				UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * The constructor.
	 * @param numberOfPlots
	 * 		The number of plots on the graph that may be configured.
	 */
	public ObjectPlotSettingsTableModel(int numberOfPlots)
	{
		// The row count is fixed here; rows are numbered from 1, so row index i holds plot i + 1.
		this.numberOfPlots = numberOfPlots;
		// Initialize column info.
		initColumns();

		// Initialize all rows
		for (int i = 0; i < this.numberOfPlots; i++)
			dataVector.add(new RowData(i + 1));
	}

	public int getColumnCount()
	{
		return columnVector.size();
	}

	public int getRowCount()
	{
		if (dataVector == null)
			return 0;
		return dataVector.size();
	}

	public int getColumnAlignment(int colNum)
	{
		ColumnData col = columnVector.get(colNum);
		return col.alignment;
	}

	public int getColumnWidth(int colNum)
	{
		ColumnData col = columnVector.get(colNum);
		return col.width;
	}

	/**
	 * Values come back as display strings for number, base and range, but as a Boolean for
	 * autoscale, so callers must cast by column.
	 */
	public Object getValueAt(int nRow, int nCol)
	{
		// Check if row/column are in bounds.
		if (nRow < 0 || nRow >= getRowCount())
			return "";
		// Get the row to pull data from.
		RowData row = dataVector.elementAt(nRow);
		switch (nCol)
		{
		case COLUMN_PLOT_NUMBER:
			return Integer.toString(row.plotNumber);
		case COLUMN_PLOT_NAME:
			return row.plotName;
		case COLUMN_AUTOSCALE:
			return row.autoScale;
		case COLUMN_BASE:
			return Double.toString(row.base);
		case COLUMN_RANGE:
			return Double.toString(row.range);
		}
		return "";
	}

	/**
	 * Base and range are parsed as float and widened into the double fields, so edits lose
	 * precision past float.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		RowData row = dataVector.elementAt(rowIndex);
		try
		{
			switch (columnIndex)
			{
			// The cast assumes the editor hands back a String; a non-String value throws
			// ClassCastException, which is not caught here.
			case COLUMN_PLOT_NUMBER:
				row.plotNumber = Integer.parseInt((String) aValue);
				break;
			case COLUMN_PLOT_NAME:
				row.plotName = (String) aValue;
				break;
			case COLUMN_AUTOSCALE:
				row.autoScale = new Boolean(((Boolean) aValue).booleanValue());
				break;
			case COLUMN_BASE:
				row.base = Float.parseFloat((String) aValue);
				break;
			case COLUMN_RANGE:
				row.range = Float.parseFloat((String) aValue);
				break;
			}
		}
		catch (NumberFormatException ex)
		{
			log.error("NumberFormatException caught", ex.getCause());
		}
		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * rowIndex is not bounds-checked here, unlike getValueAt, so an out-of-range row throws.
	 */
	public boolean isCellEditable(int nRow, int nCol)
	{
		RowData row = dataVector.elementAt(nRow);
		switch (nCol)
		{
		case COLUMN_PLOT_NUMBER:
			return false;
		case COLUMN_PLOT_NAME:
		case COLUMN_AUTOSCALE:
			return true;
		case COLUMN_BASE:
		case COLUMN_RANGE:
			// Base and range can only be edited while autoscale is off.
			if (row.autoScale == true)
				return false;
			else
				return true;

		}
		return false;
	}

	public String getColumnName(int column)
	{
		return columnVector.get(column).title;
	}

	/**
	 * Reads row 0 to find the type, so with zero plots every column reports String, since
	 * getValueAt then returns "".
	 */
	public Class<?> getColumnClass(int c)
	{
		return getValueAt(0, c).getClass();
	}

	/**
	 * Size method.
	 * 
	 * @return
	 * 		The size of the data vector.
	 */
	public int size()
	{
		return (dataVector.size());
	}

	/**
	 * Method to return if a given plot is set to be autoscaled.
	 * @param plotNumber
	 * 		The plot for which the autoscale value is being required.
	 * @return
	 * 		A boolean value true if plot is set to autoscale, false otherwise.
	 */
	public boolean isPlotAutoScaled(int plotNumber)
	{
		// plotNumber is 1-based. An out-of-range plot yields "" from getValueAt, and this cast
		// then throws ClassCastException.
		return (Boolean) getValueAt(plotNumber - 1, COLUMN_AUTOSCALE);
	}

	/**
	 * Method to get the base value for a given plot.
	 * @param plotNumber
	 * 		The plot for which the base value is being required.
	 * @return
	 * 		The base value for that plot.
	 */
	public double getScaleBase(int plotNumber)
	{
		// Round trip through the display string from getValueAt; an out-of-range plot gives "",
		// which fails to parse and falls back to 0.
		String s = (String) getValueAt(plotNumber - 1, COLUMN_BASE);
		double d;
		try
		{
			d = Double.parseDouble(s);
		}
		catch (NumberFormatException ex)
		{
			log.error("NumberFormatException caught", ex.getCause());
			d = 0;
		}
		return d;
	}

	/**
	 * Method to get the range value for a give plot.
	 * 
	 * @param plotNumber
	 *            The plot for which the range value is being required.
	 * @return The range value for that plot.
	 */
	public double getScaleRange(int plotNumber)
	{
		String s = (String) getValueAt(plotNumber - 1, COLUMN_RANGE);
		double d;
		try
		{
			d = Double.parseDouble(s);
		}
		catch (NumberFormatException ex)
		{
			log.error("NumberFormatException caught", ex.getCause());
			d = 0;
		}
		return d;
	}

	public String getPlotTitle(int plotNumber)
	{
		// An out-of-range plot returns the empty string rather than null.
		return (String) getValueAt(plotNumber - 1, COLUMN_PLOT_NAME);
	}

	/**
	 * This method returns the plot number for the passed title. However, if the
	 * title is not found, it will return 0
	 * @param plotTitle
	 * 		The plot title that is passed.
	 * @return
	 * 		The plot number.
	 */
	public int getPlotNumber(String plotTitle)
	{
		// Returns the first match, so duplicate names resolve to the lowest plot number; 0 means
		// not found.
		for (int i = 0; i < dataVector.size(); i++)
		{
			RowData row = dataVector.get(i);
			if(row.plotName.equals(plotTitle))
			{
				return i + 1;
			}
		}

		return 0;
	}
	
	/**
	 * Each RowData is copied, so edits to a cell in one model do not show in the other.
	 */
	public Object clone()
	{
		// The constructor builds fresh rows and columns that are then replaced by the copied
		// vectors below.
		ObjectPlotSettingsTableModel newModel = new ObjectPlotSettingsTableModel(numberOfPlots);
		newModel.dataVector = new Vector<RowData>();
		for (RowData row : dataVector)
		{
			RowData copy = newModel.new RowData(row.plotNumber);
			copy.plotName = row.plotName;
			copy.autoScale = row.autoScale;
			copy.base = row.base;
			copy.range = row.range;
			newModel.dataVector.add(copy);
		}
		newModel.columnVector = (Vector<ColumnData>)columnVector.clone();
		
		return newModel;
	}

	/** Member that stores the data of the table */
	public Vector<RowData> dataVector = new Vector<RowData>();

	public Vector<ColumnData> columnVector = new Vector<ColumnData>();

	/** The number of rows in the table */
	private int numberOfPlots;
	/******************************************************************************
	 * Method : addEmcsObject(EmcsObject) Purpose : This method does nothing and
	 * is only here to override the parent method.
	 * @param sourceObject
	 *            The object to parse data from
	 *            
	 *****************************************************************************/
	public void addEmcsObject(EmcsObject sourceObject)
	{

	}


	/**
	 * This model holds no objects, so this always returns null.
	 * @param row
	 * @return null
	 */
	public EmcsObject getEmcsObject(int row)
	{
		return null;
	}

	/**
	 * Method : setObjectErrorFlag(int, boolean)
	 * This method does nothing in this model.
	 * 
	 * @param rowNumber
	 *            The row number to set the flag for
	 * @param flagValue
	 *            Wether or not it is in an error condition <br>
	 *            <b>true</b> Indicates an error <br>
	 *            <b>false</b> Indicates no error.
	 */
	public void setObjectErrorFlag(int rowNumber, boolean flagValue)
	{
	}
	
	private class RowData
	{
		int plotNumber;
		String plotName;
		/**
		 * New plots start autoscaled, which keeps base and range read-only until it is turned off.
		 */
		Boolean autoScale = true;
		double base = 0.0;
		double range = 0.0;

		public RowData(int plotNumber)
		{
			this.plotNumber = plotNumber;
			this.plotName = Integer.toString(plotNumber);
		}
	}

	private class ColumnData
	{
		public String title;
		public int width;
		public int alignment;

		public ColumnData(String title, int width, int alignment)
		{
			this.title = title;
			this.width = width;
			this.alignment = alignment;
		}
	}

	/**
	 * Each add uses the column constant as its index, so the constants must run 0..4 in this
	 * order.
	 */
	private void initColumns()
	{
		columnVector.add(COLUMN_PLOT_NUMBER, new ColumnData("", 50,
				JLabel.CENTER));
		columnVector.add(COLUMN_PLOT_NAME, new ColumnData(language
				.getString("Plot_Name"), 150, JLabel.LEFT));
		columnVector.add(COLUMN_AUTOSCALE, new ColumnData(language
				.getString("AutoScale"), 70, JLabel.CENTER));
		columnVector.add(COLUMN_BASE, new ColumnData(language
				.getString("Y-Axis_Base"), 100, JLabel.LEFT));
		columnVector.add(COLUMN_RANGE, new ColumnData(language
				.getString("Y-Axis_Range"), 100, JLabel.LEFT));

	}

	/**
	 * Sum of the fixed widths: 50+150+70+100+100 = 470.
	 */
	public int getPreferredTableWidth()
	{
		int totalWidth = 0;
		for (int i = 0; i < columnVector.size(); i++)
		{
			ColumnData col = columnVector.get(i);
			totalWidth += col.width;
		}
		return totalWidth;
	}

	/** Column that stores the plot number */
	public static final int COLUMN_PLOT_NUMBER = 0;
	/** Column that stores the plot title */
	public static final int COLUMN_PLOT_NAME = 1;
	/** Column that stores the autoscale flag */
	public static final int COLUMN_AUTOSCALE = 2;
	/** Column that stores the base value */
	public static final int COLUMN_BASE = 3;
	/** Column that stores the range value */
	public static final int COLUMN_RANGE = 4;
}
