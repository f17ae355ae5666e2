/*
 * Internal desktop window that fetches archived records for one acronym over a start and end time
 * and shows them in a sortable table. Pressing Get Data starts a background thread that runs
 * getData. getData looks up the acronym's object, removes the previous columns, builds columns for
 * either the history model or the alarm model depending on the object type, and asks that model to
 * load data. Clicking a header re-sorts through ColumnListener, and Save to Disk writes the text
 * form of whichever model matches the object last fetched. The table's columns are built by hand
 * and tracked in columnList, so every rebuild must remove the old set first.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.DateTimeSelector;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.model.ArchiveDataTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
import org.joda.time.DateTime;

public class ArchiveDataFrame extends javax.swing.JInternalFrame {
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/ArchiveDataFrame");
    private static final long serialVersionUID = 100L;
	private static final Logger log = Logger.getLogger(ArchiveDataFrame.class.getName());
	static {
		// Level.toLevel falls back to DEBUG when the stored setting is not a recognised level
		// name, so a blank or misspelt setting makes this class log verbosely.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	JTable dataTable;
	JScrollPane scrollPane;
	ArchiveDataTableModel logModel;
	/**
	 * Created once in the constructor and reused for every fetch; the table is pointed at this
	 * model or at alarmModel by initHistTable or initAlarmTable.
	 */
	ArchiveDataTableModel histModel;
	ArchiveDataTableModel alarmModel;
	JemsMDI mainWin;
	Session thisSession;
	ConstantTable constantTable;
	ObjectsTable objTab;
	
	/**
	 * Set by each getData call from the acronym then in the selector. saveToDisk reads its type to
	 * decide which model to write, so a save follows the most recent fetch, not whatever the
	 * selector currently shows.
	 */
	EmcsObject workingObject;
    ObjectSelectorPanel objSelector;
    /**
     * Columns currently added to dataTable; removeLastTable walks this list to take them off
     * before the next fetch adds a fresh set.
     */
    protected Vector<TableColumn> columnList;

    private JFileChooser chooser;
    private javax.swing.JButton buttonClose;
    private javax.swing.JButton buttonGetData;
    private javax.swing.JButton buttonSaveToDisk;
    private edu.norrovo.bsm.common.gui.DateTimeSelector endDateTime;
    private javax.swing.JLabel labelNumRows;
    private javax.swing.JPanel messagePanel;
    private javax.swing.JPanel panelAcronym;
    private javax.swing.JPanel panelBottom;
    private javax.swing.JPanel panelButton;
    private edu.norrovo.bsm.common.gui.DateTimeSelector startDateTime;
    private javax.swing.JPanel topPanel;

    /**
     * initComponents must run before the selector and the date default are set, because it creates
     * panelAcronym and startDateTime. pack is called again at the end so the frame is sized with
     * the selector included.
     */
    public ArchiveDataFrame(EmcsAcronym acr) {
    	log.info("Calling ArchiveDataFrame");
        constantTable = ConstantTable.instance();
        objTab = ObjectsTable.instance();
    	thisSession = Session.instance();
    	// model type 1 shows history data, type 2 shows alarm data
    	histModel = new ArchiveDataTableModel((short) 1, this);
    	alarmModel = new ArchiveDataTableModel((short) 2, this);
    	mainWin = JemsMDI.instance();
       	
        initComponents();

        // create our dataTable and place it in our scrollPane, then add scrollPane to this frame
    	scrollPane = new JScrollPane();
    	dataTable = new JTable();
    	scrollPane.getViewport().add(dataTable);
    	getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);

        // disable the default of creating columns from the model
    	dataTable.setAutoCreateColumnsFromModel(false);
    	columnList = new Vector<TableColumn>();

        // finally add this window to the DesktopPane after pack has been called.
        mainWin.getDesktopPane().add(this);

    	if (acr != null) {
    		objSelector = new ObjectSelectorPanel(this, acr);
    	} else {
    		objSelector = new ObjectSelectorPanel(this);
    	}
    	        
       	panelAcronym.add(objSelector);

       	// The start time defaults to the same clock time on the previous day, e.g. a frame opened
       	// at 14:00 starts its range at 14:00 yesterday; endDateTime keeps the selector's own
       	// default.
       	DateTime dateTime = new DateTime();
       	startDateTime.setDateTime(dateTime.minusDays(1));
       	
       	pack();
       	objSelector.initFocus();
    }

    /**
     * Enables or disables only the Get Data button; the Save and Close buttons are left as they
     * are.
     */
    public void setButtonState(boolean flag) {
    	log.info("Calling setButtonState");
		buttonGetData.setEnabled(flag);
	}

	/**
	 * Returns the row-count label that sits in messagePanel at the bottom left, so code outside
	 * this frame can set its text.
	 */
	public JLabel getNumRecordsLabel() {
		log.info("Calling getNumRecordsLabel");
		return labelNumRows;
	}

	public JPanel getMessagePanel() {
		log.info("Calling getMessagePanel");
		return messagePanel;
	}

	/**
	 * Points the table at the history model and adds one TableColumn per model column, because
	 * automatic column creation is turned off in the constructor. Each column gets the model's
	 * cell renderer set to that column's alignment, the column's width, and its own header
	 * renderer.
	 */
	private void initHistTable() {
    	log.info("Calling initHistTable");
        dataTable.setModel(histModel);
        
        // set the model's column characteristics
        for (int count = 0; count < histModel.getColumnCount(); count++) {
            DefaultTableCellRenderer renderer = histModel.getEmcsCellRenderer();
            renderer.setHorizontalAlignment(histModel.getColumnAlignmentValue(count));
            // modelIndex is count, so view column i shows model column i; the null editor leaves
            // editing to the table's default editor for the column class.
            TableColumn column = new TableColumn(count, histModel.getColumnWidthValue(count), renderer, null);
            // A separate header renderer per column lets ColumnListener put a different sort icon
            // on each header.
            column.setHeaderRenderer(createDefaultRenderer());
            columnList.addElement(column);
            dataTable.addColumn(column);
        }
        JTableHeader header = dataTable.getTableHeader();
        header.setUpdateTableInRealTime(false);
        // Reordering is disabled so view order stays equal to model order, which ColumnListener
        // relies on when it walks the column model by index to refresh icons.
        header.setReorderingAllowed(false);
        header.addMouseListener(new ColumnListener());
    }

    /**
     * Same column setup as initHistTable but driven by alarmModel; the two must be kept in step
     * when either changes.
     */
    private void initAlarmTable() {
    	log.info("Calling initAlarmTable");
        dataTable.setModel(alarmModel);
        
        // set the model's column characteristics
        for (int count = 0; count < alarmModel.getColumnCount(); count++) {
            DefaultTableCellRenderer renderer = alarmModel.getEmcsCellRenderer();
            renderer.setHorizontalAlignment(alarmModel.getColumnAlignmentValue(count));
            TableColumn column = new TableColumn(count, alarmModel.getColumnWidthValue(count), renderer, null);
            column.setHeaderRenderer(createDefaultRenderer());
            columnList.addElement(column);
            dataTable.addColumn(column);
        }
        JTableHeader header = dataTable.getTableHeader();
        header.setUpdateTableInRealTime(false);
        header.setReorderingAllowed(false);
        header.addMouseListener(new ColumnListener());
    }

    /**
     * Removes exactly the columns recorded in columnList and then empties it, so a call before the
     * first fetch does nothing and a second call in a row does nothing either.
     */
    private void removeLastTable() {
    	log.info("Calling removeLastTable");
        Iterator<TableColumn> pos = columnList.iterator();
        while (pos.hasNext()) {
            dataTable.removeColumn(pos.next());
        }
        columnList.removeAllElements();
    }
    
    /**
     * Runs on the thread started by buttonGetDataActionPerformed. The object type picks which init
     * method and model are used; any other type leaves the table with no columns and shows an
     * error dialog.
     */
    private void getData() {
    	log.info("Calling getData");
    	EmcsAcronym workingAcr = objSelector.getAcronym();
    	// If workingObject ends up null here, the switch below throws and the NullPointerException
    	// handler shows the same invalid-type message as the default branch.
    	workingObject = ObjectsTable.lookupExact(workingAcr);
    	
    	try {
    		// Old columns are removed before the type check, so an invalid object leaves an empty
    		// table rather than the previous result's columns.
    		removeLastTable();
    		
    		// 1009 is a history object, 1012 an alarm log object
    		switch (workingObject.getEmcsObjectType()) {
    			case Protocol.OBJ_HISTORY:
    		    	initHistTable();
    				histModel.getData(workingAcr, startDateTime.getDateTime(), endDateTime.getDateTime());
    				break;
    			case Protocol.OBJ_ALARM:
    		    	initAlarmTable();
    				alarmModel.getData(workingAcr, startDateTime.getDateTime(), endDateTime.getDateTime());
    				break;
    			default:
    				JOptionPane.showMessageDialog(null, language.getString("Alarm_Log_or_History_Object_required"), language.getString("Invalid_Object_type"), JOptionPane.ERROR_MESSAGE);
    				break;
    		}

    		dataTable.repaint();
			
    	} catch (OutOfMemoryError e) {
			log.error("OutOfMemoryError caught", e.getCause());
			JemsMDI.setOutOfMemory();
			JOptionPane.showMessageDialog(null, language.getString("Not_enough_memory_for_request"), language.getString("Out_of_memory"), JOptionPane.ERROR_MESSAGE);

    	} catch (NullPointerException npe) {
			log.error("NullPointerException caught", npe.getCause());
			JOptionPane.showMessageDialog(null, language.getString("Alarm_Log_or_History_Object_required"), language.getString("Invalid_Object_type"), JOptionPane.ERROR_MESSAGE);
    	}
    }
    
    // Creates table cell renderer that ArchiveDataFrame uses for data shown 
    // in table's header
    private TableCellRenderer createDefaultRenderer() {
    	log.info("Calling createDefaultRenderer");
        DefaultTableCellRenderer label = new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 100L; 
            public Component getTableCellRendererComponent(JTable table, Object value, 
            	boolean isSelected, boolean hasFocus, int row, int column) {
                if (table != null) {
                    JTableHeader header = table.getTableHeader();
                    if (header != null) {
                        setForeground(header.getForeground());
                        setBackground(header.getBackground());
                        setFont(header.getFont());
                    }
                }
                // A null header value shows as blank text. Colours and font are copied from the
                // live header on every paint, so the header cells follow the header's current
                // look.
                setText((value == null) ? "" : value.toString());
                setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                return this;
            }
        };
        // Header text is centred; the per-column alignment from the model applies only to the cell
        // renderers.
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return label;
    }

    // Event listener for ArchiveDataFrame's table when on 
    // the column headers onClick is called.  Sets the sortColumn in the model 
    // to the column that was clicked column header, and the column's icon is 
    // set to be displayed in the column header. When two clicks on the same 
    // column header occurs the second click causes the sort to toggle from 
    // ascending to descending order or from descending order to ascending order
    class ColumnListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            TableColumnModel colModel = dataTable.getColumnModel();
            // The click's x position is mapped to a view column and then to its model index,
            // because the model keeps its sort column by model index.
            int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
            int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
            
            if(modelIndex < 0) {
                return;
            }
            
            ArchiveDataTableModel model = (ArchiveDataTableModel)dataTable.getModel();
            // Clicking the current sort column flips ascending and descending; clicking any other
            // column only makes it the sort column and leaves the direction flag as it was.
            if(model.getSortColumn() == modelIndex) {
                model.setSortAsc(!model.isSortAsc());
            } else {
                model.setSortColumn(modelIndex);
            }
            
            // The loop indexes the column model with model column numbers, which works because the
            // init methods add exactly one view column per model column, in order, and reordering
            // is off.
            for(int i=0; i<model.getColumnCount(); i++) {
                TableColumn column = colModel.getColumn(i);
                int index = column.getModelIndex();
                // The cast to JLabel succeeds because each header renderer comes from
                // createDefaultRenderer, a DefaultTableCellRenderer, which is a JLabel.
                JLabel renderer = (JLabel)column.getHeaderRenderer();
                renderer.setIcon(model.getColumnIcon(index));
            }
            dataTable.getTableHeader().repaint();
            // The header is repainted with the new icons first; the rows are reordered by sortData
            // and then redrawn through the table-changed event.
            model.sortData();
            // A TableModelEvent built from the model alone signals that every row may have
            // changed, so the table redraws all rows in their new order.
            dataTable.tableChanged(new TableModelEvent(model));
            dataTable.repaint();
        }
    }
    
    /**
     * Writes the text form of the model that matches workingObject's type to a file the user
     * picks, after a cancel check and an overwrite confirmation.
     */
    private void saveToDisk() {
    	log.info("Calling saveToDisk");
    	
    	// Display a file save window to pick a file
    	chooser = new JFileChooser(new File("."));
    	chooser.setDialogTitle(language.getString("Save_Current_Data..."));
    	int action = chooser.showSaveDialog(this);
    	if (action != JFileChooser.APPROVE_OPTION) {
    		return;
    	}
    	File file = chooser.getSelectedFile();
    	
    	// verify with the user to overwrite an existing file
    	if (file.exists()) {
    		// showConfirmDialog offers Yes, No and Cancel; anything but Yes, including closing the
    		// dialog, abandons the save.
    		action = JOptionPane.showConfirmDialog(this, language.getString("Replace_existing_file?"));
    		if (action != JOptionPane.YES_OPTION) {
    			return;
    		}
    	}
    	
    	try {
    		// FileWriter creates or truncates the file here, so an object type other than history
    		// or alarm leaves an empty file.
    		PrintWriter out = new PrintWriter(new java.io.FileWriter(file));
    		
    		switch (workingObject.getEmcsObjectType()) {
				case Protocol.OBJ_HISTORY:
					out.print(histModel.toString());
					break;
				case Protocol.OBJ_ALARM:
					out.print(alarmModel.toString());
					break;
			}
    		
    		// PrintWriter records write failures instead of throwing; checkError flushes and
    		// reports that flag, and the IOException thrown here reaches the handler below.
    		if (out.checkError()) {
    			throw new IOException("Error while writing to file.");
    		}
    		out.close();
    	} catch (IOException e) {
			log.error("IOException caught", e.getCause());
    		JOptionPane.showMessageDialog(this, language.getString("Sorry,_an_error_occurred_while_writing_to_disk:") + e.getMessage());
    	}
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        topPanel = new javax.swing.JPanel();
        panelAcronym = new javax.swing.JPanel();
        startDateTime = new edu.norrovo.bsm.common.gui.DateTimeSelector();
        endDateTime = new edu.norrovo.bsm.common.gui.DateTimeSelector();
        panelBottom = new javax.swing.JPanel();
        panelButton = new javax.swing.JPanel();
        buttonSaveToDisk = new javax.swing.JButton();
        buttonGetData = new javax.swing.JButton();
        buttonClose = new javax.swing.JButton();
        messagePanel = new javax.swing.JPanel();
        labelNumRows = new javax.swing.JLabel();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(language.getString("Archive_Data"));
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/history.png")));
        setMinimumSize(new java.awt.Dimension(800, 300));
        setPreferredSize(new java.awt.Dimension(800, 300));
        topPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        topPanel.setMinimumSize(new java.awt.Dimension(1000, 10));
        topPanel.setPreferredSize(new java.awt.Dimension(1000, 100));
        panelAcronym.setBorder(javax.swing.BorderFactory.createTitledBorder(null, language.getString("Acronym"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 12), new java.awt.Color(102, 102, 153)));
        panelAcronym.setFont(new java.awt.Font("Dialog", 0, 11));
        topPanel.add(panelAcronym);

        startDateTime.setTitleString(language.getString("Start_Date_/_Time"));
        topPanel.add(startDateTime);

        endDateTime.setTitleString(language.getString("End_Date_/_Time"));
        topPanel.add(endDateTime);

        getContentPane().add(topPanel, java.awt.BorderLayout.NORTH);

        panelBottom.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelBottom.setAutoscrolls(true);
        panelBottom.setLayout(new java.awt.BorderLayout());

        buttonSaveToDisk.setIcon(new javax.swing.ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Save16.gif")));
        buttonSaveToDisk.setMnemonic('S');
        buttonSaveToDisk.setText(language.getString("Save_to_Disk.."));
        buttonSaveToDisk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSaveToDiskActionPerformed(evt);
            }
        });

        panelButton.add(buttonSaveToDisk);

        buttonGetData.setMnemonic('G');
        buttonGetData.setText(language.getString("Get_Data"));
        buttonGetData.setPreferredSize(new java.awt.Dimension(121, 25));
        buttonGetData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonGetDataActionPerformed(evt);
            }
        });

        panelButton.add(buttonGetData);

        buttonClose.setMnemonic('C');
        buttonClose.setText(language.getString("Close"));
        buttonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCloseActionPerformed(evt);
            }
        });

        panelButton.add(buttonClose);

        panelBottom.add(panelButton, java.awt.BorderLayout.EAST);

        messagePanel.add(labelNumRows);

        panelBottom.add(messagePanel, java.awt.BorderLayout.WEST);

        getContentPane().add(panelBottom, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void buttonSaveToDiskActionPerformed(java.awt.event.ActionEvent evt) {
    	saveToDisk();
    }

    /**
     * getData runs on a new thread of minimum priority, so the button handler returns at once and
     * the event thread keeps painting while the data loads.
     */
    private void buttonGetDataActionPerformed(java.awt.event.ActionEvent evt) { 
        Thread runner = new Thread() {
        	public void run() {
        		getData();
        	}
        };
        
    	runner.setPriority(Thread.MIN_PRIORITY);
    	runner.start();
    }

    private void buttonCloseActionPerformed(java.awt.event.ActionEvent evt) {
        // Closes through the frame's default close action, the same path as the title-bar close
        // button.
        doDefaultCloseAction();
    }
}
