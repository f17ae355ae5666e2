package edu.norrovo.bsm.jEMS.model;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.MessagingFrame;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class provides the ability to populate and display a jTable.
 * 
 */
public class MessagingTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 7L;

    /**
     * Get a reference to the ResourceBundle for localized strings.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/model/MessagingTableModel"); //$NON-NLS-1$

    /**
     * Get a reference to the class logger.
     */
    private static final Logger log = Logger.getLogger( MessagingTableModel.class.getName() );

    /**
     * Set the logging level based on the user setting.
     */
    static {
        log.setLevel( Level.toLevel( UserSettings.instance().getUserSetting( UserSettings.SettingItem.LOGGING_LEVEL ) ) );
    }

    /**
     * The header object for each Data Object entry in this Model object.
     */
    Vector<TableData> dataVector;

    /**
     * Define offsets for the various columns and data.
     */
    public static final short COLUMN_ACRONYM = 0;
    
    /**
     * Private class to hold information for a column of the jTable.
     */
    private static class ColumnData {
        public String title;

        public int width;

        public int alignment;

        public ColumnData(String title , int width , int alignment) {
            this.title = title;
            this.width = width;
            this.alignment = alignment;
        }
    }

    /**
     * Defines the column headers and characteristics for this model.
     */
    public static final ColumnData[] columns = { new ColumnData( language.getString("Online_Users") , 0 , SwingConstants.LEFT ) }; //$NON-NLS-1$

	Session thisSession;
	
	ObjectsTable objTab;
	
	ConstantTable constTab;

    TableData currData = null;

    /*********************** Public Methods ***************************/

    /**
     * Standard constructor method.
     */
    public MessagingTableModel() {
		this.thisSession = Session.instance();
    	objTab = ObjectsTable.instance();
    	constTab = ConstantTable.instance();
        this.dataVector = new Vector<TableData>();
    }

    /**
     * Get the alignment value for the column.
     * 
     * @return SwingConstants - the justification value.
     */
    public int getColumnAlignmentValue(int colNum) {
        return columns[colNum].alignment;
    }
    
    /**
     * Get the column width.
     * 
     * @return int - the column width value.
     */
    public int getColumnWidthValue(int colNum) {
        return columns[colNum].width;
    }
    
    /**
     * Get the number of columns in the table.
     * 
     * @return int - the column count.
     */
    @Override
    public int getColumnCount() {
        return columns.length;
    }

    /**
     * Get the number of rows in the table.
     * 
     * @return int - the row count.
     */
    @Override
    public int getRowCount() {
        if (dataVector == null) {
            return 0;
        }

        int size = dataVector.size();

        return size;
    }

    /**
     * Get the data object's column title.
     * 
     * @return String - the column header title.
     */
    @Override
    public String getColumnName(int colNum) {
        return columns[colNum].title;
    }

    /**
     * Get the data object.
     * 
     * @return Object - select valid objects are converted to Strings for
     *         display.
     */
    @Override
    public Object getValueAt(int rowNum , int colNum) {
        if ( rowNum < 0 || rowNum >= getRowCount() ) {
            return ""; //$NON-NLS-1$
        }

        TableData row = dataVector.elementAt( rowNum );

		switch (colNum) {
			case 0:
				return row.dataObject.getEmcsAcronym().toString();
			default:
				return ""; //$NON-NLS-1$
		}
    }

    /**
     * No cell of this table is editable.
     * 
     */
    @Override
    public boolean isCellEditable(int rowNum , int colNum) {
        return false;
    }

    /**
     * Return a default table cell renderer for use with our model.
     * 
     * @return DefaultTableCellRenderer The new Emcs renderer.
     */
    public DefaultTableCellRenderer getEmcsCellRenderer() {
        return new EmcsTableCellRenderer();
    }

    /**
     * Method to request the list of online users.
     * 
     * @param parent
     */
    public void getOnlineUsers(final MessagingFrame parent) {
        /*
         * Build the request packet.
         */
		EmcsObject requestObject = new EmcsObject(this.thisSession.dbMgrID);

        String sql = SQLFormatterManager.instance().createGetSessionsQuery();

        // Add the raw SQL.
        requestObject.addSimpleAtt((short) 64,
                (short) 0, sql);

        Packet request = null;
        // Rows are cleared before the request goes out, so the table stays empty until the reply
        // arrives.
        this.dataVector.removeAllElements();
        // Create the packet and send it out for processing.
        try {
			request = requestObject.createPacket(Protocol.SQL_READ);
		} catch (EmcsObject.EmcsObjectException e) {
			log.error("EmcsObjectException caught", e.getCause());
		}
        this.thisSession.sendPacket(request, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd == 109) {
					EmcsObject responseObject = new EmcsObject();
                    // userTop and user carry over from one attribute to the next; when parsing
                    // fails, the last good value is used again.
                    int userTop = 0;
                    String user = "";
                    try {
						responseObject.parsePacket(packet);
					} catch (EmcsObject.EmcsObjectException e) {
						log.error("EmcsObjectException caught", e.getCause());
					}
                    
                    Vector<Vector<Attribute>> rowVec = responseObject.getComplexAttribute(
                    		(short) 65);
                    
                    Iterator<Vector<Attribute>> pos = rowVec.iterator();
                    while(pos.hasNext()){
                    	Vector<Attribute> innerVector = pos.next();
                    	Iterator<Attribute> innerPos = innerVector.iterator();
                    	while(innerPos.hasNext()){
                    		Attribute currAtt = innerPos.next();
                    		switch (currAtt.aTag) {
			                	case 66:
			                		user = currAtt.data;
			                		break;
			                	default:
			                        ErrorDialog.showErrorMessage(language.getString("Bad_AttTag")); //$NON-NLS-1$
			                        break;
			                }
                    		
                    		// This runs for every attribute, including a bad tag, which then
                    		// reuses the previous user value.
                    		try {
								userTop = Integer.parseInt(user);
							} catch (NumberFormatException e) {
								log.error("NumberFormatException caught", e.getCause());
							}
							EmcsObjectID userID = new EmcsObjectID(userTop, 0, 0);
							// The session's own user is left out of the list.
							if (MessagingTableModel.this.thisSession.
									userObjID.getObjIdTop() != userID
											.getObjIdTop()) {
								try {
									MessagingTableModel.this.dataVector
											.addElement(new TableData(
													ObjectsTable
															.lookup(userID)));
								} catch (NullPointerException npe) {
									log.error("NullPointerException caught", npe
											.getCause());
								}
							}
                    	}
                    }

					// When nobody else is online, a single placeholder row made from localized
					// strings is shown instead of an empty table.
					if (MessagingTableModel.this.dataVector.isEmpty()) {
						MessagingTableModel.this.dataVector.addElement(new TableData(new EmcsObject(
								new EmcsAcronym(language.getString("NO") , //$NON-NLS-1$
										language.getString("USER") , //$NON-NLS-1$
										language.getString("LOGGED") , //$NON-NLS-1$
										language.getString("IN")))));
                    }

					MessagingTableModel.this.fireTableDataChanged();
					// The refresh control is unlocked only after a 109 reply; on any other reply
					// it stays locked.
					parent.unlockRefresh();
                } else {
                    ErrorDialog.showErrorMessage(packet);
                }
            }
        });

    }

    /************************ Class Operations **********************/

    /**
     * Class to hold all of the important data for a row in the table...
     */
    class TableData {
    	EmcsObject dataObject;
        
        public TableData( EmcsObject emcsObject ) {
            dataObject = emcsObject;
        }
    }

    /**
     * Our own table cell renderer subclass.
     */
    private class EmcsTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 7L;

        public EmcsTableCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table ,
                                                       Object value ,
                                                       boolean isSelected ,
                                                       boolean hasFocus ,
                                                       int row ,
                                                       int column) {
            final Color selectedColor = new Color( 204 , 204 , 255 );
            final Color veryLightGray = new Color( 225 , 225 , 225 );

            Component renderer = super.getTableCellRendererComponent( table , value , isSelected , hasFocus , row , column );
            // Even rows are drawn white and odd rows light gray, and selected rows always use the
            // selection color.
            if ( ( row % 2 ) == 0 ) {
                renderer.setBackground( isSelected ? selectedColor : Color.white );
            } else {
                renderer.setBackground( isSelected ? selectedColor : veryLightGray );
            }
            return renderer;
        }
    }
}
