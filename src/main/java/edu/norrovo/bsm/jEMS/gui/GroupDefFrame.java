/*
 * Internal frame for creating or editing a group: a name, a description, four acronym fields
 * (building, system, subsystem, object) and six permission check boxes. The full constructor fills
 * the form and remembers the starting values for an edit, while the one-argument constructor opens
 * a blank form for a new group. Saving checks the name and description, asks the parent
 * GroupDisplayFrame whether the group already exists, and builds an insert or update statement
 * through SQLFormatterManager. That statement is sent as an SQL_WRITE packet through an
 * SQLProxySession. On a success reply the frame closes and the parent's table reloads; on any
 * failure an error is shown and the frame stays open.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.TextFieldFocusSelectAll;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GroupDefFrame 
extends JInternalFrame
{
	private static final long serialVersionUID = 7L;
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/GroupDefFrame");
	private static final Logger log = Logger.getLogger(GroupDefFrame.class.getName());
	static {
		log.setLevel(
				Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL))
				);
	}

	/**
	 * Selects the insert or update statement in save, and is passed negated to groupAlreadyExists.
	 */
	boolean isNew;
	/**
	 * Set only by the full constructor and read only in the update branch of save. They stay null
	 * for blank-form frames, which always take the insert branch because isNew is true.
	 */
	String initGroup, initBuilding, initSystem, initSubSystem, initObject;
	/**
	 * Queried for duplicates and refreshed after a successful save. save calls groupAlreadyExists
	 * on it directly, so it must be non-null by the time Save is pressed; the refresh step checks
	 * for null.
	 */
	GroupDisplayFrame parent;    


	/**
	 * The six Boolean flags are unboxed, so none may be null. The check boxes start unchecked and
	 * only true values tick them.
	 */
	public GroupDefFrame(String group, String desc, String building, String system, String subSystem,
                        String object, Boolean read, Boolean control, Boolean modify,
                        Boolean delete, Boolean edit, Boolean create, boolean isNew,
                        GroupDisplayFrame parent)
    {
		log.info("Calling GroupDefFrame");

		// Creates every component the following lines use, so it must run before any of them.
		initComponents();
		// Each text field gets a listener that selects its whole content on focus, so typing
		// replaces the old value.
		txtDesc.addFocusListener(new TextFieldFocusSelectAll());
		txtGrpName.addFocusListener(new TextFieldFocusSelectAll());
		textBuilding.addFocusListener(new TextFieldFocusSelectAll());
		textObject.addFocusListener(new TextFieldFocusSelectAll());
		textSubSystem.addFocusListener(new TextFieldFocusSelectAll());
		textSystem.addFocusListener(new TextFieldFocusSelectAll());

		txtGrpName.setText(group);
		txtDesc.setText(desc);
		textBuilding.setText(building);
		textSystem.setText(system);
		textSubSystem.setText(subSystem);
		textObject.setText(object);
		// These keep the untrimmed values as passed in; save trims and escapes them only when
		// building an update.
		initGroup = group;
		initBuilding = building;
		initSystem = system;
		initSubSystem = subSystem;
		initObject = object;
		this.parent = parent;

		if(read.booleanValue())
			cboxRead.setSelected(true);
		if(control.booleanValue())
			cboxControl.setSelected(true);
		if(modify.booleanValue())
			cboxModify.setSelected(true);
		if(delete.booleanValue())
			cboxDelete.setSelected(true);
		if(edit.booleanValue())
			cboxEdit.setSelected(true);
		if(create.booleanValue())
			cboxCreate.setSelected(true);

		this.isNew = isNew;

		// Packed again after the texts are set, so the preferred size reflects the filled-in
		// content. The frame is added to the desktop but not made visible here.
		pack();
		JemsMDI.instance().getDesktopPane().add(this);
	}



	/**
	 * Opens an empty form for a new group. No starting values are stored, and initComponents has
	 * already packed the frame.
	 */
	public GroupDefFrame(GroupDisplayFrame parent)
    {
		log.info("Calling GroupDefFrame");

		initComponents();
		isNew = true;
		this.parent = parent;
		JemsMDI.instance().getDesktopPane().add(this);
    }



	private void save()
	{
		log.info("Calling save");

		// Checks run in order: name, description, duplicate, then the write. Each failure returns
		// early and leaves the frame open for correction.
		String name = txtGrpName.getText().trim();
		String desc = EmcsUtils.addEscapeChars(txtDesc.getText().trim());
		String building = textBuilding.getText().trim();
		String system =  textSystem.getText().trim();
		String subSystem = textSubSystem.getText().trim();
		String object = textObject.getText().trim();

		// Requires one or more letters, digits or underscores. For example, "Lab_3" passes, while
		// "Lab 3" and an empty name fail.
		if (!name.matches("\\w+"))
		{
			JOptionPane.showMessageDialog(JemsMDI.instance(), 
					language.getString("Group_name_can_only_be_alphanumeric_characters"),
					language.getString("Invalid_Group_Name"),
					JOptionPane.ERROR_MESSAGE);

			return;
		}

		// The match runs on the escaped text, so the description must be only word characters and
		// spaces after escaping. For example, "North wing" passes and an empty description fails.
		if (!desc.matches("[\\w ]+"))
		{
			JOptionPane.showMessageDialog(JemsMDI.instance(),
					language.getString("Group_Description_can_only_be_alphanumeric_characters"),
					language.getString("Invalid_Group_Description"),
					JOptionPane.ERROR_MESSAGE);

			return;
		}

		boolean read = cboxRead.isSelected();
		boolean control = cboxControl.isSelected();
		boolean modify = cboxModify.isSelected();
		boolean delete = cboxDelete.isSelected();
		boolean edit = cboxEdit.isSelected();
		boolean create = cboxCreate.isSelected();

		// Receives the trimmed, unescaped acronym values. The last argument is true when an
		// existing group is being edited.
		if(parent.groupAlreadyExists(name, building, system, subSystem, object, !isNew))
		{
			ErrorDialog.showErrorMessage(language.getString("Group_Already_Exists"));
			return;
		}

		// Escaping happens only now, after the duplicate check, so only the SQL text sees the
		// escaped forms.
		String sqlBuilding = EmcsUtils.addEscapeChars(building);
		String sqlSystem = EmcsUtils.addEscapeChars(system);
		String sqlSubSystem = EmcsUtils.addEscapeChars(subSystem);
		String sqlObject = EmcsUtils.addEscapeChars(object);

		String sql;
		if(isNew)
		{
			sql = SQLFormatterManager.instance().createInsertGroupQuery(name,desc,
					sqlBuilding,sqlSystem,sqlSubSystem,sqlObject,read,control,modify,delete,edit,create);
		}
		else
		{
			// Besides the new values, the update statement gets the values the frame was opened
			// with, trimmed and escaped the same way.
			sql = SQLFormatterManager.instance().createUpdateGroupQuery(name,desc,
					sqlBuilding,sqlSystem,sqlSubSystem,sqlObject,read,control,modify,
					delete,edit,create,EmcsUtils.addEscapeChars(initGroup.trim()),
					EmcsUtils.addEscapeChars(initBuilding.trim()),
					EmcsUtils.addEscapeChars(initSystem.trim()),
					EmcsUtils.addEscapeChars(initSubSystem.trim()),
					EmcsUtils.addEscapeChars(initObject.trim()));
		}
        
        Packet packet = new Packet();
        // Addresses the packet to the database manager ID held by the Session singleton.
        packet.to  = (EmcsObjectID) Session.instance().dbMgrID.clone();
        packet.cmd = Protocol.SQL_WRITE;
        // Captured before sending, because the handler's own parameter is also named packet and
        // hides this one; the reply is judged against this request command.
        final short command = packet.cmd;
        
        packet.putAttribute(AttributeTags.makeTriple((short) 64));
        packet.putSTRING(sql);
                
        // save does nothing after the send, so closing the frame and refreshing the table happen
        // only inside handleResponse.
        new SQLProxySession().sendPacket(packet, new ResponseHandler() {

			public void handleResponse(Packet packet) {
				
				// the reply command is the request command plus one on success
				if (packet.cmd == command + 1)
				{
					dispose();
					// The parent's table is reloaded only when both the parent and its table model
					// exist.
					if(parent != null && parent.tableModel != null)
						parent.tableModel.getGroups(parent) ;
				}
				else
				{
					// The error comes from the reply packet, and the frame stays open so the user
					// can retry.
					ErrorDialog.showErrorMessage(packet);
				}
			}
		});
        
	}



	   

	/**
	 * Builds the form in three parts: a grid of name, description, acronym and permission panels,
	 * a button row, and a GroupLayout that stacks them.
	 */
	private void initComponents()
	{
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		txtGrpName = new JTextField();
		jLabel2 = new JLabel();
		txtDesc = new JTextField();
		acronymPanel = new JPanel();
		textBuilding = new JTextField();
		textSystem = new JTextField();
		textSubSystem = new JTextField();
		textObject = new JTextField();
		panelPermissions = new JPanel();
		cboxRead = new JCheckBox();
		cboxControl = new JCheckBox();
		cboxCreate = new JCheckBox();
		cboxModify = new JCheckBox();
		cboxDelete = new JCheckBox();
		cboxEdit = new JCheckBox();
		jPanel2 = new JPanel();
		btnSave = new JButton();
		btnCancel = new JButton();

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setTitle(language.getString("Group_Definition"));
		setToolTipText("");
		setFrameIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/group.png")));
		setMinimumSize(new Dimension(531, 266));
		setName(""); // NOI18N
		setPreferredSize(new Dimension(531, 266));

		jPanel1.setLayout(new GridBagLayout());

		jLabel1.setForeground(new Color(102, 102, 153));
		jLabel1.setText(language.getString("Group_Name:")); 
		// jPanel1 rows: name at row 1, description in rows 2 and 3, acronym fields in rows 5 and
		// 6, permissions at row 7. GridBagLayout gives the unused rows no height.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(jLabel1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(txtGrpName, gridBagConstraints);

		jLabel2.setForeground(new Color(102, 102, 153));
		jLabel2.setText(language.getString("Group_Description:_")); 
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(jLabel2, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		jPanel1.add(txtDesc, gridBagConstraints);

		// Font style 2 is Font.ITALIC. acronymPanel keeps JPanel's default FlowLayout, so the four
		// titled fields (each 80 wide) sit in one row of the 360-wide panel.
		acronymPanel.setBorder(BorderFactory.createTitledBorder(null, language.getString("Acronym"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 2, 12), new Color(102, 102, 153)));
		acronymPanel.setMinimumSize(new Dimension(360, 75));
		acronymPanel.setPreferredSize(new Dimension(360, 75));
		textBuilding.setBorder(BorderFactory.createTitledBorder(null, language.getString("Building"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 2, 12), new Color(102, 102, 153)));
		textBuilding.setMinimumSize(new Dimension(75, 40));
		textBuilding.setPreferredSize(new Dimension(80, 40));
		acronymPanel.add(textBuilding);

		textSystem.setBorder(BorderFactory.createTitledBorder(null, language.getString("System"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 2, 12), new Color(102, 102, 153)));
		textSystem.setMinimumSize(new Dimension(75, 40));
		textSystem.setPreferredSize(new Dimension(80, 40));
		acronymPanel.add(textSystem);

		textSubSystem.setBorder(BorderFactory.createTitledBorder(null, language.getString("SubSystem"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 2, 12), new Color(102, 102, 153)));
		textSubSystem.setMinimumSize(new Dimension(75, 40));
		textSubSystem.setPreferredSize(new Dimension(80, 40));
		acronymPanel.add(textSubSystem);

		textObject.setBorder(BorderFactory.createTitledBorder(null, language.getString("Object"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 2, 12), new Color(102, 102, 153)));
		textObject.setMinimumSize(new Dimension(75, 40));
		textObject.setPreferredSize(new Dimension(80, 40));
		acronymPanel.add(textObject);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(acronymPanel, gridBagConstraints);

		// Also uses the default FlowLayout, so the six check boxes line up left to right and wrap
		// if the frame is too narrow.
		panelPermissions.setBorder(BorderFactory.createTitledBorder(null, language.getString("Group_Perm"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 2, 12), new Color(102, 102, 153)));
		cboxRead.setForeground(new Color(102, 102, 153));
		cboxRead.setText(language.getString("Read"));
		panelPermissions.add(cboxRead);

		cboxControl.setForeground(new Color(102, 102, 153));
		cboxControl.setText(language.getString("Control"));
		panelPermissions.add(cboxControl);

		cboxCreate.setForeground(new Color(102, 102, 153));
		cboxCreate.setText(language.getString("Create"));
		panelPermissions.add(cboxCreate);

		cboxModify.setForeground(new Color(102, 102, 153));
		cboxModify.setText(language.getString("Modify"));
		panelPermissions.add(cboxModify);

		cboxDelete.setForeground(new Color(102, 102, 153));
		cboxDelete.setText(language.getString("Delete"));
		panelPermissions.add(cboxDelete);

		cboxEdit.setForeground(new Color(102, 102, 153));
		cboxEdit.setText(language.getString("EditCB"));
		panelPermissions.add(cboxEdit);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jPanel1.add(panelPermissions, gridBagConstraints);

		jPanel2.setLayout(new GridBagLayout());

		// Mnemonic keys S and C let the keyboard trigger Save and Cancel.
		btnSave.setMnemonic('S');
		btnSave.setText(language.getString("Save")); 
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSaveActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		jPanel2.add(btnSave, gridBagConstraints);

		btnCancel.setMnemonic('C');
		btnCancel.setText(language.getString("Cancel")); 
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel2.add(btnCancel, gridBagConstraints);
		
		// Horizontally, jPanel1 stretches to the full width while jPanel2 stays 156 wide and is
		// pushed to the trailing edge by a growing gap. Vertically, jPanel1 is fixed at 181 and
		// jPanel2 at 40, with the gap between them taking any extra height.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addGap(0, 0, Short.MAX_VALUE)
					.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
				.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
		);
		
		pack();
	}                        


	
	/**
	 * Created in initComponents; the text fields and check boxes are read again in save.
	 */
	private JPanel  acronymPanel;
	private JButton btnCancel;
	private JButton btnSave;
	private JCheckBox cboxControl;
	private JCheckBox cboxCreate;
	private JCheckBox cboxDelete;
	private JCheckBox cboxEdit;
	private JCheckBox cboxModify;
	private JCheckBox cboxRead;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel  jPanel1;
	private JPanel  jPanel2;
	private JPanel  panelPermissions;
	private JTextField textBuilding;
	private JTextField textObject;
	private JTextField textSubSystem;
	private JTextField textSystem;
	private JTextField txtDesc;
	private JTextField txtGrpName;
	

	/**
	 * Save runs the whole validate-and-send sequence in save.
	 */
	private void btnSaveActionPerformed(ActionEvent evt) {                                        
		save();
	}                                       

	/**
	 * Closes the frame without sending anything, so edits are discarded.
	 */
	private void btnCancelActionPerformed(ActionEvent evt) {                                          
		dispose();
	}                                         
}
