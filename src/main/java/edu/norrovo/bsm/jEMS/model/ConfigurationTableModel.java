package edu.norrovo.bsm.jEMS.model;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLParse;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.ConfigurationFrame;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Data model for configuration table 
 */

public class ConfigurationTableModel extends AbstractTableModel 
{
	private static final long serialVersionUID = 7L;

	// build logger for this object
	private static final Logger log = Logger.getLogger (ConfigurationTableModel.class.getName() );
	static {
		log.setLevel (Level.toLevel (UserSettings.instance().getUserSetting (UserSettings.SettingItem.LOGGING_LEVEL) ) );
	}

	// build language pack for this object
	private static final ResourceBundle language = ResourceBundle.getBundle( "edu/norrovo/bsm/jEMS/model/ConfigurationTableModel" );

	// the data
 	Vector <ParameterInfo> ParameterNames = new Vector<ParameterInfo>();	// all possible parameter names to be shown in table
 	/**
 	 * Shared by every instance of this model because it is static; it is set only when the schema
 	 * reply arrives, so the table shows no rows until then.
 	 */
 	static int rowCount = 0;		// rows in table (number of parametrs found)
	public int sortColumn;			// which column to sort
	public boolean sortAsc = true; // sort ascending/descending true/false
	/**
	 * Column titles, widths and alignment for the grid; ColumnsCount and getPreferredTableWidth
	 * both derive from this array, so adding an entry here adds a column.
	 */
	public static final ConstantHelpTableModel.ColumnData columns[] =
	{
		new ConstantHelpTableModel.ColumnData (language.getString("Name" ), 30, 2 ),
		new ConstantHelpTableModel.ColumnData (language.getString("Value" ), 15, 2 ),
		new ConstantHelpTableModel.ColumnData (language.getString("Description" ), 50, 2 ),
	};
	protected int ColumnsCount = columns.length;
	
	protected JTable table;
	protected ConfigurationFrame frame;
	public String buildingAcro;		// building acronym main.middle.bottom
	
	protected Session thisSession;
	
	/**
	 * Class version of real table columns
	 */
	public class ParameterInfo {
	      public String ParameterName="";
	      String ParameterValue="";
	      String ParameterFormat="";
	      String Description="";
	      int numericPrecision=0;
	      int numericScale=0;
	      int charMaxLength=0;
	      
		public Object clone() 
	  // deep copy
		{ParameterInfo cloned = new ParameterInfo(); 
		  cloned.ParameterName = this.ParameterName;
		  cloned.ParameterValue = this.ParameterValue;
		  cloned.ParameterFormat = this.ParameterFormat;
		  cloned.Description = this.Description;
		  cloned.numericPrecision= this.numericPrecision;
		  cloned.numericScale = this.numericScale;
		  cloned.charMaxLength = this.charMaxLength;
		  return cloned;
		}       
	      
	}
	/**
	 * Setup this table. Accepts references to table it is displayed in
	 * and parent of table
	 * @param table		JTable in which model is used/displayed
	 * @param frame	Frame that has table in it
	 */
	public ConfigurationTableModel(JTable table, ConfigurationFrame frame)
	{
		this.table = table;
		this.frame = frame;
	}

	/**
	 * Get a value from the parameter vector for the table 
	 * @param	row	Which parameter row to get 
	 * @param	column Which column to get 
	 * @return  Value of field requested
	 */
	public Object getValueAt(int row, int column)
	{
		Object z = 0;
		ParameterInfo workRow = new ParameterInfo();
		try
		{workRow = this.ParameterNames.elementAt(row);}
		catch (ArrayIndexOutOfBoundsException ex)
		{ log.error("ArrayIndexOutOfBoundsException caught", ex.getCause() );
			return z;
		}
		
		switch(column)
		{
		case 0 : z = workRow.ParameterName; break;
		case 1 : z = workRow.ParameterValue; break;
		case 2 : z = workRow.Description; break;
		}
		return z;
	}
	public static final short PARAMETER_NAME 	= 0;
	public static final short PARAMETER_VALUE = 1;
	/**
	 * Shares index 1 with PARAMETER_VALUE because the schema reply holds the format in slot 1,
	 * while the data reply holds the value there.
	 */
	public static final short PARAMETER_FORMAT = 1; // note same array index as parameter value, different time
	// sql parameter format
	public static final short NUMERIC_PRECISION = 2;
     public static final short NUMERIC_SCALE = 3;
     public static final short CHARACTER_MAXIMIM_LENGTH = 4;
     public static final short COLUMN_COMMENT = 5;

	// results of format check
	public static final short FORMAT_OK = 0;
	public static final short FORMAT_INVALID = 1;
	public static final short FORMAT_DATA_LOSS = 2;
     
	/**
	 * Allows editing of the Value column. When a new value is
	 * entered, its format is checked and the new value is written to the database
	 * @param value	New value in cell
	 * @param row	Which row in table
	 * @param column	which column in table
	 */
	public void setValueAt(Object value, int row, int column)
	{
		ParameterInfo workRow = this.ParameterNames.elementAt(row);
		// A value too long for a text column (code 2) or unparsable as a number (code 1) is
		// rejected here, before the row or database is touched.
		byte formatCondition = CheckFormatOK (value.toString(), workRow);
		switch (formatCondition)
		{
			case FORMAT_INVALID :
					ErrorDialog.showErrorMessage( language.getString("Invalid_Data_Format") );
					return;
			case FORMAT_DATA_LOSS :
					ErrorDialog.showErrorMessage( language.getString("Invalid_Data_Format") );
					return;
		}
		
		// The cast assumes the editor hands back a String; any other type would throw here after
		// the format check has passed.
		workRow.ParameterValue = (String) value;
		this.ParameterNames.setElementAt (workRow, row);

		/*
		 * request to change parameter value and write it back 
		 */
		Packet req = new Packet();
		// create and send request to set parameter value
		String sql = SQLFormatterManager.instance().createUpdateEMCSConfigQuery ( workRow.ParameterName, workRow.ParameterFormat, 
						workRow.ParameterValue, 
						frame.fieldComputerObjID.getObjIdTop(),frame.fieldComputerObjID.getObjIdMiddle(),frame.fieldComputerObjID.getObjIdBottom() );
		// The attribute, target object and command numbers follow the same pattern as the load
		// requests below, so the proxy treats this as an SQL update.
		req.putAttribute (AttributeTags.makeTriple ((short) 64) );
		req.putSTRING (sql);
		thisSession = Session.instance();
		req.to = new EmcsObjectID(100, 10, 0);
		req.from = thisSession.userObjID;
		req.cmd = Protocol.SQL_READ;		// "CLIENT_SQL_PROXY_REQUEST";
		new SQLProxySession().sendPacket (req, new ResponseHandler() {
				  public void handleResponse(Packet packet)
				  {
					  // Only reply command 109 counts as success; anything else is shown to the
					  // user, but the table row has already been changed locally by then.
					  if(packet.cmd != 109) {
						  ErrorDialog.showErrorMessage(packet);
						  return;
					  }
				  }
		});

		// Repaints the edited row right away, without waiting for the database reply.
		this.fireTableRowsUpdated (row, row);

		return;
	}

	/**
	 * Returns total rows in table
	 * @return	Number of current rows in table
	 */
	public int getRowCount ()
	{
		// Comes from the shared static count set by the schema reply, not from the size of
		// ParameterNames.
		return rowCount;
	}	

	/**
	 * Returns number of columns in table (in GUI)
	 */
	public int getColumnCount()
	{
		return ColumnsCount;	
	}


	/**
	 * Returns the width of the column requested
	 */
	public int getColumnWidth(int colNum)
	{
		int result = 0;
		ConstantHelpTableModel.ColumnData col;
		col = columns[colNum];
		result = col.width;
		return result;
	}   	
	
	/**
	 * Returns the title of the column requested
	 */
	public   String getColumnName(int colNum)
	{
		String result;
		ConstantHelpTableModel.ColumnData col;
		col = columns[colNum];
		result = col.title;
		return result;
	}      	
	
	/**
	 * Calculate the total width (in pixels) needed to display this table. Used to
	 * display GUI table of correct size.
	 *
	 * 
 	 * @return	Width (in pixels) of table as totaled by using column width info
	 */
	public int getPreferredTableWidth ()
	{
		int totalWidth = 0;
		ConstantHelpTableModel.ColumnData col;
		for (int i = 0; i < columns.length; i++)
		{
			col = columns[i];
			totalWidth += col.width;
		}
		return totalWidth;
	}


/**
  * Get  parameter names and from EMCS object (device) . These are to be used as keys to retrieve values from these config
  * names and descriptions come from common.config_names
  */
public void getConfigurationData()
	{
	// now get parameter names and format to key ? data from
	loadParameterNames();
	// after exits, gui table should be loaded
	}
	
	/**
	 * Builds one ParameterInfo per column reported by the schema query, then chains into
	 * loadParameterData from the reply handler. The data query depends on ParameterNames being
	 * filled, which is why the two run in this order.
	 */
	private synchronized void loadParameterNames() {
		 	final int parameter_name_index=0;
	     	final int parameter_format_index=1;
	     	final int numericPrecisionIndex=2; 
	     	final int numericScaleIndex=3; 
	     	final int charMaxLengthIndex=4; 
	     	final int descriptioncolumnIndex = 5;
	     	ParameterInfo workParameter = new ParameterInfo();
			Packet req = new Packet();
			// create and send request
			String sql = SQLFormatterManager.instance().createGetEMCSSchemaQuery();
			req.putAttribute (AttributeTags.makeTriple ((short) 64) );
			req.putSTRING (sql);
			thisSession = Session.instance();
			req.to = new EmcsObjectID(100, 10, 0);
			req.from = thisSession.userObjID;
			req.cmd = Protocol.SQL_READ;		// "CLIENT_SQL_PROXY_REQUEST";
			new SQLProxySession().sendPacket (req, new ResponseHandler() {
					  public void handleResponse(Packet packet)
					  {
						  if(packet.cmd != 109) {
							  ErrorDialog.showErrorMessage(packet);
							    return;
						  }
						  if(packet.length < 1) {
								return;
						  }
				 			try { // parse reply
				 				Vector resultSet = SQLParse.parseSqlResponse (packet);
				 				// Each schema result row describes one configuration column; for
				 				// example, 12 rows give a table of 12 parameters.
				 				rowCount = resultSet.size();	// how many columns found
				 				for (int i=0;i < resultSet.size(); i++)
				 					{ParameterInfo workRow = new ParameterInfo();
				 					   Vector<String> rowValues = SQLParse.parseSqlRow ((String)resultSet.get(i));
				 					   workRow.ParameterName = rowValues.get(parameter_name_index); 
				 					   workRow.ParameterFormat = rowValues.get(parameter_format_index);
				 					   // An empty precision, scale or length field becomes 0. A
				 					   // non-numeric value would throw NumberFormatException,
				 					   // which is not caught here.
				 					   if (rowValues.get(numericPrecisionIndex).length() >0)
				 						   workRow.numericPrecision = Integer.parseInt(rowValues.get(numericPrecisionIndex));
				 					   else workRow.numericPrecision=0;
				 					   if (rowValues.get(numericScaleIndex).length() >0)
				 						   workRow.numericScale = Integer.parseInt(rowValues.get(numericScaleIndex));
				 					   else workRow.numericScale=0;
				 					   if (rowValues.get(charMaxLengthIndex).length() >0)
				 						   workRow.charMaxLength = Integer.parseInt(rowValues.get(charMaxLengthIndex));
				 					   else workRow.charMaxLength = 0;
				 					   if (rowValues.get(descriptioncolumnIndex).length() >0)
				 						   workRow.Description = rowValues.get(descriptioncolumnIndex);
				 					   else workRow.Description = "" ;
				 				// Rows are appended and the vector is never cleared, so calling
				 				// getConfigurationData twice would duplicate the parameters.
				 				ParameterNames.addElement (workRow);
				 				}
				 			}
				 			catch (SQLParse.SQLParseException ex)
				 				{
				 					log.error("SQLParseException caught", ex.getCause() );
				 				}

						   // Runs even after a parse error, so the data query may be built from a
						   // partial or empty ParameterNames.
						   loadParameterData();
					  }});
	} 
	
	/**
	 * Load data for parameters using key built from regsitrar object ID
	 * REQUIRES that PARAMETER_NAMES vector has been built earlier.
	 */
	private synchronized void loadParameterData() {
		Packet req = new Packet();
		// create and send request
		String sql = SQLFormatterManager.instance().createGetEMCSDataQuery ( ParameterNames,
				frame.fieldComputerObjID.getObjIdTop(),frame.fieldComputerObjID.getObjIdMiddle(),frame.fieldComputerObjID.getObjIdBottom() );
		req.putAttribute ((short) 69);
		req.putAttribute (AttributeTags.makeTriple ((short) 67) );
		req.putSTRING( "PASSWORD_PLACEHOLDER");
		req.putAttribute (AttributeTags.makeTriple ((short) 64) );
		req.putSTRING (sql);
		req.putAttribute ((short) 69);
		thisSession = Session.instance();
		req.to = new EmcsObjectID(100, 10, 0);
		req.from = thisSession.userObjID;
		req.cmd = Protocol.SQL_READ;		// "CLIENT_SQL_PROXY_REQUEST";
		new SQLProxySession().sendPacket (req, new ResponseHandler() {
				  public void handleResponse(Packet packet)
				  {
					  if(packet.cmd != 109) {
						  ErrorDialog.showErrorMessage(packet);
						    return;
					  }
					  if(packet.length < 1) {
							return;
					  }
			 			try { // parse reply
			 				Vector resultSet = SQLParse.parseSqlResponse (packet);
			 				// first set of columns is key
			 				Vector<String> rowValues = SQLParse.parseSqlRow ((String)resultSet.get(0));
			 				// The reply row has 4 key fields followed by one field per parameter;
			 				// with 3 parameters, i runs 0..6 and fields 4..6 map to parameters
			 				// 0..2.
			 				for (int i=0;i <= ParameterNames.size()+3; i++)
			 					{if (i >= 4)
			 						// go thru all possible parameter values
			 						{ParameterInfo workRow = ParameterNames.elementAt(i-4);	// 1st 4 are key fields
			 						 workRow.ParameterValue = conditionData (rowValues.get(i) );	// copy retrieved data
			 						 ParameterNames.setElementAt (workRow,i-4);	// and update global variable for table
			 						}
			 					else
				 				 // now set title for frame using acronym
			 					{switch(i) 
			 						{case 0 : buildingAcro = rowValues.get(0); break;
			 						// The first four fields are joined with dots to build the
			 						// acronym; the frame title is set only after the fourth field
			 						// is read.
			 						case 1: buildingAcro = buildingAcro + "." + rowValues.get(1); break;
			 						case 2: buildingAcro = buildingAcro + "." + rowValues.get(2); break;
			 						case 3: buildingAcro = buildingAcro + "." + rowValues.get(3);
			 									// now set title which must wait for building acronym
			 									frame.setTitle (language.getString("EMCS_CONFIGURATION_FOR__") + buildingAcro); 
			 					}}}
			 			}
			 			catch (SQLParse.SQLParseException ex)
			 				{
			 					log.error("SQLParseException caught", ex.getCause() );
			 				}
					// Fired even when parsing failed, so the table redraws with whatever rows it
					// currently holds.
					fireTableDataChanged();

				  }});
 	 }
	 

   /**
	 * Allows threads to continue synchronization after responses received
	 */
	private synchronized void releaseWait()
	{
		notify();
	}
	
	
	/**
	 * Replace data returned to a value suitable for display
	 */
	private String conditionData (String inString)
	{
		 // Builds a string of '0' characters the same length as the input, so a value such as
		 // "0000" displays as "0" while "0010" is kept unchanged. An empty input equals its own
		 // zero-length pattern and so also returns "0".
		 char carray[];
		 carray = new char[inString.length()];
		 Arrays.fill(carray, '0');
		 String s = new String(carray); 						// string of all zeros
		 // all zeros is shown as a single 0
		if (inString.equals(s))
		 return "0";
		else return inString;
	}
	
	private byte CheckFormatOK (String inValue, ParameterInfo workRow)

		{// first check for any type of text
		// Text formats are only length-checked; a charMaxLength of 0 from an empty schema field
		// rejects every non-empty value.
		if (workRow.ParameterFormat.equals ("varchar") ||
				workRow.ParameterFormat.equals ("mediumtext") ||
				workRow.ParameterFormat.equals ("longtext") )
				if (inValue.length() > workRow.charMaxLength) return 2;  // text too long for parameter
				
		// All integer formats, bigint included, are checked with Integer.parseInt, so values
		// outside the int range come back as invalid. Formats not listed here pass unchecked.
		if (workRow.ParameterFormat.equals ("tinyint") ||
				workRow.ParameterFormat.equals ("int") ||
				workRow.ParameterFormat.equals ("bigint"))
				 try {Integer.parseInt(inValue);}  // check for valid integer
				 catch (NumberFormatException e) {return 1;}  //not valid integer
		if (workRow.ParameterFormat.equals ("float"))
					 try {Float.parseFloat(inValue);}  // check for valid float
					 catch (NumberFormatException e) {return 1;}  //not valid float
		if (workRow.ParameterFormat.equals ("double"))
		try {Double.parseDouble(inValue);}  // check for valid double
		 catch (NumberFormatException e) {return 1;}  //not valid double
		return 0; // format ok
		}

	/**
	 * Returns true if the cell can be edited by the user
	 * @param	rowNum	Row in table
	 */
	public boolean isCellEditable(int rowNum, int colNum)
	{if (colNum == 1) return true; else return false;
	} 
	


	/**
	 * Sort the data before a refresh 
	 */
	public void sortData()
	{
		// Only the name column (0) sorts; any other sortColumn leaves the order unchanged.
		switch(sortColumn)
    	{
    	case 0:	
        	Collections.sort(ParameterNames, new EMCSComparator (sortColumn, sortAsc));
        	break;
    	}
	}
	
	/**
	 * Returns the current column icon
	 * @param	column Which column to get icon from  
	 * @return  Icon for column
	 */
	public ImageIcon getColumnIcon(int column)
	{
		if (column == sortColumn)
			return (sortAsc ? IconList.ICON_SORT_UP : IconList.ICON_SORT_DOWN);
			else return null;
	}

	/**
	 * Sorting for this table
	 *
	 */
    public class EMCSComparator
    implements Comparator<ParameterInfo>
	{
	    protected int    m_sortCol;
    	    	    protected boolean   m_sortAsc;
    	    	    public EMCSComparator(int sortColumn, boolean sortAsc)
    	    	    {
    	    	        m_sortCol = sortColumn;
    	    	        m_sortAsc = sortAsc;
    	    	    }  
   	    	   	    
		public int compare(ParameterInfo Obj1, ParameterInfo Obj2)
		{   	
    		int result = 0;
    		switch(m_sortCol)
    		{
    		case 0:
    		     result = Obj1.ParameterName.compareTo (Obj2.ParameterName);
    		     break;
    		    
    		}
 	
      	    // Descending order is produced by negating the ascending comparison result.
      	    if (!m_sortAsc)
      		 result = -result;
      	    return result;
		}
	}    	
}
