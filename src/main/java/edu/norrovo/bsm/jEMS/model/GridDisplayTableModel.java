/*
 * Backs a Swing table of EMCS objects in one of two views: a database view listing each object's
 * type, acronym parts, display sequence and ID, and a field view showing values read live through
 * the Session. getData queries ProfileDB with wildcard acronym parts, filters the hits in
 * refineLookup and builds one row per object, as IconData rows for the database view or
 * FieldRowData rows for the field view. In the field view, getFieldData blanks the requested rows
 * and sends one read request per object, recording each in a registry keyed by object ID. Reply
 * threads look the row up in that registry, and handleFieldReadResponse writes the parsed
 * attributes into the row's columns. In the database view an admin can edit acronym parts and
 * display sequence: setValueAt sees the table editing and passes the value to updateDefinition,
 * which validates it, sends a write and, on success, updates the cached object.
 */
package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectComparator;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.GridDisplayFrame;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.schedule.ScheduleStatus;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.GridDisplayView;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implements TableColumnModelListener so its column count follows columns added to or removed from
 * the view; the width, order and selection callbacks have no effect on the data.
 */
public class GridDisplayTableModel extends EmcsObjectTableModel implements TableColumnModelListener {

	// Data members
	private static final Logger log = Logger.getLogger(GridDisplayTableModel.class.getName());
	private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/model/GridDisplayTableModel";
	/**
	 * Loaded once when the class loads. The column titles in the static arrays below are read from
	 * it at that time, and the message strings are read when they are first needed.
	 */
	private static final ResourceBundle language = ResourceBundle.getBundle(RESOURCE_BUNDLE);
	
	/**
	 * Field-view column indexes, matching positions in fdColumns. The read and display code also
	 * uses the bare numbers for these columns: 2 input, 3 output, 4 state, 5 status, 6 lock, 7 key
	 * and 8 report.
	 */
	public static final short COLUMN_ICON = 0;
	public static final short COLUMN_ACRONYM = 1;
	public static final short COLUMN_INPUT = 2;
	public static final short COLUMN_OUTPUT = 3;
	public static final short COLUMN_STATE = 4;
	public static final short COLUMN_STATUS = 5;
	public static final short COLUMN_LOCK = 6;
	public static final short COLUMN_KEY = 7;
	public static final short COLUMN_REPORT = 8;

	// Column numbers for DB view
	public static final short COLUMN_OBJ_TYPE = 1;
	/**
	 * These share values with the field-view constants above, so each one only means this column
	 * when dbOnly is true; column 0 is the icon in both views.
	 */
	public static final short COLUMN_BLDG = 2;
	public static final short COLUMN_SYSTEM = 3;
	public static final short COLUMN_SUBSYSTEM = 4;
	public static final short COLUMN_OBJECT = 5;
	public static final short COLUMN_DISP_SEQ = 6;
	public static final short COLUMN_OBJID = 7;
	
	private static final long serialVersionUID = 3366207043617974141L;
	
	/**
	 * Set as a side effect of constructReadRequest. getFieldData copies it into the row's registry
	 * entry straight after that call, before the next row overwrites it.
	 */
	private short readCommand;
	/**
	 * Working copy of the object being read in the current getFieldData iteration; it is reused
	 * from one row to the next.
	 */
	private EmcsObject readObject;
	
	/**
	 * The database view sorts on this column. Column 0 is the icon column, which DBViewComparator
	 * treats as all equal, so the default keeps the lookup order. getData resets it to 0 on each
	 * search.
	 */
	private int sortColumn = 0; // use first column as default
	/**
	 * Only records the column; rows are reordered when sortData is next called.
	 */
	public void setSortColumn(int sc) {
		sortColumn = sc;
	}
	
	public boolean isSortAsc() {
		return sortAsc;
	}

	public void setSortAsc(boolean sa) {
		sortAsc = sa;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	/**
	 * Direction used by sortData and getColumnIcon. getData leaves it unchanged, so it carries
	 * over from one search to the next.
	 */
	private boolean sortAsc = true;

    /**
     * Title, preferred width and JLabel alignment for each database-view column, indexed by
     * COLUMN_OBJ_TYPE through COLUMN_OBJID; the untitled first entry is the icon column.
     */
    public static final ColumnData dbColumns[] = {
        new ColumnData( "", 20, JLabel.RIGHT),
        new ColumnData( language.getString("Type"), 100, JLabel.LEFT),
        new ColumnData( language.getString("Building"), 100, JLabel.LEFT),
        new ColumnData( language.getString("System"), 100, JLabel.LEFT),
        new ColumnData( language.getString("Sub-System"), 100, JLabel.LEFT),
        new ColumnData( language.getString("Object"), 100, JLabel.LEFT),
        new ColumnData( language.getString("Disp_Seq"), 50, JLabel.LEFT),
        new ColumnData( language.getString("Object_ID"), 100, JLabel.LEFT)
      };
    
    /**
     * Title, width and alignment for each field-view column, indexed by COLUMN_ICON through
     * COLUMN_REPORT.
     */
    public static final ColumnData fdColumns[] = {
        new ColumnData( "", 20, JLabel.RIGHT),
        new ColumnData( language.getString("Object_Acronym"), 300, JLabel.LEFT),
        new ColumnData( language.getString("Cmd/SP/Input"), 100, JLabel.LEFT),
        new ColumnData( language.getString("FB/MV/Output"), 100, JLabel.LEFT),
        new ColumnData( language.getString("State/Version"), 100, JLabel.LEFT),
        new ColumnData( language.getString("Status"), 100, JLabel.LEFT),
        new ColumnData( language.getString("Lock/Date"), 75, JLabel.LEFT),
        new ColumnData( language.getString("Key/Time"), 75, JLabel.LEFT),
        new ColumnData( language.getString("Report"), 250, JLabel.LEFT)
      };
    
    
    /**
     * Filtered, sorted result of the last search, and the row count for both views. In the field
     * view, element i is the object of dataVector row i, and getFieldData relies on that when it
     * picks objects by row index.
     */
    protected Vector<EmcsObject> objectsVector;
	/**
	 * Emptied on each search; setObjectErrorFlag consults it in the database view.
	 */
	private Vector<FieldRowData> dbVector;
	/**
	 * Database-view rows. sortData reorders this vector in place, and getValueAt, getEmcsObject
	 * and updateDefinition index it by view row.
	 */
	private Vector<IconData> dbVectorIconData;
	/**
	 * Field-view rows, one per object: the strings shown in columns 2 to 8 plus the per-row
	 * request flag.
	 */
	private Vector<FieldRowData> dataVector;

	/**
	 * Counts reported by getColumnCount. They start at the full array lengths, and columnAdded and
	 * columnRemoved keep them between 1 and those lengths.
	 */
	protected int dbColumnsCount;
	protected int fdColumnsCount;
    protected JTable table;
    protected GridDisplayFrame frame;
    
    /**
     * Singletons captured at construction. The session carries every read and write, and objTab is
     * the local object cache that a successful definition write updates.
     */
    Session thisSession;
    ObjectsTable objTab;
    ConstantTable constTab;
    HardwareTable hwTable;
    /**
     * Pending field reads keyed by object ID. getFieldData writes it and reply threads read it. A
     * second request for the same ID replaces the first entry, and getData clears it before
     * building new field rows.
     */
    private TreeMap<EmcsObjectID, FieldRegistryStruct> registry;
    
    /**
     * Fixed at construction: true selects the database view and false the field view, for every
     * method below.
     */
    protected boolean dbOnly;

    static {
		// Runs once when the class loads, so a later change to the user's logging setting does not
		// reach this logger through this block.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    /**
     * Takes the JTable so setValueAt can tell a user edit from a programmatic update, and the
     * frame so a display-sequence change can re-run the search. All vectors start empty, so the
     * table has no rows until getData runs.
     */
    public GridDisplayTableModel(boolean isDBOnly, JTable table, GridDisplayFrame frame)
    {
    	super();
		log.info("Calling GridDisplayTableModel constructor");
    	dbColumnsCount = dbColumns.length;
    	fdColumnsCount = fdColumns.length;
    	dbOnly = isDBOnly;
    	this.table = table;
    	this.frame = frame;
    	objectsVector = new Vector<EmcsObject>();
    	dataVector = new Vector<FieldRowData>();
    	thisSession = Session.instance();
    	objTab = ObjectsTable.instance();
    	constTab = ConstantTable.instance();
    	hwTable = HardwareTable.instance();
    	registry = new TreeMap<EmcsObjectID, FieldRegistryStruct>();
    	dbVector = new Vector<FieldRowData>();
    	dbVectorIconData = new Vector<IconData>();
    }
    
    
	
    /**
     * colNum indexes the current view's column array directly, so it must be below that array's
     * length; getColumnWidth and getColumnName share this rule.
     */
    @Override
	public int getColumnAlignment(int colNum) {
		int result;
		
		if (dbOnly) {
			result = dbColumns[colNum].alignment;
		}
		else {
			result = fdColumns[colNum].alignment;
		}
		return result;
	}


    @Override
	public int getColumnWidth(int colNum) {
    	int result;
    	
    	if (dbOnly) {
    		result = dbColumns[colNum].width;
    	}
    	else {
    		result = fdColumns[colNum].width;
    	}
		return result;
	}


	/**
	 * Only logs; rows enter the model through getData.
	 */
	@Override
	public void addEmcsObject(EmcsObject sourceObject) {
		log.info("Calling addEmcsObject");
	}
	/**
	 * Returns the object behind a view row, or null for a row outside the active view's vector. In
	 * the database view the index follows the possibly re-sorted IconData order, not
	 * objectsVector.
	 */
	@Override
	public EmcsObject getEmcsObject(int rowNum) {
		int size;
		if (dbOnly) {
			size = dbVectorIconData.size();
		}
		else {
			size = dataVector.size();
		}
			
		if (rowNum < 0 || rowNum >= size) {
			log.error(language.getString("Invalid_row_index_on_lookup") + rowNum, new Exception("Invalid Row").getCause());
			return null;
		}
	    	
	    if (dbOnly) {
	    	IconData objRow;
	    	try {
		    	objRow = (IconData) dbVectorIconData.elementAt(rowNum);
	    	} 
	    	catch( ArrayIndexOutOfBoundsException ex ) {
	    		log.error("ArrayIndexOutOdBoundsException caught", ex.getCause());
	    		return null;
	    	}
	    	return objRow.object;
	    }
	       	
       	FieldRowData rowData;
	    	try {
		    	rowData = (FieldRowData) dataVector.elementAt(rowNum);
	    	} 
	    	catch( ArrayIndexOutOfBoundsException ex ) {
	    		log.error("ArrayIndexOutOdBoundsException caught", ex.getCause());
	    		return null;
	    	}
	    	return rowData.dataObject;
	}
	
	/**
	 * Sets the row object's error condition, then repaints the whole table. The database view
	 * checks its two vectors separately, so an index valid in only one of them still updates that
	 * one. The field view indexes dataVector directly and expects a valid row.
	 */
	@Override
	public void setObjectErrorFlag( int rowNumber, boolean flagValue ) {
		log.info("Calling setObjectErrorFlag");
		if (dbOnly) {
			if (rowNumber >= 0 && rowNumber < dbVector.size()) {
				dbVector.get(rowNumber).dataObject.setErrorCondition( flagValue );
			}
			if (rowNumber >= 0 && rowNumber < dbVectorIconData.size()) {
				dbVectorIconData.get(rowNumber).object.setErrorCondition(flagValue);
			}
		}
		else {
			dataVector.get( rowNumber ).dataObject.setErrorCondition( flagValue );
		}
		
		fireTableDataChanged();
	}

	// Overriden TableModel methods
    @Override
	public int getColumnCount() {
    	// Reports the tracked count rather than the array length, so it follows columns removed
    	// from the view.
    	if (dbOnly) {
    		return dbColumnsCount;
    	}
    	else {
    		return fdColumnsCount;
    	}
    }

	// Overriden TableModel methods
    @Override
	public int getRowCount() {
        // Both views size from objectsVector, which getData fills to the same length as the active
        // view's row vector.
        int result = 0;
        
        if (objectsVector != null) {
             result = objectsVector.size();
        }
        
        return result;
    }
    
    @Override
	public String getColumnName(int colNum) {
    	String result;
    	
    	if (dbOnly) {
    		result = dbColumns[ colNum ].title;
    	}
    	else {
    		result = fdColumns[ colNum].title;
    	}
        
		return result;
    }
    
    /**
     * Editing is allowed only in the database view, only for an admin session, and only in the
     * building, system, sub-system, object and display-sequence columns. Because nothing else is
     * editable, the editing branch of setValueAt only handles database-view edits.
     */
    @Override
	public boolean isCellEditable(int rowNum, int colNum)
    {
    	boolean result = false;
    	// If DB View and admin then editable
    	if ( dbOnly && Session.instance().getAdminFlag()) {
    		if (colNum == GridDisplayTableModel.COLUMN_BLDG 
    				|| colNum == GridDisplayTableModel.COLUMN_SYSTEM
    				|| colNum == GridDisplayTableModel.COLUMN_SUBSYSTEM
    				|| colNum == GridDisplayTableModel.COLUMN_OBJECT
    				|| colNum == GridDisplayTableModel.COLUMN_DISP_SEQ) {
    			result = true;
    		}
    	}
		return result;
    }
	
    /**
     * Adds one per added column but never exceeds the array length, so getColumnCount never
     * reports a column that has no title entry.
     */
    @Override
	public void columnAdded(TableColumnModelEvent e) {
    	if (dbOnly) {
    		if (dbColumnsCount < dbColumns.length) {
    			dbColumnsCount ++;
    		}
    	}
    	else {
    		if (fdColumnsCount < fdColumns.length) {
    			fdColumnsCount ++;
    		}
    	}
	}


	/**
	 * Never drops below 1, so at least one column is always reported.
	 */
	@Override
	public void columnRemoved(TableColumnModelEvent e) {
		if (dbOnly) {
			if (dbColumnsCount > 1) {
				dbColumnsCount --;
			}
		}
		else {
			if (fdColumnsCount > 1) {
				fdColumnsCount --;
			}
		}
		
	}


	/**
	 * Column width, order and selection do not change the model's data, so these three callbacks
	 * are empty.
	 */
	@Override
	public void columnMarginChanged(ChangeEvent e) {
	}


	@Override
	public void columnMoved(TableColumnModelEvent e) {
	}


	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

	/**
	 * A row outside objectsVector reads as an empty string. The catches below cover a row that is
	 * in range for objectsVector but not for the active view's row vector.
	 */
	@Override
    public Object getValueAt( int rowNum, int colNum ) {	   
         if( (rowNum < 0) || (rowNum >= getRowCount()) ) {
            return "";
         }
         
         if (dbOnly) {
        	 IconData objRow;
        	 try {
		      	 objRow = (IconData) dbVectorIconData.elementAt(rowNum);
        	 } 
        	 catch(ArrayIndexOutOfBoundsException exception) {
        		 log.error("ArrayIndexOutOdBoundsException caught " + rowNum , exception.getCause());
        		 return "";
        	 }
        	 switch (colNum) {
        	 
        	 case 0:
        		 return getIcon(objRow.object);
        	 	 
        	 case COLUMN_OBJ_TYPE:
                String type;
        		
        		// A CBK with a nonzero schedule type is shown by the name of its schedule type; a
        		// schedule type of 0 falls back to the object type name. Every name here passes
        		// through EmcsUtils.stripConstantPrefix.
        		if (objRow.object.getEmcsObjectType() == Protocol.OBJ_CBK)
        		{
        			if (objRow.object.getScheduleType() == 0)
        			{
        					type = ConstantTable.lookupConstantName(objRow.object.getEmcsObjectType());
        					type = EmcsUtils.stripConstantPrefix(type);
        					return type;
        			}
        			else {
						type = ConstantTable.lookupConstantName(objRow.object.getScheduleType());
						type = EmcsUtils.stripConstantPrefix(type);
						return type;
        			}
        		}
				type = ConstantTable.lookupConstantName(objRow.object.getEmcsObjectType());
				type = EmcsUtils.stripConstantPrefix(type);
				return type;
        		
        	 case COLUMN_BLDG:
        		 return objRow.object.getEmcsAcronym().getBuildingName();
        	 case COLUMN_SYSTEM:
        		 return objRow.object.getEmcsAcronym().getSystemName();
        	 case COLUMN_SUBSYSTEM:
        		 return objRow.object.getEmcsAcronym().getSubsystemName();
        	 case COLUMN_OBJECT:
        		 return objRow.object.getEmcsAcronym().getObjectName();
        	 case COLUMN_DISP_SEQ:
        		 // Returned as text. An edited value comes back as text too, and updateDefinition
        		 // parses it with Integer.parseInt.
        		 return new Integer(objRow.object.getDisplaySequence()).toString(); // returns the display sequence number as a string
        	 case COLUMN_OBJID:
        		 // isAcronymValid and updateDefinition read the object ID back from this column
        		 // (7) of the editing row, so it must stay in the string form that the
        		 // EmcsObjectID constructor accepts.
        		 return objRow.object.getEmcsObjectID().toString();
        	 }
        	  
        	  return "";
         }
 
         FieldRowData row;
    	 try {
    		 row = (FieldRowData)dataVector.elementAt(rowNum);
    	 } 
    	 catch (ArrayIndexOutOfBoundsException exception) {
    		 log.error("ArrayIndexOutOdBoundsException caught", exception.getCause());
    		 return "";
    	 }
    	 // Field-view cells come straight from the row's stored strings, except the icon, which is
    	 // computed from the object on each call.
    	 switch (colNum) {
 		case COLUMN_ICON:
 			return getIcon( row.dataObject );
 		case COLUMN_ACRONYM:
			 // Returns the EmcsObject itself rather than a string, so its text comes from the
			 // renderer or its toString.
			 return row.dataObject;
		case COLUMN_INPUT:
			return row.input;
		case COLUMN_OUTPUT:
			return row.output;
		case COLUMN_STATE:
			return row.state;
		case COLUMN_STATUS:
			return row.status;
		case COLUMN_LOCK:
			return row.lock;
		case COLUMN_KEY:
			return row.key;
		case COLUMN_REPORT:
			return row.report;
    	 }

    	 return "";
    }

	/**
	 * A call made while the table is editing is treated as a user edit and passed to
	 * updateDefinition instead of being stored. Every other call writes a display string into the
	 * field-view row. No table event fires here, so callers follow their writes with
	 * fireTableRowsUpdated.
	 */
	@Override
    public void setValueAt(Object value, int row, int column) {
    	
    	if(table.isEditing())
    	{
    		updateDefinition(value, row, column);
    		return;
    	}
	   FieldRowData rowData;
	   try {
		   rowData = (FieldRowData)dataVector.elementAt( row );
	   } catch( ArrayIndexOutOfBoundsException exception ) {
		   log.error("ArrayIndexOutOdBoundsException caught", exception.getCause());
		   return;
	   }
	   // Only columns 2 to 8 are stored; the icon and acronym columns are ignored. The value is
	   // stored through toString, so it must not be null.
	   switch (column)
	   {
	   case COLUMN_INPUT:
		   rowData.input = value.toString();
		   break;
	   case COLUMN_OUTPUT:
		   rowData.output = value.toString();
		   break;
	   case COLUMN_STATE:
		   rowData.state = value.toString();
		   break;
	   case COLUMN_STATUS:
		   rowData.status = value.toString();
		   break;
	   case COLUMN_LOCK:
		   rowData.lock = value.toString();
		   break;
	   case COLUMN_KEY:
		   rowData.key = value.toString();
		   break;
	   case COLUMN_REPORT:
		   rowData.report = value.toString();
		   break;
	   }
    }

	/**
	 * Database-view row: the object plus an icon computed when the row was built. getValueAt draws
	 * the icon from the object rather than this field, and updateDefinition replaces object after
	 * a successful write.
	 */
	class IconData
	{
		public ImageIcon icon;
		public EmcsObject object;

		public IconData( ImageIcon icon, EmcsObject dataObject)
		{
			this.icon = icon;
			object = dataObject;
		}
		
		/**
		 * Shows the row as its object's acronym text.
		 */
		@Override
		public String toString() {
			return object.getEmcsAcronym().toString();
		}
	}

	
	/**
	 * Field-view row: the object, the display strings for columns 2 to 8, and the flag that
	 * canSendRequest reports.
	 */
	class FieldRowData {
		EmcsObject  dataObject;
		String input;
		String output;
		String state;
		String status;
		String lock;
		String key;
		String report;
		/**
		 * True for a freshly built row; getFieldData sets it to false for every row it blanks.
		 */
		boolean canSendRequest;
		
		/**
		 * Starts every display string empty, so getValueAt never returns null for a new row.
		 */
		public FieldRowData(EmcsObject emcsObject) {
			dataObject = emcsObject;
			input = "";
			key = "";
			lock = "";
			output = "";
			report = "";
			state = "";
			status = "";
			canSendRequest = true;
		}
		
		/**
		 * Leaves every field at its default: null strings and a false flag.
		 */
		public FieldRowData() {
		}
		
	}
	
	/**
	 * Static presentation data for one column; alignment holds a JLabel alignment constant.
	 */
	public static class ColumnData
	{
	    public String title;
	    public int width;
	    public int alignment;

	    public ColumnData( String title, int width, int alignment ) {
	         this.title = title;
	         this.width = width;
	         this.alignment = alignment;
	    }
	 }

    /**
     * Returns an up or down arrow for the current sort column and null for every other column. For
     * example, sortColumn 3 with sortAsc false gives the down arrow for column 3 only.
     */
    public Icon getColumnIcon(int column)
    {
    	Icon result = null;
    	if (column == this.sortColumn) {
    		if (sortAsc) {
    			result = IconList.ICON_SORT_UP;
    		}
    		else {
    			result = IconList.ICON_SORT_DOWN;
    		}
    	}
    	return result;
    }

 /**
  * Sorts the database-view rows in place by the current column and direction. No table event
  * fires, so the caller must signal the change for the new order to show. The field view keeps the
  * order from refineLookup.
  */
 public void sortData() {
	 log.info("Calling sortData");
	 if (dbOnly) {
		 Collections.sort(dbVectorIconData, new DBViewComparator(sortColumn, sortAsc));
	 }
	 else {
		 // FIELD view is not sorted
		 return;
	 }
 }

  /**
   * Orders database-view rows by one column. Column 0 and any unknown column compare every pair as
   * equal, and Collections.sort is stable, so those settings leave the order as it was.
   */
  class DBViewComparator implements Comparator<IconData> {

	  protected int sortCol;
	  protected boolean sortAsc;

	  public DBViewComparator(int sortCol, boolean sortAsc) {
		  this.sortCol = sortCol;
		  this.sortAsc = sortAsc;
	  }

	 public int compare(IconData ic1, IconData ic2) {
		 int result = 0;
	     EmcsObject d1 = ic1.object;
	     EmcsObject d2 = ic2.object;
	     String type1, type2;
	     String obj1, obj2, bldg1, bldg2, sys1, sys2, sub1, sub2, id1, id2;
	     Integer seq1, seq2;
	     
	     // now compare the value of the columns
	     // the 'case' of the switch statement will place the result 
	     // in the int 'result' in ascending order
	     // then after the switch statement, the result will be 
	     // flipped if the sortAsc is false.
	     
	     switch (sortCol) {
	     
	     case 0 : // icon column, no ordering
	    	    break;
	     case COLUMN_OBJ_TYPE :
	    	 type1 = ConstantTable.lookupConstantName(d1.getEmcsObjectType());
	    	 type2 = ConstantTable.lookupConstantName(d2.getEmcsObjectType());
	    	 result = type1.compareTo(type2);
	    	 break;
	     case COLUMN_BLDG :
	    	 bldg1 = d1.getEmcsAcronym().getBuildingName();
	    	 bldg2 = d2.getEmcsAcronym().getBuildingName();
	    	 result = bldg1.compareTo(bldg2);
	    	 break;
	     case COLUMN_SYSTEM :
	    	 sys1 = d1.getEmcsAcronym().getSystemName();
	    	 sys2 = d2.getEmcsAcronym().getSystemName();
	    	 result = sys1.compareTo(sys2);
	    	 break;
	     case COLUMN_SUBSYSTEM :
	    	 sub1 = d1.getEmcsAcronym().getSubsystemName();
	    	 sub2 = d2.getEmcsAcronym().getSubsystemName();
	    	 result = sub1.compareTo(sub2);
	    	 break;
	     case COLUMN_OBJECT : 
	    	 obj1 = d1.getEmcsAcronym().getObjectName();
	    	 obj2 = d2.getEmcsAcronym().getObjectName();
	    	 result = obj1.compareTo(obj2);
	    	 break;
	     // Compared as Integers, so 9 sorts before 10 even though the column shows the numbers as
	     // text.
	     case COLUMN_DISP_SEQ :
	    	 seq1 = d1.getDisplaySequence();
	    	 seq2 = d2.getDisplaySequence();
	    	 result = seq1.compareTo(seq2);
	    	 break;
	     case COLUMN_OBJID :
	    	 // Compared by their string forms, so the order is lexicographic rather than numeric.
	    	 id1 = d1.getEmcsObjectID().toString();
	    	 id2 = d2.getEmcsObjectID().toString();
	    	 result = id1.compareTo(id2);
	    	 break;
	     default :
	    	 break;
	     }
	     
	     // Descending order negates the ascending result; a 0 from column 0 stays 0.
	     if (!sortAsc) {
	    	 result = -result;
	     }
	     return result;
 }

  /**
   * Two comparators are equal when they sort on the same column in the same direction, which
   * matches hashCode.
   */
  public boolean equals(Object obj) {
	  if (obj instanceof DBViewComparator) {
		  DBViewComparator compObj = (DBViewComparator) obj;
		  return (compObj.sortCol == sortCol) && (compObj.sortAsc == sortAsc);
	  }
	  return false;

  }

  public int hashCode() {
	  // Packs column and direction into one int. Column 3 ascending gives 3*2+1 = 7 and descending
	  // gives 6, so two different pairs with non-negative columns never share a hash.
	  int hash = sortCol*2;
	  if (sortAsc)
		  hash++;
	  return hash;
  }
}

/**
 * Rebuilds the model for a new search: it empties every row vector, queries and filters the
 * objects, and builds one row per object for the active view. It fires no table event itself.
 * Field rows start blank and get values only when getFieldData runs.
 */
public void getData(GridDisplayView gdo) {
	log.info("Calling getData");
	objectsVector.removeAllElements();
	dataVector.removeAllElements();
	dbVector.removeAllElements();
	dbVectorIconData.removeAllElements();
	// A new search starts on the icon column, so rows keep the order refineLookup produced.
	sortColumn = 0; // use first column as default
	
	Vector<EmcsObject> lookupResult = lookupObjectTree(gdo.getBuilding(), gdo.getSystem(), gdo.getSubSystem(), gdo.getObject());
	
	objectsVector = refineLookup(lookupResult, gdo);
	
	Iterator<EmcsObject> pos = objectsVector.iterator();
	
	// Clearing the registry drops pending reads for the old rows, whose row numbers no longer
	// match the new vectors. A late reply then finds no entry unless the same object is requested
	// again.
	if (!dbOnly) {
		// Create FieldRowData from emcsObject's and add to vector.
		registry.clear();
		while(pos.hasNext()) {
			EmcsObject obj = pos.next();
			FieldRowData row = new FieldRowData(obj);
			dataVector.addElement(row);
		}
	}
	else {
		// Create IconData objects for the results and add to vector.
		while (pos.hasNext()) {
			EmcsObject dbObj = pos.next();
			dbVectorIconData.addElement(new IconData(getIcon(dbObj), dbObj));
		}
	}
}

	/**
	 * Builds the acronym handed to ProfileDB.getEmcsObjects from the four search fields. An empty
	 * field becomes "*" and any other field has "*" appended; for example, building "B1" with the
	 * others empty gives B1*, *, *, *. Each argument must be non-null, because its length is read.
	 */
	public Vector<EmcsObject> lookupObjectTree(String building, String system, String subSystem, String object) {
		log.info("Calling lokkupObjectTree");
		
		EmcsAcronym lookupAcr = new EmcsAcronym();
		
		if (building.length() == 0) {
			lookupAcr.setBuildingName("*");	
		}
		else {
			lookupAcr.setBuildingName(building+"*");
		}
		
		
		if (system.length() == 0) {
			lookupAcr.setSystemName("*");
		}
		else {
			lookupAcr.setSystemName(system+"*");	
		}
		
		
		if (subSystem.length() == 0) {
			lookupAcr.setSubsystemName("*");
		}
		else {
			lookupAcr.setSubsystemName(subSystem+"*");
		}
		
		
		if (object.length() == 0) {
			lookupAcr.setObjectName("*");
		}
		else {
			lookupAcr.setObjectName(object+"*");
		}
		
		
		return ProfileDB.instance().getEmcsObjects(lookupAcr);
		
	}
	
	/**
	 * Filters the raw lookup hits by view, display priority, read permission and the types
	 * selected in the view settings, then sorts the survivors with EmcsObjectComparator. The input
	 * vector is left unchanged, and an empty input gives an empty result.
	 */
	public Vector<EmcsObject> refineLookup(Vector<EmcsObject> lookupResult, GridDisplayView gdo) {
		log.info("Calling refineLookup");
		Vector<EmcsObject> refinedResult = new Vector<EmcsObject>();
		
		Object[] resultArray = lookupResult.toArray();
		// The view's display-priority name is turned back into its constant value, and objects
		// whose own priority is below it are dropped. For example, a threshold of 2 keeps
		// priorities 2 and above.
		int currentDisplayPriority = ConstantTable.reverseLookup(gdo.getDisplayPriority().trim());

		EmcsObject workingObject;
		for (int count = 0; count < lookupResult.size(); count ++) {
			workingObject = (EmcsObject) resultArray[count];
			
			// In FIELD view, skip object types that have no field values to show
			if (gdo.isFieldView() && (workingObject.getEmcsObjectType() == Protocol.OBJ_HISTORY || 
									  workingObject.getEmcsObjectType() == Protocol.OBJ_ALARM ||
									  workingObject.getEmcsObjectType() == Protocol.OBJ_USER ||
									  ((workingObject.getEmcsObjectType() == Protocol.OBJ_HW) && 
									   (workingObject.getEmcsObjectID().getObjIdMiddle()==0 ||
										workingObject.getEmcsObjectID().getObjIdMiddle()==0x41))
									 )){
				continue;
			}
			
			if (workingObject.getDisplayPriority() < currentDisplayPriority) {
				continue;
			}
			// The permission belongs to the session, not the object, so without read permission
			// every object is dropped and the result is empty.
			if (!Session.instance().getUserPerm().read) {
				continue;
			}
			// doAll keeps each object that got this far and bypasses the type selection and the
			// per-type rules below, including the user-object check.
			if (gdo.isDoAll()) {
				refinedResult.add(workingObject);
			}
			else {
				// A CBK passes this check even when the CBK type is unselected, because a
				// scheduled CBK is matched on its schedule type in the switch below.
				if (!gdo.isObjectTypeSelected(workingObject.getEmcsObjectType())) {
					if (workingObject.getEmcsObjectType() != Protocol.OBJ_CBK) {
						continue;
					}
				}
				switch(workingObject.getEmcsObjectType()) {
				// A CBK with schedule type 0 is kept only when the CBK type itself is selected;
				// any other CBK is kept when its schedule type is selected.
				case Protocol.OBJ_CBK :
					if (workingObject.getScheduleType() == 0)
					{
						if (gdo.isObjectTypeSelected(workingObject.getEmcsObjectType())) {
							refinedResult.add(workingObject);
						}
					}
					// Otherwise filter on the schedule type
					else if (gdo.isObjectTypeSelected(workingObject.getScheduleType()))
					{
						refinedResult.add(workingObject);
					}
				break;
				// In the field view, a hardware object whose middle and bottom ID parts are both 0
				// is left out; the database view keeps every hardware object that reaches this
				// point.
				case Protocol.OBJ_HW:
					if (gdo.isFieldView()) 
					{
						if (workingObject.getEmcsObjectID().getObjIdMiddle()==0 && workingObject.getEmcsObjectID().getObjIdBottom()==0)
						{
							// Skipped when both middle and bottom IDs are zero
						}
						else {
							refinedResult.add(workingObject);	
						}
					}
					else {
						refinedResult.add(workingObject);
					}
				break;
				// A user object is listed for an admin. For anyone else it is listed only when its
				// top ID part equals that of the session's own user.
				case Protocol.OBJ_USER :
					if (Session.instance().getAdminFlag() || (Session.instance().userObjID.getObjIdTop()==workingObject.getEmcsObjectID().getObjIdTop())) {
						refinedResult.add(workingObject);
					}
				break;
				default:
					refinedResult.add(workingObject);
				break;
				}
			}
		}
		
		// This order is the row order of both views until sortData reorders the database view.
		Collections.sort(refinedResult, new EmcsObjectComparator());
		
		return refinedResult;
	}
	
    /**
     * Reports the flag of a field-view row; a row outside dataVector reports true.
     */
    public boolean canSendRequest(int rowNum) {
		log.info("Calling canSendRequest");
    	FieldRowData rowData;
    	try {
               rowData = (FieldRowData)dataVector.elementAt( rowNum );
            }
            catch( ArrayIndexOutOfBoundsException exception ) {
                log.error("ArrayIndexOutOdBoundsException caught, row number = " + rowNum, exception.getCause());
                return true;
            }
            return rowData.canSendRequest;
    }
    
    /**
     * Shows a virtual schedule row at once, with "Virtual" in the state column and blanks
     * elsewhere. It then fetches the schedule's current status on a low-priority background thread
     * and writes that status's name into the status column. A failed lookup shows "Exception"
     * instead, and the row is repainted either way.
     */
    private void virtualScheduleGridDisplay(int finalCurrRow, EmcsObjectID objID) {
    	log.info("Calling virtualScheduleGridDisplay");
    	String emptyString = "";
    	setValueAt(emptyString, finalCurrRow, 2);
		setValueAt(emptyString, finalCurrRow, 3);
		setValueAt(emptyString, finalCurrRow, 5);
		setValueAt("Virtual", finalCurrRow, 4);
		setValueAt(emptyString, finalCurrRow, 6);
		setValueAt(emptyString, finalCurrRow, 7);
		setValueAt(emptyString, finalCurrRow, 8);
		fireTableRowsUpdated(finalCurrRow,finalCurrRow);
		Thread runner = new Thread() {
    		 public void run() {
    	    		try {
	    				int status = ScheduleStatus.getCurrentStatus(objID);
		    			String currStatus = ConstantTable.lookupConstantName(status);
		    			currStatus = EmcsUtils.stripConstantPrefix(currStatus);
		    			setValueAt(currStatus, finalCurrRow, 5);
	    	    	}
	    			catch(Exception ex)
	    			{
	    				log.error("Exception caught",ex.getCause());
	    				setValueAt("Exception", finalCurrRow, 5);
	    			}
	    			fireTableRowsUpdated(finalCurrRow,finalCurrRow);
    		 }
    	   };
    	   runner.setPriority(Thread.MIN_PRIORITY);
    	   runner.start();
    }
   
    /**
     * Requests values for rows topRow through bottomRow inclusive, which must index the field-view
     * vectors. The first pass blanks each row and marks it busy so old values disappear at once.
     * The second pass sends one read per row, except library CBKs, virtual and alarm schedules and
     * graphics, which get fixed text instead. Each reply is applied on a new thread.
     */
    public void getFieldData(int topRow, int bottomRow) {
    	
		log.info("Calling getFieldData");
    	String emptyString = "";
    	// Timeout for field display requests
    	int fieldDisplayTimeout = 90;
    	FieldRegistryStruct registryStruct;
    	FieldRowData rowData;
    	Packet outPacket = null;
    	
    	// With no field rows there is nothing to request, as after a search in the database view
    	// or a search that found nothing.
    	if (dataVector.size() <= 0) return;
    	
    	// An out-of-range row ends the whole call at once, so no request is sent even for rows
    	// already blanked.
    	for (int count = topRow; count <= bottomRow; count ++) {
    		try {
           		setValueAt(emptyString,count,2);
           		setValueAt(emptyString,count,7);
           		setValueAt(emptyString,count,6);
           		setValueAt(emptyString,count,3);
           		setValueAt(emptyString,count,8);
           		setValueAt(emptyString,count,4);
           		setValueAt(emptyString,count,5);
           		rowData = (FieldRowData)dataVector.elementAt( count );
           		rowData.canSendRequest = false;
           	} catch( ArrayIndexOutOfBoundsException exception ) {
           	       log.error("ArrayIndexOutOdBoundsException caught", exception.getCause());
           	       return;
           	 }
           	fireTableRowsUpdated(count, count);     
    	}
    	// Rows are read in order, and each object is taken from objectsVector at the same index as
    	// its dataVector row.
    	for (int count = topRow; count <= bottomRow; count ++) {
    		final int currRow = count;
    		outPacket = new Packet();
    		
    		try {
    			// Uses readObject.clone() rather than the row's object. constructReadRequest adds
    			// attributes to the clone, and the reply is parsed into it through the registry
    			// entry.
    			readObject = (EmcsObject)objectsVector.elementAt(count);
    			readObject = readObject.clone();
        	} catch( ArrayIndexOutOfBoundsException exception ) {
        		log.error("ArrayIndexOutOdBoundsException caught", exception.getCause());
 	         }
        	
        	// Virtual schedules and graphics get no field read request
        	switch (readObject.getEmcsObjectType()) {
        	case Protocol.OBJ_CBK:
        	switch (readObject.getScheduleType()) {
        	// Schedule type 0 with a positive virtual flag shows "Library" in the state column and
        	// sends no read. The continue here moves to the next row of the for loop, not just out
        	// of the switch.
        	case 0: 
        			if (readObject.getIsVirtual() > 0) {
        				setValueAt("", currRow, 2);
        				setValueAt("", currRow, 3);
        				setValueAt("", currRow, 5);
        				setValueAt("Library", currRow, 4);
        				setValueAt("", currRow, 6);
        				setValueAt("", currRow, 7);
        				setValueAt("", currRow, 8);
        				fireTableRowsUpdated(currRow,currRow);
        				continue;
        			}
        			break;
        	
        	// A virtual generic schedule and every alarm schedule get their status from
        	// ScheduleStatus in the background instead of a field read.
        	case Protocol.OBJ_GENERIC_SCHEDULE:
				if (readObject.getIsVirtual() > 0) {
					virtualScheduleGridDisplay(currRow, readObject.getEmcsObjectID());
					continue;
				}
				break;
				
        	case Protocol.OBJ_ALARM_SCHEDULE:
				virtualScheduleGridDisplay(currRow, readObject.getEmcsObjectID());
				continue;
        	}
        	// A non-virtual CBK leaves both switches and is read like any other object.
        	break;
        	
        	// A graphic gets no read; its status column shows a localized prompt, and the other
        	// columns are blank.
        	case Protocol.OBJ_GRAPHIC:
            		setValueAt("", currRow, 2);
					setValueAt("", currRow, 3);
					setValueAt("", currRow, 4);
					setValueAt(language.getString("DOUBLE_CLICK_TO_VIEW_GRAPHIC"), currRow, 5);
					setValueAt("", currRow, 6);
					setValueAt("", currRow, 7);
					setValueAt("", currRow, 8);
					fireTableRowsUpdated(currRow,currRow);
					continue;
        	}
    		// Check which read command to use
        	readObject = constructReadRequest(readObject);
    		// Create a read request packet
			registryStruct = new FieldRegistryStruct(readObject, readCommand, count);
			registry.put(readObject.getEmcsObjectID(), registryStruct);
			
			try {
				outPacket = readObject.createPacket(readCommand);
			} catch( EmcsObject.EmcsObjectException exception ) {
				log.error("EmcsObject.EmcsObjectException caught", exception.getCause());
    		}
				
			// Waits up to fieldDisplayTimeout (90) for a reply. The handler starts a new thread
			// per reply, so parsing and table updates do not run on the thread that delivered it.
			thisSession.sendPacket(fieldDisplayTimeout, outPacket, new ResponseHandler() {
				public void handleResponse(Packet packet)  {
					final Packet respPacket = packet;
					Thread handleThread = new Thread() {
						public void run() {
							
							FieldRegistryStruct respStruct;
							FieldRowData rowData;
							int errorCode;
							String errStr;
							// Get the correct respStruct
							respStruct = (FieldRegistryStruct) registry.get(respPacket.from);
							errorCode = 0;
							
							// No entry means the sender has no pending read, as after getData
							// cleared the registry, so the reply is ignored.
							if (respStruct == null) {
								return;
							}
							
							try {
								rowData = (FieldRowData)dataVector.elementAt( respStruct.rowNum );
							} catch( Exception exception ) {
								log.error("Exception caught", exception.getCause());
								return;
							}
							
							// A reply whose command is the request command plus one is the normal
							// answer: the object's error flag is cleared, the reply is parsed into
							// the registered copy, and the row is filled.
							if (respPacket.cmd == (respStruct.command + 1)) {
								rowData.dataObject.setErrorCondition(false);
								try {
									respStruct.emcsObject.parsePacket( respPacket );
								} catch( EmcsObject.EmcsObjectException exception ) {
									log.error("EmcsObject.EmcsObjectException caught", exception.getCause());
									ErrorDialog.showErrorMessage(language.getString("Bad_packet"));
									return;
								}
								handleFieldReadResponse(respStruct);
							} else {
								// An ERR_WRITE reply carries an error code, read as INT16U at 64.
								// Its constant name goes in the status column, the other columns
								// are blanked, and the object is flagged in error. If the code
								// cannot be read, it stays 0 and the name for 0 is shown.
								if (respPacket.cmd == Protocol.ERR_WRITE) {
									try {
										errorCode = respPacket.getINT16U((short) 64);
									} catch( NoSuchFieldException e) {
										log.error("NoSuchFieldException caught", e.getCause());
										ErrorDialog.showErrorMessage(language.getString("Bad/Err_command_in_response"));
									}
									errStr = ConstantTable.lookupConstantName( errorCode );
									setValueAt("", respStruct.rowNum, 2);
									setValueAt("", respStruct.rowNum, 3);
									setValueAt("", respStruct.rowNum, 4);
									setValueAt(errStr,respStruct.rowNum, 5);
									setValueAt("", respStruct.rowNum, 6);
									setValueAt("", respStruct.rowNum, 7);
									setValueAt("", respStruct.rowNum, 8);
									rowData.dataObject.setErrorCondition( true );		
									fireTableRowsUpdated(respStruct.rowNum, respStruct.rowNum);
								}
								else {
									errStr = language.getString("Bad/Err_command_in_response"); 
									log.error(errStr);
									ErrorDialog.showErrorMessage(errStr);
								}							
								
								// Only logs: any code other than 3003, including the 0 kept after
								// a reply that is not ERR_WRITE, is logged as a bad packet.
								if (errorCode != 3003) {
									log.info("Bad packet detected");
								}
							}
						}
					};
					handleThread.start();
				}
			});
    	}
   }
    
    /**
     * Formats the parsed attributes into the row's display columns by object type, then fills
     * status from attribute 18 and report from attribute 16 and repaints the row. Each attribute
     * read here is one that constructReadRequest requested. An unlisted type returns before
     * status, report and repaint.
     */
    private void handleFieldReadResponse(FieldRegistryStruct respStruct) {
    	String undefined = "UNDEFINED";
    	String numExStr = "NUMBER EXCEPTION";
    	String spaceStr = " ";
    	String spacePercentStr = " %";
    	String priEU, secEU;
    	// Numbers use the object's own display pattern, followed by a space and the unit name. For
    	// example, a raw 21.5 with pattern "0.00" shows as "21.50" and then the primary unit's
    	// name.
    	DecimalFormat df = new DecimalFormat(respStruct.emcsObject.getDisplayFormat());
    	priEU = ConstantTable.lookupConstantName(respStruct.emcsObject.getEuPrimary());
		secEU = ConstantTable.lookupConstantName(respStruct.emcsObject.getEuSecondary());
    	
    	switch (respStruct.emcsObject.getEmcsObjectType()) {
          	case Protocol.OBJ_AI:
          		try {
          			float aiRaw = Float.parseFloat(respStruct.emcsObject.getSimpleAttribute((short) 71));
          			String aiVal = df.format(aiRaw);
          			// The threshold test applies to the raw attribute value; values at or above
          			// 1.2676506E30 show as UNDEFINED.
          			if (aiRaw >= 1.2676506E30F)
    					setValueAt(undefined, respStruct.rowNum, 3);
          			else 
          				setValueAt(aiVal + spaceStr + priEU, respStruct.rowNum, 3);
          		} catch (NumberFormatException exception) {
          			log.error("NumberFormatException caught", exception.getCause());
          			setValueAt(numExStr, respStruct.rowNum, 3);
          		}
          		break;
          	// An analog output shows attribute 75 in the input column and attribute 73 in the
          	// output column, each formatted and checked against the same threshold as an analog
          	// input, plus its lock state.
          	case Protocol.OBJ_AO:
          		try {
          			float aoCmdRaw = Float.parseFloat(respStruct.emcsObject.getSimpleAttribute((short) 75));
          			String aoCmdVal = df.format(aoCmdRaw);
          			if (aoCmdRaw >= 1.2676506E30F)
    					setValueAt(undefined, respStruct.rowNum, 2);
    				else 
    					setValueAt(aoCmdVal + spaceStr + priEU, respStruct.rowNum, 2);
          		} catch (NumberFormatException exception) {
          			log.error("NumberFormatException caught", exception.getCause());
          			setValueAt(numExStr, respStruct.rowNum, 2);
          		}
          		try {
          			float aoRaw = Float.parseFloat(respStruct.emcsObject.getSimpleAttribute((short) 73));
          			String aoValue = df.format(aoRaw);
         			if (aoRaw >= 1.2676506E30F)
    					setValueAt(undefined, respStruct.rowNum, 3);
    				else 
    					setValueAt(aoValue + spaceStr + priEU, respStruct.rowNum, 3);
          		} catch (NumberFormatException exception) {
          			log.error("NumberFormatException caught", exception.getCause());
          			setValueAt(numExStr, respStruct.rowNum, 3);
          		}
          		// Lock and other enumerated attributes arrive as numbers and are shown as constant
          		// names through getConstant.
          		String lockValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 29));
    			setValueAt(lockValue, respStruct.rowNum, 6);
    			break;
    		// A digital input fills only the output column.
    		case Protocol.OBJ_DI:
    			String diValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 65));
    			setValueAt(diValue, respStruct.rowNum, 3);
    			break;
    		// A digital output shows attribute 66 as input, attribute 65 as output and attribute
    		// 29 as lock.
    		case Protocol.OBJ_DO:
    			String doCmdValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 66));
    			String doValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 65));
    			lockValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 29));
    			setValueAt(doCmdValue, respStruct.rowNum, 2);
    			setValueAt(doValue, respStruct.rowNum, 3);
    			setValueAt(lockValue, respStruct.rowNum, 6);
    			break;
    		// The loop's input is shown in the unit of its measured-variable object, whose ID
    		// comes from attribute 64; the output uses the loop's own primary unit. Input and
    		// output are shown only in the ACTIVE, RESUMED or RESTARTED state; other states leave
    		// those columns blank from the first pass of getFieldData.
    		case Protocol.OBJ_LOOP:
    			String stateValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 68));
    			lockValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 29));
    			String keyValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 30));
    			EmcsObjectID mvID = new EmcsObjectID(respStruct.emcsObject.getSimpleAttribute((short) 64).trim());
				secEU = getEUForMV(mvID);
    			if (stateValue.equals("ACTIVE") || stateValue.equals("RESUMED") || stateValue.equals("RESTARTED")) {
    				try {
    					float lpInputRaw = Float.parseFloat(respStruct.emcsObject.getSimpleAttribute((short) 84));
    					String lpInput = df.format(lpInputRaw);
    					if (lpInputRaw >= 1.2676506E30F)
        					setValueAt(undefined, respStruct.rowNum, 2);
        				else 
        					setValueAt(lpInput + spaceStr + secEU, respStruct.rowNum, 2);
    				} catch (NumberFormatException exception) {
    					log.error("NumberFormatException caught", exception.getCause());
    					setValueAt(numExStr, respStruct.rowNum, 2);
    				}
    				try {
    					float lpOutputRaw = Float.parseFloat(respStruct.emcsObject.getSimpleAttribute((short) 83));
    					String lpOutput = df.format(lpOutputRaw);
    					if (lpOutputRaw >= 1.2676506E30F)
        					setValueAt(undefined, respStruct.rowNum, 3);
        				else 
        					setValueAt(lpOutput + spaceStr + priEU, respStruct.rowNum, 3);
    				} catch (NumberFormatException exception) {
    					log.error("NumberFormatException caught", exception.getCause());
    					setValueAt(numExStr, respStruct.rowNum, 3);
    				}
    			}
    			setValueAt(lockValue, respStruct.rowNum, 6);
    			setValueAt(stateValue, respStruct.rowNum, 4);
    			setValueAt(keyValue, respStruct.rowNum, 7);
    			break;
    		// A CBK's state comes from attribute 67. Its input uses the primary unit and its
    		// output the secondary unit, and like a loop it shows them only in the ACTIVE, RESUMED
    		// or RESTARTED state.
    		case Protocol.OBJ_CBK:
    			stateValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 67));
    			lockValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 29));
    			keyValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 30));
    			if (stateValue.equals("ACTIVE") || stateValue.equals("RESUMED") || stateValue.equals("RESTARTED")) {
    				try {
    					float cbInputRaw = Float.parseFloat(respStruct.emcsObject.getSimpleAttribute((short) 64));
    					String cbInput = df.format(cbInputRaw);
    					if (cbInputRaw >= 1.2676506E30F)
        					setValueAt(undefined, respStruct.rowNum, 2);
        				else 
        					setValueAt(cbInput + spaceStr + priEU, respStruct.rowNum, 2);
    				} catch (NumberFormatException exception) {
    					log.error("NumberFormatException caught", exception.getCause());
    					setValueAt(numExStr, respStruct.rowNum, 2);
    				}
    				try {
    					float cbOutputRaw = Float.parseFloat(respStruct.emcsObject.getSimpleAttribute((short) 65));
    					String cbOutput = df.format(cbOutputRaw);
    					if (cbOutputRaw >= 1.2676506E30F)
        					setValueAt(undefined, respStruct.rowNum, 3);
        				else 
        					setValueAt(cbOutput + spaceStr + secEU, respStruct.rowNum, 3);
    				} catch (NumberFormatException exception) {
    					log.error("NumberFormatException caught", exception.getCause());
    					setValueAt(numExStr, respStruct.rowNum, 3);
    				}
    			}
    			setValueAt(lockValue, respStruct.rowNum, 6);
    			setValueAt(stateValue, respStruct.rowNum, 4);
    			setValueAt(keyValue, respStruct.rowNum, 7);
    			break;
    		// A hardware row shows attribute 75 as state, 73 and 74 in the lock and key columns,
    		// and 85 with a localized baud suffix as output, all without number formatting.
    		case Protocol.OBJ_HW: 
    			setValueAt(respStruct.emcsObject.getSimpleAttribute((short) 75), respStruct.rowNum, 4);
    			setValueAt(respStruct.emcsObject.getSimpleAttribute((short) 73), respStruct.rowNum, 6);
    			setValueAt(respStruct.emcsObject.getSimpleAttribute((short) 74), respStruct.rowNum, 7);
    			setValueAt(respStruct.emcsObject.getSimpleAttribute((short) 85) + language.getString("_baud"), respStruct.rowNum, 3);
    			break;
    		default:
    			return;
        }
        // Shared by every listed type: attribute 18 becomes the status name and attribute 16 goes
        // unchanged into the report column.
        String statusValue = getConstant(respStruct.emcsObject.getSimpleAttribute((short) 18));
        setValueAt(statusValue, respStruct.rowNum, 5);
    	setValueAt(respStruct.emcsObject.getSimpleAttribute((short) 16), respStruct.rowNum, 8);
        fireTableRowsUpdated(respStruct.rowNum,respStruct.rowNum);    
	}
    
	/**
	 * Finds the unit for a loop's measured variable in the local objects table: the primary unit
	 * for an AI or LOOP, the secondary unit for a CBK, and an empty string for any other type or
	 * for an ID not found.
	 */
	private String getEUForMV(EmcsObjectID mvObjID) {
		EmcsObject mvObject = ObjectsTable.lookup(mvObjID);
		String euMV;
		if (mvObject == null) {
			return "";
		}
		if (mvObject.getEmcsObjectType() == Protocol.OBJ_AI || 
			mvObject.getEmcsObjectType() == Protocol.OBJ_LOOP) {
			euMV = ConstantTable.lookupConstantName(mvObject.getEuPrimary());
		}
		else if (mvObject.getEmcsObjectType() == Protocol.OBJ_CBK) {
			euMV = ConstantTable.lookupConstantName(mvObject.getEuSecondary());
		}
		else {
			euMV = "";
		}
		return euMV;
	}

		
	/**
	 * Sets readCommand for the object's type and adds the attributes that handleFieldReadResponse
	 * will read, each with its own second short argument. An unlisted type returns the object with
	 * nothing added and readCommand unchanged.
	 */
	private EmcsObject constructReadRequest(EmcsObject readObject) {
		log.info("Calling constructReadRequest");
		switch (readObject.getEmcsObjectType()) {
		case Protocol.OBJ_AI:
			readCommand = Protocol.AI_READ;
			readObject.addSimpleAtt((short) 71, (short) 40);
			break;
		case Protocol.OBJ_AO:
			readCommand = Protocol.AO_READ;
			readObject.addSimpleAtt((short) 75, (short) 40);
			readObject.addSimpleAtt((short) 73, (short) 40);
			readObject.addSimpleAtt((short) 29, (short) 36);
			break;
		case Protocol.OBJ_DI:
			readCommand = Protocol.DI_READ;
			readObject.addSimpleAtt((short) 65, (short) 36);
			break;
		case Protocol.OBJ_DO:
			readCommand = Protocol.DO_READ;
			readObject.addSimpleAtt((short) 65, (short) 36);
			readObject.addSimpleAtt((short) 66, (short) 36);
			readObject.addSimpleAtt((short) 29, (short) 36);
			break;
		case Protocol.OBJ_LOOP:
			readCommand = Protocol.LP_READ;
			readObject.addSimpleAtt((short) 84, (short) 40);
			readObject.addSimpleAtt((short) 83, (short) 40);
			readObject.addSimpleAtt((short) 68, (short) 36);
			readObject.addSimpleAtt((short) 29, (short) 36);
			readObject.addSimpleAtt((short) 30, (short) 36);
			break;
		case Protocol.OBJ_CBK:
			readCommand = Protocol.CB_READ;
			readObject.addSimpleAtt((short) 64, (short) 40);
			readObject.addSimpleAtt((short) 65, (short) 40);
			readObject.addSimpleAtt((short) 67, (short) 36);
			readObject.addSimpleAtt((short) 29, (short) 36);
			readObject.addSimpleAtt((short) 30, (short) 36);
			break;
		case Protocol.OBJ_HW: 
			readCommand = Protocol.HW_READ;
			readObject.addSimpleAtt((short) 75, (short) 0);
			readObject.addSimpleAtt((short) 73, (short) 3);
			readObject.addSimpleAtt((short) 74, (short) 4);
			readObject.addSimpleAtt((short) 85, (short) 38);
			break;
			default:
		    	return readObject;
		}
		// Every listed type also requests attributes 18 and 16, which handleFieldReadResponse
		// shows as status and report; the default case returns before reaching this point.
		readObject.addSimpleAtt((short) 18, (short) 36);
		readObject.addSimpleAtt((short) 16, (short) 0);
		return readObject;
	}
	
	/**
	 * Turns a numeric attribute string into its constant name without the first
	 * underscore-separated part; for example, the name "AB_CD_EF" becomes "CD_EF". A name with no
	 * underscore after its first character is returned whole, and a non-numeric string gives
	 * "Exception".
	 */
	private String getConstant(String strNum) {
		String constName;
		
		try {
			constName = ConstantTable.lookupConstantName( Integer.parseInt( strNum.trim() ) );
		} catch( NumberFormatException exception ) {
			log.error("NumberFormatException caught", exception.getCause());
			return "Exception";
		}
		
		// Drop the prefix before the first underscore
		String refinedName = new String();
		if (constName.indexOf("_") > 0) {
			// StringTokenizer skips empty tokens, so repeated underscores collapse: "AB__CD"
			// becomes "CD".
			StringTokenizer st = new StringTokenizer(constName, "_");
			ArrayList<String> myList = new ArrayList<String>();
			while(st.hasMoreTokens()) {
				myList.add(st.nextToken());
			}
			for (int i = 1; i < myList.size(); i++) {
				refinedName = refinedName + myList.get(i) + "_";
			}
			refinedName = refinedName.substring(0, refinedName.length()-1);
			return refinedName;
		}
		
		return constName;
	}

	/**
	 * One pending read: the object the reply is parsed into, the command sent (the reply must be
	 * that command plus one), and the row to fill.
	 */
	private class FieldRegistryStruct {
		FieldRegistryStruct(EmcsObject workingObject, short cmd, int row) {
			emcsObject = workingObject;
			command = cmd;
			rowNum = row;
		}

		EmcsObject emcsObject;
		short command;
		int rowNum;
	}

	private void updateDefinition(Object value, final int rowNum, final int colNum) {
		// The object ID comes from column 7 of the editing row, the database view's ID column.
		final EmcsObjectID finalObjID = new EmcsObjectID(getValueAt(table.getEditingRow(), 7).toString().trim());
 	    // The write is addressed to a clone of the session's database-manager ID, with attribute 9
 	    // naming the object being changed.
 	    final EmcsObject object = new EmcsObject((EmcsObjectID) Session.instance().dbMgrID.clone());
 	    object.addSimpleAtt((short) 9, (short) 2, finalObjID.toString());
		final int finalColNum = colNum;
		final String finalValue = value.toString().trim();
		switch(colNum) {
		// Each acronym part must pass isAcronymValid and is sent trimmed and upper-cased; a
		// rejected value ends the edit with nothing sent.
		case GridDisplayTableModel.COLUMN_BLDG : {
			if(!isAcronymValid(value, colNum))
				return;
			object.addSimpleAtt((short) 2, (short) 0, value.toString().trim().toUpperCase());
			}
			break;
		case GridDisplayTableModel.COLUMN_SYSTEM : {
			if(!isAcronymValid(value, colNum))
				return;
			object.addSimpleAtt((short) 3, (short) 0, value.toString().trim().toUpperCase());
			}
			break;
		case GridDisplayTableModel.COLUMN_SUBSYSTEM : {
			if(!isAcronymValid(value, colNum))
				return;
			object.addSimpleAtt((short) 4, (short) 0, value.toString().trim().toUpperCase());
			}
			break;
		case GridDisplayTableModel.COLUMN_OBJECT : {
			if(!isAcronymValid(value, colNum))
				return;
			object.addSimpleAtt((short) 5, (short) 0, value.toString().trim().toUpperCase());
			}
			break;
		// Only checks that the trimmed text parses as an int; the trimmed text itself is what is
		// sent.
		case GridDisplayTableModel.COLUMN_DISP_SEQ :
			try {
				Integer.parseInt(value.toString().trim());
			} catch(NumberFormatException exception) {
				log.error("NumberFormatException caught", exception.getCause());
				JOptionPane.showMessageDialog(JemsMDI.instance(),language.getString("Display_Sequence_value_should_be_a_number_greater_than_0."), language.getString("Invalid_entry"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			object.addSimpleAtt((short) 32, (short) 36, value.toString().trim());
			break;
		default:
			return;
		}
		// The write command follows the target object's type in the local table. An object not
		// found there ends the edit with a dialog, and an unlisted type ends it silently.
		EmcsObject currentObject = ObjectsTable.lookup(finalObjID);
		if(currentObject == null) {
			ErrorDialog.showErrorMessage(language.getString("Unable_to_lookup_object"));
			return;
		}
		short command;
		switch(currentObject.getEmcsObjectType()) {
		case Protocol.OBJ_AI :
			command = Protocol.AI_WRITE;
			break;
		case Protocol.OBJ_AO :
			command = Protocol.AO_WRITE;
			break;
		case Protocol.OBJ_DI :
			command = Protocol.DI_WRITE;
			break;
		case Protocol.OBJ_DO :
			command = Protocol.DO_WRITE;
			break;
		case Protocol.OBJ_LOOP :
			command = Protocol.LP_WRITE;
			break;
		case Protocol.OBJ_CBK :
			command = Protocol.CB_WRITE;
			break;
		case Protocol.OBJ_HW :
			command = Protocol.HW_WRITE;
			break;
		case Protocol.OBJ_HISTORY :
			command = Protocol.HIST_WRITE;
			break;
		case Protocol.OBJ_USER :
			command = Protocol.USER_WRITE;
			break;
		case Protocol.OBJ_GRAPHIC :
			command = Protocol.GRAPHIC_WRITE;
			break;
		case Protocol.OBJ_ALARM :
			command = Protocol.ALARM_WRITE;
			break;
		default : 
			return;
		}	
		final short finalCommand = command;
		Packet packet = object.createPacket(command);
		// On a reply of command plus one, the cached object takes the same upper-cased value that
		// was sent and is stored into the edited database-view row. It is then replaced in the
		// objects table by a delete followed by an insert, where an IOException is only logged.
		// Any other reply shows an error dialog.
		Session.instance().sendPacket(packet, new ResponseHandler() {
			public void handleResponse(Packet packet) {
				if (packet.cmd == finalCommand + 1) {
					EmcsObject localObj = ObjectsTable.lookup(finalObjID);
					if(localObj == null) {
						return;
					}
		    		switch(finalColNum) {
	        			case GridDisplayTableModel.COLUMN_BLDG : localObj.getEmcsAcronym().setBuildingName(finalValue.toUpperCase());
	        			break;
	        			case GridDisplayTableModel.COLUMN_SYSTEM : localObj.getEmcsAcronym().setSystemName(finalValue.toUpperCase());
	        			break;
	        			case GridDisplayTableModel.COLUMN_SUBSYSTEM : localObj.getEmcsAcronym().setSubsystemName(finalValue.toUpperCase());
	        			break;
	        			case GridDisplayTableModel.COLUMN_OBJECT : localObj.getEmcsAcronym().setObjectName(finalValue.toUpperCase());
	        			break;
	        			case GridDisplayTableModel.COLUMN_DISP_SEQ : localObj.setDisplaySequence(new Integer(finalValue));
	        			break;
	        			}
		    		IconData obj = dbVectorIconData.get(rowNum);
		    		obj.object = localObj;
    				try{
    					 objTab.delete(finalObjID);
    					 objTab.insertIntoTable(localObj); 
    				} catch(IOException exception) {
    					log.error("IOException caught", exception.getCause());
    				}
		    		// A display-sequence change re-runs the search through the frame, rebuilding
		    		// every row; other edits repaint just the edited row.
		    		if(finalColNum == COLUMN_DISP_SEQ) {
		    			frame.goSearch();
		    		}
		    		else {
		    			fireTableRowsUpdated(rowNum, rowNum);
		    		}
		    	}
				else {
		    		ErrorDialog.showErrorMessage(packet);
		    	}
			}
		});
	}
	
	/**
	 * Accepts a new building, system, sub-system or object name only if it is one or more word
	 * characters (letters, digits, underscore) and the full acronym it would form is not already
	 * in the objects table. The other three parts come from columns 2 to 5 of the editing row.
	 * Leading or trailing spaces fail the pattern, even though the stored value is trimmed.
	 */
	public boolean isAcronymValid(Object value, int colNum) {
		log.info("Calling isAcronymValid");
		EmcsObject resultObj;
		EmcsObjectID rowID;
		String usedAcronym = language.getString("error_acronym_not_unique");
		String badAcronym= language.getString("error_invalid_acronym_format");
	    rowID = new EmcsObjectID(getValueAt(table.getEditingRow(), 7).toString().trim());
		switch(colNum) {
		case COLUMN_BLDG: {
			if(value.toString().matches("\\w+")) {
				EmcsAcronym bldg = new EmcsAcronym(value.toString(), getValueAt(table.getEditingRow(), 3).toString().trim(),getValueAt(table.getEditingRow(), 4).toString().trim(), getValueAt(table.getEditingRow(), 5).toString().trim());
				resultObj = ObjectsTable.lookupExact(bldg);
				if(resultObj != null) {
					// The acronym already belongs to this row's own object, so nothing would
					// change and the edit is dropped without a message.
					if(resultObj.getEmcsObjectID().equals(rowID))
						return false;
					JOptionPane.showMessageDialog(JemsMDI.instance(),usedAcronym,"",JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else {
				JOptionPane.showMessageDialog(JemsMDI.instance(),badAcronym,"",JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
    	break;
    	case COLUMN_SYSTEM: {
    		
    		if(value.toString().matches("\\w+")) {	    		
				EmcsAcronym  sys = new EmcsAcronym(getValueAt(table.getEditingRow(), 2).toString().trim(), value.toString(),getValueAt(table.getEditingRow(), 4).toString().trim(), getValueAt(table.getEditingRow(), 5).toString().trim());
				resultObj = ObjectsTable.lookupExact(sys);
				if(resultObj != null) {
					if(resultObj.getEmcsObjectID().equals(rowID))
						return false;
					JOptionPane.showMessageDialog(JemsMDI.instance(),usedAcronym,"",JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else {
				return false;
			}
    	}
    	break;
    	case COLUMN_SUBSYSTEM: {
    		if(value.toString().matches("\\w+")) {
				EmcsAcronym subSys = new EmcsAcronym(getValueAt(table.getEditingRow(), 2).toString().trim(), getValueAt(table.getEditingRow(), 3).toString().trim(), value.toString(), getValueAt(table.getEditingRow(), 5).toString().trim());
				resultObj = ObjectsTable.lookupExact(subSys);
				if(resultObj != null) {
					if(resultObj.getEmcsObjectID().equals(rowID))
						return false;
					JOptionPane.showMessageDialog(JemsMDI.instance(),usedAcronym,"",JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else {
				JOptionPane.showMessageDialog(JemsMDI.instance(),badAcronym,"",JOptionPane.ERROR_MESSAGE);
				return false;
			}
    	}
    	break;
    	case COLUMN_OBJECT: {
    		
    		if(value.toString().matches("\\w+")) {
				EmcsAcronym obj = new EmcsAcronym(getValueAt(table.getEditingRow(), 2).toString().trim(), getValueAt(table.getEditingRow(), 3).toString().trim(), getValueAt(table.getEditingRow(), 4).toString().trim(), value.toString());
				resultObj = ObjectsTable.lookupExact(obj);
				if(resultObj != null) {
					if(resultObj.getEmcsObjectID().equals(rowID))
						return false;
					JOptionPane.showMessageDialog(JemsMDI.instance(),usedAcronym,"",JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else {
				JOptionPane.showMessageDialog(JemsMDI.instance(),badAcronym,"",JOptionPane.ERROR_MESSAGE);
				return false;
			}
    	}
		}
		// Any other column reaches this point without checks.
		return true;
	}
}
