/*
 * Shows the object hierarchy from ProfileDB as a JTree that fills itself lazily, inside an
 * internal frame of the main MDI window, and runs batch commands on the selected rows. The
 * constructor puts one node per FC under a fixed root and gives each a placeholder child.
 * Expanding a node replaces its rows with its filtered children, through ObjectNode.expand on the
 * event thread. A modal type-selector dialog, opened from the toolbar checkbox, edits seven
 * boolean flags that isSelectedToAdd reads whenever children are listed, and confirming it
 * rebuilds every top-level node. A right click or Shift+F10 opens a popup whose actions gather the
 * selected control blocks or controllers, confirm the list and hand the objects, with a per-action
 * code, to BatchProcessResultsDialog.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.EmcsScrollOptionPane;
import edu.norrovo.bsm.jEMS.model.BatchProcessTableModel;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 ** This creates a frame to display the object hierarchy as a tree.
 **/
public class TreeDisplayFrame extends JInternalFrame {
    private static final long serialVersionUID = 3071799812012484600L;
    /**
     * The static block below sets this logger's level from the user's logging-level setting; in
     * this class that setting is read only once, when the class loads.
     */
    private static final Logger log = Logger.getLogger(TreeDisplayFrame.class.getName());
    static {
        // Set logging level to user requested level
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting((UserSettings.SettingItem.LOGGING_LEVEL))));
    }

    private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/TreeDisplayFrame";
    /**
     * Loaded once for the class. Every user-visible string, menu labels and dialog texts included,
     * is looked up here by key, so a key missing from the bundle throws MissingResourceException
     * when that string is first needed.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle(RESOURCE_BUNDLE);

    /**
     * The singleton references below are taken in the constructor before the login check, so they
     * are set even when the constructor stops early.
     */
    ObjectsTable objTable;
    JemsMDI mainWin;
    Session thisSession;
    JScrollPane scrollPaneTree = new JScrollPane();
    ConstantTable constantTable;
    JTree emcsTree;
    HardwareTable hwTable;
    /**
     * Used only to ask whether the popup is disabled while batch requests are running; each frame
     * makes its own model.
     */
    BatchProcessTableModel tableModel;
    /**
     * Its root is the fixed system node. The constructor creates the model once, and it is
     * reloaded after each expansion and after each filter change.
     */
    protected DefaultTreeModel treeModel;

    /**
     * Type filter flags, all true at start. isSelectedToAdd reads them each time children are
     * listed, and only buttonOKActionPerformed changes them, through setObjectTypes.
     */
    private boolean doAI;
    private boolean doAO;
    private boolean doCbk;
    private boolean doDI;
    private boolean doDO;
    private boolean doLoop;
    private boolean doSchedule;

    PortMapFrame portMap;

    private JButton btnClose;
    private JButton buttonCancel;
    private JButton buttonCheckAll;
    private JButton buttonClearAll;
    private JButton buttonOK;
    private JCheckBox cbAI;
    private JCheckBox cbAO;
    private JCheckBox cbAllObjTypes;
    private JCheckBox cbCBK;
    private JCheckBox cbDI;
    private JCheckBox cbDO;
    private JCheckBox cbLoop;
    private JCheckBox cbSchedule;
    private JDialog dialogObjectTypeSelector;
    private JPanel jPanel1;
    private JPanel panelCommands;
    private JPanel panelOptions;
    private JPanel panelTypes;
    private JToolBar toolBar;
    /**
     * Created empty in initComponents and filled by initActions, so initActions must run after
     * initComponents.
     */
    private JPopupMenu treePopup;

    /** Creates new form TreeDisplayFrame */
    public TreeDisplayFrame() {

        log.info("Calling TreeDisplayFrame");

        doSchedule = true;
        doLoop = true;
        doDO = true;
        doDI = true;
        doCbk = true;
        doAO = true;
        doAI = true;

        this.objTable = ObjectsTable.instance();
        this.hwTable = HardwareTable.instance();
        this.thisSession = Session.instance();
        this.constantTable = ConstantTable.instance();

        this.mainWin = JemsMDI.instance();
        tableModel = new BatchProcessTableModel();

        getContentPane().add (scrollPaneTree, BorderLayout.CENTER);

        // With no logged-in session the constructor stops here. initComponents and initActions
        // don't run, no tree is built and the frame is not added to the desktop, leaving only the
        // empty scroll pane in the content pane.
        if (!thisSession.isLoggedIn()) {
            JOptionPane.showMessageDialog(null, language.getString("You_are_not_connected_to_the_server._Please_log_in_first"), "", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // initComponents must come first because it creates treePopup, which initActions fills
        // with menu items.
        initComponents();
        initActions();

        // The root's IconData wraps a plain String, so getFileNode returns null for it: expanding
        // the root does nothing, and a batch action with the root selected aborts.
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(new IconData(IconList.ICON_SYSTEM, IconList.ICON_SYSTEM, language.getString("EMCS_SYSTEM_HIERARCHY")));

        ArrayList<EmcsObject> rootList = new ArrayList<>();
        rootList.addAll(ProfileDB.instance().getAllFCs());

        // Sorted by EmcsObject's natural ordering, so the top-level order doesn't depend on the
        // order in which getAllFCs returns them.
        Collections.sort(rootList);
        Iterator<EmcsObject> rootPos = rootList.iterator();
        while (rootPos.hasNext()) {
            EmcsObject obj = rootPos.next();
            ImageIcon ic = EmcsUtils.getHardwareIcon(obj);
            // Top-level nodes take their icon from EmcsUtils.getHardwareIcon and get a placeholder
            // without any check for children. Deeper nodes get one only when hasChildren is true,
            // so an FC with no children still shows an expand control.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new IconData(ic, ic, new ObjectNode(obj)));
            top.add(node);
            // Placeholder child so the node can be expanded; replaced on expansion
            node.add(new DefaultMutableTreeNode(Boolean.valueOf(true)));
        }

        treeModel = new DefaultTreeModel(top);
        emcsTree = new JTree(treeModel);

        // Client property the Metal look and feel reads to draw angled lines between parent and
        // child rows.
        emcsTree.putClientProperty("JTree.lineStyle", "Angled");

        IconCellRenderer renderer = new IconCellRenderer();
        emcsTree.setCellRenderer(renderer);

        emcsTree.addTreeExpansionListener(new EmcsTreeExpansionListener());
        emcsTree.addTreeSelectionListener(new EmcsTreeSelectionListener());

        // Discontiguous selection lets one batch action gather objects from different branches,
        // for example three control blocks under three different FCs.
        emcsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        // Root handles give the top-level FC rows their own expand control next to the
        // always-shown root.
        emcsTree.setShowsRootHandles(true);
        emcsTree.setEditable(false);


        scrollPaneTree.getViewport().add(emcsTree);

        emcsTree.addMouseListener(new TreeMouseAdapter());
        emcsTree.addKeyListener(new TreeKeyAdapter());

        setPreferredSize(new Dimension (600, 510));

        pack();

        // Adding the frame to the desktop pane makes it one of the MDI windows; setVisible isn't
        // called here.
        mainWin.getDesktopPane().add (this);

    }

    /**
     * Opens the batch popup when the popup trigger or button 3 (BUTTON3 equals 3) is released, and
     * only when at least one row is selected. While tableModel reports the popup as disabled, a
     * wait message is shown instead.
     */
    class TreeMouseAdapter extends MouseAdapter {
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() || e.getButton() == 3) { // BUTTON3

                if (emcsTree.getSelectionCount() == 0) return;

                if (!tableModel.isPopupDisabled()) treePopup.show(emcsTree, e.getX(), e.getY());
                else JOptionPane.showMessageDialog(null, language.getString("Please_wait_till_the_current_requests_are_done"), language.getString("Wait"), JOptionPane.ERROR_MESSAGE);

            }
        }
    }
    
    // Keyboard shortcut: Shift+F10 opens the popup menu
    class TreeKeyAdapter extends KeyAdapter {
        public void keyReleased(KeyEvent ev) {
            // Any modifier set that includes Shift counts, so Ctrl+Shift+F10 also opens the menu.
            if ((ev.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) > 0) {
                if (ev.getKeyCode() == KeyEvent.VK_F10) {

                    if (emcsTree.getSelectionCount() == 0) return;

                    if (!tableModel.isPopupDisabled()) {
                        // The pointer's screen location is converted into the focus owner's
                        // coordinates and then used as a position on the tree. The menu therefore
                        // opens at the mouse pointer when the tree holds focus, as it does while
                        // it receives this key event.
                        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                        Component comp = kfm.getFocusOwner();
                        Point mouse = MouseInfo.getPointerInfo().getLocation();
                        SwingUtilities.convertPointFromScreen(mouse, comp);
                        treePopup.show(emcsTree, mouse.x, mouse.y);
                    }
                    else JOptionPane.showMessageDialog(null, language.getString("Please_wait_till_the_current_requests_are_done"), language.getString("Wait"), JOptionPane.ERROR_MESSAGE);
                }
            }
            
        }
    }

    /**
     * Builds five actions on one pattern and adds them to treePopup in this order: compile,
     * initialize, reset, online, offline, with a separator after each of the first three. Each
     * action walks the current selection and keeps the objects of its kind. It aborts with an
     * error if any selected row isn't an object row, asks for confirmation with the acronyms
     * listed, and on choice 1 opens BatchProcessResultsDialog with its own request code.
     */
    private void initActions() {
        log.info("Calling initActions");

        Action compileAllAction = new AbstractAction(language.getString("Compile_Control_Block(s)")) {
            /**
             * Compiles the selected control blocks.
             */
            private static final long serialVersionUID = 4377386270269629176L;

            public void actionPerformed(ActionEvent e) {
                // Variable instantiations
                EmcsObject cbkObject;
                // Grows by one acronym per line; the finished list sits in the confirmation text
                // between the fixed lead-in and the closing question.
                String listOfCbks = new String ();
                Vector<EmcsObject> selObjects = new Vector<>();
                JTree tree = emcsTree;

                // Go through all selected nodes and add the ones that are control blocks ...
                TreePath[] selectedRows = tree.getSelectionPaths();
                // Selection order sets list order. Example: selecting CBK A, an AI and CBK B lists
                // A then B, and the AI is skipped without notice.
                for (TreePath selectedRow : selectedRows) {
                    // Set variables
                    DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selectedRow.getLastPathComponent();
                    // Object rows hold IconData wrapping an ObjectNode. The root's IconData wraps
                    // a String, so selecting the root sends the loop into the abort branch below.
                    IconData idata = (IconData) nodeSelected.getUserObject();

                    // Add to dialog text, if the object is a control block.
                    if (idata.getObject() instanceof ObjectNode) {
                        ObjectNode objNode = (ObjectNode) idata.getObject();
                        cbkObject = objNode.getObject();
                        // Scheduled control blocks also have type OBJ_CBK, so they are gathered
                        // and compiled with the plain ones.
                        if (cbkObject.getEmcsObjectType() == Protocol.OBJ_CBK) {
                            listOfCbks = listOfCbks + cbkObject.getEmcsAcronym().toString() + "\n";
                            selObjects.addElement(cbkObject);
                        }
                    }
                    else {
                        // NOTE, if a non-object node was selected, we abort...
                        JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Control_Blocks_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);
                        // Returning here drops any control blocks already gathered, so nothing is
                        // sent even if valid ones were also selected.
                        return;
                    }
                }
                // Create proper text for dialog box
                String message = TreeDisplayFrame.language.getString("You_have_selected_the_following_Control_Block(s)_for_batch_compile");
                message = message + listOfCbks + TreeDisplayFrame.language.getString("Do_you_wish_to_proceed?");
                // Check and create dialog
                if (selObjects.size() > 0) {
                    // Each action passes its own request code to BatchProcessResultsDialog: 40
                    // here, 30 for initialize, 50 for reset, 10 for online and 20 for offline.
                    // This class only hands the values on.
                    EmcsScrollOptionPane op = new EmcsScrollOptionPane(TreeDisplayFrame.language.getString("Compile_CBK(s)"), message, (short) 1, true);
                    op.setVisible(true);
                    int mychoice = op.getActionPerformed();
                    // If "ok" is chosen, we pass "go" ...
                    if (mychoice == 1)
                        new BatchProcessResultsDialog(selObjects, (short)40);
                } else
                    JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Control_Blocks_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);

            }
        };
        // Adding an Action to a JPopupMenu creates a menu item whose label and enabled state
        // follow the action.
        treePopup.add(compileAllAction);

        treePopup.add(new JSeparator());
        
        // Walks the selection exactly as the compile action does, with a controller test in place
        // of the CBK test.
        Action initControllersAction = new AbstractAction (language.getString("Initialize_Controller(s)")) {
            private static final long serialVersionUID = 4377386270269629176L;
            public void actionPerformed(ActionEvent e) {
                log.info("Calling actionPerformed in initControllersAction");

                // Variable instantiations
                EmcsObject controllerObject;
                String listOfControllers = new String ();
                Vector<EmcsObject> selObjects = new Vector<>();
                JTree tree = emcsTree;

                // Go through all selected nodes and add the ones that are controllers ...
                TreePath[] selectedRows = tree.getSelectionPaths();
                for (TreePath selectedRow : selectedRows) {
                    // Set variables
                    DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selectedRow.getLastPathComponent();
                    IconData idata = (IconData) nodeSelected.getUserObject();

                    // Add to dialog text, if the object is a controller.
                    if (idata.getObject() instanceof ObjectNode) {
                        ObjectNode objNode = (ObjectNode) idata.getObject();
                        controllerObject = objNode.getObject();
                        // A controller is a hardware object whose ID has a zero bottom part and a
                        // nonzero middle part; rows of other types, or other hardware rows, are
                        // skipped without notice. Example: middle 3 and bottom 0 counts, while
                        // middle 3 and bottom 2, or middle 0 and bottom 0, don't.
                        if (controllerObject.getEmcsObjectType() == Protocol.OBJ_HW
                                && controllerObject.getEmcsObjectID().getObjIdBottom() == 0
                                && controllerObject.getEmcsObjectID().getObjIdMiddle() != 0) {
                            listOfControllers = listOfControllers + controllerObject.getEmcsAcronym().toString() + "\n";
                            selObjects.addElement(controllerObject);
                        }
                    }
                    else {
                        // NOTE, if a non-object node was selected, we abort...
                        JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Controllers_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // Create proper text for dialog box
                StringBuilder message = new StringBuilder();
                // Chains the lead-in, the acronym list and the question into one text, the same
                // layout the compile action builds by concatenation.
                message.append(TreeDisplayFrame.language.getString("You_have_selected_the_following_Controller(s)_for_batch_intialization.")).append(listOfControllers).append(TreeDisplayFrame.language.getString("Do_you_wish_to_proceed?"));
                // Check and create dialog
                if (selObjects.size() > 0) {
                    EmcsScrollOptionPane op = new EmcsScrollOptionPane(TreeDisplayFrame.language.getString("Initialize_Controller(s)"), message.toString(), (short) 1, true);
                    op.setVisible(true);
                    int mychoice = op.getActionPerformed();
                    // If "ok" is chosen, we pass "go" ...
                    if (mychoice == 1)
                        new BatchProcessResultsDialog(selObjects, (short)30);
                } else
                    JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Controllers_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);

            }
        };
        treePopup.add(initControllersAction);
        
        treePopup.add(new JSeparator());
        
        // Matches the initialize action except for its label, its lead-in text and request code
        // 50.
        Action resetControllersAction = new AbstractAction (language.getString("Reset_Controller(s)")) {
            private static final long serialVersionUID = 4377386270269629176L;
            public void actionPerformed(ActionEvent e) {
                log.info("Calling actionPerformed in resetControllersAction");

                // Variable instantiations
                EmcsObject controllerObject;
                String listOfControllers = new String ();
                Vector<EmcsObject> selObjects = new Vector<>();
                JTree tree = emcsTree;

                // Go through all selected nodes and add the ones that are controllers ...
                TreePath[] selectedRows = tree.getSelectionPaths();
                for (TreePath selectedRow : selectedRows) {
                    // Set variables
                    DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selectedRow.getLastPathComponent();
                    IconData idata = (IconData) nodeSelected.getUserObject();

                    // Add to dialog text, if the object is a controller.
                    if (idata.getObject() instanceof ObjectNode) {
                        ObjectNode objNode = (ObjectNode) idata.getObject();
                        controllerObject = objNode.getObject();
                        // Each action keeps its own copy of this controller test, so editing one
                        // copy changes only that action.
                        if (controllerObject.getEmcsObjectType() == Protocol.OBJ_HW
                                && controllerObject.getEmcsObjectID().getObjIdBottom() == 0
                                && controllerObject.getEmcsObjectID().getObjIdMiddle() != 0) {
                            listOfControllers = listOfControllers + controllerObject.getEmcsAcronym().toString() + "\n";
                            selObjects.addElement(controllerObject);
                        }
                    }
                    else {
                        // NOTE, if a non-object node was selected, we abort...
                        JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Controllers_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                StringBuilder message = new StringBuilder();
                message.append(TreeDisplayFrame.language.getString("You_have_selected_the_following_Controller(s)_for_batch_Reset.")).append(listOfControllers).append(TreeDisplayFrame.language.getString("Do_you_wish_to_proceed?"));
                // Check and create dialog
                if (selObjects.size() > 0) {
                    EmcsScrollOptionPane op = new EmcsScrollOptionPane(TreeDisplayFrame.language.getString("Reset_Controller(s)"), message.toString(), (short) 1, true);
                    op.setVisible(true);
                    int mychoice = op.getActionPerformed();
                    // If "ok" is chosen, we pass "go" ...
                    if (mychoice == 1) new BatchProcessResultsDialog(selObjects, (short)50);
                } else JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Controllers_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);
            }
        };
        treePopup.add(resetControllersAction);
        
        treePopup.add(new JSeparator());

        // Matches the initialize action except for its label, lead-in and request code 10. No
        // separator is added between it and the offline action, so the two appear next to each
        // other.
        Action setOnlineAction = new AbstractAction (language.getString("Set_Controller(s)_Online")) {
            private static final long serialVersionUID = 4377386270269629176L;
            public void actionPerformed(ActionEvent e) {
                log.info("Calling actionPerformed in setOnlineAction");

                // Variable instantiations
                EmcsObject controllerObject;
                String listOfControllers = new String ();
                Vector<EmcsObject> selObjects = new Vector<>();
                JTree tree = emcsTree;

                // Go through all selected nodes and add the ones that are controllers ...
                TreePath[] selectedRows = tree.getSelectionPaths();
                for (TreePath selectedRow : selectedRows) {
                    // Set variables
                    DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selectedRow.getLastPathComponent();
                    IconData idata = (IconData) nodeSelected.getUserObject();

                    // Add to dialog text, if the object is a controller.
                    if (idata.getObject() instanceof ObjectNode) {
                        ObjectNode objNode = (ObjectNode) idata.getObject();
                        controllerObject = objNode.getObject();
                        if (controllerObject.getEmcsObjectType() == Protocol.OBJ_HW
                                && controllerObject.getEmcsObjectID().getObjIdBottom() == 0
                                && controllerObject.getEmcsObjectID().getObjIdMiddle() != 0) {
                            listOfControllers = listOfControllers + controllerObject.getEmcsAcronym().toString() + "\n";
                            selObjects.addElement(controllerObject);
                        }
                    }
                    else {
                        // NOTE, if a non-object node was selected, we abort...
                        JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Controllers_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                StringBuilder message = new StringBuilder();
                message.append(TreeDisplayFrame.language.getString("You_have_selected_to_set_the_following_Controller(s)_ONLINE.")).append(listOfControllers).append(TreeDisplayFrame.language.getString("Do_you_wish_to_proceed?"));
                // Check and create dialog
                if (selObjects.size() > 0) {
                    EmcsScrollOptionPane op = new EmcsScrollOptionPane(TreeDisplayFrame.language.getString("Set_Controller(s)_Online"), message.toString(), (short) 1, true);
                    op.setVisible(true);
                    int mychoice = op.getActionPerformed();
                    // If "ok" is chosen, we pass "go" ...
                    if (mychoice == 1) new BatchProcessResultsDialog(selObjects, (short)10);
                } else JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Controllers_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);
            }
        };
        treePopup.add (setOnlineAction);

        // Uses the key Set_Controllers_Offline both for its menu label and for its dialog title,
        // and sends request code 20.
        Action setOfflineAction = new AbstractAction (language.getString("Set_Controllers_Offline")) {
            private static final long serialVersionUID = 4377386270269629176L;
            public void actionPerformed(ActionEvent e) {
                log.info("Calling actionPerformed in setOfflineAction");

                // Variable instantiations
                EmcsObject controllerObject;
                String listOfControllers = new String ();
                Vector<EmcsObject> selObjects = new Vector<>();
                JTree tree = emcsTree;

                // Go through all selected nodes and add the ones that are controllers ...
                TreePath[] selectedRows = tree.getSelectionPaths();
                for (TreePath selectedRow : selectedRows) {
                    // Set variables
                    DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selectedRow.getLastPathComponent();
                    IconData idata = (IconData) nodeSelected.getUserObject();

                    // Add to dialog text, if the object is a controller.
                    if (idata.getObject() instanceof ObjectNode) {
                        ObjectNode objNode = (ObjectNode) idata.getObject();
                        controllerObject = objNode.getObject();
                        if (controllerObject.getEmcsObjectType() == Protocol.OBJ_HW
                                && controllerObject.getEmcsObjectID().getObjIdBottom() == 0
                                && controllerObject.getEmcsObjectID().getObjIdMiddle() != 0) {
                            listOfControllers = listOfControllers + controllerObject.getEmcsAcronym().toString() + "\n";
                            selObjects.addElement(controllerObject);
                        }
                    }
                    else {
                        // NOTE, if a non-object node was selected, we abort...
                        JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Controllers_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // Create proper text for dialog box
                StringBuilder message = new StringBuilder();
                // This lead-in key has a space before OFFLINE, unlike the underscores in the other
                // keys, so the bundle must hold the key exactly as written.
                message.append(TreeDisplayFrame.language.getString("You_have_selected_to_set_the_following_Controller(s) OFFLINE.")).append(listOfControllers).append(TreeDisplayFrame.language.getString("Do_you_wish_to_proceed?"));
                // Check and create dialog
                if (selObjects.size() > 0) {
                    EmcsScrollOptionPane op = new EmcsScrollOptionPane(TreeDisplayFrame.language.getString("Set_Controllers_Offline"), message.toString(), (short) 1, true);
                    op.setVisible(true);
                    int mychoice = op.getActionPerformed();
                    // If "ok" is chosen, we pass "go" ...
                    if (mychoice == 1)
                        new BatchProcessResultsDialog(selObjects, (short)20);
                } else
                    JOptionPane.showMessageDialog(null, TreeDisplayFrame.language.getString("No_Controllers_Selected"), TreeDisplayFrame.language.getString("Check_Selection"), JOptionPane.ERROR_MESSAGE);

            }
        };
        treePopup.add (setOfflineAction);


    }

    /**
     * Every node in this tree is a DefaultMutableTreeNode, so the cast holds for any path that
     * comes from this tree.
     */
    DefaultMutableTreeNode getTreeNode (TreePath path) {
        log.info("Calling getTreeNode");
        return ((DefaultMutableTreeNode)
                path.getLastPathComponent());
    }

    /**
     * Unwraps a node to its ObjectNode. A null node gives null, IconData is opened to its data,
     * and only an ObjectNode is returned. The root (String data) and the Boolean placeholder both
     * give null, which lets callers tell object rows from the rest.
     */
    ObjectNode getFileNode (DefaultMutableTreeNode node) {
        if (node == null)
            return null;
        Object obj = node.getUserObject();
        if (obj instanceof IconData)
            obj = ((IconData)obj).getObject();
        if (obj instanceof ObjectNode)
            return (ObjectNode)obj;
        else
            return null;
    }


    class EmcsTreeSelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent event) {
            DefaultMutableTreeNode node = getTreeNode (event.getPath());
            getFileNode(node);
        }
    }

    class EmcsTreeExpansionListener implements TreeExpansionListener {
        public void treeExpanded (TreeExpansionEvent event) {
            // The node's children are rebuilt from ProfileDB on every expansion, so expanding
            // again after a collapse shows current data under the current filter.
            final DefaultMutableTreeNode node = getTreeNode(event.getPath());
            final ObjectNode objNode = getFileNode(node);
            // Rebuild the children and refresh the node on the event thread
            Thread runner = new Thread() {
                public void run() {
                        // expand() rebuilds the node's children from ProfileDB and returns false
                        // when the type filter leaves nothing. The node is reloaded either way,
                        // so a node left with no children no longer shows its placeholder row.
                        if (objNode != null) {
                    // expand() and the reload both run on the event dispatch thread through
                    // invokeLater, so the tree never reads the node while it is being filled.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            // expand must finish before reload, so the model announces the
                            // structure change with the new children already in place.
                            objNode.expand(node);
                            treeModel.reload(node);
                        }
                    };
                    SwingUtilities.invokeLater(runnable);
                }
        }
    };
                    
            runner.start();
        }

        /**
         * Collapsing keeps the children; they are replaced the next time the node is expanded.
         */
        public void treeCollapsed (TreeExpansionEvent event) {
        }
    }

    /**
     * Copies the flags into the dialog checkboxes before the dialog is shown, so edits left from a
     * cancelled dialog are dropped and the dialog starts from the filter in force.
     */
    private void getObjectTypes() {
        log.info("Calling getObjectTypes");
        this.cbAI.setSelected(this.doAI);
        this.cbAO.setSelected(this.doAO);
        this.cbDI.setSelected (this.doDI);
        this.cbDO.setSelected (this.doDO);
        this.cbCBK.setSelected (this.doCbk);
        this.cbLoop.setSelected (this.doLoop);
        this.cbSchedule.setSelected (this.doSchedule);
    }

    /**
     * Reverse of getObjectTypes, called only from the OK handler; Cancel never reaches it, so the
     * flags keep their values.
     */
    private void setObjectTypes() {
        log.info("Calling setObjectTypes");
        this.doAI = this.cbAI.isSelected();
        this.doAO = this.cbAO.isSelected();
        this.doDI = this.cbDI.isSelected();
        this.doDO = this.cbDO.isSelected();
        this.doCbk = this.cbCBK.isSelected();
        this.doLoop = this.cbLoop.isSelected();
        this.doSchedule = this.cbSchedule.isSelected();
    }

    /**
     * Only ticks the boxes; the flags follow only when OK is pressed.
     */
    private void checkAll() {
        log.info("Calling checkAll");
        this.cbAI.setSelected (true);
        this.cbAO.setSelected (true);
        this.cbCBK.setSelected (true);
        this.cbDI.setSelected (true);
        this.cbDO.setSelected(true);
        this.cbSchedule.setSelected(true);
        this.cbLoop.setSelected(true);
    }

    /**
     * Clearing all and pressing OK sets all seven flags false, so only hardware objects, which
     * isSelectedToAdd always accepts, stay in the tree below the FCs.
     */
    private void clearAll() {
        log.info("Calling clearAll");
        this.cbAI.setSelected (false);
        this.cbAO.setSelected (false);
        this.cbCBK.setSelected (false);
        this.cbDI.setSelected (false);
        this.cbDO.setSelected(false);
        this.cbSchedule.setSelected(false);
        this.cbLoop.setSelected(false);
    }

    /* Determine if passed in object should be added
    */
    protected boolean isSelectedToAdd (EmcsObject workingObject) {

        // Maps the object's type to its flag. Control blocks split on schedule type: 0 follows
        // doCbk and any other value follows doSchedule. Example: with only SCHEDULE cleared, a CBK
        // of schedule type 0 is kept and one of schedule type 1 is dropped. Hardware is always
        // kept and unlisted types are always dropped.
        switch (workingObject.getEmcsObjectType()) {
            case Protocol.OBJ_AI:
                return this.doAI;
            case Protocol.OBJ_AO:
                return this.doAO;
            case Protocol.OBJ_DI:
                return this.doDI;
            case Protocol.OBJ_DO:
                return this.doDO;
            case Protocol.OBJ_LOOP:
                return this.doLoop;
            case Protocol.OBJ_CBK:
                if (workingObject.getScheduleType() == 0)
                    return this.doCbk;
                else
                    return this.doSchedule;
            case Protocol.OBJ_HW:
                return true;
            default:
                return false;
        }
    }

    /**
     * Wraps one EmcsObject as the data of a tree row. toString gives the acronym the renderer
     * shows, and expand and listChildren read the object's children live from ProfileDB through
     * the frame's type filter.
     */
    class ObjectNode {
        protected EmcsObject nodeObject;
        int hwType = 0;

        public ObjectNode (EmcsObject workingObject) {
            nodeObject = workingObject;
        }

        public EmcsObject getObject() {
            return nodeObject;
        }

        public String toString() {
            return nodeObject.getEmcsAcronym().toString();
        }

        /**
         * Clears first so a repeated expansion doesn't add duplicate rows. Each kept child becomes
         * a row and gets a placeholder only if it has filtered children of its own, which costs
         * one ProfileDB query per child: a node with 5 shown children makes 6 getChildren calls.
         */
        public boolean expand (DefaultMutableTreeNode parent) {
            parent.removeAllChildren();

            Vector<EmcsObject> children = listChildren();
            // This return comes after the clear, so the parent is left with no rows at all, not
            // even its placeholder.
            if (children.isEmpty())
                return false;

            Iterator<EmcsObject> pos = children.iterator();
            Vector<ObjectNode> childNodes = new Vector<>();
            while (pos.hasNext()) {
                ObjectNode newChildNode = new ObjectNode(pos.next());
                childNodes.addElement(newChildNode);
            }

            for (int i = 0; i<childNodes.size(); i++) {
                ObjectNode currNode = childNodes.elementAt(i);

                IconData idata;

                // Signal and loop types use fixed IconList icons. Control blocks use the CBK or
                // schedule icon by schedule type, with the same split as isSelectedToAdd. Hardware
                // uses getHardwareIcon, and the remaining branch uses no icon.
                switch(currNode.nodeObject.getEmcsObjectType()) {
                    case Protocol.OBJ_AI:
                        idata = new IconData(IconList.ICON_AI_16, IconList.ICON_AI_16, currNode);
                        break;
                    case Protocol.OBJ_AO:
                        idata = new IconData(IconList.ICON_AO_16, IconList.ICON_AO_16, currNode);
                        break;
                    case Protocol.OBJ_DI:
                        idata = new IconData(IconList.ICON_DI_16, IconList.ICON_DI_16, currNode);
                        break;
                    case Protocol.OBJ_DO:
                        idata = new IconData(IconList.ICON_DO_16, IconList.ICON_DO_16, currNode);
                        break;
                    case Protocol.OBJ_LOOP:
                        idata = new IconData(IconList.ICON_LOOP_16, IconList.ICON_LOOP_16, currNode);
                        break;
                    case Protocol.OBJ_CBK:
                        if (currNode.nodeObject.getScheduleType() == 0)
                            idata = new IconData(IconList.ICON_CBK_16, IconList.ICON_CBK_16, currNode);
                        else
                            idata = new IconData(IconList.ICON_SCHEDULE, IconList.ICON_SCHEDULE, currNode);
                        break;
                    // controllers use their hardware icon
                    case Protocol.OBJ_HW:
                    {
                            ImageIcon ic = EmcsUtils.getHardwareIcon(currNode.nodeObject);
                            idata = new IconData(ic, ic, currNode);
                        }
                        break;
                    default:
                        idata = new IconData(null, null, currNode);
                }

                DefaultMutableTreeNode node = new DefaultMutableTreeNode(idata);
                parent.add(node);

                // getFileNode on the new node finds currNode, so this asks whether that child has
                // filtered children of its own.
                if (getFileNode(node).hasChildren())
                    node.add (new DefaultMutableTreeNode(Boolean.valueOf(true)));
            }
            return true;
        }

        protected boolean hasChildren() {
            Vector<EmcsObject> children = listChildren();
            return (children.size() > 0);
        }

        /**
         * Fetches all children by parent ID and keeps those isSelectedToAdd accepts, so the result
         * depends on the flags in force at the moment of the call. Kept objects stay in the order
         * ProfileDB returned them.
         */
        protected Vector<EmcsObject> listChildren() {
            Vector<EmcsObject> rawList = ProfileDB.instance().getChildren(nodeObject.getEmcsObjectID());
            Vector<EmcsObject> filteredList = new Vector<>();

            for (EmcsObject obj: rawList) {
                if (isSelectedToAdd(obj)) {
                    filteredList.add (obj);
                }
            }

            return filteredList;
        }


    }

    /**
     * Data for every row except the placeholder: a closed icon, an optional open icon, and the
     * wrapped data whose toString becomes the row text.
     */
    class IconData {
        protected Icon icon;
        protected Icon expandedIcon;
        protected Object data;

        /**
         * The two-argument form leaves expandedIcon null, so getExpandedIcon falls back to the
         * closed icon.
         */
        public IconData (Icon icon, Object data) {
            this.icon = icon;
            this.expandedIcon = null;
            this.data = data;
        }

        public IconData (Icon icon, Icon expandedIcon, Object data) {
            this.icon = icon;
            this.expandedIcon = expandedIcon;
            this.data = data;
        }

        public Icon getIcon() {
            return icon;
        }

        public Icon getExpandedIcon() {
            return expandedIcon!=null ? expandedIcon : icon;
        }

        public Object getObject() {
            return data;
        }

        public String toString() {
            return data.toString();
        }

    }


    class IconCellRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 804280402730423711L;

        public IconCellRenderer() {
        }

        /**
         * Lets the default renderer set colours, selection and focus painting first, then replaces
         * the text and icon it chose.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                            boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            Component result = super.getTreeCellRendererComponent(tree, value,
                    sel, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object obj = node.getUserObject();

            // The text comes from the user object. IconData yields its data's text, while the
            // Boolean placeholder's text "true" is replaced just below by the localized loading
            // message.
            setText (obj.toString());

            if (obj instanceof Boolean)
                setText(language.getString("Retrieving_data..."));

            // Expanded rows show the open icon, falling back to the closed one; placeholder rows
            // get no icon.
            if (obj instanceof IconData) {
                IconData idata = (IconData)obj;
                if (expanded)
                    setIcon(idata.getExpandedIcon());
                else
                    setIcon(idata.getIcon());
            }
            else
                setIcon (null);

            return result;
        }
    }

    /**
     * Builds the type-selector dialog (not shown here), the empty popup, the toolbar checkbox and
     * the Close button, and sets the frame's own properties. The pack at the end sizes the frame
     * before the constructor adds the tree and packs again.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        dialogObjectTypeSelector = new JDialog();
        panelOptions = new JPanel();
        buttonCheckAll = new JButton();
        buttonClearAll = new JButton();
        panelTypes = new JPanel();
        cbAI = new JCheckBox();
        cbAO = new JCheckBox();
        cbDI = new JCheckBox();
        cbDO = new JCheckBox();
        cbCBK = new JCheckBox();
        cbLoop = new JCheckBox();
        cbSchedule = new JCheckBox();
        panelCommands = new JPanel();
        buttonOK = new JButton();
        buttonCancel = new JButton();
        treePopup = new JPopupMenu();
        toolBar = new JToolBar();
        cbAllObjTypes = new JCheckBox();
        jPanel1 = new JPanel();
        btnClose = new JButton();

        this.dialogObjectTypeSelector.setTitle(language.getString("Object_Type_Selector"));
        // Modal, so setVisible in cbAllObjTypesActionPerformed blocks until OK or Cancel disposes
        // the dialog.
        this.dialogObjectTypeSelector.setModal(true);
        this.dialogObjectTypeSelector.setResizable(false);
        this.panelOptions.setPreferredSize(new Dimension(198, 36));
        this.buttonCheckAll.setMnemonic('e');
        this.buttonCheckAll.setText(language.getString("Check_All"));
        this.buttonCheckAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreeDisplayFrame.this.buttonCheckAllActionPerformed(evt);
            }
        });

        this.panelOptions.add(this.buttonCheckAll);

        this.buttonClearAll.setMnemonic('r');
        this.buttonClearAll.setText(language.getString("Clear_All"));
        this.buttonClearAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreeDisplayFrame.this.buttonClearAllActionPerformed(evt);
            }
        });

        this.panelOptions.add(this.buttonClearAll);

        this.dialogObjectTypeSelector.getContentPane().add(this.panelOptions, "North");

        this.panelTypes.setBorder(BorderFactory.createTitledBorder(language.getString("Select_Object_Type")));
        this.panelTypes.setLayout(new GridBagLayout());

        // All seven boxes start checked, matching the flags the constructor sets to true.
        this.cbAI.setSelected(true);
        this.cbAI.setText("AI");
        // Grid layout: AI and AO sit on row 0 by relative placement, DI and DO on row 1, CB and
        // LOOP on row 2, and SCHEDULE alone on row 3, all anchored left.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelTypes.add(this.cbAI, gridBagConstraints);

        this.cbAO.setSelected(true);
        this.cbAO.setText("AO");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelTypes.add(this.cbAO, gridBagConstraints);

        this.cbDI.setSelected(true);
        this.cbDI.setText("DI");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelTypes.add(this.cbDI, gridBagConstraints);

        this.cbDO.setSelected(true);
        this.cbDO.setText("DO");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelTypes.add(this.cbDO, gridBagConstraints);

        this.cbCBK.setSelected(true);
        this.cbCBK.setText("CB");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelTypes.add(this.cbCBK, gridBagConstraints);

        this.cbLoop.setSelected(true);
        this.cbLoop.setText("LOOP");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelTypes.add(this.cbLoop, gridBagConstraints);

        this.cbSchedule.setSelected(true);
        this.cbSchedule.setText("SCHEDULE");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelTypes.add(this.cbSchedule, gridBagConstraints);

        this.dialogObjectTypeSelector.getContentPane().add(this.panelTypes, BorderLayout.CENTER);

        this.panelCommands.setPreferredSize(new Dimension(198, 36));
        this.buttonOK.setMnemonic('s');
        this.buttonOK.setText(language.getString("OK"));
        this.buttonOK.setPreferredSize(new Dimension(87, 26));
        this.buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreeDisplayFrame.this.buttonOKActionPerformed(evt);
            }
        });

        this.panelCommands.add(this.buttonOK);

        this.buttonCancel.setMnemonic('c');
        this.buttonCancel.setText(language.getString("Cancel"));
        this.buttonCancel.setPreferredSize(new Dimension(87, 26));
        this.buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreeDisplayFrame.this.buttonCancelActionPerformed(evt);
            }
        });

        this.panelCommands.add(this.buttonCancel);

        this.dialogObjectTypeSelector.getContentPane().add(this.panelCommands, BorderLayout.SOUTH);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(language.getString("Tree_Display"));
        // The frame icon is loaded from this absolute classpath path; ImageIcon needs a non-null
        // URL, so the image must be present for the frame to be built.
        setFrameIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/tree.png")));
        setMinimumSize(new Dimension(320, 150));
        this.cbAllObjTypes.setMnemonic('A');
        // Starts checked because all flags start true; it is brought back in step with the flags
        // only by buttonOKActionPerformed.
        this.cbAllObjTypes.setSelected(true);
        this.cbAllObjTypes.setText(language.getString("All_Object_Types"));
        // Any click on the box, checking or unchecking, opens the type-selector dialog.
        this.cbAllObjTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreeDisplayFrame.this.cbAllObjTypesActionPerformed(evt);
            }
        });

        this.toolBar.add(this.cbAllObjTypes);

        getContentPane().add(this.toolBar, BorderLayout.NORTH);

        this.btnClose.setMnemonic('C');
        this.btnClose.setText(language.getString("Close"));
        // Null sizes let the look and feel size the button from its text.
        this.btnClose.setMaximumSize(null);
        this.btnClose.setMinimumSize(null);
        this.btnClose.setPreferredSize(null);
        this.btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreeDisplayFrame.this.closeActionPerformed(evt);
            }
        });

        this.jPanel1.add(this.btnClose);

        getContentPane().add(this.jPanel1, BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    /**
     * Closes without touching the flags or the tree; the toolbar box stays unchecked, as
     * cbAllObjTypesActionPerformed left it.
     */
    private void buttonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonCancelActionPerformed
        this.dialogObjectTypeSelector.dispose();
    }//GEN-LAST:event_buttonCancelActionPerformed

    private void buttonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOKActionPerformed
        this.setObjectTypes();
        // The toolbar box is checked only when all seven flags are true; clearing any one of them,
        // for example LOOP, leaves it unchecked.
        if (this.doAI && this.doAO && this.doDI && this.doDO && this.doCbk && this.doLoop && this.doSchedule)
            this.cbAllObjTypes.setSelected(true);
        else
            this.cbAllObjTypes.setSelected(false);
        // The dialog is disposed before the rebuild, and the rebuild then runs on the event thread
        // that delivered the click.
        this.dialogObjectTypeSelector.dispose();
        // Only the top-level rows are rebuilt under the new filter. Their new children carry
        // placeholders, so deeper levels take up the filter when next expanded, and a top-level
        // row with nothing left loses all its rows.
        Enumeration<TreeNode> e = ((DefaultMutableTreeNode)treeModel.getRoot()).children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
            // getFileNode finds an ObjectNode here because every child of the root was built as an
            // object row.
            getFileNode(child).expand(child);
        }
        // A full reload announces that the whole structure changed, which covers every top-level
        // row rebuilt in the loop.
        treeModel.reload();
    }//GEN-LAST:event_buttonOKActionPerformed

    private void buttonClearAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonClearAllActionPerformed
        this.clearAll();
    }//GEN-LAST:event_buttonClearAllActionPerformed

    private void buttonCheckAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonCheckAllActionPerformed
        this.checkAll();
    }//GEN-LAST:event_buttonCheckAllActionPerformed

    private void cbAllObjTypesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbAllObjTypesActionPerformed
        //method called when check box changes selection...

        this.cbAllObjTypes.setSelected(false);
        // The box is unchecked as soon as it is clicked, so it ends up checked only if OK confirms
        // all seven types; Cancel leaves it unchecked.
        this.dialogObjectTypeSelector.setSize(220, 240);
        this.dialogObjectTypeSelector.setLocationRelativeTo(this.scrollPaneTree);
        // Must come before setVisible, which blocks on the modal dialog until the dialog closes.
        this.getObjectTypes();
        this.dialogObjectTypeSelector.pack();
        this.dialogObjectTypeSelector.setVisible(true);
    }//GEN-LAST:event_cbAllObjTypesActionPerformed

    private void closeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeActionPerformed
        // Takes the same path as the title-bar close button, so closing follows the frame's
        // default close operation.
        this.doDefaultCloseAction();
    }//GEN-LAST:event_closeActionPerformed

}
