package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.PortMapFrame;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Table model for cloning a controller. Row 0 holds the hardware object and every later row holds
 * an object to clone. Each row runs its own thread that refreshes its progress value.
 */
public class ControllerCloneTableModel extends EmcsObjectTableModel {

	private static final long serialVersionUID = 7L;
	private static final Logger log = Logger.getLogger(ControllerCloneTableModel.class.getName());
	
	/**
	 * <code>OBJECT_ICON_COLUMN = 0</code>
	 */
	public static final int OBJECT_ICON_COLUMN = 0;
	
	/**
	 * <code>OBJECT_TYPE_COLUMN = 1</code>
	 */
	public static final int OBJECT_TYPE_COLUMN = 1;
	
	/**
	 * <code>PORT_COLUMN = 2</code>
	 */
	public static final int PORT_COLUMN = 2;
	
	/**
	 * <code>OBJECTNAME_COLUMN = 3</code>
	 */
	public static final int OBJECTNAME_COLUMN = 3;
	
	/**
	 * <code>CHECKBOX_COLUMN = 4</code>
	 */
	public static final int CHECKBOX_COLUMN = 4;
	
	/**
	 * <code>CREATE_MESSAGE_COLUMN = 5</code>
	 */
	public static final int CREATE_MESSAGE_COLUMN = 5;
	
	/**
	 * <code>COLUMN_IOPENDING = 6</code>
	 */
	public static final short COLUMN_IOPENDING = 6;
	
	/**
	 * <code>COLUMN_PROGRESS_VALUE = 7</code>
	 */
	public static final short COLUMN_PROGRESS_VALUE = 7;
	
	static {
		// Applies the user's logging level once, when the class loads, so it is shared by every
		// instance.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));  
	}
	
	/**
	 * <code>columnArray</code> is an array of {@link edu.norrovo.bsm.jEMS.model.ControllerCloneTableModel.ColumnData Columns} 
	 * shown by this table model.
	 */
	public static ColumnData columnArray[] = {
			new ColumnData("", 20, SwingConstants.RIGHT), 
			new ColumnData("Object Type", 75, SwingConstants.LEFT), 
			new ColumnData("Port Number", 75, SwingConstants.CENTER), 
			new ColumnData("Object Name", 90, SwingConstants.LEFT),
			new ColumnData("Clone Y/N", 75, SwingConstants.CENTER),
			new ColumnData("Create Message", 400, SwingConstants.LEFT)};

	/**
	 * Each row index matches this vector's order. Rows are only ever appended, which keeps the
	 * indices that the row threads cache valid.
	 */
	private Vector<ObjectCloneData> objectVector = new Vector<ObjectCloneData>();

	private ConstantTable constTab = ConstantTable.instance();
	private HardwareTable hwTable = HardwareTable.instance();

	/* ******
	 * set methods
	 * ******/
	
	/**
	 * Adds a new {@link edu.norrovo.bsm.common.entity.EmcsObject EmcsObject} at the last row.
	 * @param sourceObject The EmcsObject to be added.
	 */
	public void addEmcsObject(EmcsObject sourceObject) {
		// Starting a thread here means every added row keeps a thread alive for the life of the
		// program.
		ObjectCloneData cloneData = new ObjectCloneData(sourceObject);
		objectVector.add(cloneData);

		// The new row is always the last one, so for a vector of 3 rows the insert event is fired
		// for row 2.
		int row = objectVector.size() - 1;
		this.fireTableRowsInserted(row, row);
	}

	/**
	 * Retrieves the port map information of the hardware object in the first row and populates the 
	 * port number column with this information.
	 */
	public void getPortNumbers() {
		// Row 0 is taken to be the hardware object, so this method needs a non-empty model, or
		// get(0) throws.
		PortMapFrame portMapFrame = new PortMapFrame();
		ObjectCloneData hwObjectData = objectVector.get(0);
		
		Vector<PortMapFrame.PortMap> v = portMapFrame.getPortNumbers(hwObjectData.rowObject.getEmcsObjectID());
		for (int i = 0; i < v.size(); i++) {
			PortMapFrame.PortMap p = v.get(i);
			// Starts at 1 so the hardware row never receives a port number. Each port-map entry is
			// matched against every object row by equals.
			for (int j = 1; j < objectVector.size(); j++) {
				ObjectCloneData objectData = objectVector.get(j);
				if (objectData.rowObject.equals(p.getPortObject())) {
					// Replaces the "--" placeholder only on rows that were matched. Rows with no
					// match keep it.
					objectData.portNumber = new Integer(p.getPortNumber()).toString();
					this.fireTableRowsUpdated(j, j);
				}
			}
		}
	}
	
	/* ******
	 * get methods
	 * ******/
	
	/**
	 * Returns a copy of the EmcsObject at row given by <code>row</code>.
	 * @return Copy of an EmcsObject.
	 */
	public EmcsObject getEmcsObject(int row) {
		// Out-of-range rows show an error dialog and return null rather than throwing, so callers
		// must check for null.
		if ((row >= 0) && (row < this.size())) {
			ObjectCloneData rowData = objectVector.elementAt(row);
			// Returns a clone so that callers cannot change the object stored in the row.
			return rowData.rowObject.clone();
		} else {
			ErrorDialog.showErrorMessage("Invalid row index on clone lookup");
			return null;
		}
	}

	/* ****
	 * TableModel methods
	 * ****/
	public int getColumnAlignment(int colNum) {
		return columnArray[colNum].alignment;
	}

	public int getColumnWidth(int colNum) {
		return columnArray[colNum].width;
	}
		
	public void setObjectErrorFlag(int rowNumber, boolean flagValue) {
		ObjectCloneData data = objectVector.get(rowNumber);
		data.rowObject.setErrorCondition(flagValue);
		
		// Fires a whole-table change even though only one row's flag changed.
		this.fireTableDataChanged();
	}
	
	// Get the number of columns
	public int getColumnCount() {
		return columnArray.length;
	}

	// Get the number of rows
	public int getRowCount() {
		if (objectVector == null) {
			return 0;
		} else {
			return objectVector.size();
		}
	}

	// Get a value given a row and column
	public Object getValueAt(int nRow, int nCol) {
		// Out-of-range rows give an empty string rather than throwing, which getColumnClass relies
		// on when the table is empty.
		if (nRow < 0 || nRow >= getRowCount()) {
			return "";
		}

		ObjectCloneData row = objectVector.elementAt(nRow);
		switch (nCol) {
		case OBJECT_ICON_COLUMN:
			return getIcon(row.rowObject);
		case OBJECT_TYPE_COLUMN:
			String type = ConstantTable.lookupConstantName(row.rowObject.getEmcsObjectType());
			type = EmcsUtils.stripConstantPrefix(type);
			return type;
		case PORT_COLUMN:
			return row.portNumber;
		case OBJECTNAME_COLUMN:
			return row.rowObject.getEmcsAcronym().getObjectName();
		case CHECKBOX_COLUMN:
			return row.cloneFlag;
		case CREATE_MESSAGE_COLUMN:
			return row.createMessage;
		// Columns 6 and 7 are past getColumnCount, so a JTable never shows them. Only direct calls
		// reach them.
		case COLUMN_IOPENDING:
			return row.ioPending;
		case COLUMN_PROGRESS_VALUE:
			return row.progress;
		}
		return null;
	}

	/**
	 * No bounds check is made here, so an invalid rowIndex throws. Values are cast unchecked to
	 * the type of each column. Any other column index is ignored, but an update event is still
	 * fired.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ObjectCloneData row = objectVector.elementAt(rowIndex);

		switch (columnIndex) {
		case OBJECT_TYPE_COLUMN:
			row.rowObject.setEmcsObjectType(((Integer) aValue).intValue());
			break;
		case PORT_COLUMN:
			row.portNumber = (String) aValue;
			break;
		case OBJECTNAME_COLUMN:
			row.rowObject.getEmcsAcronym().setObjectName((String) aValue);
			break;
		case CHECKBOX_COLUMN:
			// A Boolean that is null in aValue throws a NullPointerException when it is unboxed.
			row.cloneFlag = new Boolean(((Boolean) aValue).booleanValue());
			break;
		case CREATE_MESSAGE_COLUMN:
			row.createMessage = (String) aValue;
			break;
		case COLUMN_IOPENDING:
			row.ioPending = (Boolean) aValue;
			break;
		}
		this.fireTableRowsUpdated(rowIndex,rowIndex);
	}
	
	public boolean isCellEditable(int nRow, int nCol) {

		boolean result;

		switch (nCol) {
		case OBJECT_ICON_COLUMN:
			// Icons aren't editable
			return false;

		case OBJECT_TYPE_COLUMN:
			return false;
			
		case PORT_COLUMN:
			result = false;
			ObjectCloneData cloneData = objectVector.get(nRow);
			// Only the I/O point types DI, DO, AI and AO let their port number be edited.
			switch (cloneData.rowObject.getEmcsObjectType()) {
			case EmcsObject.OBJECTTYPE_DI:
			case EmcsObject.OBJECTTYPE_DO:
			case EmcsObject.OBJECTTYPE_AI:
			case EmcsObject.OBJECTTYPE_AO:
				result = true;
				break;
			}
			return result;

		case OBJECTNAME_COLUMN:
			// The name can be edited only while the row is marked for cloning.
			if ((Boolean) this.getValueAt(nRow, ControllerCloneTableModel.CHECKBOX_COLUMN)) {
					return true;
			}

			return false;

		case CHECKBOX_COLUMN:
			// Row 0 is the hardware object itself, so its clone flag is fixed.
			if (nRow == 0) {
				return false;
			} else {
				return true;
			}

		case CREATE_MESSAGE_COLUMN:
			return false;

		default:
			return false;
		}
	}

	public String getColumnName(int column) {
		return columnArray[column].title;
	}

	public Class<?> getColumnClass(int c) {
		if (c == CHECKBOX_COLUMN) {
			return Boolean.class;
		}
		// The class is taken from row 0. With no rows this is String, because getValueAt returns
		// "" for a missing row.
		return getValueAt(0, c).getClass();
	}

	public int size() {
		return objectVector.size();
	}

	/**
	 * Class <code>ColumnData</code> is data holder for a column.
	 */
	public static class ColumnData {
		/**
		 * Column title.
		 */
		public String title;
		
		/**
		 * Column width in pixels.
		 */
		public int width;
		
		/**
		 * Column alignment.
		 */
		public int alignment;

		/**
		 * Initialize column data.
		 * @param title Column title
		 * @param width Column width in pixels
		 * @param alignment Column alignment
		 */
		public ColumnData(String title, int width, int alignment) {
			this.title = title;
			this.width = width;
			this.alignment = alignment;
		}
	}

	/**
	 * Private class used to track a row.
	 * 
	 */
	private class ObjectCloneData implements Runnable {
		/**
		 * Holds a clone of the object that was added, so changes made here never reach the
		 * caller's object.
		 */
		EmcsObject rowObject;
		String portNumber = "--";
		Boolean cloneFlag;
		String createMessage;
		volatile Boolean ioPending;
		volatile int progress;
		Thread progressRunner;

		/**
		 * Initializes the row and starts a separate thread to update the row data.
		 * @param rowObject The EmcsObject to attach to this row
		 */
		public ObjectCloneData(EmcsObject rowObject) {
			super();

			this.rowObject = rowObject.clone();

			cloneFlag = true;
			createMessage = "";
			ioPending = false;
			progress = 0;

			progressRunner = new Thread(this);
			progressRunner.setDaemon(true);
			progressRunner.start();
		}

		/**
		 * Periodically updates information associated with the row data.
		 * Handles the updating of the progress value while I/O is pending.
		 */
		public void run() {
			// The index is looked up when the thread starts. The thread is started inside the
			// constructor, before add has run, so this can be -1 and is looked up again below.
			int index = objectVector.indexOf(this);

			// Loops forever. There is no stop condition, so the thread lives as long as the
			// program.
			while(true) {
				if (ioPending) {
					// While I/O is pending the progress climbs 10, 20, up to 100 and then wraps to
					// 10. It drops to 0 once I/O is no longer pending.
					progress += 10;
					if (progress > 100) {
						progress = 10;
					}
				} else {
					progress = 0;
				}

				if (index < 0) {
					index = objectVector.indexOf(this);
				}
				// Handed to the Swing event thread rather than fired from this worker thread.
				if (index >= 0) {
					final int row = index;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireTableRowsUpdated(row, row);
						}
					});
				}
				
				try {
					// Refreshes every half second.
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					log.error("InterruptedException caught", ex.getCause());
				}
			}
		}
	}
}
