package edu.norrovo.bsm.jEMS.model;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.GroupDisplayFrame;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class <code>GroupDisplayTableModel</code> manages group information for the table.
 * 
 */
public class GroupDisplayTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 7L;

	private static final Logger log = Logger.getLogger(GroupDisplayTableModel.class.getName());

	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/model/GroupDisplayTableModel");
	
	/**
	 * One entry per group row, filled only by the response handler in getGroups.
	 */
	Vector<TableData> dataVector;
	
	/**
	 * Variable <code>COLUMN_GROUP</code> is the identification number for the group column.
	 */
	public static final short COLUMN_GROUP = 0;
	
	/**
	 * Variable <code>COLUMN_DESCRIPTION</code> is the identification number for the decription column.
	 */
	public static final short COLUMN_DESCRIPTION = 1;
	
	/**
	 * Variable <code>COLUMN_BUILDING</code> is the identification number for the building column.
	 */
	public static final short COLUMN_BUILDING = 2;
	
	/**
	 * Variable <code>COLUMN_SYSTEM</code> is the identification number for the system column.
	 */
	public static final short COLUMN_SYSTEM = 3;
	
	/**
	 * Variable <code>COLUMN_SUB_SYSTEM</code> is the identification number for the sub system column.
	 */
	public static final short COLUMN_SUB_SYSTEM = 4;
	
	/**
	 * Variable <code>COLUMN_OBJECT</code> is the identification number for the object column.
	 */
	public static final short COLUMN_OBJECT = 5;
	
	/**
	 * Variable <code>COLUMN_PERM_READ</code> is the identification number for the permission read column.
	 */
	public static final short COLUMN_PERM_READ = 6;
	
	/**
	 * Variable <code>COLUMN_PERM_CONTROL</code> is the identification number for the permission control column.
	 */
	public static final short COLUMN_PERM_CONTROL = 7;
	
	/**
	 * Variable <code>COLUMN_PERM_MODIFY</code> is the identification number for the permission modify column.
	 */
	public static final short COLUMN_PERM_MODIFY = 8;
	
	/**
	 * Variable <code>COLUMN_PERM_DELETE</code> is the identification number for the permission delete column.
	 */
	public static final short COLUMN_PERM_DELETE = 9;
	
	/**
	 * Variable <code>COLUMN_PERM_EDIT</code> is the identification number for the permission edit column.
	 */
	public static final short COLUMN_PERM_EDIT = 10;

	/**
	 * Variable <code>COLUMN_PERM_CREATE</code> is the identification number for the permission create column.
	 */
	public static final short COLUMN_PERM_CREATE = 11;
	
	/**
	 * Session of the application instance.
	 */
	Session thisSession;

	/**
	 * Cache for Object names used by the application instance.
	 */
	ObjectsTable objTab;
	
	/**
	 * Cache for Constants used by the application instance.
	 */
	ConstantTable constTab;

	/**
	 * TableData that is currently being handled.
	 */
	TableData currData = null;

	/**
	 * Initialize the table model.
	 */
	public GroupDisplayTableModel() {
		// All three are shared singletons, so every model instance uses the same session and
		// caches.
		thisSession = Session.instance();
		objTab = ObjectsTable.instance();
		constTab = ConstantTable.instance();
		
		dataVector = new Vector<TableData>();
	}

	static {
		// Applies the logging level once, when the class loads.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * Variable <code>columns</code> is an array of column headers for the table.
	 */
	public static final ColumnData[] columns = {
		new ColumnData(language.getString("Group_Name"), 150, SwingConstants.LEFT),
	 	new ColumnData(language.getString("Group_Description"), 150, SwingConstants.LEFT),
	 	new ColumnData(language.getString("Building"), 75, SwingConstants.LEFT),
		new ColumnData(language.getString("System"), 75, SwingConstants.LEFT),
	 	new ColumnData(language.getString("SubSystem"), 75, SwingConstants.LEFT),
		new ColumnData(language.getString("Object"), 75, SwingConstants.LEFT),
	 	new ColumnData(language.getString("Read"), 20, SwingConstants.LEFT),
		new ColumnData(language.getString("Control"), 20, SwingConstants.LEFT),
	 	new ColumnData(language.getString("Modify"), 20, SwingConstants.LEFT),
		new ColumnData(language.getString("Delete"), 20, SwingConstants.LEFT),
	 	new ColumnData(language.getString("Edit"), 20, SwingConstants.LEFT),
		new ColumnData(language.getString("Create"), 20, SwingConstants.LEFT)
		};
	
	/* ************
	 * 
	 * Get Methods
	 * 
	 * ***********/
	
	/**
	 * Returns the alignment of a column.
	 * @param colNum Column number
	 * @return Alignment value of <code>SwingConstants</code> values 
	 */
	public int getColumnAlignmentValue(int colNum){
		return columns[colNum].alignment;
	}
	
	/**
	 * Returns the width of a column.
	 * @param colNum Column number
	 * @return Integer value indicating the width of column
	 */
	public int getColumnWidthValue(int colNum) {
		return columns[colNum].width;
	}
		
	public int getColumnCount() {
		return columns.length;
	}
	
	/**
	 * Returns the specific column object type.
	 * @param c Column no.
	 * @return Object Specific column type.
	 */
	public Class<?> getColumnClass(int c) {
		// Uses row 0 to find the class of each column. With no rows this is String, because
		// getValueAt returns "".
		return getValueAt(0, c).getClass();
	}

	/**
	 * Returns the number of rows present in the table.
	 * @return Number of rows.
	 */
	public int getRowCount() {
		return (dataVector ==  null) ? 0 : dataVector.size();
	}
	
	/**
	 * Returns Header name of a column.
	 */
	public String getColumnName(int colNum) {
		return columns[colNum].title; 
	}

	/**
	 * Returns <code>true</code> if cells are editable.
	 */
	public boolean isCellEditable(int rowNum, int colNum) {
		return false;
	}
	
	/**
	 * Retrieves value at a row, column.
	 */
	public Object getValueAt(int rowNum, int colNum) {
		// Out-of-range rows give an empty string rather than throwing.
		if ((rowNum < 0) || (rowNum >= this.getRowCount())) {
			return "";
		}

		TableData row = dataVector.elementAt(rowNum);

		switch (colNum) {
		case COLUMN_GROUP:
			return row.groupName;

		case COLUMN_DESCRIPTION:
			return row.groupDesc;

		case COLUMN_BUILDING:
			return row.building;
		
		case COLUMN_SYSTEM:
			return row.system;
		
		case COLUMN_SUB_SYSTEM:
			return row.subsystem;
		
		case COLUMN_OBJECT:
			return row.object;
		
		// The permission columns return boxed Booleans, so JTable can render them as checkboxes.
		case COLUMN_PERM_READ:
			return row.read;
		
		case COLUMN_PERM_CONTROL:
			return row.control;
		
		case COLUMN_PERM_MODIFY:
			return row.modify;
		
		case COLUMN_PERM_DELETE:
			return row.delete;
		
		case COLUMN_PERM_EDIT:
			return row.edit;
		
		case COLUMN_PERM_CREATE:
			return row.create;
		
		}
		return "";
	}
	
	/**
	 * Returns renderer for a cell.
	 */
	public DefaultTableCellRenderer getEmcsCellRenderer() {
		return new EmcsTableCellRenderer();
	}
	
	/* ************
	 * 
	 * Set Methods
	 * 
	 * ***********/
	
	/**
	 * Function to get the group information from the
	 * server.
	 */
	public boolean getGroups(final GroupDisplayFrame parent) {

		// Old rows are cleared before the login and admin checks, so a refused request still
		// leaves the table empty. No change event is fired here.
		dataVector.removeAllElements();
		
		// Check if the user is connected to the server.
		if (!thisSession.isLoggedIn()){
			JOptionPane.showMessageDialog(null, language.getString("You_are_not_connected_to_the_server._Please_log_in_first"), "", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		// check if the user is authorized to invoke this feature.
		if (!thisSession.getAdminFlag()){
			JOptionPane.showMessageDialog(null, language.getString("You_are_not_authorized_to_invoke_this_feature."), language.getString("No_admin_previlege"), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		String sql = SQLFormatterManager.instance().createGetGroupsQuery();
		
		Packet dataRequest = new Packet();
		dataRequest.to = (EmcsObjectID)thisSession.dbMgrID.clone();
		dataRequest.cmd = Protocol.SQL_READ;
		// Uses tag 64 for the request and reads the response by tag 65, with each row under tag
		// 66.
		dataRequest.putAttribute(AttributeTags.makeTriple((short) 64));
		dataRequest.putSTRING(sql);
		
		SQLProxySession sTemp = new SQLProxySession();
		// The response is handled asynchronously. dataVector is filled inside the callback and the
		// table is refreshed from there.
		sTemp.sendPacket(dataRequest, new ResponseHandler() {
			public void handleResponse(Packet response) {
				// Only cmd 109 is treated as a successful result. Any other response is shown as
				// an error.
				if (response.cmd == 109) {
					EmcsObject responseObject = new EmcsObject();
					try {
						// A parse failure is only logged. The code then goes on to read attributes
						// from the partly filled object.
						responseObject.parsePacket(response);
					} catch (EmcsObject.EmcsObjectException ex) {
						log.error("EmcsObjectException caught", ex.getCause());
					}
					Vector<Vector<Attribute>> rowVec;
					
					// In this case the resultSet vector contains only one attribute consisting
					// multiple info seperated by ","
					rowVec = responseObject.getComplexAttribute((short) 65);
					Iterator<Vector<Attribute>> pos = rowVec.iterator();

					while (pos.hasNext()) {
						Vector<Attribute> innerVector = pos.next();
						Iterator<Attribute> innerPos = innerVector.iterator();
						while (innerPos.hasNext()) {
							Attribute currAtt = innerPos.next();
							switch (currAtt.aTag) {
							case 66:
								dataVector.addElement(new TableData(currAtt.data));
								break;
							// Each unknown tag shows its own error dialog but does not stop the
							// loop.
							default: // Not recognized.. warn user
								ErrorDialog.showErrorMessage(language.getString("Bad_AttTag"));
							}
						}
					}
					fireTableDataChanged();
					// The frame's refresh is unlocked only on success. On an error response it
					// stays locked.
					parent.unlockRefresh();
				} else {
					ErrorDialog.showErrorMessage(response);
				}
			}
		});

		return true;
	}
	
	/**
	 * Class <code>TableData</code> consists of the infomation of a row of the table.
	 */
	class TableData {
		/**
		 * Variable <code>groupName</code> is the name of the group.
		 */
		public String groupName;
		/**
		 * Variable <code>groupDesc</code> is the description of the group.
		 */
		public String groupDesc;
		/**
		 * Variable <code>building</code> is the name of the building.
		 */
		public String building;
		/**
		 * Variable <code>system</code> is the name of the system.
		 */
		public String system;
		/**
		 * Variable <code>subsystem</code> is the name of the subsystem.
		 */
		public String subsystem;
		/**
		 * Variable <code>object</code> is the name of the object.
		 */
		public String object;
		/**
		 * Variable <code>read</code> holds the permission to view.
		 */
		public boolean read;
		/**
		 * Variable <code>control</code> holds the permission to control.
		 */
		public boolean control;
		/**
		 * Variable <code>modify</code> holds the permission to modify.
		 */
		public boolean modify;
		/**
		 * Variable <code>delete</code> holds the permission to delete.
		 */
		public boolean delete;
		/**
		 * Variable <code>edit</code> holds the permission to edit.
		 */
		public boolean edit;
		/**
		 * Variable <code>create</code> holds the permission to create.
		 */
		public boolean create;

		
		/**
		 * Unmarshall a <code>TableData</code> object from a String
		 * @param row The string that is being parsed.
		 */
		public TableData(String row) {
			// Empty fields are kept, so "a,,b" gives an empty middle value. Fewer than 12 fields
			// throws IndexOutOfBoundsException.
			StringTokenizer st = new StringTokenizer(row, ",", true);
			ArrayList<String> colDataList = new ArrayList<String>();
			String field = "";
			
			while (st.hasMoreTokens()) {
				String tok = st.nextToken();
				if (tok.equals(",")) {
					colDataList.add(field);
					field = "";
				} else {
					field = tok;
				}
			}
			colDataList.add(field);
			
			groupName = colDataList.get(0).trim();
			groupDesc = colDataList.get(1).trim();
			building = colDataList.get(2).trim();
			system = colDataList.get(3).trim();
			subsystem = colDataList.get(4).trim();
			object = colDataList.get(5).trim();
			// Only "1" means granted. Any other value, such as "0", "true" or "", means denied.
			if (colDataList.get(6).trim().equals("1")) {
				read = true;
			} else {
				read = false;
			}
			if (colDataList.get(7).trim().equals("1")) {
				control = true;
			} else {
				control = false;
			}
			if (colDataList.get(8).trim().equals("1")) {
				modify = true;
			} else {
				modify = false;
			}
			if (colDataList.get(9).trim().equals("1")) {
				delete = true;
			} else {
				delete = false;
			}
			if (colDataList.get(10).trim().equals("1")) {
				edit = true;
			} else {
				edit = false;
			}
			if (colDataList.get(11).trim().equals("1")) {
				create = true;
			} else {
				create = false;
			}
		}
	}

	
	private static class ColumnData {
		public String title;
		public int width;
		public int alignment;

		public ColumnData(String title, int width, int alignment) {
			this.title = title;
			this.width = width;
			this.alignment = alignment;
		}
	}

	/**
	 * Class <code>EmcsTableCellRenderer</code> is a customized cell renderer 
	 * for each cell in the table.
	 */
	private class EmcsTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 7L;

		/**
		 * Initializes the renderer.
		 */
		public EmcsTableCellRenderer() {
			super();
		}

		/**
		 * Renders the cell depending on the component.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Rows alternate between white and light gray, and selected rows get a lavender color.
			// For example, row 0 is white and row 1 is gray.
			Color selectedColor = new Color(204, 204, 255);
			Color veryLightGray = new Color(225, 225, 225);

			Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if ((row % 2) == 0) {
				renderer.setBackground((isSelected) ? selectedColor : Color.white);
			} else {
				renderer.setBackground((isSelected) ? selectedColor : veryLightGray);
			}

			return renderer;
		}

	}
}
