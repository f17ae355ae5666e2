package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.util.ConstantTable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Display help on the various "Constants" used throughout the JEMS system
 * Constants are divided into "groups" which are used here to build
 * tables containing the names and short description of the constant
 * The following GUI table is built with a width based on columns defined
 */

public class ConstantHelpTableModel
extends AbstractTableModel
{

	private static final long serialVersionUID = 7L;
	
//*****************
// Internal Constant groupings
//	 * @param type	Integer represented by following constants (ex: STATUS)
	public static final int STATUS = 14;
	public static final int USER_STATUS = 15;
	public static final int LOCK_KEY = 16;
	public static final int STATE = 17;
	public static final int REPORT_SEVERITY = 18;
	public static final int UNDEFINED = 19;
/**
 * Setup table helpful display for this object using constants
 * @param type Type of table to build use public definitiosn for this class
 */
public ConstantHelpTableModel (int type)
{
	// The columns are set before the switch, so even an unknown type yields a table with headers
	// and no rows.
	ConstantTable table = ConstantTable.instance();
	this.setColumns();
	switch (type) {
	case STATUS:
		/*
		 * All entity STATUS info
		 */
		int upper = ConstantTable.reverseLookup("USER_STATUS_STOP");	// upper range of values to not be displayed
		int lower = ConstantTable.reverseLookup("USER_STATUS_START");	// lower range
		Vector<String> v = table.lookupConstantNameByRegEx("STATUS*", 10);
		int j=0;
		for (int i=0; i< v.size(); i++) {
			String name = v.elementAt(i);
			// make sure constant is to be displayed
			int index = ConstantTable.reverseLookup(name);
			// Keeps a constant only if its value lies outside the inclusive USER_STATUS
			// start..stop range.
			if (index < lower || index > upper)
			{String description = table.lookupConstantDescription(index);
			ConstantHelpData data = new ConstantHelpData(name,description );
			// j counts only kept entries, so insert positions stay contiguous while some names are
			// skipped.
			this.dataVector.add(j++, data);
		}}
		break;
	case USER_STATUS:
		/*
		 * User STATUS inf
		 */
		v = table.lookupConstantNameByRangeExclusive("USER_STATUS_START","USER_STATUS_STOP" );
		for (int i=0; i< v.size(); i++) {
			String name = v.elementAt(i);
			String description = table.lookupConstantDescription(ConstantTable.reverseLookup(name));
			ConstantHelpData data = new ConstantHelpData(name,description );
			this.dataVector.add(i, data);
		}
		break;
	case LOCK_KEY:
		/*
		 * lock key constants
		 */
		v = table.lookupConstantNameByRegEx("LK*", 10);
		for (int i=0; i< v.size(); i++) {
			String name = v.elementAt(i);
			String description = table.lookupConstantDescription(ConstantTable.reverseLookup(name));
			ConstantHelpData data = new ConstantHelpData(name,description );
			this.dataVector.add(i, data);
		}
		break;
	case STATE:
		//State field for entities
		v = table.lookupConstantNameByRegEx("STATE*", 10);
		for (int i=0; i< v.size(); i++) {
			String name = v.elementAt(i);
			String description = table.lookupConstantDescription(ConstantTable.reverseLookup(name));
			ConstantHelpData data = new ConstantHelpData(name,description );
			this.dataVector.add(i, data);
		}
		break;
	case REPORT_SEVERITY:
		//report severity constants
		v = table.lookupConstantNameByRegEx("SEVERITY*", 10);
		for (int i=0; i< v.size(); i++) {
			String name = v.elementAt(i);
			String description = table.lookupConstantDescription(ConstantTable.reverseLookup(name));
			ConstantHelpData data = new ConstantHelpData(name,description );
			this.dataVector.add(i, data);
		}
		break;
	case UNDEFINED:
		//"Special" constants
		String name = "";
		String description = "";
		int i=0;
		
			name = "UNDEFINED_DATE";description = "Undefined date number";
			ConstantHelpData data = new ConstantHelpData(name,description );
			this.dataVector.add(i++, data);
			
		   name = "UNDEFINED_FLOAT";description = "Undefined floating point number";
			data = new ConstantHelpData(name,description );
			this.dataVector.add(i++, data);
			
			 name = "UNDEFINED_INT";description = "Undefined integer number";
			 data = new ConstantHelpData(name,description );
			this.dataVector.add(i++, data);
			
			 name = "UNDEFINED_BOOL";description = "Undefined boolean number";
			 data = new ConstantHelpData(name,description );
			this.dataVector.add(i++, data);
			
			name = "UNDEFINED_TIME";description = "Undefined time number";
			data = new ConstantHelpData(name,description );
			this.dataVector.add(i++, data);
			
		break;
	}
	
}

/**
 * Returns number of columns our table will have
 */
public int getColumnCount ()
{
	return columnArray.length;
	
}

/**
 * Return the names for the columns for the appropriate table
 */
public String getColumnName (int column)
{
	return columnArray[column].title;
}

/**
 * Return number of rows in this table
 */
public int getRowCount ()
{
	// Guards the call made by the superclass during construction, which happens before the field
	// initializer below has created the vector.
	if (dataVector == null)
		return 0;
		
	return dataVector.size ();
}

/**
 * Returns name of constant, it's description based on row requested
 */
public Object getValueAt (int rowIndex, int columnIndex)
{ // default value for all fields
	
	// Out-of-range rows return a blank instead of throwing, and the same holds for unknown
	// columns.
	if (!(rowIndex >= 0 && rowIndex < this.getRowCount()))
		return "";
	ConstantHelpData data = dataVector.elementAt (rowIndex);
	
	String result = "";// anything not changed in next switch is returned as blank field
	switch(columnIndex) { // now set value based on column requested 
	case 0: result = data.name; break;
	case 1: result = data.description; break;
	}
	return result;	// now returned coded value
}

/**
 * Declared after use but initialized before the constructor body runs, so the constructor can add
 * to it.
 */
private  Vector<ConstantHelpData> dataVector = new Vector<ConstantHelpData>();
private ColumnData[] columnArray;

/**
     * Define the attributes of all possible columns in all tables
     */
    public static class
    ColumnData
    {
    		/**
    		 * Title (Name) of column
    		 */
        public String title;
        /**
         * Width to display
         */
        public int    width;
        /*
         * Holds a constant for alignment
         */
        public int    alignment;

        /**
         * Build each column attributes from given inputs
         * @param t	Title for column
         * @param w	Width in pixels for column
         * @param a	How to align column
         */
        public ColumnData(String t, int w, int a)
        {
            this.title = t;
            this.width   = w;
            this.alignment = a;
        }
    }

    private void setColumns ()
	{
		 // define column names and widths for table
		    columnArray = new ColumnData[]
    		{
    		new ColumnData ("Name", 150, 0),
    			new ColumnData ("Description", 150, 0)};
	}

    
    private class ConstantHelpData
    {
    	String name;
			String description;
			
			/**
			 * Grouping to help hold info for our tables
			 * @param name		Name of constant
			 * @param description	short description of constant
			 */
			public ConstantHelpData(String name, String description)
			{
			   this.name = name;  this.description = description;
			}
    	}


}
// **** end class ConstantHelpTableModel
