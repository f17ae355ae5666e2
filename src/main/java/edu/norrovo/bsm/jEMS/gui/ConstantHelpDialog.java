package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.model.ConstantHelpTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is the dialog displayed when the Constants Help Button
 * is pressed in the DCL Workspace Editor.
 */
public class ConstantHelpDialog extends JDialog {
	private static final long serialVersionUID = 7L;
	private static final Logger log = Logger.getLogger(ConstantHelpDialog.class.getName());

	static {
	    log.setLevel(Level.toLevel(UserSettings.instance().
                                   getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	  }

  private DclWorkspacePanel workspace;
  
		/** Constructor
		* @param parent The component to which it is relative for placement of the dialog.
		* @param xwindow The DCL Workspace panel
		*/
  public ConstantHelpDialog(Component parent, DclWorkspacePanel xwindow) {
		super(JemsMDI.instance(), "EMCS Constant Help Dialog", true);
	    log.info("Calling ConstantHelpDialog");

		JTable table;
		ConstantHelpTableModel model;
		JScrollPane scrollPane;
    
    workspace = xwindow;
    initComponents();

    // Status Constants
		scrollPane = new JScrollPane();
		// The integers 14 to 19 select which constant set each model loads. Each tab pairs one set
		// with its own table and click handler.
		model = new ConstantHelpTableModel(14);
		table = new JTable (model);
		table.addMouseListener(new TableMouseAdapter (workspace, table, model));
		table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(table);
		tabbedPaneType.add("Status", scrollPane);

    // User Settable Status Constants
		scrollPane = new JScrollPane();
		model = new ConstantHelpTableModel(15);
		table = new JTable (model);
		table.addMouseListener(new TableMouseAdapter (workspace, table, model));
		table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(table);
		tabbedPaneType.add("User Settable Status", scrollPane);

    // LOCK or KEY Constants
		scrollPane = new JScrollPane();
		model = new ConstantHelpTableModel(16);
		table = new JTable (model);
		table.addMouseListener(new TableMouseAdapter (workspace, table, model));
		table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(table);
		tabbedPaneType.add("Lock / Key", scrollPane);

    // Breaker or Loop State Constants
		scrollPane = new JScrollPane();
		model = new ConstantHelpTableModel(17);
		table = new JTable (model);
		table.addMouseListener(new TableMouseAdapter (workspace, table, model));
		table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(table);
		tabbedPaneType.add("CB or LOOP State", scrollPane);

    // Alarm Severity Types
		scrollPane = new JScrollPane();
		model = new ConstantHelpTableModel(18);
		table = new JTable (model);
		table.addMouseListener(new TableMouseAdapter (workspace, table, model));
		table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(table);
		tabbedPaneType.add("Report Severity", scrollPane);

  //  Undefines Types
		scrollPane = new JScrollPane();
		model = new ConstantHelpTableModel(19);
		table = new JTable (model);
		table.addMouseListener(new TableMouseAdapter (workspace, table, model));
		table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(table);
		tabbedPaneType.add("Undefined Primitives", scrollPane);

		// setVisible blocks in this constructor until the dialog closes, because the dialog is
		// modal. Anything placed after it runs only once the dialog is gone.
		setLocationRelativeTo(parent);
		this.pack();
		this.setVisible(true);
		this.setEnabled(true);
  }
  
		/**
		* Action: when cancel button pressed.
		*  this sets the dialog to non-visible, and then
		*  disposes of all of the exes and ohs.
		* @param evt The button push (unused)
		*/
  private void buttonCancelActionPerformed(ActionEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

		/**
		* Action: when the dialog window is closing.
		*  this sets the dialog to non-visible, and then
		*  disposes of all of the exes and ohs.
		* @param evt The window event (unused)
		*/
  private void closeDialog(WindowEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

  /** TableMouseAdapter
		* If one of the tables are clicked on, then
		*  that value is added to the workspace panel.
		*/
  private class TableMouseAdapter extends MouseAdapter {
		private JTable table;
		private ConstantHelpTableModel model;
		private DclWorkspacePanel workspace;

		/** Constructor
		* @param xWorkspace The workspace panel pointer to place the selected text.
		* @param xTable The table selected from
		* @param xModel The model of the table selected from
		*/
		TableMouseAdapter (DclWorkspacePanel xWorkspace, JTable xTable,
												 ConstantHelpTableModel xModel) {
      log.info("Calling TableMouseAdapter");
			table = xTable;
			model = xModel;
			workspace = xWorkspace;
		}

		/** Inserts the clicked constant name into the workspace and closes the dialog.
		* @param e The Mouse Event
		*/
		public void mouseClicked(MouseEvent e) {
      log.info("Calling mouseClicked");
			// The column is fixed at 0, so a click on any cell inserts the first column's value of
			// that row. Only the row can be -1, when the click is below the last row.
			int col = 0;
			int row = table.rowAtPoint(e.getPoint());
			if ((col == -1) || (row == -1)) return;
			String name = (String) model.getValueAt(row, col);
       		workspace.insertString(workspace.getCodeTextPane(), name);
       		// These calls go to the enclosing dialog, so one click inserts a single constant and
       		// closes the whole dialog.
       		setVisible(false);
       		dispose();
		}
  }

	private void initComponents()//GEN-BEGIN:initComponents
	{
    tabbedPaneType = new JTabbedPane();
    panelB1 = new JPanel();
    panelB2 = new JPanel();
    buttonCancel = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("");
    setModal(true);
    addWindowListener(new WindowAdapter()
		{
      public void windowClosing(WindowEvent evt)
			{
        closeDialog(evt);
      }
    });

    getContentPane().add(tabbedPaneType, BorderLayout.NORTH);

    panelB1.setLayout(new BorderLayout());

    buttonCancel.setMnemonic('C');
    buttonCancel.setText("Cancel");
    buttonCancel.setBorder(new EtchedBorder());
    buttonCancel.setPreferredSize(new Dimension(60, 20));
    buttonCancel.addActionListener(new ActionListener()
		{
      public void actionPerformed(ActionEvent evt)
			{
        buttonCancelActionPerformed(evt);
      }
    });

    panelB2.add(buttonCancel);

    panelB1.add(panelB2, BorderLayout.EAST);

    getContentPane().add(panelB1, BorderLayout.SOUTH);

    pack();
  }//GEN-END:initComponents

	private JTabbedPane tabbedPaneType;
	private JPanel panelB1;
	private JPanel panelB2;
	private JButton buttonCancel;
  
}
