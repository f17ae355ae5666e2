package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.comm.UnsolicitedPacketHandler;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.AudioPlayer;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.model.MessagingTableModel;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Displays the Messaging Window frame for use with the built-in Messaging application.
 *
 */
public class MessagingFrame extends javax.swing.JInternalFrame implements UnsolicitedPacketHandler {

    // Serial ID
    private static final long serialVersionUID = 7L;
    // Language class
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/MessagingFrame");
    // Logger
    private static final Logger log = Logger.getLogger(MessagingFrame.class.getName());

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    // Instance
    private static MessagingFrame instance = null;
    // JTable
    JTable userTable;
    // MessagingTableModel
    MessagingTableModel tableModel;
    // Session object
    Session thisSession;
    // Table and definitions
    ObjectsTable objTab;
    ConstantTable constTab;
    // Current user's acronym
    String myAcronym;
    // My Variables End //
    private javax.swing.JButton buttonClose;
    private javax.swing.JButton buttonRefreshUserList;
    private javax.swing.JButton buttonSend;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel panelEditor;
    private javax.swing.JScrollPane scrollEditor;
    private javax.swing.JScrollPane scrollMessages;
    private javax.swing.JScrollPane scrollTable;
    private javax.swing.JTextArea textEditor;
    private javax.swing.JTextArea textMessages;
    private javax.swing.JTextArea textNoUserMessage;

    /**
     * Returns the current instance of this class (shared design pattern).
     */
    public static MessagingFrame instance() {

        // Log entry
        log.info("Calling instance");

        // Lazily created and not synchronized; calls are expected on a single thread, the Swing
        // event thread.
        if (instance == null) {
            instance = new MessagingFrame();
        }
        return instance;
    }

    public static MessagingFrame reinstance() {

        // Log entry
        log.info("Calling reinstance");

        // Always builds a new frame and replaces the shared one; the old frame stops receiving the
        // server's messages.
        Session.instance().removeUnsolicitedPacketHandler(instance);
        instance = new MessagingFrame();
        return instance;
    }

    /**
     * Creates new form MessagingFrame
     */
    private MessagingFrame() {

        // Log entry
        log.info("Calling MessagingFrame");

        // Components must exist before initUserTable adds the table to scrollTable's viewport.
        initComponents();

        thisSession = Session.instance();
        objTab = ObjectsTable.instance();
        constTab = ConstantTable.instance();

        // So users are unable to put focus in the window and expect to be able to make changes
        textMessages.setFocusable(false);

        initUserTable();

        // Grab all users and stick them into the table
        tableModel.getOnlineUsers(this);

        // Only the top part of the user's object ID is kept, with the other two parts zeroed, so
        // the lookup finds the generic user object.
        EmcsObjectID myGenericObjID = new EmcsObjectID(thisSession.userObjID.getObjIdTop(), 0, 0);

        try {
            // A failed lookup throws NullPointerException; the catch then appends the
            // not-in-profiles text to a myAcronym that is still null, so the result starts with
            // "null".
            myAcronym = ObjectsTable.lookup(myGenericObjID).getEmcsAcronym().toString();
        } catch (NullPointerException npe) {
            myAcronym += language.getString("Object.Not.In.Profiles");
        }

        // Add two blank lines to provide space between who-said-what sections
        textMessages.append("\n\n");

        pack();
    }

    /**
     * Unlocks the Refresh button so it could be used.
     */
    public void unlockRefresh() {

        // Log entry
        log.info("Calling unlockRefresh");

        buttonRefreshUserList.setEnabled(true);

    }

    /**
     * Send a message to all selected user(s) and append the message to the Messages
     * text area.
     *
     */
    private void sendMessage() {

        // Log entry
        log.info("Calling sendMessage");

        String sentMessage = textEditor.getText();

        // Empty message, no action
        if (textEditor.getText().equals("")) {
            // Text made only of whitespace is not empty and is still sent.
            return;
        }

        // Get current selection
        int[] rowNums = userTable.getSelectedRows();
        int count, rowNum;
        EmcsAcronym currAcr;
        EmcsObject currObj;
        Packet sendMessagePkt;

        // If no row selected, prompt the user to select at least one row
        if (userTable.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(JemsMDI.instance(),
                    language.getString("Please_select_at_least"),
                    language.getString("No_user_selected"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // rowNums and getSelectedRowCount are both read from the table, so the loop matches the
        // number of selected rows.
        for (count = 0; count < userTable.getSelectedRowCount(); count++) {

            rowNum = rowNums[count];

            // Add acronym to the write object
            currAcr = new EmcsAcronym(userTable.getValueAt(rowNum, 0).toString().trim());

            // Lookup exact, and append attribute
            currObj = ObjectsTable.lookupExact(currAcr);

            // Append message attribute
            try {
                // Attribute 77 carries the message text; handleUnsolicitedPacket reads the same
                // attribute number.
                currObj.addSimpleAtt((short) 77, (short) 0, sentMessage);
            } catch (NullPointerException ex) {
                log.error("NullPointerException caught", ex.getCause());
                JOptionPane.showMessageDialog(JemsMDI.instance(),
                        language.getString("Error_looking_up_User"),
                        language.getString("Check_Selection"),
                        JOptionPane.ERROR_MESSAGE);
                // A user that cannot be found stops the whole send, so recipients later in the
                // selection get nothing, and the message is neither echoed nor cleared.
                return;
            }

            currObj.getEmcsAcronym().toString();

            // Create the packet
            sendMessagePkt = null;
            try {
                // Packet command 78 marks a user text message; handleUnsolicitedPacket accepts
                // only that command.
                sendMessagePkt = currObj.createPacket(Protocol.USER_WRITE);
            } catch (EmcsObject.EmcsObjectException e) {
                log.error("EmcsObjectException caught", e.getCause());
            }

            // Send com packet
            thisSession.sendPacket(sendMessagePkt, null);

        } // for

        // Append the message to the Messages text area
        append("[" + myAcronym + "] " + sentMessage);

        // The editor is cleared only after every recipient has been processed.
        textEditor.setText("");
    }

    /**
     * Convenience method for appending text to the Messages text area. This method automatically adds a newline character.
     * @param message	The message to append.
     */
    public void append(String message) {

        // Log entry
        log.info("Calling append");

        GregorianCalendar currDate = new GregorianCalendar();
        Date dateToday = currDate.getTime();
        // The time is shown in 24-hour form, for example "[14:05:09] text".
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        textMessages.append("\n[" + timeFormat.format(dateToday) + "] " + message);

        // Scroll down for the user so they can see the new message
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                scrollMessages.getVerticalScrollBar().setValue(
                        scrollMessages.getVerticalScrollBar().getMaximum());
            }
        });
    }

    /**
     * Initialize the User Table.
     */
    private void initUserTable() {

        // Log entry
        log.info("Calling initUserTable");

        TableColumn column;
        DefaultTableCellRenderer renderer;

        // Get a new tableModel object for use
        tableModel = new MessagingTableModel();

        // Create JTable item
        userTable = new JTable();

        // Preferred viewport of 200 by 400 pixels.
        userTable.setPreferredScrollableViewportSize(new Dimension(200, 400));

        // Dynamically create the table columns so we can reorder on-the-fly
        userTable.setAutoCreateColumnsFromModel(false);

        // Add the table to the userTableScrollPane viewport
        scrollTable.getViewport().add(userTable);

        // Define the table using our TableModel object
        userTable.setModel(tableModel);

        // Add the columns to the table (order does matter)
        for (int count = 0; count < tableModel.getColumnCount(); count++) {

            // Set Cell Renderer for special types
            renderer = tableModel.getEmcsCellRenderer();
            // Each column gets its own renderer from the model before the alignment is set, so the
            // alignment applies to that column only if getEmcsCellRenderer returns a new renderer
            // on each call.
            renderer.setHorizontalAlignment(tableModel.getColumnAlignmentValue(count));
            column = new TableColumn(
                    count,
                    tableModel.getColumnWidthValue(count),
                    renderer,
                    null);
            userTable.addColumn(column);

        } // for

        // Define the headers in special ways
        JTableHeader header = userTable.getTableHeader();

        // Modify how the headers work 'n stuff
        header.setUpdateTableInRealTime(false);	// Applies after drag-n-drop
        header.setReorderingAllowed(false);		// reordering not allowed
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the FormEditor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        textNoUserMessage = new javax.swing.JTextArea();
        jPanel1 = new javax.swing.JPanel();
        scrollMessages = new javax.swing.JScrollPane();
        textMessages = new javax.swing.JTextArea();
        panelEditor = new javax.swing.JPanel();
        buttonSend = new javax.swing.JButton();
        scrollEditor = new javax.swing.JScrollPane();
        textEditor = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        scrollTable = new javax.swing.JScrollPane();
        jPanel3 = new javax.swing.JPanel();
        buttonRefreshUserList = new javax.swing.JButton();
        buttonClose = new javax.swing.JButton();

        textNoUserMessage.setBackground(new java.awt.Color(204, 204, 204));
        textNoUserMessage.setEditable(false);
        textNoUserMessage.setLineWrap(true);
        textNoUserMessage.setRows(3);
        textNoUserMessage.setText(language.getString("No_Users"));
        textNoUserMessage.setWrapStyleWord(true);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(language.getString("Text_Messages"));
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/message.png")));
        setPreferredSize(new java.awt.Dimension(400, 400));
        jPanel1.setLayout(new java.awt.BorderLayout());

        scrollMessages.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textMessages.setEditable(false);
        textMessages.setLineWrap(true);
        textMessages.setTabSize(4);
        textMessages.setText(language.getString("Messages_Sent_and_Received:"));
        textMessages.setToolTipText("");
        textMessages.setWrapStyleWord(true);
        scrollMessages.setViewportView(textMessages);

        jPanel1.add(scrollMessages, java.awt.BorderLayout.CENTER);

        panelEditor.setPreferredSize(new java.awt.Dimension(400, 45));
        panelEditor.setLayout(new java.awt.BorderLayout());

        buttonSend.setMnemonic('S');
        buttonSend.setText(language.getString("Send"));
        buttonSend.setPreferredSize(new java.awt.Dimension(70, 26));
        buttonSend.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSendActionPerformed(evt);
            }
        });

        panelEditor.add(buttonSend, java.awt.BorderLayout.EAST);

        scrollEditor.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textEditor.setLineWrap(true);
        textEditor.setTabSize(4);
        textEditor.setWrapStyleWord(true);
        textEditor.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                textEditorKeyPressed(evt);
            }
        });

        scrollEditor.setViewportView(textEditor);

        panelEditor.add(scrollEditor, java.awt.BorderLayout.CENTER);

        jPanel1.add(panelEditor, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // Integer.MAX_VALUE height lets the user panel grow vertically while staying 136 pixels
        // wide.
        jPanel2.setMaximumSize(new java.awt.Dimension(136, 2147483647));
        jPanel2.setMinimumSize(new java.awt.Dimension(136, 26));
        jPanel2.setLayout(new java.awt.BorderLayout());

        scrollTable.setMaximumSize(new java.awt.Dimension(0, 0));
        scrollTable.setMinimumSize(new java.awt.Dimension(10, 22));
        jPanel2.add(scrollTable, java.awt.BorderLayout.CENTER);

        buttonRefreshUserList.setMnemonic('R');
        buttonRefreshUserList.setText(language.getString("Refresh_User_List"));
        buttonRefreshUserList.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRefreshUserListActionPerformed(evt);
            }
        });

        jPanel3.add(buttonRefreshUserList);

        buttonClose.setMnemonic('C');
        buttonClose.setText(language.getString("Close"));
        buttonClose.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCloseActionPerformed(evt);
            }
        });

        jPanel3.add(buttonClose);

        jPanel2.add(jPanel3, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel2, java.awt.BorderLayout.EAST);

        pack();
    }//GEN-END:initComponents

    /**
     * Handle keys pressed in the text editor.
     *
     * @param evt Java KeyEvent.
     */
    private void textEditorKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_textEditorKeyPressed

        // Why hello there, Enter key
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Shift+Enter puts a line break in the message; a plain Enter sends it.
            if (evt.isShiftDown()) {
                textEditor.append("\n");
            } else {

                // Don't send a message if textEditor is empty
                if (!textEditor.getText().equals("")) {
                    sendMessage();
                }
            }

            // Consuming the event stops the text area from inserting its own newline after a send
            // or Shift+Enter.
            evt.consume();
        }
    }//GEN-LAST:event_textEditorKeyPressed

    /**
     * Handle buttonRefreshActionPerformed.  Starts the online users refresh and disables the button.
     *
     * @param evt Java ActionEvent.
     */
    private void buttonRefreshUserListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRefreshUserListActionPerformed

        tableModel.getOnlineUsers(this);
        // The button is disabled until the model calls unlockRefresh, so refreshes cannot pile up.
        buttonRefreshUserList.setEnabled(false);
    }//GEN-LAST:event_buttonRefreshUserListActionPerformed

    /**
     * Handle clicking the Send button
     */
    private void buttonSendActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonSendActionPerformed
        sendMessage();
    }//GEN-LAST:event_buttonSendActionPerformed

    /**
     * Handle clicking the Close button
     */
    private void buttonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonCloseActionPerformed
        doDefaultCloseAction();
    }//GEN-LAST:event_buttonCloseActionPerformed

    /**
     * Checks to see if the message packet received is a user-to-user text message; populates the Message text area
     * if so.
     *
     * @param packet The message packet.
     */
    @Override
    public void handleUnsolicitedPacket(Packet packet) {

        // Log entry
        log.info("Calling handleUnsolicitedPacket");

        EmcsObject userWriteObject;
        String message;
        EmcsObjectID sender;

        // Only command 78 packets are handled here; all other unsolicited packets are ignored.
        if (packet.cmd != Protocol.USER_WRITE) {
            return;
        }

        userWriteObject = new EmcsObject();
        try {
            userWriteObject.parsePacket(packet);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
            return;
        }

        // Play an alert sound when the main window doesn't have focus.
        if (!JemsMDI.instance().isFocusOwner()) {
            // The sound is fetched over HTTP from the configured graphics host; any failure is
            // only logged, and the message is still shown.
            try {
                String graphicsHost = UserSettings.instance().getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS);

                String u = "http://" + graphicsHost + "/alarmSounds/";

                AudioPlayer.playAudio(new URL(u + "beep.wav"));
            } catch (Exception e) {
                log.error("Exception caught", e.getCause());
            }
        }

        message = new String();
        sender = new EmcsObjectID(packet.from);

        message += "[";

        // If we can find the sender in our table, put the acronym up in there.  If not, we'll tell them something else...
        try {
            // The sender is named through the generic object ID, with the lower two parts zeroed,
            // as is done for the current user.
            message += ObjectsTable.lookup(new EmcsObjectID(sender.getObjIdTop(), 0, 0)).getEmcsAcronym().toString();
        } catch (NullPointerException npe) {
            message += language.getString("Object.Not.In.Profiles");
        }

        message += "] ";
        message += userWriteObject.getSimpleAttribute((short) 77);

        // If the window is closed due to the user clicking the close button, reopen it
        if (!isVisible()) {
            setVisible(true);
            JemsMDI.instance().getDesktopPane().add(this);
        }

        append(message);
    }
}
