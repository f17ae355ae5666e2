package edu.norrovo.bsm.jEMS.model;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.DCLEditorDispatch;
import edu.norrovo.bsm.jEMS.gui.IncludeDepChkFrame;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class provides the ability to populate and display a jTable.
 */
public class IncludeDepChkTableModel extends EmcsObjectTableModel {
	private static final long serialVersionUID = 7L;

	/**
	 * Get a reference to the class logger.
	 */
	private static final Logger log = Logger.getLogger( IncludeDepChkTableModel.class.getName() );

	/**
	 * Set the logging level based on the user setting.
	 */
	static {
		log.setLevel( Level.toLevel( UserSettings.instance().getUserSetting( UserSettings.SettingItem.LOGGING_LEVEL ) ) );
	}

	/**
	 * The header object for each Data Object entry in this Model object.
	 */
	public Vector<TableData> dataVector;

	/**
	 * The array of defined column characteristics for this model.
	 */
	public ColumnData[] columnArray;
	
	/**
	 * The boolean used to indicate that a pending response has been handled.
	 */
	private volatile boolean sendNext;
	
	/**
	 * The reverted source code needed for compilation.
	 */
	private StringBuffer codeBuffer;

	/**
	 * A reference to the SQL proxy object.
	 */
	private SQLProxySession sqlSession;

	private IncludeDepChkFrame parentFrame;

	/**
	 * Define offsets for the various columns and data.
	 */
	public static final int OBJECT_ICON_COLUMN = 0;

	public static final int ACRONYM_COLUMN = 1;

	public static final int COMPILE_MESSAGE_COLUMN = 2;

	public static final short COLUMN_IOPENDING = 3;

	public static final short COLUMN_PROGRESS_VALUE = 4;

	/**
	 * Standard constructor method.
	 */
	public IncludeDepChkTableModel(IncludeDepChkFrame frame) {
		parentFrame = frame;
		setColumns();
		dataVector = new Vector<TableData>();
		
		// Start up the SQL proxy.
		sqlSession = new SQLProxySession();
	}

	/**
	 * Append a row entry to the end of this model.
	 * 
	 * @param newRow
	 */
	public synchronized void addRow(TableData newRow) {
			dataVector.add( newRow );

		// The new row is always last, so its index is size minus one; firing the insert with that
		// index keeps the view in step with the vector.
		int row = dataVector.size() - 1;
		fireTableRowsInserted( row , row );
	}

	/**
	 * Remove a specified row from this model.
	 * 
	 * @param row
	 */
	public synchronized void removeRow(int row) {
		// Out-of-range indexes, including any index on an empty model, are ignored silently rather
		// than throwing.
		if ( ( row > dataVector.size() - 1 ) || ( row < 0 ) ) {
			return;
		}

		dataVector.remove( row ).progressRunner.interrupt();
		fireTableRowsDeleted( row , row );
	}
	
	@Override
	public EmcsObject getEmcsObject(int row) {
		if ((row >= 0) && (row < dataVector.size())) {
			TableData rowData = (TableData) dataVector.elementAt(row);
			// A clone is returned, so changes made by the caller do not reach the row shown in the
			// table.
			return rowData.rowObject.clone();
		} else {
			ErrorDialog.showErrorMessage("Invalid row index on include dependency row lookup");
			return null;
		}
	}
	
	@Override
	public int getColumnCount() {
		return columnArray.length;
	}

	@Override
	public int getColumnWidth(int colNum) {
		ColumnData col = columnArray[colNum];
		return col.width;
	}

	@Override
	public int getRowCount() {
		if (dataVector == null) {
			return 0;
		}

		return dataVector.size();
	}

	@Override
	public Object getValueAt(int nRow , int nCol) {
		if ( nRow < 0 || nRow >= getRowCount() ) {
			return "";
		}

		TableData row = (TableData) dataVector.elementAt( nRow );

		switch ( nCol ) {
			case OBJECT_ICON_COLUMN:
				return getIcon( row.rowObject );
			case ACRONYM_COLUMN:
				return row.rowObject.getEmcsAcronym().getBuildingName() + "." + row.rowObject.getEmcsAcronym().getSystemName() + "."
						+ row.rowObject.getEmcsAcronym().getSubsystemName() + "." + row.rowObject.getEmcsAcronym().getObjectName();
			case COMPILE_MESSAGE_COLUMN:
				return row.compileMessage;
			case COLUMN_IOPENDING:
				return row.ioPending;
			case COLUMN_PROGRESS_VALUE:
				return row.progress;
			default:
				return "";
		}
	}

	@Override
	public void setValueAt(Object aValue , int rowIndex , int columnIndex) {
		// Unlike getValueAt, there is no range check here, so a bad row index throws from the
		// vector.
		TableData row = (TableData) dataVector.elementAt( rowIndex );

		switch ( columnIndex ) {
			case ACRONYM_COLUMN:
				row.rowObject.setEmcsAcronym( new EmcsAcronym( (String) aValue ) );
				break;			
			case COMPILE_MESSAGE_COLUMN:
				row.compileMessage = (String) aValue;
				break;
			case COLUMN_IOPENDING:
				// The progress thread polls this flag; setting it true starts the animated
				// progress for the row and false resets it to 0.
				row.ioPending = (Boolean) aValue;
				break;
			default:
				break;
		}

		fireTableRowsUpdated( rowIndex , rowIndex );
	}

	@Override
	public boolean isCellEditable(int nRow , int nCol) {
		// Only the compile message column is editable.
		
		switch ( nCol ) {
			case OBJECT_ICON_COLUMN:
				return false;
			case ACRONYM_COLUMN:
				return false;
			case COMPILE_MESSAGE_COLUMN:
				return true;
			default:
				return false;
		}
	}

	@Override
	public String getColumnName(int column) {
		return columnArray[ column ].title;
	}

	@Override
	public int getColumnAlignment(int colNum) {
		return columnArray[ colNum ].alignment;
	}

	@Override
	public Class<?> getColumnClass(int c) {
		// Row 0 stands for every row; with no rows getValueAt returns "", so every column reports
		// String until data arrives.
		return getValueAt( 0 , c ).getClass();
	}

	/**
	 * Return the size of the data vector.
	 * 
	 * @return int - the vector size.
	 */
	public int size() {
		return dataVector.size();
	}

	@Override
	public void addEmcsObject(EmcsObject sourceObject) {
		// Empty - not used
	}

	@Override
	public void setObjectErrorFlag(int rowNumber, boolean flagValue) {
		// Empty - not used
	}

	/**
	 * Populate the table model with the specified include dependencies for a
	 * Control Block or Macro.
	 * 
	 * @param baseCB
	 *            The EmcsObject of the Control Block or Macro.
	 */
	public void populate(EmcsObject baseCB) {
		Vector<EmcsObject> v = new Vector<EmcsObject>();
		v.add( baseCB );
		// Querying starts from the single base object; each control block found in the reply is
		// queried in turn, so the table fills breadth-first.
		parentFrame.setMessage( " Querying database.  Please wait." );
		query( v );
	}

	/**
	 * Query the database.
	 */
	private synchronized void query(Vector<EmcsObject> queries) {
		// Create the request packet.
		Packet req = new Packet();

		// Format the request strings.
		while ( queries.size() > 0 ) {
			EmcsObject cb = (EmcsObject) queries.get( 0 );
			queries.remove( 0 );
			String sql = SQLFormatterManager.instance().createGetDependenciesQuery( cb.getEmcsObjectID().getObjIdTop() , cb.getEmcsObjectID().getObjIdMiddle() ,
																				cb.getEmcsObjectID().getObjIdBottom() );
			req.putAttribute( AttributeTags.makeTriple( (short) 64 ) );
			req.putSTRING( sql );
		}

		req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
		req.cmd = Protocol.SQL_READ;

		// Send the packet out for processing.
		Session.instance().sendPacket( req , new ResponseHandler() {

			public void handleResponse(Packet packet) {

				Vector<EmcsObject> newQuery = new Vector<EmcsObject>();
				if ( packet.cmd == 109 ) {
					new String();
					// The reply is read as one block per query: an opening tag 65, entries tagged
					// 66 with data tag 0, then a closing 65.
					while ( packet.position() < packet.length ) {
						short aTag = packet.getINT8U();
						switch ( aTag ) {
							// One entry per block: open tags.
							case 65:
								aTag = packet.getINT8U();
								// A reply block with no closing 65 tag keeps this loop reading
								// until the packet reader fails.
								while ( aTag != 65 ) {
									switch ( AttributeTags.readTriple( aTag ) ) {
										case 66:
											short dTag = packet.getINT8U();
											if ( dTag == 0 ) {
												// parseSqlResponse returns null for a malformed row
												// or an unknown ID; the NullPointerException that
												// follows is swallowed, so that row is dropped.
												EmcsObject cb = parseSqlResponse( packet.getSTRING() );
												try {
													// Only type 1006 objects are queried again for their
													// own dependencies; other types become rows and stop
													// there.
													if ( cb.getEmcsObjectType() == Protocol.OBJ_CBK ) {
														newQuery.add( cb );
													}
													addRow( new TableData( cb ) );
												} catch (NullPointerException npe) {
												}
											} else {
												ErrorDialog.showErrorMessage( "Bad data tag on #include dependency check" );
											}
											break;
										default:
											ErrorDialog.showErrorMessage( "Bad attribute tag on #include dependency check" );
											break;
									}

									aTag = packet.getINT8U();
								}
								break;
							default:
								ErrorDialog.showErrorMessage( "Bad attribute tag on #include dependency check" );
								break;
						}
					}

					// The finished message is shown only once a round finds no more control blocks
					// to query.
					if ( newQuery.size() > 0 ) {
						query( newQuery );
					} else {
						if ( dataVector.isEmpty() ) {
							parentFrame.setMessage( " No #include dependencies found." );
						} else {
							parentFrame.setMessage( " #include dependency check done." );
						}
					}
				} else {
					ErrorDialog.showErrorMessage( packet );
				}
			}
		} );
	}

	/************************ Menu Function Operations **********************/

	public void compileControlBlocks() {

		final int[] selRows = parentFrame.getSelectedRows();

		// Process each row.
		for (int count = 0; count < selRows.length; count++ ) {
			final int rowNum = selRows[count];
			// Rows are read by the view's selected indexes, so each index must still match the
			// data vector.
			final TableData currData = (TableData) dataVector.elementAt( selRows[count] );

			// Only type 1006 objects are compiled; any other selected row is marked and skipped.
			if ( currData.rowObject.getEmcsObjectType() != Protocol.OBJ_CBK ) {
				setValueAt( "NOT COMPILED" , rowNum , COMPILE_MESSAGE_COLUMN );
				setValueAt( false , rowNum , COLUMN_IOPENDING );
				continue;
			}

			// Check to see if user has edit permissions on this CBK.
			if ( !Session.instance().getUserPerm().cbEdit ) {
				String errStr = "You do not have edit privileges on control block: ";
				errStr += currData.rowObject.getEmcsAcronym().toString();
				setValueAt( errStr , rowNum , COMPILE_MESSAGE_COLUMN );
				setValueAt( false , rowNum , COLUMN_IOPENDING );
				continue;
			}

			setValueAt( "COMPILING..." , rowNum , COMPILE_MESSAGE_COLUMN );
			setValueAt( true , rowNum , COLUMN_IOPENDING );
			
			/*
			 * Send the get revert code packet to the compile manager.
			 */
			Packet revertPacket = null;
			EmcsObject revertObject = new EmcsObject( Session.instance().compMgrID );
			revertObject.addSimpleAtt( (short) 9 , (short) 2 , currData.rowObject.getEmcsObjectID().toString() );
			revertObject.addSimpleAtt( (short) 68 , (short) 0 );
			revertObject.addSimpleAtt( (short) 72 , (short) 33 , ( new Short(
											(short) 1 ) ).toString() );
			
			try {
				revertPacket = revertObject.createPacket(Protocol.CB_READ);
			} catch (EmcsObject.EmcsObjectException e) {
				log.error("EmcsObjectException caught", e.getCause());
			}
			
			// Both fields are reset before the send; the handler sets codeBuffer only on a
			// successful revert, so null afterwards means there is no source to compile.
			codeBuffer = null;
			sendNext = false;
			// Send the packet out for processing.
			Session.instance().sendPacket(revertPacket, new ResponseHandler() {

				@Override
				public void handleResponse(Packet packet) {
					if (packet.cmd == 45) {
						handleRevertResponse(packet, rowNum);
					} else if (packet.cmd == Protocol.ERR_WRITE) {
						String errStr = null;
						while (packet.position() < packet.length) {
							packet.getINT8U(); // Read ATT tag.
							packet.getINT8U(); // Read DATA tag.
							errStr = ConstantTable
									.lookupConstantName(packet.getINT16U());
						}
						setValueAt(errStr, rowNum, COMPILE_MESSAGE_COLUMN);
						setValueAt(false, rowNum, COLUMN_IOPENDING);
					}
					
					sendNext = true;
				}
			});
			
			// This thread spins until the response handler sets sendNext, so revert and compile
			// stay strictly in order, one row after another.
			while(!sendNext){
				// Wait until the revert response has been handled.
			}

			// Skip the compile if no source code was reverted.
			if (codeBuffer == null) {
				setValueAt(false, rowNum, COLUMN_IOPENDING);
				continue;
			}

			/*
			 * Send the compile packet to the compile manager.
			 */
			Packet compilePacket = null;
			EmcsObject compileObject = new EmcsObject(Session.instance().
					compMgrID);
			compileObject.addSimpleAtt(
					(short) 9,
					(short) 2,
					currData.rowObject.getEmcsObjectID().toString());
			compileObject.addSimpleAtt(
					(short) 68,
					(short) 0, codeBuffer.toString());
			compileObject
					.addSimpleAtt(
							(short) 71,
							(short) 33, "1");
			compileObject
					.addSimpleAtt(
							(short) 78,
							(short) 0);

			try {
				compilePacket = compileObject.createPacket(Protocol.CB_WRITE);
			} catch (EmcsObject.EmcsObjectException e) {
				log.error("EmcsObjectException caught", e.getCause());
			}
				
			sendNext = false;
			// Send the packet out for processing.
			Session.instance().sendPacket(compilePacket, new ResponseHandler() {
				public void handleResponse(Packet packet) {
					if (packet.cmd == 47) {
						handleCompileResponse(packet, rowNum);
					} else if (packet.cmd == Protocol.ERR_WRITE) {
						String errStr;

						try {
							// The 94 reply is read from attribute 64; if that attribute is
							// missing, the message becomes empty.
							packet.getINT16U((short) 64);
							errStr = ConstantTable
									.lookupConstantName(packet.getINT16U());
						} catch (NoSuchFieldException ex) {
							errStr = "";
						}

						setValueAt(errStr, rowNum, COMPILE_MESSAGE_COLUMN);
						fireTableRowsUpdated(rowNum, rowNum);
					}
					
					sendNext = true;
				}
			});
			
			while(!sendNext){
				// Wait until the compile response has been handled.
			}	
		}
	}

	public void viewControlBlocks() {
		int[] selRows = parentFrame.getSelectedRows();
		Vector<EmcsObject> cbkObjects = new Vector<EmcsObject>();
		for (int count = 0; count < selRows.length; count++ ) {
			TableData currData = (TableData) dataVector.elementAt( selRows[count] );
			if ( currData.rowObject.getEmcsObjectType() == Protocol.OBJ_CBK ) {
				if ( Session.instance().getUserPerm().cbEdit ) {
					cbkObjects.add( currData.rowObject );
				} else {
					JOptionPane.showMessageDialog( null , "You do not have enough previleges to edit source of\n" + currData.rowObject.getEmcsAcronym().toString() ,
							"Check object type" , JOptionPane.ERROR_MESSAGE );
				}
			}
		}
		new DCLEditorDispatch(cbkObjects);
	}

	/********************* Private Class Operations ********************/

	/**
	 * Holds information for a column of the jTable.
	 */
	public static class ColumnData {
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
	 * Set the description for the columns for this table.
	 */
	private void setColumns(){

		// The array holds three columns; indexes 3 and 4 are hidden data reached only through
		// getValueAt.
		columnArray = new ColumnData[ 3 ];
		columnArray[ OBJECT_ICON_COLUMN ] = new ColumnData( "" , 20 , SwingConstants.RIGHT );
		columnArray[ ACRONYM_COLUMN ] = new ColumnData( "Object Acronym" , 250 , SwingConstants.LEFT );
		columnArray[ COMPILE_MESSAGE_COLUMN ] = new ColumnData( "Compile Message" , 300 , SwingConstants.LEFT );
	}

	private class TableData implements Runnable {
		EmcsObject rowObject;

		String compileMessage;

		Boolean ioPending;

		int progress;

		Thread progressRunner;

		public TableData(EmcsObject rowObject) {
			this.rowObject = rowObject.clone();
			compileMessage = "Awaiting Recompilation";
			ioPending = false;
			progress = 0;
			// Each row starts its own thread, which loops until the row is removed.
			progressRunner = new Thread( this );
			progressRunner.start();
		}

		public void run() {
			// The index is looked up once when the thread starts; the constructor runs before
			// addRow, so the index can be -1 or go stale after a removal.
			int index = dataVector.indexOf( this );
			int progressOld = progress;
			while ( !Thread.currentThread().isInterrupted() ) {
				if ( ioPending ) {
					// While I/O is pending, progress goes 10, 20 … 100, then wraps to 10, one step
					// every 500 ms.
					progress += 10;
					if ( progress > 100 ) {
						progress = 10;
					}
				} else {
					progress = 0;
				}
				if ( progressOld != progress ) {
					fireTableRowsUpdated( index , index );
				}
				progressOld = progress;
				try {
					Thread.sleep( 500 );
				} catch (InterruptedException ex) {
					log.error( "InterruptedException caught" , ex.getCause() );
					return;
				}
			}
		}
	}

	/**
	 * Parse an SQL response row and return the matching EmcsObject. SQL
	 * responses are in the format: "TOP, MIDDLE, BOTTOM".
	 * 
	 * @param sqlRow
	 *            The string provided by the SQL query.
	 * @return EmcsObject The object looked up by its ID.
	 */
	private EmcsObject parseSqlResponse(String sqlRow) {
		ArrayList<String> dataList = new ArrayList<String>();

		// For example "12, 3, 0" gives top 12, middle 3 and bottom 0 once the parts are trimmed;
		// any count other than three parts returns null.
		StringTokenizer st = new StringTokenizer( sqlRow , "," );
		while ( st.hasMoreTokens() ) {
			dataList.add( st.nextToken() );
		}

		if ( dataList.size() != 3 ) {
			ErrorDialog.showErrorMessage( "Bad SQL response on #include dependency check" );
			return null;
		}

		EmcsObjectID id = new EmcsObjectID();
		// A part that is not a number throws NumberFormatException, which is not caught here.
		id.setObjIdTop( Integer.parseInt( ( (String) dataList.get( 0 ) ).trim() ) );
		id.setObjIdMiddle( Integer.parseInt( ( (String) dataList.get( 1 ) ).trim() ) );
		id.setObjIdBottom( Integer.parseInt( ( (String) dataList.get( 2 ) ).trim() ) );

		return ObjectsTable.lookup( id );
	}

	/*********************** Response Handlers *************************/

	private void handleCompileResponse(Packet packet, final int rowNum) {
		EmcsObject cbRespObj = new EmcsObject();
		try {
			cbRespObj.parsePacket(packet);
		} catch (EmcsObject.EmcsObjectException e) {
			log.error("EmcsObjectException caught", e.getCause());
		}

		String message = (String) cbRespObj.getSimpleAttribute(
				(short) 78);

		setValueAt(message, rowNum, COMPILE_MESSAGE_COLUMN);
		setValueAt(false, rowNum, COLUMN_IOPENDING);
	}
	
	private void handleRevertResponse(Packet packet, final int rowNum) {
		EmcsObject cbRespObj = new EmcsObject();
		try {
			cbRespObj.parsePacket(packet);
		} catch (EmcsObject.EmcsObjectException e) {
			log.error("EmcsObjectException caught", e.getCause());
		}

		// Setting codeBuffer signals compileControlBlocks that a compile may follow.
		codeBuffer = new StringBuffer();
		codeBuffer.append(cbRespObj.getSimpleAttribute(
				(short) 68));

		setValueAt("SUCCESSFUL REVERT", rowNum, COMPILE_MESSAGE_COLUMN);
	}
}
