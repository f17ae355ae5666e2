/*
 * Provides an internal editor window that reads control block source text from the server into
 * tabs, where the user can edit, save, compile, print and debug it, with server replies shown in a
 * message area below the tabs. Each request is built on a cloned EmcsObject and sent through
 * Session with a ResponseHandler. Read replies are parsed on a low-priority thread, which then
 * adds a DclWorkspacePanel tab. Menus, toolbar and popups share Action objects, and each action's
 * name string picks the branch in FileAction, EditAction or DebugAction. updateState switches most
 * controls on and off for the current mode and records it in editorState. Documents opened for
 * editing report to this frame as undo listener, so one UndoManager collects edits from all tabs,
 * and the static baseFont is shared by every instance.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.util.HeartBeater;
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
import edu.norrovo.bsm.common.gui.WaitingDots;
import edu.norrovo.bsm.common.util.BrowserLauncher;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectSelectorCallback;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.cbk.Debugger;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implements UndoableEditListener so the documents of the tabs it opens report edits straight to
 * the frame, which filters them in undoableEditHappened before they reach the shared UndoManager.
 */
public class DclEditorFrame extends JInternalFrame implements
	UndoableEditListener {
    private static final long serialVersionUID = 908863655377508746L;

    /**
     * One logger for the class; the static block below sets its level from the user settings when
     * the class is initialised, before any instance logs.
     */
    private static final Logger log = Logger.getLogger(DclEditorFrame.class
	    .getName());

    // Apply the logging level from the user settings.
    static {
	// Level.toLevel falls back to DEBUG when the stored setting is not a recognised level name, so
	// a missing or misspelled setting makes logging verbose rather than stopping class loading.
	log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
		UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Base name of the properties bundle for the labels, tooltips and keys used below;
     * initComponents loads the same name again as bundle1.
     */
    private static final String RESOURCE_BUNDLE =
	    "edu/norrovo/bsm/jEMS/gui/DclEditorFrame";

    // Error Messages for UndoAction and RedoAction
    public static final String UNDO_ERROR_MESSAGE = "Cannot undo at this time";
    public static final String UNDO_ERROR_TITLE = "Undo Problem";
    public static final String REDO_ERROR_MESSAGE = "Cannot redo at this time";
    public static final String REDO_ERROR_TITLE = "Redo Problem";

    // I18n default resource bundle used throughout the class
    private static final ResourceBundle bundle =
	    ResourceBundle.getBundle(RESOURCE_BUNDLE);

    // Protect source when saving or saving and compiling.
    private boolean protectSource = false;

    /**
     * Set to true whenever an edit is recorded and after each undo or redo.
     */
    private boolean isDirty;
    /**
     * Started when the frame first opens and stopped when it is closed, through the internal frame
     * listener registered in initComponents.
     */
    private HeartBeater heartBeater = new HeartBeater();

    /**
     * Alias of this frame set in the constructor; the inner actions and reply handlers use it to
     * reach buttons, to register the frame as undo listener and to hand the frame to new
     * workspaces.
     */
    private DclEditorFrame dclEditor;

    /**
     * Current editor font size in points, starting at DEFAULT_FONT_SIZE and changed by the size
     * combo box; with dclEditorFontName it rebuilds baseFont and sets the font of each newly
     * opened workspace.
     */
    private int dclEditorFontSize;
    private String dclEditorFontName;
    /**
     * Font family names installed on this machine, read once in initState and used as the items of
     * the font name combo box.
     */
    private String[] availableFonts;
    private int dclEditorTabSize;

    /**
     * One manager for the whole frame: edits from every registered tab go into it, so undo steps
     * back through the latest edit in any tab, not just the visible one. Its history is dropped
     * when the editor returns to NO_FILE_OPEN or enters COMPILING.
     */
    private UndoManager undoManager;
    /**
     * Index of the tab being debugged; set on start, pause and continue, and used by stop to clear
     * that tab's icon and make it editable again.
     */
    private int debugTabIndex;
    private Debugger debugger;
    /**
     * Animation started by each save and compile, stopped by the handler when the reply arrives.
     */
    private WaitingDots waitingDots;
    private JProgressBar progressBar;

    /**
     * Shared find and replace dialog, created on the first Find or Replace and disposed whenever
     * the selected tab changes, so a later search is set up for the tab then selected.
     */
    private SearchReplaceDialog searchReplaceDialog;

    public static final int DEFAULT_FONT_SIZE = 14;
    public static final String DEFAULT_FONT_NAME = "Dialog";
    public static final int DEFAULT_TAB_SIZE = 2;

    /**
     * Static, so all editor frames share one base font: a new frame or a font change in any frame
     * replaces it, and getBaseFont returns whichever was set last.
     */
    private static Font baseFont;

    /**
     * Creates new form DclEditorFrame
     * 
     * @param objectVector
     */
    public DclEditorFrame(Vector<EmcsObject> objectVector) {
	// Builds the frame in a fixed order: actions, state, components, initial mode, placement on
	// the desktop, listeners, and last the loading of up to MAX_OPEN_CB control blocks. The frame
	// disposes itself when blocks were requested but every open call threw.
	log.info("Calling DclEditorFrame");
	int cbsOpened = 0;
	int numberOfWorkspaces = 0;
	JemsMDI mainWin = JemsMDI.instance();

	// initActions runs before initComponents so that setAction on the menu items picks up the
	// accelerators, and initState runs before it because the font combo boxes are filled from
	// availableFonts, dclEditorFontName and dclEditorFontSize.
	initActions();
	initState();
	initComponents();

	// Only administrators keep the Protect item; for anyone else it is taken out of the File menu,
	// which is the only control bound to protectAction.
	if (!Session.instance().getAdminFlag()) {
	    menuFile.remove(menuItemProtect);
	}
	setFrameIcon(IconList.ICON_EDITOR);
	setTitle(FRAME_TITLE);

	// Initialize the editor reference and the base font.
	dclEditor = this;
	// Built here after initState has set the default name and size, and applied to the message
	// area in place of the font set in initComponents.
	baseFont = new Font(dclEditorFontName, Font.PLAIN, dclEditorFontSize);
	textAreaMessage.setFont(baseFont);

	// A null or empty vector starts in NO_FILE_OPEN with most controls off; any non-empty vector
	// starts in EDIT before the asynchronous reads return.
	if (objectVector == null) {
	    updateState(NO_FILE_OPEN);
	}
	else {
	    if (objectVector.size() > 0) {
		updateState(EDIT);
	    }
	    else {
		updateState(NO_FILE_OPEN);
	    }
	}

	// Add frame to the Jems main window and show it.
	mainWin.getDesktopPane().add(this);

	// setSelected can throw PropertyVetoException; a veto is only logged and the frame stays on
	// the desktop, unselected.
	try {
	    setVisible(true);
	    setSelected(true);
	} catch (PropertyVetoException e) {
	    log.error(
		    "PropertyVetoException : Could not add internal window to main window: ",
		    e.getCause());
	}

	// Sized relative to the main window: half its width and five sixths of its height, so a 1200
	// by 900 main window gives a 600 by 750 editor.
	setSize((1 * mainWin.getWidth() / 2), (5 * mainWin.getHeight() / 6));

	// Set position of SplitPane to 0.6 of the height in order to
	// have a bigger workspace panel.
	double dividerLoc = 0.6 * this.getHeight();
	// Must follow setSize because the position is taken from the new height; at 750 pixels the
	// divider lands at 450.
	splitPaneContent.setDividerLocation((int) dividerLoc);

	// Add listener to handle the left and right mouse button
	// clicks.
	textAreaMessage.addMouseListener(new MouseInputAdapter() {
	    public void mousePressed(MouseEvent evt) {
		log.info(
			"Overrode mousePressed called in DCLEditorFrame constructor");
		// Left click.
		if (SwingUtilities.isLeftMouseButton(evt)) {
		    // A left click tries to jump from the message line at the caret to the source line it
		    // names; lines without that reference are ignored.
		    goToError_Warning();
		}

		// Right Click.
		if (SwingUtilities.isRightMouseButton(evt)) {
		    Point popUpMenuLocation =
			    new Point(evt.getX(), evt.getY());
		    popUpMessageAreaMenu.show(evt.getComponent(),
			    popUpMenuLocation.x, popUpMenuLocation.y);
		}
	    }
	});

	// Add listener to insure that close all is called when user
	// tries to close the frame, this is to ensure that any
	// unsaved work is accounted for.
	addVetoableChangeListener(new VetoableChangeListener() {
	    public void vetoableChange(PropertyChangeEvent evt)
		    throws PropertyVetoException {
		log.info(
			"Overrode vetoableChnage  called in DCLEditorFrame constructor");
		// Only the "closed" property is checked; when closeAll returns false because the user
		// cancelled the save prompt, the veto keeps the frame open with its tabs untouched.
		if ((evt.getPropertyName().equals("closed"))
			&& (closeAll() == false)) {
		    throw new PropertyVetoException("Cancelled", evt);
		}
	    }
	});

	if (objectVector != null) {
	    // Requests beyond MAX_OPEN_CB are dropped after a warning: with 12 selected, only the
	    // first 10 in vector order are opened.
	    if (objectVector.size() > MAX_OPEN_CB) {
		String message = "More than 10";
		message += " CB's have been selected for edit.";
		message += "  Only 10 will be loaded.";
		ErrorDialog.showErrorMessage(message);
		numberOfWorkspaces = MAX_OPEN_CB;
	    }
	    else {
		numberOfWorkspaces = objectVector.size();
	    }

	    // cbsOpened counts open calls that returned without a SecurityException; each read
	    // finishes later on its own thread, so a block that fails in its reply still counts here.
	    for (int i = 0; i < numberOfWorkspaces; i++) {
		try {
		    open(objectVector.get(i), false);
		    cbsOpened++;
		} catch (SecurityException e) {
		    log.error("SecurityException caught", e.getCause());
		}
	    }
	}

	// Check if any CB's were actually loaded, if not dispose of the
	// internal frame.
	if (numberOfWorkspaces > 0 && cbsOpened == 0) {
	    // Reached when blocks were requested and every open call threw a SecurityException; the
	    // debugger and the bottom panel size are then never set up.
	    dispose();
	}
	else {
	    // Create an instance of the debugger.
	    debugger = new Debugger(this);
	    // Shrink empty bottom panel.
	    panelBottom.setPreferredSize(new Dimension(0, 10));
	}
    }

    // Toggle breakpoint on the active workspace's
    // editor pane.
    public void toggleBreakPoint(DclWorkspacePanel workspace) {
	// Delegates to the debugger created at the end of the constructor, which is not created when
	// the constructor disposes the frame.
	log.info("Calling toggleBreakPoint");
	debugger.toggleBreakPoint(workspace);
    }

    /**
     * Returns the static font shared by all editor frames, as last set by a constructor or a font
     * combo change.
     */
    public Font getBaseFont() {
	log.info("Calling getBaseFont");
	return baseFont;
    }

    /**
     * Opens the message pane if it is collapsed, then replaces its text; updateState calls this
     * with an empty string to clear old messages on most mode changes.
     */
    public void setMessageText(String message) {
	log.info("Calling setMessageText");
	setMesageAreaVisible();
	textAreaMessage.setText(message);
    }

    /**
     * Like setMessageText but adds to the end of the existing text, so earlier compiler output
     * stays visible.
     */
    public void appendMessageText(String message) {
	log.info("Calling appendMessageText");
	setMesageAreaVisible();
	textAreaMessage.append(message);
    }

    /**
     * Returns the panel of the selected tab, or null when no tab is open; the cast relies on every
     * tab component being a DclWorkspacePanel, as open and openReadOnly add.
     */
    public DclWorkspacePanel getActiveWorkspace() {
	log.info("Calling getActiveWorkspace");
	DclWorkspacePanel workspace;

	int activeTab = tabbedPaneWorkspace.getSelectedIndex();
	if (activeTab == -1) {// no tabs open
	    return null;
	}
	else {
	    workspace =
		    (DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(
			    activeTab);
	}
	return workspace;
    }

    /**
     * Returns null if no DCL editor workspace exists with the specified object
     * ID.
     * 
     * @param objectID
     *            Object ID of workspace to search for.
     */
    public DclWorkspacePanel getWorkspace(EmcsObjectID objectID) {
	// Scans the tabs from the left and returns the first whose control block ID equals objectID,
	// or null; if one block is open in two tabs, the leftmost is returned.
	log.info("Calling getWorkspace");
	DclWorkspacePanel foundWorkspace = null;

	int tabCount = tabbedPaneWorkspace.getTabCount();

	for (int i = 0; i < tabCount; i++) {
	    DclWorkspacePanel workspace =
		    (DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(i);
	    EmcsObject cb = workspace.getCbObject();
	    if (objectID.equals(cb.getEmcsObjectID())) {
		foundWorkspace = workspace;
		break;
	    }
	}

	return foundWorkspace;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
	// Creates and wires the Swing components. Toolbar buttons and menu items share Action objects,
	// so enabling an action or changing its icon affects each control bound to it; labels are set
	// after setAction because setAction copies the action name into the text.
	dialogCbkChooser = new javax.swing.JDialog();
	chooserContent = new javax.swing.JPanel();
	panelb1 = new javax.swing.JPanel();
	panelb2 = new javax.swing.JPanel();
	buttonCancel = new javax.swing.JButton();
	buttonOK = new javax.swing.JButton();
	popUpTabMenu = new javax.swing.JPopupMenu();
	popUpMenuItemSave = new javax.swing.JMenuItem();
	// The four tab popup items start enabled only for users with cbEdit permission; updateState
	// later switches save, compile and revert again by mode.
	popUpMenuItemSave.setEnabled(
		Session.instance().getUserPerm().cbEdit ? true : false);
	popUpMenuItemCompile = new javax.swing.JMenuItem();
	popUpMenuItemCompile.setEnabled(
		Session.instance().getUserPerm().cbEdit ? true : false);
	popUpMenuItemRevert = new javax.swing.JMenuItem();
	popUpMenuItemRevert.setEnabled(
		Session.instance().getUserPerm().cbEdit ? true : false);
	popUpMenuItemClose = new javax.swing.JMenuItem();
	popUpMenuItemClose.setEnabled(
		Session.instance().getUserPerm().cbEdit ? true : false);
	popUpMessageAreaMenu = new javax.swing.JPopupMenu();
	menuItemClearMessageText = new javax.swing.JMenuItem();
	panelToolBar = new javax.swing.JPanel();
	toolBar = new javax.swing.JToolBar();
	buttonOpen = new javax.swing.JButton();
	buttonSave = new javax.swing.JButton();
	buttonSaveAndCompile = new javax.swing.JButton();
	buttonRevert = new javax.swing.JButton();
	buttonPrint = new javax.swing.JButton();
	buttonCut = new javax.swing.JButton();
	buttonCopy = new javax.swing.JButton();
	buttonPaste = new javax.swing.JButton();
	buttonUndo = new javax.swing.JButton();
	buttonRedo = new javax.swing.JButton();
	buttonFind = new javax.swing.JButton();
	buttonReplace = new javax.swing.JButton();
	buttonIncludeDepChk = new javax.swing.JButton();
	// Filled from the installed families and preselected to the current name; when that name is
	// not in the list the selection stays unchanged.
	comboFontName = new javax.swing.JComboBox<String>(availableFonts);
	comboFontName.setSelectedItem(dclEditorFontName);
	// Fixed list of sizes that includes the default 14, which gets selected; the combo is made
	// editable below so other sizes can be typed.
	comboFontSize = new javax.swing.JComboBox<String>(new String[] {"8",
	    "9", "10", "11", "12", "14", "16", "18", "20", "22"});
	comboFontSize.setSelectedItem(Integer.toString(dclEditorFontSize));

	jSeparator3 = new javax.swing.JSeparator();
	buttonStart = new javax.swing.JButton();
	buttonStop = new javax.swing.JButton();
	buttonPause = new javax.swing.JButton();
	buttonContinue = new javax.swing.JButton();
	buttonStepOver = new javax.swing.JButton();
	buttonStepInto = new javax.swing.JButton();
	splitPaneContent = new javax.swing.JSplitPane();
	tabbedPaneWorkspace = new javax.swing.JTabbedPane();
	scrollPaneMessage = new javax.swing.JScrollPane();
	textAreaMessage = new javax.swing.JTextArea();
	// Bold 12 point blue text for the message area, until the constructor replaces the font with
	// baseFont.
	textAreaMessage.setFont(new java.awt.Font("New Courier", 1, 12));
	textAreaMessage.setForeground(new java.awt.Color(0, 0, 255));
	panelBottom = new javax.swing.JPanel();
	menuMain = new javax.swing.JMenuBar();
	menuFile = new javax.swing.JMenu();
	menuItemOpen = new javax.swing.JMenuItem();
	menuItemClose = new javax.swing.JMenuItem();
	menuItemCloseAll = new javax.swing.JMenuItem();
	separatorFile1 = new javax.swing.JSeparator();
	menuItemSave = new javax.swing.JMenuItem();
	menuItemSaveAndCompile = new javax.swing.JMenuItem();
	separatorFile2 = new javax.swing.JSeparator();
	menuItemRevert = new javax.swing.JMenuItem();
	separatorFile3 = new javax.swing.JSeparator();
	menuItemPrint = new javax.swing.JMenuItem();
	menuItemProtect = new javax.swing.JMenuItem();
	separatorFile4 = new javax.swing.JSeparator();
	menuItemExit = new javax.swing.JMenuItem();
	menuEdit = new javax.swing.JMenu();
	menuItemUndo = new javax.swing.JMenuItem();
	menuItemRedo = new javax.swing.JMenuItem();
	separatorEdit1 = new javax.swing.JSeparator();
	menuItemCut = new javax.swing.JMenuItem();
	menuItemCopy = new javax.swing.JMenuItem();
	menuItemPaste = new javax.swing.JMenuItem();
	separatorEdit2 = new javax.swing.JSeparator();
	menuItemSelectAll = new javax.swing.JMenuItem();
	separatorEdit3 = new javax.swing.JSeparator();
	menuItemFind = new javax.swing.JMenuItem();
	menuItemReplace = new javax.swing.JMenuItem();
	separatorEdit4 = new javax.swing.JSeparator();
	menuItemIncludeDepChk = new javax.swing.JMenuItem();
	menuHelp = new javax.swing.JMenu();
	menuItemDCLManual = new javax.swing.JMenuItem();
	menuDebug = new javax.swing.JMenu();
	menuItemStart = new javax.swing.JMenuItem();
	menuItemStop = new javax.swing.JMenuItem();
	jSeparator1 = new javax.swing.JSeparator();
	menuItemPause = new javax.swing.JMenuItem();
	menuItemContinue = new javax.swing.JMenuItem();
	jSeparator2 = new javax.swing.JSeparator();
	menuItemStepOver = new javax.swing.JMenuItem();
	menuItemStepInto = new javax.swing.JMenuItem();

	chooserContent.setLayout(new java.awt.BorderLayout());

	dialogCbkChooser.getContentPane().add(chooserContent,
		java.awt.BorderLayout.CENTER);
	panelb1.setLayout(new java.awt.BorderLayout());

	buttonCancel.setMnemonic('C');
	panelb2.add(buttonCancel);

	buttonOK.setMnemonic('O');
	buttonOK.setText(bundle.getString("OK"));
	panelb2.add(buttonOK);

	panelb1.add(panelb2, java.awt.BorderLayout.EAST);

	dialogCbkChooser.getContentPane().add(panelb1,
		java.awt.BorderLayout.SOUTH);
	// The popup items reuse the same actions as the toolbar and File menu; setText afterwards
	// replaces the action name with the translated label.
	popUpMenuItemSave.setAction(saveAction);
	popUpMenuItemSave.setMnemonic('S');
	popUpMenuItemSave.setText(bundle.getString("Save"));
	popUpTabMenu.add(popUpMenuItemSave);
	popUpMenuItemCompile.setAction(saveAndCompileAction);
	popUpMenuItemCompile.setText(bundle.getString("Compile_And_Save"));
	popUpTabMenu.add(popUpMenuItemCompile);

	popUpMenuItemRevert.setAction(revertAction);
	popUpMenuItemRevert.setText(bundle.getString("Revert"));
	popUpTabMenu.add(popUpMenuItemRevert);

	popUpMenuItemClose.setAction(closeAction);
	popUpMenuItemClose.setText(bundle.getString("Close"));
	popUpTabMenu.add(popUpMenuItemClose);

	menuItemClearMessageText.setText(bundle.getString("Clear_Message_Area"));
	menuItemClearMessageText.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		messageTextClearAction(evt);
	    }
	});

	popUpMessageAreaMenu.add(menuItemClearMessageText);

	setClosable(true);
	setIconifiable(true);
	setMaximizable(true);
	setResizable(true);
	setToolTipText("");
	setPreferredSize(new java.awt.Dimension(1000, 100));
	// Only opening and closing matter here: they start and stop heartBeater, and the other frame
	// events are ignored.
	addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
	    public void internalFrameActivated(
		    javax.swing.event.InternalFrameEvent evt) {
	    }

	    public void internalFrameClosed(
		    javax.swing.event.InternalFrameEvent evt) {
		formInternalFrameClosed(evt);
	    }

	    public void internalFrameClosing(
		    javax.swing.event.InternalFrameEvent evt) {
	    }

	    public void internalFrameDeactivated(
		    javax.swing.event.InternalFrameEvent evt) {
	    }

	    public void internalFrameDeiconified(
		    javax.swing.event.InternalFrameEvent evt) {
	    }

	    public void internalFrameIconified(
		    javax.swing.event.InternalFrameEvent evt) {
	    }

	    public void internalFrameOpened(
		    javax.swing.event.InternalFrameEvent evt) {
		formInternalFrameOpened(evt);
	    }
	});

	panelToolBar.setLayout(new javax.swing.BoxLayout(panelToolBar,
		javax.swing.BoxLayout.LINE_AXIS));

	toolBar.setFloatable(false);
	buttonOpen.setAction(openAction);
	buttonOpen.setToolTipText(bundle.getString("Open_Existing_DCL_File_for_Edit"));
	// setAction copies the action name into the button text, so clearing it leaves an icon-only
	// button; each toolbar button below follows the same pattern.
	buttonOpen.setText(null);
	toolBar.add(buttonOpen);

	buttonSave.setAction(saveAction);
	buttonSave.setToolTipText(bundle.getString("Save_DCL_File_to_EMCS_Database"));
	buttonSave.setContentAreaFilled(false);
	buttonSave.setText(null);
	toolBar.add(buttonSave);

	buttonSaveAndCompile.setAction(saveAndCompileAction);
	buttonSaveAndCompile.setToolTipText(bundle.getString("Compile_And_Save"));
	buttonSaveAndCompile.setText(null);
	toolBar.add(buttonSaveAndCompile);

	buttonRevert.setAction(revertAction);
	buttonRevert.setToolTipText(bundle.getString("Revert_to_Previously_Compiled_DCL_Source"));
	buttonRevert.setText(null);
	toolBar.add(buttonRevert);

	buttonPrint.setAction(printAction);
	buttonPrint.setToolTipText(bundle.getString("Print_DCL_File"));
	buttonPrint.setText(null);
	toolBar.add(buttonPrint);

	buttonCut.setAction(cutAction);
	buttonCut.setToolTipText(bundle.getString("Cut"));
	buttonCut.setText(null);
	toolBar.add(buttonCut);

	buttonCopy.setAction(copyAction);
	buttonCopy.setToolTipText(bundle.getString("Copy"));
	buttonCopy.setText(null);
	toolBar.add(buttonCopy);

	buttonPaste.setAction(pasteAction);
	buttonPaste.setToolTipText(bundle.getString("Paste"));
	buttonPaste.setText(null);
	toolBar.add(buttonPaste);

	buttonUndo.setAction(undoAction);
	buttonUndo.setToolTipText(bundle.getString("Undo"));
	buttonUndo.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
	buttonUndo.setText(null);
	toolBar.add(buttonUndo);

	buttonRedo.setAction(redoAction);
	buttonRedo.setToolTipText(bundle.getString("Redo"));
	buttonRedo.setText(null);
	toolBar.add(buttonRedo);

	buttonFind.setAction(findAction);
	buttonFind.setToolTipText(bundle.getString("Find_Text"));
	buttonFind.setText(null);
	toolBar.add(buttonFind);

	buttonReplace.setAction(replaceAction);
	buttonReplace.setToolTipText(bundle.getString("Replace_Text"));
	buttonReplace.setText(null);
	toolBar.add(buttonReplace);

	buttonIncludeDepChk.setAction(includeDepChkAction);
	buttonIncludeDepChk.setToolTipText(bundle.getString("Perform_#Include_Dependency_Check"));
	buttonIncludeDepChk.setText(null);
	toolBar.add(buttonIncludeDepChk);

	// A maximum height of 32767 with a fixed width lets the toolbar size the combo vertically
	// while keeping it 100 pixels wide.
	comboFontName.setMaximumSize(new java.awt.Dimension(100, 32767));
	comboFontName.setPreferredSize(new java.awt.Dimension(100, 25));
	comboFontName.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		comboFontNameActionPerformed(evt);
	    }
	});

	toolBar.add(comboFontName);

	// Editable so any size can be typed; the text goes to comboFontSizeActionPerformed, which
	// ignores anything that does not parse as an integer.
	comboFontSize.setEditable(true);
	comboFontSize.setMaximumSize(new java.awt.Dimension(75, 32767));
	comboFontSize.setPreferredSize(new java.awt.Dimension(75, 25));
	comboFontSize.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		comboFontSizeActionPerformed(evt);
	    }
	});

	toolBar.add(comboFontSize);

	jSeparator3.setOrientation(javax.swing.SwingConstants.VERTICAL);
	jSeparator3.setMaximumSize(new java.awt.Dimension(15, 32767));
	toolBar.add(jSeparator3);

	buttonStart.setAction(startAction);
	buttonStart.setToolTipText(bundle.getString("Start_debugger_active_DCL_file"));
	buttonStart.setText(null);
	// The debug buttons are added hidden, like the Debug menu; updateState still enables and
	// disables them by mode.
	buttonStart.setVisible(false);
	toolBar.add(buttonStart);

	buttonStop.setAction(stopAction);
	buttonStop.setToolTipText(bundle.getString("Stop"));
	buttonStop.setText(null);
	buttonStop.setVisible(false);
	toolBar.add(buttonStop);

	buttonPause.setAction(pauseAction);
	buttonPause.setToolTipText(bundle.getString("Pause"));
	buttonPause.setText(null);
	buttonPause.setVisible(false);
	toolBar.add(buttonPause);

	buttonContinue.setAction(continueAction);
	buttonContinue.setToolTipText(bundle.getString("Continue"));
	buttonContinue.setText(null);
	buttonContinue.setVisible(false);
	toolBar.add(buttonContinue);

	buttonStepOver.setAction(stepOverAction);
	buttonStepOver.setToolTipText(bundle.getString("StepOver"));
	buttonStepOver.setText(null);
	buttonStepOver.setVisible(false);
	toolBar.add(buttonStepOver);

	buttonStepInto.setAction(stepIntoAction);
	buttonStepInto.setToolTipText(bundle.getString("StepInto"));
	buttonStepInto.setText(null);
	buttonStepInto.setVisible(false);
	toolBar.add(buttonStepInto);

	panelToolBar.add(toolBar);

	getContentPane().add(panelToolBar, java.awt.BorderLayout.NORTH);

	// Tabs on top, messages below; one-touch expansion lets the user collapse either side, and
	// setMesageAreaVisible reopens the bottom when a message is shown.
	splitPaneContent.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
	splitPaneContent.setOneTouchExpandable(true);
	splitPaneContent.setPreferredSize(new java.awt.Dimension(20, 26));

	tabbedPaneWorkspace.addMouseListener(new java.awt.event.MouseAdapter() {
	    public void mouseClicked(java.awt.event.MouseEvent evt) {
		tabbedPaneWorkspaceMouseClicked(evt);
	    }
	});
	// Each selection change, including those caused by adding or removing tabs, updates the title
	// and discards the search dialog.
	tabbedPaneWorkspace.addChangeListener(new javax.swing.event.ChangeListener() {
	    public void stateChanged(javax.swing.event.ChangeEvent evt) {
		tabbedPaneStateChange(evt);
	    }
	});

	splitPaneContent.setTopComponent(tabbedPaneWorkspace);

	scrollPaneMessage.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	textAreaMessage.setEditable(false);
	textAreaMessage.setTabSize(4);
	scrollPaneMessage.setViewportView(textAreaMessage);

	splitPaneContent.setBottomComponent(scrollPaneMessage);

	getContentPane().add(splitPaneContent, java.awt.BorderLayout.CENTER);

	panelBottom.setLayout(new java.awt.BorderLayout());

	getContentPane().add(panelBottom, java.awt.BorderLayout.SOUTH);

	menuFile.setMnemonic('F');
	// Loads the same bundle as the static field under a second name, so both give the same
	// strings.
	java.util.ResourceBundle bundle1 = java.util.ResourceBundle.getBundle(
		"edu/norrovo/bsm/jEMS/gui/DclEditorFrame");
	menuFile.setText(bundle1.getString("File"));
	menuItemOpen.setAction(openAction);
	menuItemOpen.setMnemonic('O');
	menuItemOpen.setText(bundle1.getString("Open"));
	menuFile.add(menuItemOpen);

	menuItemClose.setAction(closeAction);
	menuItemClose.setMnemonic('L');
	menuItemClose.setText(bundle1.getString("Close"));
	menuItemClose.setToolTipText(bundle1.getString("Close_Existing_File_w/o_Save"));
	menuFile.add(menuItemClose);

	menuItemCloseAll.setAction(closeAllAction);
	menuItemCloseAll.setMnemonic('A');
	menuItemCloseAll.setText(bundle1.getString("Close_All"));
	menuItemCloseAll.setToolTipText(bundle1.getString("Close_All_Files_w/o_Save"));
	menuFile.add(menuItemCloseAll);

	menuFile.add(separatorFile1);

	menuItemSave.setAction(saveAction);
	menuItemSave.setMnemonic('S');
	menuItemSave.setText(bundle1.getString("Save"));
	menuItemSave.setToolTipText(bundle1.getString("Save_DCL_File_to_EMCS_Database"));
	menuFile.add(menuItemSave);

	menuItemSaveAndCompile.setAction(saveAndCompileAction);
	menuItemSaveAndCompile.setMnemonic('C');
	menuItemSaveAndCompile.setText(bundle1.getString("Compile_And_Save"));
	menuItemSaveAndCompile.setToolTipText(bundle1.getString("Compile_And_Save"));
	menuFile.add(menuItemSaveAndCompile);

	menuFile.add(separatorFile2);

	menuItemRevert.setAction(revertAction);
	menuItemRevert.setMnemonic('R');
	menuItemRevert.setText(bundle1.getString("Revert"));
	menuItemRevert.setToolTipText(bundle1.getString("Revert_to_Previously_Compiled_DCL_Source"));
	menuFile.add(menuItemRevert);

	menuFile.add(separatorFile3);

	menuItemPrint.setAction(printAction);
	menuItemPrint.setMnemonic('P');
	menuItemPrint.setText(bundle1.getString("Print"));
	menuItemPrint.setToolTipText(bundle1.getString("Print_DCL_File"));
	menuFile.add(menuItemPrint);

	menuItemProtect.setAction(protectAction);
	menuItemProtect.setMnemonic('T');
	menuItemProtect.setText(bundle1.getString("Protect"));
	menuItemProtect.setToolTipText(bundle1.getString("Protect_the_source_from_future_view_or_overwrite"));
	menuFile.add(menuItemProtect);

	menuFile.add(separatorFile4);

	menuItemExit.setAction(exitAction);
	menuItemExit.setMnemonic('X');
	menuItemExit.setText(bundle1.getString("Exit"));
	menuItemExit.setToolTipText(bundle1.getString("Exit_DCL_Editor"));
	menuFile.add(menuItemExit);

	menuMain.add(menuFile);

	menuEdit.setMnemonic('E');
	menuEdit.setText(bundle1.getString("Edit"));
	menuItemUndo.setAction(undoAction);
	menuItemUndo.setText(bundle1.getString("Undo"));
	menuItemUndo.setToolTipText(bundle1.getString("Undo_Short_Desc"));
	menuEdit.add(menuItemUndo);

	menuItemRedo.setAction(redoAction);
	menuItemRedo.setText(bundle1.getString("Redo"));
	menuItemRedo.setToolTipText(bundle1.getString("Redo_Short_Desc"));
	menuEdit.add(menuItemRedo);

	menuEdit.add(separatorEdit1);

	menuItemCut.setAction(cutAction);
	menuItemCut.setText(bundle1.getString("Cut"));
	menuEdit.add(menuItemCut);

	menuItemCopy.setAction(copyAction);
	menuItemCopy.setText(bundle1.getString("Copy"));
	menuEdit.add(menuItemCopy);

	menuItemPaste.setAction(pasteAction);
	menuItemPaste.setText(bundle1.getString("Paste"));
	menuEdit.add(menuItemPaste);

	menuEdit.add(separatorEdit2);

	menuItemSelectAll.setAction(selectAllAction);
	menuItemSelectAll.setText(bundle1.getString("Select_All"));
	menuEdit.add(menuItemSelectAll);

	menuEdit.add(separatorEdit3);

	menuItemFind.setAction(findAction);
	menuItemFind.setText(bundle1.getString("Find"));
	menuEdit.add(menuItemFind);

	menuItemReplace.setAction(replaceAction);
	menuItemReplace.setText(bundle1.getString("Replace"));
	menuEdit.add(menuItemReplace);

	menuEdit.add(separatorEdit4);

	menuItemIncludeDepChk.setAction(includeDepChkAction);
	menuItemIncludeDepChk.setMnemonic('I');
	menuItemIncludeDepChk.setText(
		bundle1.getString("Perform_#Include_Dependency_Check"));
	menuEdit.add(menuItemIncludeDepChk);

	menuMain.add(menuEdit);

	menuHelp.setMnemonic('H');
	menuHelp.setText(bundle1.getString("Help"));
	menuItemDCLManual.setMnemonic('M');
	menuItemDCLManual.setText(bundle1.getString("DCL_Online_Manual"));
	menuItemDCLManual.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		menuItemDCLManualActionPerformed(evt);
	    }
	});

	menuHelp.add(menuItemDCLManual);

	menuMain.add(menuHelp);

	menuDebug.setText(bundle1.getString("Debug"));
	// The Debug menu is hidden and disabled from the start; its items stay bound to the debug
	// actions and updateState keeps their enabled state in step with the mode.
	menuDebug.setVisible(false);
	menuDebug.setEnabled(false);
	menuItemStart.setAction(startAction);
	menuItemStart.setText(bundle1.getString("Start"));
	menuItemStart.setToolTipText(
		bundle1.getString("Start_debug_session_with_current_control_block"));
	menuDebug.add(menuItemStart);

	menuItemStop.setAction(stopAction);
	menuItemStop.setText(bundle1.getString("Stop"));
	menuItemStop.setToolTipText(bundle1.getString("Stop"));
	menuDebug.add(menuItemStop);

	menuDebug.add(jSeparator1);

	menuItemPause.setAction(pauseAction);
	menuItemPause.setText(bundle1.getString("Pause"));
	menuItemPause.setToolTipText(
		bundle1.getString("Pause_execution_of_current_debug_session"));
	menuDebug.add(menuItemPause);

	menuItemContinue.setAction(continueAction);
	menuItemContinue.setText(bundle1.getString("Continue"));
	menuItemContinue.setToolTipText(
		bundle1.getString("Continue_execution_of_current_debug_session"));
	menuDebug.add(menuItemContinue);

	menuDebug.add(jSeparator2);

	menuItemStepOver.setAction(stepOverAction);
	menuItemStepOver.setText(bundle1.getString("StepOver"));
	menuItemStepOver.setToolTipText(bundle1.getString("StepOver"));
	menuDebug.add(menuItemStepOver);

	menuItemStepInto.setAction(stepIntoAction);
	menuItemStepInto.setText(bundle1.getString("StepInto"));
	menuItemStepInto.setToolTipText(bundle1.getString("StepInto"));
	menuDebug.add(menuItemStepInto);

	menuMain.add(menuDebug);

	setJMenuBar(menuMain);

	// pack sizes the frame to its preferred size; the constructor replaces that size after showing
	// the frame.
	pack();
    }

    private void messageTextClearAction(java.awt.event.ActionEvent evt) {
	log.info("Calling messageTextClearAction");
	textAreaMessage.setText("");
    }

    /**
     * Help menu handler; loadDCLManual opens the manual on a background thread.
     */
    private void menuItemDCLManualActionPerformed(
	    java.awt.event.ActionEvent evt) {
	log.info("Calling menuItemDCLManualActionPerformed");
	loadDCLManual();
    }

    private void comboControlKeyActionPerformed(java.awt.event.ActionEvent evt) {
	log.info("Calling comboControlKeyActionPerformed");
    }

    private void tabbedPaneWorkspaceMouseClicked(java.awt.event.MouseEvent evt) {
	log.info("Calling tabbedPaneWorkspaceMouseClicked");
	// Only right clicks open the tab popup, placed at the click point; its items act on whichever
	// tab is selected.
	if (SwingUtilities.isRightMouseButton(evt)) {
	    Point location = new Point(evt.getX(), evt.getY());
	    popUpTabMenu.show(evt.getComponent(), location.x, location.y);
	}
    }

    private void tabbedPaneStateChange(javax.swing.event.ChangeEvent evt) {
	log.info("Calling tabbedPaneStateChange");
	// The frame title gets the selected tab title in brackets, or "[ ... ]" once no tab is
	// selected.
	int activeIndex = tabbedPaneWorkspace.getSelectedIndex();

	if (activeIndex != -1) {
	    setTitle(FRAME_TITLE + " [ "
		    + tabbedPaneWorkspace.getTitleAt(activeIndex) + " ]");
	}
	else {
	    setTitle(FRAME_TITLE + " [ ... ]");
	}

	// The dialog was set up for the previous workspace, so it is dropped and the next Find or
	// Replace creates a new one for the current tab.
	if (searchReplaceDialog != null) {
	    searchReplaceDialog.dispose();
	    searchReplaceDialog = null;
	}
    }

    /**
     * Rebuilds the shared base font from the chosen family and the current size, applies it to the
     * message area and each open tab, then gives focus to the code pane of the last tab visited by
     * the loop.
     */
    private void comboFontNameActionPerformed(java.awt.event.ActionEvent evt) {
	log.info("Calling comboFontNameActionPerformed");
	// Get the new font name from the combo selector.
	dclEditorFontName = (String) comboFontName.getSelectedItem();

	DclWorkspacePanel workspace = null;
	baseFont = new Font(dclEditorFontName, Font.PLAIN, dclEditorFontSize);
	textAreaMessage.setFont(baseFont);

	// Update all open DCL panels.
	for (int i = 0; i < tabbedPaneWorkspace.getTabCount(); i++) {
	    workspace =
		    (DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(i);
	    workspace.updateFont(baseFont);
	}

	workspace.getCodeTextPane().requestFocus();
    }

    /**
     * Same flow as the font name handler: parse the size, rebuild baseFont, apply it to the
     * message area and every tab, then focus the last tab's code pane.
     */
    private void comboFontSizeActionPerformed(java.awt.event.ActionEvent evt) {
	log.info("Calling comboFontSizeActionPerformed");
	DclWorkspacePanel workspace = null;

	// Get the new font size from the combo selector.
	try {
	    // Typed text such as "12pt" fails to parse; the error is logged and the method returns
	    // with the previous size and fonts unchanged.
	    dclEditorFontSize = Integer.parseInt(
		    comboFontSize.getSelectedItem().toString());
	} catch (NumberFormatException ex) {
	    log.error("NumberFormatException caught", ex.getCause());
	    return;
	}

	baseFont = new Font(dclEditorFontName, Font.PLAIN, dclEditorFontSize);
	textAreaMessage.setFont(baseFont);

	// Update all open DCL panels.
	for (int i = 0; i < tabbedPaneWorkspace.getTabCount(); i++) {
	    workspace =
		    (DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(i);
	    workspace.updateFont(baseFont);
	}

	workspace.getCodeTextPane().requestFocus();
    }

    private void formInternalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
	heartBeater.startBeating();
    }

    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
	heartBeater.stopBeating();
    }

    // Set the maximum number of control blocks
    // allowed to be open at same time.
    public final int MAX_OPEN_CB = 10;

    // Used to set undo state flag on and off. Tells the
    // undoableEditHappened to acknowledge an undo event added
    // to the UndoManager.
    private boolean undoState = true;

    /**
     * Mode last applied by updateState, one of the constants below; the compile reply handler
     * checks it so the editor returns to EDIT only if nothing changed the mode while waiting.
     */
    private int editorState;

    /**
     * Modes accepted by updateState; DEBUG_PAUSE and DEBUG_EXEC are built on top of DEBUG_START,
     * and updateState ignores any other value.
     */
    public static final int NO_FILE_OPEN = 0;
    public static final int EDIT = 1;
    public static final int DEBUG_START = 2;
    public static final int DEBUG_PAUSE = 3;
    public static final int DEBUG_EXEC = 4;
    public static final int COMPILING = 5;

    /**
     * Built once per class from the bundle; the tab change handler appends the selected tab name
     * in brackets.
     */
    private static final String FRAME_TITLE =
	    "DCL " + bundle.getString("Editor");

    private boolean messageCollapsed = false;

    /**
     * Each action's name is also its dispatch key: actionPerformed switches on it, so renaming an
     * action without changing the matching case leaves its controls doing nothing.
     */
    private FileAction openAction = new FileAction("Open", IconList.ICON_OPEN);
    private FileAction closeAction = new FileAction("Close");
    private FileAction closeAllAction = new FileAction("CloseAll");
    private FileAction saveAction = new FileAction("Save", IconList.ICON_SAVE);
    private FileAction saveToDiskAction = new FileAction("SaveToDisk");
    private FileAction saveAndCompileAction = new FileAction("SaveAndCompile",
	    IconList.ICON_SAVE_AND_COMPILE);
    private FileAction revertAction = new FileAction("Revert",
	    IconList.ICON_REVERT);
    private FileAction printAction = new FileAction("Print",
	    IconList.ICON_PRINT_CODE);
    private FileAction protectAction = new FileAction("Protect", null);
    private FileAction exitAction = new FileAction("Exit");

    private UndoAction undoAction = new UndoAction("Undo", IconList.ICON_UNDO);
    private RedoAction redoAction = new RedoAction("Redo", IconList.ICON_REDO);
    protected EditAction cutAction = new EditAction("Cut", IconList.ICON_CUT);
    protected EditAction copyAction = new EditAction("Copy",
	    IconList.ICON_COPY);
    protected EditAction pasteAction = new EditAction("Paste",
	    IconList.ICON_PASTE);
    private EditAction selectAllAction = new EditAction("SelectAll",
	    IconList.ICON_SELECTALL);
    private EditAction findAction = new EditAction("Find",
	    IconList.ICON_FIND);
    private EditAction replaceAction = new EditAction("Replace",
	    IconList.ICON_REPLACE);
    /**
     * The name contains a space; EditAction builds its tooltip key by turning spaces into
     * underscores and dispatches on the full name as a prefix.
     */
    private EditAction includeDepChkAction = new EditAction(
	    "Dependency Check", IconList.ICON_DEPENDENCY_CHECK);

    /**
     * Each debug action is shared by a hidden toolbar button and an item in the hidden Debug menu.
     */
    private DebugAction startAction = new DebugAction("Start",
	    IconList.ICON_START_DEBUG);
    private DebugAction stopAction = new DebugAction("Stop",
	    IconList.ICON_STOP_DEBUG);
    private DebugAction pauseAction = new DebugAction("Pause",
	    IconList.ICON_PAUSE_DEBUG);
    private DebugAction continueAction = new DebugAction("Continue",
	    IconList.ICON_CONTINUE_DEBUG);
    private DebugAction stepOverAction = new DebugAction("StepOver",
	    IconList.ICON_STEP_OVER);
    private DebugAction stepIntoAction = new DebugAction("StepInto",
	    IconList.ICON_STEP_INTO);

    // Set up the fonts, editor defaults and the undo manager.
    private void initState() {
	// Must run before initComponents: it sets the defaults the font combos and base font are built
	// from and creates the undo manager used by undoableEditHappened and updateState.
	log.info("Calling initState");
	GraphicsEnvironment ge =
		GraphicsEnvironment.getLocalGraphicsEnvironment();
	availableFonts = ge.getAvailableFontFamilyNames();
	dclEditorFontSize = DEFAULT_FONT_SIZE;
	dclEditorFontName = DEFAULT_FONT_NAME;
	dclEditorTabSize = DEFAULT_TAB_SIZE;
	undoManager = new UndoManager();
	searchReplaceDialog = null;
    }

    // Set the tooltips and keyboard shortcuts of the actions.
    private void initActions() {
	// Adds tooltips and shortcuts to the action fields, which already exist because field
	// initialisers run before the constructor body; shortcuts use Ctrl, except Save and Compile on
	// F9 and Revert on F11.
	log.info("Calling initActions");
	openAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Open_Existing_DCL_File_for_Edit"));
	openAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
	closeAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Close_Current_DCL_File"));
	closeAllAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Close_All_Open_DCL_Files"));
	saveAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Save_DCL_File_to_EMCS_Database"));
	saveAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
	saveAndCompileAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Save,_Compile,_Download"));
	saveAndCompileAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
	revertAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Revert_to_Previously_Compiled_DCL_Source"));
	revertAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
	printAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Print_DCL_File"));
	printAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
	exitAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Exit_DCL_Editor"));
	undoAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Undo_Last_Action"));
	undoAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
	redoAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Redo_Last_Action"));
	redoAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
	cutAction.putValue(Action.SHORT_DESCRIPTION, bundle.getString("Cut"));
	cutAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
	copyAction.putValue(Action.SHORT_DESCRIPTION, bundle.getString("Copy"));
	copyAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
	pasteAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Paste"));
	pasteAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
	selectAllAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Select_All"));
	selectAllAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
	findAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Find_Text"));
	findAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
	replaceAction.putValue(Action.SHORT_DESCRIPTION,
		bundle.getString("Replace_Text"));
	replaceAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
    }

    /**
     * Handles the File menu and its toolbar and popup copies; the action name picks the branch,
     * and an unknown name does nothing.
     */
    class FileAction extends AbstractAction {
	private static final long serialVersionUID = 1453935092589812708L;

	FileAction(String name) {
	    super(name);
	    log.info("Calling FileAction");
	}

	FileAction(String name, Icon icon) {
	    super(name, icon);
	    log.info("Calling FileAction");
	}

	public void actionPerformed(ActionEvent e) {
	    log.info("Calling actionPerformed");
	    // The branch is chosen by the action's own name value, not by the event's command string.
	    String name = (String) getValue("Name");

	    switch (name) {
	    case "Open":
		Point selectorLocation;

		// The object selector opens near whichever control was used: the Open button when it fired
		// the event, otherwise the File menu.
		if (e.getSource() == dclEditor.buttonOpen) {
		    selectorLocation = dclEditor.buttonOpen.getLocationOnScreen();
		}
		else {
		    selectorLocation = dclEditor.menuFile.getLocationOnScreen();
		}

		// The chosen object goes to open, which checks its type again and requests the source from
		// the server.
		ObjectSelectorDialog.instance(selectorLocation,
			Protocol.OBJ_CBK, new ObjectSelectorCallback() {
		    public void callBackAction(EmcsObject object) {
			open(object, false);
		    }
		});
		break;
	    case "Close":
		close();
		break;
	    case "CloseAll":
		closeAll();
		break;
	    case "Save":
		save();
		break;
	    case "SaveAndCompile":
		saveAndCompile();
		break;
	    case "Revert":
		revert();
		break;
	    case "Print":
		// Printing runs on its own thread because printCode shows the page dialog and waits for
		// the print job, which would otherwise block the event thread.
		Thread printThread = new Thread() {
		    public void run() {
			printCode();
		    }
		};
		printThread.start();
		break;
	    case "Protect":
		protect();
		break;
	    // Exit disposes the frame only when closeAll returned true. A cancel keeps it open.
	    case "Exit":
		if (closeAll()) {
		    dclEditor.dispose();
		}
		break;
	    default:
		break;
	    }// switch
	}

	/**
	 * Protecting sets protectSource and then saves and compiles. The flag is reset afterwards, so
	 * later saves or compiles from this frame do not add the marker.
	 */
	private void protect() {
	    // saveAndCompile reads protectSource while building the code string, before it returns, so
	    // the marker is already in the packet when the flag is cleared; its reply handler does not
	    // read the flag.
	    log.info("Calling protect");
	    protectSource = true;
	    saveAndCompile();
	    protectSource = false;

	}
    }

    /**
     * Editing commands on the selected tab's code pane; with no tab selected they return without
     * effect, and the branch is picked by the start of the action name.
     */
    protected class EditAction extends AbstractAction {
	private static final long serialVersionUID = 1512003496211316885L;

	EditAction(String name) {
	    super(name);
	    log.info("Calling EditAction");
	}

	EditAction(String name, Icon icon) {
	    super(name, icon);
	    log.info("Calling EditAction");
	    // Actions built with an icon take their tooltip from the bundle with spaces turned into
	    // underscores, so "Dependency Check" looks up "Dependency_Check"; initActions later
	    // replaces this tooltip for six of the seven edit actions.
	    putValue(SHORT_DESCRIPTION, bundle.getString(name.replaceAll(" ",
		    "_")));
	}

	public void actionPerformed(ActionEvent e) {
	    log.info("Calling actionPerformed");
	    String name = (String) getValue("Name");
	    DclWorkspacePanel activeWorkspace = (DclWorkspacePanel) dclEditor.tabbedPaneWorkspace
		    .getSelectedComponent();

	    if (activeWorkspace == null) {
		return;
	    }

	    // None of the names is a prefix of another, so the order of these startsWith tests does
	    // not change which branch runs.
	    if (name.startsWith("Cut")) {
		activeWorkspace.getCodeTextPane().cut();
	    }
	    else if (name.startsWith("Copy")) {
		activeWorkspace.getCodeTextPane().copy();
	    }
	    else if (name.startsWith("Paste")) {
		activeWorkspace.getCodeTextPane().paste();
	    }
	    else if (name.startsWith("SelectAll")) {
		// A text component shows its selection only while focused, so focus moves to the code pane
		// before selecting.
		activeWorkspace.getCodeTextPane().requestFocus();
		activeWorkspace.getCodeTextPane().selectAll();
	    }
	    else if (name.startsWith("Find")) {
		// Find opens the dialog in mode 0 and Replace below in mode 1; an existing dialog is
		// reinitialised with the current workspace instead of a second one being created.
		if (searchReplaceDialog == null) {
		    searchReplaceDialog = new SearchReplaceDialog(
			    0, activeWorkspace);
		}
		else {
		    searchReplaceDialog.initialize(0,
			    activeWorkspace);
		}
	    }
	    else if (name.startsWith("Replace")) {
		if (searchReplaceDialog == null) {
		    searchReplaceDialog = new SearchReplaceDialog(
			    1, activeWorkspace);
		}
		else {
		    searchReplaceDialog.initialize(
			    1, activeWorkspace);
		}
	    }
	    else if (name.startsWith("Dependency Check")) {
		// The dependency check frame is given the result of clone() rather than the workspace's
		// own object.
		EmcsObject cbObject = activeWorkspace.getCbObject().clone();
		new IncludeDepChkFrame(cbObject);
	    }
	}

    }

    /**
     * Debug commands for the selected tab; each branch changes the tab icon, the layout or the
     * mode around its call to the debugger.
     */
    class DebugAction extends AbstractAction {
	private static final long serialVersionUID = 5314366024549635210L;

	DebugAction(String name) {
	    super(name);
	    log.info("Calling DebugAction");
	}

	DebugAction(String name, Icon icon) {
	    super(name, icon);
	    log.info("Calling DebugAction");
	}

	public void actionPerformed(ActionEvent e) {
	    log.info("Calling actionPerformed");
	    String name = (String) getValue("Name");

	    switch (name) {
	    // Start remembers the selected tab in debugTabIndex; the icon, layout and mode change only
	    // when debugger.startDebug returns true, otherwise the editor stays as it was.
	    case "Start":
		// Pop up message area.
		setMesageAreaVisible();

		// Get the selected tab.
		debugTabIndex = tabbedPaneWorkspace.getSelectedIndex();
		DclWorkspacePanel workspace = (DclWorkspacePanel) tabbedPaneWorkspace
		.getComponent(debugTabIndex);

		// Try to start the debugger panel.
		if (debugger.startDebug(workspace)) {
		    // Set the start icon on the tab component.
		    tabbedPaneWorkspace.setIconAt(debugTabIndex,
			    (Icon) startAction.getValue("SmallIcon"));
		    // Disable editing on the active workspace.
		    workspace.getCodeTextPane().setEditable(false);

		    // The content split moves into a new horizontal split with the debugger panel on its
		    // left; a component has one parent, so it is removed from the content pane first.
		    getContentPane().remove(splitPaneContent);
		    JSplitPane splitPaneDebugger = new JSplitPane();
		    splitPaneDebugger
		    .setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		    splitPaneDebugger.setLeftComponent(
			    debugger.getDebuggerPanel());
		    splitPaneDebugger.setRightComponent(splitPaneContent);
		    getContentPane().add(splitPaneDebugger, BorderLayout.CENTER);

		    // The debugger panel gets a quarter of the frame width, 200 pixels for an 800 pixel
		    // frame; validate then lays out the new hierarchy.
		    double dividerLoc = 0.25 * getWidth();
		    splitPaneDebugger.setDividerLocation((int) dividerLoc);

		    validate();

		    updateState(DEBUG_START);
		}
		break;
	    case "Stop":
		// The run thread ends first: it updates the variable tree that is taken down here.
		debugger.stopDebug();
		// Stop uses the index saved by Start, Pause or Continue, not the current selection, to
		// clear the icon and unlock editing.
		tabbedPaneWorkspace.setIconAt(debugTabIndex, null);

		// The content pane is rebuilt from nothing, which drops the debugger split and puts the
		// toolbar and content split back in place.
		getContentPane().removeAll();
		getContentPane().add(panelToolBar, BorderLayout.NORTH);
		getContentPane().add(splitPaneContent, BorderLayout.CENTER);
		validate();

		// Set editing of active panel.
		DclWorkspacePanel panel = (DclWorkspacePanel) tabbedPaneWorkspace
		.getComponent(debugTabIndex);
		panel.getCodeTextPane().setEditable(true);

		updateState(EDIT);

		break;
	    case "Pause":
		// Pause the debug session.
		debugTabIndex = tabbedPaneWorkspace.getSelectedIndex();
		// Pause and Continue reread the selected tab into debugTabIndex and mark it with the pause
		// or start icon.
		tabbedPaneWorkspace.setIconAt(debugTabIndex,
			(Icon) pauseAction.getValue("SmallIcon"));

		updateState(DEBUG_PAUSE);
		debugger.pauseDebugger();
		break;
	    case "Continue":
		// Continue the debug session.
		debugTabIndex = tabbedPaneWorkspace.getSelectedIndex();
		tabbedPaneWorkspace.setIconAt(debugTabIndex,
			(Icon) startAction.getValue("SmallIcon"));

		updateState(DEBUG_START);
		debugger.continueDebug();
		break;
	    case "StepOver":
		// Step sets DEBUG_EXEC before calling the debugger, which leaves Stop as the only enabled
		// debug control.
		updateState(DEBUG_EXEC);
		debugger.step();
		break;
	    case "StepInto":
	    default:
		break;
	    }
	}
    }

    /**
     * Requests one control block's source from the server and builds a tab for it when the reply
     * arrives; the method returns once the request is sent, and the tab is added later on a parser
     * thread. revertFlag adds one attribute to the request and is set by revert.
     */
    private void open(EmcsObject cb, boolean revertFlag) {
	log.info("Calling open");
	EmcsObject cbObject = cb.clone();
	// Only objects of type OBJ_CBK are read; anything else gets an error dialog and no request.
	if (cbObject.getEmcsObjectType() != Protocol.OBJ_CBK) {
	    ErrorDialog.showErrorMessage("Selected object is not a Control Block.");
	    return;
	}

	// Add the attributes to request.
	cbObject.addSimpleAtt((short) 9, (short) 2,
		cbObject.getEmcsObjectID().toString());
	// Attribute 68 is requested empty and read back from the parsed reply as the text placed in
	// the workspace.
	cbObject.addSimpleAtt((short) 68, (short) 0);
	// For a revert, attribute 72 is added with the value "1"; otherwise the request matches a
	// normal open.
	if (revertFlag) {
	    cbObject.addSimpleAtt((short) 72,
		    (short) 33, new Short((short) 1).toString());
	}

	Packet req;
	try {
	    // If the packet cannot be built, the failure is only logged and nothing is opened.
	    req = cbObject.createPacket(Protocol.CB_READ);
	} catch (EmcsObject.EmcsObjectException e) {
	    log.error("EmcsObjectException caught", e.getCause());
	    return;
	}
	// Control block reads and writes are addressed to the session's component manager ID.
	req.to = Session.instance().compMgrID;

	Session.instance().sendPacket(req, new ResponseHandler() {
	    Packet responsePacket;

	    public void handleResponse(Packet packet) {
		// The reply is cloned into a field of the handler, and the parser thread reads that field.
		responsePacket = (Packet) packet.clone();

		Thread parseRunner = new Thread() {
		    public void run() {
			// Only a reply with cmd 45 is parsed; any other reply goes to ErrorDialog, and a parse
			// failure shows "Bad packet" and abandons the open.
			if (responsePacket.cmd == 45) {
			    try {
				cbObject.parsePacket(responsePacket);
			    } catch (EmcsObject.EmcsObjectException e) {
				ErrorDialog.showErrorMessage("Bad packet");
				log.error("EmcsObjectException caught",
					e.getCause());
				return;// out of run() if parse error
			    }

			    // Get source code from parsed EMCSObject
			    String sourceCode = cbObject.getSimpleAttribute(
				    (short) 68);

			    // Create work space to display the source
			    // code.
			    DclWorkspacePanel workspace =
				    new DclWorkspacePanel(dclEditor, cbObject);

			    // Create the acronym to show as tab title and set
			    // the tab.
			    String cbName =
				    cbObject.getEmcsAcronym().getBuildingName()
				    + "." + cbObject.getEmcsAcronym()
				    .getSystemName()
				    + "."
				    + cbObject.getEmcsAcronym()
				    .getSubsystemName()
				    + "."
				    + cbObject
				    .getEmcsAcronym().getObjectName();

			    // The new tab takes the editor's current font name and size; its title joins the
			    // acronym's building, system, subsystem and object names with dots, as in A.B.C.D.
			    workspace.updateFont(new Font(
				    dclEditorFontName, Font.PLAIN,
				    dclEditorFontSize));

			    try {
				workspace.setCode(sourceCode);
				workspace.setModifiedState(false);
				// Users with cbEdit get an editable tab that reports edits to this frame and
				// becomes selected; others get a tab titled with " (Read Only)" that is neither
				// registered for undo nor selected, and the editor goes to NO_FILE_OPEN.
				if (Session.instance()
					.getUserPerm().cbEdit) {
				    updateState(EDIT);
				    tabbedPaneWorkspace.add(cbName,
					    workspace);
				    // The listener is registered after setCode and setModifiedState(false), so
				    // loading the text creates no undo entries and does not count as an unsaved
				    // change.
				    workspace.getCodeDocument()
				    .addUndoableEditListener(dclEditor);

				    // Set modified state of this
				    // workspace to false.
				    workspace.setModifiedState(false);

				    // Set active tab to new tab.
				    tabbedPaneWorkspace.
				    setSelectedComponent(
					    workspace);
				}
				else {
				    updateState(NO_FILE_OPEN);
				    tabbedPaneWorkspace.add(
					    cbName + " (Read Only)",
					    workspace);
				}
			    } catch (SecurityException e) {
				ErrorDialog.showErrorMessage("Unable to open " + cbName
					+ ".  It is a protected control block");
				log.error("SecurityException caught",
					e.getCause());
				// A SecurityException while loading is reported as a protected block, and the
				// frame closes if no tab is left.
				if (0 == tabbedPaneWorkspace.getTabCount()) {
				    dispose();
				}
			    }
			}
			else {
			    ErrorDialog.showErrorMessage(responsePacket);
			}
		    }// run
		};
		// Parsing and building the tab run on a minimum-priority thread, so handleResponse returns
		// at once.
		parseRunner.setPriority(Thread.MIN_PRIORITY);
		parseRunner.start();

	    }
	});

    }

    /**
     * Read-only variant used when a compiler message names a block not open here: no type check
     * and no permission branch, the tab is added before its code is set, and editing is turned off
     * afterwards.
     */
    private void openReadOnly(EmcsObject cb) {
	log.info("Calling openReadOnly");
	EmcsObject cbObject = cb.clone();

	// Add the attributes to request.
	cbObject.addSimpleAtt((short) 9, (short) 2,
		cbObject.getEmcsObjectID().toString());
	cbObject.addSimpleAtt((short) 68, (short) 0);

	Packet req;
	try {
	    req = cbObject.createPacket(Protocol.CB_READ);
	} catch (EmcsObject.EmcsObjectException e) {
	    log.error("EmcsObjectException caught", e.getCause());
	    return;
	}
	req.to = Session.instance().compMgrID;

	Session.instance().sendPacket(req, new ResponseHandler() {
	    Packet responsePacket;

	    public void handleResponse(Packet packet) {
		log.info("Calling handleResponse");
		responsePacket = (Packet) packet.clone();

		Thread parseRunner = new Thread() {
		    public void run() {
			if (responsePacket.cmd == 45) {
			    try {
				cbObject.parsePacket(responsePacket);
			    } catch (EmcsObject.EmcsObjectException e) {
				log.error("EmcsObjectException caught",
					e.getCause());
				ErrorDialog.showErrorMessage("Bad packet");
				return;// out of run() if parse error
			    }

			    // Get source code from parsed EMCSObject
			    String sourceCode = cbObject.getSimpleAttribute(
				    (short) 68);

			    // Create work space to display the source
			    // code.
			    DclWorkspacePanel workspace =
				    new DclWorkspacePanel(dclEditor, cbObject);

			    // Create the acronym to show as tab title and set
			    // the tab.
			    String cbName =
				    cbObject.getEmcsAcronym().getBuildingName()
				    + "." + cbObject.getEmcsAcronym()
				    .getSystemName()
				    + "."
				    + cbObject.getEmcsAcronym()
				    .getSubsystemName()
				    + "."
				    + cbObject
				    .getEmcsAcronym().getObjectName();

			    // Add DclWorkspacePanel object to JTabbedPane and
			    // set it to active tab.
			    tabbedPaneWorkspace.add(cbName, workspace);

			    workspace.updateFont(new Font(
				    dclEditorFontName, Font.PLAIN,
				    dclEditorFontSize));

			    workspace.setCode(sourceCode);
			    workspace.setModifiedState(false);
			    // The frame is registered for undo here too, although the workspace is then made
			    // non-editable.
			    workspace.getCodeDocument().addUndoableEditListener(
				    dclEditor);

			    // Set modified state of this workspace
			    // to false.
			    workspace.setModifiedState(false);

			    // Disable editing.
			    workspace.setEditable(false);

			    // Set active tab to new tab.
			    tabbedPaneWorkspace.setSelectedComponent(workspace);

			}
			else {
			    ErrorDialog.showErrorMessage(responsePacket);
			}
		    }// run
		};
		parseRunner.setPriority(Thread.MIN_PRIORITY);
		parseRunner.start();

	    }
	});

    }

    /**
     * Closes the selected tab, first asking whether to save when it has changes and the user has
     * cbEdit; without that permission a modified tab closes without asking.
     */
    private void close() {
	log.info("Calling close");
	// Closes active tab.
	int activeTab = tabbedPaneWorkspace.getSelectedIndex();
	if (activeTab == -1) {// no tabs open
	    ErrorDialog.showErrorMessage("No DCL editor workspace is currently open");
	    return;
	}

	DclWorkspacePanel activeWorkspace = (DclWorkspacePanel) tabbedPaneWorkspace
		.getComponentAt(activeTab);

	if (activeWorkspace.getModifiedState()
		&& Session.instance().getUserPerm().cbEdit) {
	    String prompt = "Save Changes to: "
		    + activeWorkspace.getCbObject().getEmcsAcronym()
		    .toString();
	    int choice = JOptionPane.showConfirmDialog(
		    JemsMDI.instance(), prompt, "DCL Editor",
		    JOptionPane.YES_NO_CANCEL_OPTION,
		    JOptionPane.QUESTION_MESSAGE);
	    switch (choice) {
	    case JOptionPane.YES_OPTION:
		// save reads the text and sends the request before returning, so the tab can be closed at
		// once while the reply is still pending.
		save();
		activeWorkspace.close();
		tabbedPaneWorkspace.remove(activeTab);
		break;
	    case JOptionPane.NO_OPTION:
		activeWorkspace.close();
		tabbedPaneWorkspace.remove(activeTab);
		break;
	    // Cancel, and closing the dialog through the default branch, keep the tab open and
	    // unchanged.
	    case JOptionPane.CANCEL_OPTION:
	    default:
		break;
	    }
	}
	else {
	    activeWorkspace.close();
	    tabbedPaneWorkspace.remove(activeTab);
	}

	// Removing the last tab returns the editor to NO_FILE_OPEN, which turns off the controls that
	// need an open file.
	if (tabbedPaneWorkspace.getTabCount() == 0) {
	    updateState(NO_FILE_OPEN);
	}

    }

    /**
     * Closes every tab, asking once about all modified ones. Returns true when the tabs were
     * closed and false when the user cancelled; the veto listener and the Exit action depend on
     * that value.
     */
    private boolean closeAll() {
	log.info("Calling closeAll");
	int tabCount = tabbedPaneWorkspace.getTabCount();
	boolean modifiedFlag = false;
	String modifiedNames = "";
	boolean close = false;

	// Check if any of the editors have unsaved changes.
	for (int i = 0; i < tabCount; i++) {
	    DclWorkspacePanel workspace =
		    (DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(i);
	    if (workspace.getModifiedState()) {
		modifiedFlag = true;
		// Titles of the modified tabs, one per line, so with two modified tabs the prompt lists
		// both titles under "Save Changes to: ".
		modifiedNames += tabbedPaneWorkspace.getTitleAt(i) + "\n";
	    }
	}

	// As in close, a user without cbEdit is not asked and modified tabs are closed without saving.
	if (modifiedFlag && Session.instance().getUserPerm().cbEdit) {
	    String prompt = "Save Changes to: " + modifiedNames;
	    int choice = JOptionPane.showConfirmDialog(
		    JemsMDI.instance(), prompt, "DCL Editor",
		    JOptionPane.YES_NO_CANCEL_OPTION,
		    JOptionPane.QUESTION_MESSAGE);
	    switch (choice) {
	    case JOptionPane.YES_OPTION:
		// Save the editors with changes.
		for (int i = 0; i < tabCount; i++) {
		    DclWorkspacePanel workspace =
			    (DclWorkspacePanel) tabbedPaneWorkspace
			    .getComponentAt(i);
		    if (workspace.getModifiedState()) {
			// save works on the selected tab, so each modified tab is selected before it is saved.
			tabbedPaneWorkspace.setSelectedIndex(i);
			save();
			workspace.close();
		    }
		}
		// Tabs are removed after the loop so the indices stay valid while it runs.
		tabbedPaneWorkspace.removeAll();
		close = true;
		break;
	    case JOptionPane.NO_OPTION:
		// Close All files and keep database unchanged.
		for (int i = 0; i < tabCount; i++) {
		    DclWorkspacePanel workspace =
			    (DclWorkspacePanel) tabbedPaneWorkspace
			    .getComponentAt(i);
		    workspace.close();
		}
		tabbedPaneWorkspace.removeAll();
		close = true;
		break;
	    case JOptionPane.CANCEL_OPTION:
		// Do nothing.
		close = false;
		break;
	    // Closing the dialog without a choice lands here and, like Cancel, leaves close false.
	    default:
		break;
	    }

	}
	else {
	    // Nothing changed so ok to close all
	    for (int i = 0; i < tabCount; i++) {
		DclWorkspacePanel workspace =
			(DclWorkspacePanel) tabbedPaneWorkspace
			.getComponentAt(i);
		workspace.close();
	    }
	    tabbedPaneWorkspace.removeAll();
	    close = true;
	}

	// The mode changes only when the tabs were actually closed.
	if (close) {
	    updateState(NO_FILE_OPEN);
	}

	return close;
    }

    /**
     * Writes the selected tab's text to the server without compiling. The text and request are
     * built before returning; the reply later clears the tab's modified state and shows a success
     * line, or opens an error dialog.
     */
    private void save() {
	log.info("Calling save");
	setMesageAreaVisible();
	int activeTab = tabbedPaneWorkspace.getSelectedIndex();
	if (activeTab == -1) {// No tabs open
	    ErrorDialog.showErrorMessage("No DCL editor workspace is currently open");
	    return;
	}

	// Get the workspace of the active tab.
	final DclWorkspacePanel activeWorkspace =
		(DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(activeTab);
	final EmcsObject cbObject = activeWorkspace.getCbObject().clone();

	// Write the contents of the work space to
	// this object.
	String code = activeWorkspace.getCodeTextPane().getText();
	// Leading "~" characters are stripped, then one is put back only while protectSource is set:
	// "~~code" saves as "code", or as "~code" while protecting.
	while (code.startsWith("~")) {
	    code = code.substring(1);
	}
	if (protectSource) {
	    code = "~" + code;
	}

	// Send the packet.
	Packet packet;
	// The status line is written only while the session reports a login.
	if (Session.instance().isLoggedIn()) {
	    textAreaMessage.setText("Saving DCL source code in EMCS Database"
		    + "\n");
	}

	// Add the attributes to save.
	cbObject.addSimpleAtt((short) 9, (short) 2,
		cbObject.getEmcsObjectID().toString());
	cbObject.addSimpleAtt((short) 68, (short) 0,
		code);
	// Attribute 71 carries "0" for a plain save; saveAndCompile sends "1" and also requests
	// attribute 78.
	cbObject.addSimpleAtt((short) 71,
		(short) 33, new Short((short) 0).toString());
	packet = new Packet();
	try {
	    packet = cbObject.createPacket(Protocol.CB_WRITE);
	} catch (EmcsObject.EmcsObjectException e) {
	    log.error("EmcsObject.EmcsObjectException caught",
		    e.getCause());
	}
	packet.to = Session.instance().compMgrID;
	Session.instance().sendPacket(packet, new ResponseHandler() {
	    public void handleResponse(Packet packet) {
		// cmd 47 is the only reply treated as success; the workspace is a final local, so the
		// reply updates the tab that was saved even if another tab is selected by then.
		if (packet.cmd == 47) {
		    // Set modified state of this workspace to false
		    activeWorkspace.setModifiedState(false);
		    textAreaMessage.setText(
			    "DCL source code saved successfully in EMCS database"
			    + "\n");
		}
		else {
		    ErrorDialog.showErrorMessage(packet);
		}
	    }
	});

    }

    /**
     * Same text handling as save, but the editor enters COMPILING, a waiting animation runs in the
     * message area and the reply carries compiler output in attribute 78. Output without "ERROR"
     * leads to a follow-up query for the compiled code size.
     */
    private void saveAndCompile() {
	log.info("Calling saveAndCompile");
	setMesageAreaVisible();
	int activeTab = tabbedPaneWorkspace.getSelectedIndex();
	if (activeTab == -1) {// No tabs open
	    ErrorDialog.showErrorMessage("No DCL editor workspace is currently open");
	    return;
	}

	// Get the workspace of the active tab.
	final DclWorkspacePanel activeWorkspace =
		(DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(activeTab);
	final EmcsObject cbObject = activeWorkspace.getCbObject().clone();

	// Write the contents of the work space to
	// this object.
	String code = activeWorkspace.getCodeTextPane().getText();
	while (code.startsWith("~")) {
	    code = code.substring(1);
	}

	if (protectSource) {
	    code = "~" + code;
	}

	// Update state to compiling.
	updateState(COMPILING);

	// Send the packet.
	Packet packet;
	if (Session.instance().isLoggedIn()) {
	    textAreaMessage.setText(
		    "Saving and Compiling DCL Source Code.. Please Wait!"
		    + "\n");
	}
	// Set text dots to indicate we're working.
	waitingDots = new WaitingDots(textAreaMessage);

	// Add the attributes to save and compile.
	cbObject.addSimpleAtt((short) 9, (short) 2,
		cbObject.getEmcsObjectID().toString());
	cbObject.addSimpleAtt((short) 68, (short) 0,
		code);
	// Attribute 71 is "1" here, and attribute 78 is requested empty so the reply can fill it with
	// the compiler message.
	cbObject.addSimpleAtt((short) 71,
		(short) 33, new Short((short) 1).toString());
	cbObject.addSimpleAtt((short) 78, (short) 0);
	packet = new Packet();

	try {
	    packet = cbObject.createPacket(Protocol.CB_WRITE);
	} catch (EmcsObject.EmcsObjectException e) {
	    log.error("EmcsObjectException caught", e.getCause());
	}
	packet.to = Session.instance().compMgrID;
	Session.instance().sendPacket(packet, new ResponseHandler() {
	    public void handleResponse(Packet packet) {

		// The animation is stopped for every reply, successful or not.
		waitingDots.stopRunning();
		// The mode returns to EDIT only if it is still COMPILING, so a mode change made while
		// waiting is kept.
		if (editorState == COMPILING) {
		    updateState(EDIT);
		}

		if (packet.cmd == 47) {
		    try {
			cbObject.parsePacket(packet);
		    } catch (EmcsObject.EmcsObjectException e) {
			ErrorDialog.showErrorMessage("Bad packet");
			log.error("EmcsObjectException caught", e.getCause());
			return;// out of handleResponse() if parse error
		    }
		    // The text of attribute 78 from the parsed reply replaces the message area contents.
		    String message = cbObject.getSimpleAttribute((short) 78);
		    // Set modified state of this workspace to false
		    activeWorkspace.setModifiedState(false);
		    textAreaMessage.setText(message);

		    // Check if message contains the keyword ERROR.
		    Pattern errorWarningPattern = Pattern.compile("ERROR");
		    // The match is case sensitive and finds "ERROR" anywhere in the text; only output
		    // without it triggers getSCodeSize.
		    Matcher errorWarningMatcher =
			    errorWarningPattern.matcher(message);
		    if (!errorWarningMatcher.find()) {
			getSCodeSize(cbObject);
		    }
		}
		else {
		    ErrorDialog.showErrorMessage(packet);
		}
	    }
	});

    }

    /**
     * Asks the database manager, through an SQL proxy session, for the compiled code size of the
     * given block and appends the result to the message area; errors other than a downed database
     * process open an error dialog.
     */
    private void getSCodeSize(final EmcsObject cb) {
	log.info("Calling getSCodeSize");
	Packet req = new Packet();
	// The query is built from the top, middle and bottom parts of the object ID.
	String sql = SQLFormatterManager.instance().createGetSCodeSizeQuery(
		cb.getEmcsObjectID().getObjIdTop(),
		cb.getEmcsObjectID().getObjIdMiddle(),
		cb.getEmcsObjectID().getObjIdBottom());
	req.putAttribute(AttributeTags.makeTriple((short) 64));
	req.putSTRING(sql);
	// SQL reads go to a clone of the database manager ID.
	req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
	req.cmd = Protocol.SQL_READ;

	new SQLProxySession().sendPacket(req, new ResponseHandler() {

	    public void handleResponse(Packet packet) {
		log.info("Calling handleResponse");
		String sizeMessage = new String();
		int size = 0;

		// A reply with cmd 109 is read strictly in order: attribute tag 65, then a triple tag that
		// must be 66, then data tag 0, then the size string. Each read consumes bytes, so the
		// order cannot change, and any mismatch stops reading and shows an error dialog.
		if (packet.cmd == 109) {
		    short aTag;// attribute tag
		    aTag = packet.getINT8U();
		    if (aTag == 65) {
			aTag = packet.getINT8U();
			aTag = AttributeTags.readTriple(aTag);
			if (aTag == 66) {
			    short dTag = packet.getINT8U();
			    if (dTag == 0) {
				sizeMessage = "\n--> S-CODE SIZE = ";
				// With a size string of "2048" the message area gains the line "--> S-CODE SIZE =
				// 2048 BYTES <--".
				sizeMessage += packet.getSTRING();
				textAreaMessage
				.append(sizeMessage + " BYTES <--" + "\n");
			    }
			    else
				ErrorDialog.showErrorMessage("Bad data tag on CBK s-code size lookup");
			}
			else
			    ErrorDialog.showErrorMessage("Bad attribute tag on CBK s-code size lookup");
		    }
		    else
			ErrorDialog.showErrorMessage("Bad attribute tag on CBK s-code size lookup");
		}
		else if (packet.cmd == Protocol.ERR_WRITE) {
		    // Extract the error number to see if it is a DB Proxy
		    // process error.
		    int errorCode;
		    String errStr = "";
		    try {
			// The error code is read from attribute 64; if it is missing, errorCode becomes 0 and
			// the general error dialog is shown.
			errorCode = packet.getINT16U((short) 64);
			errStr = ConstantTable.lookupConstantName(errorCode);
		    } catch (NoSuchFieldException ex) {
			errorCode = 0;
			errStr = "";
			log.error("NoSuchFieldException caught", ex.getCause());
		    }
		    // Only the code named ERR_COMM_PROCESS_DOWN produces a message line instead of a
		    // dialog.
		    if (errorCode == ConstantTable.reverseLookup(
			    "ERR_COMM_PROCESS_DOWN")) {
			sizeMessage =
				"\nERROR --> S-CODE SIZE CANNOT BE DETERMINED"
				+ " AS DATABASE PROCESS IS DOWN.";
			textAreaMessage
			.append(sizeMessage + " <--" + "\n");
		    }
		    else {
			ErrorDialog.showErrorMessage(packet);
		    }
		}
		else {
		    ErrorDialog.showErrorMessage(packet);
		}
	    }
	});

    }

    /**
     * Reloads the selected tab from the server after a confirmation, discarding local edits: the
     * tab is closed and removed, then open runs with revertFlag set and the reloaded tab is added
     * at the end.
     */
    private void revert() {
	log.info("Calling revert");
	// Warn user of consequence of clearing editor.
	String warning = "Are you sure you want to revert?\n";
	warning += "All editing since last compile will be lost.";
	Object[] options = {"OK", "CANCEL"};
	// showOptionDialog returns the index of the chosen option: "OK" is index 0, equal to
	// OK_OPTION, while CANCEL returns 1 and closing the dialog returns -1, and both abort.
	int result = JOptionPane.showOptionDialog(null, warning,
		"Revert Warning", JOptionPane.DEFAULT_OPTION,
		JOptionPane.WARNING_MESSAGE, null, options, options[0]);
	if (result != JOptionPane.OK_OPTION) {
	    return;
	}

	int activeTab = tabbedPaneWorkspace.getSelectedIndex();
	if (activeTab == -1) {// No tabs open
	    ErrorDialog.showErrorMessage("No DCL editor workspace is currently open");
	    return;
	}

	DclWorkspacePanel activeWorkspace =
		(DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(activeTab);
	// The block object is taken from the workspace before the tab is closed, so open can send a
	// new read for it.
	EmcsObject cbObject = activeWorkspace.getCbObject().clone();
	activeWorkspace.close();
	tabbedPaneWorkspace.remove(activeTab);

	open(cbObject, true);
    }

    /**
     * A divider at or past its maximum position means the message pane is collapsed; it is then
     * moved back to its last position so new messages can be seen.
     */
    private void setMesageAreaVisible() {
	log.info("Calling setMessageAreaVisible");
	// Check if bottom panel is minimized.
	if (splitPaneContent.getDividerLocation() >= splitPaneContent
		.getMaximumDividerLocation()) {
	    splitPaneContent.setDividerLocation(
		    splitPaneContent.getLastDividerLocation());
	}
    }

    /**
     * Enables and disables controls for a mode and records it in editorState. NO_FILE_OPEN, EDIT
     * and COMPILING also clear the message area; DEBUG_PAUSE and DEBUG_EXEC first apply
     * DEBUG_START through a recursive call and then adjust only the debug controls.
     */
    public final void updateState(int state) {
	log.info("Calling updateState");
	switch (state) {
	case NO_FILE_OPEN:
	    menuItemClose.setEnabled(false);
	    menuItemCloseAll.setEnabled(false);
	    menuItemSave.setEnabled(false);
	    menuItemSaveAndCompile.setEnabled(false);
	    menuItemRevert.setEnabled(false);
	    menuItemPrint.setEnabled(false);
	    buttonSave.setEnabled(false);
	    buttonPrint.setEnabled(false);
	    buttonRevert.setEnabled(false);
	    buttonSaveAndCompile.setEnabled(false);

	    menuItemUndo.setEnabled(false);
	    menuItemRedo.setEnabled(false);
	    menuItemCut.setEnabled(false);
	    menuItemCopy.setEnabled(false);
	    menuItemPaste.setEnabled(false);
	    menuItemSelectAll.setEnabled(false);
	    menuItemFind.setEnabled(false);
	    menuItemReplace.setEnabled(false);
	    menuItemIncludeDepChk.setEnabled(false);
	    buttonCopy.setEnabled(false);
	    buttonCut.setEnabled(false);
	    buttonPaste.setEnabled(false);
	    buttonFind.setEnabled(false);
	    buttonReplace.setEnabled(false);
	    buttonUndo.setEnabled(false);
	    buttonRedo.setEnabled(false);
	    buttonIncludeDepChk.setEnabled(false);

	    // The history is dropped only when it has entries, and then both undo actions refresh so
	    // their controls turn off.
	    if (undoManager.canUndo()) {
		undoManager.discardAllEdits();
		undoAction.update();
		redoAction.update();
	    }

	    comboFontName.setEnabled(false);
	    comboFontSize.setEnabled(false);

	    menuItemStart.setEnabled(false);
	    menuItemStop.setEnabled(false);
	    menuItemPause.setEnabled(false);
	    menuItemContinue.setEnabled(false);
	    menuItemStepInto.setEnabled(false);
	    menuItemStepOver.setEnabled(false);
	    buttonStart.setEnabled(false);
	    buttonStop.setEnabled(false);
	    buttonPause.setEnabled(false);
	    buttonContinue.setEnabled(false);
	    buttonStepInto.setEnabled(false);
	    buttonStepOver.setEnabled(false);

	    popUpMenuItemSave.setEnabled(false);
	    popUpMenuItemCompile.setEnabled(false);
	    popUpMenuItemRevert.setEnabled(false);

	    setMessageText("");

	    editorState = NO_FILE_OPEN;
	    break;
	// EDIT turns the file and editing controls back on and allows starting the debugger, but
	// leaves undo and redo as the undo actions last set them.
	case EDIT:
	    menuItemClose.setEnabled(true);
	    menuItemCloseAll.setEnabled(true);
	    menuItemSave.setEnabled(true);
	    menuItemSaveAndCompile.setEnabled(true);
	    menuItemRevert.setEnabled(true);
	    menuItemPrint.setEnabled(true);
	    buttonSave.setEnabled(true);
	    buttonPrint.setEnabled(true);
	    buttonRevert.setEnabled(true);
	    buttonSaveAndCompile.setEnabled(true);

	    // Until something is edited don't enable undo & redo.
	    menuItemCut.setEnabled(true);
	    menuItemCopy.setEnabled(true);
	    menuItemPaste.setEnabled(true);
	    menuItemSelectAll.setEnabled(true);
	    menuItemFind.setEnabled(true);
	    menuItemReplace.setEnabled(true);
	    menuItemIncludeDepChk.setEnabled(true);
	    buttonCopy.setEnabled(true);
	    buttonCut.setEnabled(true);
	    buttonPaste.setEnabled(true);
	    buttonFind.setEnabled(true);
	    buttonReplace.setEnabled(true);
	    buttonIncludeDepChk.setEnabled(true);

	    comboFontName.setEnabled(true);
	    comboFontSize.setEnabled(true);

	    menuItemStart.setEnabled(true);
	    menuItemStop.setEnabled(false);
	    menuItemPause.setEnabled(false);
	    menuItemContinue.setEnabled(false);
	    menuItemStepInto.setEnabled(false);
	    menuItemStepOver.setEnabled(false);
	    buttonStart.setEnabled(true);
	    buttonStop.setEnabled(false);
	    buttonPause.setEnabled(false);
	    buttonContinue.setEnabled(false);
	    buttonStepInto.setEnabled(false);
	    buttonStepOver.setEnabled(false);

	    popUpMenuItemCompile.setEnabled(true);
	    popUpMenuItemRevert.setEnabled(true);

	    setMessageText("");

	    editorState = EDIT;
	    break;
	// While debugging, saving, compiling, reverting, text editing commands and font changes are
	// blocked; closing and printing stay available.
	case DEBUG_START:
	    menuItemClose.setEnabled(true);
	    menuItemCloseAll.setEnabled(true);
	    menuItemSave.setEnabled(false);
	    menuItemSaveAndCompile.setEnabled(false);
	    menuItemRevert.setEnabled(false);
	    menuItemPrint.setEnabled(true);
	    buttonSave.setEnabled(false);
	    buttonPrint.setEnabled(true);
	    buttonRevert.setEnabled(false);
	    buttonSaveAndCompile.setEnabled(false);

	    menuItemCut.setEnabled(false);
	    menuItemCopy.setEnabled(false);
	    menuItemPaste.setEnabled(false);
	    menuItemSelectAll.setEnabled(false);
	    menuItemFind.setEnabled(false);
	    menuItemReplace.setEnabled(false);
	    menuItemIncludeDepChk.setEnabled(false);
	    buttonCopy.setEnabled(false);
	    buttonCut.setEnabled(false);
	    buttonPaste.setEnabled(false);
	    buttonFind.setEnabled(false);
	    buttonReplace.setEnabled(false);
	    buttonIncludeDepChk.setEnabled(false);

	    comboFontName.setEnabled(false);
	    comboFontSize.setEnabled(false);

	    menuItemStart.setEnabled(false);
	    menuItemStop.setEnabled(true);
	    menuItemPause.setEnabled(true);
	    menuItemContinue.setEnabled(false);
	    menuItemStepInto.setEnabled(false);
	    menuItemStepOver.setEnabled(false);
	    buttonStart.setEnabled(false);
	    buttonStop.setEnabled(true);
	    buttonPause.setEnabled(true);
	    buttonContinue.setEnabled(false);
	    buttonStepInto.setEnabled(false);
	    buttonStepOver.setEnabled(false);

	    popUpMenuItemCompile.setEnabled(false);
	    popUpMenuItemRevert.setEnabled(false);

	    editorState = DEBUG_START;
	    break;
	case DEBUG_PAUSE:
	    // DEBUG_START sets every non-debug control first, so only the debug controls differ:
	    // Continue and both step commands on, Pause off.
	    updateState(DEBUG_START);
	    menuItemStart.setEnabled(false);
	    menuItemStop.setEnabled(true);
	    menuItemPause.setEnabled(false);
	    menuItemContinue.setEnabled(true);
	    menuItemStepInto.setEnabled(true);
	    menuItemStepOver.setEnabled(true);
	    buttonStart.setEnabled(false);
	    buttonStop.setEnabled(true);
	    buttonPause.setEnabled(false);
	    buttonContinue.setEnabled(true);
	    buttonStepInto.setEnabled(true);
	    buttonStepOver.setEnabled(true);

	    editorState = DEBUG_PAUSE;
	    break;
	case DEBUG_EXEC:
	    // Like DEBUG_PAUSE, but while a step runs only Stop stays enabled among the debug
	    // controls.
	    updateState(DEBUG_START);
	    menuItemStart.setEnabled(false);
	    menuItemStop.setEnabled(true);
	    menuItemPause.setEnabled(false);
	    menuItemContinue.setEnabled(false);
	    menuItemStepInto.setEnabled(false);
	    menuItemStepOver.setEnabled(false);
	    buttonStart.setEnabled(false);
	    buttonStop.setEnabled(true);
	    buttonPause.setEnabled(false);
	    buttonContinue.setEnabled(false);
	    buttonStepInto.setEnabled(false);
	    buttonStepOver.setEnabled(false);

	    editorState = DEBUG_EXEC;
	    break;
	// While compiling, save, compile and revert are blocked but text editing and font changes stay
	// on; the undo history is cleared so undo cannot step back past the text sent for compiling.
	case COMPILING:
	    menuItemClose.setEnabled(true);
	    menuItemCloseAll.setEnabled(true);
	    menuItemSave.setEnabled(false);
	    menuItemSaveAndCompile.setEnabled(false);
	    menuItemRevert.setEnabled(false);
	    menuItemPrint.setEnabled(true);
	    buttonSave.setEnabled(false);
	    buttonPrint.setEnabled(true);
	    buttonRevert.setEnabled(false);
	    buttonSaveAndCompile.setEnabled(false);

	    menuItemCut.setEnabled(true);
	    menuItemCopy.setEnabled(true);
	    menuItemPaste.setEnabled(true);
	    menuItemSelectAll.setEnabled(true);
	    menuItemFind.setEnabled(true);
	    menuItemReplace.setEnabled(true);
	    menuItemIncludeDepChk.setEnabled(false);
	    buttonCopy.setEnabled(true);
	    buttonCut.setEnabled(true);
	    buttonPaste.setEnabled(true);
	    buttonFind.setEnabled(true);
	    buttonReplace.setEnabled(true);
	    buttonIncludeDepChk.setEnabled(false);

	    // Clear undo.
	    undoManager.discardAllEdits();
	    undoAction.update();
	    redoAction.update();

	    comboFontName.setEnabled(true);
	    comboFontSize.setEnabled(true);

	    menuItemStart.setEnabled(false);
	    menuItemStop.setEnabled(false);
	    menuItemPause.setEnabled(false);
	    menuItemContinue.setEnabled(false);
	    menuItemStepInto.setEnabled(false);
	    menuItemStepOver.setEnabled(false);
	    buttonStart.setEnabled(false);
	    buttonStop.setEnabled(false);
	    buttonPause.setEnabled(false);
	    buttonContinue.setEnabled(false);
	    buttonStepInto.setEnabled(false);
	    buttonStepOver.setEnabled(false);

	    setMessageText("");

	    editorState = COMPILING;
	    break;
	default:
	    break;
	}
    }

    /**
     * Runs on the print thread started by the Print action: asks for a page format, prints the
     * selected tab's text with a header and page footer, and reports in the message area.
     */
    private void printCode() {
	log.info("Calling printCode");
	if (this == null) {
	    return;
	}

	int activeTab = tabbedPaneWorkspace.getSelectedIndex();
	if (activeTab == -1) {// no tabs open
	    ErrorDialog.showErrorMessage("No DCL editor workspace is currently open");
	    return;
	}

	DclWorkspacePanel activeWorkspace =
		(DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(activeTab);

	// Bring up the page format popup.
	PrinterJob job = PrinterJob.getPrinterJob();

	// pageDialog returns the object it was given when the user cancels, so an identical reference
	// means cancel and nothing is printed.
	PageFormat oldPageFormat = job.defaultPage();
	PageFormat newPageFormat = job.pageDialog(oldPageFormat);
	if (newPageFormat == oldPageFormat) {
	    return;
	}
	job.defaultPage(newPageFormat);

	// The font is read now, so every page uses the size the tab had when printing started.
	Font codeFont = activeWorkspace.getCodeAreaFont();
	job.setPrintable(new Printable() {
	    // The tab's text split into lines that fit the page width; filled on the first call and
	    // cleared when the job asks for a page past the end, so a later print job splits again.
	    private Vector<String> lineVector;

	    int numberOfLines;

	    int linesPerPage;

	    int numberOfPages;

	    // Called by the print system once or more for each page index; it draws page pageIndex or
	    // returns NO_SUCH_PAGE, and recomputes the line and page counts from the given format on
	    // each call.
	    public int print(Graphics pg, PageFormat pageFormat, int pageIndex)
		    throws PrinterException {
		log.info("Calling print");

		// Translate by any non-printable boundary
		pg.translate((int) pageFormat.getImageableX(),
			(int) pageFormat.getImageableY());

		// Create a clipping area for this page
		int pageWidth = (int) pageFormat.getImageableWidth();
		int pageHeight = (int) pageFormat.getImageableHeight();
		pg.setClip(0, 0, pageWidth, pageHeight);

		// Set color.
		pg.setColor(Color.black);

		// Create a smaller font for text area.
		int fontSize = codeFont.getSize() - 4;
		// Print text is four points smaller than the tab font but at least 6 points: 14 prints at
		// 10, and 8 prints at 6.
		if (fontSize < 6) {
		    fontSize = 6;
		}

		Font printFont = codeFont.deriveFont((float) fontSize);
		pg.setFont(printFont);

		FontMetrics fm = pg.getFontMetrics();
		int lineHeight = fm.getHeight();

		// Split the code into printable lines before the
		// first page.
		if (lineVector == null) {
		    lineVector = activeWorkspace.getPrintableLines(
			    pageWidth, printFont);
		}

		// Calculate the number of lines to print per page.
		numberOfLines = lineVector.size();
		// Two lines per page go to the header and footer: a 648 pixel high area with 13 pixel
		// lines gives 49 minus 2 = 47 lines per page, and 100 text lines need ceil(100 / 47) = 3
		// pages.
		linesPerPage = Math.max((pageHeight / lineHeight), 1);
		linesPerPage -= 2; // Account for title and footer.
		numberOfPages = (int) Math
			.ceil(((double) numberOfLines / (double) linesPerPage));

		// Check for end of job.
		if (pageIndex >= numberOfPages) {
		    // The first index past the last page ends the job, and lineVector is cleared for the
		    // next one.
		    lineVector = null;
		    return (Printable.NO_SUCH_PAGE);
		}

		// Start at the left edge.
		int x = 0;

		// Start with vertical space.
		int y = fm.getAscent();

		// Draw page header text with leading acronym.
		String header = "[" + activeWorkspace.getCbObject()
		.getEmcsAcronym().toString() + "]";
		int headerWidth = fm.stringWidth(header);
		// Header and footer are centred: a 100 pixel wide header on a 500 pixel wide page starts
		// at x = 200.
		int headerOffset = (pageWidth - headerWidth) / 2;
		pg.drawString(header, headerOffset, y);

		// Calculate and move past title height.
		y += lineHeight;

		// Draw lines of text. Start num lines * page
		// number previously.
		int lineIndex = linesPerPage * pageIndex;

		// Begin at top left hand corner of page.
		for (int i = 0; lineIndex < lineVector.size()
			&& i < (linesPerPage); i++, lineIndex++) {
		    pg.drawString((String) (lineVector.get(lineIndex)), x, y);
		    y += lineHeight;
		}

		// Draw page footer text with page number.
		String footer =
			"[" + (new Integer(pageIndex + 1)).toString() + "]";
		int footerWidth = fm.stringWidth(footer);
		int footerOffset = (pageWidth - footerWidth) / 2;
		// The footer shows the page number counted from one, so the first page carries "[1]".
		pg.drawString(footer, footerOffset, y);

		// Tell printer job manager we have a page to print
		return (Printable.PAGE_EXISTS);
	    }
	}, newPageFormat);

	// The wait cursor stays on the code pane while job.print runs, and the default cursor is
	// restored afterwards, also after a print error.
	activeWorkspace.getCodeTextPane().setCursor(
		Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	textAreaMessage.setText("");

	// Print the job.
	try {
	    job.print();
	} catch (PrinterException e) {
	    log.error("PrinterException caught", e.getCause());
	    String error = "Print Error: " + activeWorkspace.getCbObject()
	    .toString();
	    ErrorDialog.showErrorMessage(error);
	}

	// Return cursor to original.
	activeWorkspace.getCodeTextPane().setCursor(
		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	String message = "DCL code for: " + activeWorkspace.getCbObject()
	.getEmcsAcronym().toString();
	message += " was printed successfully.";
	textAreaMessage.setText(message);
    }

    // Used to set state of undo action.
    public void toggleUndo(boolean state) {
	// Lets other code suspend undo recording; while the flag is false, undoableEditHappened drops
	// each edit.
	log.info("Calling toggleUndo");
	undoState = state;
    }

    /**
     * Receives edits from the documents that open and openReadOnly register. Edits arriving while
     * undoState is false, or whose undo name matches the bundle's style change text, are dropped;
     * the rest go into the shared manager, mark the frame dirty and refresh both undo actions.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
	log.info("Calling undoableEditHappened");
	// Used to turn on and off undo recording.
	if (!undoState) {
	    return;
	}

	// At present we don't want to store format changes as
	// undoable edits.
	UndoableEdit ue = e.getEdit();
	// The comparison ignores case and uses the translated bundle text, so it matches only
	// presentation names produced in the same language.
	if (ue.getUndoPresentationName().equalsIgnoreCase(
		bundle.getString("Undo_Style_Change"))) {
	    return;
	}

	undoManager.addEdit(e.getEdit());
	isDirty = true;

	// Both actions refresh because adding an edit also discards any pending redo in the
	// UndoManager.
	undoAction.update();
	redoAction.update();
    }

    /**
     * Opens the manual in a browser on a new thread so the menu handler returns at once; an
     * IOException shows an error dialog.
     */
    public void loadDCLManual() {
	log.info("Calling loadDCLManual");
	Thread helpManualRunner = new Thread() {
	    public void run() {
		try {
		    String dclManualPath =
			    "http://manuals.example/download/DCLManual.pdf";
		    BrowserLauncher.openURL(dclManualPath);
		} catch (java.io.IOException e) {
		    log.error("IOException caught", e.getCause());
		    ErrorDialog.showErrorMessage("Unable to load DCL manual. ");
		}
	    }
	};

	helpManualRunner.start();
    }

    // Used to move the cursor inside the
    // dcl editor to the error shown in the text area.
    private void goToError_Warning() {
	// Reads the message line at the caret, looks for a "@Line#" number and a four-part dotted
	// acronym in it, then moves the caret of the matching open tab to that line or opens the block
	// read-only. When either happens, the clicked message line is highlighted in pink in place of
	// earlier highlights.
	log.info("Calling goToError_Warning");
	int startOfLine = 0;
	int endOfLine = 0;
	String message = "";
	DclWorkspacePanel workspace = null;

	int pos = textAreaMessage.getCaretPosition();

	try {
	    // A BadLocationException leaves message empty, so the pattern checks below fail and the
	    // method returns.
	    int lineNumber = textAreaMessage.getLineOfOffset(pos);
	    startOfLine = textAreaMessage.getLineStartOffset(lineNumber);
	    endOfLine = textAreaMessage.getLineEndOffset(lineNumber);
	    message = textAreaMessage.getText(startOfLine,
		    (endOfLine - startOfLine));
	} catch (BadLocationException e) {
	    log.error("BadLocationException caught", e.getCause());
	}

	// Pattern to match.
	Pattern lineNumberPattern = Pattern.compile("@Line#([0-9]+)");
	// For a line such as "ERROR @Line#12 in A.B.C.D", the first match is "@Line#12", the second
	// pattern takes "12" from it and the acronym pattern finds "A.B.C.D".
	Matcher lineNumberMatcher = lineNumberPattern.matcher(message);
	if (!lineNumberMatcher.find()) {
	    return;
	}

	Pattern numberPattern = Pattern.compile("[0-9]+");
	Matcher numberMatcher =
		numberPattern.matcher(lineNumberMatcher.group());
	if (!numberMatcher.find()) {
	    return;
	}

	String numberString = numberMatcher.group();

	// Pattern to match.
	Pattern objectPattern = Pattern.compile("\\w+\\.\\w+\\.\\w+\\.\\w+");
	Matcher objectMatcher = objectPattern.matcher(message);
	if (!objectMatcher.find()) {
	    return;
	}

	String cbAcronym = objectMatcher.group();

	boolean found = false;

	// Check if the corresponding CB is open in the DCL Editor
	// window.
	for (int i = 0; i < tabbedPaneWorkspace.getTabCount(); i++) {
	    workspace =
		    (DclWorkspacePanel) tabbedPaneWorkspace.getComponentAt(i);
	    String workspaceAcronym =
		    workspace.getCbObject().getEmcsAcronym().toString();

	    // The acronym must equal the workspace acronym string exactly, and the first matching tab
	    // is used.
	    if (workspaceAcronym.compareTo(cbAcronym) == 0) {
		found = true;
		break;
	    }
	}

	if (found) {
	    tabbedPaneWorkspace.setSelectedComponent(workspace);
	    workspace = (DclWorkspacePanel) tabbedPaneWorkspace
		    .getComponentAt(tabbedPaneWorkspace.getSelectedIndex());

	    // Find corresponding line number.
	    Pattern newLinePattern = Pattern.compile("\n");
	    Matcher newLineMatcher =
		    newLinePattern.matcher(workspace.getCodeTextPane().getText());
	    int count = 1;
	    int line = new Integer(numberString).intValue();

	    while ((count < line) && (newLineMatcher.find())) {
		count++;
	    }

	    // A line number beyond the text's line count leaves the caret where it was and skips the
	    // highlight.
	    if (count < line) {
		return;
	    }

	    // The first line starts at offset 0.
	    int cursor = (line > 1) ? newLineMatcher.start() + 1 : 0;

	    workspace.getCodeTextPane().setCaretPosition(cursor);
	    workspace.getCodeTextPane().requestFocus();
	}
	else {
	    // A block not open in this frame is looked up by acronym and opened read-only; a
	    // NullPointerException while opening is only logged.
	    EmcsObject cb =
		    ObjectsTable.lookupExact(new EmcsAcronym(cbAcronym));

	    try {
		openReadOnly(cb);
	    } catch (NullPointerException ex) {
		log.error("NullPointerException caught", ex.getCause());
	    }

	}

	// Highlight the message line.
	DefaultHighlighter.DefaultHighlightPainter msgPainter =
		new DefaultHighlighter.DefaultHighlightPainter(Color.pink);

	Highlighter msgHighlighter = textAreaMessage.getHighlighter();
	Highlighter.Highlight[] hilites = msgHighlighter.getHighlights();

	// Earlier highlights are removed first, so only the last clicked message line stays marked.
	for (Highlighter.Highlight hilite : hilites) {
	    msgHighlighter.removeHighlight(hilite);
	}

	try {
	    msgHighlighter.addHighlight(startOfLine, endOfLine, msgPainter);
	} catch (BadLocationException e) {
	    log.error("BadLocationException caught", e.getCause());
	}

    }

    /**
     * Undo command shared by the Edit menu item and the toolbar button; it starts disabled and
     * update enables it whenever the manager has something to undo.
     */
    class UndoAction extends AbstractAction {

	private static final long serialVersionUID = 4305050717240810563L;

	public UndoAction(String name, Icon icon) {
	    super(name, icon);
	    log.info("Calling UndoAction");
	    putValue(SHORT_DESCRIPTION, bundle.getString("Undo_Short_Desc"));
	    this.setEnabled(false);
	}

	/**
	 * A failed undo shows a warning anchored on the control that fired it; both actions are
	 * refreshed either way.
	 */
	public void actionPerformed(ActionEvent e) {
	    log.info("Calling actionPerformed");
	    try {
		undoManager.undo();
	    } catch (CannotUndoException ex) {
		log.error("CannotUndoException caught", ex.getCause());
		showMessage(e.getSource());
	    }

	    update();
	    redoAction.update();
	    isDirty = true;
	}

	/**
	 * The tooltip follows the manager: with an edit to undo it shows the manager's undo
	 * presentation name, otherwise the bundle's "Undo" text.
	 */
	private void update() {
	    log.info("Calling update");
	    if (undoManager.canUndo()) {
		setEnabled(true);
		// Show the undo presentation name as tooltip.
		putValue(Action.SHORT_DESCRIPTION,
			undoManager.getUndoPresentationName());
	    }
	    else {
		setEnabled(false);
		putValue(SHORT_DESCRIPTION, bundle.getString("Undo"));
	    }
	}

	/**
	 * The warning dialog needs a component as parent; for any other event source the failure is
	 * only logged.
	 */
	private void showMessage(Object source) {
	    log.info("Calling showMessage");
	    if (source instanceof Component) {
		JOptionPane.showMessageDialog((Component) source,
			UNDO_ERROR_MESSAGE, UNDO_ERROR_TITLE,
			JOptionPane.WARNING_MESSAGE);
	    }
	    else {
		log.error("Cannot undo at this time");
	    }
	}
    }

    /**
     * Redo counterpart of UndoAction; after each redo it refreshes itself and the undo action.
     */
    class RedoAction extends AbstractAction {
	private static final long serialVersionUID = -4642860424949030636L;

	public RedoAction(String name, Icon icon) {
	    super(name, icon);
	    log.info("Calling RedoAction");
	    putValue(SHORT_DESCRIPTION, bundle.getString("Redo_Short_Desc"));
	    this.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
	    log.info("Calling actionPerformed");
	    try {
		undoManager.redo();
	    } catch (CannotRedoException ex) {
		log.error("CannotRedoException caught", ex.getCause());
		showMessage(e.getSource());
	    }

	    update();
	    undoAction.update();
	    isDirty = true;
	}

	/**
	 * Enabled only while the manager can redo; the tooltip shows the redo presentation name or
	 * falls back to the bundle's "Redo" text.
	 */
	private void update() {
	    log.info("Calling update");
	    if (undoManager.canRedo()) {
		this.setEnabled(true);

		// Show the redo presentation name as tooltip.
		putValue(Action.SHORT_DESCRIPTION,
			undoManager.getRedoPresentationName());
	    }
	    else {
		this.setEnabled(false);
		putValue(SHORT_DESCRIPTION, bundle.getString("Redo"));
	    }
	}

	private void showMessage(Object source) {
	    log.info("Calling showMessage");
	    if (source instanceof Component) {
		JOptionPane.showMessageDialog((Component) source,
			REDO_ERROR_MESSAGE, REDO_ERROR_TITLE,
			JOptionPane.WARNING_MESSAGE);
	    }
	    else {
		log.error("Cannot redo at this time");
	    }
	}
    }

    private javax.swing.JButton buttonCancel;

    private javax.swing.JButton buttonContinue;

    private javax.swing.JButton buttonCopy;

    private javax.swing.JButton buttonCut;

    private javax.swing.JButton buttonFind;

    private javax.swing.JButton buttonIncludeDepChk;

    private javax.swing.JButton buttonOK;

    private javax.swing.JButton buttonOpen;

    private javax.swing.JButton buttonPaste;

    private javax.swing.JButton buttonPause;

    private javax.swing.JButton buttonPrint;

    private javax.swing.JButton buttonRedo;

    private javax.swing.JButton buttonReplace;

    private javax.swing.JButton buttonRevert;

    private javax.swing.JButton buttonSave;

    private javax.swing.JButton buttonSaveAndCompile;

    private javax.swing.JButton buttonStart;

    private javax.swing.JButton buttonStepInto;

    private javax.swing.JButton buttonStepOver;

    private javax.swing.JButton buttonStop;

    private javax.swing.JButton buttonUndo;

    private javax.swing.JPanel chooserContent;

    /**
     * Lists the installed font families; choosing one rebuilds the shared base font.
     */
    private javax.swing.JComboBox<String> comboFontName;

    /**
     * Editable size list whose chosen or typed value is parsed as an integer.
     */
    private javax.swing.JComboBox<String> comboFontSize;

    private javax.swing.JDialog dialogCbkChooser;

    private javax.swing.JSeparator jSeparator1;

    private javax.swing.JSeparator jSeparator2;

    private javax.swing.JSeparator jSeparator3;

    private javax.swing.JMenu menuDebug;

    private javax.swing.JMenu menuEdit;

    private javax.swing.JMenu menuFile;

    private javax.swing.JMenu menuHelp;

    private javax.swing.JMenuItem menuItemClearMessageText;

    private javax.swing.JMenuItem menuItemClose;

    private javax.swing.JMenuItem menuItemCloseAll;

    private javax.swing.JMenuItem menuItemContinue;

    private javax.swing.JMenuItem menuItemCopy;

    private javax.swing.JMenuItem menuItemCut;

    private javax.swing.JMenuItem menuItemDCLManual;

    private javax.swing.JMenuItem menuItemExit;

    private javax.swing.JMenuItem menuItemFind;

    private javax.swing.JMenuItem menuItemIncludeDepChk;

    private javax.swing.JMenuItem menuItemOpen;

    private javax.swing.JMenuItem menuItemPaste;

    private javax.swing.JMenuItem menuItemPause;

    private javax.swing.JMenuItem menuItemPrint;

    private javax.swing.JMenuItem menuItemProtect;

    private javax.swing.JMenuItem menuItemRedo;

    private javax.swing.JMenuItem menuItemReplace;

    private javax.swing.JMenuItem menuItemRevert;

    private javax.swing.JMenuItem menuItemSave;

    private javax.swing.JMenuItem menuItemSaveAndCompile;

    private javax.swing.JMenuItem menuItemSelectAll;

    private javax.swing.JMenuItem menuItemStart;

    private javax.swing.JMenuItem menuItemStepInto;

    private javax.swing.JMenuItem menuItemStepOver;

    private javax.swing.JMenuItem menuItemStop;

    private javax.swing.JMenuItem menuItemUndo;

    private javax.swing.JMenuBar menuMain;

    private javax.swing.JPanel panelBottom;

    private javax.swing.JPanel panelToolBar;

    private javax.swing.JPanel panelb1;

    private javax.swing.JPanel panelb2;

    private javax.swing.JMenuItem popUpMenuItemClose;

    private javax.swing.JMenuItem popUpMenuItemCompile;

    private javax.swing.JMenuItem popUpMenuItemRevert;

    private javax.swing.JMenuItem popUpMenuItemSave;

    private javax.swing.JPopupMenu popUpMessageAreaMenu;

    private javax.swing.JPopupMenu popUpTabMenu;

    private javax.swing.JScrollPane scrollPaneMessage;

    private javax.swing.JSeparator separatorEdit1;

    private javax.swing.JSeparator separatorEdit2;

    private javax.swing.JSeparator separatorEdit3;

    private javax.swing.JSeparator separatorEdit4;

    private javax.swing.JSeparator separatorFile1;

    private javax.swing.JSeparator separatorFile2;

    private javax.swing.JSeparator separatorFile3;

    private javax.swing.JSeparator separatorFile4;

    /**
     * Vertical split with the workspace tabs on top and the message area below; during debugging
     * it sits inside a horizontal split next to the debugger panel.
     */
    private javax.swing.JSplitPane splitPaneContent;

    /**
     * Each tab holds one DclWorkspacePanel, and most methods here cast tab components to that
     * type.
     */
    private javax.swing.JTabbedPane tabbedPaneWorkspace;

    /**
     * Non-editable message area for server replies and compiler output; a left click on a line can
     * jump to the source line it names.
     */
    private javax.swing.JTextArea textAreaMessage;

    private javax.swing.JToolBar toolBar;

}
