/*
 * Shows, in an internal window on the main desktop, a table of the #include dependencies of one
 * CBK, and lets the user view or recompile selected rows through a right-click popup menu. The
 * constructor first builds the widgets, then adds the table columns by hand, then shows the frame,
 * and fills the table last. The table model is given this frame, and the frame offers setMessage
 * and getSelectedRows as public methods. The view and compile actions each run the model's work on
 * a new minimum-priority thread rather than on the Swing event thread.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.edit.TextAreaEditPanel;
import edu.norrovo.bsm.jEMS.gui.util.table.EmcsObjectTypeCellRenderer;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellProgressBarRenderer;
import edu.norrovo.bsm.jEMS.model.IncludeDepChkTableModel;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Displays the #include dependency check table for a particular CBK.  Enables
 * the user to view or compile CBKs in the #include dependency tree.
 */
public class IncludeDepChkFrame extends javax.swing.JInternalFrame {

    // JPopupMenu Declarations
    private javax.swing.JPopupMenu popupMenu;
    // JMenuItem Declarations
    private javax.swing.JMenuItem menuItemCompileCBK;
    private javax.swing.JMenuItem menuItemViewCode;
    // JTextArea Declarations
    private javax.swing.JTextArea labelMessage;
    // JScrollPane Declarations
    private javax.swing.JScrollPane scroll;
    private javax.swing.JScrollPane scrollPaneTable;
    // JPanel Declarations
    private javax.swing.JPanel panelBottom;
    private javax.swing.JPanel panelBottomLeft;
    // JButton Declarations
    private javax.swing.JButton buttonCancel;
    // Table Models
    private final IncludeDepChkTableModel cbTableModel;
    // JTable Declarations
    private final javax.swing.JTable cbTable;
    // Dependent Control Blocks Declarations
    private final EmcsObject baseCB;
    //SerialVersionUID
    private static final long serialVersionUID = -58308262778915030L;
    // Logger
    private static final Logger log = Logger.getLogger(IncludeDepChkFrame.class.getName());

    static {
        // Sets the logger level from the user's setting. Log4j's Level.toLevel falls back to DEBUG
        // when the text is not a known level name.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Constructor for the #include dependency check window.
     *
     * @param cb The CBK to perform #include dependency check on.
     */
    public IncludeDepChkFrame(EmcsObject cb) {

        // Log entry
        log.info("Calling IncludeDepChkFrame");

        // Initialize
        initComponents();

        // initialize dependency table

        cbTable = new JTable();
        // Auto-creation is turned off before setModel, so the model gets no default columns. The
        // loop below is then the only source of columns, and it does not add duplicates.
        cbTable.setAutoCreateColumnsFromModel(false);
        cbTableModel = new IncludeDepChkTableModel(this);
        cbTable.setModel(cbTableModel);
        cbTable.setCellSelectionEnabled(true);
        cbTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Each TableColumn maps view column i to model column i, with the width the model asks for
        // and no header renderer or header value.
        for (int i = 0; i < cbTableModel.getColumnCount(); i++) {
            TableColumn column = new TableColumn(i, cbTableModel.getColumnWidth(i), null, null);

            // Column 2 gets a progress-bar renderer and a pop-up text-area editor of 300 by 100.
            // Every other column uses the object-type renderer, aligned as the model gives for
            // that column.
            if (i == 2) {
                column.setCellRenderer(new TableCellProgressBarRenderer(4, 2, 3, cbTableModel));
                column.setCellEditor(new TableCellEditWindow(new TextAreaEditPanel(false, new Dimension(300, 100))));
            } else {
                // Set Cell Renderer to EMCS cell renderer
                DefaultTableCellRenderer renderer = new EmcsObjectTypeCellRenderer(cbTableModel);
                renderer.setHorizontalAlignment(cbTableModel.getColumnAlignment(i));
                column.setCellRenderer(renderer);
                // Column 0 is the only column the user cannot resize.
                if (i == 0) {
                    column.setResizable(false);
                }
            }
            cbTable.addColumn(column);
        }

        // Needs scrollPaneTable, which initComponents created earlier in this constructor.
        scrollPaneTable.getViewport().add(cbTable);

        // The table is filled from this clone, while the title is read from the caller's object.
        baseCB = cb.clone();
        this.setTitle("#include Dependency Check for: " + cb.getEmcsAcronym().toString());

        // add custom listeners
        cbTable.addMouseListener(new TableMouseAdapter());

        // Add the internal frame to the desktop
        JemsMDI mainWin = JemsMDI.instance();
        // The frame is added to the desktop before it is sized and shown. The size is half the
        // main window's width and one third of its height, which replaces the size that pack set.
        mainWin.getDesktopPane().add(this);

        // Set default Size
        setSize(mainWin.getWidth() / 2, mainWin.getHeight() / 3);

        // Add default icon and show window
        try {
            setFrameIcon(IconList.ICON_DEPENDENCY_CHECK);
            setVisible(true);
            // setSelected may veto with PropertyVetoException. The catch only logs it, so the
            // frame can stay open without being selected.
            setSelected(true);
        } catch (java.beans.PropertyVetoException e) {
            log.error("Could not add internal window to main window: PropertyVetoException" + e);
        }

        // Populating happens last, so the rows fill a window that is already showing.
        cbTableModel.populate(baseCB);

    }

    /**
     * Initialize all of the dialog widgets.
     */
    private void initComponents() {

        // Initialize Popup Menu Items
        popupMenu = new javax.swing.JPopupMenu();
        menuItemCompileCBK = new javax.swing.JMenuItem();
        menuItemViewCode = new javax.swing.JMenuItem();

        // TableScrollPane
        scrollPaneTable = new javax.swing.JScrollPane();

        // BottomMainPanel
        panelBottom = new javax.swing.JPanel();

        // BottomLeftPanel
        panelBottomLeft = new javax.swing.JPanel();
        buttonCancel = new javax.swing.JButton();

        scroll = new javax.swing.JScrollPane();
        labelMessage = new javax.swing.JTextArea();

        // Popup Menu
        menuItemCompileCBK.setText("Compile CBK(s)");
        menuItemCompileCBK.setToolTipText("Remove selected CBK's from compilation list");
        // Selecting this item leads to compileCBKAction, which asks for confirmation first.
        menuItemCompileCBK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compileCBKAction(evt);
            }
        });
        popupMenu.add(menuItemCompileCBK);

        menuItemViewCode.setText("View/Modify CBK Source");
        menuItemViewCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemViewCodeActionPerformed(evt);
            }
        });
        popupMenu.add(menuItemViewCode);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        // Table Scroll Pane
        this.getContentPane().add(scrollPaneTable, java.awt.BorderLayout.CENTER);

        // Layout Bottom Panel
        panelBottom.setLayout(new java.awt.BorderLayout());

        // Layout Bottom Left Panel
        buttonCancel.setMnemonic('C');
        buttonCancel.setText("Cancel");
        buttonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelAction(evt);
            }
        });

        panelBottomLeft.add(buttonCancel);
        panelBottom.add(panelBottomLeft, java.awt.BorderLayout.EAST);

        // This grey, read-only area is the message line whose text setMessage replaces.
        labelMessage.setBackground(new java.awt.Color(204, 204, 204));
        labelMessage.setEditable(false);
        scroll.setViewportView(labelMessage);
        panelBottom.add(scroll, java.awt.BorderLayout.CENTER);

        // Add Bottom Panel
        this.getContentPane().add(panelBottom, java.awt.BorderLayout.SOUTH);

        // Sizes the frame to its preferred layout. The constructor sets the final size afterwards.
        pack();

    }

    /**
     * View/modify the selected dependent CBK(s).
     *
     * @param evt Provided by implementing the ActionListener
     */
    private void menuItemViewCodeActionPerformed(final java.awt.event.ActionEvent evt) {

        // No change
        if (cbTableModel.size() == 0) {
            // An empty table means there is nothing to view, so the user gets an error and no
            // thread is started.
            ErrorDialog.showErrorMessage("No #include dependencies found.  Nothing to open.");
            return;
        }

        // Spawn Window

        Thread openRunner = new Thread() {

            public void run() {
                // Runs off the event thread so the GUI stays responsive while the blocks are
                // opened.
                cbTableModel.viewControlBlocks();
            }
        };

        openRunner.setPriority(Thread.MIN_PRIORITY);
        openRunner.start();
    }

    /**
     * Compile all of the dependent CBK(s).
     *
     * @param evt Provided by implementing the ActionListener
     */
    private void compileCBKAction(java.awt.event.ActionEvent evt) {

        // No change
        if (cbTableModel.size() == 0) {
            ErrorDialog.showErrorMessage("No #include dependencies found.  Nothing to recompile.");
            return;
        }

        String warning = "Are you sure you want to recompile dependent CBK(s)?\n";
        warning += "Any editing done on dependent CBK since last successful compile will be lost.";

        Object[] options = {"OK", "CANCEL"};
        // With DEFAULT_OPTION and custom options, the result is the index of the chosen button.
        // "OK" returns 0, which equals OK_OPTION. "CANCEL" returns 1, and closing the dialog
        // returns -1; both skip the compile.
        int result = JOptionPane.showOptionDialog(null, warning, "Revert Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

        if (result == JOptionPane.OK_OPTION) {

            // Spawn Window

            Thread compileRunner = new Thread() {

                public void run() {
                    cbTableModel.compileControlBlocks();
                }
            };

            // Minimum priority keeps the compile work from taking CPU time away from the GUI
            // thread.
            compileRunner.setPriority(Thread.MIN_PRIORITY);
            compileRunner.start();

        }

    }

    /**
     * Closes this window.
     *
     * @param evt Provided by implementing the ActionListener
     */
    private void cancelAction(java.awt.event.ActionEvent evt) {
        // Closes the frame and releases its resources. Compile or view threads already started are
        // not stopped here.
        dispose();
    }

    /**
     * Sets the button panel message.
     */
    public void setMessage(String message) {
        // Replaces the whole message text rather than appending to it.
        labelMessage.setText(message);
    }

    public int[] getSelectedRows() {

        log.info("Calling getSelectedRows");

        // Returns view row indices. No row sorter is installed on this table, so they line up with
        // the model's row order.
        return this.cbTable.getSelectedRows();
    }

    /**
     * A private class to handle mouse clicks for this table.
     */
    private class TableMouseAdapter extends MouseInputAdapter {

        public TableMouseAdapter() {
        }

        // Menu popup structure.
        public void mousePressed(MouseEvent e) {

            // rowAtPoint and columnAtPoint return -1 for a point outside the cells. In that case,
            // for example a click in the empty area below the last row, the press is ignored and
            // an open popup is not hidden.
            int row = cbTable.rowAtPoint(e.getPoint());
            int col = cbTable.columnAtPoint(e.getPoint());

            if ((col == -1) || (row == -1)) {
                return;
            }

            if (SwingUtilities.isRightMouseButton(e)) {
                int[] rows = cbTable.getSelectedRows();

                // The popup opens only when at least one row is already selected, at the click
                // position inside the table.
                if (rows.length > 0) {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }

            } else if (popupMenu.isVisible()) {
                popupMenu.setVisible(false);
            }

        }

    }

}
