/*
 * Lists user-group permission rows in an internal frame and lets the user view, copy, create or
 * delete them. The constructor builds the components, popup actions and table, asks
 * GroupDisplayTableModel to load groups, then adds the frame to the MDI desktop. Popup items, a
 * double click and Enter all go through getCurrentSelected, which opens GroupDefFrame. Delete goes
 * through checkNumGroupRows, which may block on a user lookup before deleteSelectedGroups sends
 * the SQL write. Reads and writes are Packets sent through SQLProxySession to the session's
 * database manager, and a successful delete reloads the table.
 */
package edu.norrovo.bsm.jEMS.gui;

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
import edu.norrovo.bsm.jEMS.model.GroupDisplayTableModel;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GroupDisplayFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/GroupDisplayFrame"); //$NON-NLS-1$
	private static final Logger log = Logger.getLogger(GroupDisplayFrame.class.getName());
	static{
		// Sets the class logger's level from a user setting string; log4j's Level.toLevel falls
		// back to DEBUG when the string names no level.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	/**
	 * Action codes passed to getCurrentSelected to choose which GroupDefFrame to open.
	 */
	public static final short EDIT = 10;
	public static final short DELETE = 20;
	public static final short NEW = 30; 
	public static final short SIMILAR = 40;
	
	JTable grpTable;
	GroupDisplayTableModel tableModel;
	Session thisSession;
	ObjectsTable objTab;	
	ConstantTable constTab;
	String myAcronym;
	/**
	 * Shared context menu, filled by initActions and shown by both the mouse and key adapters.
	 */
	JPopupMenu tablePopup;
	private JButton buttonClose;
	private JButton buttonRefresh;
	private JPanel jPanel1;
	private JToolBar jToolBar1;
	private JScrollPane scrollTable;
	
	/**
	 * Order matters: initComponents creates scrollTable, which initUserTable fills; tablePopup
	 * must exist before initActions adds to it; and initUserTable creates tableModel before
	 * getGroups is called on it.
	 */
	public GroupDisplayFrame() {
		log.info("Calling GroupDisplayFrame");
		thisSession = Session.instance();
		objTab = ObjectsTable.instance();
		constTab = ConstantTable.instance();
		initComponents();
		tablePopup = new JPopupMenu();
		initActions();
		initUserTable();
		tableModel.getGroups(this);
		grpTable.addMouseListener(new TableMouseAdapter());
		grpTable.addKeyListener(new TableKeyAdapter());
		JemsMDI.instance().getDesktopPane().add(this);
	}
	/**
	 * Re-enables the Refresh button that buttonRefreshActionPerformed disables; this frame never
	 * calls it itself.
	 */
	public void unlockRefresh(){
		log.info("Calling unlockRefresh");
		buttonRefresh.setEnabled(true);
	}
	private void initActions(){
		log.info("Calling initActions");
		// First menu item 
		Action edit = new AbstractAction(language.getString("View/Edit_Group")) {
		
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {			
				getCurrentSelected(EDIT);			
			}
		};
		tablePopup.add(edit);
		tablePopup.add(new JSeparator());
		
		// Second menu item 
		AbstractAction createSimilar = new AbstractAction(language.getString("Create_Similar_Group")) {
			
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				// The table is in single-selection mode, so in practice this only rejects having
				// no row selected.
				if(grpTable.getSelectedRowCount() !=1)
					JOptionPane.showMessageDialog(null,language.getString("Please_select_exactly_one_row_for_this_operation"), language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);
				else
					getCurrentSelected(SIMILAR);			
			}
		};
		tablePopup.add(createSimilar);
		
		// Third Item in popUp menu. 
		AbstractAction createNew = new AbstractAction(language.getString("Create_New_Group")) {		
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {			
				getCurrentSelected(NEW);			
			}
		};
		tablePopup.add(createNew);	
		
		// Fourth and the last item in popUp menu.
		AbstractAction delete = new AbstractAction(language.getString("Delete_Selected_Group")) {		
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {						
				checkNumGroupRows();
			}
		};
		tablePopup.add(delete);	
	}
	
	/**
	 * Counts rows whose trimmed group name matches the selected row's, the selected row included.
	 * A group can span rows with different building, system, subsystem and object scopes. Only
	 * when this is its last row (count 1) are its users looked up, and deletion is refused if any
	 * remain. Example: a name on three rows gives count 3, so the row is deleted without the user
	 * check because the group survives on two rows.
	 */
	private void checkNumGroupRows(){
		log.info("Calling checkNumGroupRows");
		int count = 0;
		String selectedGName = tableModel.getValueAt(grpTable.getSelectedRow(), 0).toString().trim();	
		for (int i=0; i<tableModel.getRowCount(); i++){
			String gName = tableModel.getValueAt(i, 0).toString().trim();
			if(selectedGName.equals(gName))
				count++;
		}
		if(count < 2){		
			Vector<String> users = getUsers(selectedGName);
			if(users.size() > 0){
				JOptionPane.showMessageDialog(null, language.getString("Cannot_deleted_selected_group_as_following_user(s)_belong_to_the_group._")+users.toString(),
										  language.getString("Group_not_empty!"), JOptionPane.ERROR_MESSAGE);
			}
			else
				deleteSelectedGroups();
		}	
		else
			deleteSelectedGroups();
	}
	
	/**
	 * Sends an SQL read built from the group name and blocks the caller until the reply handler
	 * calls gotUsers, then returns the collected names. This method holds the frame's monitor
	 * until wait releases it, so a reply on another thread cannot run gotUsers before the wait has
	 * begun.
	 */
	private synchronized Vector<String> getUsers(String groupName) {
		log.info("Calling getUsers");
		// Final so the anonymous handler can fill it; it stays empty on an error reply.
		final Vector<String> result = new Vector<String>();
		String sql = SQLFormatterManager.instance().createGetUsersQuery(groupName);
	
		Packet packet = new Packet();
		packet.to = (EmcsObjectID)Session.instance().dbMgrID.clone();
		packet.cmd = Protocol.SQL_READ;
		// Attribute tag 64 is written before the SQL string; deleteSelectedGroups builds its
		// packet the same way.
		packet.putAttribute(AttributeTags.makeTriple((short) 64));
		packet.putSTRING(sql);
		
		new SQLProxySession().sendPacket(packet, new ResponseHandler() {
						
			public void handleResponse(Packet packet) {
				// Only reply command 109 is parsed as a result set; any other reply is shown as an
				// error and still releases the waiting caller.
				if (packet.cmd == 109) {
						
					EmcsObject responseObject = new EmcsObject();
					try {
						responseObject.parsePacket(packet);
					} catch (EmcsObject.EmcsObjectException e) {
						// A parse failure is only logged, and the rows are still read from
						// responseObject.
						log.error("EmcsObjectException caught",e.getCause());
					}
						
					// Attribute 65 holds one inner vector per result row. Each tag 66 attribute
					// adds its data as one user name, and any other tag raises an error dialog.
					Vector<Vector<Attribute>> rowVec = responseObject.getComplexAttribute((short) 65);
					Vector<Attribute> innerVector;
					Attribute currAtt;
					
					Iterator<Vector<Attribute>> pos = rowVec.iterator();
					while (pos.hasNext()) {
						innerVector = pos.next();	
						Iterator<Attribute> innerPos = innerVector.iterator();
						while (innerPos.hasNext()) {
							currAtt = innerPos.next();
							switch(currAtt.aTag){
								case 66:
									result.addElement(currAtt.data);
									break;
								default:
									ErrorDialog.showErrorMessage(language.getString("Bad_AttTag"));									
							}	
								
						}
	
					}
					// Wakes getUsers; both branches must reach it or the caller stays blocked.
					gotUsers();
					
				} 
				else {
					ErrorDialog.showErrorMessage(packet); 
					gotUsers();
				}
			}
		});
		try {
			wait();
	 	} catch (InterruptedException ex){ 		
	 		log.error("InterruptedException caught",ex.getCause());
	 	}	
		return result;
	}
	private synchronized void gotUsers(){
		log.info("Calling gotUsers");
		notifyAll();
	}
	/**
	 * Reads the twelve columns of each selected row (six strings, then six permission flags) and
	 * opens a GroupDefFrame. EDIT keeps looping, while NEW and SIMILAR return after the first row.
	 * The loop runs only over selected rows, so every code needs a selected row to open anything.
	 */
	private void getCurrentSelected(short constant) {
		log.info("Calling getCurrentSelected");
		int [] rows = grpTable.getSelectedRows();
		for(int count =0; count< grpTable.getSelectedRowCount(); count++){
			String group = (String)grpTable.getValueAt(rows[count],0);
			String desc = (String)grpTable.getValueAt(rows[count], 1);
			String building = (String)grpTable.getValueAt(rows[count], 2);
			String system = (String)grpTable.getValueAt(rows[count],3);
			String subSystem = (String) grpTable.getValueAt(rows[count], 4);
			String object = (String) grpTable.getValueAt(rows[count], 5);
			Boolean read = (Boolean) grpTable.getValueAt(rows[count], 6);
			Boolean control = (Boolean) grpTable.getValueAt(rows[count], 7);
			Boolean modify = (Boolean) grpTable.getValueAt(rows[count], 8);
			Boolean delete = (Boolean) grpTable.getValueAt(rows[count], 9);
			Boolean edit = (Boolean) grpTable.getValueAt(rows[count], 10);
			Boolean create = (Boolean) grpTable.getValueAt(rows[count], 11);
		
			switch(constant){				
				case EDIT:
					// EDIT and SIMILAR pass the same row values and differ only in the boolean
					// argument: false here, true for SIMILAR.
					new GroupDefFrame(group, desc, building, system, subSystem, object, read, control, modify, delete, edit, create, false, this);
					break;
				case NEW:
					// NEW ignores the row values and opens a definition frame given only this
					// list.
					new GroupDefFrame(this);
					return;
				case SIMILAR:
					new GroupDefFrame(group, desc, building, system, subSystem, object, read, control, modify, delete, edit, create, true, this);
					return;
			}
		}
	}
	
	private void deleteSelectedGroups(){
		log.info("Calling deleteSelectedGroups");
		int choice = JOptionPane.showConfirmDialog(JemsMDI.instance(), language.getString("Are_you_sure,_you_want_to_delete_selected_Group_row."+
				"There_is_no_way_to_recover_this_information_once_it_is_lost"),
					language.getString("Delete_Group"), JOptionPane.YES_NO_OPTION , JOptionPane.WARNING_MESSAGE);
		
		// Only an explicit Yes deletes. No or closing the dialog (CLOSED_OPTION) cancels.
		if (choice!=JOptionPane.YES_OPTION){
			return;
		}
		int selRow = grpTable.getSelectedRow();
	
		// Columns 0 and 2 to 5 identify the row to delete; the description in column 1 is left
		// out, as in groupAlreadyExists.
		String groupName = tableModel.getValueAt(selRow,0).toString().trim();
		String building = tableModel.getValueAt(selRow,2).toString().trim();
		String system = tableModel.getValueAt(selRow,3).toString().trim();
		String subSystem = tableModel.getValueAt(selRow,4).toString().trim();
		String object = tableModel.getValueAt(selRow,5).toString().trim();
			
		String sql = SQLFormatterManager.instance().createDeleteGroupQuery(groupName, building, system, subSystem, object);	
	
		Packet packet = new Packet();
		packet.to = (EmcsObjectID)Session.instance().dbMgrID.clone();
		packet.cmd = Protocol.SQL_WRITE;
		packet.putAttribute(AttributeTags.makeTriple((short) 64));
		packet.putSTRING(sql);
		new SQLProxySession().sendPacket(packet, new ResponseHandler(){

			public void handleResponse(Packet packet) {	
				// On reply command 111 the whole list is reloaded from the server instead of the
				// row being removed locally.
				if (packet.cmd == 111) {
					//GROUP DELETED, UPDATE TABLE			
					tableModel.getGroups(GroupDisplayFrame.this);	
				} else {
					ErrorDialog.showErrorMessage(packet); 
				}
			}			
		});	
	}

	/**
	 * Must run after initComponents because it adds the table to scrollTable's viewport.
	 */
	private void initUserTable() {
		log.info("Calling initUserTable");
		tableModel = new GroupDisplayTableModel();
		grpTable= new JTable();
		grpTable.setPreferredScrollableViewportSize(new Dimension(200, 400));
		scrollTable.getViewport().add(grpTable);
		grpTable.setModel(tableModel);
		grpTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		JTableHeader header = grpTable.getTableHeader();
		//Improve efficiency
		header.setUpdateTableInRealTime(false);
		//Don't allow user to move columns
		header.setReorderingAllowed(false);
	}
	/**
	 * Reports whether any row matches the arguments on trimmed name, building, system, subsystem
	 * and object; the arguments themselves are compared untrimmed. With excludeSelected, the
	 * selected row is skipped so an edited row does not match itself. With no selection the index
	 * is -1 and no row is skipped.
	 */
	protected Boolean groupAlreadyExists(String name, String building, 
										String system, String subSystem, String object, boolean excludeSelected) {
		
		log.info("Calling groupAlreadyExists");
		
		String tmpName, tmpBuilding, tmpSystem, tmpSubSystem, tmpObject;
		int selection = grpTable.getSelectedRow();
		
		for (int i=0; i<tableModel.getRowCount(); i++){
			if(!excludeSelected || i !=  selection ){
				tmpName = tableModel.getValueAt(i, 0).toString().trim();
				tmpBuilding = tableModel.getValueAt(i, 2).toString().trim();
				tmpSystem = tableModel.getValueAt(i, 3).toString().trim();
				tmpSubSystem = tableModel.getValueAt(i, 4).toString().trim();
				tmpObject = tableModel.getValueAt(i, 5).toString().trim();
				if(tmpName.equals(name) && tmpBuilding.equals(building) && tmpSystem.equals(system) 
										&& tmpSubSystem.equals(subSystem) && tmpObject.equals(object))
					return true;			
			} 
		}
		return false;
	}
	class TableMouseAdapter extends MouseAdapter {
		
		public void mouseReleased(MouseEvent e) {
			log.info("Calling mouseReleased");
			int row = grpTable.rowAtPoint(e.getPoint());
			int col = grpTable.columnAtPoint(e.getPoint());
			
			if ((col == -1) || (row == -1)) {
				return;
			}

			// Swing reports the popup trigger on press on some platforms and on release on others,
			// so the right-button check opens the menu here either way. The menu shows only over
			// an already selected row, because the actions read the selection, not the clicked
			// row.
			if ((e.isPopupTrigger()) || (e.getButton() == MouseEvent.BUTTON3)) {
				if (grpTable.isRowSelected(row)) {
					tablePopup.show(grpTable, e.getX(), e.getY());
				}
			}
		}

		public void mousePressed(MouseEvent e) {
			// The first press of the double click has already selected the row, so the edit opens
			// for the row under the pointer.
			if(e.getClickCount() == 2) {
				int row = grpTable.rowAtPoint(e.getPoint());
				int col = grpTable.columnAtPoint(e.getPoint());
				if((row != -1) && (col != -1)){
					getCurrentSelected(EDIT);
				}
			}
		}
	}	
	class TableKeyAdapter extends KeyAdapter  {
		public void keyReleased(KeyEvent e) {
			// Shift+F10 opens the context menu at the mouse position
			if (((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) > 0) && (e.getKeyCode() == KeyEvent.VK_F10)) {

				if(grpTable.getSelectedRow() == -1)
					return;
				
				// Key events reach this listener only while the table owns focus, so the pointer,
				// converted into the focus owner's space, is already in table coordinates for
				// show.
				KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				Component comp = kfm.getFocusOwner();
				Point mouse = MouseInfo.getPointerInfo().getLocation();
				SwingUtilities.convertPointFromScreen(mouse, comp);
				tablePopup.show(grpTable, mouse.x, mouse.y);
			}
		}	
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Consuming Enter keeps JTable's own Enter binding from moving the selection to
				// the next row.
				e.consume();
				
				int row = grpTable.getSelectedRow();
				if(row != -1)
					getCurrentSelected(EDIT);
			}
		}
	}	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		scrollTable = new JScrollPane();
		jToolBar1 = new JToolBar();
		buttonRefresh = new JButton();
		jPanel1 = new JPanel();
		buttonClose = new JButton();

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setTitle(language.getString("User_Groups"));
		setFrameIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/group.png")));
		// With no horizontal scrollbar, the columns are squeezed to the viewport width.
		scrollTable.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollTable.setPreferredSize(new Dimension(500, 300));
		getContentPane().add(scrollTable, java.awt.BorderLayout.CENTER);

		buttonRefresh.setMnemonic('R');
		buttonRefresh.setText(language.getString("Refresh_list"));
		buttonRefresh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonRefreshActionPerformed(evt);
			}
		});

		jToolBar1.add(buttonRefresh);

		getContentPane().add(jToolBar1, java.awt.BorderLayout.NORTH);

		buttonClose.setMnemonic('C');
		buttonClose.setText(language.getString("Close"));
		buttonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonCloseActionPerformed(evt);
			}
		});

		jPanel1.add(buttonClose);

		getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

		pack();
	}

	private void buttonRefreshActionPerformed(java.awt.event.ActionEvent evt) {
		tableModel.getGroups(this);
		// The button stays disabled until unlockRefresh is called, which prevents repeated reload
		// requests.
		buttonRefresh.setEnabled(false);
	}

	private void buttonCloseActionPerformed(java.awt.event.ActionEvent evt) {
		// Closes through the frame's default close operation, the same as the title-bar close
		// button.
		doDefaultCloseAction();
	}

}
