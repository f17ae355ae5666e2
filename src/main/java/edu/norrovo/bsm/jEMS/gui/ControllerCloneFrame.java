/*
 * Lets the user copy a hardware controller and the objects it contains under a new building,
 * system and subsystem acronym and a chosen field computer. The constructor fills a table with the
 * controller in row 0 and its children from ProfileDB in the rows below, then fetches port numbers
 * on a background thread. Pressing Create starts a low-priority worker that handles one row at a
 * time. For each row it opens an ObjectDefFrame on a copy of the object, waits on this frame's
 * monitor, fills in the new acronym, field computer and container, calls save() and waits again.
 * canProceed releases each wait and setCreateResult records the outcome for the row being worked
 * on, so the worker and those callbacks share workingRowNumber, workingObject and createResult.
 * Contained objects are cloned only after the controller's create succeeds, after which the button
 * turns into Finish and opens a grid display of the new location.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.TextFieldFocusSelectAll;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefFrame;
import edu.norrovo.bsm.jEMS.gui.util.edit.StringEditPanel;
import edu.norrovo.bsm.jEMS.gui.util.table.EmcsObjectTypeCellRenderer;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellProgressBarRenderer;
import edu.norrovo.bsm.jEMS.model.ControllerCloneTableModel;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.GridDisplayView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ControllerCloneFrame extends JInternalFrame {
private static final long serialVersionUID = 7L;
private static final org.apache.log4j.Logger log = Logger.getLogger(ControllerCloneFrame.class.getName());
    private JPanel bottomPanel;
    private JButton buttonCancel;
    private JPanel buttonPanel;
    private JButton buttonSave;
    private JComboBox<EmcsObject> comboFC;
    private JScrollPane scrollPanel;
    private JTextField textBuilding;
    private JTextField textSubSystem;
    private JTextField textSystem;
    private JPanel topCenterPanel;
    private JPanel topLeftPanel;
    private JPanel topPanel;
    /**
     * The controller passed to the constructor; its ID is used to load its children, and its
     * acronym pre-fills the three text fields.
     */
    private EmcsObject hwObject;
    /**
     * Field computer picked in comboFC when cloning starts; handed to every ObjectDefFrame set up
     * in cloneObjectSetUp.
     */
    private EmcsObject fcObject;
    /**
     * Row 0's object after its acronym has been replaced with the new one; its acronym becomes the
     * container of each contained clone and the location shown by the Finish action.
     */
    private EmcsObject clonedHwObject;
    private JTable objectTable;
    private ControllerCloneTableModel tableModel;
    private JemsMDI mainWin;
    /**
     * Outcome of the last save reported through setCreateResult; cloneController reads it after
     * its post-save wait to decide whether to go on to the contained objects.
     */
    private boolean createResult;
    /**
     * Text of the three acronym fields, captured on the event thread when Create is pressed; a
     * value of exactly "*" keeps the source object's own part (see initNewObjectAcronym).
     */
    private String buildingString;
    private String systemString;
    private String  subSystemString;
    /**
     * Table row currently being created; setCreateResult writes its message and error flag to this
     * row.
     */
    private int workingRowNumber;
    /**
     * Copy of the object being cloned, edited by the current ObjectDefFrame and replaced for each
     * row in cloneObjectSetUp.
     */
    private EmcsObject workingObject;

    static{
        // The logging threshold is read from the user's settings when the class loads.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    
    /** Creates new form ControllerCloneFrame */
    public ControllerCloneFrame(EmcsObject hardwareObject) {
      log.info("Calling ControllerCloneFrame");
        // Builds the widgets first, because scrollPanel, the text fields and comboFC are filled
        // below.
        initComponents();
        //Verify that the object is a controller
        if(hardwareObject!=null && hardwareObject.getEmcsObjectType()==Protocol.OBJ_HW 
                && hardwareObject.getEmcsObjectID().getObjIdMiddle()!=0){
           
        }else{
            // Only a controller passes the check above: a hardware-type object whose middle ID
            // part is non-zero. Otherwise this dialog is shown, but construction carries on with
            // the same object.
            JOptionPane.showMessageDialog(JemsMDI.instance(), "Invalid object for cloning.", "Please choose a valid controller object.",
                    JOptionPane.ERROR_MESSAGE);
        }
        hwObject = hardwareObject;
        objectTable = new JTable();
        // Columns are built by hand in initColumns; with auto-creation on, setModel would also add
        // default columns and each column would appear twice.
        objectTable.setAutoCreateColumnsFromModel(false);
        tableModel = new ControllerCloneTableModel();
        objectTable.setModel(tableModel);
        objectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initColumns();
        scrollPanel.getViewport().add(objectTable);
        objectTable.setVisible(true);
        
        // Pre-fills the new acronym with the controller's parts. Text left as shown is applied to
        // every cloned object as typed, whereas "*" keeps each object's own part.
        textBuilding.setText(hwObject.getEmcsAcronym().getBuildingName());
        textSystem.setText(hwObject.getEmcsAcronym().getSystemName());
        textSubSystem.setText(hwObject.getEmcsAcronym().getSubsystemName());
        
        textBuilding.addFocusListener(new TextFieldFocusSelectAll());
        textSystem.addFocusListener(new TextFieldFocusSelectAll());
        textSubSystem.addFocusListener(new TextFieldFocusSelectAll());
        
        setFrameIcon(EmcsUtils.getHardwareIcon(hardwareObject));
        setTitle("Clone Controller [" + hardwareObject.getEmcsAcronym().toString() + "]");
        pack();
        
        // The frame is put on the main desktop and shown before the table is filled.
        mainWin = JemsMDI.instance();
        mainWin.getDesktopPane().add(this);
        toFront();
        setVisible(true);
        setEnabled(true);
        // Row 0 must be the controller: cloneController reads getEmcsObject(0) and
        // cloneContainedObjects starts at row 1.
        tableModel.addEmcsObject(hwObject); //add the controller first
        // Preselects the field computer the controller is currently on, as looked up in
        // ObjectsTable.
        comboFC.setSelectedItem(ObjectsTable.instance().getFC(hwObject.getEmcsObjectID()));
        Vector<EmcsObject> children = ProfileDB.instance().getChildren(hwObject.getEmcsObjectID());
        for(int i = 0;i<children.size();i++){ //loop through children to add to table
            tableModel.addEmcsObject(children.get(i));
        }
        // The port lookup runs off the event thread so the frame is not held up while the model
        // fetches them.
        new Thread(tableModel::getPortNumbers).start(); //port numbers are fetched on a thread of their own
    }
    /**
     * Wakes the clone worker parked in wait() in cloneObjectSetUp, cloneController or
     * cloneContainedObjects. Each object passes through two waits, first until its definition
     * frame is ready and then until its save finishes, so each needs its own call here.
     */
    public synchronized void canProceed(){
        log.info("Calling canProceed");
        notify();
    }

    /**
     * Writes the create message to column 5 of the row being worked on and flags the row as failed
     * when createResult is false. It has to run before the canProceed that ends the post-save
     * wait, because cloneController reads createResult straight after waking.
     */
    public void setCreateResult(String createMessage, boolean createResult){
        tableModel.setValueAt(createMessage, workingRowNumber, 5); //set the createMessage stored in this table model
        this.createResult = createResult;
        if(!createResult){
           tableModel.setObjectErrorFlag(workingRowNumber, true);
        }
    }
    /**
     * Reads the controller's contained objects from the server by SQL and adds each returned row
     * to the table. The query is keyed by the controller ID's top and middle parts, sent as an
     * SQL_READ packet to the session's database manager ID, and the reply is handled
     * asynchronously in the ResponseHandler.
     */
    private void getContainedObjectIDs(){
      log.info("Calling getContainedObjectIDs");
        //first, create a packet that needs to go to the server
        Packet req = new Packet();
        //the sql query needs the top and middle of the objID this is the controller id to get the related children of the controller
        String sql = SQLFormatterManager.instance().createGetContainedObjectIDsQuery(
                hwObject.getEmcsObjectID().getObjIdTop(),hwObject.getEmcsObjectID().getObjIdMiddle());
        //second, create an attribute show the string of the packet 
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID)Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        new SQLProxySession().sendPacket(req,new ResponseHandler(){//use a anonymous inner class
            public void handleResponse(Packet packet){
                // Any other reply command is handed whole to ErrorDialog.
                if(packet.cmd == 109){
                    boolean queryResult = true;
                    // The reply is read as a sequence of groups, each opened and closed by a 65
                    // tag. Inside a group, every entry must be a 66 attribute tag (after
                    // readTriple) followed by data tag 0 and one row string.
                    while(packet.position() < packet.length){
                        short tag = packet.getINT8U();
                        if(tag == 65){//set for given data triple
                            tag = packet.getINT8U();
                            while(tag != 65){
                                tag = AttributeTags.readTriple(tag);
                                if(tag == 66){
                                    short dataTag = packet.getINT8U();//data tag
                                    if(dataTag == 0){//set for given data tag set in encoding
                                        queryResult = parseContainedObjectIDRow(packet.getSTRING());//parse the row into an object and add it to the table
                                    }else{
                                        ErrorDialog.showErrorMessage("Bad data tag on CBK variable lookup");
                                        queryResult = false;
                                    }
                                }else{
                                    ErrorDialog.showErrorMessage("Bad attribute tag on CBK variable lookup");
                                    queryResult = false;
                                }
                                tag = packet.getINT8U();//read the next tag
                            }
                            // Once a group has been read and its entries parsed, port numbers are
                            // fetched again on a new thread for the rows just added.
                            if(queryResult){
                                Thread t = new Thread(){
                                 public void run(){
                                     tableModel.getPortNumbers();
                                 }
                                 };
                                 t.start();
                            }
                        }else {
                            ErrorDialog.showErrorMessage("Bad attribute tag on CBK variable lookup");
                            queryResult = false;
                        }
                    }
                }else{
                    ErrorDialog.showErrorMessage(packet);
                }
            }
        });
    }

    /**
     * Splits one comma-separated row into eight fields: ID top, middle and bottom, object type,
     * then building, system, subsystem and object name. For example, "1, 2, 3, 4, B, S, U, N"
     * gives ID 1/2/3, type 4 and acronym B S U N. A non-numeric ID or type field returns false and
     * adds nothing.
     */
    private boolean parseContainedObjectIDRow(String row){
       log.info("Calling parseContainedObjectIDRow");
        //First, parse the row using a String Tokenizer using comma 
        // loop through the string tokenizer and create an array list
        //Convert each respective field into their proper data structures
        StringTokenizer st = new StringTokenizer(row,",");
        EmcsObject dbReadObject = new EmcsObject();
        ArrayList<String> list = new ArrayList<>();
        while(st.hasMoreTokens()){
            list.add(st.nextToken().trim());
        }
        try{
            //convert to numbers
            dbReadObject.getEmcsObjectID().setObjIdTop(Integer.parseInt(list.get(0)));
            dbReadObject.getEmcsObjectID().setObjIdMiddle(Integer.parseInt(list.get(1)));
            dbReadObject.getEmcsObjectID().setObjIdBottom(Integer.parseInt(list.get(2)));
            dbReadObject.setEmcsObjectType(Integer.parseInt(list.get(3)));
            //set the String fields
            dbReadObject.getEmcsAcronym().setBuildingName(list.get(4));
            dbReadObject.getEmcsAcronym().setSystemName(list.get(5));
            dbReadObject.getEmcsAcronym().setSubsystemName(list.get(6));
            dbReadObject.getEmcsAcronym().setObjectName(list.get(7));
        }catch(NumberFormatException ex){
            log.error("NumberFormatException caught",ex.getCause());
            return false;
        }

        // Only a fully parsed row reaches the table.
        tableModel.addEmcsObject(dbReadObject);
        return true;
    }

    //This method needs to be synchronized because it is used as part of a new, non-swing thread and waits for call back from the object def frame
    private synchronized void cloneController(){
      // Runs on the worker started in saveButtonActionPerformed and holds this object's monitor.
      // Each wait() here or in the reentrant cloneObjectSetUp gives up the monitor, so canProceed
      // can enter and notify.
      log.info("Calling cloneController");
        // The field computer is read once here and reused for every object cloned in this run.
        fcObject = (EmcsObject)comboFC.getSelectedItem();
       //row zero of the table model is always the controller itself so getEmcsObject(0) returns the selected controller of interest
        clonedHwObject  = tableModel.getEmcsObject(0);
        // Row 0's object gets its new acronym before setup, so the container passed to its own
        // definition frame, and later to each child, is the new controller acronym.
        clonedHwObject.setEmcsAcronym(initNewObjectAcronym(0,clonedHwObject));
        //call the helper method exactly as done for contained objects and store the result in objDefFrame 
        ObjectDefFrame objDefFrame = cloneObjectSetUp(0,clonedHwObject);

        // On true, the worker waits for the callback that ends the create. On false, row 0's
        // message and creating flag are cleared and Create is enabled again for another try.
        if(objDefFrame.save()){
            try{
                wait();//wait for call back when the definition frame is done.
            }
            catch(InterruptedException ex){
                log.error("InterruptedException caught", ex.getCause());
            }
            // Column 6 is the row's creating flag set in cloneObjectSetUp; it is cleared whether
            // the create succeeded or not.
            tableModel.setValueAt(false,0,6);//no longer creating controller
            //If controller is successfully created the method call can proceed to create the contained objects
            if(createResult){
                cloneContainedObjects();                
            } else{// or report an error to the user and disable the create button
                // Create stays disabled after a failed controller create, so the frame has to be
                // closed to try again.
                buttonSave.setEnabled(false);
                JOptionPane.showMessageDialog(JemsMDI.instance(), 
                        "Controller create failed.  Unable to proceed with contained object copies", 
                        "Controller Create Error", JOptionPane.ERROR_MESSAGE);
            }
        }else{
            tableModel.setValueAt("",0,5);
            tableModel.setValueAt(false,0,6);
            buttonSave.setEnabled(true);
        }
    }

    /**
     * Clones each checked row below the controller, one at a time, with the same set-up, save and
     * wait steps used for the controller; it is entered while cloneController already holds the
     * monitor.
     */
    private synchronized void cloneContainedObjects(){
      log.info("Calling cloneContainedObjects");
        //replace the action listener of the button and disable it until the procedure is finished
        buttonSave.setText("Finish");
        buttonSave.setEnabled(false);
        // Every existing listener is removed first, so pressing the button no longer starts
        // another clone run.
        ActionListener[] actionListeners = buttonSave.getActionListeners();
        for(int i = 0;i< actionListeners.length;i++){
            buttonSave.removeActionListener(actionListeners[i]);
        }
        //on finish, open a grid display of the cloned controller's building, system and subsystem
        buttonSave.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                EmcsAcronym a = new EmcsAcronym();
                a.setBuildingName(clonedHwObject.getEmcsAcronym().getBuildingName());
                a.setSystemName(clonedHwObject.getEmcsAcronym().getSystemName());
                a.setSubsystemName(clonedHwObject.getEmcsAcronym().getSubsystemName());
                GridDisplayView gdo = new GridDisplayView();
                gdo.setBuilding(a.getBuildingName());
                gdo.setSystem(a.getSystemName());
                gdo.setSubSystem(a.getSubsystemName());
                gdo.setObject(a.getObjectName());
                gdo.setFieldView(false);
                gdo.setDisplayPriority("DISPLAY_ALL");
                GridDisplayFrame gdf = new GridDisplayFrame(gdo);
                // This clone frame closes once the grid display frame has been created.
                dispose();
            }
        });

       // Starts at row 1 because row 0, the controller, has already been cloned.
       for(int i = 1;i < tableModel.size();i++){   
           // Column 4 holds the per-row Boolean that chooses whether that object is cloned.
           Boolean doClone = (Boolean)tableModel.getValueAt(i,4);
           if(doClone){
               EmcsObject cloneObject = tableModel.getEmcsObject(i);
               //LOOP objects are not cloned
               if(cloneObject.getEmcsObjectType() == Protocol.OBJ_LOOP){
                   tableModel.setValueAt("Unable to clone LOOP objects in this version",i,5);
               }else{
                    //call helper method to set up the definition frame for this object
                    ObjectDefFrame objDefFrame = cloneObjectSetUp(i, cloneObject);
                    // Unlike the controller's, a failed create does not stop this loop; a failure
                    // shows only through the row message and error flag set by setCreateResult.
                    if(objDefFrame.save()){//async call 
                        try{
                            wait();//wait for call back when the definition frame is done
                        }
                        catch(InterruptedException ex){
                            log.error("InterruptedException caught",ex.getCause());
                        }
                    }else{
                        tableModel.setValueAt("Unable to clone object",i,5);
                    }
                    // The creating flag is cleared however the row ended.
                    tableModel.setValueAt(false,i,6);
                }
            }
        }
        // Finish becomes available only after every row has been handled.
        buttonSave.setEnabled(true);
    }


    //Helper method to set up the initial conditions and return the newly created object definition frame that calls back to this instance
    //This method must be synchronized because it is used inside a new, non swing thread that waits on a call back from the object frame being used.
    private synchronized ObjectDefFrame cloneObjectSetUp(int rowNumber, EmcsObject object){
      // The steps for one row are: copy the object, mark the row as creating, open an
      // ObjectDefFrame that calls back to this frame, and wait for canProceed. Then overwrite the
      // frame's description, acronym, field computer and container. Call it only from the worker
      // holding this monitor: a wait() on the event thread would freeze the UI the definition
      // frame needs.
      log.info("Calling cloneObjectSetUp");
        //object items
        workingObject = (EmcsObject)object.clone();
        workingRowNumber = rowNumber;
        // Column 5 shows this row's status message and column 6 its creating flag.
        tableModel.setValueAt("Creating. Please wait",rowNumber,5);
        tableModel.setValueAt(true,rowNumber,6);
        ObjectDefFrame objDefFrame = new ObjectDefFrame(workingObject,true,this);

        try{//stop here and wait for a call back
            wait();
        }
        catch(InterruptedException ex){
            log.error("InterruptedException caught",ex.getCause());
        }

        // The source object's description is not carried over to the clone.
        objDefFrame.setObjectDescription("");
        // The acronym is built from the copy's own parts, so a "*" field keeps this object's
        // building, system or subsystem.
        workingObject.setEmcsAcronym(initNewObjectAcronym(rowNumber,workingObject));

        objDefFrame.setObjectAcronym(workingObject.getEmcsAcronym());
        objDefFrame.setFieldComputer(fcObject);

        objDefFrame.setObjectContainer(clonedHwObject.getEmcsAcronym());//keep as last operation in set up

        return objDefFrame;
    }


    /**
     * Builds the acronym for a cloned row. The object name comes from table column 3, which the
     * user can edit. Building, system and subsystem each take the captured text unless it is
     * exactly "*", in which case the object's current part is kept. For example, building "*",
     * system "SYS2" and subsystem "" on an object in B1/S1/X give B1, SYS2 and an empty subsystem.
     * The three strings are null until Create has been pressed.
     */
    private EmcsAcronym initNewObjectAcronym(int rowNumber, EmcsObject workingObject){
       log.info("Calling initNewObjectAcronym");
       EmcsAcronym a = new EmcsAcronym();
       a.setObjectName((String)tableModel.getValueAt(rowNumber,3));
       if(buildingString.equals("*")){
            a.setBuildingName(workingObject.getEmcsAcronym().getBuildingName());
       }else{
           a.setBuildingName(buildingString);
       }

       if(systemString.equals("*")){
            a.setSystemName(workingObject.getEmcsAcronym().getSystemName());
       }else{
           a.setSystemName(systemString);
       }

       if(subSystemString.equals("*")){
            a.setSubsystemName(workingObject.getEmcsAcronym().getSubsystemName());
       }else{
           a.setSubsystemName(subSystemString);
       }
       return a;
    }
   //This method initializes the columns for the controller clone table
    private void initColumns(){
       log.info("Calling initColumns");
        // One TableColumn is made per model column, keyed by its model index, so each view column
        // maps straight onto the same model column.
        for(int i = 0; i<ControllerCloneTableModel.columnArray.length; i++){
            TableColumn column = new TableColumn(i,tableModel.getColumnWidth(i),null,null);//no cell renderer or cell editor yet
            switch(i){
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // Columns 0 to 4 share the type-aware renderer and the model's alignment;
                    // their maximum width is the model width and resizing is off.
                    DefaultTableCellRenderer renderer = new EmcsObjectTypeCellRenderer(tableModel);
                    renderer.setHorizontalAlignment(tableModel.getColumnAlignment(i));
                    column.setMaxWidth(tableModel.getColumnWidth(i));
                    column.setCellRenderer(renderer);
                    column.setResizable(false);
                    //set cell editors 
                    if(i == 2){
                        // Only port number (column 2) and object name (column 3) get an editor
                        // here; whether other cells can be edited depends on the model.
                        column.setCellEditor(new TableCellEditWindow(new StringEditPanel("Port Number")));
                    }
                    if(i == 3){
                        column.setCellEditor(new TableCellEditWindow(new StringEditPanel("Object Name")));
                    }
                    break;
                case 5:
                   // Column 5 is drawn by a progress bar renderer built from model columns 7, 5
                   // and 6; any index above 5 keeps the table's default renderer.
                   column.setCellRenderer(new TableCellProgressBarRenderer(7,5,
                           6,tableModel));
                   break;
            }
            objectTable.addColumn(column);
        }
    }

    /**
     * Builds the widget tree: the acronym fields and field computer list along the top, the object
     * table in the centre, and Create and Cancel at the bottom right. comboFC is filled from
     * ObjectsTable's list of field computers at this point.
     */
    private void initComponents() {
        topPanel = new JPanel();
        topLeftPanel = new JPanel();
        textBuilding = new JTextField();
        textSystem = new JTextField();
        textSubSystem = new JTextField();
        topCenterPanel = new JPanel();
        comboFC = new JComboBox<EmcsObject>(ObjectsTable.instance().getAllFCs());
        bottomPanel = new JPanel();
        buttonPanel = new JPanel();
        buttonCancel = new JButton();
        buttonSave = new JButton();
        scrollPanel = new JScrollPane();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        topPanel.setLayout(new BorderLayout());

        topLeftPanel.setBorder(BorderFactory.createTitledBorder(null, "New Acronym", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        topLeftPanel.setLayout(new GridBagLayout());

        textBuilding.setBorder(BorderFactory.createTitledBorder(null, "Building", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        textBuilding.setMinimumSize(new Dimension(75, 40));
        textBuilding.setPreferredSize(new Dimension(75, 40));
        // The three text fields share grid row 1; system and subsystem each span two columns and
        // stretch horizontally.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 7, 0, 3);
        topLeftPanel.add(textBuilding, gridBagConstraints);

        textSystem.setBorder(BorderFactory.createTitledBorder(null, "System", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        textSystem.setMinimumSize(new Dimension(75, 40));
        textSystem.setPreferredSize(new Dimension(75, 40));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 0, 4);
        topLeftPanel.add(textSystem, gridBagConstraints);

        textSubSystem.setBorder(BorderFactory.createTitledBorder(null, "SubSystem", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        textSubSystem.setMinimumSize(new Dimension(75, 40));
        textSubSystem.setPreferredSize(new Dimension(75, 40));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 7);
        topLeftPanel.add(textSubSystem, gridBagConstraints);

        topPanel.add(topLeftPanel, BorderLayout.WEST);

        topCenterPanel.setBorder(BorderFactory.createTitledBorder(null, "New Field Computer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        topCenterPanel.setLayout(new BorderLayout());

        comboFC.setFont(new Font("Dialog", Font.PLAIN, 12));
        topCenterPanel.add(comboFC, BorderLayout.NORTH);

        topPanel.add(topCenterPanel, BorderLayout.CENTER);

        getContentPane().add(topPanel, BorderLayout.NORTH);

        bottomPanel.setLayout(new BorderLayout());

        buttonPanel.setLayout(new BorderLayout());

        buttonCancel.setMnemonic('C');
        buttonCancel.setText("Cancel");
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonCancelActionPerformed(evt);
            }
        });

        buttonPanel.add(buttonCancel, BorderLayout.EAST);

        buttonSave.setMnemonic('S');
        buttonSave.setText("Create");
        buttonSave.setPreferredSize(new Dimension(73, 26));
        // Create starts the clone run; cloneContainedObjects later swaps this listener for the
        // Finish action.
        buttonSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(buttonSave, BorderLayout.WEST);

        bottomPanel.add(buttonPanel, BorderLayout.EAST);

        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        getContentPane().add(scrollPanel, BorderLayout.CENTER);

        pack();
    }
    /**
     * Captures the acronym text on the event thread, then runs cloneController on its own thread.
     * The worker must be off the event thread because it blocks in wait() until the definition
     * frames call back, and those frames need a live UI. The button is disabled first so that a
     * second press cannot start another run.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        //store all the values to be used in acronym
        buildingString = textBuilding.getText();
        systemString = textSystem.getText();
        subSystemString = textSubSystem.getText();
        buttonSave.setEnabled(false);

        Thread createRunner = new Thread(){
            public void run(){
                cloneController();
            }
        };
        // Priority 1 is Thread.MIN_PRIORITY, the lowest Java thread priority.
        createRunner.setPriority(1);
        createRunner.start();
    }

    /**
     * Closes the frame only; a clone worker that has already started is not stopped here.
     */
    private void buttonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }
}
