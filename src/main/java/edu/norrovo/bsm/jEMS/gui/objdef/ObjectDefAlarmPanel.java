package edu.norrovo.bsm.jEMS.gui.objdef;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.AudioPlayer;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.ObjectSelectorPanel;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * ObjectDefAlarmPanel is the panel on which you define attributes of an alarm
 * EMCS Object
 */
public class ObjectDefAlarmPanel extends javax.swing.JPanel implements ObjectDefHandler {
    /**
     * Looked up once when the class loads; a missing bundle or key fails with a
     * MissingResourceException rather than showing blank text.
     */
    private static final long serialVersionUID = 7L;

    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefAlarmPanel"); // NOI18N

    private static final Logger log = Logger.getLogger(ObjectDefAlarmPanel.class.getName());
    static {
        // Initialize the local logger
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Alarm objects found in the object table when the panel is built; the list is filled again
     * only when a new panel is made.
     */
    Vector<EmcsObject> alarmObjects; // list of alarm objects currently defined
    /**
     * Filled by getAlarmSounds() before the sound JList is created, and not refreshed afterwards.
     */
    Vector<String> alarmSounds; // list of sound files currently resident on server
    DefaultListModel<String> addNotif; // list of additional notifcations
    /**
     * This one model backs both listAlarmUsers on the panel and listSelectedUsers in the dialog,
     * so a change made in the dialog shows on the panel at once.
     */
    DefaultListModel<EmcsObject> alarmUsers; // list of alarm users currently enrolled
    /**
     * A user should sit in exactly one of allUsers and alarmUsers; every move between them adds to
     * one and removes from the other.
     */
    DefaultListModel<EmcsObject> allUsers; // list of all user objects currently defined

    EmcsObject currentObject; // current alarm object
    JList<EmcsObject> listAlarmUsers; // JList that holds current alarm users
    JScrollPane scrollAlarmUsers; // JScrollPane that holds current alarm users
    JList<EmcsObject> listAllUsers; // JList that holds all defined users
    JList<String> additionalNotifications; // JList that holds Additional Notifications
    JScrollPane scrollAllUsers; // JScrollPane that holds all defined users
    JList<EmcsObject> listSelectedUsers; // JList that holds selected users
    JScrollPane scrollSelectedUsers; // JScrollPane that holds selected users
    JScrollPane scrollAlarmSounds; // JScrollPane that holds currently defined alarm sounds
    JScrollPane scrollAdditionalNotifications; // JScrollPane that holds Additional Notifications
    boolean isNew;
    /**
     * Set only by isInputVerified(); when false, setWriteRequest() writes no cascade attribute at
     * all.
     */
    boolean needCascadeAtt;
    /**
     * True when the cascade selector still shows its "..." placeholder, meaning no cascade object
     * was chosen.
     */
    boolean cascadeAcronymBlank;
    /**
     * Set only by isInputVerified(); when false, setWriteRequest() writes no schedule attribute.
     */
    boolean needAdnlNotAtt;
    /**
     * True when the schedule selector still shows its "..." placeholder, meaning no schedule
     * object was chosen.
     */
    boolean AdnlNotAcronymBlank;
    private ObjectSelectorPanel cascadeObjSelPanel;
    private ObjectSelectorPanel scheduleObjSelPanel;

    /**
     * Creates new form ObjectDefAlarmPanel
     * 
     * @param passobj
     *            current EmcsObject
     * @param isNew
     */
    public ObjectDefAlarmPanel(EmcsObject passobj, boolean isNew) {
        // Builds the panel for one alarm object. Users are split into enrolled and not enrolled
        // lists, and the sound list is loaded from the graphics host. Both happen before the
        // components exist, because the JLists are built on these models.
        log.info("Calling ObjectDefAlarmPanel");

        currentObject = passobj;

        // Get local copy of ID tree
        TreeMap<EmcsObjectID, EmcsObject> objMap = ObjectsTable.instance().getObjIDTree();

        // List of all alarm objects that are currently defined
        alarmObjects = new Vector<EmcsObject>();

        // List of all sound file
        alarmSounds = new Vector<String>();

        // List of all Additional Notification
        addNotif = new DefaultListModel<String>();

        // List of Users currently Enrolled for this Alarm
        alarmUsers = new DefaultListModel<EmcsObject>();

        // List of all users
        allUsers = new DefaultListModel<EmcsObject>();
        scrollAlarmUsers = new JScrollPane();
        scrollAllUsers = new JScrollPane();
        scrollSelectedUsers = new JScrollPane();
        scrollAlarmSounds = new JScrollPane();
        scrollAdditionalNotifications = new JScrollPane();

        // Bring in the list of sounds currently resident on the server
        getAlarmSounds();

        // Now setup the list of all enrolled users and all possible users
        Collection<EmcsObject> values = objMap.values();
        Iterator<EmcsObject> pos = values.iterator();
        while (pos.hasNext()) {
            EmcsObject obj = pos.next();

            // Check each object in the tree and build the lists of alarm (1012) and user (1010) objects
            if (obj.getEmcsObjectType() == Protocol.OBJ_ALARM)
                alarmObjects.add(obj);
            if (obj.getEmcsObjectType() == Protocol.OBJ_USER) {
                // At this point every user counts as not enrolled. parseReadResponse() later moves
                // enrolled users over to alarmUsers.
                allUsers.addElement(obj);
            }
        }

        // This must run before the lines below, which add selectors and lists into panels it
        // creates.
        initComponents();// Auto Generated
        // Both selectors get this panel as their handler. isInputVerified() and setWriteRequest()
        // read their chosen acronyms.
        cascadeObjSelPanel = new ObjectSelectorPanel(this);
        panelCascadeObject.add(cascadeObjSelPanel);
        scheduleObjSelPanel = new ObjectSelectorPanel(this);
        panelScheduleObject.add(scheduleObjSelPanel);

        // Setup the Alarm User List box
        listAlarmUsers = new JList<EmcsObject>(alarmUsers);
        scrollAlarmUsers.getViewport().add(listAlarmUsers);
        panelAlarmUsers.add(scrollAlarmUsers, BorderLayout.CENTER);

        // Setup the Alarm Sound List box
        soundList = new JList<String>(alarmSounds);
        soundList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollAlarmSounds.getViewport().add(soundList);
        soundListPanel.add(scrollAlarmSounds, BorderLayout.CENTER);

        // Setup All Users List Box
        listAllUsers = new JList<EmcsObject>(allUsers);
        scrollAllUsers.getViewport().add(listAllUsers);
        panelAllUsers.add(scrollAllUsers, BorderLayout.CENTER);

        // Selected Users list box
        listSelectedUsers = new JList<EmcsObject>(alarmUsers);
        scrollSelectedUsers.getViewport().add(listSelectedUsers);
        panelSelectedUsers.add(scrollSelectedUsers, BorderLayout.CENTER);

        // Additional Notification list box
        additionalNotifications = new JList<String>(addNotif);
        scrollAdditionalNotifications.getViewport().add(additionalNotifications);
        panelAlarmAdditionalNotification.add(scrollAdditionalNotifications);

        // Double-click and right-click handling is in ListMouseAdapter below.
        soundList.addMouseListener(new ListMouseAdapter()); // Adds Mouse Listener to the List Object

        // Get rid of the OK sound button until something is selected
        soundList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // The OK button is enabled only while a sound is selected, so the OK handler can
                // rely on getSelectedValue() being non-null.
                buttonSoundOK.setEnabled(soundList.getSelectedIndex() != -1);
            }
        });

        // The dialogs are packed once here. When shown later, they keep these sizes, because they
        // are not resizable.
        soundDialog.pack();
        colorDialog.pack();
        userDialog.pack();
        revalidate();

    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        colorDialog = new JDialog();
        jPanel1 = new JPanel();
        buttonColorOK = new JButton();
        buttonColorCancel = new JButton();
        palette = new JColorChooser();
        userDialog = new JDialog();
        jPanel2 = new JPanel();
        buttonAddSelected = new JButton();
        buttonRemoveSelected = new JButton();
        jPanel3 = new JPanel();
        buttonOKUsers = new JButton();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        panelAllUsers = new JPanel();
        panelSelectedUsers = new JPanel();
        soundDialog = new JDialog();
        soundListPanel = new JPanel();
        jPanel5 = new JPanel();
        buttonSoundOK = new JButton();
        buttonSoundCancel = new JButton();
        listSoundsPopup = new JPopupMenu();
        menuItemSelect = new JMenuItem();
        menuItemPlay = new JMenuItem();
        labelRepeatFreq = new JLabel();
        textRepeatFreq = new JTextField();
        labelTriesBeforeCascade = new JLabel();
        textTriesBeforeCascade = new JTextField();
        labelAlarmColor = new JLabel();
        buttonAlarmColor = new JButton();
        labelSoundFile = new JLabel();
        textSoundFile = new JTextField();
        labelCascadeObject = new JLabel();
        labelAlarmUsers = new JLabel();
        buttonAddRemoveUsers = new JButton();
        panelAlarmUsers = new JPanel();
        panelCascadeObject = new JPanel();
        buttonSelectSound = new JButton();
        buttonSoundPlay = new JButton();
        panelAlarmAdditionalNotification = new JPanel();
        labelAlarmUsers1 = new JLabel();
        buttonAddAdditionalNotifications = new JButton();
        buttonRemoveAddnlNotifications = new JButton();
        labelCascadeObject1 = new JLabel();
        panelScheduleObject = new JPanel();

        colorDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        colorDialog.setTitle(language.getString("Color_Chooser")); // NOI18N
        colorDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        colorDialog.setModal(true);
        colorDialog.setName("colorDialog"); // NOI18N
        colorDialog.setResizable(false);

        buttonColorOK.setMnemonic('O');
        buttonColorOK.setText(language.getString("OK")); // NOI18N
        buttonColorOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonColorOKActionPerformed(evt);
            }
        });

        jPanel1.add(buttonColorOK);

        buttonColorCancel.setMnemonic('C');
        buttonColorCancel.setText(language.getString("Cancel")); // NOI18N
        buttonColorCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonColorCancelActionPerformed(evt);
            }
        });

        jPanel1.add(buttonColorCancel);

        colorDialog.getContentPane().add(jPanel1, BorderLayout.SOUTH);

        palette.setBorder(BorderFactory.createEtchedBorder());
        palette.setPreferredSize(new Dimension(433, 345));
        colorDialog.getContentPane().add(palette, BorderLayout.CENTER);

        userDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        userDialog.setTitle(language.getString("Add/Remove_Alarm_Users")); // NOI18N
        userDialog.setModal(true);
        userDialog.setResizable(false);
        userDialog.getContentPane().setLayout(new BorderLayout(0, 5));

        jPanel2.setLayout(new GridBagLayout());

        buttonAddSelected.setText(">>");
        buttonAddSelected.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonAddSelectedActionPerformed(evt);
            }
        });

        jPanel2.add(buttonAddSelected, new GridBagConstraints());

        buttonRemoveSelected.setText("<<");
        buttonRemoveSelected.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonRemoveSelectedActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        jPanel2.add(buttonRemoveSelected, gridBagConstraints);

        userDialog.getContentPane().add(jPanel2, BorderLayout.CENTER);

        buttonOKUsers.setMnemonic('O');
        buttonOKUsers.setText(language.getString("OK")); // NOI18N
        buttonOKUsers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonOKUsersActionPerformed(evt);
            }
        });

        jPanel3.add(buttonOKUsers);

        userDialog.getContentPane().add(jPanel3, BorderLayout.SOUTH);

        jPanel4.setLayout(new GridBagLayout());

        jLabel1.setForeground(new Color(102, 102, 153));
        jLabel1.setText(language.getString("Not_Enrolled")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 200);
        jPanel4.add(jLabel1, gridBagConstraints);

        jLabel2.setForeground(new Color(102, 102, 153));
        jLabel2.setText(language.getString("Enrolled")); // NOI18N
        jPanel4.add(jLabel2, new GridBagConstraints());

        userDialog.getContentPane().add(jPanel4, BorderLayout.NORTH);

        panelAllUsers.setPreferredSize(new Dimension(240, 200));
        panelAllUsers.setLayout(new BorderLayout());
        userDialog.getContentPane().add(panelAllUsers, BorderLayout.WEST);

        panelSelectedUsers.setPreferredSize(new Dimension(240, 200));
        panelSelectedUsers.setLayout(new BorderLayout());
        userDialog.getContentPane().add(panelSelectedUsers, BorderLayout.EAST);

        soundDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        soundDialog.setTitle(language.getString("Select_Alarm_Sound")); // NOI18N
        soundDialog.setModal(true);
        soundDialog.setResizable(false);

        soundListPanel.setMinimumSize(new Dimension(0, 0));
        soundListPanel.setPreferredSize(new Dimension(200, 180));
        soundListPanel.setLayout(new BorderLayout());
        soundDialog.getContentPane().add(soundListPanel, BorderLayout.CENTER);

        buttonSoundOK.setMnemonic('O');
        buttonSoundOK.setText(language.getString("OK")); // NOI18N
        buttonSoundOK.setEnabled(false);
        buttonSoundOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonSoundOKSoundActionPerformed(evt);
            }
        });

        jPanel5.add(buttonSoundOK);

        buttonSoundCancel.setMnemonic('C');
        buttonSoundCancel.setText(language.getString("Cancel")); // NOI18N
        buttonSoundCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonSoundCancelSoundActionPerformed(evt);
            }
        });

        jPanel5.add(buttonSoundCancel);

        soundDialog.getContentPane().add(jPanel5, BorderLayout.SOUTH);

        menuItemSelect.setText(language.getString("Choose_Selected_Sound")); // NOI18N
        menuItemSelect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemSelectActionPerformed(evt);
            }
        });

        listSoundsPopup.add(menuItemSelect);

        menuItemPlay.setText(language.getString("Play_Selected_Sound")); // NOI18N
        menuItemPlay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemPlayActionPerformed(evt);
            }
        });

        listSoundsPopup.add(menuItemPlay);

        setBorder(BorderFactory.createEtchedBorder());
        setMaximumSize(new Dimension(435, 32767));
        setMinimumSize(new Dimension(435, 0));
        setPreferredSize(new Dimension(445, 360));

        labelRepeatFreq.setForeground(new Color(102, 102, 153));
        labelRepeatFreq.setText(language.getString("Repeat_Freq._(min)")); // NOI18N

        textRepeatFreq.setColumns(3);
        textRepeatFreq.setToolTipText(""); // NOI18N

        labelTriesBeforeCascade.setForeground(new Color(102, 102, 153));
        labelTriesBeforeCascade.setText(language.getString("Tries_to_cascade")); // NOI18N

        textTriesBeforeCascade.setColumns(7);
        textTriesBeforeCascade.setToolTipText(""); // NOI18N

        labelAlarmColor.setForeground(new Color(102, 102, 153));
        labelAlarmColor.setText(language.getString("Alarm_Color")); // NOI18N

        buttonAlarmColor.setBackground(new Color(51, 51, 51));
        buttonAlarmColor.setForeground(new Color(102, 102, 153));
        buttonAlarmColor.setText("...");
        buttonAlarmColor.setMaximumSize(new Dimension(37, 20));
        buttonAlarmColor.setMinimumSize(new Dimension(37, 20));
        buttonAlarmColor.setPreferredSize(new Dimension(81, 20));
        buttonAlarmColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonAlarmColorActionPerformed(evt);
            }
        });

        labelSoundFile.setForeground(new Color(102, 102, 153));
        labelSoundFile.setText(language.getString("Sound_File")); // NOI18N
        labelSoundFile.setPreferredSize(new Dimension(84, 16));

        textSoundFile.setColumns(7);
        textSoundFile.setToolTipText(""); // NOI18N
        textSoundFile.setMinimumSize(new Dimension(120, 20));

        labelCascadeObject.setForeground(new Color(102, 102, 153));
        labelCascadeObject.setText(language.getString("Cascade_Alarm")); // NOI18N
        labelCascadeObject.setMinimumSize(new Dimension(95, 16));
        labelCascadeObject.setPreferredSize(new Dimension(95, 16));

        labelAlarmUsers.setForeground(new Color(102, 102, 153));
        labelAlarmUsers.setText(language.getString("Alarm_Users")); // NOI18N

        buttonAddRemoveUsers.setFont(new Font("Dialog", 0, 12));
        buttonAddRemoveUsers.setText(language.getString("+_/_-_Users")); // NOI18N
        buttonAddRemoveUsers.setMaximumSize(new Dimension(37, 20));
        buttonAddRemoveUsers.setMinimumSize(new Dimension(37, 20));
        buttonAddRemoveUsers.setPreferredSize(new Dimension(105, 20));
        buttonAddRemoveUsers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonAddRemoveUsersActionPerformed(evt);
            }
        });

        panelAlarmUsers.setMaximumSize(new Dimension(81, 40));
        panelAlarmUsers.setPreferredSize(new Dimension(81, 40));
        panelAlarmUsers.setLayout(new BorderLayout());

        panelCascadeObject.setPreferredSize(new Dimension(320, 50));

        buttonSelectSound.setText("...");
        buttonSelectSound.setPreferredSize(new Dimension(43, 20));
        buttonSelectSound.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonSelectSoundActionPerformed(evt);
            }
        });

        buttonSoundPlay.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/Volume16.gif"))); // NOI18N
        buttonSoundPlay.setPreferredSize(new Dimension(50, 20));
        buttonSoundPlay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonSoundPlayActionPerformed(evt);
            }
        });

        panelAlarmAdditionalNotification.setMaximumSize(new Dimension(81, 40));
        panelAlarmAdditionalNotification.setPreferredSize(new Dimension(81, 40));
        panelAlarmAdditionalNotification.setLayout(new BorderLayout());

        labelAlarmUsers1.setForeground(new Color(102, 102, 153));
        labelAlarmUsers1.setText(language.getString("<html>Additional<br>Notifications</html>")); // NOI18N

        buttonAddAdditionalNotifications.setFont(new Font("Dialog", 0, 12));
        buttonAddAdditionalNotifications.setText("+");
        buttonAddAdditionalNotifications.setMaximumSize(new Dimension(37, 20));
        buttonAddAdditionalNotifications.setMinimumSize(new Dimension(37, 20));
        buttonAddAdditionalNotifications.setPreferredSize(new Dimension(105, 20));
        buttonAddAdditionalNotifications.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonAddAdditionalNotificationsActionPerformed(evt);
            }
        });

        buttonRemoveAddnlNotifications.setFont(new Font("Dialog", 0, 12));
        buttonRemoveAddnlNotifications.setText("-");
        buttonRemoveAddnlNotifications.setMaximumSize(new Dimension(37, 20));
        buttonRemoveAddnlNotifications.setMinimumSize(new Dimension(37, 20));
        buttonRemoveAddnlNotifications.setPreferredSize(new Dimension(105, 20));
        buttonRemoveAddnlNotifications.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonRemoveAddnlNotificationsActionPerformed(evt);
            }
        });

        labelCascadeObject1.setForeground(new Color(102, 102, 153));
        labelCascadeObject1.setText(language.getString("Additional Notifications Schedule")); // NOI18N
        labelCascadeObject1.setMinimumSize(new Dimension(95, 16));
        labelCascadeObject1.setPreferredSize(new Dimension(95, 16));

        panelScheduleObject.setPreferredSize(new Dimension(320, 50));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(labelRepeatFreq, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                            .add(labelTriesBeforeCascade, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(textRepeatFreq, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(labelAlarmColor)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(buttonAlarmColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(textTriesBeforeCascade, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(labelSoundFile, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                        .add(GroupLayout.TRAILING, layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(labelAlarmUsers1, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                            .add(layout.createSequentialGroup()
                                                .add(buttonAddAdditionalNotifications, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(buttonRemoveAddnlNotifications, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))))
                                    .add(buttonAddRemoveUsers, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                                .add(labelAlarmUsers, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
                            .add(labelCascadeObject, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(panelAlarmUsers, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
                            .add(panelCascadeObject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(panelAlarmAdditionalNotification, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
                            .add(layout.createSequentialGroup()
                                .add(textSoundFile, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                .add(10, 10, 10)
                                .add(buttonSelectSound, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(buttonSoundPlay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .add(layout.createSequentialGroup()
                        .add(labelCascadeObject1, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelScheduleObject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(12, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(2, 2, 2)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelRepeatFreq)
                    .add(textRepeatFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelAlarmColor)
                    .add(buttonAlarmColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labelTriesBeforeCascade)
                    .add(textTriesBeforeCascade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(textSoundFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelSoundFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(buttonSelectSound, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(buttonSoundPlay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(15, 15, 15)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelCascadeObject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labelCascadeObject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(7, 7, 7)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(labelAlarmUsers)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(buttonAddRemoveUsers, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(panelAlarmUsers, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(labelAlarmUsers1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .add(1, 1, 1)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(buttonAddAdditionalNotifications, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(buttonRemoveAddnlNotifications, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .add(panelAlarmAdditionalNotification, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
                .add(17, 17, 17)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(labelCascadeObject1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(panelScheduleObject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(13, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Is the data validated. Checks for valid numbers for text items and that a user is enrolled in the alarm.
     * 
     * @return boolean, true if input is valid and false if input is not valid
     */
    @Override
    public boolean isInputVerified() {
        // Make sure the repeat frequency is a number
        try {
            // Only checks that the value parses; the parsed value is not kept. Negative numbers
            // and zero pass, and leading or trailing spaces are allowed because of trim().
            Integer.parseInt(textRepeatFreq.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Repeat_Frequency_must_be_a_number"), language.getString("Bad_Value"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Make sure the repeat tries before cascade is a number
        try {
            Integer.parseInt(textTriesBeforeCascade.getText().trim());
        } catch (NumberFormatException e) {
            log.error("NumberFormatException caught", e.getCause());
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("Tries_Before_Cascade_must_be_a_number"), language.getString("Bad_Value"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // An alarm needs at least one enrolled user; an empty list stops the save here.
        if (alarmUsers.getSize() < 1) {
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("must_have_at_least_one_user"), language.getString("No_users_selected"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Check for valid cascade acronym
        EmcsAcronym cascadeObjAcr = cascadeObjSelPanel.getAcronym();
        // The "..." text means the selector is blank. A blank cascade is allowed and will be
        // written as "0.0.0".
        if (cascadeObjAcr.toString().equals("...")) {
            cascadeAcronymBlank = true;
            needCascadeAtt = true;
        } else {
            cascadeAcronymBlank = false;
            EmcsObject obj = ObjectsTable.lookupExact(cascadeObjAcr);
            if (obj == null) {
                needCascadeAtt = false;
                JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("The_object_must_be_another_alarm."),
                        language.getString("Please_Check_input"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                // A cascade target must be an existing object of type 1012, the same code used for
                // alarm objects in the constructor.
                if (obj.getEmcsObjectType() != Protocol.OBJ_ALARM) {
                    needCascadeAtt = false;
                    JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("The_object_must_be_another_alarm."),
                            language.getString("Please_Check_input"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    needCascadeAtt = true;
                }
            }
        }

        // Check for valid schedule acronym, may be blank
        EmcsAcronym scheduleObjAcr = scheduleObjSelPanel.getAcronym();
        // A blank schedule is allowed and will be written as "0.0.0", just like a blank cascade.
        if (scheduleObjAcr.toString().equals("...")) {
            AdnlNotAcronymBlank = true;
            needAdnlNotAtt = true;
        } else {
            AdnlNotAcronymBlank = false;
            EmcsObject obj = ObjectsTable.lookupExact(scheduleObjAcr);
            if (obj == null) {
                needAdnlNotAtt = false;
                JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("The_schedule_object_chosen_is_invalid."),
                        language.getString("Please_Check_input"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                // A schedule must be type 1006 and have a non-zero schedule type; either check
                // failing rejects the input.
                if (obj.getEmcsObjectType() != Protocol.OBJ_CBK || obj.getScheduleType() == 0) {
                    needAdnlNotAtt = false;
                    JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("The_schedule_object_chosen_is_invalid."),
                            language.getString("Please_Check_input"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    needAdnlNotAtt = true;
                }
            }
        }

        return true;
    }

    /**
     * Handles the action performed event for the OK button of the Color pane. Sets the visible color and sets the color of the Alarm Color attribute.
     * 
     * @param evt
     *            action event
     */
    private void buttonColorOKActionPerformed(ActionEvent evt) { // GEN-FIRST:event_buttonColorOKActionPerformed
        // Only the button's background changes here. That background holds the alarm color, and
        // setWriteRequest() reads its RGB parts from it.
        buttonAlarmColor.setBackground(palette.getColor());
        colorDialog.dispose();
    }// GEN-LAST:event_buttonColorOKActionPerformed

    /**
     * Handles the action performed event for the Cancel button of the color pane. Does not change the color in the Alarm Color attribute
     * 
     * @param evt
     *            action event.
     */
    private void buttonColorCancelActionPerformed(ActionEvent evt) { // GEN-FIRST:event_buttonColorCancelActionPerformed
        colorDialog.dispose();
    }// GEN-LAST:event_buttonColorCancelActionPerformed

    /**
     * Handles the action performed event for the Alarm Color button. Shows the color dialog so that the Alarm Color can be changed.
     * 
     * @param evt
     *            action event
     */
    private void buttonAlarmColorActionPerformed(ActionEvent evt) { // GEN-FIRST:event_buttonAlarmColorActionPerformed
        // The dialog is modal, so prepare it before showing it
        colorDialog.setLocationRelativeTo(buttonAlarmColor);
        // The chooser opens on the current color, so Cancel leaves the alarm color as it was.
        palette.setColor(buttonAlarmColor.getBackground());
        // This is a modal dialog, so the call blocks until OK or Cancel disposes it.
        colorDialog.setVisible(true);
    }// GEN-LAST:event_buttonAlarmColorActionPerformed

    @Override
    public void getEU(EmcsObject workingObject) {
    }

    /*
     * Parses the /alarmSounds/ listing on the graphics host to get a list of the available alarm sounds.
     */
    private void getAlarmSounds() {
        String graphicsHost = UserSettings.instance().getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS);
        final String soundsURL = "http://" + graphicsHost + "/alarmSounds/";
        URL url = null;
        InputStream inputStream;
        InputStreamReader streamReader;
        BufferedReader reader;
        String text = new String();
        int index = 0;

        try {
            url = new URL(soundsURL);
            inputStream = url.openStream();
            streamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(streamReader);

            // text starts as an empty string so the loop runs at least once. readLine() returning
            // null at end of stream ends it.
            while (text != null) {
                text = reader.readLine();

                if (text != null) {
                    index = 0;
                    index = text.indexOf(".wav");

                    if (index != -1) {
                        StringTokenizer tokenizer = new StringTokenizer(text, "\"");
                        String token = null;
                        while (tokenizer.hasMoreTokens()) {
                            token = tokenizer.nextToken();
                            index = token.indexOf(".wav");
                            if (index != -1) {
                                if (token.indexOf("</a>") == -1)
                                    alarmSounds.addElement(token);
                            }
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            // Both failures are only logged, leaving alarmSounds with whatever was read before the
            // error.
            log.error("Must enter a valid URL");
        } catch (IOException e) {
            log.error("Can't connect");
        }
    }

    /**
     * Updates alarmUsers. Gets users from the get alarm users response packet and updates allUsers and alarmUsers with the values in the packet.
     * 
     * @param packet
     *            Object that stores data packet sent back from server
     */

    private void handleAlarmUsers(Packet packet) {

        // If parsing fails, the exception is logged and processing goes on with whatever the
        // object holds.
        EmcsObject responseObject = new EmcsObject();
        try {
            responseObject.parsePacket(packet);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        // Each row is a vector of attributes. Only tag 66 is handled; any other tag shows an error
        // dialog per attribute and is skipped.
        Vector<Vector<Attribute>> rowVec = responseObject.getComplexAttribute((short) 65);
        Vector<Attribute> innerVector;
        Attribute currAtt;
        Iterator<Vector<Attribute>> pos = rowVec.iterator();

        while (pos.hasNext()) {

            innerVector = pos.next();
            Iterator<Attribute> innerPos = innerVector.iterator();

            while (innerPos.hasNext()) {
                currAtt = innerPos.next();
                switch (currAtt.aTag) {

                case 66:
                    parseRow(currAtt.data);
                    break;

                default:
                    ErrorDialog.showErrorMessage(language.getString("Bad_AttTag"));
                    break;
                }
            }
        }

        refreshLists();
    }

    private void refreshLists() {

    }

    /**
     * Parses the rows sent back from the get users stored procedure and updates the local data members allUsers and alarmUsers.
     * 
     * @param row
     *            String of the data sent back from the server
     */
    private void parseRow(String row) {
        // A row is comma-separated, and its first three fields are the integer parts of an object
        // ID. For example, "3, 12, 40" looks up ID (3, 12, 40). A row with fewer than three fields
        // throws IndexOutOfBoundsException, and a field that is not a number throws
        // NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(row, ",");
        ArrayList<String> list = new ArrayList<String>();

        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken());
        }

        int top, middle, bottom;
        top = Integer.parseInt(list.get(0).trim());
        middle = Integer.parseInt(list.get(1).trim());
        bottom = Integer.parseInt(list.get(2).trim());

        // An ID not found in the object table is skipped silently. A user found here moves from
        // the available list to the enrolled list.
        EmcsObject alarmUser = ObjectsTable.lookup(new EmcsObjectID(top, middle, bottom));
        if (alarmUser != null) {
            alarmUsers.addElement(alarmUser);
            allUsers.removeElement(alarmUser);
        }
    }

    /**
     * Required by the ObjectDefHandler interface.<br>
     * Sets the fields in parameter <code>readDefObject</code> representing the request packet that is generated and sent to the server. All the static
     * attribute related with this class are added to the object and is returned by reference.
     * 
     * @param readDefObject
     *            EmcsObject that represents that "get" attributes related to this function.
     */
    @Override
    public void setReadRequest(EmcsObject readDefObject) {
        // These are the attributes requested from the server. The second value passed with each
        // tag matches the one setWriteRequest() uses for the same tag, where that tag is written.
        readDefObject.addSimpleAtt((short) 67, (short) 33);
        readDefObject.addSimpleAtt((short) 68, (short) 33);
        readDefObject.addSimpleAtt((short) 69, (short) 33);
        readDefObject.addSimpleAtt((short) 65, (short) 38);
        readDefObject.addSimpleAtt((short) 66, (short) 38);
        readDefObject.addSimpleAtt((short) 90, (short) 38);
        readDefObject.addSimpleAtt((short) 70, (short) 0);
        readDefObject.addSimpleAtt((short) 72, (short) 0);
        readDefObject.addSimpleAtt((short) 71, (short) 0);
        readDefObject.addSimpleAtt((short) 89, (short) 2);
        readDefObject.addSimpleAtt((short) 91, (short) 2);
        readDefObject.addSimpleAtt((short) 94, (short) 0);
        readDefObject.addSimpleAtt((short) 96, (short) 2);
    }

    /**
     * Required by the ObjectDefHandler interface.<br>
     * Given that a packet has been read from the server, the server response is parsed and the attribute tags are looked up, performing conversion were
     * necessary.
     * 
     * @param readDefObject
     *            EmcsObject that represents that "get" attributes related to this function.
     */
    @Override
    public void parseReadResponse(EmcsObject readDefObject) {

        // Values come back as strings and are put into the text fields as they are. They are
        // checked only later, in isInputVerified().
        textSoundFile.setText(readDefObject.getSimpleAttribute((short) 70));
        textRepeatFreq.setText(readDefObject.getSimpleAttribute((short) 65));
        textTriesBeforeCascade.setText(readDefObject.getSimpleAttribute((short) 90));

        // Each component must parse as an integer from 0 to 255. A non-number throws
        // NumberFormatException, and an out-of-range value makes the Color constructor throw
        // IllegalArgumentException.
        int red = Integer.parseInt(readDefObject.getSimpleAttribute((short) 67));
        int green = Integer.parseInt(readDefObject.getSimpleAttribute((short) 68));
        int blue = Integer.parseInt(readDefObject.getSimpleAttribute((short) 69));
        Color alarmColor = new Color(red, green, blue);
        buttonAlarmColor.setBackground(alarmColor);

        // Set the object names of cascade and additional notification objects
        EmcsObjectID cascadeID = new EmcsObjectID(readDefObject.getSimpleAttribute((short) 89));
        EmcsObjectID scheduleID = new EmcsObjectID(readDefObject.getSimpleAttribute((short) 96));
        // "0.0.0" marks an empty reference, so the selector keeps its "..." placeholder. Any other
        // ID must exist in the object table, since the lookup result is used without a null check.
        if (!cascadeID.toString().equals("0.0.0"))
            cascadeObjSelPanel.setAcronym(ObjectsTable.lookup(cascadeID).getEmcsAcronym());
        if (!scheduleID.toString().equals("0.0.0"))
            scheduleObjSelPanel.setAcronym(ObjectsTable.lookup(scheduleID).getEmcsAcronym());

        // Fill with complex users from getting the object's alarm users vector
        Vector<Vector<Attribute>> attVector = readDefObject.getComplexAttribute((short) 91);
        // Each attribute value is an object ID string. Users found in the table move from the
        // available list to the enrolled list, and IDs not found are skipped.
        for (int i = 0; i < attVector.size(); i++) {
            Vector<Attribute> valVector = attVector.get(i);
            for (int j = 0; j < valVector.size(); j++) {
                Attribute value = valVector.get(j);
                EmcsObject alarmUser = ObjectsTable.lookup(new EmcsObjectID(value.data));
                if (alarmUser != null) {
                    alarmUsers.addElement(alarmUser);
                    allUsers.removeElement(alarmUser);
                }
            }
        }

        // Fill with complex users from getting the object's additiona notifications vector
        Vector<Vector<Attribute>> addNotifVector = readDefObject.getComplexAttribute((short) 94);
        // Notification destinations are added as they are, without running them through the e-mail
        // check.
        for (int i = 0; i < addNotifVector.size(); i++) {
            Vector<Attribute> valVector = addNotifVector.get(i);
            for (int j = 0; j < valVector.size(); j++) {
                Attribute value = valVector.get(j);
                addNotif.addElement(value.data);
            }
        }

    }

    /**
     * Reads the data from the text fields, combo boxes etc and sets the attributes in the EmcsObject associated with this panel.
     * 
     * @param writeDefObject
     *            EmcsObject for writing to the server.
     */
    @Override
    public void setWriteRequest(EmcsObject writeDefObject) {
        // The two complex attributes are built here, but are added to the request only when they
        // end up with at least one entry.
        Attribute userComplexAtt = new Attribute((short) 91);
        Attribute addNotifComplexAtt = new Attribute((short) 94);

        // Set alarm color attributes which are simple
        Color alarmColor = buttonAlarmColor.getBackground();

        // set the alarm color, repeat frequency, and repeat tries
        writeDefObject.addSimpleAtt((short) 72, (short) 0, "");
        writeDefObject.addSimpleAtt((short) 71, (short) 0, "");
        writeDefObject.addSimpleAtt((short) 70, (short) 0, textSoundFile.getText().trim());
        // Tag 66 is always written as "10"; no field on this panel changes it.
        writeDefObject.addSimpleAtt((short) 66, (short) 38, "10");
        // Written as the trimmed text that isInputVerified() checked, not as a re-formatted
        // number.
        writeDefObject.addSimpleAtt((short) 65, (short) 38, textRepeatFreq.getText().trim());
        writeDefObject.addSimpleAtt((short) 90, (short) 38, textTriesBeforeCascade.getText().trim());
        // Color parts are written as decimal strings from 0 to 255. For example, a background of
        // (255, 0, 0) writes "255", "0" and "0".
        writeDefObject.addSimpleAtt((short) 67, (short) 33, Integer.toString(alarmColor.getRed()));
        writeDefObject.addSimpleAtt((short) 68, (short) 33, Integer.toString(alarmColor.getGreen()));
        writeDefObject.addSimpleAtt((short) 69, (short) 33, Integer.toString(alarmColor.getBlue()));

        // These flags come from the last isInputVerified() call. The selected acronym is looked up
        // again here, so it must not have changed since that check passed.
        if (needCascadeAtt) {
            if (cascadeAcronymBlank) {
                // No cascade object
                writeDefObject.addSimpleAtt((short) 89, (short) 2, "0.0.0");
            } else {
                // Look up the chosen object
                EmcsAcronym cascadeObjAcr = cascadeObjSelPanel.getAcronym();
                EmcsObject obj = ObjectsTable.lookupExact(cascadeObjAcr);
                writeDefObject.addSimpleAtt((short) 89, (short) 2, obj.getEmcsObjectID().toString());
            }
        }

        if (needAdnlNotAtt) {
            if (AdnlNotAcronymBlank) {
                // No schedule object
                writeDefObject.addSimpleAtt((short) 96, (short) 2, "0.0.0");
            } else {
                // Look up the chosen object
                EmcsAcronym scheduleObjAcr = scheduleObjSelPanel.getAcronym();
                EmcsObject obj = ObjectsTable.lookupExact(scheduleObjAcr);
                writeDefObject.addSimpleAtt((short) 96, (short) 2, obj.getEmcsObjectID().toString());
            }
        }

        // Each enrolled user is sent as a tag 86 entry holding its object ID string, in list
        // order.
        if (alarmUsers.getSize() > 0) {
            // Set current alarm users that are enrolled to complex attribute
            for (int i = 0; i < alarmUsers.getSize(); i++) {
                EmcsObject alarmUser = alarmUsers.get(i);
                log.debug("e = " + alarmUser.toString());
                EmcsObjectID alarmUserID = alarmUser.getEmcsObjectID();
                Attribute alarmUserAtt = new Attribute((short) 86, (short) 2, alarmUserID.toString());
                userComplexAtt.addAttribute(alarmUserAtt);
            }
            writeDefObject.addComplexAtt(userComplexAtt);
        }

        if (addNotif.getSize() > 0) {
            // Set current alarm additional notification to complex attribute
            for (int i = 0; i < addNotif.getSize(); i++) {
                // Each destination is sent as a tag 95 entry, in the order it was added.
                addNotifComplexAtt.addAttribute(new Attribute((short) 95, (short) 0, addNotif.get(i).toString()));
            }
            writeDefObject.addComplexAtt(addNotifComplexAtt);
        }
    }

    /**
     * Handles the mouse pressed event in the JList that displays the alarm sound files. Double left click selects and closes the
     * dialog. Right click brings up the popup list item choice.
     */
    class ListMouseAdapter implements MouseListener {
        /**
         * Only mousePressed does anything; the other handlers are empty because the interface
         * requires them.
         */
        @Override
        public void mouseReleased(MouseEvent e) { // Needed for MouseListener interface
        }

        @Override
        public void mouseExited(MouseEvent e) { // Needed for MouseListener interface
        }

        @Override
        public void mouseEntered(MouseEvent e) { // Needed for MouseListener interface
        }

        @Override
        public void mouseClicked(MouseEvent e) { // Needed for MouseListener interface
        }

        @Override
        public void mousePressed(MouseEvent e) {

            // If nothing is selected do nothing
            if (soundList.getSelectedIndex() == -1)
                return;

            // The selection has already changed by the time this runs, so the press acts on the
            // item under the pointer.
            final String selSound = soundList.getSelectedValue().toString();
            // Double click takes the selection and closes the dialog
            if (e.getClickCount() == 2) {
                textSoundFile.setText(selSound);
                soundDialog.dispose();
            }

            // A right-click shows the popup. Its menu items act on the current selection, which
            // the check above guarantees exists.
            if (SwingUtilities.isRightMouseButton(e))
                listSoundsPopup.show(e.getComponent(), e.getX(), e.getY());
            else if (SwingUtilities.isLeftMouseButton(e)) {
            }
        }
    }

    /**
     * Pops up the list box to allow the user to select an alarm sound file for this alarm. Does not play the selected sound.
     * 
     * @param evt
     *            action object
     */
    private void buttonSelectSoundActionPerformed(ActionEvent evt) { // GEN-FIRST:event_buttonSelectSoundActionPerformed
        // This modal dialog blocks until OK, Cancel, a double-click or the popup's Select item
        // disposes it.
        soundDialog.setLocationRelativeTo(buttonSelectSound);
        soundDialog.setVisible(true);

    }// GEN-LAST:event_buttonSelectSoundActionPerformed

    /**
     * Removes users selected in the Selected List box from the Alarm User List box.
     * 
     * @param evt
     *            action event.
     */
    private void buttonRemoveSelectedActionPerformed(ActionEvent evt) { // GEN-FIRST:event_buttonRemoveSelectedActionPerformed
        // Remove the selected user(s)
        if (listSelectedUsers.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(null, language.getString("Please_select_user(s)_to_remove"), language.getString("No_Selection"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Each chosen user moves back to the available list; removeElement drops the first equal
        // entry from the enrolled list.
        List<EmcsObject> selectedUsers = listSelectedUsers.getSelectedValuesList();
        for (int i = 0; i < selectedUsers.size(); i++) {
            allUsers.addElement(selectedUsers.get(i));
            alarmUsers.removeElement(selectedUsers.get(i));
        }
        refreshLists();
    }// GEN-LAST:event_buttonRemoveSelectedActionPerformed

    /**
     * Adds a user to the list in the alarmUsers list box, selected users.
     * 
     * @param evt
     *            action evt.
     */
    private void buttonAddSelectedActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonAddSelectedActionPerformed
        // Add the selected user(s)to the Alarm User list box
        if (listAllUsers.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(null, language.getString("Please_select_user(s)_to_add_to_this_alarm_object"), language.getString("No_Selection"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        List<EmcsObject> selectedUsers = listAllUsers.getSelectedValuesList();
        for (int i = 0; i < selectedUsers.size(); i++) {
            // Adds each chosen user to the enrolled list and removes it from the available list,
            // so the user appears in only one of them.
            if (selectedUsers.get(i) != null) {
                alarmUsers.addElement(selectedUsers.get(i));
                allUsers.removeElement(selectedUsers.get(i));
            }
        }
        refreshLists();
    }// GEN-LAST:event_buttonAddSelectedActionPerformed

    /**
     * Closes the user dialog box that allows the user to add or remove users to the alarm.
     * 
     * @param evt
     *            action evt
     */
    private void buttonOKUsersActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonOKUsersActionPerformed
        userDialog.dispose();
    }// GEN-LAST:event_buttonOKUsersActionPerformed

    /**
     * Pops up the dialog box to display users that are available and users that are enrolled. you change the enrolled users by selecting users in one
     * list and pressing the appropriate button.
     * 
     * @param evt
     *            action event.
     */
    private void buttonAddRemoveUsersActionPerformed(ActionEvent evt) { // GEN-FIRST:event_buttonAddRemoveUsersActionPerformed
        // Add or remove users from alarm user list box
        userDialog.setLocationRelativeTo(buttonAddRemoveUsers);
        // This modal dialog blocks until OK disposes it. Changes made in it are already in the
        // shared models.
        userDialog.setVisible(true);
    }// GEN-LAST:event_buttonAddRemoveUsersActionPerformed

    /**
     * Verifies e-mail address is valid.
     * 
     * @param aEmailAddress
     * @return boolean stating if e-mail address is valid or not.
     */
    public static boolean isValidEmailAddress(String aEmailAddress) {
        if (aEmailAddress == null) return false;
        Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");  
        Matcher matcher = pattern.matcher(aEmailAddress);  
        boolean matchFound = matcher.matches();  
        if(matchFound)  
            return true;
        else  
            return false; 
    }

    /**
     * Pops up the dialog box to input the email address of the Additional Notifcations.
     * 
     * @param evt
     *            actionevt
     */
    private void buttonAddAdditionalNotificationsActionPerformed(ActionEvent evt) { // GEN-FIRST:event_buttonAddAdditionalNotificationsActionPerformed
        // Cancel returns null, and nothing is added. Duplicates are not checked, so the same
        // address can be added twice.
        String result = JOptionPane.showInputDialog(language.getString("Enter_Additional_Notification_destination."));
        log.debug(result);
        if (result != null) {
            if (isValidEmailAddress(result)) {
                addNotif.addElement(result);
            } else {
                JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("e-mail_address_invalid."), language.getString("Invalid_E-mail"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }// GEN-LAST:event_buttonAddAdditionalNotificationsActionPerformed

    // Play the sound
    private void buttonSoundPlayActionPerformed(ActionEvent evt) { // GEN-FIRST:event_buttonSoundPlayActionPerformed
        // Run in a separate thread so the GUI doesn't freeze
        Thread runner = new Thread() {
            @Override
            public void run() {

                // The URL is built from the sound file field when the thread runs. An empty field
                // makes no call to the player.
                String stringURL = "http://" + UserSettings.instance().getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS) + "/alarmSounds/"
                        + textSoundFile.getText().trim();
                try {
                    URL url = new URL(stringURL);
                    if (!textSoundFile.getText().trim().equals(""))
                        AudioPlayer.playAudio(url);
                } catch (IOException e1) {
                    log.error("IOException caught", e1.getCause());
                }
            }
        };
        // Now you will be able to click the button and have the music play in
        // the background
        runner.setPriority(Thread.MIN_PRIORITY);
        runner.start();
    }// GEN-LAST:event_buttonSoundPlayActionPerformed

    /**
     * Handles the selection of the menu item of the popup list. Same as double button press for selection.
     * 
     * @param evt
     *            action ojbect.
     */
    private void menuItemSelectActionPerformed(ActionEvent evt) { // GEN-FIRST:event_menuItemSelectActionPerformed

        // This is reached only from the popup, which mousePressed shows only when a sound is
        // selected.
        String selSound = soundList.getSelectedValue().toString();
        textSoundFile.setText(selSound);
        soundDialog.dispose();

    }// GEN-LAST:event_menuItemSelectActionPerformed

    /**
     * Handles the play menu item selection. Plays the selected sound.
     * 
     * @param evt
     *            action object.
     */
    private void menuItemPlayActionPerformed(ActionEvent evt) {// GEN-FIRST:event_menuItemPlayActionPerformed

        // Play the currently selected sound in a separate thread so the GUI doesn't freeze
        Thread runner = new Thread() {
            @Override
            public void run() {

                // The selected sound is read when the thread runs, not when the menu item is
                // clicked.
                String stringURL = "http://" + UserSettings.instance().getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS) + "/alarmSounds/"
                        + soundList.getSelectedValue().toString();
                try {
                    URL url = new URL(stringURL);
                    if (!soundList.getSelectedValue().toString().equals(""))
                        AudioPlayer.playAudio(url);
                } catch (IOException e1) {
                    log.error("IOException caught", e1.getCause());
                }
            }
        };
        // Now you will be able to click the button and have the music play in
        // the background
        runner.setPriority(Thread.MIN_PRIORITY);
        runner.start();
    }// GEN-LAST:event_menuItemPlayActionPerformed

    /**
     * Handles the OK button in the sound select list box, same as double left click on item in list.
     * 
     * @param evt
     *            action object.
     */
    private void buttonSoundOKSoundActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonSoundOKSoundActionPerformed
        // The button is enabled only while a sound is selected, so the selected value is present
        // here.
        String selSound = soundList.getSelectedValue().toString();
        textSoundFile.setText(selSound);
        soundDialog.dispose();
    }// GEN-LAST:event_buttonSoundOKSoundActionPerformed

    /**
     * Handles the cancel button on the sound select list. Same as just closing the window.
     * 
     * @param evt
     *            action object.
     */
    private void buttonSoundCancelSoundActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonSoundCancelSoundActionPerformed
        soundDialog.dispose();
    }// GEN-LAST:event_buttonSoundCancelSoundActionPerformed

    /**
     * Remove the additional notification from the local storage that is selected.
     * 
     * @param evt
     *            action object.
     */
    private void buttonRemoveAddnlNotificationsActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonRemoveAddnlNotificationsActionPerformed

        // Shows all selected destinations in a single confirm dialog, one per line, and removes
        // them only on Yes.
        int[] selectedIndices = additionalNotifications.getSelectedIndices();

        if (selectedIndices.length < 1)
            return;
        // Values and indices follow the same selection order, so entry i of each refers to the
        // same item. Removing by value drops the first equal entry.
        List<String> selectedObjects = additionalNotifications.getSelectedValuesList();
        String message = new String();

        for (int i = 0; i < selectedIndices.length; i++) {
            message += addNotif.getElementAt(selectedIndices[i]).toString() + "\n";
        }

        int selection = JOptionPane.showConfirmDialog(JemsMDI.instance(), message,
                language.getString("Are_you_sure_you_want_to_remove_following_notifications?"), JOptionPane.YES_NO_OPTION);

        switch (selection) {
        case JOptionPane.YES_OPTION:
            for (int i = 0; i < selectedIndices.length; i++) {
                addNotif.removeElement(selectedObjects.get(i));
            }
            break;
        case JOptionPane.NO_OPTION:
            break;

        default:
            break;
        }
    }// GEN-LAST:event_buttonRemoveAddnlNotificationsActionPerformed

    @Override
    public void postProcessRead() {
        // No post-processing necessary

    }

    @Override
    public void postProcessWrite(EmcsObject newObject) {
        // No post-processing necessary

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buttonAddAdditionalNotifications;
    private JButton buttonAddRemoveUsers;
    private JButton buttonAddSelected;
    private JButton buttonAlarmColor;
    private JButton buttonColorCancel;
    private JButton buttonColorOK;
    private JButton buttonOKUsers;
    private JButton buttonRemoveAddnlNotifications;
    private JButton buttonRemoveSelected;
    private JButton buttonSelectSound;
    private JButton buttonSoundCancel;
    private JButton buttonSoundOK;
    private JButton buttonSoundPlay;
    private JDialog colorDialog;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JLabel labelAlarmColor;
    private JLabel labelAlarmUsers;
    private JLabel labelAlarmUsers1;
    private JLabel labelCascadeObject;
    private JLabel labelCascadeObject1;
    private JLabel labelRepeatFreq;
    private JLabel labelSoundFile;
    private JLabel labelTriesBeforeCascade;
    private JPopupMenu listSoundsPopup;
    JList<String> soundList;
    private JMenuItem menuItemPlay;
    private JMenuItem menuItemSelect;
    private JColorChooser palette;
    private JPanel panelAlarmAdditionalNotification;
    private JPanel panelAlarmUsers;
    private JPanel panelAllUsers;
    private JPanel panelCascadeObject;
    private JPanel panelScheduleObject;
    private JPanel panelSelectedUsers;
    private JDialog soundDialog;
    private JPanel soundListPanel;
    private JTextField textRepeatFreq;
    private JTextField textSoundFile;
    private JTextField textTriesBeforeCascade;
    private JDialog userDialog;
    // End of variables declaration//GEN-END:variables
}
