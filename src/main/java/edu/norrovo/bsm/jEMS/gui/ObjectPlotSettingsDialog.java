/*
 * Shows a modal dialog holding an editable table over a clone of the caller's
 * ObjectPlotSettingsTableModel, with OK and Cancel buttons. The columns are built by hand, each
 * with its own renderer, and keep the table's default editors. SettingsTable selects a text
 * editor's contents when editing starts so that typing replaces the old value. Callers show the
 * dialog, then read okPressed() and, if it is true, getModifiedTableModel().
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.table.EmcsObjectTypeCellRenderer;
import edu.norrovo.bsm.jEMS.model.ObjectPlotSettingsTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ObjectPlotSettingsDialog extends JDialog {

	private static final long serialVersionUID = 7L;
	private static final ResourceBundle language = ResourceBundle
	.getBundle("edu/norrovo/bsm/jEMS/gui/ObjectPlotSettingsDialog");
	private static final Logger log = Logger.getLogger(ObjectPlotSettingsDialog.class.getName());

	ObjectPlotSettingsTableModel settingsTableModel;
	SettingsTable settingsTable;
	JScrollPane scrollPane;
	JPanel panel;
	
	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	public ObjectPlotSettingsDialog(
			ObjectPlotSettingsTableModel settingsTableModel) {
		// Modal and owned by the main window, so showing it blocks the caller until OK, Cancel or
		// the close box disposes it.
		super(JemsMDI.instance(), true);
		
		log.info("Calling ObjectPlotSettingsDialog");
		
		initComponents();

		// The table edits this clone; the argument itself is not bound to the table.
		this.settingsTableModel = (ObjectPlotSettingsTableModel) settingsTableModel
		.clone();

		settingsTable = new SettingsTable();
		// Makes the table stop an in-progress cell edit when it loses focus, so a value typed but
		// not yet confirmed, for instance just before clicking OK, is committed to the model
		// rather than left in the editor.
		settingsTable.putClientProperty("terminateEditOnFocusLost",
		                                                        Boolean.TRUE);
		// Must come before setModel so no default columns are created alongside the ones added by
		// initTableColumns.
		settingsTable.setAutoCreateColumnsFromModel(false);
		settingsTable.setModel(this.settingsTableModel);
		initTableColumns();

		settingsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The viewport is 30% wider than the clone's preferred width and 150 pixels high, e.g. a
		// preferred width of 300 gives 390 pixels.
		settingsTable.setPreferredScrollableViewportSize(new Dimension(
				(int) (1.3 * this.settingsTableModel
						.getPreferredTableWidth()), 150));

		 scrollPane = new JScrollPane();
		scrollPane.getViewport().add(settingsTable);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		// Replaces the title set earlier in initComponents.
		setTitle(language.getString("Plot_Data_Settings"));
		pack();
		setResizable(true);
		setLocationRelativeTo(JemsMDI.instance());
	}

	private void initComponents() { 
		panelBottom = new JPanel();
		panelButton = new JPanel();
		buttonOK = new JButton();
		buttonCancel = new JButton();
		// Closing through the window leaves okPressed false, the same as Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(language.getString("Plot_Settings"));
		setFont(new Font("Adolescence", 0, 10));
		setModal(true);
		panelBottom.setLayout(new BorderLayout());
		buttonOK.setMnemonic('o');
		buttonOK.setText(language.getString("Ok"));
		buttonOK.setMaximumSize(new Dimension(73, 26));
		buttonOK.setMinimumSize(new Dimension(73, 26));
		buttonOK.setPreferredSize(new Dimension(73, 26));
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonOKActionPerformed(evt);
			}
		});

		panelButton.add(buttonOK);

		buttonCancel.setMnemonic('c');
		buttonCancel.setText(language.getString("Cancel"));
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonCancelActionPerformed(evt);
			}
		});

		panelButton.add(buttonCancel);

		panelBottom.add(panelButton,BorderLayout.EAST);

		getContentPane().add(panelBottom, BorderLayout.SOUTH);
		pack();
	}

	private void buttonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void buttonOKActionPerformed(ActionEvent evt) {
		// Set before dispose so okPressed() is true when the blocked caller resumes.
		okPressed = true;
		dispose();
	}

	boolean okPressed = false;
	private JButton buttonCancel;
	private JButton buttonOK;
	private JPanel panelBottom;
	private JPanel panelButton;

	/**
	 * Init the columns of the table
	 */
	private void initTableColumns() {
		log.info("Calling initTableColumns");
		TableColumn column;
		DefaultTableCellRenderer renderer;

		for (int i = 0; i < settingsTableModel.getColumnCount(); i++) {
			renderer = new EmcsObjectTypeCellRenderer(settingsTableModel);
			renderer.setHorizontalAlignment(settingsTableModel
					.getColumnAlignment(i));
			// The null editor makes JTable choose its default editor for each column's class.
			column = new TableColumn(i, settingsTableModel.getColumnWidth(i),
					renderer, null);
			settingsTable.addColumn(column);
		}
	}

	public boolean okPressed() {
		log.info("Calling okPressed");
		return okPressed;
	}

	/**
	 * Returns the clone whether or not OK was pressed, so callers check okPressed() first.
	 */
	public ObjectPlotSettingsTableModel getModifiedTableModel() {
		log.info("Calling getModifiedTableModel");
		return settingsTableModel;
	}

	/**
	 * A JTable whose only change is selecting all text when a text-field editor is installed.
	 */
	class SettingsTable extends JTable {

		private static final long serialVersionUID = 7L;

		public Component prepareEditor(TableCellEditor editor, int row,
			int column) {
			log.info("Calling prepareEditor");

			// Select the existing text so typing replaces it
			Component component = super.prepareEditor(editor, row, column);
			// Other editor components, such as the check box JTable uses for Boolean columns, are
			// returned unchanged. For a text cell holding "Plot 1", typing "A" leaves just "A".
			if (component instanceof JTextField) {
				((JTextField) component).selectAll();
			}
			return component;
		}
	}
}
