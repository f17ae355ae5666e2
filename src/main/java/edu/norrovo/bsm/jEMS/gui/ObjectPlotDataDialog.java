/*
 * Shows a modal dialog with an editable table of plot objects, bound to a clone of the caller's
 * ObjectPlotTableModel so edits land on that copy. The constructor builds the buttons and popup
 * menu first, then installs hand-made columns. The plot-assignment cells in columns 2 and 3 are
 * edited with ComboEditor, which maps between plot numbers in the model and plot titles taken from
 * the settings model. A right-click on an already selected row offers removal of that row's
 * object. Callers show the dialog, then read okPressed() and, if it is true,
 * getModifiedTableModel().
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.table.EmcsObjectTypeCellRenderer;
import edu.norrovo.bsm.jEMS.model.ObjectPlotSettingsTableModel;
import edu.norrovo.bsm.jEMS.model.ObjectPlotTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ObjectPlotDataDialog extends JDialog {

	private static final long serialVersionUID = 7L;
	private static final ResourceBundle language = ResourceBundle
	.getBundle("edu/norrovo/bsm/jEMS/gui/ObjectPlotDataDialog");
	
	private static final Logger log = Logger.getLogger(ObjectPlotDataDialog.class.getName());

	ObjectPlotTableModel objectPlotTableModel;
	ObjectPlotSettingsTableModel settingsModel;
	JTable objectTable;
	JScrollPane scrollPane;
	JPanel panel;
	
	static {
		// The logger level comes from the user's logging setting; log4j's Level.toLevel falls back
		// to DEBUG when the string names no level.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	public ObjectPlotDataDialog(ObjectPlotTableModel objectPlotTableModel,
			ObjectPlotSettingsTableModel settingsModel) {
		// Modal and owned by the main window, so setVisible(true) blocks the caller until OK,
		// Cancel or the close box disposes the dialog.
		super(JemsMDI.instance(), true);
		
		log.info("Calling ObjectPlotDataDialog");

		initComponents();

		// Must be assigned before initTableColumns, which reads plot titles from it, and before
		// any ComboEditor.getCellEditorValue call, which converts titles back through it.
		this.settingsModel = settingsModel;

		// The table is bound to this clone rather than to the argument; the caller gets the edited
		// copy back through getModifiedTableModel.
		this.objectPlotTableModel = (ObjectPlotTableModel) objectPlotTableModel
		.clone();

		objectTable = new JTable();
		// Switched off before setModel so JTable builds no default columns; initTableColumns adds
		// its own columns with custom renderers and editors instead.
		objectTable.setAutoCreateColumnsFromModel(false);
		objectTable.setModel(this.objectPlotTableModel);

		initTableColumns();

		objectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The viewport is 30% wider than the model's preferred table width and 300 pixels high,
		// e.g. a preferred width of 400 gives 520 pixels.
		objectTable.setPreferredScrollableViewportSize(new Dimension(
				(int) (1.3 * objectPlotTableModel.getPreferredTableWidth()),
				300));
		// Single selection on both rows and columns, together with column selection being allowed,
		// means a single cell is selected at a time.
		objectTable.getColumnModel().getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		objectTable.setColumnSelectionAllowed(true);

		objectTable.addMouseListener(new TableMouseAdapter());

		setTitle(ObjectPlotDataDialog.language
				.getString("ObjectPlotDataTitle"));
		scrollPane = new JScrollPane();
		scrollPane.getViewport().add(objectTable);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		pack();
		setResizable(true);
		setLocationRelativeTo(JemsMDI.instance());
		setMinimumSize(new Dimension(300, 200));
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		menuPopup = new JPopupMenu();
		menuItemRemoveObject = new JMenuItem();
		panelBottom = new JPanel();
		panelButton = new JPanel();
		buttonOK = new JButton();
		buttonCancel = new JButton();

		menuItemRemoveObject.setText(language.getString("Remove_Object"));
		menuItemRemoveObject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuItemRemoveObjectActionPerformed(evt);
			}
		});

		menuPopup.add(menuItemRemoveObject);

		// Closing through the window disposes the dialog without setting okPressed, so it counts
		// the same as Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		panelBottom.setLayout(new BorderLayout());

		buttonOK.setMnemonic('O');
		buttonOK.setText(language.getString("Ok"));
		buttonOK.setMaximumSize(new Dimension(80, 25));
		buttonOK.setMinimumSize(new Dimension(80, 25));
		buttonOK.setPreferredSize(new Dimension(80, 25));
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonOKActionPerformed(evt);
			}
		});

		panelButton.add(buttonOK);

		buttonCancel.setMnemonic('C');
		buttonCancel.setText(language.getString("Cancel"));
		buttonCancel.setMaximumSize(new Dimension(80, 25));
		buttonCancel.setMinimumSize(new Dimension(80, 25));
		buttonCancel.setPreferredSize(new Dimension(80, 25));
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonCancelActionPerformed(evt);
			}
		});

		panelButton.add(buttonCancel);

		panelBottom.add(panelButton, BorderLayout.EAST);

		getContentPane().add(panelBottom, BorderLayout.SOUTH);

		pack();
	}

	private void menuItemRemoveObjectActionPerformed(ActionEvent evt) {
		// Removes, from the dialog's copy, the object in the row where the mouse was last
		// released, as recorded by TableMouseAdapter. The popup only opens over a selected row, so
		// this is normally the selected one.
		objectPlotTableModel.removeEmcsObject(selectedRow);
	}

	private void buttonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void buttonOKActionPerformed(ActionEvent evt) {
		// Set before dispose so okPressed() reports true once the blocked caller resumes.
		okPressed = true;
		dispose();
	}

	/**
	 * Stays false unless OK was clicked; selectedRow and popUpMenuLocation below are written by
	 * TableMouseAdapter.
	 */
	boolean okPressed = false;
	int selectedRow;
	Point popUpMenuLocation;
	private JButton buttonCancel;
	private JButton buttonOK;
	private JMenuItem menuItemRemoveObject;
	private JPopupMenu menuPopup;
	private JPanel panelBottom;
	private JPanel panelButton;

	private void initTableColumns() {
		log.info("Calling initTableColumns");

		TableColumn column;
		DefaultTableCellRenderer renderer;
		Vector<String> plotTitles = new Vector<String>();

		// The titles of plots 1 to 4 go to vector indices 0 to 3, which ComboEditor shifts up by
		// one behind its "None" entry.
		for (int i = 1; i < 5; i++) {
			plotTitles.add(settingsModel.getPlotTitle(i));
		}

		for (int i = 0; i < objectPlotTableModel.getColumnCount(); i++) {
			// Each column gets its own renderer instance so each one can keep its own horizontal
			// alignment.
			renderer = new EmcsObjectTypeCellRenderer(objectPlotTableModel);
			renderer.setHorizontalAlignment(objectPlotTableModel
					.getColumnAlignment(i));
			// A null editor makes JTable use its default editor for the column's class, except
			// where the switch below installs a ComboEditor.
			column = new TableColumn(i,
					objectPlotTableModel.getColumnWidth(i), renderer, null);
			switch (i) {
			// The first column is pinned to its configured width and cannot be resized by the
			// user.
			case 0:
			column.setMaxWidth(objectPlotTableModel.getColumnWidth(i));
			column.setResizable(false);
			break;
			// Columns 2 and 3 hold plot numbers; each gets its own ComboEditor and therefore its
			// own combo box.
			case 2:
			case 3:
			column.setCellEditor(new ComboEditor(plotTitles));
			break;
			}
			objectTable.addColumn(column);
		}
	}

	/**
	 * Returns the clone the table edited, whichever button closed the dialog, so callers check
	 * okPressed() first.
	 */
	public ObjectPlotTableModel getModifiedTableModel() {
		log.info("Calling getModifiedTableModel");

		return objectPlotTableModel;
	}
	
	public boolean okPressed() {
		return okPressed;
	}

	/**
	 * Cell editor that shows plot titles in a combo box while the model stores plot numbers. Every
	 * TableCellEditor method not about value conversion delegates to a DefaultCellEditor wrapping
	 * the combo, so JTable's listeners hear editing events from that wrapped editor.
	 */
	public class ComboEditor implements TableCellEditor {
		private DefaultCellEditor editor;
		private JComboBox<String> comboBox = new JComboBox<String>();

		public ComboEditor(Vector<String> plotNameVector) {
			// Index 0 is "None" and plot n sits at index n, e.g. plot 3's title at index 3;
			// plotNameVector must hold at least four titles or get throws
			// ArrayIndexOutOfBoundsException.
			comboBox.insertItemAt("None", 0);
			String plotTitle;
			for (int i = 1; i <= 4; i++) {
				plotTitle = plotNameVector.get(i - 1);
				comboBox.insertItemAt(plotTitle,i);
			}
			editor = new DefaultCellEditor(comboBox);
		}

		public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
			// The model holds the plot number, which equals the title's index in the combo.
			Object item = value;
			try {
				// For example, a model value of "2" selects the item at index 2, plot 2's title. A
				// number outside 0 to 4 gets null from getItemAt, and a non-number falls through
				// to the raw value.
				item = comboBox.getItemAt(Integer.parseInt(String.valueOf(value).trim()));
			} catch (NumberFormatException e) {
				item = value;
			}
			return editor.getTableCellEditorComponent(table, item, isSelected,
				row, column);
		}

		public Object getCellEditorValue() {
			// JTable calls this once the wrapped editor reports that editing stopped. The chosen
			// title is turned back into its number through the settings model and stored as a
			// String, e.g. plot 4's title gives "4".
			String title = (String) editor.getCellEditorValue();
			int plotNumber = settingsModel.getPlotNumber(title);
			String modelValue = Integer.toString(plotNumber);
			return modelValue;
		}

		public Component getComponent() {
			return editor.getComponent();
		}

		public boolean stopCellEditing() {
			return editor.stopCellEditing();
		}

		public void cancelCellEditing() {
			editor.cancelCellEditing();
		}

		public boolean isCellEditable(EventObject anEvent) {
			return editor.isCellEditable(anEvent);
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return editor.shouldSelectCell(anEvent);
		}

		public void addCellEditorListener(CellEditorListener l) {
			editor.addCellEditorListener(l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			editor.removeCellEditorListener(l);
		}

		public void setClickCountToStart(int n) {
			editor.setClickCountToStart(n);
		}

		public int getClickCountToStart() {
			return editor.getClickCountToStart();
		}
	}
	
	
	/**
	 * Records the row under each mouse release and opens the removal popup on a right-click.
	 */
	private class TableMouseAdapter extends MouseAdapter {
		public void mouseReleased(java.awt.event.MouseEvent e) {
			int row = objectTable.rowAtPoint(e.getPoint());
			int col = objectTable.columnAtPoint(e.getPoint());
			// rowAtPoint and columnAtPoint return -1 outside the cells, e.g. below the last row,
			// and such releases leave selectedRow unchanged.
			if (col == -1 || row == -1)
				return;
			
			selectedRow = row;
			// isPopupTrigger covers platforms that signal popups on release, and BUTTON3 covers a
			// right-click elsewhere; the menu shows only when the clicked row is already selected.
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				if (objectTable.isRowSelected(row)) {
					menuPopup.show(objectTable, e.getX(), e
						.getY());
					popUpMenuLocation = new Point(e.getX(), e.getY());
				}
			}
		}
	}

}
