/*
 * Shows a field computer's configuration data in a sortable table inside an internal frame on the
 * main desktop, with a print button above it. The constructor first builds the generated widgets,
 * then builds the columns by hand from ConfigurationTableModel. It then wraps the table in a
 * scroll pane, asks the model to load its data and adds the frame to the desktop pane. Clicking a
 * header changes the model's sortColumn or sortAsc field, re-sorts the model and tells the table
 * that every row changed.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.JTablePrinter;
import edu.norrovo.bsm.common.gui.table.TableCellAlternatingRowRenderer;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.edit.StringEditPanel;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.model.ConfigurationTableModel;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is the frame in jEMS Systems that displays the Configuration Information.
 */
public class ConfigurationFrame extends javax.swing.JInternalFrame
{
  private static final long serialVersionUID = 7L;
  private static final Logger log = Logger.getLogger(ConfigurationFrame.class.getName());

  static {
    log.setLevel(Level.toLevel(UserSettings.instance().
                               getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
  }
 
  /**
   * Shared with ColumnListener, which writes its sortColumn and sortAsc fields directly before
   * calling sortData.
   */
  ConfigurationTableModel ConfigTableModel; 
  protected JTable            ConfigurationTable;
  protected Vector<TableColumn>         columnList;
  protected JScrollPane               scrollPane;
  /**
   * Assigned in the constructor after initComponents but before getConfigurationData runs.
   */
  public EmcsObjectID 								fieldComputerObjID;  //The Field Computer Object ID is used to pass in the selected object ID from the field computer config screen

  /** 
   * Create a new Configuration Frame for a particular Field Computer.
   * @param FcID The unique ID of the Field Computer to display.
   * 
   */  
  public ConfigurationFrame(EmcsObjectID FcID) 
  {
    this.ConfigTableModel = new ConfigurationTableModel(ConfigurationTable, this);
    this.ConfigurationTable = new JTable();
    this.columnList = new Vector<TableColumn>();
	  log.info("Calling ConfigurationFrame");
    initComponents();
    fieldComputerObjID=FcID;
		//Initialize the Table Stuff
    ConfigurationTable.setAutoCreateColumnsFromModel(false);
		// Must follow setAutoCreateColumnsFromModel(false), so setModel keeps the table from
		// building its own columns and the only columns are those initTable adds.
		initTable();
    // Icons
    buttonPrint.setIcon(IconList.ICON_PRINT);
		//Add the scroll pane for the jTable
    scrollPane = new JScrollPane();
    int WINDOW_HEIGHT=300;
    
    // The viewport width follows the model's preferred table width; the height is fixed at 300
    // pixels.
    ConfigurationTable.setPreferredScrollableViewportSize(new Dimension((int)(ConfigTableModel.getPreferredTableWidth()*1.0),WINDOW_HEIGHT));
    scrollPane.getViewport().add(ConfigurationTable);
		//Get Configuration Data  
			ConfigTableModel.getConfigurationData();

		
		//Add scroll pane to Console Field Computer Frame
		getContentPane().add(scrollPane, BorderLayout.CENTER);
				
    //finishing up and displaying this thing
    setPreferredSize(new java.awt.Dimension(400, 250));
    // The frame's preferred size was just fixed at 400 by 250, so pack() gives it that size rather
    // than the viewport's.
    pack();
    // A JInternalFrame starts hidden and this constructor never calls setVisible, so showing it is
    // left to the caller.
    JemsMDI.instance().getDesktopPane().add(this);
    //Add stuff for column ordering , sorting, re-sising, etc.
    
    JTableHeader header = ConfigurationTable.getTableHeader();
    header.setUpdateTableInRealTime(false);
    // Overrides the true set at the end of initTable, so columns cannot be dragged into another
    // order.
    header.setReorderingAllowed(false);
    header.addMouseListener(new ColumnListener());

  }

  /**
   * Method to initialize the table model.
   * 
   * 
   */
private void initTable() 
{
		this.log.info("Calling initTable");
		ConfigurationTable.setModel(this.ConfigTableModel);
	    // Each model column gets its own TableColumn with the model's width, a new alternating-row
	    // renderer and no editor; only column 1 is then given a string edit window as its editor.
	    for (int count = 0; count < ConfigTableModel.getColumnCount(); count++)
	    {
	      TableCellRenderer renderer = new TableCellAlternatingRowRenderer();
	      TableColumn column = new TableColumn(count,ConfigTableModel.getColumnWidth(count),renderer,null);
	      columnList.addElement(column);
	      ConfigurationTable.addColumn(column);
	      
	      // Each column gets a separate header renderer instance, so an icon set on one header
	      // does not appear on the others.
	      column.setHeaderRenderer(createDefaultRenderer());
	      
	      //Column Specific Renderers
	      switch (count)
	      {
	        case 1: {
	    			column.setCellEditor(new TableCellEditWindow(new StringEditPanel("")));
	               
	        } break; 
	            //TODO: Add the other case statements
	        default: break;
	      }
	    }
	    JTableHeader header = ConfigurationTable.getTableHeader();
	    header.setUpdateTableInRealTime(false);
	    header.setReorderingAllowed(true);
		
}
  /**
   * Creates a custom created default table
   * @return the custom table header
   */
  private TableCellRenderer createDefaultRenderer()
  {
	log.info("Calling createDefaultRenderer");
    DefaultTableCellRenderer label = new DefaultTableCellRenderer()
    {
      private static final long serialVersionUID = 7L;
      // Restyles itself on every call from the table header's colours and font, shows null as
      // empty text and returns the same component for every header cell of this column.
      public Component getTableCellRendererComponent(JTable table, Object value,
                                                     boolean isSelected, boolean hasFocus,
                                                     int row, int column)
      {
        if (table != null)
        {
          JTableHeader header = table.getTableHeader();
          if (header != null)
          {
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
          }
        }

        setText((value == null) ? "" : value.toString());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
      }
    };

    label.setHorizontalAlignment(SwingConstants.CENTER);
    return label;
  }

class ColumnListener extends MouseAdapter
{
  public void mouseClicked(MouseEvent e) 
  {
    TableColumnModel     colModel = ConfigurationTable.getColumnModel();
    // The click's x position is mapped to a view column, then to that column's model index, which
    // is the index the model sorts by.
    int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
    int modelIndex       = colModel.getColumn(columnModelIndex).getModelIndex();

    if(modelIndex < 0)
      return;
    // Clicking the current sort column reverses the order; clicking another column sorts by it and
    // keeps the current direction.
    if(ConfigTableModel.sortColumn == modelIndex)
      ConfigTableModel.sortAsc = !ConfigTableModel.sortAsc;
    else
      ConfigTableModel.sortColumn = modelIndex;

    TableColumn column = colModel.getColumn(0);
    int index = column.getModelIndex();
    // The cast holds because header renderers come from createDefaultRenderer, a
    // DefaultTableCellRenderer, which is a JLabel.
    JLabel renderer = (JLabel)column.getHeaderRenderer();
    renderer.setIcon(ConfigTableModel.getColumnIcon(index));
    ConfigurationTable.getTableHeader().repaint();

    ConfigTableModel.sortData();
    // An event built from the model alone marks all rows as changed, so the table redraws every
    // row in its new order.
    ConfigurationTable.tableChanged(new TableModelEvent(ConfigTableModel));
    ConfigurationTable.repaint();
    }
}




  private void initComponents()//GEN-BEGIN:initComponents
  {
    jPanel1 = new javax.swing.JPanel();
    buttonPrint = new javax.swing.JButton();
    ConfigurationScrollPane = new javax.swing.JScrollPane();

    setClosable(true);
    setIconifiable(true);
    setMaximizable(true);
    setResizable(true);
    setNormalBounds(new java.awt.Rectangle(0, 0, 150, 15));
    setPreferredSize(new java.awt.Dimension(200, 39));
    jPanel1.setLayout(new BorderLayout());
    buttonPrint.addActionListener(new ActionListener()
		{
      public void actionPerformed(ActionEvent evt)
			{
        buttonPrintActionPerformed(evt);
      }
    });

    jPanel1.add(buttonPrint, BorderLayout.WEST);
    getContentPane().add(jPanel1, BorderLayout.NORTH);
    ConfigurationScrollPane.setPreferredSize(new java.awt.Dimension(140, 2));
    // The constructor later adds its own scroll pane to CENTER; BorderLayout lays out only the
    // last component added to a region, so this pane stays a child but is not shown.
    getContentPane().add(ConfigurationScrollPane, BorderLayout.CENTER);
    pack();
  }//GEN-END:initComponents
  private void buttonPrintActionPerformed(ActionEvent evt)  //GEN-FIRST:event_buttonPrintActionPerformed
  {//GEN-HEADEREND:event_buttonPrintActionPerformed
    // Printing runs on a separate low-priority thread, so the button handler returns without
    // waiting for JTablePrinter; constructing the printer is the only step the thread takes.
    Thread runner = new Thread()
		{
      public void run()
			{
        new JTablePrinter(ConfigurationTable);
      }
    };
    runner.setPriority(Thread.MIN_PRIORITY);
    runner.start();
  }//GEN-LAST:event_buttonPrintActionPerformed 
  
  
  private javax.swing.JPanel jPanel1;
  private javax.swing.JButton buttonPrint;
  private javax.swing.JScrollPane ConfigurationScrollPane;

		
}
