/*
 * Shows a schedule's special events in a JTable, one row per event, with start date, start time,
 * end date, end time, status and description columns. A private table model reads the schedule's
 * special-events vector. The panel builds each table column itself from the model's column data
 * and attaches pop-up editors to the time, status and description columns. Edits go through
 * setValueAt, which turns the edited text back into the event's Date, status or description
 * fields. Adding or deleting a row fires model events and then re-sorts the vector, and a
 * right-click offers deletion only when the panel is editable.
 */
package edu.norrovo.bsm.jEMS.gui.schedule;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.edit.ComboSelectorPanel;
import edu.norrovo.bsm.jEMS.gui.util.edit.StringEditPanel;
import edu.norrovo.bsm.jEMS.gui.util.edit.TimeSelectorPanel;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SpecialEventPanel extends JPanel {

	private static final long serialVersionUID = 7L;
	
	private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/schedule/ObjectDefScheduleFrame";
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle(RESOURCE_BUNDLE);

	private static final Logger log = Logger.getLogger(SpecialEventPanel.class.getName());
	/**
	 * Runs once when the class loads, so every instance shares the logging level read from the
	 * user settings at that moment.
	 */
	static 
	{
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	private JMenuItem menuItemDelete;
	
	private JPopupMenu popUpMenu;

	/**
	 * These indices must match the order in which initColumns fills columnVector and the cases in
	 * getValueAt, setValueAt, isCellEditable and initTableColumns.
	 */
	public static final int COLUMN_STARTDATE = 0;

	public static final int COLUMN_STARTTIME = 1;

	public static final int COLUMN_ENDDATE = 2;

	public static final int COLUMN_ENDTIME = 3;

	public static final int COLUMN_STATUS = 4;

	
	public static final int COLUMN_DESCRIPTION = 5;

	
	private JTable specialEventsTable;

	/**
	 * Updated on every mouse press and read later by the delete menu item, so a delete acts on the
	 * row that was selected at the last press.
	 */
	int selectedRow;

	int selectedColumn;

	private SpecialEventsTableModel tableModel;

	private ObjSchedule schedule;

	/**
	 * Sets three things: the renderer background, whether cells can be edited, and whether a
	 * right-click shows the pop-up menu or an error dialog.
	 */
	private boolean isEditable;

	
	
	/** Creates a new special event panel for the given schedule */
	public SpecialEventPanel( final ObjSchedule objSchedule, boolean isEditable) 
	{
		log.info ("Calling SpecialEventPanel");
		this.schedule = objSchedule;
		this.isEditable = isEditable;
		
		initComponents();
		
		// The model must exist before initTableColumns, which reads its column count and widths
		// and also needs specialEventsTable to be set.
		tableModel = new SpecialEventsTableModel(schedule);
		specialEventsTable = new JTable();
		// With auto-creation off, columns come only from initTableColumns. The structure-changed
		// event fired by sortRows then keeps the custom editors and renderers instead of
		// rebuilding default columns.
		specialEventsTable.setAutoCreateColumnsFromModel(false);
		specialEventsTable.setModel(tableModel);
		specialEventsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		
		initTableColumns();
		
		//Let the scrollpane determine the size of the table by setting the preferred width in the 
		//scrollable viewport, in this case by taking the total against the columns then scaling it by 1.3
		specialEventsTable.setPreferredScrollableViewportSize(new Dimension((int)(1.3 * tableModel.getPreferredTableWidth()), 300));
		
		specialEventsTable.setBackground(Color.lightGray);
		// The table sits directly in this panel rather than in a scroll pane, so its header is
		// added by hand. This relies on initComponents having already set a BorderLayout.
		add(specialEventsTable.getTableHeader(), BorderLayout.NORTH);

		add(specialEventsTable, BorderLayout.CENTER);
		setVisible(true);
		revalidate();
		
	      specialEventsTable.addMouseListener( new MouseAdapter()
	            {
	             public void mousePressed( MouseEvent e )
	             {
	               
	               selectedRow = specialEventsTable.getSelectedRow();
	               selectedColumn = specialEventsTable.getSelectedColumn();

	           	  if ( SwingUtilities.isRightMouseButton(e) )
	              	{
	        	  		if (isEditable)
	        	  		{
	        	  			// getSelectedRow returns -1 when nothing is selected, so this returns
	        	  			// without a menu unless some row is selected.
	        	  			if (!specialEventsTable.isRowSelected(selectedRow)) 
		              			{   	
		              				return;
		              			}
	    
	        	  			Point location = new Point( e.getX(), e.getY() );
	        	  			popUpMenu.show( e.getComponent(), location.x, location.y );
	        	  		}
	        	  		else
	        	  		{
	        	  			String error = bundle.getString("Master_Locked");
	        	  			ErrorDialog.showErrorMessage(error);
	        	  		}
	              	}
	             }
	            }
	         );

	}

	/**
	 * The schedule returns null for a new event that overlaps an existing one. In that case the
	 * user sees an error and the table is not touched.
	 */
	public void addSpecialEvent(Date start, Date end)
	{
		ObjSchedule.SpecialEvent evt = schedule.addSpecialEvent(start, end);
		if (evt == null)
			ErrorDialog.showErrorMessage(bundle.getString("New_special_event_overlaps_existing_one"));
		else
		{
			// Reports every current row as inserted; with one event this is the range 0..0.
			// sortRows then reorders the vector and fires a structure change.
			tableModel.fireTableRowsInserted(0, tableModel.size() - 1);
			tableModel.sortRows();
		}
	}
	
	public void addTableModelListener (TableModelListener tmListener)
	{
		 tableModel.addTableModelListener(tmListener);
	}
	
	public void addTableSelectionListener (ListSelectionListener sListener)
	{
		 specialEventsTable.getSelectionModel().addListSelectionListener(sListener);
	}
		
	private void initComponents()
    {
        popUpMenu = new javax.swing.JPopupMenu();
        menuItemDelete = new javax.swing.JMenuItem();

		menuItemDelete.setText(bundle.getString("Delete_Selected_Special_Event"));
        menuItemDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	menuItemDeleteActionPerformed(evt);
            }
        });
        popUpMenu.add(menuItemDelete);

        
        
        setLayout(new java.awt.BorderLayout());

    }
  
	/**
	 * Deletes from the model's event vector the row recorded at the last mouse press, then
	 * re-sorts.
	 */
	private void menuItemDeleteActionPerformed(java.awt.event.ActionEvent evt) {                                                
        tableModel.removeRow(selectedRow);
    }  
        
	private void initTableColumns(){
		
		TableColumn column;
		// One renderer is shared by all columns, so they all get the same background: light grey
		// when read-only, white when editable.
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		
		if (!isEditable)
			renderer.setBackground(Color.lightGray);
		else
			renderer.setBackground(Color.WHITE);
		
		for (int i = 0; i < tableModel.getColumnCount(); i++)
		{
			// Model index i ties this view column to model column i, and its width comes from the
			// matching ColumnData entry.
			column =  new TableColumn(i, tableModel.getColumnWidth( i ), null, null);
			column.setWidth(tableModel.getColumnWidth(i));

			column.setCellRenderer(renderer);
			
			
			switch(i)
			{
				// Date columns get no editor, and isCellEditable also returns false for them, so
				// dates cannot be changed from the table.
				case COLUMN_STARTDATE:
					break;
				case COLUMN_STARTTIME:
					column.setCellEditor(new TableCellEditWindow(new TimeSelectorPanel(bundle.getString("Transition_Time"))));
					break;
				case COLUMN_ENDDATE:
					break;
				case COLUMN_ENDTIME:
					column.setCellEditor(new TableCellEditWindow(new TimeSelectorPanel(bundle.getString("Transition_Time"))));
					break;
				case COLUMN_STATUS:
					ConstantTable constantTable = ConstantTable.instance();
					Vector<String> v = null;
					// Alarm schedules offer the constant names in the exclusive range between the
					// ALARM_SCHEDULE_STATUS bounds. Every other schedule type uses the USER_STATUS
					// range.
					switch (schedule.getScheduleType())
					{
						// alarm schedule type
						case Protocol.OBJ_ALARM_SCHEDULE:
						{
							v = constantTable.lookupConstantNameByRangeExclusive("ALARM_SCHEDULE_STATUS_START", "ALARM_SCHEDULE_STATUS_STOP");
						}
						break;
						default:
						{
							v = constantTable.lookupConstantNameByRangeExclusive("USER_STATUS_START", "USER_STATUS_STOP");
						}
						break;
					}
					column.setCellEditor(new TableCellEditWindow(new ComboSelectorPanel(bundle.getString("Event_Status"), v)));						
					break;
				case COLUMN_DESCRIPTION:
					column.setCellEditor(new TableCellEditWindow(new StringEditPanel(bundle.getString("Description"))));
					break;
			}
			specialEventsTable.addColumn(column);
		}
	}
	
	public JTable getSpecialEventsTable()
	{
		return specialEventsTable;
	}
	
	private class SpecialEventsTableModel extends AbstractTableModel
	{
	
		private static final long serialVersionUID = 7L;

		/**
		 * Holds the rows in display order. Collections.sort in sortRows requires SpecialEvent to
		 * be Comparable.
		 */
		public Vector<ObjSchedule.SpecialEvent> eventVector;
    	
	 	public SpecialEventsTableModel(ObjSchedule schedule)
    	{
	 		this.schedule = schedule;
    		eventVector = schedule.getSpecialEventsVector();
    	
    		initColumns();
    	}

    	/**
    	 * row must be a valid index; otherwise Vector.remove throws ArrayIndexOutOfBoundsException
    	 * before any event is fired.
    	 */
    	public void removeRow(int row){
    	
    		eventVector.remove(row);
    		fireTableRowsDeleted(row,row);
    		sortRows();
    	}
    	
    	
    	public int getColumnCount() {    		
    		
    		return columnVector.size();      	
    	}

    	public int getRowCount() {
    	
			// A null vector is shown as an empty table instead of failing.
			if (eventVector == null)
				return 0;
	
    		return eventVector.size();
    	}

        public int getColumnAlignment(int colNum){

            ColumnData col = (ColumnData) columnVector.get(colNum);
            return col.alignment;
         }
        
    	public int getColumnWidth(int colNum){

    		ColumnData col = (ColumnData) columnVector.get(colNum);
    		return col.width;
    	 }
    		
    	/**
    	 * Builds date and time text from a Calendar without zero padding; for example 9:07:05 is
    	 * shown as "9:7:5".
    	 */
    	public Object getValueAt(int nRow, int nCol) {
    	
    		if (nRow < 0 || nRow >= getRowCount())
    			return null;
    	
    		GregorianCalendar c;
    		c = new GregorianCalendar();
    		String s = "";
    		ObjSchedule.SpecialEvent row = (ObjSchedule.SpecialEvent)eventVector.elementAt(nRow);
 
    		switch (nCol) {
    			case COLUMN_STARTDATE:
    				c.setTime(row.start);
					// Calendar.MONTH is zero-based, so 1 is added to show January as 1.
					s = String.valueOf((c.get(Calendar.MONTH) + 1) + "/");
					s += String.valueOf(c.get(Calendar.DAY_OF_MONTH) + "/");
					s += String.valueOf(c.get(Calendar.YEAR));
					return s;
    			case COLUMN_STARTTIME:
					c.setTime(row.start);
					s = String.valueOf(c.get(Calendar.HOUR_OF_DAY) + ":");
					s += String.valueOf(c.get(Calendar.MINUTE) + ":");
					s += String.valueOf(c.get(Calendar.SECOND));
    				return s;
    			case COLUMN_ENDDATE:
    				c.setTime(row.end);
					s = String.valueOf((c.get(Calendar.MONTH) + 1) + "/");
					s += String.valueOf(c.get(Calendar.DAY_OF_MONTH) + "/");
					s += String.valueOf(c.get(Calendar.YEAR));
					return s;
    			case COLUMN_ENDTIME:
    				c.setTime(row.end);
					s = String.valueOf(c.get(Calendar.HOUR_OF_DAY) + ":");
					s += String.valueOf(c.get(Calendar.MINUTE) + ":");
					s += String.valueOf(c.get(Calendar.SECOND));
    				return s;
    			case COLUMN_STATUS:
    			{
    				// Status is stored as a numeric string. A non-numeric value makes parseInt
    				// throw, and nothing here catches it.
    				int i = Integer.parseInt(row.status);
    				return ConstantTable.lookupConstantName(i);
    			}
    			case COLUMN_DESCRIPTION:
    			{
    				return row.description;
    			}
    		}
    		return null;
    	}

    	public void setValueAt(Object aValue, int nRow, int nCol) {
    		
    	    if (nRow < 0 || nRow >= getRowCount())
    	      return;	      
    	 	ObjSchedule.SpecialEvent row = (ObjSchedule.SpecialEvent)eventVector.elementAt(nRow);
    	 	// This pattern accepts the unpadded text that getValueAt produces. An edited date or
    	 	// time is joined to the unedited other half with a space, and the whole string is
    	 	// reparsed into start or end.
    	 	SimpleDateFormat df = new SimpleDateFormat("M/d/y H:m:s");
    	    
    	    try
    	    {
    			switch (nCol) {
    				case COLUMN_STARTDATE:
    					row.start = df.parse((String)aValue + " " + getValueAt(nRow, COLUMN_STARTTIME));
    					break;
    				case COLUMN_STARTTIME:
    					row.start = df.parse(getValueAt(nRow, COLUMN_STARTDATE) + " " + (String)aValue);
    					break;
    				case COLUMN_ENDDATE:
    					row.end = df.parse((String)aValue + " " + getValueAt(nRow, COLUMN_ENDTIME));
    					break;
    				case COLUMN_ENDTIME:
    					row.end = df.parse(getValueAt(nRow, COLUMN_ENDDATE) + " " + (String)aValue);
    					break;
    				case COLUMN_STATUS:
    					try
    					{
    						// Maps the chosen constant name back to its number. On
    						// NumberFormatException only a log entry is written and the old status
    						// stays.
    						row.status = String.valueOf(ConstantTable.reverseLookup((String)aValue));
    					}
        		    	catch (NumberFormatException ex){
        		    		log.error("NumberFormatException caught", ex.getCause());
        		    	}
    					break;
    				case COLUMN_DESCRIPTION:
    		    		row.description = (String)aValue;
    					break;
    			}
    	     }
    	    catch (ParseException ex)
    	    {
    	    	log.error("ParseException caught", ex.getCause());
    	    }
    		fireTableDataChanged();
    			
    	}


    	
    	/**
    	 * Orders the events by their natural ordering and then fires a structure change so the
    	 * table redraws every row in the new order.
    	 */
    	public void sortRows(){

    		java.util.Collections.sort(eventVector);		
    		fireTableStructureChanged();
    	}

    	
    	/**
    	 * Read-only panels block every cell. Otherwise only time, status and description are
    	 * editable.
    	 */
    	public boolean isCellEditable(int nRow, int nCol) {
    		
    		if (!isEditable)
    				return false;
    		
    		switch (nCol) {
    		case COLUMN_STARTDATE:
			case COLUMN_ENDDATE:
    			return false;
    		case COLUMN_STARTTIME:
			case COLUMN_ENDTIME:
			case COLUMN_STATUS:
    		case COLUMN_DESCRIPTION:
    			return true;
    		}
    		return false;
    	}
    	
		public String getColumnName(int column) {	    	
    		return ((ColumnData) columnVector.get(column)).title;    		

    	}
		/**
		 * The class is taken from the current value in row 0 of column c.
		 */
		public Class<?> getColumnClass(int c) {

	        return getValueAt(0, c).getClass();
		    
	    }

		public int size()
		{
			return eventVector.size();
		}

    	//	list that holds the columns data

	    public Vector<ColumnData> columnVector = new Vector<ColumnData>();
	  
	    private class ColumnData  {
	     
	    	 public String title;
	    	 public int width;
	    	 public int alignment;
	    	
	    	 public ColumnData(String title, int width, int alignment) {
	    		
		    	this.title = title;
		    	this.width = width;
		    	this.alignment = alignment;
	    	}
	    }

	    private ObjSchedule schedule;


	    /**
	     * Vector.add(index, element) throws if the index is beyond the current size, so the
	     * entries must be added in ascending constant order, as they are here.
	     */
	    private void initColumns(){
	    	
	    	columnVector.add(COLUMN_STARTDATE, new ColumnData(bundle.getString("Start_Date"), 50, SwingConstants.CENTER));
	    	columnVector.add(COLUMN_STARTTIME, new ColumnData(bundle.getString("Start_Time"), 50, SwingConstants.CENTER));
	    	columnVector.add(COLUMN_ENDDATE, new ColumnData(bundle.getString("End_Date"), 50, SwingConstants.CENTER));
	    	columnVector.add(COLUMN_ENDTIME, new ColumnData(bundle.getString("End_Time"), 50, SwingConstants.CENTER));
	    	columnVector.add(COLUMN_STATUS, new ColumnData(bundle.getString("Status"), 100, SwingConstants.LEFT));
	    	columnVector.add(COLUMN_DESCRIPTION, new ColumnData(bundle.getString("Description"), 150, SwingConstants.LEFT));

	    }

	    /**
	     * With the widths set in initColumns this sum is 450, which the panel scales to size the
	     * viewport.
	     */
	    public int getPreferredTableWidth()
	    {
	    	int totalWidth = 0;
	    	ColumnData col;
	    	for (int i = 0; i < columnVector.size(); i++)
	    	{
	    		col = columnVector.get(i);
	    		totalWidth += col.width;
	    	}
	    	return totalWidth;
	    }
	    
	    
    }  	
}
