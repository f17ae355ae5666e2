/*
 * Keeps a single internal frame that lists alarms in a JTable backed by AlarmDisplayTableModel.
 * Rows arrive in two ways. handleUnsolicitedPacket passes alarm packets to addAlarm, which appends
 * each one on a low-priority background thread and then scrolls to the bottom. getActiveAlarms
 * clears the model and reloads each alarm row that the database query returns for the session
 * user. The two checkboxes copy their state into the model's hideAcks and muteAlarms flags.
 * Closing the frame only hides it: the singleton survives and is shown and added to the MDI
 * desktop again when the next alarm packet arrives.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.comm.UnsolicitedPacketHandler;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.model.AlarmDisplayTableModel;
import edu.norrovo.bsm.jEMS.util.AlarmInstance;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * <b>AlarmDisplayFrame</b>
 * <dl><dt><b>Description:</b><dd>Setup new Internal Alarm Display Window</dl>
 * 
 */
public class AlarmDisplayFrame extends JInternalFrame implements UnsolicitedPacketHandler{

	/** ResourceBundle for localizable elements */
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/AlarmDisplayFrame");
	
	/** Serialization ID */
	private static final long serialVersionUID = 100L;

	/** Class logger */
	private static final Logger log = Logger.getLogger(AlarmDisplayFrame.class.getName());
	static
	{
		// Runs once at class load. The logger level comes from the user's LOGGING_LEVEL setting,
		// and log4j's Level.toLevel falls back to DEBUG for any text it does not recognise.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	// Singleton instance
	private static AlarmDisplayFrame instance = null;

	ConstantTable constTable; // handle to the singleton table that is loaded
								// from the database

	
	
	ObjectsTable objTab; // handle to the singleton objects table

	AlarmDisplayTableModel tm; //table model holding the alarm data

	JTable alarmTable; //the newly defined data table

	JScrollPane scrollPaneTable; //containing pane for jTable object
	
	JemsMDI mainWin;

	float purgeHours = 24.0F;

	float lastPurgeHoursValue = 24.0F;
	
	/**
	 * Command value 10; instance(short) reloads alarms from the database only when it is given
	 * this value.
	 */
	public static short CALLED_FROM_MDI = 0x0a;
	/**
	 * Returns the singleton instance, creating it if needed.
	 * 
	 * @return The class object
	 */
	public static AlarmDisplayFrame instance() {
		log.info("Calling instance");
		// The frame is built lazily on the first call, and later calls return the same object.
		if (instance == null) {
			instance = new AlarmDisplayFrame();
		}
		return instance;
	}

	public static AlarmDisplayFrame instance(short cmd) {
		log.info("Calling instance");
		if (instance == null) {
			instance = new AlarmDisplayFrame();
		}
		// Any other cmd value just returns the frame. CALLED_FROM_MDI also starts a background
		// reload, which clears the table first.
		if(cmd == CALLED_FROM_MDI){
			instance().getActiveAlarms();
		}
		return instance;
	}


	
	/**
	 * Adds a packet to the alarm table. This method must create its own thread to prevent blocking
	 * @param packet
	 */

	public void addAlarm(Packet packet) {
		log.info("Calling addAlarm");
		// The packet is held in a final local so that the anonymous thread below can capture it.
		final Packet finalPacket = packet; 
		
		Thread runner = new Thread() {
			public void run() {
				tm.addAlarm(finalPacket);
				tm.fireTableRowsInserted(tm.getRowCount(), tm.getRowCount());

				
				// insideRunner is never started as a thread. invokeLater uses it only as a
				// Runnable and calls its run() on the event dispatch thread, so the scroll bar is
				// changed there.
				Thread insideRunner = new Thread() {
					public void run() {
						// A value past the maximum is clamped by the scroll bar's model to the
						// maximum minus the visible extent, which leaves the view on the last row.
						scrollPaneTable.getVerticalScrollBar().setValue(
								scrollPaneTable.getVerticalScrollBar().getMaximum() + 10);
					}
				};
				insideRunner.setPriority(Thread.MIN_PRIORITY);
				SwingUtilities.invokeLater(insideRunner);
			}
		};
		runner.setPriority(Thread.MIN_PRIORITY);
		runner.start();
	}


	
	private void getActiveAlarms() {
		log.info("Calling getActiveAlarms");
		// The clear runs before the reload on the same thread, so the reload's own rows are not
		// wiped by this call.
		Thread runner = new Thread() {
			public void run() {
				tm.clearAllData();
				getAllAlarmsForMe();
			}
		};
		runner.setPriority(Thread.MIN_PRIORITY);
		runner.start();
	}
	private void getAllAlarmsForMe(){
		log.info("Calling getAllAlarmsForMe");
		// The query text comes from SQLFormatterManager and uses only the top part of the session
		// user's object ID.
		String sql = SQLFormatterManager.instance().createGetAllAlarmsForMeQuery(Session.instance().userObjID.getObjIdTop());
		
		Connection conn;
		ResultSet rs = null;
		try {
			conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
		} catch (ProfilesConnectionException | DBException e1) {
			log.error("Exception caught", e1.getCause());
			// Without a connection the method logs and returns. When it was called from
			// getActiveAlarms, the table has already been cleared and stays empty.
			return;
		}
		try {
			
			Statement stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			AlarmInstance inst;
			EmcsObjectID alarmObjID; 
			EmcsObjectID reporterObjID; 
			EmcsObjectID ackUserObjID; 
			EmcsObjectID cancelledUserObjID; 
			
			GregorianCalendar alarmDateTime;
			GregorianCalendar ackRxDateTime;
			GregorianCalendar quiteTime;
			GregorianCalendar lastNotifDateTime;
			GregorianCalendar cancelDateTime;
			
			int countAlarmsRx;
			int countNotificationSent;
			int activeFlag;
			
			
			// Each row yields a new AlarmInstance and four new EmcsObjectID objects, so no object
			// is shared between rows.
			while (rs.next()) {
				inst = new AlarmInstance();
				alarmObjID = new EmcsObjectID(); 
				reporterObjID = new EmcsObjectID(); 
				ackUserObjID = new EmcsObjectID(); 
				cancelledUserObjID = new EmcsObjectID();
				
				inst.setAlarmInstanceID(rs.getInt("ALARM_INSTANCE_ID"));
				
				// Each object ID is assembled from three integer columns: top, middle and bottom.
				alarmObjID.setObjIdTop (rs.getInt("ALARM_OBJ_ID_TOP"));
				alarmObjID.setObjIdMiddle(rs.getInt("ALARM_OBJ_ID_MIDDLE"));
				alarmObjID.setObjIdBottom(rs.getInt("ALARM_OBJ_ID_BOTTOM"));
				
				inst.setAlarmObjectID(alarmObjID);
				

				reporterObjID.setObjIdTop(rs.getInt("REPORTING_OBJ_ID_TOP"));
				reporterObjID.setObjIdMiddle(rs.getInt("REPORTING_OBJ_ID_MIDDLE"));
				reporterObjID.setObjIdBottom(rs.getInt("REPORTING_OBJ_ID_BOTTOM"));
				
				inst.setReporterObjectID(reporterObjID);
				
				ackUserObjID.setObjIdTop(rs.getInt("ACK_USER_OBJ_ID_TOP"));
				ackUserObjID.setObjIdMiddle(rs.getInt("ACK_USER_OBJ_ID_MIDDLE"));
				ackUserObjID.setObjIdMiddle(0);
				ackUserObjID.setObjIdBottom(rs.getInt("ACK_USER_OBJ_ID_BOTTOM"));
				
				inst.setAckUserObjectID(ackUserObjID);
				
				
		                 //-- this contains the objectid of the USER whos HOLD was released or the
		                 //--  object ID of the ALARM that superceeds this alarm
				cancelledUserObjID.setObjIdTop(rs.getInt("ALARM_CANCELLED_BY_USER_OBJ_ID_TOP"));
				cancelledUserObjID.setObjIdMiddle(rs.getInt("ALARM_CANCELLED_BY_USER_OBJ_ID_MIDDLE"));
				cancelledUserObjID.setObjIdMiddle(0);
				cancelledUserObjID.setObjIdBottom(rs.getInt("ALARM_CANCELLED_BY_USER_OBJ_ID_BOTTOM"));
				
				inst.setCancelUserObjectID(cancelledUserObjID);
				
		                             // -- this the alarm string that we put into the object.
				inst.setAlarmString(rs.getString("ALARM_STRING"));
				
				// Each timestamp is read in its own try, so a failing or null (unset) column is
				// skipped while the rest of the row still loads.
				try {
					alarmDateTime = new GregorianCalendar();
					alarmDateTime.setTimeInMillis(rs.getTimestamp("ALARM_RECEIVED_DATE_TIME").getTime());
					inst.setAlarmDateTime(alarmDateTime);
				} catch (SQLException | NullPointerException s1){
					log.error("SQLException caught", s1.getCause());
				}

				
				// JDBC getInt returns 0 for SQL NULL, so a missing count is stored as zero.
				countAlarmsRx = rs.getInt("COUNT_ALARM_RECEIVED");
				inst.setCountAlarmRx(countAlarmsRx);
				countNotificationSent = rs.getInt("COUNT_NOTIFICATION_SENT");
				inst.setCountNotification(countNotificationSent);
				
				
				try {
					ackRxDateTime = new GregorianCalendar();
					ackRxDateTime.setTimeInMillis(rs.getTimestamp("ACK_RECEIVED_DATE_TIME").getTime());
					inst.setAckDateTime(ackRxDateTime);
				} catch (SQLException | NullPointerException s1){
					log.error("SQLException caught", s1.getCause());
				}

				
				try {
					quiteTime = new GregorianCalendar();
					quiteTime.setTimeInMillis(rs.getTimestamp("NOTIFICATION_QUIET_TIME").getTime());
					inst.setNotificationQuietDateTime(quiteTime);
				} catch (SQLException | NullPointerException s1){
					log.error("SQLException caught", s1.getCause());
				}
				
				try {
					lastNotifDateTime = new GregorianCalendar();
					lastNotifDateTime.setTimeInMillis(rs.getTimestamp("LAST_NOTIFICATION_SENT_DATE_TIME").getTime());
					inst.setLastNotificationRxDateTime(lastNotifDateTime);
				} catch (SQLException | NullPointerException s1){
					log.error("SQLException caught", s1.getCause());
				}

				
				activeFlag = rs.getInt("IS_ACTIVE");
				// The flag is stored as text; for example, a column value of 1 becomes "1".
				inst.setActiveFlag(""+activeFlag);
				
				try {
					cancelDateTime = new GregorianCalendar();
					cancelDateTime.setTimeInMillis(rs.getTimestamp("ALARM_CANCELLED_DATE_TIME").getTime());
					inst.setCancelAlarmDateTime(cancelDateTime);
				} catch (SQLException | NullPointerException s1){
					log.error("SQLException caught", s1.getCause());
				}

			
				inst.setAckNotes(rs.getString("ACK_NOTES"));
							
				// The alarm colour is passed as three separate red, green and blue integers read
				// from the row.
				inst.setAlarmColor(rs.getInt("COLOR_RED"),rs.getInt("COLOR_GREEN"), rs.getInt("COLOR_BLUE"));
				inst.setSoundFile(rs.getString("SOUND_FILE"));
				inst.setGraphicsFile(rs.getString("GRAPHIC_FILE"));
				inst.setPictureFile(rs.getString("PICTURE_FILE"));
				
				// This uses the model's AlarmInstance overload of addAlarm, while the packet path
				// passes a Packet.
				tm.addAlarm(inst);
				
				
			}
			// The result set, statement and connection are closed in that order once every row has
			// been added.
			rs.close();
			stmt.close();
			conn.close();
		} catch (SQLException ex) {
			log.error("SQLException caught", ex.getCause());
		} 		
	}
	
	
	/**
	 * Private constructor of the singleton.
	 * 
	 */
	private AlarmDisplayFrame() {
		log.info("Calling AlarmDisplayFrame");
		// initComponents must run first, because it creates cbHideAckAlarms, which hideAck reads
		// at the end of this constructor.
		initComponents();
		objTab = ObjectsTable.instance();
		constTable = ConstantTable.instance();

		// Setting up the table
		scrollPaneTable = new JScrollPane();
		mainWin = JemsMDI.instance();

		// scrollPaneTable is created above because initTable places the JTable in its viewport.
		initTable();
		getContentPane().add(scrollPaneTable, BorderLayout.CENTER);

		// This second pack sizes the frame again now that the scroll pane is in the centre.
		pack();
		
		alarmTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				AlarmInstance selObject;
				// Only a double click opens details. rowAtPoint and columnAtPoint return -1
				// outside any cell, and the check below rejects that.
				if(e.getClickCount() == 2){
					int row = alarmTable.rowAtPoint(e.getPoint());
					int col = alarmTable.columnAtPoint(e.getPoint());
					if(row != -1 && col != -1){
						selObject = tm.getAlarmInstance(row);
						new AlarmDetailsFrame(selObject);
					}
				}
				
			}
		});
		alarmTable.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				AlarmInstance selObject;
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					// Consuming Enter keeps JTable's own Enter key binding from moving the
					// selection down a row; one details frame then opens for each selected row.
					e.consume();
					int[] rows = alarmTable.getSelectedRows();
					for(int row: rows){
						selObject = tm.getAlarmInstance(row);
						new AlarmDetailsFrame(selObject);
					}
				}
			}
			
			
		});
		setFrameIcon(IconList.ICON_ALARM_24);
		// Applies the checkbox's initial checked state, set in initComponents, so tm.hideAcks
		// starts as true.
		hideAck();
	}


	private void initTable() {
		log.info("Calling initTable");
		tm = new AlarmDisplayTableModel();

		alarmTable = new JTable();

		// Automatic columns are turned off so that the loop below builds each column by hand from
		// the model's per-column width and alignment.
		alarmTable.setAutoCreateColumnsFromModel(false);
		scrollPaneTable.getViewport().add(alarmTable);
		alarmTable.setModel(tm);
		// the following for loop is adjusting the GUI view of the table to
		// match the user settings
		for (int count = 0; count < tm.getColumnCount(); ++count) {
			DefaultTableCellRenderer cr = tm.getEmcsCellRenderer();
			cr.setHorizontalAlignment(tm.getColumnAlignmentValue(count));
			// Each TableColumn maps to model column count. The null editor means the table's
			// default editor for the column's class applies.
			TableColumn tc = new TableColumn(count,
					tm.getColumnWidthValue(count), cr, null);
			alarmTable.addColumn(tc);
		}

		JTableHeader hd = alarmTable.getTableHeader();
		hd.setUpdateTableInRealTime(false);
		hd.setReorderingAllowed(false);
	}
	
	public void hideAck(){
		log.info("Calling hideAck");
		// The checkbox state is copied into the model flag on each call, and the redraw is then
		// fired on a low-priority thread.
		if(cbHideAckAlarms.isSelected()){
			tm.hideAcks = true;
		} else {
			tm.hideAcks = false;
		}
		Thread t = new Thread() {
			public void run() {
				tm.fireTableDataChanged();
				
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
	}
	

	private void initComponents() {
		// GEN-BEGIN:initComponents
		jPanel1 = new JPanel();
		buttonGetAlarms = new JButton();
		cbHideAckAlarms = new JCheckBox();
		cbMuteSound = new JCheckBox();
		buttonClose = new JButton();

		// A 5-pixel red line border marks the alarm frame.
		setBorder(BorderFactory.createLineBorder(new Color(255, 0, 0), 5));
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setTitle(language.getString("Alarms"));
		setPreferredSize(new Dimension(800, 500));
		addInternalFrameListener(new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent evt) {
			}

			// Only the closed event does any work. It hides the frame, and handleUnsolicitedPacket
			// can later bring the frame back.
			public void internalFrameClosed(InternalFrameEvent evt) {
				frameClosed(evt);
			}

			public void internalFrameClosing(InternalFrameEvent evt) {
			}

			public void internalFrameDeactivated(InternalFrameEvent evt) {
			}

			public void internalFrameDeiconified(InternalFrameEvent evt) {
			}

			public void internalFrameIconified(InternalFrameEvent evt) {
			}

			public void internalFrameOpened(InternalFrameEvent evt) {
			}
		});

		buttonGetAlarms.setMnemonic('G');
		buttonGetAlarms.setText(language.getString("Get_All_Active_Alarms"));
		buttonGetAlarms.setVerifyInputWhenFocusTarget(false);
		buttonGetAlarms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonGetAlarmsActionPerformed(evt);
			}
		});

		cbHideAckAlarms.setSelected(true);
		cbHideAckAlarms.setText(language.getString("Hide_Acknowledged_Alarms"));
		cbHideAckAlarms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cbHideAckAlarmsActionPerformed(evt);
			}
		});

		cbMuteSound.setText(language.getString("Mute_Sound"));
		cbMuteSound.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cbMuteSoundActionPerformed(evt);
			}
		});

		buttonClose.setMnemonic('C');
		buttonClose.setText(language.getString("Close"));
		buttonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonCloseActionPerformed(evt);
			}
		});
		

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// The controls sit in one horizontal row: the checkboxes on the left, then a gap
		// preferring 158 pixels that can grow to Short.MAX_VALUE, which pushes the two buttons to
		// the right edge.
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.add(cbHideAckAlarms)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(cbMuteSound)
				.addPreferredGap(LayoutStyle.RELATED, 158, Short.MAX_VALUE)
				.add(buttonGetAlarms)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(buttonClose))
		);
		// Vertically, all four controls share a baseline, and both checkboxes are fixed at 26
		// pixels high.
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(cbHideAckAlarms, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
				.add(buttonGetAlarms)
				.add(cbMuteSound, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
				.add(buttonClose))
		);
		getContentPane().add(jPanel1, BorderLayout.SOUTH);

		pack();
		// GEN-END:initComponents
	}

	
/**
 * Stores the mute choice as a plain field on the model each time the box is toggled.
 */
private void cbMuteSoundActionPerformed(ActionEvent evt) {
	// GEN-FIRST:event_cbMuteSoundActionPerformed
	if(cbMuteSound.isSelected()){
		tm.muteAlarms = true;
	} else {
		tm.muteAlarms = false;
	}
	// GEN-LAST:event_cbMuteSoundActionPerformed
}

private void cbHideAckAlarmsActionPerformed(ActionEvent evt) {
	// GEN-FIRST:event_cbHideAckAlarmsActionPerformed
	hideAck();
	// GEN-LAST:event_cbHideAckAlarmsActionPerformed
}

private void buttonGetAlarmsActionPerformed(ActionEvent evt) {
	// GEN-FIRST:event_buttonGetAlarmsActionPerformed
	getActiveAlarms();
	// GEN-LAST:event_buttonGetAlarmsActionPerformed
}

private void frameClosed(InternalFrameEvent evt) {
	// GEN-FIRST:event_frameClosed
	setVisible(false);
	// GEN-LAST:event_frameClosed
}

/**
 * doDefaultCloseAction follows the frame's default close operation, which is DISPOSE_ON_CLOSE for
 * a JInternalFrame unless changed; that fires the closed event and so reaches frameClosed.
 */
private void buttonCloseActionPerformed(ActionEvent evt) {
	// GEN-FIRST:event_buttonCloseActionPerformed
	doDefaultCloseAction();
	// GEN-LAST:event_buttonCloseActionPerformed
}

	
	
	@Override
	public void handleUnsolicitedPacket(Packet packet) {
		log.info("Calling handleUnsolicitedPacket");
		// only alarm packets (command 126) are handled here
		if(packet.cmd != Protocol.ALARM_WRITE) {
			return;
		}
		// Comparing with Boolean.FALSE unboxes it, so this is true exactly when the frame is
		// hidden; the frame is then shown and added to the MDI desktop again.
		if (instance.isVisible() == Boolean.FALSE){
			this.setVisible(true);
			JemsMDI.instance().getDesktopPane().add(instance);
		}
		// Every alarm packet reaches addAlarm, whether or not the frame first had to be shown.
		addAlarm(packet);
	}


	/**
	 * These controls are created in initComponents and read by the listeners and by hideAck.
	 */
	private javax.swing.JButton buttonClose;
	private javax.swing.JButton buttonGetAlarms;
	private javax.swing.JCheckBox cbHideAckAlarms;
	private javax.swing.JCheckBox cbMuteSound;

	private javax.swing.JPanel jPanel1;
	// End of variables declaration//GEN-END:variables

}
