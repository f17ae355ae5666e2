/*
 * Shows a schedule's day types in a three-column table (color swatch, name, description) and lets
 * the user add, delete and recolor them. The inner table model holds the vector from
 * schedule.getDayTypes(). It sends renames and removals through the schedule and writes color and
 * description straight onto the DayType. A right click opens an add/delete popup, and a double
 * click on the color column opens a color chooser. Both act only when the panel was built
 * editable. Other classes can hook model, selection and mouse listeners through the add methods.
 */
package edu.norrovo.bsm.jEMS.gui.schedule;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.schedule.ObjSchedule.DayType;
import edu.norrovo.bsm.jEMS.gui.util.edit.StringEditPanel;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DayTypePanel extends JPanel
{

	private static final long  serialVersionUID    = 7L;
	private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/schedule/ObjectDefScheduleFrame";
	private static final ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);   
	private static final Logger log = Logger.getLogger(DayTypePanel.class.getName());

	private JMenuItem		   mnuItemAdd;
	private JMenuItem		   mnuItemDelete;
	private JPopupMenu		 popUpMenu;
	public static final int	COLUMN_COLOR   = 0;
	public static final int	COLUMN_NAME	= 1;
	public static final int	COLUMN_DESCRIPTION = 2;
	private JTable			 dayTypeTable;
	private DayTypeTableModel tableModel;
	private ObjSchedule	   schedule;
	int selectedRow;
	int selectedColumn;
	static {
		// The logger level comes from the user's logging setting once, when the class loads, so
		// every panel instance shares it.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/** Creates new form DayTypePanel */
	public DayTypePanel(ObjSchedule schedule, boolean isEditable)
	{
		log.info("Calling DayTypePanel");
		this.schedule = schedule;
		// The field initializer sets isEditable to true before this body runs, so this assignment
		// is what initComponents and initTableColumns read.
		this.isEditable = isEditable;
		// Must run before initPopUpMenu, because that method adds listeners to the menu items
		// created here.
		initComponents();
		tableModel = new DayTypeTableModel(schedule);
		dayTypeTable = new JTable();
		// Columns are built by hand in initTableColumns. With auto-creation on, setModel would add
		// three default columns and addColumn would add three more.
		dayTypeTable.setAutoCreateColumnsFromModel(false);
		dayTypeTable.setModel(tableModel);
		dayTypeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initTableColumns();
		// With the model widths 10 + 100 + 150 = 260, the preferred viewport width is (int) (1.3 *
		// 260) = 338 pixels.
		dayTypeTable.setPreferredScrollableViewportSize(new Dimension((int) (1.3 * tableModel.getPreferredTableWidth()), 300));
		dayTypeTable.setBackground(Color.lightGray);
		add(dayTypeTable.getTableHeader(), BorderLayout.NORTH);
		add(dayTypeTable, BorderLayout.CENTER);
		setVisible(true);
		revalidate();
		dayTypeTable.addMouseListener(
		  new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// The row and column are stored in fields at press time, so the popup and the
				// color chooser below act on the cell the press selected.
				selectedRow = dayTypeTable.getSelectedRow();
				selectedColumn = dayTypeTable.getSelectedColumn();
				if (SwingUtilities.isRightMouseButton(e))
				{
					Point location = new Point(e.getX(), e.getY());
					if (isEditable) {
						popUpMenu.show(e.getComponent(), location.x, location.y);
						// With nothing selected, selectedRow is -1, isRowSelected(-1) is false,
						// and the delete item is disabled.
						if (!dayTypeTable.isRowSelected(selectedRow)) {
							mnuItemDelete.setEnabled(false);
						} else {
							mnuItemDelete.setEnabled(true);
						}						
					} else {
						String error = bundle.getString("Master_Locked"); 
						ErrorDialog.showErrorMessage(error);						
					}
				} else {
					// The view index is mapped to the model index, so a moved color column is
					// still recognized.
					if (e.getClickCount() >= 2 && selectedRow >= 0 && dayTypeTable.convertColumnIndexToModel(selectedColumn) == COLUMN_COLOR && isEditable)
					{
						// The dialog title uses the day type's name, and it starts from the
						// current color. A cancel returns null, which leaves the color unchanged.
						Color newColor = JColorChooser.showDialog(JemsMDI.instance(), tableModel.getValueAt(selectedRow, 1) + ": " + bundle.getString("Select_New_Color"), (Color) tableModel.getValueAt(selectedRow, COLUMN_COLOR));
						if (newColor != null)
						{
							tableModel.setValueAt(newColor, selectedRow, COLUMN_COLOR);
							// fireTableDataChanged in setValueAt clears the JTable selection, so
							// it is restored here.
							dayTypeTable.changeSelection(selectedRow, selectedColumn, false, false);
						} 
					}
				}
			}
		});
		initPopUpMenu();
	}

	public void addTableModelListener(TableModelListener tmListener)
	{
		tableModel.addTableModelListener(tmListener);
	}

	public void addTableSelectionListener(ListSelectionListener sListener)
	{
		dayTypeTable.getSelectionModel().addListSelectionListener(sListener);
	}
	public void addTableMouseListener(MouseListener listener) {
	dayTypeTable.addMouseListener(listener);	
	}

	public DayType getSelectedDaytype()
	{
		DayType dt = null;
		int row = dayTypeTable.getSelectedRow();
		// Rejects a selected row that lies beyond the model's vector.
		if (row >= tableModel.size()) return null;
		if (row != -1)
		{
			dt = tableModel.dayTypeVector.get(row);
		}
		return dt;
	}

	private void initPopUpMenu()
	{
		mnuItemDelete.addActionListener(
		  new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int selectedRow = dayTypeTable.getSelectedRow();
				if (selectedRow == -1) return;
				tableModel.removeRow(selectedRow);
			}
		});

		mnuItemAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Keeps prompting until a name is accepted or the dialog is cancelled. A blank
				// name re-prompts silently, and a rejected duplicate shows an error and then
				// re-prompts.
				boolean done = false;
				while (!done)
				{
					String name = JOptionPane.showInputDialog(bundle.getString("Enter_new_Day_type_name"));
					if (name == null) break; // -- operation cancelled.
					if (name.trim().length() == 0) continue; // -- ignore if blank,,.
					// -- create new DayType, and make sure it is added to the schedule.
					DayType dt = schedule.createNewDayType(name, "", Color.WHITE);
					if (dt != null)
					{
						tableModel.addRow(dt);
						done = true;
					} else
					{
						// -- Display special error if we could not add it.
						JOptionPane.showMessageDialog(DayTypePanel.this, bundle.getString("Daytype_name_must_be_unique"), bundle.getString("Duplicate_Daytype_name"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

	}

	private void initComponents()
	{

		popUpMenu = new JPopupMenu();
		mnuItemAdd = new JMenuItem();
		mnuItemDelete = new JMenuItem();

		mnuItemAdd.setText(bundle.getString("Add_Day_Type"));
		popUpMenu.add(mnuItemAdd);

		mnuItemDelete.setText(bundle.getString("Delete_Selected_Day_Type"));
		popUpMenu.add(mnuItemDelete);

		setLayout(new java.awt.BorderLayout());

	}

	private void initTableColumns()
	{
		log.info("Calling initTableColumns");
		DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		// Read-only panels render name and description cells on gray and editable ones on white.
		// The one renderer instance is shared by both text columns.
		if (!isEditable) defaultRenderer.setBackground(Color.lightGray);
		else defaultRenderer.setBackground(Color.WHITE);
		for (int i = 0; i < tableModel.getColumnCount(); i++)
		{
			TableColumn column = new TableColumn(i, tableModel.getColumnWidth(i), null, null);
			column.setWidth(tableModel.getColumnWidth(i));
			switch (i)
			{
				case COLUMN_COLOR:
					column.setResizable(false);
					// The value passed in is ignored. The cell takes its background from the row's
					// DayType color in the model and shows no text.
					column.setCellRenderer(new DefaultTableCellRenderer() {
						private static final long serialVersionUID = 7L;

						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						Component c = this;
						c.setBackground((Color)tableModel.getValueAt(row, COLUMN_COLOR));
						this.setHorizontalAlignment(tableModel.getColumnAlignment(COLUMN_COLOR));
						return c;
						}});
					break;
				case COLUMN_NAME:
					column.setCellRenderer(defaultRenderer);
					// The name and description columns get their own edit windows, while the color
					// column has none and changes only through the double-click chooser.
					column.setCellEditor(new TableCellEditWindow(new StringEditPanel(bundle.getString("Name"))));
					column.setResizable(true);
					break;
				case COLUMN_DESCRIPTION:
					column.setCellRenderer(defaultRenderer);
					column.setCellEditor(new TableCellEditWindow(new StringEditPanel(bundle.getString("Description"))));
					column.setResizable(true);
					break;
			}
			dayTypeTable.addColumn(column);
		}
	}

	private boolean isEditable = true;
	private class DayTypeTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 7L;

		public DayTypeTableModel(ObjSchedule schedule)
		{
			this.schedule = schedule;
			// Rows are read from and added to this vector, so row indexes match its element order.
			dayTypeVector = this.schedule.getDayTypes();
			initColumns();
		}

		public void addRow(DayType dt)
		{
			// The DayType passed in has already been created through schedule.createNewDayType by
			// the add menu action.
			dayTypeVector.add(dt);
			// Reports only the last row as inserted, since that is the new one.
			fireTableRowsInserted(dayTypeVector.size() - 1, dayTypeVector.size() - 1);
		}

		public void removeRow(int row)
		{
			// The DayType is fetched before removal, because the schedule removes it by name.
			DayType dt = dayTypeVector.get(row);
			// -- this removes the day type from the schedule, and fires off scheduleChanged Events.
			schedule.removeDayType(dt.name);
			// -- now remove it from the vector, which will remove it from the GUI.
			dayTypeVector.remove(row);
			// Only the removed row is reported, so listeners see a single-row deletion rather than
			// a full reload.
			fireTableRowsDeleted(row, row);
		}

		public int getColumnCount()
		{
			return columnVector.size();
		}

		public int getRowCount()
		{
			if (dayTypeVector == null) return 0;
			return dayTypeVector.size();
		}

		public int getColumnAlignment(int nCol)
		{
			ColumnData col = (ColumnData) columnVector.elementAt(nCol);
			return col.alignment;
		}

		public int getColumnWidth(int nCol)
		{
			ColumnData col = (ColumnData) columnVector.elementAt(nCol);
			return col.width;
		}

		public Object getValueAt(int nRow, int nCol)
		{
			// A row outside 0..size-1 gives null rather than an exception, as does an unknown
			// column index.
			if (nRow < 0 || nRow >= getRowCount()) return null;
			DayType dt = dayTypeVector.elementAt(nRow);
			switch (nCol)
			{
				case COLUMN_COLOR:
					return dt.color;
				case COLUMN_NAME:
					return dt.name;
				case COLUMN_DESCRIPTION:
					return dt.description;
			}
			return null;
		}

		public void setValueAt(Object aValue, int nRow, int nCol)
		{
			if (nRow < 0 || nRow >= getRowCount()) return;
			DayType dt = dayTypeVector.elementAt(nRow);
			switch (nCol)
			{
				case COLUMN_COLOR:
					dt.color = (Color) aValue;
					break;
				case COLUMN_NAME:
					// A rename goes through the schedule using the old name, and dt.name is not
					// assigned here. A color or description change only updates the DayType
					// object.
					schedule.changeDayTypeName(dt.name, (String) aValue);
					break;

				case COLUMN_DESCRIPTION:  
						dt.description = (String) aValue;
					break;
			}
			// Every edit reports a full data change, which repaints all rows and notifies any
			// listener added through addTableModelListener.
			fireTableDataChanged();
		}

		public boolean isCellEditable(int nRow, int nCol)
		{
			if (isEditable == false) return false; 
			// Color cells are never editable through the table, so a double click reaches the
			// mouse handler instead of opening an editor.
			if (nCol == COLUMN_COLOR) return false;
			else return true;
		}

		public String getColumnName(int column)
		{
			return columnVector.elementAt(column).title;
		}

		public Class<?> getColumnClass(int c)
		{
			return getValueAt(0, c).getClass();
		}

		public int size()
		{
			return dayTypeVector.size();
		}

		private Vector<DayType> dayTypeVector = new Vector<>();
		/**
		 * Indexed by the COLUMN_ constants; initColumns fills positions 0 to 2 in that order.
		 */
		private Vector<ColumnData> columnVector  = new Vector<>();
		private ObjSchedule schedule;

		private class ColumnData
		{
			public String	title;
			public int	   width;
			public int	   alignment;

			public ColumnData(String title, int width, int alignment)
			{
				this.title = title;
				this.width = width;
				this.alignment = alignment;
			}
		}

		private void initColumns()
		{
			// The color column has no title and a width of 10, just enough for a swatch. Name is
			// 100 wide and centered, and Description is 150 wide and left-aligned.
			columnVector.add(0, new ColumnData("", 10, SwingConstants.CENTER));
			columnVector.add(1, new ColumnData(bundle.getString("Name"), 100, SwingConstants.CENTER));
			columnVector.add(2, new ColumnData(bundle.getString("Description"), 150, SwingConstants.LEFT));
		}

		public int getPreferredTableWidth()
		{
			int totalWidth = 0;
			// The loop sums the widths in columnVector, 260 for the three set in initColumns, and
			// the panel scales that total to size its viewport.
			for (int i = 0; i < columnVector.size(); i++)
			{
				ColumnData col = (ColumnData) columnVector.elementAt(i);
				totalWidth += col.width;
			}
			return totalWidth;
		}

	}

}
