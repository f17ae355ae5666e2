/*
 * Internal window that runs a batch operation over a list of objects and shows each object's
 * progress and status in a table. The constructor keeps cloned copies of the objects with their
 * error flags cleared, builds the table columns by hand, and then hands the caller's list and
 * operation type to BatchProcessTableModel, which adds the rows and starts the batch. Column 2
 * holds each row's status text and progress bar. A right-click popup on selected rows offers Stop
 * and Retry actions that read and rewrite that status. The window adds itself to the main desktop
 * pane at the end of the constructor.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.edit.TextAreaEditPanel;
import edu.norrovo.bsm.jEMS.gui.util.table.EmcsObjectTypeCellRenderer;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellProgressBarRenderer;
import edu.norrovo.bsm.jEMS.model.BatchProcessTableModel;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BatchProcessResultsDialog extends javax.swing.JInternalFrame {
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/BatchProcessResultsDialog");
    private static final long serialVersionUID = 100L;
	private static final Logger log = Logger.getLogger(BatchProcessResultsDialog.class.getName());
	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	JTable mainTable;
    /**
     * Filled by the constructor with clones of the objects passed in; the error flag is cleared on
     * the clones, not on the objects in the caller's list.
     */
    Vector<EmcsObject> objects = new Vector<EmcsObject>();
    BatchProcessTableModel tableModel;
    JPopupMenu tablePopup;
    private javax.swing.JButton buttonCloseDialog;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane scrollPaneTable;

    /**
     * initComponents must run first because initTable puts the table into scrollPaneTable, which
     * initComponents creates. The table and its model must exist before the rows are added and the
     * batch is started.
     */
    public BatchProcessResultsDialog(Vector<EmcsObject> list, final short operationType) {
    	log.info("Calling BatchProcessResultsDialog");
    	
    	for(int i = 0; i < list.size(); i++) {
    		EmcsObject obj = (EmcsObject)list.get(i);
    		EmcsObject newObj = obj.clone();
    		newObj.setErrorCondition(false);
    		objects.add(newObj);
    	}
        initComponents();
        
        tablePopup = new JPopupMenu();

        scrollPaneTable.setPreferredSize(new Dimension(900,300));
        initTable();
        // Both calls receive list, the caller's objects, not the clones held in objects.
        tableModel.addObjects(list, operationType);
        tableModel.startBatchProcess(list, operationType);
        setTitle(language.getString("Batch_Process_results."));
        pack();
        setResizable(true);

        // create stop execution action
        Action stopExecution = new AbstractAction(language.getString("Stop_Execution_of_Selected_Rows"), IconList.ICON_STOP_16) {
            private static final long serialVersionUID = 100L;
            public void actionPerformed(ActionEvent e) {
            	int[] rows = mainTable.getSelectedRows();

            	// The loop bound is the selected-row count, which equals the length of rows, so
            	// each selected row is visited once.
            	for(int count=0; count<mainTable.getSelectedRowCount(); count++) {
                    String str = (String)mainTable.getValueAt(rows[count],2);
                    if(str.equals("Pending") || str.equals("Retrying...")) {
                		tableModel.setPerformAction(rows[count], true);
                		mainTable.setValueAt("Stopped by user", rows[count], 2);
                        tableModel.fireTableRowsUpdated(rows[count], rows[count]);
                    }
                }
            }
        };

        // create retry execution action
        Action retryExecution = new AbstractAction(language.getString("Retry_action_for_selected_rows"), IconList.ICON_REVERT) {
			private static final long serialVersionUID = 100L;
			public void actionPerformed(ActionEvent e) {
            	Vector<EmcsObject> retryList = new Vector<EmcsObject>();
            	int[] rows = mainTable.getSelectedRows();

            	for(int count=0; count<mainTable.getSelectedRowCount(); count++) {
                    String str = (String)mainTable.getValueAt(rows[count],2);
                    if(!str.equals("Pending") && !str.equals("Retrying...")) {
                		tableModel.setPerformAction(rows[count], true);
                		mainTable.setValueAt("Retrying...", rows[count], 2);
                        tableModel.fireTableRowsUpdated(rows[count], rows[count]);
                    }
                }
            	tableModel.startBatchProcess(retryList, operationType);
            }
        };

        tablePopup.add(stopExecution);            
        tablePopup.add(retryExecution);
        
        mainTable.addMouseListener(new TableMouseAdapter());

    	JemsMDI.instance().getDesktopPane().add(this);
    }
    
    /**
     * Builds the columns by hand with automatic creation off. Column 2 gets the progress bar
     * renderer and a text-area edit window; every other column gets the object-type renderer with
     * the model's alignment, and column 0 cannot be resized by the user.
     */
    private void initTable() {
    	log.info("Calling initTable");
    	tableModel = new BatchProcessTableModel();

        mainTable = new JTable();
        mainTable.setAutoCreateColumnsFromModel(false);
        scrollPaneTable.getViewport().add(mainTable);
        
        // Set table's model, not done at table definition time because 
        // set model must be done before column modifiers can be added.
        mainTable.setModel(tableModel);
        
        // set table's column characteristic's 
        for(int count = 0; count < tableModel.getColumnCount(); count++) {
            TableColumn column = new TableColumn(count, tableModel.getColumnWidth(count), null, null);
            if(count == 2) {
            	column.setCellRenderer(new TableCellProgressBarRenderer(4, 2, 3, tableModel));
            	column.setCellEditor(new TableCellEditWindow(new TextAreaEditPanel(false, new Dimension(300,100))));
            } else {
            	DefaultTableCellRenderer renderer = new EmcsObjectTypeCellRenderer(tableModel);
	            renderer.setHorizontalAlignment(tableModel.getColumnAlignment(count));
	            column.setCellRenderer(renderer);
	            if(count == 0) {
	            	column.setResizable(false);
	            }
            }
            mainTable.addColumn(column);
        }

        JTableHeader header = mainTable.getTableHeader();
        header.setUpdateTableInRealTime(false);
        // Reordering is off so the fixed column index 2 read and written by the popup actions
        // always refers to the status column.
        header.setReorderingAllowed(false);
    }

    // shows the stop/retry popup menu on a right click over a selected row
    class TableMouseAdapter extends MouseAdapter {
        /**
         * Listens on release and also accepts button 3, so the popup shows whether or not the
         * platform marks the release as the popup trigger. It is shown only when the row under the
         * pointer is already selected, so the actions always work on the current selection.
         */
        public void mouseReleased(MouseEvent e) {
			int row = mainTable.rowAtPoint(e.getPoint());
			int col = mainTable.columnAtPoint(e.getPoint());
			// Releases outside any row or column are ignored.
			if((col == -1) || (row == -1)) {
				return;
			}

			if(e.isPopupTrigger() || e.getButton() == 3) {
            	if(mainTable.isRowSelected(row)) {
            		tablePopup.show(mainTable, e.getX(), e.getY());
            	}
			}
        }
    }

    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        scrollPaneTable = new javax.swing.JScrollPane();
        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        buttonCloseDialog = new javax.swing.JButton();

        setClosable(true);
        setForeground(java.awt.Color.white);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(language.getString("Batch_Process_Results"));
        setFont(new java.awt.Font("Adolescence", 0, 10));
        getContentPane().add(scrollPaneTable, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        buttonCloseDialog.setMnemonic('C');
        buttonCloseDialog.setText(language.getString("Close"));
        buttonCloseDialog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCloseDialogActionPerformed(evt);
            }
        });

        jPanel1.add(buttonCloseDialog, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel1, java.awt.BorderLayout.EAST);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Closes the frame with dispose, which removes it from the desktop.
     */
    private void buttonCloseDialogActionPerformed(java.awt.event.ActionEvent evt) {
       dispose();
    }
}
