/*
 * Shows one day type's schedule transitions (time of day and status code) in a two-column Swing
 * table, with a right-click popup to add or delete transitions. The inner table model keeps a list
 * of row records sorted by time and writes each add, delete or cell edit back into the day type's
 * transition table. Callers build the panel with a schedule, then call setDayType to load a day
 * type and set whether it may be edited; resetComponents reloads the model from that day type. The
 * editor for the transition column lists constant names chosen by the schedule's type.
 */
package edu.norrovo.bsm.jEMS.gui.schedule;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.edit.ComboSelectorPanel;
import edu.norrovo.bsm.jEMS.gui.util.edit.TimeSelectorPanel;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A panel for editing the ObjSchedule.
 */
public class DaySchedulePanel extends JPanel
{
	private static final long serialVersionUID = 7L;
    private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/schedule/ObjectDefScheduleFrame";
    private static final ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

    private static final Logger log = Logger.getLogger(DaySchedulePanel.class.getName());
    /**
     * The log level is read from the user settings once, when the class loads.
     */
    static 
    {
    	log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
	  
    /**
     * Inner class for Table Model
     */
    private class DayTypeScheduleTableModel extends AbstractTableModel
    {
		private static final long serialVersionUID = 7L;
		/**
		 * The day type whose transition table the rows mirror; it is set by initModel, so addRow,
		 * removeRow and setValueAt need initModel to have run first.
		 */
		ObjSchedule.DayType dt;
       
        public DayTypeScheduleTableModel()
        {
            super();
            // The columns must exist before the panel builds its TableColumns from getColumnCount.
            initColumns();
        }
   
        /**
         * Loads the model from the passed data...
         */
        public void initModel(ObjSchedule.DayType dt)
        {
            // The rows are replaced wholesale: each key of the transition table becomes one row,
            // and its value is the transition number in string form, parsed by RowData.
            dataVector = new Vector<RowData>();
            this.dt = dt;

            for (Enumeration<Date> e = this.dt.transitionTable.keys(); e.hasMoreElements();) 
            {
                Date d = e.nextElement();
 
                dataVector.add(new RowData(d, this.dt.transitionTable.get(d)));
            } 

            // Hashtable enumeration order is unspecified, so the rows are sorted by time before
            // display.
            sortRows();

            fireTableStructureChanged();
        }

        public void addRow(int copyRow)
        {
        	RowData rd = null;
        	Date d = null;
        	
        	// -1 is what the recorded selection holds when no row is selected; a fresh row is then
        	// made at 0:0:0 with the schedule's default status, otherwise the selected row is
        	// duplicated.
        	if (copyRow == -1)
        	{
				SimpleDateFormat df = new SimpleDateFormat("H:m:s");
				try 
				{
					d = df.parse("0:0:0");
				} 
				catch (ParseException ex) 
				{
					log.error("ParseException caught", ex.getCause());
				}					
        		rd = new RowData(d, schedule.defaultStatus);
        	}
        	else
         		rd = new RowData(dataVector.get(copyRow));
        	
        	// The number is stored as its decimal string, the same form initModel parses back.
        	dt.addTransition(rd.time, String.valueOf(rd.transitionNumber));
        	// The new row is appended unsorted, so it shows at the bottom until the next sort.
        	dataVector.add(new RowData(rd));
        	fireTableRowsInserted(dataVector.size() - 1, dataVector.size() - 1);
        }
        
        public void removeRow(int row)
        {
        	RowData data = dataVector.get(row);
        	// The transition table is keyed by time, so duplicate-time rows share one entry;
        	// removing the key and then re-adding any surviving row with that time keeps it.
        	// Example: with two rows at 8:0:0 holding A and B, deleting A removes 8:0:0 and B's
        	// number is written back.
        	dt.removeTransition(data.time);
            dataVector.remove(row);
            for (RowData other : dataVector)
            {
            	if (other.time.equals(data.time))
            		dt.addTransition(other.time, String.valueOf(other.transitionNumber));
            }
            fireTableRowsDeleted(row, row);
        }
        
        /**
         * Sorts the new vector then fires the table structure changed...
         */
        public void sortRows()
        {
                Collections.sort(dataVector);
                
                fireTableStructureChanged();
        }
        
	    public int getColumnCount() 
	    { 
		    return columnVector.size(); 
	    }
	
	    public int getRowCount() 
	    { 
		    if (dataVector == null)
			    return 0;
		    else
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
	
	    public Object getValueAt(int nRow, int nCol) 
	    {
		    // Out-of-range rows yield null rather than an exception.
		    if (nRow < 0 || nRow >= getRowCount())
			    return null;
		
		    RowData row = dataVector.elementAt(nRow);
	
		    switch (nCol) 
		    {
	        case COLUMN_TIME: 
	        	// The time is shown without zero padding, for example 8:5:0, which the "H:m:s"
	        	// pattern in setValueAt parses back.
	        	GregorianCalendar c = new GregorianCalendar();
	        	c.setTime(row.time);
	        	String s = String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":";
	            s += String.valueOf(c.get(Calendar.MINUTE)) + ":";
	            s += String.valueOf(c.get(Calendar.SECOND));
	            return s;
	        case COLUMN_TRANSITION: 
	            return row.transitionString;
	        }
		    return null;
	    }
	
	    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	    {
            RowData row = dataVector.elementAt(rowIndex);
            
            switch (columnIndex) 
            {
            case COLUMN_TIME: 
            	try
            	{
	        		SimpleDateFormat df = new SimpleDateFormat("H:m:s");
	        		String timeString = (String)aValue;

					// On a parse error the row keeps its previous time.
					row.time = df.parse(timeString);
				} 
            	catch (ParseException ex) 
            	{
					log.error("ParseException caught", ex.getCause());
				}
                    
            	break;
            case COLUMN_TRANSITION: 
                row.transitionString = (String) aValue;
                // The chosen name is mapped back to its number, which is what the day type stores.
                row.transitionNumber = ConstantTable.reverseLookup(row.transitionString);
                break;
            }
            
            // The whole table is rebuilt from every row, so a changed time drops its old key; rows
            // with equal times collapse into one entry, the later row in list order winning.
            Hashtable<Date, String> newTable = new Hashtable<Date, String>();
            for (int i = 0; i < dataVector.size(); i++)
            {
            	RowData data = dataVector.get(i);
            	newTable.put(data.time, String.valueOf(data.transitionNumber));
            }
            dt.setTransitionTable(newTable);
            fireTableRowsUpdated(rowIndex, columnIndex);
            // An edited time may move the row, so the list is re-sorted.
            sortRows();
	    }
	
	    public boolean isCellEditable(int nRow, int nCol) 
	    {
	    	// Every cell follows the panel's single editability flag.
	    	if (isEditable)
	    		return true;
	    	else
	    		return false;
	    }
	
	    public String getColumnName(int column) 
	    { 
		    return columnVector.get(column).title; 
	    }
	
	    public Class<?> getColumnClass(int c) 
	    {
		    // The class comes from row 0's value, which is a String for both columns.
		    return getValueAt(0, c).getClass();
	    }
	
	    public int size()
	    {
	    	return dataVector.size();
	    }
	 	
 	    /**
 	     * Rows are kept in time order after initModel and setValueAt; addRow appends at the end.
 	     */
 	    public Vector<RowData> dataVector = new Vector<RowData>();
	    public Vector<ColumnData> columnVector = new Vector<ColumnData>();

	    /**
	     * Internal class to store data for table rows
	     */
	    private class RowData implements Comparable<RowData>
	    {
			GregorianCalendar cal;
	        String transitionString;
	        int transitionNumber;
	        Date time;
	        
	        ConstantTable cTable = ConstantTable.instance();
	        
	        /**
	         * Builds a row from the string form held in the transition table; Integer.parseInt
	         * throws NumberFormatException on a non-numeric value.
	         */
	        public RowData(Date d, String transitionNumber)
	        {
	        	this.time = d;
	        	this.transitionNumber = Integer.parseInt(transitionNumber);
	        	this.transitionString = ConstantTable.lookupConstantName(this.transitionNumber);
	        }
	        
	        public RowData(Date d, int transitionNumber)
	        {
	        	this.time = d;
	        	this.transitionNumber = transitionNumber;
	        	this.transitionString = ConstantTable.lookupConstantName(this.transitionNumber);
	        }
	        
	        public RowData(RowData rowData)
	        {
	        	this.time = rowData.time;
	        	this.transitionNumber = rowData.transitionNumber;
	        	this.transitionString = rowData.transitionString;
	        }
	        
			/**
			 * Rows order by time alone; Collections.sort is stable, so equal-time rows keep their
			 * relative order.
			 */
			public int compareTo(RowData row) 
	        {
	            return this.time.compareTo(row.time);
	        }
	    }
	
	    /**
	     * Internal class to describe a table column 
	     */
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
	     * Loads a list of columns to create table runtime...
	     */
	    private void initColumns()
	    {
		    // Indices 0 and 1 must match COLUMN_TIME and COLUMN_TRANSITION; the widths feed both
		    // the TableColumns and getPreferredTableWidth.
		    columnVector.add(0,new ColumnData(bundle.getString("Transition_Time") + " (Hr:Min:Sec)", 150, SwingConstants.CENTER));
	        columnVector.add(1,new ColumnData(bundle.getString("Transition"), 100, SwingConstants.LEFT));
	    }
	
	    public int getPreferredTableWidth()
	    {
	    	// Sums the column widths: 150 + 100 = 250, which the constructor scales by 1.3 to a
	    	// 325-pixel viewport.
	    	int totalWidth = 0;
	 
            for (int i = 0; i < columnVector.size(); i++) 
            {
                ColumnData col = columnVector.get(i);
 
                totalWidth += col.width;
            }
 
            return totalWidth;
	    }
    }
 
    private JMenuItem menuItemAdd;
    private JMenuItem menuItemDelete;
    private JPopupMenu popUpMenu;

    private ObjSchedule schedule;
    private ObjSchedule.DayType dayType;

    private JTable scheduleTable;
    /**
     * Recorded on each mouse press and used by the add and delete menu actions; the table reports
     * -1 when no row is selected.
     */
    private int selectedRow;
    private int selectedColumn;

    /**
     * Read by the model's isCellEditable and the mouse handler, and replaced by setDayType.
     */
    private boolean isEditable = true;
    
    private DayTypeScheduleTableModel tableModel;
    
    public DaySchedulePanel(ObjSchedule schedule) 
    {
    	log.info("Calling DaySchedulePanel");

    	this.schedule = schedule;

        // Builds the popup menu and sets the BorderLayout before the table and header are added
        // below.
        initComponents();
        
        scheduleTable = new JTable();
        // With automatic column creation off, the structure-changed events fired by initModel and
        // sortRows do not replace the custom columns and editors from initTableColumns.
        scheduleTable.setAutoCreateColumnsFromModel(false);
        
        tableModel = new DayTypeScheduleTableModel();
        scheduleTable.setModel(tableModel);
        
        initTableColumns();
        
        scheduleTable.setPreferredScrollableViewportSize(new Dimension((int)(1.3 * tableModel.getPreferredTableWidth()), 150));
        scheduleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
     
        scheduleTable.setBackground(Color.lightGray);
        
        //Add the table header and the table to this panel.
        add(scheduleTable.getTableHeader(), BorderLayout.NORTH);
        add(scheduleTable, BorderLayout.CENTER);

        scheduleTable.addMouseListener(new MouseAdapter() 
        {
            public void mousePressed(MouseEvent e) 
            {
                selectedRow = scheduleTable.getSelectedRow();
                selectedColumn = scheduleTable.getSelectedColumn();

                if (SwingUtilities.isRightMouseButton(e))
                {
                	if (isEditable)
                	{
                		Point location = new Point(e.getX(), e.getY());

	                    popUpMenu.show(e.getComponent(), location.x, location.y);
	                    // Delete is enabled only if the recorded row is selected, and Add only
	                    // once a day type has been loaded.
	                    if (!scheduleTable.isRowSelected(selectedRow))
	                    	menuItemDelete.setEnabled(false);
	                    else
	                    	menuItemDelete.setEnabled(true);
	                    
	                    if (dayType == null)
	                    	menuItemAdd.setEnabled(false);
	                    else
	                    	menuItemAdd.setEnabled(true);
                	}
                	else
                	{
                		// When editing is off, a right-click shows a locked message instead of the
                		// menu.
                		String error = bundle.getString("Master_Locked");
                		ErrorDialog.showErrorMessage(error);
                	}
                }
            }
        });
        setVisible(true);
        // While no day type is set this only revalidates the panel.
        this.resetComponents();
    }

	public void setDayType(ObjSchedule.DayType dt, boolean isEditable)
	{
		this.dayType = dt;
		this.isEditable = isEditable;
		
		TableColumnModel colModel = scheduleTable.getColumnModel();
		Enumeration<TableColumn> e = colModel.getColumns();
		
        while (e.hasMoreElements()) 
        {
        	TableColumn col = e.nextElement();
        	// initTableColumns gives every column the same DefaultTableCellRenderer, so the cast
        	// holds and one background change recolors all columns.
        	DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)col.getCellRenderer();
        	if (this.isEditable)
        		renderer.setBackground(Color.white);
        	else
        		renderer.setBackground(Color.lightGray);
        }
        
		// Reloads the rows from the new day type.
		this.resetComponents();
	}
	
	/**
	 * Update the GUI from the state stored in this class
	 */
	public void resetComponents()
	{
		// With a null day type the existing rows stay as they are.
		if (dayType != null)
			tableModel.initModel(dayType);
		
		revalidate();
	}
    
	public void addTableModelListener(TableModelListener tmListener)
	{
	    tableModel.addTableModelListener(tmListener);
	}
	
	
    /**
     * Initialize the menus
     */
    private void initComponents() {
        popUpMenu = new JPopupMenu();
        menuItemDelete = new JMenuItem();
        menuItemAdd = new JMenuItem();

        menuItemDelete.setText(bundle.getString("Delete_Selected_Transition"));
        menuItemDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemDeleteActionPerformed(evt);
            }
        });

        popUpMenu.add(menuItemDelete);

        menuItemAdd.setText(bundle.getString("Add_New_Transition"));
        menuItemAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemAddActionPerformed(evt);
            }
        });

        popUpMenu.add(menuItemAdd);

        setLayout(new BorderLayout());
    }

    private void menuItemAddActionPerformed(ActionEvent evt) 
    {
    	tableModel.addRow(selectedRow);
    }

    private void menuItemDeleteActionPerformed(ActionEvent evt) 
    {
    	tableModel.removeRow(selectedRow);
    }
    
    /**
     * Create the Tables columns and their cell editors.
     */
    private void initTableColumns() 
    {
        // This single renderer instance is shared by all columns, which setDayType relies on.
        DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

        TableColumn column;

        for (int i = 0; i < tableModel.getColumnCount(); i++) 
        {
            // The renderer and editor are passed as null here and set below.
            column = new TableColumn(i, tableModel.getColumnWidth(i), null, null);

            switch (i) 
            {
            case COLUMN_TIME: 
            	// Times are edited in a popup time selector whose output setValueAt parses as
            	// H:m:s.
            	column.setCellEditor(new TableCellEditWindow(new TimeSelectorPanel(bundle.getString("Transition_Time"))));
            	break;
            case COLUMN_TRANSITION: 
            	ConstantTable table = ConstantTable.instance();
            	Vector<String> v = null;

            	// Schedule type codes: user status schedule and alarm schedule
            	switch (schedule.getScheduleType())
            	{
            	case Protocol.OBJ_GENERIC_SCHEDULE:
            		v = table.lookupConstantNameByRangeExclusive("USER_STATUS_START", "USER_STATUS_STOP");
            		break;
            	case Protocol.OBJ_ALARM_SCHEDULE:
            		v = table.lookupConstantNameByRangeExclusive("ALARM_SCHEDULE_STATUS_START", "ALARM_SCHEDULE_STATUS_STOP");
            		break;
            	}

            	column.setCellEditor(new TableCellEditWindow(new ComboSelectorPanel(bundle.getString("Transition"), v)));
                break;
            }
            column.setCellRenderer(defaultRenderer);

            scheduleTable.addColumn(column);
        }
    }
 
    /**
     * Model column indices; their order must match initColumns and the switches in getValueAt,
     * setValueAt and initTableColumns.
     */
    public static final int COLUMN_TIME = 0;
    public static final int COLUMN_TRANSITION = 1;
}
