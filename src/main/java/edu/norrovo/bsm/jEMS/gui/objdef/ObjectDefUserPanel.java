/*
 * Shows and edits one user account: user name, password with its confirmation, timeout, group,
 * admin flag, names, phones and e-mail. The constructor builds the Swing form, then blocks in
 * getGroupList until the server's reply handler has filled the group combo and called gotGroups to
 * wake it. setReadRequest lists the attribute tags to fetch on an EmcsObject, parseReadResponse
 * copies the returned values into the fields by those tags, and setWriteRequest copies the fields
 * back under the same tags. isInputVerified gates a write by checking the fields in a fixed order
 * and showing an error dialog for the first failure. Its new-user checks apply only after
 * setState(2000) has been called.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.gui.TextFieldFocusSelectAll;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Driven through the ObjectDefHandler steps. Each field is matched to its value only by attribute
 * tag, so the tags in setReadRequest, parseReadResponse and setWriteRequest must be kept in step
 * when one is added or changed.
 */
public class ObjectDefUserPanel extends JPanel implements ObjectDefHandler {
    private static final long serialVersionUID = 7L;

    /**
     * Supplies every label and error message text by key. ResourceBundle.getString throws
     * MissingResourceException for a key the bundle lacks, so renaming a key here needs the same
     * change in the bundle.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefUserPanel");

    private static final Logger log = Logger.getLogger(ObjectDefUserPanel.class.getName());
    static {
        // Runs once when the class loads, so every panel shares one level. Log4j's Level.toLevel
        // falls back to DEBUG when the stored setting is not a recognised level name.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Default minimum password size.
     */
    public static final short MIN_PASSWORD_SIZE = 8;

    /**
     * Default minimum username size.
     */
    public static final short MIN_USERNAME_SIZE = 5;

    /**
     * Captured in the constructor. getGroupList uses its dbMgrID to address the group query and
     * its sendPacket to deliver it.
     */
    Session thisSession;

    /**
     * False by default. Only setState(2000) sets it, and nothing here clears it. When true,
     * isInputVerified also rejects an empty user name and an empty password.
     */
    boolean isNew;
    
    /**
     * Creates new form ObjectDefUserPanel
     */
    public ObjectDefUserPanel(final EmcsObject workingObject, final int hwType) {
        log.info("Calling ObjectDefUserPanel");

        thisSession = Session.instance();

        // Must run first, because the listener calls below and the reply handler started by
        // getGroupList all use the fields it creates.
        initComponents();
        
        comboGroup.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        // Nine text and password fields each get their own listener instance; comboGroup and
        // cbIsAdmin get none.
        txtEmail.addFocusListener(new TextFieldFocusSelectAll());
        txtHomePhone.addFocusListener(new TextFieldFocusSelectAll());
        txtWorkPhone.addFocusListener(new TextFieldFocusSelectAll());
        txtPassword.addFocusListener(new TextFieldFocusSelectAll());
        txtVerifyPass.addFocusListener(new TextFieldFocusSelectAll());
        txtFName.addFocusListener(new TextFieldFocusSelectAll());
        txtLName.addFocusListener(new TextFieldFocusSelectAll());
        txtTimeOut.addFocusListener(new TextFieldFocusSelectAll());
        txtUserName.addFocusListener(new TextFieldFocusSelectAll());
        
        // The constructor waits here for the group list reply. The combo's items come only from
        // that reply, so parseReadResponse can select a group only if its name was in the list.
        getGroupList();
    }

    /* (non-Javadoc)
     * @see edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefHandler#isInputVerified()
     */
    @Override
	public boolean isInputVerified() {
        // Checks run in order and stop at the first failure with a dialog and false. When editing,
        // an empty password is allowed and means "leave unchanged", because setWriteRequest then
        // omits tag 65.
        if (isNew) {
            // check user name
            if (txtUserName.getText().length() <= 0) {
                JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefUserPanel.language.getString("Username_cannot_be_empty."),
                        ObjectDefUserPanel.language.getString("Illegal_password"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            //Password cannot be empty when inserting new user
            if (txtPassword.getPassword().length <= 0) {
                JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefUserPanel.language.getString("Password_cannot_be_empty."),
                        ObjectDefUserPanel.language.getString("Illegal_password"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        //password must be the same as the confirmed password
        final String pass = new String(txtPassword.getPassword());
        final String rePass = new String(txtVerifyPass.getPassword());
        // The match check comes before the length check, so two differing short entries report a
        // mismatch rather than a length error. Two empty fields match and pass.
        if (!pass.equals(rePass)) {
            JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefUserPanel.language
                            .getString("The_two_passwords_do_not_match._Please_try_Again."), "", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //If you are changing the password, check the length and the characters
        if (txtPassword.getPassword().length > 0) {
            if (txtPassword.getPassword().length < MIN_PASSWORD_SIZE) {
                JOptionPane.showMessageDialog(JemsMDI.instance(),
                        ObjectDefUserPanel.language.getString("Password_has_to_be_atleast_")
                                + MIN_PASSWORD_SIZE
                                + ObjectDefUserPanel.language.getString("_characters_long.__Please_try_again"),
                        ObjectDefUserPanel.language.getString("Illegal_password"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (!pass.matches("[a-zA-Z0-9]+")) {
                JOptionPane.showMessageDialog(JemsMDI.instance(),
                        ObjectDefUserPanel.language.getString("may_only_contain_letters_and_numbers"),
                        ObjectDefUserPanel.language.getString("Illegal_password"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        //Check username length
        if (txtUserName.getText().length() < MIN_USERNAME_SIZE) {
            JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefUserPanel.language.getString("UserName_has_to_be_atleast_")
                            + MIN_USERNAME_SIZE + ObjectDefUserPanel.language.getString("_characters_long.__Please_try_again"),
                            ObjectDefUserPanel.language.getString("Illegal_user_name"), JOptionPane.ERROR_MESSAGE);
            return false;
        // check first name length
        } else if (txtFName.getText().trim().length() < 1) {
            JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefUserPanel.language
                    .getString("User_First_Name_cannot_be_empty.__Please_try_again"),
                    ObjectDefUserPanel.language.getString("Empty_First_name"), JOptionPane.ERROR_MESSAGE);
            return false;
        // check last name length
        } else if (txtLName.getText().trim().length() < 1) {
            JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefUserPanel.language
                    .getString("User_Last_Name_cannot_be_empty.__Please_try_again"),
                    ObjectDefUserPanel.language.getString("Empty_Last_name"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            try {
                // The timeout must be an int from 1 to 65535. "0" fails the range test, "90"
                // passes, and "" or "1e3" throws NumberFormatException, which gets the same
                // message below.
                final int timeOut = Integer.parseInt(txtTimeOut.getText().trim());
                if (timeOut < 1 || timeOut > 65535) {
                    JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefUserPanel.language
                                    .getString("User_Timeout_has_to_be_ushort"),
                                    ObjectDefUserPanel.language.getString("Illegal_timeout"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } catch (NumberFormatException ex) {
                log.warn("NumberFormatException catched while parsing user timeout", ex.getCause());
                JOptionPane.showMessageDialog(JemsMDI.instance(), ObjectDefUserPanel.language
                                .getString("User_Timeout_has_to_be_ushort"),
                                ObjectDefUserPanel.language.getString("Illegal_timeout"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /* (non-Javadoc)
     * @see edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefHandler#getEU(edu.norrovo.bsm.common.entity.EmcsObject)
     */
    @Override
	public void getEU(final EmcsObject workingObject) {
        //Never request the EU
        return;
    }

    /* (non-Javadoc)
     * @see edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefHandler#setReadRequest(edu.norrovo.bsm.common.entity.EmcsObject)
     */
    @Override
	public void setReadRequest(final EmcsObject workingObject) {
        // Each tag is added with no value to ask the server for it. Tags 71 and 78 carry 36 and 33
        // as second argument, the same pairs setWriteRequest uses. Tag 65 is not requested, so the
        // password fields stay blank after a read, which isInputVerified treats as no change.
        workingObject.addSimpleAtt((short) 64, (short) 0);
        workingObject.addSimpleAtt((short) 66, (short) 0);
        workingObject.addSimpleAtt((short) 67, (short) 0);
        workingObject.addSimpleAtt((short) 68, (short) 0);
        workingObject.addSimpleAtt((short) 69, (short) 0);
        workingObject.addSimpleAtt((short) 70, (short) 0);
        workingObject.addSimpleAtt((short) 71, (short) 36);
        workingObject.addSimpleAtt((short) 78, (short) 33);
        workingObject.addSimpleAtt((short) 72, (short) 0);
    }
    
    /* (non-Javadoc)
     * @see edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefHandler#parseReadResponse(edu.norrovo.bsm.common.entity.EmcsObject)
     */
    @Override
	public void parseReadResponse(final EmcsObject workingObject) {
        // Fills each field from the tag that setWriteRequest later writes it back under, so a
        // round trip with no edits sends the read values again, trimmed.
        txtUserName.setText(workingObject.getSimpleAttribute((short) 64));

        txtFName.setText(workingObject.getSimpleAttribute((short) 66));

        txtLName.setText(workingObject.getSimpleAttribute((short) 67));

        txtWorkPhone.setText(workingObject.getSimpleAttribute((short) 68));

        txtHomePhone.setText(workingObject.getSimpleAttribute((short) 69));

        txtEmail.setText(workingObject.getSimpleAttribute((short) 70));

        txtTimeOut.setText(workingObject.getSimpleAttribute((short) 71));

        final String gName = workingObject.getSimpleAttribute((short) 72);
        // A JComboBox that is not editable ignores setSelectedItem for a value not among its
        // items, so an unknown group name leaves the previous selection.
        comboGroup.setSelectedItem(gName);

        final String admin = workingObject.getSimpleAttribute((short) 78);
        // Only the exact text "0" clears the box; any other value, such as "1" or "2", ticks it.
        if (admin.equals("0")) {
            cbIsAdmin.setSelected(false);
        } else {
            cbIsAdmin.setSelected(true);
        }
    }
    
    /* (non-Javadoc)
     * @see edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefHandler#setWriteRequest(edu.norrovo.bsm.common.entity.EmcsObject)
     */
    @Override
	public void setWriteRequest(final EmcsObject workingObject) {
        // Sends all fields trimmed except the password. The password needs no trimming, since
        // isInputVerified only lets through letters and digits.
        workingObject.addSimpleAtt((short) 64, (short) 0,
                txtUserName.getText().trim());

        // Leaving out tag 65 when the field is empty is how an edit keeps the stored password.
        if (txtPassword.getPassword().length > 0) {
            // only write password if it is not empty
            final String passStr = new String(txtPassword.getPassword());
            workingObject.addSimpleAtt((short) 65, (short) 0, passStr);
        }

        workingObject.addSimpleAtt((short) 66, (short) 0,
                txtFName.getText().trim());
        workingObject.addSimpleAtt((short) 67, (short) 0,
                txtLName.getText().trim());
        workingObject.addSimpleAtt((short) 68, (short) 0,
                txtWorkPhone.getText().trim());
        workingObject.addSimpleAtt((short) 69, (short) 0,
                txtHomePhone.getText().trim());
        workingObject.addSimpleAtt((short) 70, (short) 0,
                txtEmail.getText().trim());
        // The timeout goes out as text, with the same 36 used in setReadRequest, and is already
        // range-checked by isInputVerified.
        workingObject.addSimpleAtt((short) 71, (short) 36,
                txtTimeOut.getText().trim());
        // The combo holds Strings from the group reply, so toString gives the group name that
        // parseReadResponse selects by.
        workingObject.addSimpleAtt((short) 72, (short) 0,
                comboGroup.getSelectedItem().toString().trim());

        // Encodes the admin flag as "1" or "0", the form parseReadResponse reads back.
        String isAdmin = "";
        if (cbIsAdmin.isSelected()) {
            isAdmin = "1";
        } else {
            isAdmin = "0";
        }
        workingObject.addSimpleAtt((short) 78, (short) 33,
                isAdmin);
    }

    /* (non-Javadoc)
     * @see edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefHandler#postProcessWrite(edu.norrovo.bsm.common.entity.EmcsObject)
     */
    @Override
	public void postProcessWrite(final EmcsObject newObject) {
        //Never any further processing to do
    }

    /* (non-Javadoc)
     * @see edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefHandler#postProcessRead()
     */
    @Override
	public void postProcessRead() {
        //Never need to do anything
    }

    /**
     * Marks the panel as creating a new user when the state is 2000.
     */
	public void setState(final int state) {
        // Only 2000 changes anything, and only toward true; any other value leaves isNew as it
        // was.
        if (state == 2000) {
            isNew = true;
        }
    }

    /**
     * Grabs all group names from the server and puts them into the group combo box.
     * Blocks until the server response has been handled.
     */
    private synchronized void getGroupList() {
        // Builds a separate request addressed to the session's dbMgrID; it has nothing to do with
        // the user object being edited.
        final EmcsObject groupReadObject = new EmcsObject(thisSession.dbMgrID);

        final String sql = SQLFormatterManager.instance().createGetGroupListQuery();

        // The SQL text from SQLFormatterManager travels as a simple attribute under tag 64 and is
        // sent with Protocol.SQL_READ.
        groupReadObject.addSimpleAtt((short) 64, (short) 0, sql);

        Packet readGrpPkt = null;
        try {
            readGrpPkt = groupReadObject.createPacket(Protocol.SQL_READ);
        } catch (final EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());

        }

        // The handler runs when the reply arrives. Both of its branches end in gotGroups, so the
        // wait below is released on success and on error alike.
        thisSession.sendPacket(readGrpPkt, new ResponseHandler() {
            @Override
			public void handleResponse(final Packet packet) {
                // A reply with cmd 109 carries rows; any other reply is shown as an error, and the
                // combo stays empty.
                if (packet.cmd == 109) {
                    //The Database returns its own type of EMCS packet.
                    final EmcsObject responseObject = new EmcsObject();
                    int userTop = 0;
                    String group = "";
                    try {
                        responseObject.parsePacket(packet);
                    } catch (final EmcsObject.EmcsObjectException e) {
                        ObjectDefUserPanel.log.error("EmcsObjectException caught", e.getCause());
                    }

                    // Rows sit under complex tag 65, each row a vector of attributes. Every
                    // attribute tagged 66 adds one group name, in row order. Any other tag raises
                    // an error dialog for that attribute and is skipped, so one bad row can show
                    // several dialogs.
                    final Vector<Vector<Attribute>> rowVec = responseObject
                            .getComplexAttribute((short) 65);
                    final Iterator<Vector<Attribute>> pos = rowVec.iterator();
                    while (pos.hasNext()) {
                        final Vector<Attribute> innerVector = pos.next();
                        final Iterator<Attribute> innerPos = innerVector.iterator();
                        while (innerPos.hasNext()) {
                            final Attribute currAtt = innerPos.next();
                            switch (currAtt.aTag) {
                                case 66:
                                    comboGroup.addItem(currAtt.data);
                                    break;
                                default:
                                    ErrorDialog.showErrorMessage(ObjectDefUserPanel.language.getString("Bad_AttTag"));
                                    break;
                            }
                        }
                    }
                    gotGroups();
                } else {
                    ErrorDialog.showErrorMessage(packet);
                    gotGroups();
                }
            }
        });

        try {
            // wait releases this panel's monitor, which lets gotGroups, synchronized on the same
            // object, enter and notify. An interrupt ends the wait with only a log entry, and the
            // constructor then carries on.
            wait();
        } catch (final InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**
     * Wakes up the thread waiting in getGroupList.
     */
    private synchronized void gotGroups() {
        // Wakes every thread waiting on this panel, which here is the constructor blocked in
        // getGroupList.
        notifyAll();
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel9 = new JLabel();
        txtUserName = new JTextField();
        jLabel10 = new JLabel();
        txtPassword = new JPasswordField();
        jLabel11 = new JLabel();
        txtVerifyPass = new JPasswordField();
        jLabel6 = new JLabel();
        txtTimeOut = new JTextField();
        // Timeout, group and admin flag are editable only when the session's admin flag is set.
        // Others can see them, but setWriteRequest still sends their shown values.
        txtTimeOut.setEnabled(Session.instance().getAdminFlag());

        jLabel7 = new JLabel();
        // Starts empty; its only items are the names added by getGroupList's reply handler.
        comboGroup = new JComboBox<String>();
        comboGroup.setEnabled(Session.instance().getAdminFlag());

        jLabel8 = new JLabel();
        cbIsAdmin = new JCheckBox();
        cbIsAdmin.setEnabled(Session.instance().getAdminFlag());

        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();
        jLabel1 = new JLabel();
        txtFName = new JTextField();
        jLabel2 = new JLabel();
        txtLName = new JTextField();
        jLabel4 = new JLabel();
        txtWorkPhone = new JFormattedTextField();
        jLabel3 = new JLabel();
        txtHomePhone = new JFormattedTextField();
        jLabel5 = new JLabel();
        txtEmail = new JFormattedTextField();

        setPreferredSize(new Dimension(400, 250));
        // Twelve rows of two cells are filled in add order, label then field: six account rows,
        // one row for the two separators, then five personal rows. Adding or moving a component
        // means changing the row count and keeping the pairs in order.
        setLayout(new GridLayout(12, 2, 0, 2));

        jLabel9.setForeground(new Color(102, 102, 153));
        jLabel9.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel9.setText(ObjectDefUserPanel.language.getString("UserName")); // NOI18N
        jLabel9.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel9);

        txtUserName.setPreferredSize(new Dimension(100, 20));
        add(txtUserName);

        jLabel10.setForeground(new Color(102, 102, 153));
        jLabel10.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel10.setText(ObjectDefUserPanel.language.getString("Password")); // NOI18N
        jLabel10.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel10);

        txtPassword.setPreferredSize(new Dimension(100, 20));
        add(txtPassword);

        jLabel11.setForeground(new Color(102, 102, 153));
        jLabel11.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel11.setText(ObjectDefUserPanel.language.getString("Re-Type_Password")); // NOI18N
        jLabel11.setHorizontalTextPosition(10);
        add(jLabel11);

        txtVerifyPass.setPreferredSize(new Dimension(100, 20));
        add(txtVerifyPass);

        jLabel6.setForeground(new Color(102, 102, 153));
        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel6.setText(ObjectDefUserPanel.language.getString("User_Timeout_(minutes)")); // NOI18N
        jLabel6.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel6);

        txtTimeOut.setPreferredSize(new Dimension(100, 20));
        add(txtTimeOut);

        jLabel7.setForeground(new Color(102, 102, 153));
        jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel7.setText(ObjectDefUserPanel.language.getString("Group")); // NOI18N
        jLabel7.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel7);

        add(comboGroup);

        jLabel8.setForeground(new Color(102, 102, 153));
        jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel8.setText(ObjectDefUserPanel.language.getString("Is_Administrator")); // NOI18N
        jLabel8.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel8);

        cbIsAdmin.setForeground(new Color(102, 102, 153));
        // Fills the right cell of the admin row; the row has no other control.
        add(cbIsAdmin);

        // The two separators fill one grid row together, dividing the account fields from the
        // personal ones.
        add(jSeparator1);

        add(jSeparator2);

        jLabel1.setForeground(new Color(102, 102, 153));
        jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel1.setText(ObjectDefUserPanel.language.getString("First_Name")); // NOI18N
        jLabel1.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel1);

        txtFName.setPreferredSize(new Dimension(90, 20));
        add(txtFName);

        jLabel2.setForeground(new Color(102, 102, 153));
        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel2.setText(ObjectDefUserPanel.language.getString("Last_Name")); // NOI18N
        jLabel2.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel2);

        txtLName.setPreferredSize(new Dimension(90, 20));
        add(txtLName);

        jLabel4.setForeground(new Color(102, 102, 153));
        jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel4.setText(ObjectDefUserPanel.language.getString("Work_Phone")); // NOI18N
        jLabel4.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel4);

        txtWorkPhone.setPreferredSize(new Dimension(90, 20));
        add(txtWorkPhone);

        jLabel3.setForeground(new Color(102, 102, 153));
        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3.setText(ObjectDefUserPanel.language.getString("Home_Phone")); // NOI18N
        jLabel3.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel3);

        txtHomePhone.setPreferredSize(new Dimension(90, 20));
        add(txtHomePhone);

        jLabel5.setForeground(new Color(102, 102, 153));
        jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel5.setText(ObjectDefUserPanel.language.getString("E-Mail")); // NOI18N
        jLabel5.setHorizontalTextPosition(SwingConstants.LEFT);
        add(jLabel5);

        txtEmail.setPreferredSize(new Dimension(100, 20));
        add(txtEmail);
    }//</editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox cbIsAdmin;
    /**
     * Typed to String so that getSelectedItem in setWriteRequest yields the group name as received
     * from the server.
     */
    private JComboBox<String> comboGroup;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JFormattedTextField txtEmail;
    private JTextField txtFName;
    private JFormattedTextField txtHomePhone;
    private JTextField txtLName;
    /**
     * Read through getPassword in both isInputVerified and setWriteRequest; each call returns a
     * new char array, which the code turns into a String before comparing or sending.
     */
    private JPasswordField txtPassword;
    private JTextField txtTimeOut;
    private JTextField txtUserName;
    private JPasswordField txtVerifyPass;
    private JFormattedTextField txtWorkPhone;
}
