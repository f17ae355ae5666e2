package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.emcs.AI;
import com.obvovel.emcs.AO;
import com.obvovel.emcs.CB;
import com.obvovel.emcs.DI;
import com.obvovel.emcs.DO;
import com.obvovel.emcs.GenericPoint;
import com.obvovel.emcs.History;
import com.obvovel.emcs.HistoryData;
import com.obvovel.emcs.HistoryDataCollection;
import com.obvovel.emcs.PointFactory;
import com.obvovel.emcs.TrendData;
import com.obvovel.emcs.TrendDataCollection;
import com.obvovel.util.Util;
import com.obvovel.util.gui.DateRangeUI;
import com.obvovel.util.gui.ExportCB;
import com.obvovel.util.gui.HistoryDataWaitingUI;
import com.obvovel.util.gui.SelectFileUI;
import com.obvovel.util.io.CSV;
import com.obvovel.util.xml.CreateBatchIOFrame;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.ConstantSelectorDialog;
import edu.norrovo.bsm.common.gui.ConstantSelectorStruct;
import edu.norrovo.bsm.common.gui.JTablePrinter;
import edu.norrovo.bsm.common.gui.StringSelectorPanel;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.fieldinfo.FieldInformationFrame;
import edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefFrame;
import edu.norrovo.bsm.jEMS.gui.schedule.ObjectDefScheduleFrame;
import edu.norrovo.bsm.jEMS.gui.util.EmcsScrollOptionPane;
import edu.norrovo.bsm.jEMS.gui.util.UIViewSaverDialog;
import edu.norrovo.bsm.jEMS.gui.util.edit.StringEditPanel;
import edu.norrovo.bsm.jEMS.gui.util.table.EmcsObjectTypeCellRenderer;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.model.GridDisplayTableModel;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.GridDisplayView;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.ObjectDependency;
import edu.norrovo.bsm.jEMS.util.UIView;
import edu.norrovo.bsm.jEMS.util.UIViewDisplayComponent;
import edu.norrovo.bsm.jEMS.util.UIViewListHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Frame for viewing the grid of objects in the system, either as stored in
 * the database or with live field data.
 *  
 * The variable gdo holds the current GridDisplayView. There are two table
 * models, dbTableModel and fdTableModel, one for each view; getSelectedRows
 * picks the active one as currTableModel.
 */
public class GridDisplayFrame extends JInternalFrame implements UIViewDisplayComponent
{
	private static final long serialVersionUID = 3372810899812120864L;
	private static Logger log = Logger.getLogger(GridDisplayFrame.class.getName());

	static
	{
		// Sets the shared logger's level from the user's logging setting once, when the class
		// loads; every frame of this class writes through this one logger.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	
    /**
     * True only when every collection is both finished and drained; an empty vector counts as
     * done. Callers loop while this is false, so the wait ends once every collection is finished
     * and drained.
     */
    private static boolean isDataListDone(Vector<HistoryDataCollection> data){
        log.info("Calling isDataListDone");
        boolean result = true;
        Iterator<HistoryDataCollection> i = data.iterator();
        HistoryDataCollection h;
        // The loop stops at the first collection that is unfinished or still holds items. E.g. for
        // a done and empty collection, then a done one holding 3 items, then an unfinished one, it
        // returns false after looking at the second.
        while (result && i.hasNext())
        {
        	h = i.next();
        	
            result = h.isDone() && h.isEmpty();
        }
        return result;
    }
    
    /**
     * Applies the same rule as isDataListDone to trend collections: true only when every
     * collection reports done and empty, and true for an empty vector. TrendWriter and the trend
     * collector thread both poll it.
     */
    private static boolean isTrendDataListDone(Vector<TrendDataCollection> data){
        log.info("Calling isTrendDataListDone");
        boolean result = true;
        Iterator<TrendDataCollection> i = data.iterator();
        TrendDataCollection h;
        while (result && i.hasNext())
        {
        	h = i.next();
        	
            result = h.isDone() && h.isEmpty();
        }
        return result;
    }

     /**
      * Object type names the type selector offers for the current view. setFieldView and setDBView
      * replace its contents with one of the two lists below, and updateConstantSelector turns each
      * name into a selector entry.
      */
     Vector<String> allObjectTypes = new Vector<>();
    /**
     * Filled in the constructor with the field list plus ALARM, HISTORY and USER, thirteen names
     * in all.
     */
    Vector<String> dbViewObjectTypes = new Vector<>();
    /**
     * Filled in the constructor with ten names, before the first setFieldView or setDBView copies
     * from it.
     */
    Vector<String> fieldViewObjectTypes = new Vector<>();
    
	/**
	 * Registered in the constructor as the mouse listener of ssp, with this frame set as its
	 * display component.
	 */
	UIViewListHandler uiViewHandler = new UIViewListHandler(); 
	/**
	 * Single-selection list of saved view names, placed in the side panel and filled by
	 * refreshViewList.
	 */
	StringSelectorPanel ssp = new StringSelectorPanel(); 
	
	
	private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/GridDisplayFrame";
	private static final ResourceBundle language;
		
	/**
	 * These four locks are static, so they order saves across every grid frame. The outer lock of
	 * each pair lets only one save of that kind run at a time, and the inner lock keeps the writer
	 * thread from reading until the collector has requested every collection.
	 */
	private static final Object saveHistorySync = new Object();
	private static final Object saveHistorySyncOuter = new Object();
	private static final Object saveTrendSync = new Object();
	private static final Object saveTrendSyncOuter = new Object();
	
    static
    {
    	// Loaded once for all frames; every user-visible string in this class is looked up in it
    	// by key.
    	language = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    }

    /**
     * Desktop window the frame adds itself to near the end of the constructor.
     */
    protected JemsMDI mainWin;
    protected Session thisSession;
	
    //
    //  Lookup tables for constants and objects
    //
    protected ConstantTable constantTable;
    /**
     * deleteObject removes an entry from this table when the server confirms a delete.
     */
    protected ObjectsTable objTab;

    //
    //	Table models for the database view and the field view
    //
    protected GridDisplayTableModel dbTableModel;
    /**
     * Built in the constructor with false where the database model gets true; refresh, scrollEvent
     * and goSearch ask it for live values of the rows in sight.
     */
    protected GridDisplayTableModel fdTableModel;

    //
    //	Tables for the database view and the field view
    //
    protected JTable dbTable;
    /**
     * Both tables are EmcsTable instances, and only one of them sits in the scroll pane's viewport
     * at a time.
     */
    protected JTable fieldTable;

    //
    //	Scroll pane holding the visible table
    //
    protected JScrollPane scrollPane;

    //
    //	Objects of the selected rows, used by the popup menu
    //
    protected Vector<EmcsObject> selectedObjects;

    //
    //	Acronym selector
    //
    protected ObjectSelectorPanel objSelector;

    //
    //  This is used to hold the columns so different
    //	sections of the table can be turned off and on
    //
    //
    protected Vector<TableColumn> columnList;
    
    /**
     * Row count of the previous field-view search; goSearch requests live values at once only when
     * a new field search returns the same count.
     */
    private int lastSearchCount;
    /**
     * Row count of the latest field-view search. goSearch leaves it unchanged while the database
     * view is active, so the comparison always uses field results.
     */
    private int currSearchCount;
	/**
	 * Replaced each time auto refresh is switched on; the closing handler interrupts it so that a
	 * sleeping loop ends.
	 */
	private Thread autoRefreshThread;
    

    //
    //	Handles the actions of the table popup menu
    //
    class PopUpEventHandler implements ActionListener
    {
    	/**
    	 * Logger for this handler, with its level taken from the user settings like the frame's
    	 * own logger.
    	 */
    	private final Logger logger2;
    	
    	/**
    	 * Leaves type at 0, which matches none of the action codes, so a handler built this way
    	 * does nothing on a click.
    	 */
    	PopUpEventHandler()
    	{
    		logger2 = Logger.getLogger(PopUpEventHandler.class.getName());
    		logger2.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    		logger2.info("Default constructor called");
    	}
    	
    	/**
    	 * Used for every popup item in the constructor; type is one of the action codes declared
    	 * at the end of the frame.
    	 */
    	PopUpEventHandler(int type)
    	{
    		logger2 = Logger.getLogger(GridDisplayFrame.EmcsTable.class.getName());
    		logger2.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    		logger2.info("Constructor called using type");
    		this.type =  type;
    	}

        //
        //	The menu action, set during creation
        //
        int type;

        /**
         * Dispatches on type. Every branch reads selectedObjects, which getSelectedRows filled
         * when the menu opened, and most branches clear it afterwards. Items that getSelectedRows
         * left disabled are ignored here even if the event arrives.
         */
        public void actionPerformed(ActionEvent actionEvent)
        {
            logger2.info("Calling actionPerformed");
            
        	JMenuItem menuItem = (JMenuItem) actionEvent.getSource();

            //
            // Make sure that it is allowed to select what you are wanting
            //
            if (menuItem.isEnabled())
            {
                // pos serves most branches; DELETE and the controller commands take a fresh
                // iterator once an earlier loop has used this one up.
                Iterator<EmcsObject> pos = selectedObjects.iterator();
                EmcsObject workingObject;
                switch (type)
                {
                    // Opens a definition window for each selected object, passing the object
                    // itself, where the double-click and Enter paths pass a clone.
                    case DEFINITION:
                    	Iterator<EmcsObject> iter = selectedObjects.iterator();
                        while(iter.hasNext())
                        {
                        	EmcsObject passObj = iter.next();
                        	new ObjectDefFrame(passObj, false, null);
                        }
                        selectedObjects.removeAllElements();
                            break;

                    // Each selected object gets its own field information window, built from a
                    // clone.
                    case FIELD_INFO:
                    	while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            new FieldInformationFrame(workingObject.clone());
                        }
                        selectedObjects.removeAllElements();
                        break;

                    // Only control block objects are accepted. Schedule type 0 queues the block
                    // for the control block editor when the user may edit blocks or modify the
                    // database; the generic and alarm schedule types open a schedule window for
                    // users with control permission; any other schedule type is skipped without a
                    // message.
                    case EDIT_SCHED_CBK:
                        Vector<EmcsObject> cbkObjects = new Vector<>();
                        Vector<EmcsObject> schedObjects = new Vector<>();
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            EmcsAcronym acronym = workingObject.getEmcsAcronym();
                            if (workingObject.getEmcsObjectType() == Protocol.OBJ_CBK)
                            {
                                // The schedule type picks the editor; e.g. a block with schedule
                                // type 0 held by a user with cbEdit goes into cbkObjects, and one
                                // with the alarm schedule type goes into schedObjects if the user
                                // has control permission.
                                switch (workingObject.getScheduleType())
                                {
                                    case 0:
                                    	if (Session.instance().getUserPerm().cbEdit || Session.instance().getUserPerm().dbModify)
                                        {
                                            cbkObjects.add(workingObject);
                                        }
                                        else
                                        {
                                            JOptionPane.showMessageDialog(null, language.getString("You_do_not_have_enough_previleges_to_edit_source_of") + acronym.toString(),
										                                              language.getString("Insufficient_Previleges"),JOptionPane.ERROR_MESSAGE);
                                        }
                                        break;

                                    case Protocol.OBJ_GENERIC_SCHEDULE:
                                    case Protocol.OBJ_ALARM_SCHEDULE:
                                        if ( Session.instance().getUserPerm().control )
                                        {
                                            schedObjects.add(workingObject);
                                        }
                                        else
                                        {
                                            JOptionPane.showMessageDialog(null, language.getString("You_do_not_have_enough_previleges_to_edit_source_of") + acronym.toString(),
										                                              language.getString("Insufficient_Previleges"),JOptionPane.ERROR_MESSAGE);
                                        }
                                        break;
                                }
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(null, acronym.toString() + language.getString("_is_not_a_Control_Block"),
							                                          language.getString("Check_object_type"),JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        // All accepted control blocks share one editor dispatch, while each
                        // schedule opens its own window.
                        if (cbkObjects.size() > 0)
                        {
                            new DCLEditorDispatch(cbkObjects);
                        }

                        for (int i = 0; i < schedObjects.size(); i++)
                        {
                            new ObjectDefScheduleFrame(schedObjects.get(i));
                        }
                        break;

                    // Creation needs no selection; listModifiedSoDoSearch is handed to the
                    // definition window so it can make this grid search again.
                    case CREATE_NEW:
                        new ObjectDefFrame(null, true, null, listModifiedSoDoSearch);
                        break;
                        
                    // Opens the batch creation window; getSelectedRows enables this item only for
                    // administrators with create rights.
                    case CREATE_BATCH_IO:
                    	new CreateBatchIOFrame();
                        break;

                    // Needs exactly one selected row; with more than one an error message is shown
                    // and nothing is created.
                    case CREATE_SIMILAR:
                        if (selectedObjects.size() > 1)
                        {
                            String errString = language.getString("select_EXACTLY_one_row");

							ErrorDialog.showErrorMessage(errString);
                        }
                        //
                        //	No row was selected
                        //
                        else if (selectedObjects.size() < 1)
                        {
                            language.getString("_zero selected._select_EXACTLY_one_row");
                        }
                        else
                        {
                            // The object ID decides how copying works. A hardware object whose
                            // middle and bottom ID parts are both 0 cannot be copied; one with
                            // only the bottom part 0 asks whether the objects it contains should
                            // be cloned too; every other object opens a definition window on a
                            // clone. E.g. a hardware ID with middle 3 and bottom 0 takes the
                            // second path.
                            while (pos.hasNext())
                            {
                                workingObject = pos.next();
                                if ( workingObject.getEmcsObjectID().getObjIdMiddle()==0 && workingObject.getEmcsObjectID().getObjIdBottom()==0 && workingObject.getEmcsObjectType() == Protocol.OBJ_HW)
                                {
                                    JOptionPane.showMessageDialog( JemsMDI.instance(), language.getString("FC_creation_not_possible"), language.getString("Operation_not_supported"), JOptionPane.ERROR_MESSAGE);
                                }
                                else if ( workingObject.getEmcsObjectID().getObjIdBottom()==0 && workingObject.getEmcsObjectType() == Protocol.OBJ_HW )
                                {
                                    int choice = JOptionPane.showConfirmDialog( JemsMDI.instance(), language.getString("Do_you_want_to_clone_all_contained_objects?"),
                                                                                                    language.getString("Clone_Contained_Objects"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                                    if ( choice == JOptionPane.YES_OPTION )
                                    {
                                        new ControllerCloneFrame( workingObject );
                                    } else
                                    {
                                        new ObjectDefFrame(workingObject.clone(), true, null, listModifiedSoDoSearch);
                                    }
                                }
                                else
                                {
                                    new ObjectDefFrame(workingObject.clone(), true, null, listModifiedSoDoSearch);
                                }
                            }
                            selectedObjects.removeAllElements();
                        }
                        break;

                    // Lists the selected acronyms one per line and asks once for the whole
                    // selection.
                    case DELETE:
                    {
                        String list = language.getString("Are_you_sure_you_want_to_delete:");
                        while (pos.hasNext())
                        {
                            list = list + pos.next().getEmcsAcronym().toString() + "\n";
                        }
                        int delchoice = 0;
                        EmcsScrollOptionPane delOp = new EmcsScrollOptionPane(language.getString("Delete_object(s)?"), list, (short) 1, true);
                        delOp.setVisible(true);
                        // The listing loop used up pos, so a fresh iterator is taken before the
                        // per-object checks.
                        pos = selectedObjects.iterator();
                        delchoice = delOp.getActionPerformed();
                        // A result of 1 from the option pane is taken as confirmation; any other
                        // result deletes nothing, though the selection is still cleared.
                        if (delchoice == 1)
                        {
                            ArrayList<EmcsObject> deleteObjects = new ArrayList<>();
                            while (pos.hasNext())
                            {		
                                workingObject = pos.next( );
                                EmcsAcronym acronym = workingObject.getEmcsAcronym( );
                                
                                // An object with dependents is not deleted; its dependency list is
                                // shown instead. Only an object with no dependencies passes to the
                                // further checks: non-administrators may not delete DTL.LIB
                                // objects, user objects are never deleted here, and the rest are
                                // queued.
                                try
                                {    
                                	ArrayList<EmcsObjectID> depList = ObjectDependency.getDependencyList(workingObject);
                                    StringBuilder sb = new StringBuilder();
                                    if (depList.size() > 0)
                                    {
                                        for (int i = 0; i < depList.size(); i++)
                                        {
                                            try
                                            {
                                                // When the lookup of a dependent ID throws a
                                                // NullPointerException, a fixed line is written for
                                                // it and the list goes on.
                                                sb.append( ObjectsTable.lookup( depList.get(i) ) );
                                            } catch (NullPointerException npe)
                                            {
                                            	logger2.error("NullPointerException caught", npe.getCause());
                                            	sb.append( language.getString("Object.Not.In.Profile") );
                                            }
                                            sb.append("\n");
                                        }
                                        EmcsScrollOptionPane op = new EmcsScrollOptionPane(language.getString("Dependency_List"), sb.toString(), (short) 2,true);
                                        op.setVisible( true );
                                    }
                                    else 
                                    {
                                        if ( !Session.instance().getAdminFlag() && acronym.getBuildingName().equals("DTL") && acronym.getSystemName().equals("LIB"))
                                        {                                        
                                            ErrorDialog.showErrorMessage(acronym.toString()+" may not be deleted.  Unable to delete DTL.LIB objects.");
                                        } 
                                        else if ( workingObject.getEmcsObjectType() == Protocol.OBJ_USER )
                                        {
                                            JOptionPane.showMessageDialog(null, language.getString("To_disable_this_user,_move_it_to_Defunct"),language.getString("Error"),JOptionPane.ERROR_MESSAGE);
                                        } 
                                        else
                                        {
                                            deleteObjects.add(workingObject);
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                	// A failure while fetching dependencies skips that object and
                                	// shows the message; the remaining objects are still checked.
                                	logger2.error("Exception caught", ex.getCause());
                                	EmcsScrollOptionPane op = new EmcsScrollOptionPane(language.getString("Error_while_fetching_Dependency_List"), ex.getMessage(),(short) 2,true);
                                	op.setVisible( true );
                                }
                            }

                            // One handler counts the replies for all queued deletes, and each
                            // object goes out as its own packet. The grid is searched right after
                            // sending and again by the handler when every reply is in.
                            if(deleteObjects.size() > 0)
                            {
                                DeleteMessageHandler msgHandler = new DeleteMessageHandler(deleteObjects.size());
                                pos = deleteObjects.iterator();
                                while (pos.hasNext())
                                {
                                    workingObject = pos.next( );
                                    deleteObject(workingObject, msgHandler);
                                }
                                goSearch();
                            }
                        }
                        selectedObjects.removeAllElements();
                        break;
                    }

                    // Only analog and digital points, loops and control blocks can be charted;
                    // other selected objects are left out without a message. The real-time, trend
                    // and history plots pass 0, 1 and 2 as the plot frame's second argument, with
                    // the acronym selector's text as the third.
                    case REALTIME_PLOT:
                        Vector<EmcsObject> chartObjects = new Vector<>();
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            switch (workingObject.getEmcsObjectType())
                            {
                                case Protocol.OBJ_AI:
                                case Protocol.OBJ_AO:
                                case Protocol.OBJ_DI:
                                case Protocol.OBJ_DO:
                                case Protocol.OBJ_LOOP:
                                case Protocol.OBJ_CBK:
                                    chartObjects.add(workingObject);
                                    break;

                                default:
                                    break;
                            }
                        }

                        if (chartObjects.size() > 0)
                        {
                            new ObjectPlotFrame(chartObjects, 0, objSelector.getAcronym().toString());
                        }
                        break;

                    //
                    //	Archive data, limited to histories
                    //	and controller histories
                    //
                    case LOG_HISTORY:
                        // Opens one archive window per history or alarm object; other types are
                        // skipped without a message.
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            EmcsAcronym acronym = workingObject.getEmcsAcronym();
                            switch (workingObject.getEmcsObjectType())
                            {
                                case Protocol.OBJ_HISTORY:
                                case Protocol.OBJ_ALARM:
                                    new ArchiveDataFrame(acronym);
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;

                    // Uses the same type filter as the real-time plot.
                    case TREND_PLOT:
                        Vector<EmcsObject> v = new Vector<>();
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            switch (workingObject.getEmcsObjectType())
                            {
                                case Protocol.OBJ_AI:
                                case Protocol.OBJ_AO:
                                case Protocol.OBJ_DI:
                                case Protocol.OBJ_DO:
                                case Protocol.OBJ_LOOP:
                                case Protocol.OBJ_CBK:
                                    v.add(workingObject);
                                    break;

                                default:
                                    break;
                            }
                        }

                        if (v.size() > 0)
                        {
                            new ObjectPlotFrame(v, 1, objSelector.getAcronym().toString());
                        }
                        break;

                    // Shows the dependencies of exactly one object, or a fixed line when it has
                    // none, in the same scrolling message pane that delete uses.
                    case CHECK_DEP:
                        if (selectedObjects.size() != 1)
                        {
                            ErrorDialog.showErrorMessage(language.getString("Please_select_exactly_one_row_for_this_operation"));
                        }
                        else
                        {
                            try
                            {
                            	// pos.next() is the single selected object, since the size was
                            	// checked to be 1.
                            	ArrayList<EmcsObjectID> list = ObjectDependency.getDependencyList( pos.next() );
                            	StringBuilder sb = new StringBuilder();
                                if (list.size() > 0)
                                {
                                    for (int i = 0; i < list.size(); i++)
                                    {
                                        try
                                        {
                                        	sb.append( ObjectsTable.lookup( list.get( i ) ) );
                                        } catch (NullPointerException npe)
                                        {
                                        	logger2.error("NullPointerException caught", npe.getCause());
                                        	sb.append( language.getString("Object.Not.In.Profile") );
                                        }
                                        sb.append( "\n" );
                                    }
                                } else
                                {
                                	sb.append( language.getString("No_Dependencies_Found") );
                                }
                                EmcsScrollOptionPane op = new EmcsScrollOptionPane( language.getString("Dependency_List"), sb.toString(), (short) 2,true );
                                op.setVisible( true );
                            } catch ( Exception ex )
                            {
                                EmcsScrollOptionPane op = new EmcsScrollOptionPane( language.getString("Error_while_fetching_Dependency_List"), ex.getMessage(),(short) 2,true );
                                op.setVisible( true );
                            }
                        }
                        break;

                    // Non-graphic objects are reported one by one and left out; the viewer then
                    // opens with the graphics that remain.
                    case SHOW_GRAPHIC:
                        Vector<EmcsObject> graphicObjects = new Vector<>();
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            EmcsAcronym acronym = workingObject.getEmcsAcronym();
                            if (workingObject.getEmcsObjectType() == Protocol.OBJ_GRAPHIC)
                            {
                                graphicObjects.add(workingObject);
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(null, acronym.toString() + language.getString("_is_not_a_Graphic_Object"),
							                                          language.getString("Check_object_type"),JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        new GraphicsViewerFrame(graphicObjects);
                        break;

                    // Each selected graphic is passed to setDefaultGraphic in selection order;
                    // other types are reported and skipped.
                    case SET_DEFAULT:
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            EmcsAcronym acronym = workingObject.getEmcsAcronym();
                            if (workingObject.getEmcsObjectType() == Protocol.OBJ_GRAPHIC)
                            {
                                ProfileDB.instance().setDefaultGraphic( workingObject );
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(null, acronym.toString() + language.getString("_is_not_a_Graphic_Object"),
							                                          language.getString("Check_object_type"),JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        break;

                    // The four controller commands share one path: the inner switch adds the
                    // matching question text and picks a command code that
                    // BatchProcessResultsDialog receives. Its default branch cannot be reached,
                    // since type is one of the four here.
                    case SET_HW_OFFLINE:
                    case SET_HW_ONLINE:
                    case INITIALIZE_HW:
                    case RESET_HW:
                        Vector<EmcsObject> hwObjects = new Vector<>();
                        StringBuilder question = new StringBuilder( language.getString("Are_you_sure_you_want_to_") );
                        short command = 0;
                        switch (type)
                        {
                            case SET_HW_OFFLINE:
                                question.append( language.getString("set_the_following_controllers_offline?") );
                                command = 20;
                                break;
                            case SET_HW_ONLINE:
                                question.append( language.getString("set_the_following_controllers_online?") );
                                command = 10;
                                break;
                            case INITIALIZE_HW:
                                question.append( language.getString("initialize_the_following_controllers?") );
                                command = 30;
                                break;
                            case RESET_HW:
                                question.append( language.getString("reset_the_following_controllers?") );
                                command = 50;
                                break;
                            default:
                                return;
                        }
                        // Only hardware objects count, only for users who may modify the database,
                        // and a controller selected twice is added once because indexOf finds the
                        // earlier copy.
                        pos = selectedObjects.iterator();
                        StringBuilder acrList = new StringBuilder();
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            EmcsAcronym acronym = workingObject.getEmcsAcronym();
                            if (workingObject.getEmcsObjectType() == Protocol.OBJ_HW)
                            {
                                if (Session.instance().getUserPerm().dbModify)
                                {
                                    if (hwObjects.indexOf(workingObject) == -1)
                                    {
                                        hwObjects.add(workingObject);
                                        acrList.append(acronym.toString()).append("\n");
                                    }
                                }
                                else
                                {
                                    JOptionPane.showMessageDialog(null, language.getString("You_do_not_have_enough_previleges_to_modify_") + acronym.toString(),
		                                              				  language.getString("Insufficient_Previleges"), JOptionPane.ERROR_MESSAGE);
                                }
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(null, acronym.toString() + language.getString("_is_not_a_Controller"),
							                                          language.getString("Check_object"),JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        // With no controller left, nothing is asked and the selection is kept.
                        if (hwObjects.isEmpty())
                        {
                            break;
                        }
                        int mychoice = 0;
                        EmcsScrollOptionPane op = new EmcsScrollOptionPane(question.toString(), acrList.toString(), (short) 1,true );
                        op.setVisible( true );
                        mychoice = op.getActionPerformed();
                        // Option pane result 1 confirms; the commands then run in the results
                        // dialog for the collected controllers.
                        if (mychoice == 1)
                        {
                            new BatchProcessResultsDialog(hwObjects, command);
                        }
                        selectedObjects.removeAllElements();
                        break;

                    // Collects the control blocks the user may modify and lists them in the
                    // confirm question; a block that fails the type or permission check is
                    // reported and left out of the compile.
                    case COMPILE_CBK:
                        Vector<EmcsObject> cbkCompileObjects = new Vector<>();
                        String cbkQuestion = language.getString("Are_you_sure_you_want_to_compile_the_following_control_blocks?_");
                        pos = selectedObjects.iterator();
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            EmcsAcronym acronym = workingObject.getEmcsAcronym();
                            if (workingObject.getEmcsObjectType() == Protocol.OBJ_CBK)
                            {
                                if (Session.instance().getUserPerm().dbModify)
                                {
                                    cbkQuestion = cbkQuestion + acronym.toString() + "\n";
                                    cbkCompileObjects.add(workingObject);
                                }
                                else
                                {
                                    JOptionPane.showMessageDialog(null, language.getString("You_do_not_have_enough_previleges_to_modify_") + acronym.toString(),
						              	                                  language.getString("Insufficient_Previleges"),JOptionPane.ERROR_MESSAGE);
                                }
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(null, acronym.toString() + language.getString("_is_not_a_Control_Block"),
							                                          language.getString("Check_object_type"),JOptionPane.ERROR_MESSAGE);
                            }

                        }
                        int myCBKchoice = JOptionPane.showConfirmDialog(JemsMDI.instance(), cbkQuestion, "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (myCBKchoice == JOptionPane.YES_OPTION)
                        {
                            // The compile command code reaches the results dialog the same way as
                            // the controller commands.
                            new BatchProcessResultsDialog(cbkCompileObjects, (short) 40);
                        }
                        selectedObjects.removeAllElements();
                        break;

                    // Writing runs on background threads, so the menu action returns at once.
                    case SAVE_HISTORY:
                        saveHistory( pos );
                        break;

                    //
                    // Shows a plot of history collections
                    // for a date range chosen by the user
                    //
                    case HISTORY_PLOT:
                        // Only history objects are plotted; the date range comes from a dialog
                        // shown before the plot window opens.
                        Vector<EmcsObject> v1 = new Vector<>();
                        while (pos.hasNext())
                        {
                            workingObject = pos.next();
                            if (workingObject.getEmcsObjectType() == Protocol.OBJ_HISTORY)
                            {
                                v1.add(workingObject);
                            }
                        }

                        if (v1.size() > 0)
                        {
                            DateRangeUI d = new DateRangeUI("HISTORY");
                            new ObjectPlotFrame( v1, 2,
                                                     objSelector.getAcronym().toString(),
                                                     d.getStartDateTime(),
                                                     d.getEndDateTime());
                        }
                        break;

                    case SAVE_TREND:
                        saveTrend( pos );
                        break;
                        
                    // Exports control blocks through ExportCB without using the selection;
                    // getSelectedRows enables this item only for administrators with a schedule
                    // type 0 block selected.
                    case SAVE_CBK:
                        ExportCB eCB = new ExportCB();
                        eCB.getAllCBs( language.getString("Get_Save_CBK") );
                        break;
                    
                    default:
                        break;
                }
            }
        }

        /**
         * Asks for a date range, then for an output file only if the range was accepted, and
         * starts a collector thread only if both were accepted. The objects are first copied into
         * a local vector, so the thread never walks selectedObjects, which the mouse and key
         * handlers clear.
         */
        private void saveHistory( Iterator<EmcsObject> orig )
        {
            logger2.info("Calling saveHistory");
            
        	DateRangeUI d = new DateRangeUI( language.getString("Get_Save_History") );
            Vector<EmcsObject> v = new Vector<>();
            while( orig.hasNext( ) )
            {
                v.add( orig.next( ) );
            }

            Iterator<EmcsObject> pos = v.iterator( );

            final SelectFileUI u;

            if ( d.isAccepted( ) )
            {
                u = new SelectFileUI();
            } 
            else
            {
                u = null;
            }

            if ( u != null && u.isAccepted( ) )
            {
                final Iterator<EmcsObject> pos1 = pos;
                Thread t = new Thread( new Runnable( )
                {
                    public void run( )
                    {
                        Vector<HistoryDataCollection> dataList = new Vector<>( );
                        // Registers the file as a pending write; HistoryWriter reports its record
                        // count and removes it when done.
                        JemsMDI.addPendingWrite( u.getWriter( ), u.getFileName( ) );
                        synchronized( saveHistorySyncOuter )
                        {
                            // The writer thread synchronizes on this same inner lock, so even once
                            // started it cannot read dataList until every collection has been
                            // requested here and this block is left.
                            synchronized( saveHistorySync)
                            {
                                while ( pos1.hasNext( ) )
                                {
                                    // Only points the factory returns as History yield a
                                    // collection, each fetched for the accepted date range.
                                    GenericPoint p = PointFactory.getPoint( pos1.next( ) );
                                    if ( p instanceof History)
                                    {
                                        History h = ( History ) p;
                                        HistoryDataCollection data = h.getHistoryData( d.getStartDateTime( ), d.getEndDateTime( ) );
                                        dataList.add( data );
                                    }
                                }
                                Thread t = new Thread( new HistoryWriter( dataList, u.getWriter( ), u.getFileName( ) ) );
                                t.start( );
                                // yield only offers the processor to other threads; the inner
                                // lock, not this call, decides when the writer starts reading.
                                Thread.yield( );
                            }
                            // This waits until every collection is finished and drained, so the
                            // outer lock is held until the writer has consumed the data.
                            while ( !isDataListDone(dataList))
                            {
                                Util.sleep( 1000 );
                            }
                        }
                    }
                });
                t.start( );
            }
        }
            
            /**
             * Gathers the selected objects while checking that every controller time zone on
             * record is the same, then asks for a date range in that zone and for a file, and
             * starts a collector thread the way saveHistory does.
             */
            private void saveTrend( Iterator<EmcsObject> orig )
            {
                logger2.info("Calling saveTrend");
                
            	// Trends must be in the same time zone so a single save trend dialog can be used
            Vector<EmcsObject> v = new Vector<EmcsObject>();
            TimeZone tzResult_ = null;
            TimeZone tzTemp = null;
            String str;

            while( orig.hasNext() )
            {
                EmcsObject next = orig.next();
                v.add( next );
                // The zone is looked up by the top part of each object's ID, and objects with none
                // stored are not compared. E.g. zones A, none, A pass with A, while A then B shows
                // an error and saves nothing.
                str = ProfileDB.instance().getFcTimezone(next.getEmcsObjectID().getObjIdTop());
                if (str!=null)
                {
                    tzTemp = TimeZone.getTimeZone(str);
                    if(tzTemp!=null)
                    {
                        if(tzResult_==null)
                            tzResult_ = tzTemp;
                        else 
                        {
                            if(!tzResult_.equals(tzTemp)) 
                            {
                                ErrorDialog.showErrorMessage("Points not in same timezone");
                                return;
                            }
                        }
                    }
                }
            }
            final TimeZone tzResult = tzResult_ != null ? tzResult_ : TimeZone.getDefault();
            // If no selected point had a stored time zone, the local time zone is used.
            DateRangeUI d = new DateRangeUI( "SAVE TREND -"+tzResult.getDisplayName(tzResult.inDaylightTime(new Date()),TimeZone.LONG) , tzResult );
            Iterator<EmcsObject> pos = v.iterator();

            final SelectFileUI u;

            if( d.isAccepted() )
            {
                u = new SelectFileUI();
            }
            else
            {
                u = null;
            }

            if( u != null && u.isAccepted() )
            {
                final Iterator<EmcsObject> pos1 = pos;
                Thread t = new Thread( new Runnable( )
                {
                    public void run()
                    {
                        Vector<TrendDataCollection> dataList = new Vector<TrendDataCollection>();
                        JemsMDI.addPendingWrite( u.getWriter(), u.getFileName() );
                        synchronized( saveTrendSyncOuter )
                        {
                            // As in saveHistory, the writer waits on this inner lock until every
                            // trend collection has been requested.
                            synchronized( saveTrendSync )
                            {
                                while( pos1.hasNext() )
                                {
                                    GenericPoint p = PointFactory.getPoint( pos1.next( ) );
                                    // Only AI, CB, AO, DI and DO points produce a trend
                                    // collection; any other selected point is left out of the
                                    // file.
                                    if(( p instanceof AI ) || ( p instanceof CB ) || ( p instanceof AO ) || ( p instanceof DI ) || ( p instanceof DO))
                                    {
                                        TrendDataCollection data = p.getTrendData( d.getStartDateTime(), d.getEndDateTime() );
                                        dataList.add( data );
                                    }
                                }
                                // The writer gets the zone and range so it can label the time
                                // column and step its time grid from the start time.
                                Thread t1 = new Thread( new TrendWriter( dataList, u.getWriter(), u.getFileName(), tzResult, d.getStartDateTime(), d.getEndDateTime() ) );
                                t1.start();
                                Thread.yield();
                            }
                            // The outer lock stays held until the writer has drained every trend
                            // collection, so a second trend save waits at the outer lock.
                            while (!isTrendDataListDone( dataList ))
                            {
                                Util.sleep( 1000 );
                            }
                        }
                    }
                });
                t.start();
            }
        }

    }//ENd of PopUpEventHandler

    
    //
    //  Mouse handler for both tables
    //
    //  Handles double clicks and right click popups
    //
    //
    class TableMouseAdapter extends MouseAdapter
    {
        /**
         * Opens the selected object on a double click and
         * shows the popup menu on a right click
         */
        public void mousePressed(MouseEvent e)
        {
            // Row and column come from whichever table is visible; a press outside any cell gives
            // -1 and ends the handling once the selection is cleared.
            int col, row;
            // Get the row and colum from the table of what was selected
            if (radioDB.isSelected())
            {
                row = dbTable.rowAtPoint(e.getPoint());
                col = dbTable.columnAtPoint(e.getPoint());
            } else
            {
                row = fieldTable.rowAtPoint(e.getPoint());
                col = fieldTable.columnAtPoint(e.getPoint());
            }

            // Cleared on every press, so a popup always reflects the rows that are selected at
            // this press.
            selectedObjects.removeAllElements();

            if (radioField.isSelected())
            {
                menuViewModifyFieldInfo.setEnabled(true);
            }
            else
            {
                menuViewModifyFieldInfo.setEnabled(false);
            }

            //
            // Did the click occur within the table it self
            //
            if (col == -1 || row == -1)
            {
                return;
            }

            // Make sure that the selcted tab gets the focus
            if (radioDB.isSelected())
            {
                dbTable.requestFocus();
            }
            else
            {
                fieldTable.requestFocus();
            }

            // A double click opens the row. In the database view this happens only on a cell that
            // is not editable, so editing a cell does not also open its definition; in the field
            // view graphics open in the viewer and other objects in a field information window.
            // Each window gets a clone of the row's object.
            if ( e.getClickCount() == 2 )
            {
                EmcsObject selObject;
                if (radioDB.isSelected())
                {
                	selObject = dbTableModel.getEmcsObject(row);
                	if (!dbTableModel.isCellEditable(row, col))
                		new ObjectDefFrame(selObject.clone(), false, null);
                }
                else
                {
                	selObject = fdTableModel.getEmcsObject(row);
                	if ( selObject.getEmcsObjectType() == Protocol.OBJ_GRAPHIC )
                	{
                		Vector<EmcsObject> graphicObjects = new Vector<>();
                		graphicObjects.addElement(selObject.clone());
                		new GraphicsViewerFrame(graphicObjects);
                	}
                	else
                		new FieldInformationFrame(selObject.clone());
                }            
            }

            // On a right click the selection is gathered and the menu enabled before the popup
            // shows, and the popup appears only when the pressed row is part of the selection.
            if (SwingUtilities.isRightMouseButton(e))
            {
                getSelectedRows();
                
                if (radioDB.isSelected())
                {
                    if (dbTable.isRowSelected(row))
                    {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
                else
                {
                    if (fieldTable.isRowSelected(row))
                    {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
            else if (SwingUtilities.isLeftMouseButton(e) && popup.isVisible())
            {
                //
                // Make sure that if the pop-up menu is open
                // and you press the left mouse button (single click)
                // then it will hide the menu
                //
                popup.setVisible(false);
            }

        }

    }

    //
    //
    //  This class adapte the keyboard events for mousing
    //  type behavior
    //
    //  It is used by the tableObjects
    //
    //
    class TableKeyAdapter extends KeyAdapter
    {

        /**
         * Shift+F10 opens the same popup from the keyboard. Nothing shows when no row is selected;
         * otherwise the pointer's screen position is converted into the focus owner's coordinates
         * and the popup appears there over the visible table.
         */
        public void keyReleased(KeyEvent e)
        {
            //
            // Check if F10 has been pressed while 
            // the shift key is down
            //
            if (((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) > 0) && (e.getKeyCode() == KeyEvent.VK_F10))
            {
                selectedObjects.removeAllElements();
                getSelectedRows();
                if (selectedObjects.isEmpty())
                {
                    return;
                }
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                Component comp = kfm.getFocusOwner();
                //
                // Find out the location where the mouse cursor is and
                // translate into the components coordinate system for
                // placing the menu at the mouse location
                //
                Point mouse = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen(mouse, comp);
                if (radioDB.isSelected())
                {
                    popup.show(dbTable, mouse.x, mouse.y);
                } 
                else
                {
                    popup.show(fieldTable,mouse.x, mouse.y);
                }
            }
        }

        /**
         * Handles keyCode
         */
        public void keyPressed(KeyEvent e)
        {
            //
            //	Allows the user to press enter and open
            //	the panel that he has selected
            //
            //
            int[] rows;
            // Enter opens every selected row much as a double click opens one, and the event is
            // consumed so the table does not also act on the key.
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
            {
            	e.consume();
                EmcsObject selObject;
                if (radioDB.isSelected())
                {
                    rows = dbTable.getSelectedRows();

                    for (int count = 0; count < rows.length; count++)
                    {
                    	selObject = dbTableModel.getEmcsObject( rows[ count] );
                        new ObjectDefFrame(selObject.clone(), false, null);
                    }
                }
                else
                {
                    rows = fieldTable.getSelectedRows();

                    for (int count = 0; count < rows.length; count++)
                    {
                    	selObject = fdTableModel.getEmcsObject( rows[ count  ] );
                    	if ( selObject.getEmcsObjectType() == Protocol.OBJ_GRAPHIC )
                    	{
                    		Vector<EmcsObject> graphicObjects = new Vector<>();
                    		graphicObjects.addElement(selObject.clone());
                    		new GraphicsViewerFrame(graphicObjects);
                    	}
                    	else
                    		new FieldInformationFrame(selObject.clone());
                    }
                }
            }
        }

    }

    //
    //	Toggles a table column off and on
    //
    class TableColumnKeeper implements ActionListener
    {

        /**
         * The column this menu item shows or hides, taken from the table's column model when the
         * check menus were built.
         */
        protected TableColumn column;
        protected GridDisplayTableModel.ColumnData colData;

        public TableColumnKeeper(TableColumn col, GridDisplayTableModel.ColumnData cd)
        {
            column = col;
            colData = cd;
        }

        /**
         * Adds or removes the column in the visible table's column model to match the check mark.
         * addColumn appends, so a column switched back on appears at the right end rather than in
         * its old place. Each check item is visible only in its own view, so the visible table is
         * the one that owns the column.
         */
        public void actionPerformed(ActionEvent e)
        {
            log.info("Calling actionPerformed");
            
        	JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            TableColumnModel model;
            if (radioDB.isSelected())
            {
                model = dbTable.getColumnModel();
            } 
            else
            {
                model = fieldTable.getColumnModel();
            }
            if (item.isSelected())
            {
                model.addColumn(column);
            }
            else
            {
                model.removeColumn(column);
            }
            if (radioDB.isSelected())
            {
                // A whole-table change event plus a repaint redraws the rows with the new set of
                // columns.
                dbTable.tableChanged(new TableModelEvent(dbTableModel));
                dbTable.repaint();
            }
            else
            {
                fieldTable.tableChanged(new TableModelEvent(fdTableModel));
                fieldTable.repaint();
            }
        }

    }
    
    /**
     * Refreshes the visible field data; used by the refresh
     * button and the auto-refresh thread
     */
    private void refresh()
    {
        log.info("Calling refresh");
        
        // Without a login only a message is shown.
        if (!Session.instance().isLoggedIn())
        {
            JOptionPane.showMessageDialog(null, language.getString("You_are_not_connected_to_the_server._Please_log_in_first"), "", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // Live values are fetched only in the field view, only while this frame is the selected
        // internal frame, and only for the rows from getTopVisibleRow to getBottomVisibleRow; the
        // time label changes only when a request was made.
        if ( radioField.isSelected() && isSelected() )
        {
            if (fieldTable.getRowCount() > 0)
            {
                fdTableModel.getFieldData(getTopVisibleRow(), getBottomVisibleRow());
                labelRefreshDateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa EEEE").format(new Date()));
            }
        }
    }

    //
    //	Collects the objects of the selected rows into selectedObjects
    //	and enables the popup menu items that apply to them
    //
    private synchronized void getSelectedRows()
    {
        // Appends, without clearing, the objects of the visible table's selected rows, so each
        // caller clears selectedObjects first; the method holds the frame's lock while it fills
        // the vector and sets the menu.
        log.info("Calling getSelectedRows");
        
        int[] rows;
        int selectedRowCount;
        GridDisplayTableModel currTableModel;

        if (radioDB.isSelected())
        {
            rows = dbTable.getSelectedRows();
            selectedRowCount = dbTable.getSelectedRowCount();
            currTableModel = dbTableModel;
        }
        else
        {
            rows = fieldTable.getSelectedRows();
            selectedRowCount = fieldTable.getSelectedRowCount();
            currTableModel = fdTableModel;
        }
        
        // Each selected view row is mapped to its object by the model of the same view.
        for (int count = 0; count < selectedRowCount; count++)
        {
            selectedObjects.add(currTableModel.getEmcsObject(rows[count]));
        }

        // Administrators get create and delete rights whatever their permission flags; batch
        // creation also needs the admin flag itself, and dependency checks follow cbEdit alone.
        boolean has_dbcreate = Session.instance().getAdminFlag() ? true: Session.instance().getUserPerm().dbCreate;
        boolean has_dbdelete = Session.instance().getAdminFlag() ? true: Session.instance().getUserPerm().dbDelete;
        boolean is_admin     = Session.instance().getAdminFlag();

        menuCreateNew.setEnabled( has_dbcreate );
        menuCreateSimilar.setEnabled( has_dbcreate );
        menuCreateBatchIO.setEnabled( has_dbcreate && is_admin);
        menuDelete.setEnabled( has_dbdelete );
        menuCheckDependencies.setEnabled( Session.instance().getUserPerm().cbEdit );

        // Every type-dependent item starts disabled and is then enabled for any selected object
        // that fits it, so a mixed selection enables the union. E.g. an AI together with a HISTORY
        // enables real-time plot, trend plot, save trend, history plot, save history and archive
        // data.
        menuViewModifyFieldInfo.setEnabled(false);
        menuViewModifyCbkSource.setEnabled(false);
        menuGraphic.setEnabled(false);
        menuSetDefault.setEnabled(false);
        menuRealTimePlot.setEnabled(false);
        menuLogHistory.setEnabled(false);
        menuSaveHistory.setEnabled(false);
        menuSaveTrend.setEnabled(false);
        menuSaveCBK.setEnabled(false);
        menuHistoryPlot.setEnabled(false);
        menuTrendPlot.setEnabled(false);
        menuBatchProcess.setEnabled(false);
        menuSetOffline.setEnabled(false);
        menuSetOnline.setEnabled(false);
        menuInitializeHW.setEnabled(false);
        menuResetHW.setEnabled(false);
        menuCompileCBK.setEnabled(false);

        Iterator<EmcsObject> pos = selectedObjects.iterator();
        EmcsObject workingObject;
        while (pos.hasNext())
        {
            workingObject = pos.next();

            // Field information is offered in the field view for any selected object that is not a
            // graphic.
            if ( radioField.isSelected() && workingObject.getEmcsObjectType() != Protocol.OBJ_GRAPHIC )
            {
                menuViewModifyFieldInfo.setEnabled( true );
            }

            switch (workingObject.getEmcsObjectType())
            {
                // A history falls through into the alarm case, so it also enables archive data.
                case Protocol.OBJ_HISTORY:
                    menuHistoryPlot.setEnabled(true);
                    menuSaveHistory.setEnabled(true);
                case Protocol.OBJ_ALARM:
                    menuLogHistory.setEnabled(true);
                    break;

                case Protocol.OBJ_AI:
                case Protocol.OBJ_AO:
                case Protocol.OBJ_DI:
                case Protocol.OBJ_DO:
                case Protocol.OBJ_LOOP:
                    menuRealTimePlot.setEnabled(true);
                    menuTrendPlot.setEnabled(true);
                    menuSaveTrend.setEnabled(true);
                    break;

                // For a control block, cbEdit enables editing, the batch menu and compile, and
                // dbModify enables editing; schedule type 0 adds the plotting and trend-saving
                // items and, for administrators, block export, while any other schedule type
                // enables editing for every user.
                case Protocol.OBJ_CBK:
                    if ( Session.instance().getUserPerm().cbEdit )
                    {
                        menuViewModifyCbkSource.setEnabled(true);
                        menuBatchProcess.setEnabled(true);
                        menuCompileCBK.setEnabled(true);
                    }
                    if ( Session.instance().getUserPerm().dbModify )
                        menuViewModifyCbkSource.setEnabled(true);                    
                    if ( workingObject.getScheduleType() == 0 )
                    {
                        menuRealTimePlot.setEnabled(true);
                        menuTrendPlot.setEnabled(true);
                        menuSaveTrend.setEnabled(true);
                        menuSaveCBK.setEnabled(Session.instance().getAdminFlag());
                    }
                    else
                    {
                        menuViewModifyCbkSource.setEnabled(true);
                    }
                    break;

                // Every hardware object enables online, offline and the batch menu; initialize and
                // reset also need a nonzero middle ID part.
                case Protocol.OBJ_HW:
                    menuBatchProcess.setEnabled(true);
                    if ( workingObject.getEmcsObjectID().getObjIdMiddle() != 0 )
                    {
                        menuInitializeHW.setEnabled(true);
                        menuResetHW.setEnabled(true);
                    }
                    menuSetOffline.setEnabled(true);
                    menuSetOnline.setEnabled(true);
                    break;
                // A graphic falls through to the default case, which only ends the switch.
                case Protocol.OBJ_GRAPHIC:
                    menuGraphic.setEnabled(true);
                    menuSetDefault.setEnabled(true);
                default:
                    break;
            }
        }
    }

    //
    //	Requests field data for the rows that became
    //	visible while scrolling the field view
    //
    private void scrollEvent()
    {
        log.info("Calling scrollEvent");
        
        // Runs on every scroll bar adjustment but acts only in the field view. Each row in sight
        // is requested on its own, skipping an index of -1 from an empty view and any row for
        // which canSendRequest is false.
        if (radioField.isSelected())
        {
            for (int count = getTopVisibleRow(); count <= getBottomVisibleRow(); count++)
            {
                if (count < 0 || !fdTableModel.canSendRequest(count))
                {
                    continue;
                }
                fdTableModel.getFieldData(count, count);
            }
        }
    }

    //
    //	Sets the necessary visible components for this state
    //	Field, All Emcs Objects
    //
    //
    private void setFieldView()
    {
        log.info("Calling setFieldView");
        
        // Shows the field-only column toggles and hides the Object ID one, puts fieldTable into
        // the viewport and enables Refresh, then replaces the offered object types with the field
        // list before rebuilding the type selector.
        cbMenuObjectID.setVisible(false);
        radioDB.setSelected(false);
        cbMenuInput.setVisible(true);
        cbMenuKey.setVisible(true);
        cbMenuLock.setVisible(true);
        cbMenuOutput.setVisible(true);
        cbMenuReport.setVisible(true);
        cbMenuState.setVisible(true);
        cbMenuStatus.setVisible(true);
        dbTable.setVisible(false);
        scrollPane.getViewport().add(fieldTable);
        fieldTable.setVisible(true);
        buttonRefresh.setEnabled(true);
        
        allObjectTypes.clear();
        allObjectTypes.addAll(fieldViewObjectTypes);

        updateConstantSelector();
    }

    private void setDBView()
    {
        log.info("Calling setDBView");
        
        // Mirror of setFieldView for the database table: only the Object ID toggle shows, Refresh
        // is disabled since refresh only fetches in the field view, and the thirteen database
        // types are offered.
        cbMenuObjectID.setVisible(true);
        radioDB.setSelected(true);
        cbMenuInput.setVisible(false);
        cbMenuKey.setVisible(false);
        cbMenuLock.setVisible(false);
        cbMenuOutput.setVisible(false);
        cbMenuReport.setVisible(false);
        cbMenuState.setVisible(false);
        cbMenuStatus.setVisible(false);
        fieldTable.setVisible(false);
        scrollPane.getViewport().add(dbTable);
        dbTable.setVisible(true);
        buttonRefresh.setEnabled(false);
        
        allObjectTypes.clear();
        allObjectTypes.addAll(dbViewObjectTypes);
        
        updateConstantSelector();
    }

    //
    //	Set up to handle one object at a time
    //
    //
    private void deleteObject(EmcsObject workingObject, final DeleteMessageHandler msgHandler)
    {
        log.info("Calling deleteObject");
        
        // The request object is addressed to the session's database manager and carries the target
        // object ID as a string attribute; the delete command depends on the object type.
        EmcsObject deleteObject = new EmcsObject(thisSession.dbMgrID);
        short command = 0;

        // Without delete permission or the admin flag the object counts as a failed reply, so the
        // handler still reaches its total.
        if (!Session.instance().getUserPerm().dbDelete && !thisSession.getAdminFlag())
        {
            msgHandler.addBadResponse();
            String message = language.getString("You_do_not_have_sufficent_previlieges_to_delete_");
            message += workingObject.getEmcsAcronym().toString();
            JOptionPane.showMessageDialog(null, message, language.getString("Cannot_Delete"), JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            try
            {
                deleteObject.addSimpleAtt((short) 9, (short) 2, workingObject.getEmcsObjectID().toString());

                switch (workingObject.getEmcsObjectType())
                {
                    case Protocol.OBJ_AI:
                        command = Protocol.AI_DELETE;
                        break;
                    case Protocol.OBJ_AO:
                        command = Protocol.AO_DELETE;
                        break;
                    case Protocol.OBJ_DI:
                        command = Protocol.DI_DELETE;
                        break;
                    case Protocol.OBJ_DO:
                        command = Protocol.DO_DELETE;
                        break;
                    case Protocol.OBJ_LOOP:
                        command = Protocol.LP_DELETE;
                        break;
                    case Protocol.OBJ_CBK:
                        command = Protocol.CB_DELETE;
                        break;
                    case Protocol.OBJ_HW:
                        command = Protocol.HW_DELETE;
                        break;
                    case Protocol.OBJ_HISTORY:
                        command = Protocol.HIST_DELETE;
                        break;
                    // User objects are never sent; they count as failed so the handler's total
                    // still completes.
                    case Protocol.OBJ_USER:
                        msgHandler.addBadResponse();
                        return;
                    case Protocol.OBJ_GRAPHIC:
                        command = Protocol.GRAPHIC_DELETE;
                        break;
                    case Protocol.OBJ_ALARM:
                        command = Protocol.ALARM_DELETE;
                        break;
                    default:
                        break;
                }

                // Final copies for the reply callback: the command is compared with the reply, and
                // a clone keeps the object's ID and acronym for the success message.
                final short sentCommand = command;
                final EmcsObject sentObject = workingObject.clone();

                thisSession.sendPacket(deleteObject.createPacket(command),
                        new ResponseHandler()
                        {
                            public void handleResponse(Packet packet)
                            {
                                // A reply whose command equals the sent command plus one means
                                // success: the object is dropped from the objects table and its
                                // acronym added to the handler's listing.
                                if (packet.cmd == sentCommand + 1)
                                {
                                    objTab.delete(sentObject.getEmcsObjectID());
                                    msgHandler.addSuccessResponse(sentObject.getEmcsAcronym().toString() + " " + language.getString("_deleted_succesfully"));
                                }
                                else
                                {
                                    msgHandler.addBadResponse();
                                    //
                                    //	warn user of the bad news
                                    //
                                    //
                                    EmcsObject errObj = new EmcsObject();
                                    // Otherwise the reply is parsed as an object to read its error
                                    // code attribute, whose constant name picks the message: one
                                    // error name brings a prompt to update profiles, and any other
                                    // goes to the general error dialog with the packet.
                                    try
                                    {   
                                    	errObj.parsePacket(packet);
                                    }
                                    catch (EmcsObject.EmcsObjectException e)
                                    {
                                    	log.error("EmcsObject.EmcsObjectException caught", e.getCause());
                                    }

                                    String errCodeStr = errObj.getSimpleAttribute((short) 64);

                                    String errName = ConstantTable.lookupConstantName(new Integer(errCodeStr));

                                    if (errName.equals("ERR_COMM_CONTROLLER_NOT_FOUND"))
                                    {
                                        StringBuilder message = new StringBuilder(language.getString("_Object_update_profiles"));
                                        JOptionPane.showMessageDialog(JemsMDI.instance(), message.toString(), language.getString("Download_failed"), JOptionPane.ERROR_MESSAGE);
                                    }
                                    else
                                    {
                                        ErrorDialog.showErrorMessage(packet);
                                    }
                                }
                            }
                        });
            } 
            catch (EmcsObject.EmcsObjectException e)
            {
                // If building the request fails, the object counts as failed and nothing is sent.
                msgHandler.addBadResponse();
                log.error("EmcsObject.EmcsObjectException caught", e.getCause());
            }
        }
    }

    /**
     * The initialization of
     * the table
     */
    private void initDBTable()
    {
        log.info("Calling initDBTable");
        
        // Columns are built by hand here because automatic creation is off: one type-aware
        // renderer per column, aligned and sized by the model, and a centered header renderer that
        // ColumnListener later casts to JLabel to set sort icons.
        dbTable.setModel(dbTableModel);

        int columnCount = dbTableModel.getColumnCount();

        for (int count = 0; count < columnCount; count++)
        {
            DefaultTableCellRenderer renderer = new EmcsObjectTypeCellRenderer(dbTableModel);
            renderer.setHorizontalAlignment(dbTableModel.getColumnAlignment(count));
            TableColumn column = new TableColumn(count, dbTableModel.getColumnWidth(count), renderer, null);
            // columnList gathers the columns of both tables, field columns first because
            // initFDTable runs before this.
            columnList.addElement(column);
            dbTable.addColumn(column);

            column.setHeaderRenderer(createDefaultRenderer());

            // The first two columns keep a fixed width, and columns 2 to 6 get a pop-up text
            // editor.
            switch (count)
            {
                case 0:
                case 1:
                    column.setMaxWidth(dbTableModel.getColumnWidth(count));
                    column.setResizable(false);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                	column.setCellEditor(new TableCellEditWindow(new StringEditPanel("")));
                    break;
            }

        }
        // Header changes are not applied to the table while dragging; header clicks sort through
        // ColumnListener, and columns may be reordered.
        JTableHeader header = dbTable.getTableHeader();
        header.setUpdateTableInRealTime(false);
        header.addMouseListener(new ColumnListener());
        header.setReorderingAllowed(true);
    }
    
    private TableCellRenderer createDefaultRenderer()
    {
    	// The returned renderer copies the header's colors and font on every call, shows null as
    	// an empty string, draws the look and feel's header cell border and centers its text.
    	DefaultTableCellRenderer label = new DefaultTableCellRenderer()
        {
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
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
        
        label.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        
        return label;
    }
    
    /**
     * Sorts the database table by the clicked header column
     * and updates the header sort icons
     */
    class ColumnListener extends MouseAdapter
    {

        public void mouseClicked(MouseEvent e)
        {
            // The click's x position gives the view column, whose model index is the sort key;
            // model column 0 is never sorted.
            TableColumnModel colModel = dbTable.getColumnModel();
            int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
            int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();

            if (modelIndex < 1)
            {
                return;
            }

            // Clicking the current sort column flips the direction, and clicking another column
            // makes it the sort key. E.g. a click on model column 3 while column 2 is the key
            // makes 3 the key, and a second click on 3 flips its direction.
            if (dbTableModel.getSortColumn() == modelIndex)
            {
                dbTableModel.setSortAsc(!dbTableModel.isSortAsc());
            }
            else
            {
                dbTableModel.setSortColumn(modelIndex);
            }
            // Walks the visible columns, so a hidden Object ID column is skipped.
            for (int i = 0; i < colModel.getColumnCount(); i++)
            {
                TableColumn column = colModel.getColumn(i);
                int index = column.getModelIndex();
                JLabel renderer = (JLabel) column.getHeaderRenderer();
                renderer.setIcon(dbTableModel.getColumnIcon(index));
            }
            dbTable.getTableHeader().repaint();

            // The model sorts its rows after the icons are set, and the change event makes the
            // table reread every row.
            dbTableModel.sortData();
            dbTable.tableChanged(new TableModelEvent(dbTableModel));
            dbTable.repaint();
        }

    }

    /**
     * The init for the field table
     *
     */
    private void initFDTable()
    {
        log.info("Calling initFDTable");
        
        // Builds the field table's columns the same way, but without custom headers, cell editors
        // or a sort listener; only the first column gets a fixed width.
        fieldTable.setModel(fdTableModel);

        int columnCount = fdTableModel.getColumnCount();

        for (int count = 0; count < columnCount; count++)
        {
            DefaultTableCellRenderer renderer = new EmcsObjectTypeCellRenderer(fdTableModel);
            renderer.setHorizontalAlignment(fdTableModel.getColumnAlignment(count));
            TableColumn column = new TableColumn(count, fdTableModel.getColumnWidth(count), renderer, null);
            columnList.addElement(column);
            fieldTable.addColumn(column);

            switch (count)
            {
                case 0:
                    column.setMaxWidth(dbTableModel.getColumnWidth(count));
                    column.setResizable(false);
                    break;

                default:
                    break;
            }

        }
        JTableHeader header = fieldTable.getTableHeader();
        header.setUpdateTableInRealTime(false);
        header.setReorderingAllowed(true);
    }

    /**
     * Copies the current search options from the
     * controls into the grid display view
     *
     */
    private void updateUserSelections()
    {
        log.info("Calling updateUserSelections");
        
        // Copies the four acronym parts, the view, the display priority text, the all-types flag
        // and the checked type constants into gdo; goSearch and the save-view button read gdo only
        // after this.
        gdo.setBuilding(objSelector.getAcronym().getBuildingName());
        gdo.setSystem(objSelector.getAcronym().getSystemName());
        gdo.setSubSystem(objSelector.getAcronym().getSubsystemName());
        gdo.setObject(objSelector.getAcronym().getObjectName());

        gdo.setFieldView(radioField.isSelected());
        // A null priority selection throws here, which goSearch catches, ending that search.
        gdo.setDisplayPriority(comboBoxDisplayPriority.getSelectedItem().toString());

        gdo.setDoAll(cbObjectType.isSelected());

        gdo.setSelectedObjectTypes(csd.getSelectedConstantList());
    }

    /**
     * This is used to refresh the data based upon
     * the search criteria in the panel
     */
    public final void goSearch()
    {
        log.info("Calling goSearch");
        
        // Without a login the search is skipped without a message; if copying the controls into
        // gdo throws, it is logged and the grid stays as it was.
        if (!Session.instance().isLoggedIn())
        {
            return;
        }
        try
        {
            updateUserSelections();
        } 
        catch (Exception ex)
        {
        	log.error("Exception caught", ex.getCause());
            return;
        }    
        setTitle(language.getString("Grid_Display_(_") + objSelector.getAcronym() + " )");
        
        // The database model reloads from gdo and the table is told to reread every row.
        if (radioDB.isSelected())
        {
            dbTableModel.getData(gdo);
            labelNumRows.setText(language.getString("Number_of_Rows_returned_=_") + dbTableModel.getRowCount());
            dbTable.tableChanged(new TableModelEvent(dbTableModel));
        }
        else
        {
            // In the field view live values are requested straight away only when the row count
            // equals the previous field search's count. E.g. a search returning 25 rows after one
            // that returned 25 fetches visible values, while one returning 30 does not.
            fdTableModel.getData(gdo);
            labelNumRows.setText(language.getString("Number_of_Rows_returned_=_") + fdTableModel.getRowCount());
            currSearchCount = fieldTable.getRowCount();
            if (currSearchCount == lastSearchCount)
                fdTableModel.getFieldData( getTopVisibleRow( ), getBottomVisibleRow( ) );
            fieldTable.tableChanged(new TableModelEvent(fdTableModel));
        }
        
        // These lines run in both views; lastSearchCount keeps the last field count because
        // currSearchCount changes only in the field view.
        fieldTable.repaint();
        fieldTable.requestFocus();   
        lastSearchCount = currSearchCount;
        labelRefreshDateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa EEEE").format(new Date()));
    }

    public int getTopVisibleRow()
    {
        // The row under the viewport's top left corner, or -1 when no row is there, as for an
        // empty table.
        if (radioDB.isSelected())
        {
            return dbTable.rowAtPoint(scrollPane.getViewport().getViewPosition());
        }
        else
        {
            return fieldTable.rowAtPoint(scrollPane.getViewport().getViewPosition());
        }
    }

    public int getBottomVisibleRow()
    {
        // The viewport's bottom edge is its position plus its height; a point below the last row
        // gives -1 and falls back to the last row index. E.g. with rows 16 pixels high, a viewport
        // at y 160 that is 320 high checks y 480: row 30 if the table has more than 30 rows, or
        // row 19 for a table of 20 rows.
        int y = scrollPane.getViewport().getViewPosition().y;
        y += scrollPane.getViewport().getExtentSize().getHeight();
        if (radioDB.isSelected())
        {
            int row = dbTable.rowAtPoint(new Point(0, y));
            return row > -1 ? row : dbTable.getRowCount() - 1;    
        } 
        else
        {
            int row = fieldTable.rowAtPoint(new Point(0, y));
            return row > -1 ? row : fieldTable.getRowCount() - 1;
        }
    }

    private void initGridOptions()
    {
        log.info("Calling initGridOptions");
        
        //
        // use Grid Display Object to create object selector
        //
        //
        EmcsAcronym acronym = new EmcsAcronym(gdo.getBuilding(), gdo.getSystem(), gdo.getSubSystem(), gdo.getObject());

        // The selector starts from gdo's acronym only when at least one of its four parts is
        // non-empty; each part must be non-null, since equals is called on it.
        if (gdo.getBuilding().equals("")
                && gdo.getSystem().equals("")
                && gdo.getSubSystem().equals("")
                && gdo.getObject().equals(""))
        {
            //
            // no acronym given
            //
            //
            objSelector = new ObjectSelectorPanel(this);

        } 
        else
        {
            objSelector = new ObjectSelectorPanel(this, acronym);
        }

        //
        // set radioButtons and combo box
        //
        //
        cbObjectType.setSelected(gdo.isDoAll());

        radioField.setSelected(gdo.isFieldView());

        comboBoxDisplayPriority.setSelectedItem(gdo.getDisplayPriority());
    }

    //
    //	This creates the column/colData to be used for column
    //  selection and visibility for the table
    //
    //
    //
    private void initDBCheckMenu()
    {
        log.info("Calling initDBCheckMenu");
        
        // Only column 7, Object ID, can be toggled in the database view, so the table must hold at
        // least eight columns when this runs after initDBTable.
        TableColumnModel columnModel = dbTable.getColumnModel();
        TableColumn column = columnModel.getColumn(7);
        cbMenuObjectID.addActionListener(new TableColumnKeeper(column, GridDisplayTableModel.dbColumns[7]));
    }

    //
    //	This creates the column/colData to be used for column
    //  selection and visibility for the table
    //
    //
    //
    private void initFDCheckMenu()
    {
        log.info("Calling initFDChcekMenu");
        
        // Field columns 2 to 8 map one to one to seven check items; the table must already hold
        // its columns, so this runs after initFDTable.
        TableColumnModel columnModel = fieldTable.getColumnModel();
        TableColumn column = columnModel.getColumn(2);
        cbMenuInput.addActionListener(new TableColumnKeeper(column, GridDisplayTableModel.fdColumns[2]));

        column = columnModel.getColumn(3);
        cbMenuOutput.addActionListener(new TableColumnKeeper(column, GridDisplayTableModel.fdColumns[3]));

        column = columnModel.getColumn(4);
        cbMenuState.addActionListener(new TableColumnKeeper(column, GridDisplayTableModel.fdColumns[4]));

        column = columnModel.getColumn(5);
        cbMenuStatus.addActionListener(new TableColumnKeeper(column, GridDisplayTableModel.fdColumns[5]));

        column = columnModel.getColumn(6);
        cbMenuLock.addActionListener(new TableColumnKeeper(column, GridDisplayTableModel.fdColumns[6]));

        column = columnModel.getColumn(7);
        cbMenuKey.addActionListener(new TableColumnKeeper(column, GridDisplayTableModel.fdColumns[7]));

        column = columnModel.getColumn(8);
        cbMenuReport.addActionListener(new TableColumnKeeper(column, GridDisplayTableModel.fdColumns[8]));
    }

    /**
     * Builds the frame for the given view, sets up both tables,
     * the popup menu handlers and runs the first search.
     */
    public GridDisplayFrame(GridDisplayView gdo)
    {
        log.info("Calling GridDisplayFrame");
        
        // Without a login the constructor shows a message and returns before any component is
        // built, so the frame is never added to the desktop.
        thisSession = Session.instance();

        if (! thisSession.isLoggedIn())
        {
            JOptionPane.showMessageDialog(null, language.getString("not_connected_Please_log_in_first"), "", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // save current view settings
        this.gdo = gdo;

        //constant selector dialog controls selection of object types
        csd = new ConstantSelectorDialog(JemsMDI.instance(), true);

        csd.setDialogTitle(language.getString("Object_Type_Selector"));
        csd.setPanelBorderTitle(language.getString("Please_select"));

        // Profile for constant table
        constantTable = ConstantTable.instance();
        // constantTable must be set before initComponents, which fills the display priority combo
        // box from it.
        objTab = ObjectsTable.instance();

        // Table1
        dbTable = new GridDisplayFrame.EmcsTable();
        fieldTable = new GridDisplayFrame.EmcsTable();

        // This table model is given for the main table used in this class
        dbTableModel = new GridDisplayTableModel(true, dbTable, this);
        // Each model is given its own table and this frame; the true flag marks the database
        // model.
        fdTableModel = new GridDisplayTableModel(false, fieldTable, this);

        initComponents();

        // This default priority may be replaced by the view's priority in initGridOptions.
        comboBoxDisplayPriority.setSelectedItem(language.getString("DISPLAY_NORMAL"));

        // from view obtained or default set grid options
        initGridOptions();

        // With the bookmark toggle off, the view list starts collapsed.
        if (! buttonBookMarks.isSelected())
            splitFavorites.setDividerLocation( 0.0 );

        panelViews.add(ssp);
        ssp.setMultipleSelection(false);
        ssp.addMouseListener(uiViewHandler);
        uiViewHandler.setStringSelector(ssp);
        uiViewHandler.setDisplayComponent(this);
        
		setFrameIcon(IconList.ICON_TABLE);

        //
        //  Auto refresh controls start hidden until auto refresh is enabled
        //
        panelAutoRefresh.setVisible(true);
        // Only the toggle button shows at first; the seconds field and label appear while auto
        // refresh is on. The tooltip states the floor that the seconds handlers apply for this
        // user.
        labelAutoRefresh.setVisible(false);
        txtAutoRefSeconds.setVisible(false);
        if ( Session.instance().getAdminFlag() )
            txtAutoRefSeconds.setToolTipText("Minimum 1s. Press Enter to Apply");
        else
            txtAutoRefSeconds.setToolTipText("Minimum 10s. Press Enter to Apply");
        btnAutoRefresh.setVisible(true);
        btnAutoRefresh.setSelected(false);
                
        panelAcronym.add(objSelector);
        ButtonGroup group = new ButtonGroup();
        // Grouping makes the two radio buttons exclusive, so selecting one clears the other and
        // fires radioField's item listener.
        group.add(radioDB);
        group.add(radioField);

        // Setup the Main windows
        mainWin = JemsMDI.instance();

        selectedObjects = new Vector<>();
        Collections.synchronizedList(selectedObjects);

        scrollPane = new JScrollPane( );
        // Set up the list for the columns
        columnList = new Vector<>( );

		// Automatic column creation is off so the tables keep the columns added by initFDTable and
		// initDBTable when their models change structure.
		dbTable.setAutoCreateColumnsFromModel(false);
        fieldTable.setAutoCreateColumnsFromModel(false);
        
        // The field table fills the viewport first; setFieldView or setDBView swaps it later.
        scrollPane.getViewport().add(fieldTable);
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        
        //
        // Registers the event handlers for the menu's
        //
        //
        menuViewModifyDefinition.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.DEFINITION ) );
        // Each popup item gets its own handler holding its action code; menuViewModifyCbkSource
        // also carries an empty listener from initComponents.
        menuViewModifyFieldInfo.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.FIELD_INFO ) );
        menuViewModifyCbkSource.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.EDIT_SCHED_CBK ) );
        menuRealTimePlot.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.REALTIME_PLOT ) );
        menuTrendPlot.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.TREND_PLOT ) );
        menuHistoryPlot.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.HISTORY_PLOT ) );
        menuCheckDependencies.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.CHECK_DEP ) );
        menuLogHistory.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.LOG_HISTORY ) );
        menuSaveHistory.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.SAVE_HISTORY ) );
        menuSaveTrend.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.SAVE_TREND ) );
        menuSaveCBK.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.SAVE_CBK ) );
        menuCreateNew.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.CREATE_NEW ) );
        menuCreateBatchIO.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.CREATE_BATCH_IO ) );
        menuCreateSimilar.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.CREATE_SIMILAR ) );
        menuDelete.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.DELETE ) );
        menuGraphic.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.SHOW_GRAPHIC ) );
        menuSetDefault.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.SET_DEFAULT ) );
        menuSetOffline.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.SET_HW_OFFLINE ) );
        menuSetOnline.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.SET_HW_ONLINE ) );
        menuInitializeHW.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.INITIALIZE_HW ) );
        menuResetHW.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.RESET_HW ) );
        menuCompileCBK.addActionListener( new GridDisplayFrame.PopUpEventHandler( GridDisplayFrame.COMPILE_CBK ) );

        //
        // Add for table mouse and scroll events
        //
        //
        dbTable.getColumnModel().addColumnModelListener( dbTableModel );
        // The models listen to their column models, so column moves and removals reach them.
        fieldTable.getColumnModel().addColumnModelListener( fdTableModel );

        dbTable.setCellSelectionEnabled(true);
        fieldTable.setCellSelectionEnabled(true);

        // Separate adapter instances, but both read radioDB to decide which table they act on.
        dbTable.addMouseListener(new TableMouseAdapter());
        fieldTable.addMouseListener(new TableMouseAdapter());

        dbTable.addKeyListener(new TableKeyAdapter());
        fieldTable.addKeyListener(new TableKeyAdapter());

        // Enter in the acronym text fields starts a search.
        objSelector.addTextFieldKeyListener( new KeyAdapter( )
        {
            public void keyPressed( KeyEvent e )
            {
                if ( e.getKeyCode() == KeyEvent.VK_ENTER )
                {
                    goSearch() ;
                }
            }
        });

        mainWin.getDesktopPane( ).add( this );
        //
        // For the scrollPane
        //
        //
        scrollPane.getVerticalScrollBar( ).addAdjustmentListener( new AdjustmentListener( )
        {
            // Every scroll bar adjustment asks for field values of rows that came into sight.
            public void adjustmentValueChanged( AdjustmentEvent e )
            {
                scrollEvent( );
            }
        });

        //
        // Object types offered in each view
        //
        fieldViewObjectTypes.add("AI");
        fieldViewObjectTypes.add("AO");
        fieldViewObjectTypes.add("DI");
        fieldViewObjectTypes.add("DO");
        fieldViewObjectTypes.add("LOOP");
        fieldViewObjectTypes.add("CB");
        fieldViewObjectTypes.add("HW");
        fieldViewObjectTypes.add("GRAPHIC");
        fieldViewObjectTypes.add("GENERIC_SCHEDULE");
        fieldViewObjectTypes.add("ALARM_SCHEDULE");

        // The database list adds three types the field view does not offer.
        dbViewObjectTypes.addAll(fieldViewObjectTypes);
        dbViewObjectTypes.add("ALARM");
        dbViewObjectTypes.add("HISTORY");
        dbViewObjectTypes.add("USER");
        
        // Both tables and their check menus are set up before the view is chosen, since
        // setFieldView and setDBView switch tables and columns that must already exist.
        initFDTable( );
        initFDCheckMenu( );

        initDBTable();
        initDBCheckMenu();

        // The view saved in gdo picks the starting table and the first search; the database path
        // also fires a data change on its model.
        if (gdo.isFieldView())
        {
            setFieldView( );
            goSearch( );
        } else
        {
            setDBView( );
            goSearch( );
            dbTableModel.fireTableDataChanged();
        }
        
    	// The selector is rebuilt once more from the current view's types.
    	updateConstantSelector();

    	// Assigned last, so this consumer exists only after the first search; CREATE_NEW and
    	// CREATE_SIMILAR hand it to definition windows.
    	listModifiedSoDoSearch = e -> goSearch();
    }
    
    private void updateConstantSelector()
    {
        log.info("Calling updateConstantSelector");
        
    	// Rebuilds the type selector from allObjectTypes: each name becomes its constant by adding
    	// the OBJ_ prefix, e.g. AI becomes a lookup of OBJ_AI, and the entry is checked when gdo's
    	// selected types contain that constant.
    	Vector<ConstantSelectorStruct> list = new Vector<ConstantSelectorStruct>();
        
    	csd.clearList();
        
        Iterator<String> pos = allObjectTypes.iterator();
    	Integer constantNum;
        String currObjType;
    	ConstantSelectorStruct struct;

        while (pos.hasNext())
        {
        	struct = new ConstantSelectorStruct();
            
        	currObjType = pos.next();
        	constantNum = ConstantTable.reverseLookup("OBJ_"+currObjType);
        	
            struct.setNumber(constantNum);
            struct.setDisplayName(currObjType);
            
            if (gdo.getSelectedObjectTypes().indexOf(constantNum) != -1)
            	struct.setChecked(true);
            else
            	struct.setChecked(false);
            
            list.add(struct);
        }
        
        csd.setConstantList(list);
    }
    
    private void setGridView()
    {
        log.info("Calling setGridView");
        
        // Pushes gdo back into the controls; selecting a radio button can switch the view through
        // the item listener, and the type dialog's checks follow gdo's selected constants.
        objSelector.setAcronym(new EmcsAcronym(gdo.getBuilding(),
                gdo.getSystem(),
                gdo.getSubSystem(),
                gdo.getObject()));
        comboBoxDisplayPriority.setSelectedItem(gdo.getDisplayPriority());
        cbObjectType.setSelected(gdo.isDoAll());
        if (gdo.isFieldView())
        {
            radioField.setSelected(true);
        }
        else
        {
            radioDB.setSelected(true);
        }
        csd.setSelectedConstantsChecked(gdo.getSelectedObjectTypes());
    }

    /*
     * This gets the data and refreshes the list on the left of the panel
     */
    public void refreshViewList()
    {
        log.info("Calling refreshViewList");
        
        // Loads the saved grid display view names for the current user off the event thread at
        // minimum priority; on failure it logs and keeps the old list, otherwise the names are
        // copied into an array for the selector.
        Thread runner = new Thread()
        {
            public void run()
            {
                UIViewListHandler handler = new UIViewListHandler();

                Vector<String> list;
                try
                {
                    list = handler.getViewList(ConstantTable.reverseLookup("UIVIEW_GRID_DISPLAY"), Session.instance().userObjID.getObjIdTop());
                }
                catch (Exception ex)
                {
                	log.error("Exception caught", ex.getCause());
                	return;
                }
                
                String[] arr = new String[list.size()];
                for (int i = 0; i < list.size(); i++)
                	arr[i] = list.get(i);
                
                ssp.setSelectionStringList(arr);
            }
        };

        runner.setPriority(Thread.MIN_PRIORITY);
        runner.start();
    }

    class EmcsTable extends JTable
    {
    	private static final long serialVersionUID = -7239833533275950188L;
        
    	/**
    	 * Each table has its own logger, with its level taken from the user settings.
    	 */
    	private final Logger log = Logger.getLogger(EmcsTable.class.getName());
    	
    	EmcsTable()
    	{
    		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    		log.info("Default constructor called");
    	}
    	
        EmcsTable(TableModel dm)
        {
            super(dm);
            log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    		log.info("Constructor called using TableModel");
        }

        /**
         * Selects all the text of a text field editor when editing starts, so typing replaces the
         * old value.
         */
        public Component prepareEditor(TableCellEditor editor, int row, int column)
        {
        	log.info("Calling preparedEditor");
            
        	Component c = super.prepareEditor(editor, row, column);

            if (c instanceof JTextField)
            {
                JTextField t = (JTextField) c;

                t.selectAll();
            }

            return c;
        }
    }

    //
    //	Writes history data to a CSV file
    //
    private class HistoryWriter implements Runnable
    {
        /**
         * Shared with the collector thread, which polls it until it is finished and drained; the
         * writer empties it at the end.
         */
        private final Vector<HistoryDataCollection> data;
        private final PrintWriter out;
        private final String fileName;

        public HistoryWriter(Vector<HistoryDataCollection> data, PrintWriter out, String fileName)
        {
            this.data = data;
            this.out = out;
            this.fileName = fileName;
        }

        /**
         * Writes one header row and then one row per pass, taking at most one item from each
         * collection per pass, so row n holds the n-th item of every history side by side as a
         * time column and a value column. The inner history lock holds the writer back until the
         * collector has requested every collection.
         */
        public void run()
        {
            HistoryDataWaitingUI waiting = new HistoryDataWaitingUI();

            waiting.setVisible(true);
            waiting.setTitle(fileName);

            synchronized( saveHistorySync)
            {
                CSV csv = new CSV( );
                CSV csv1 = new CSV( );

                int x = 0;
                int y = 0;
                boolean ready = false;

                // Nothing is written when the writer or file name is null, though the waiting
                // window has already been shown.
                if ( out != null && fileName != null )
                {
                    // Each collection gets two header cells, a time label and a value label, so
                    // the k-th collection starts at column 2k.
                    Iterator<HistoryDataCollection> i = data.iterator( );
                    while( i.hasNext( ) )
                    {
                        HistoryDataCollection h = i.next( );
                        csv1.setItem( x + 0, 0, language.getString("History_Time") );
                        csv1.setItem( x + 1, 0, language.getString("History_String") );
                        x += 2;
                    }
                    int j = 0;
                    // ready takes the done check at the top of each pass, so the loop ends after a
                    // full pass that began with every collection done and drained; items arriving
                    // during a pass are taken on a later pass.
                    while( !isDataListDone(data) || !ready )
                    {
                        ready = isDataListDone(data);
                        x = 0;
                        i = data.iterator( );
                        while( i.hasNext( ) )
                        {
                            HistoryDataCollection h = i.next( );
                            // Waits by yielding for a collection that is still filling; a
                            // finished, empty one gives null, and its columns stay blank in this
                            // row.
                            while( !h.isDone( ) && h.isEmpty( ) )
                                Thread.yield( );
                            HistoryData item = h.remove( );
                            if( item != null )
                            {
                                csv.setItem( x + 0, 0, item.getHistDateTime( ) );
                                String fStr = item.getString();
                                String destStr;
                                fStr = fStr.trim();
                                // The item string is split at ':'. The part before it is used
                                // once, on the first pass, as that collection's value header in
                                // place of the bundle label, and the part after it, when present,
                                // sets how the value is rounded.
                                String [] formatStr = fStr.split(":");
                                if (j==0) 
                                {
                                    csv1.setItem( x + 1, 0, formatStr[0] );
                                }
                                if (formatStr.length >1) 
                                {
                                    double fSource = item.getValue();
                                    int roundingMode = 4;
                                    BigDecimal bd = new BigDecimal(fSource);
                                    // Without a '%' the digits after the first '.' set the decimal
                                    // places, at most 5, and the rounded value is written as a
                                    // float; with no '.' it is rounded to a whole number. E.g. a
                                    // format part 12.345 and a value of 71.5 give scale 3, 71.500,
                                    // written as 71.5.
                                    if (formatStr[1].indexOf("%")==-1)
                                    {
                                        String[] secFormatStr = formatStr[1].split("\\.");
                                        if (secFormatStr.length >1) 
                                        {
                                            int len = secFormatStr[1].length();
                                            if (len>=5) len = 5;
                                            bd = bd.setScale(len, roundingMode);
                                            fSource= bd.floatValue();
                                            destStr = fSource+"";
                                            csv.setItem( x + 1, 0, destStr );
                                        }
                                        else {
                                            bd = bd.setScale(0, roundingMode);
                                            destStr = bd.toString();
                                            csv.setItem( x + 1, 0, destStr );
                                        }
                                    }
                                    else 
                                    {
                                        // With a '%' the last character after the '.' is not
                                        // counted and a % sign is appended. E.g. a format part
                                        // 45.6% gives one decimal place, so a value of 45 is
                                        // written as 45.0%.
                                        String[] secFormatStr = formatStr[1].split("\\.");
                                        if (secFormatStr.length >1) 
                                        {
                                            int len = secFormatStr[1].length()-1;
                                            if (len>=5) len = 5;
                                            bd = bd.setScale(len, roundingMode);
                                            destStr = bd.toString()+"%";
                                            csv.setItem( x + 1, 0, destStr );
                                        }
                                        else 
                                        {
                                            bd = bd.setScale(0, roundingMode);
                                            destStr = bd.toString()+"%";
                                            csv.setItem( x + 1, 0, destStr );
                                        }
                                    }
                                }
                                else 
                                {
                                    // With no ':' in the string the raw value is written.
                                    csv.setItem( x + 1, 0, item.getValue());
                                }
                            }
                            x += 2;
                        }
                        // The header row goes out after the first pass so it can carry the headers
                        // taken from the first items.
                        if (j==0) 
                        {
                            out.write( csv1.toString( 0 ) );
                            csv1.removeRow( 0 );
                        }
                        j=1;
                        out.write( csv.toString( 0 ) );
                        csv.removeRow( 0 );
                        // y counts data rows written and is reported as the pending write's
                        // progress.
                        y++;
                        //set number of records saved
                        JemsMDI.updatePendingWrite( out, y );
                    }
                    // Any collection still holding items is logged and cleared before the file is
                    // closed.
                    i = data.iterator( );
                    while( i.hasNext( ) )
                    {
                        HistoryDataCollection h = i.next( );
                        if( !h.isEmpty( ) )
                        {
                            log.debug( h.getAcronym( ) + " is not done " + y );
                        }
                        h.clear( );
                    }
                    // Whatever rows remain in the CSV object are printed before the stream is
                    // flushed and closed.
                    out.print( csv.toString( ) );
                    out.flush( );
                    out.close( );
                    JemsMDI.removePendingWrite( out );
                    waiting.setFinished( "History_Finished" );
                    log.debug( "File " + fileName + " finished" );
                    // Emptying the shared vector leaves it counted as done, which the collector's
                    // wait loop accepts.
                    while( !data.isEmpty( ) )
                    {
                        data.remove( 0 ).clear( );
                    }
                    csv = null;
                }
            }
        }

    }

    //
    //	Writes trend data to a CSV file
    //
    private class TrendWriter implements Runnable
    {
        /**
         * Shared with the collector thread; each collection's cursor field is set and advanced
         * only by this writer.
         */
        private final Vector<TrendDataCollection> data;
        private final PrintWriter out;
        private final String fileName;
        private final TimeZone timeZone;
        private final DateTime startDateTime, endDateTime;

        public TrendWriter(Vector<TrendDataCollection> data, PrintWriter out, String fileName, TimeZone timeZone, DateTime startDateTime, DateTime endDateTime )
        {
            this.data = data;
            this.out = out;
            this.fileName = fileName;
            this.timeZone = timeZone;
            this.startDateTime = startDateTime;
            this.endDateTime = endDateTime;
        }

        /**
         * Writes one row per pass on a fixed time grid starting at the start time. Each
         * collection's cursor moves one trend interval per row, and an item is written only when
         * its time falls in [cursor, cursor + interval); otherwise "N/A" is written and the item
         * stays for a later row. For example, with a 15 minute interval and a 10:00 start, an item
         * at 10:20 gives N/A for 10:00 and is written in the 10:15 row. An item earlier than the
         * cursor (a second one in a row already written) is skipped.
         */
        public void run() 
        {
            HistoryDataWaitingUI waiting = new HistoryDataWaitingUI();
            // Each time cell is printed as year-month-day and hours:minutes, with no seconds.
            final DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
            waiting.setVisible(true);
            waiting.setTitle(fileName);

            synchronized( saveTrendSync)
            {
                CSV csv = new CSV();
                int x = 0;
                int y = 0;
                boolean ready = false;

                if ( out != null && fileName != null )
                {
                    // Header cells: one time column labelled with the zone's short name and the
                    // trend interval in minutes, then Input and Output for a control block, Cmd
                    // and Fb for AO and DO, and Fb alone for AI and DI. E.g. an AI then a CB take
                    // columns 0 to 1 and 2 to 4. Each cursor starts at the start time.
                    Iterator<TrendDataCollection> i = data.iterator();
                    while(i.hasNext())
                    {
                        TrendDataCollection h = i.next();
                        csv.setItem(x + 0, 0, "DateTime("+timeZone.getDisplayName(timeZone.inDaylightTime(startDateTime.toDate()), TimeZone.SHORT)+") interval "+h.getTrend().getTrendInterval()+"m");                        
                        if (h.getTrend() instanceof CB) {
                            csv.setItem( x + 1, 0, h.getAcronym() + " Input" );
                            csv.setItem( x + 2, 0, h.getAcronym() + " Output" );                            
                            x += 3;
                        }
                        else if ( ( h.getTrend() instanceof AO ) || ( h.getTrend() instanceof DO ) ) {
                            csv.setItem( x + 1, 0, h.getAcronym() + " Cmd" );
                            csv.setItem( x + 2, 0, h.getAcronym() + " Fb" );                            
                            x += 3;
                        }
                        else if ( ( h.getTrend() instanceof AI ) || (h.getTrend() instanceof DI )){
                            csv.setItem( x + 1, 0, h.getAcronym() + " Fb" ); 
                            x += 2;
                        }                       
                        h.cursor = startDateTime;
                    }
                
                    // Unlike HistoryWriter, the header row is written before any data arrives,
                    // since its labels depend only on the points.
                    out.write(csv.toString(0));

                    csv.removeRow(0);
                    
                    // The loop ends the same way as in HistoryWriter, after a full pass that began
                    // with every collection done and drained.
                    while(!isTrendDataListDone(data) || !ready)
                    {
                        ready = isTrendDataListDone(data);
                        x = 0;
                        i = data.iterator();
                        
                        // Each collection keeps its own cursor, so points with different intervals
                        // drift apart across a row: e.g. a 15 minute AI and a 5 minute CB both
                        // starting at 10:00 show 10:15 and 10:05 in their second row's time cells.
                        while(i.hasNext()) 
                        {
                            TrendDataCollection h = i.next();
                            TrendData item;
                            do
                            {
                                while(!h.isDone() && h.isEmpty()) 
                                {
                                    Thread.yield();
                                }
                                // Peeks first; the item is removed only when it fits the current
                                // slot, or skipped when the grid has already passed it.
                                item = h.peek();
                            } while(item != null && new DateTime(item.getTrendDateTime()).isBefore(h.cursor) && h.remove() != null);
                            if(item != null) 
                            {
                                DateTime itemTz = new DateTime(item.getTrendDateTime());
                                // The time cell always shows the slot start, not the item's own
                                // time.
                                csv.setItem(x+0, 0, h.cursor.toString(dtf));
                                if( !itemTz.isBefore(h.cursor.plusMinutes(h.getTrend().getTrendInterval())) )
                                    // Update time after [ Cursor, Cursor + interval ); an earlier one was skipped
                                {
                                    if ( ( h.getTrend() instanceof CB) || ( h.getTrend() instanceof AO ) || ( h.getTrend() instanceof DO) )
                                    { 
                                        csv.setItem( x + 1, 0, "N/A" );
                                        csv.setItem( x + 2, 0, "N/A" );                            
                                        x += 3;
                                    }
                                    else if ( ( h.getTrend() instanceof AI) || ( h.getTrend() instanceof DI ) )
                                    {
                                        csv.setItem( x + 1, 0, "N/A" );
                                        x += 2;
                                    } 
                                } else
                                {   // Update time in [ Cursor, Cursor + interval )
                                    item = h.remove( );
                                    if ( h.getTrend() instanceof CB ) {
                                        csv.setItem( x + 1, 0, item.getValue2( ) );
                                        csv.setItem( x + 2, 0, item.getValue3( ) );                            
                                        x += 3;
                                    }
                                    else if ( ( h.getTrend() instanceof AO ) || ( h.getTrend() instanceof DO ) ) {
                                        csv.setItem( x + 1, 0, item.getValue2( ) );
                                        csv.setItem( x + 2, 0, item.getValue3( ) );                            
                                        x += 3;                            
                                    }
                                    else if ( ( h.getTrend() instanceof AI ) || ( h.getTrend() instanceof DI ) )

                                    {
                                        csv.setItem( x + 1, 0, item.getValue2( ) );
                                        x += 2;
                                    } 
                                }
                                
                                // The cursor moves one interval whether the slot was filled or
                                // written as N/A.
                                h.cursor = h.cursor.plusMinutes( h.getTrend().getTrendInterval() );
                            }
                            else
                            {   // a point that has run out keeps its columns, empty, so the next ones do not shift
                                x += ( ( h.getTrend() instanceof AI ) || ( h.getTrend() instanceof DI ) ) ? 2 : 3;
                            }
                        } 

                        out.write( csv.toString( 0 ) );
                        csv.removeRow( 0 );
                        y++;
                        //set number of records saved
                        JemsMDI.updatePendingWrite(out,y);
                    }
                                    
                    i = data.iterator();
                    while(i.hasNext()) 
                    {
                        TrendDataCollection h = i.next();
                        if(!h.isEmpty()) 
                        {
                            log.debug(h.getAcronym()+" is not done "+y);
                        }
                        h.clear();
                    }
                    out.print(csv.toString());
                    out.flush();
                    out.close();
                    JemsMDI.removePendingWrite(out);
                    waiting.setFinished("Trend_Finished");
                    log.debug("File "+fileName+" finished");
            
                    while(!data.isEmpty())
                    {
                        data.remove(0).clear();
                    }
                    csv = null;
                }
            }

        }
    }

    protected class DeleteMessageHandler
    {
        /**
         * Number of replies expected, one per object queued for delete.
         */
        private int requestNo;

        /**
         * Replies counted so far, good or bad.
         */
        private int responseNo;

        /**
         * Set by the first success; the summary and the new search appear only if at least one
         * delete succeeded.
         */
        private boolean wasSuccess = false;

        private StringBuilder listing;

        public DeleteMessageHandler(int requests)
        {
            this.requestNo = requests;
            this.responseNo = 0;
            this.listing = new StringBuilder();
            setWaitCursor();
        }

        public void addSuccessResponse(String response)
        {
            responseNo++;
            listing.append(response + "\n");
            wasSuccess = true;
            checkIfCompleted();
        }

        public void addBadResponse()
        {
            responseNo++;
            checkIfCompleted();
        }

        /**
         * Runs after each reply; when the count reaches the total, e.g. the third reply of three,
         * the cursor is restored and, with any success, the list of deleted acronyms is shown and
         * the grid searched again.
         */
        private void checkIfCompleted()
        {
            if (responseNo == requestNo)
            {
                setDefaultCursor();
                if (wasSuccess)
                {
                    JOptionPane.showMessageDialog(GridDisplayFrame.this, listing,	language.getString("Object_Deleted"), JOptionPane.INFORMATION_MESSAGE);
                    goSearch();
                }
            }
        }

        /**
         * Cursor changes are posted with invokeLater so they run on the Swing event thread
         * whichever thread reports a reply.
         */
        private void setWaitCursor()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    GridDisplayFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
            });
        }

        private void setDefaultCursor()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    GridDisplayFrame.this.setCursor(Cursor.getDefaultCursor());
                }
            });
        }

    }

    private void initComponents()
    {
        
        log.info("Calling initComponents");
        
        // Builds every component and menu; the constructor calls it after constantTable is set and
        // before the tables and handlers are attached.
        popup = new JPopupMenu();
        menuViewModifyDefinition = new JMenuItem();
        menuViewModifyFieldInfo = new JMenuItem();
        menuViewModifyCbkSource = new JMenuItem();
        jSeparator2 = new JSeparator();
        menuRealTimePlot = new JMenuItem();
        menuTrendPlot = new JMenuItem();
        menuHistoryPlot = new JMenuItem();
        jSeparator3 = new JSeparator();
        menuGraphic = new JMenuItem();
        menuSetDefault = new JMenuItem();
        jSeparator5 = new JSeparator();
        menuLogHistory = new JMenuItem();
        menuSaveHistory = new JMenuItem();
        menuSaveTrend = new JMenuItem();
        menuSaveCBK = new JMenuItem();
        jSeparator6 = new JSeparator();
        menuCreateNew = new JMenuItem();
        menuCreateBatchIO = new JMenuItem();
        menuCreateSimilar = new JMenuItem();
        menuDelete = new JMenuItem();
        jSeparator4 = new JSeparator();
        menuCheckDependencies = new JMenuItem();
        jSeparator7 = new JSeparator();
        menuBatchProcess = new JMenu();
        menuSetOnline = new JMenuItem();
        menuSetOffline = new JMenuItem();
        menuInitializeHW = new JMenuItem();
        menuResetHW = new JMenuItem();
        menuCompileCBK = new JMenuItem();
        mainPanel = new JPanel();
        topPanel = new JPanel();
        jPanel2 = new JPanel();
        optionsPanel = new JPanel();
        cbObjectType = new JCheckBox();
        // The priority choices are the constant names matching DISPLAY*, sorted, taken from the
        // constant table.
        comboBoxDisplayPriority = new JComboBox<>(constantTable.lookupConstantNameByRegExSorted("DISPLAY*"));
        radioDB = new JRadioButton();
        radioField = new JRadioButton();
        jSeparator1 = new JSeparator();
        jPanel3 = new JPanel();
        buttonBookMarks = new JToggleButton();
        buttonSaveView = new JButton();
        jPanel1 = new JPanel();
        buttonRefresh = new JButton();
        buttonSearch = new JButton();
        panelAcronym = new JPanel();
        splitFavorites = new JSplitPane();
        contentPanel = new JPanel();
        panelViews = new JPanel();
        bottomPanel = new JPanel();
        labelRefreshDateTime = new JLabel();
        panelAutoRefresh = new JPanel();
        labelAutoRefresh = new JLabel();
        txtAutoRefSeconds = new JTextField();
        btnAutoRefresh = new JToggleButton();
        btnClose = new JButton();
        labelNumRows = new JLabel();
        menuBar = new JMenuBar();
        menuFile = new JMenu();
        menuPrint = new JMenuItem();
        menuColumns = new JMenu();
        cbMenuObjectID = new JCheckBoxMenuItem();
        cbMenuInput = new JCheckBoxMenuItem();
        cbMenuOutput = new JCheckBoxMenuItem();
        cbMenuState = new JCheckBoxMenuItem();
        cbMenuStatus = new JCheckBoxMenuItem();
        cbMenuLock = new JCheckBoxMenuItem();
        cbMenuKey = new JCheckBoxMenuItem();
        cbMenuReport = new JCheckBoxMenuItem();

        menuViewModifyDefinition.setFont(new java.awt.Font("Dialog", 0, 12));
        menuViewModifyDefinition.setText(language.getString("View_/_Modify_Object_Definition") );
        menuViewModifyDefinition.setMnemonic('O');
        popup.add(menuViewModifyDefinition);

        menuViewModifyFieldInfo.setFont(new java.awt.Font("Dialog", 0, 12));
        menuViewModifyFieldInfo.setText(language.getString("View_/_Modify_Field_Information"));
        menuViewModifyFieldInfo.setMnemonic('F');
        popup.add(menuViewModifyFieldInfo);

        menuViewModifyCbkSource.setFont(new java.awt.Font("Dialog", 0, 12));
        menuViewModifyCbkSource.setText(language.getString("Edit_Control_Block/Schedule"));
        menuViewModifyCbkSource.setMnemonic('E');
        // This listener's method is empty; the popup action is done by the PopUpEventHandler the
        // constructor adds.
        menuViewModifyCbkSource.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                menuViewModifyCbkSourceActionPerformed(evt);
            }
        });

        popup.add(menuViewModifyCbkSource);

        popup.add(jSeparator2);

        menuRealTimePlot.setFont(new java.awt.Font("Dialog", 0, 12));
        menuRealTimePlot.setText(language.getString("Real_Time_Plot"));
        popup.add(menuRealTimePlot);

        menuTrendPlot.setFont(new java.awt.Font("Dialog", 0, 12));
        menuTrendPlot.setText(language.getString("Trend_Plot"));
        popup.add(menuTrendPlot);

        popup.add(jSeparator3);

        menuHistoryPlot.setFont(new java.awt.Font("Dialog", 0, 12));
        menuHistoryPlot.setText(language.getString("History_Plot"));
        popup.add(menuHistoryPlot);

        popup.add(jSeparator3);

        menuGraphic.setFont(new java.awt.Font("Dialog", 0, 12));
        menuGraphic.setText(language.getString("View/Control_Graphic"));
        popup.add(menuGraphic);

        menuSetDefault.setFont(new java.awt.Font("Dialog", 0, 12));
        menuSetDefault.setText(language.getString("Set_As_Default"));
        popup.add(menuSetDefault);

        popup.add(jSeparator5);

        menuLogHistory.setFont(new java.awt.Font("Dialog", 0, 12));
        menuLogHistory.setText(language.getString("Get_Archive_Data"));
        popup.add(menuLogHistory);
        menuSaveHistory.setFont(new java.awt.Font("Dialog", 0, 12));
        menuSaveHistory.setText(language.getString("Get_Save_History"));
        popup.add(menuSaveHistory);
        menuSaveTrend.setFont(new java.awt.Font("Dialog", 0, 12));
        menuSaveTrend.setText(language.getString("Get_Save_Trend"));
        popup.add(menuSaveTrend);
        menuSaveCBK.setFont(new java.awt.Font("Dialog", 0, 12));
        menuSaveCBK.setText(language.getString("Get_Save_CBK"));
        popup.add(menuSaveCBK);
        
        popup.add(jSeparator6);

        menuCreateNew.setFont(new java.awt.Font("Dialog", 0, 12));
        menuCreateNew.setText(language.getString("Create_New_Object"));
        menuCreateNew.setMnemonic('C');
        popup.add(menuCreateNew);

        menuCreateBatchIO.setFont(new java.awt.Font("Dialog", 0, 12));
        menuCreateBatchIO.setText(language.getString("Create_Batch_Object"));
        menuCreateBatchIO.setMnemonic('X');
        popup.add(menuCreateBatchIO);

        menuCreateSimilar.setFont(new java.awt.Font("Dialog", 0, 12));
        menuCreateSimilar.setText(language.getString("Create_Similar_Object"));
        menuCreateSimilar.setMnemonic('S');
        popup.add(menuCreateSimilar);

        menuDelete.setFont(new java.awt.Font("Dialog", 0, 12));
        menuDelete.setText(language.getString("Delete_Object"));
        menuDelete.setMnemonic('D');
        popup.add(menuDelete);

        popup.add(jSeparator4);

        menuCheckDependencies.setFont(new java.awt.Font("Dialog", 0, 12));
        menuCheckDependencies.setText(language.getString("Check_Dependencies"));
        popup.add(menuCheckDependencies);

        popup.add(jSeparator7);

        menuBatchProcess.setText(language.getString("Batch_Process_Commands"));
        menuBatchProcess.setFont(new java.awt.Font("Dialog", 0, 12));
        menuSetOnline.setFont(new java.awt.Font("Dialog", 0, 12));
        menuSetOnline.setText(language.getString("Set_Selected_HW_Online"));
        menuBatchProcess.add(menuSetOnline);

        menuSetOffline.setFont(new java.awt.Font("Dialog", 0, 12));
        menuSetOffline.setText(language.getString("Set_Selected_HW_Offline"));
        menuBatchProcess.add(menuSetOffline);

        menuInitializeHW.setFont(new java.awt.Font("Dialog", 0, 12));
        menuInitializeHW.setText(language.getString("Initialize_Selected_Controllers"));
        menuBatchProcess.add(menuInitializeHW);

        menuResetHW.setFont(new java.awt.Font("Dialog", 0, 12));
        menuResetHW.setText(language.getString("Reset_Selected_Controllers"));
        
        menuBatchProcess.add(menuResetHW);

        menuCompileCBK.setFont(new java.awt.Font("Dialog", 0, 12));
        menuCompileCBK.setText(language.getString("Compile_Selected_CBKs"));
        
        menuBatchProcess.add(menuCompileCBK);

        popup.add(menuBatchProcess);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(language.getString("Grid_Display"));
        setFrameIcon(null);
        setMinimumSize(new Dimension(730, 230));
        setPreferredSize(new Dimension(730, 230));
        // Resizing keeps the view list divider at 200 when bookmarks are shown, or at 0 when
        // hidden.
        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        addInternalFrameListener(new InternalFrameListener() {

            public void internalFrameActivated(InternalFrameEvent evt) {
            }

            public void internalFrameClosed(InternalFrameEvent evt) {
            }

            // Closing stops the auto refresh thread.
            public void internalFrameClosing(InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }

            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }

            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }

            public void internalFrameIconified(InternalFrameEvent evt) {
            }

            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });

        // Moving or removing the frame disables and hides the popup so it is not left floating.
        addAncestorListener(new AncestorListener() {

            public void ancestorAdded(AncestorEvent evt) {
            }

            public void ancestorMoved(AncestorEvent evt) {
                formAncestorMoved(evt);
            }

            public void ancestorRemoved(AncestorEvent evt) {
                formAncestorRemoved(evt);
            }
        });

        mainPanel.setBorder(BorderFactory.createEtchedBorder());
        mainPanel.setPreferredSize(new Dimension(695, 95));
        mainPanel.setLayout(new BorderLayout());

        topPanel.setMinimumSize(new Dimension(685, 90));
        topPanel.setPreferredSize(new Dimension(690, 90));
        topPanel.setLayout(new BorderLayout());

        jPanel2.setPreferredSize(new Dimension(275, 80));
        jPanel2.setMaximumSize(new Dimension(275, 80));
        jPanel2.setMinimumSize(new Dimension(275, 80));
        jPanel2.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, language.getString("Grid Options"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        optionsPanel.setPreferredSize(new Dimension(220, 70));
        optionsPanel.setMinimumSize(new Dimension(220, 70));
        optionsPanel.setMaximumSize(new Dimension(220, 70));

        cbObjectType.setForeground(new Color(102, 102, 153));
        cbObjectType.setMnemonic('A');
        // Defaults that initGridOptions may replace with the view's settings.
        cbObjectType.setSelected(true);
        cbObjectType.setText(language.getString("All_Object_Type(s)"));
        cbObjectType.setMaximumSize(new Dimension(123, 24));
        cbObjectType.setMinimumSize(new Dimension(123, 24));
        cbObjectType.setPreferredSize(new Dimension(123, 24));
        cbObjectType.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cbObjectTypeActionPerformed(evt);
            }
        });

        comboBoxDisplayPriority.setMinimumSize(new Dimension(117, 25));
        comboBoxDisplayPriority.setPreferredSize(new Dimension(117, 25));
        comboBoxDisplayPriority.setFont(new Font("Dialog", 0, 10));

        radioDB.setForeground(new Color(102, 102, 153));
        radioDB.setMnemonic('D');
        radioDB.setText(language.getString("DB"));
        radioDB.setMaximumSize(new Dimension(71, 24));
        radioDB.setMinimumSize(new Dimension(71, 24));
        radioDB.setPreferredSize(new Dimension(71, 24));

        radioField.setForeground(new Color(102, 102, 153));
        radioField.setMnemonic('E');
        // radioField starts selected; its item listener, fired by this and later changes, returns
        // at once until scrollPane exists.
        radioField.setSelected(true);
        radioField.setText(language.getString("Field"));
        radioField.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                radioFieldItemStateChanged(evt);
            }

        });
        radioField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                radioFieldActionPerformed(evt);
            }

        });

        optionsPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        optionsPanel.add(radioField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        optionsPanel.add(radioDB, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        optionsPanel.add(jSeparator1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        optionsPanel.add(cbObjectType, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 2);
        optionsPanel.add(comboBoxDisplayPriority, gridBagConstraints);

        jPanel2.add(optionsPanel, BorderLayout.EAST);

        jPanel3.setBorder(BorderFactory.createTitledBorder(null, language.getString("Views"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        buttonBookMarks.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/Bookmarks16.gif")));
        buttonBookMarks.setMnemonic('B');
        buttonBookMarks.setToolTipText(language.getString("Show/Hide_View_List"));
        buttonBookMarks.setPreferredSize(new Dimension(25, 25));
        buttonBookMarks.setMinimumSize(new Dimension(25, 25));
        buttonBookMarks.setMaximumSize(new Dimension(25, 25));
        buttonBookMarks.setAlignmentX(0.5F);
        buttonBookMarks.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonBookMarksActionPerformed(evt);
            }
        });

        buttonSaveView.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Save16.gif")));
        buttonSaveView.setToolTipText(language.getString("Save_selected_filter_options_as_a_view."));
        buttonSaveView.setPreferredSize(new Dimension(25, 25));
        buttonSaveView.setMinimumSize(new Dimension(25, 25));
        buttonSaveView.setMaximumSize(new Dimension(25, 25));
        buttonSaveView.setAlignmentX(0.5F);
        buttonSaveView.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonSaveViewActionPerformed(evt);
            }
        });

        BoxLayout jPanel3Layout = new BoxLayout(jPanel3, BoxLayout.Y_AXIS);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3.setPreferredSize(new Dimension(50, 70));
        jPanel3.setMaximumSize(new Dimension(50, 70));
        jPanel3.setMinimumSize(new Dimension(50, 70));
        jPanel3.add(buttonSaveView);
        jPanel3.add(Box.createRigidArea(new Dimension(10, 5)));
        jPanel3.add(buttonBookMarks);

        jPanel2.add(jPanel3, BorderLayout.WEST);

        topPanel.add(jPanel2, BorderLayout.EAST);

        jPanel1.setPreferredSize(new Dimension(445, 80));
        jPanel1.setLayout(new GridBagLayout());

        buttonRefresh.setMnemonic('R');
        buttonRefresh.setText(language.getString("Refresh"));
        buttonRefresh.setMaximumSize(new Dimension(90, 35));
        buttonRefresh.setMinimumSize(new Dimension(90, 35));
        buttonRefresh.setPreferredSize(new Dimension(90, 35));
        buttonRefresh.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonRefreshActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(buttonRefresh, gridBagConstraints);

        buttonSearch.setMnemonic('S');
        buttonSearch.setText(language.getString("Search"));
        buttonSearch.setMaximumSize(new Dimension(90, 35));
        buttonSearch.setMinimumSize(new Dimension(90, 35));
        buttonSearch.setPreferredSize(new Dimension(90, 35));
        buttonSearch.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonSearchActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        jPanel1.add(buttonSearch, gridBagConstraints);

        panelAcronym.setBorder(BorderFactory.createTitledBorder(null, language.getString("Acronym"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        panelAcronym.setOpaque(false);
        panelAcronym.setPreferredSize(new Dimension(355, 85));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        jPanel1.add(panelAcronym, gridBagConstraints);

        topPanel.add(jPanel1, BorderLayout.WEST);

        mainPanel.add(topPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.NORTH);

        contentPanel.setLayout(new BorderLayout());

        splitFavorites.setRightComponent(contentPanel);

        panelViews.setLayout(new BorderLayout());

        splitFavorites.setLeftComponent(panelViews);

        getContentPane().add(splitFavorites, BorderLayout.CENTER);

        bottomPanel.setLayout(new BorderLayout(50, 0));

        labelRefreshDateTime.setFont(new Font("Dialog", 0, 12));
        labelRefreshDateTime.setForeground(new Color(102, 102, 153));
        bottomPanel.add(labelRefreshDateTime, BorderLayout.WEST);

        labelAutoRefresh.setFont(new Font("Dialog", 0, 12));
        labelAutoRefresh.setForeground(new Color(102, 102, 153));
        labelAutoRefresh.setText(language.getString("Auto_Refresh_Seconds_"));
        panelAutoRefresh.add(labelAutoRefresh);

        // The default interval text comes from the bundle and matches the initial autoRefSecs of
        // 60.
        txtAutoRefSeconds.setText(language.getString("60"));
        txtAutoRefSeconds.setPreferredSize(new Dimension(100, 20));
        // Enter and focus loss both parse and clamp the seconds.
        txtAutoRefSeconds.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                txtAutoRefSecondsKeyPressed(evt);
            }
        });
        txtAutoRefSeconds.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                txtAutoRefSecondsFocusLost(e);
            }
        });

        panelAutoRefresh.add(txtAutoRefSeconds);

        btnAutoRefresh.setText(language.getString("Enable_Auto_Refresh"));
        btnAutoRefresh.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnAutoRefreshActionPerformed(evt);
            }
        });

        btnAutoRefresh.setMnemonic('H');
        panelAutoRefresh.add(btnAutoRefresh);

        btnClose.setText(language.getString("Close"));
        btnClose.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        btnClose.setMnemonic('C');
        panelAutoRefresh.add(btnClose);

        bottomPanel.add(panelAutoRefresh, BorderLayout.EAST);

        labelNumRows.setFont(new Font("Dialog", 0, 12));
        labelNumRows.setForeground(new Color(102, 102, 153));
        bottomPanel.add(labelNumRows, BorderLayout.CENTER);

        getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        menuFile.setMnemonic('F');
        menuFile.setText(language.getString("File"));
        menuPrint.setMnemonic('P');
        menuPrint.setText(language.getString("Print"));
        menuPrint.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                menuPrintActionPerformed(evt);
            }
        });

        menuFile.add(menuPrint);

        menuBar.add(menuFile);

        menuColumns.setMnemonic('O');
        menuColumns.setText(language.getString("Columns"));
        // Every column toggle starts checked, matching the columns that initFDTable and
        // initDBTable add.
        cbMenuObjectID.setSelected(true);
        cbMenuObjectID.setText(language.getString("Object_ID"));
        menuColumns.add(cbMenuObjectID);

        cbMenuInput.setSelected(true);
        cbMenuInput.setText(language.getString("Cmd_/_SP_/_Input"));
        menuColumns.add(cbMenuInput);

        cbMenuOutput.setSelected(true);
        cbMenuOutput.setText(language.getString("FB_/_MV_/_Output"));
        menuColumns.add(cbMenuOutput);

        cbMenuState.setSelected(true);
        cbMenuState.setText(language.getString("State_/_Version"));
        menuColumns.add(cbMenuState);

        cbMenuStatus.setSelected(true);
        cbMenuStatus.setText(language.getString("Status"));
        menuColumns.add(cbMenuStatus);

        cbMenuLock.setSelected(true);
        cbMenuLock.setText(language.getString("Lock_/_Date"));
        menuColumns.add(cbMenuLock);

        cbMenuKey.setSelected(true);
        cbMenuKey.setText(language.getString("Key_/_Time"));
        menuColumns.add(cbMenuKey);

        cbMenuReport.setSelected(true);
        cbMenuReport.setText(language.getString("Report"));
        menuColumns.add(cbMenuReport);

        menuBar.add(menuColumns);

        setJMenuBar(menuBar);

        pack();
    }

    private void formComponentResized(ComponentEvent evt) {
        if ( buttonBookMarks.isSelected() )
            splitFavorites.setDividerLocation(200);
        else
            splitFavorites.setDividerLocation(0); 
    }

    private void buttonSaveViewActionPerformed(ActionEvent evt) {
        // The controls are copied into gdo first, so the saved view matches the screen.
        updateUserSelections();

        UIViewSaverDialog dialog = new UIViewSaverDialog(JemsMDI.instance(), true);
        dialog.setLocationRelativeTo(buttonSaveView);
        dialog.setView(gdo);

        dialog.setVisible(true);

        if (dialog.isOKPressed())
        {
            // A new view gets ID -1; a shared view gets owner -1, while a personal one is owned by
            // the user's top ID part.
            if (dialog.isNewView())
            {
                gdo.setViewID(-1);
            }
            gdo.setViewName(dialog.getViewName());
            gdo.setViewDescription(dialog.getViewDescription());

            if (dialog.isPersonal())
            {
                gdo.setOwnerID(Session.instance().userObjID.getObjIdTop());
            }
            else
            {
                gdo.setOwnerID(-1);
            }

            try
            {
                // After a save the list is reloaded; a failure shows the exception message.
                gdo.saveAsView();
                refreshViewList();
            } 
            catch (Exception ex)
            {
                EmcsScrollOptionPane op = new EmcsScrollOptionPane(language.getString("Exception!"), ex.getMessage(), (short) 2, true);
                op.setVisible(true);
            }
        }
    }

    private void buttonBookMarksActionPerformed(ActionEvent evt) {
        // Opening the list also reloads it.
        if ( buttonBookMarks.isSelected() )
        {
            splitFavorites.setDividerLocation(200);
            refreshViewList();
        }
        else
        {
            splitFavorites.setDividerLocation(0);
        }
    }

    private void menuViewModifyCbkSourceActionPerformed(ActionEvent evt) {
        // handled by PopUpEventHandler(EDIT_SCHED_CBK)
        
    }

    private void formInternalFrameClosing(InternalFrameEvent evt) {
        // Interrupting the thread ends its sleep with InterruptedException, which breaks its loop.
        if ( autoRefreshThread != null )
        {
            autoRefreshThread.interrupt();
        }
        System.gc();
    }

    private void menuPrintActionPerformed(ActionEvent evt) {
        Thread runner;
        // Prints the visible table from a low-priority thread.
        runner = new Thread() {

            public void run() {
                if (radioDB.isSelected()) {
                    new JTablePrinter(dbTable);
                } else {
                    new JTablePrinter(fieldTable);
                }
            }
        };

        runner.setPriority(Thread.MIN_PRIORITY);
        runner.start();
    }

    private void cbObjectTypeActionPerformed(ActionEvent evt) {
        // The check box only opens the dialog: it is cleared first, and afterwards it shows
        // whether all types are selected. OK saves the chosen constants and the all flag into gdo
        // and searches again.
        cbObjectType.setSelected(false);
        csd.setLocationRelativeTo(radioDB);
        csd.pack();
        csd.setVisible(true);
        
        if (csd.isOKPressed())
        {
            gdo.setSelectedObjectTypes(csd.getSelectedConstantList());
            gdo.setDoAll(csd.isSelectAll());
            goSearch();
        }
        
        cbObjectType.setSelected(csd.isSelectAll());

    }

    private void radioFieldActionPerformed(ActionEvent evt) {
        //
        // Needed to implement one of the Event Handlers,
        // does nothing
        //
    }

    private void radioFieldItemStateChanged(ItemEvent evt) {
        // scrollPane is null while the constructor is still setting the controls, so early item
        // events do nothing. Afterwards the viewport is emptied, the view matching radioField is
        // set up and a new search runs; the check box follows the type dialog's select-all state.
        if (scrollPane != null) {
            scrollPane.getViewport().removeAll();
            if (radioField.isSelected()) {
            	setFieldView();
            } else {
            	setDBView();
            }
            cbObjectType.setSelected(csd.isSelectAll());
            goSearch();
        }
    }

    private void txtAutoRefSecondsKeyPressed(KeyEvent evt) {
        // On Enter the text is parsed as seconds; text that is not a number resets to 60, and
        // values under the floor are raised to it, 1 for administrators and 10 for others, before
        // rounding. E.g. 7.6 becomes 10 for a normal user and 8 for an administrator.
        if ( evt.getKeyCode() == KeyEvent.VK_ENTER )
        {
        	double secs;
        	try
        	{
        		secs = Double.parseDouble(txtAutoRefSeconds.getText());
        	}
            catch (NumberFormatException e)
            {
        		secs = 60;
        		txtAutoRefSeconds.setText("60");        		
        	}
        	if ( Session.instance().getAdminFlag()) 
            {
        		if ( secs < 1 )
        		{
        			secs = 1;
        			txtAutoRefSeconds.setText("1");
        		}
        	}
            else
            {
        		if ( secs < 10 )
        		{
        			secs = 10;
        			txtAutoRefSeconds.setText("10");
        		}
        	}
            autoRefSecs = Math.round(secs);
        }
    }

    private void txtAutoRefSecondsFocusLost(FocusEvent evt) {
    	// Same parsing and clamping as on Enter, applied when the field loses focus.
    	double secs;
    	try
    	{
    		secs = Double.parseDouble(txtAutoRefSeconds.getText());
    	}
        catch (NumberFormatException e)
        {
    		secs = 60;
    		txtAutoRefSeconds.setText("60");        		
    	}
    	if (Session.instance().getAdminFlag())
        {
    		if ( secs < 1 )
    		{
    			secs = 1;
    			txtAutoRefSeconds.setText("1");
    		}
    	}
        else
        {
    		if ( secs < 10 )
    		{
    			secs = 10;
    			txtAutoRefSeconds.setText("10");
    		}
    	}
        autoRefSecs = Math.round(secs);
    }

    //
    //	Starts or stops the thread that refreshes the field data
    //	every autoRefSecs seconds
    //
    private void btnAutoRefreshActionPerformed(ActionEvent evt) {
        // Turning it off sets the exit flag, which the running thread sees within about a second;
        // turning it on starts a new thread each time.
        if ( !btnAutoRefresh.isSelected() )
        {
            btnAutoRefresh.setSelected( false );
            btnAutoRefresh.setText(language.getString("Enable_Auto_Refresh"));
            labelAutoRefresh.setVisible( false );
            txtAutoRefSeconds.setVisible( false );
            exitAutoRefresh = true;
        }
        else
        {
            btnAutoRefresh.setSelected( true );
            btnAutoRefresh.setText(language.getString("Disable_Auto_Refresh"));
            labelAutoRefresh.setVisible( true );
            txtAutoRefSeconds.setVisible( true );
            exitAutoRefresh = false;
            autoRefreshThread = new Thread()
            {   
                // Ticks once a second and refreshes when the tick count reaches the interval, so
                // with 60 seconds the first refresh comes about 60 seconds after the start. A
                // changed interval is picked up on the next tick, and while logged out the thread
                // only waits.
                public void run()
                {
                	long lastAutoRefSecs = autoRefSecs;
                    long count = 0;
                    while( !exitAutoRefresh )
                    {
                        if ( !Session.instance().isLoggedIn() )
                        {
                            // wait for a login without spinning
                            try
                            {
                                sleep( 1000 );
                            }
                            catch (InterruptedException ex)
                            {
                                break;
                            }
                            continue;
                        }
                        if ( exitAutoRefresh )
                        {
                            break;
                        }
                        
        				if ( autoRefSecs != lastAutoRefSecs )
        				{
        					lastAutoRefSecs = autoRefSecs;
        				}
                        // E.g. after the interval is lowered from 60 to 10 at tick 25, count is
                        // already past 10, so the refresh happens on the next tick and counting
                        // restarts at 0.
                        if ( count >= lastAutoRefSecs )
                        {
                            count = 0;
                            refresh();
                            
                        }
                        try 
                        {
                            sleep( 1000 );
                            count++;
                        } 
                        catch (InterruptedException ex) 
                        {
                            break;
                        }
                    }
                }
            };
            autoRefreshThread.setPriority(Thread.MIN_PRIORITY);
            autoRefreshThread.setName(language.getString("Grid_display:_Auto-refresh_thread"));
            autoRefreshThread.start();
        }
    }

    private void btnCloseActionPerformed(ActionEvent evt) {
        doDefaultCloseAction();
    }

    private void buttonSearchActionPerformed(ActionEvent evt) {
        goSearch();
    }

    private void buttonRefreshActionPerformed(ActionEvent evt) {
        refresh();
    }

    private void formAncestorRemoved(AncestorEvent evt) {
        popup.setEnabled( false );
        popup.setVisible( false );
    }

    private void formAncestorMoved(AncestorEvent evt) {
        popup.setEnabled( false );
        popup.setVisible( false );
    }

    public void setView(UIView view)
      { 
        // Builds the view settings from the stored view and shows them; if that fails the message
        // is shown and the old gdo stays, and a search runs either way.
        try                         
        { 
                gdo = new GridDisplayView(view);
                setGridView();      
        }
        catch(Exception ex)
        {
                EmcsScrollOptionPane op = new EmcsScrollOptionPane( language.getString("Exception!"), ex.getMessage(), 
                                                                    (short) 2, true );
                op.setVisible( true );
        }

        goSearch( );                        
    }        

    /**
     * Read by the auto refresh thread once per tick.
     */
    private boolean exitAutoRefresh = true;
    // auto refresh interval in seconds
    private long autoRefSecs = 60;
    /**
     * Current search and view settings; setView replaces it and updateUserSelections fills it from
     * the controls.
     */
    private GridDisplayView gdo;
    /**
     * Type selector dialog, created in the constructor; updateConstantSelector rebuilds its list
     * on each view switch.
     */
    ConstantSelectorDialog csd;
    /**
     * Runs goSearch whatever argument it is given.
     */
    Consumer listModifiedSoDoSearch;
    
    private JPopupMenu popup;
    private JMenuItem menuViewModifyDefinition;
    private JMenuItem menuViewModifyFieldInfo;
    private JMenuItem menuViewModifyCbkSource;
    private JSeparator jSeparator2;
    private JMenuItem menuRealTimePlot;
    private JMenuItem menuTrendPlot;
    private JMenuItem menuHistoryPlot;
    private JSeparator jSeparator3;
    private JMenuItem menuGraphic;
    private JMenuItem menuSetDefault;
    private JSeparator jSeparator5;
    private JMenuItem menuLogHistory;
    private JMenuItem menuSaveHistory;
    private JMenuItem menuSaveTrend;
    private JMenuItem menuSaveCBK;
    private JSeparator jSeparator6;
    private JMenuItem menuCreateNew;
    private JMenuItem menuCreateBatchIO;
    private JMenuItem menuCreateSimilar;
    private JMenuItem menuDelete;
    private JSeparator jSeparator4;
    private JMenuItem menuCheckDependencies;
    private JSeparator jSeparator7;
    private JMenu menuBatchProcess;
    private JMenuItem menuSetOnline;
    private JMenuItem menuSetOffline;
    private JMenuItem menuInitializeHW;
    private JMenuItem menuResetHW;
    private JMenuItem menuCompileCBK;
    private JPanel mainPanel;
    private JPanel topPanel;
    private JPanel jPanel2;
    private JPanel optionsPanel;
    private JCheckBox cbObjectType;
    private JComboBox<String> comboBoxDisplayPriority;
    private JRadioButton radioDB;
    private JRadioButton radioField;
    private JSeparator jSeparator1;
    private JPanel jPanel3;
    private JToggleButton buttonBookMarks;
    private JButton buttonSaveView;
    private JPanel jPanel1;
    private JButton buttonRefresh;
    private JButton buttonSearch;
    private JPanel panelAcronym;
    private JSplitPane splitFavorites;
    private JPanel contentPanel;
    private JPanel panelViews;
    private JPanel bottomPanel;
    private JLabel labelRefreshDateTime;
    private JPanel panelAutoRefresh;
    private JLabel labelAutoRefresh;
    private JTextField txtAutoRefSeconds;
    private JToggleButton btnAutoRefresh;
    private JButton btnClose;
    private JLabel labelNumRows;
    private JMenuBar menuBar;
    private JMenu menuFile;
    private JMenuItem menuPrint;
    private JMenu menuColumns;
    private JCheckBoxMenuItem cbMenuObjectID;
    private JCheckBoxMenuItem cbMenuInput;
    private JCheckBoxMenuItem cbMenuOutput;
    private JCheckBoxMenuItem cbMenuState;
    private JCheckBoxMenuItem cbMenuStatus;
    private JCheckBoxMenuItem cbMenuLock;
    private JCheckBoxMenuItem cbMenuKey;
    private JCheckBoxMenuItem cbMenuReport;

    /**
     * Action codes for PopUpEventHandler; only their being distinct matters, since the handler's
     * switch matches on them.
     */
    private static final short DEFINITION = 10;
    private static final short FIELD_INFO = 20;
    private static final short EDIT_SCHED_CBK = 30;
    private static final short CREATE_NEW = 40;
    private static final short CREATE_BATCH_IO = 41;
    private static final short CREATE_SIMILAR = 50;
    private static final short DELETE = 60;
    private static final short REALTIME_PLOT = 70;
    private static final short LOG_HISTORY = 80;
    private static final short TREND_PLOT = 90;
    private static final short CHECK_DEP = 100;
    private static final short SHOW_GRAPHIC = 110;
    private static final short SET_DEFAULT = 111;
    private static final short SET_HW_OFFLINE = 120;
    private static final short SET_HW_ONLINE = 130;
    private static final short INITIALIZE_HW = 140;
    private static final short RESET_HW = 150;
    private static final short COMPILE_CBK = 160;
    private static final short SAVE_HISTORY = 170;
    private static final short HISTORY_PLOT = 180;
    private static final short SAVE_TREND = 190;
    private static final short SAVE_CBK = 200;

}
