/*
 * Shows and edits the field information of one EMCS object in an internal frame inside the main
 * MDI desktop. The constructor checks the session login, picks the status names offered for the
 * object's type, and builds the shared controls. showFrame then chooses a type-specific
 * FieldInfoHandler panel and a read/write command pair, shows the frame and starts the first read.
 * getFieldInfo and set both work on clones of the current object: the frame adds the shared
 * attributes, the handler adds its own, a packet goes to the session, and the asynchronous reply
 * fills the shared fields and the handler panel. Library control blocks and alarm schedules are
 * marked read-only, so no read is sent for them; an alarm schedule's status comes from a
 * background thread instead.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.AttributesTable;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.schedule.ScheduleStatus;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Internal frame that joins a shared block of controls with one type-specific handler panel. The
 * shared block holds the status, report, last-writer details and the Set, Refresh and Cancel
 * buttons.
 */
public class FieldInformationFrame extends javax.swing.JInternalFrame {
    private static final long serialVersionUID = 7L;
	private static final ResourceBundle language =
        ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInformationFrame");
	private static final Logger log = Logger.getLogger(FieldInformationFrame.class.getName());

	static {
		// The logging level comes from the user's settings once, when the class loads, so every
		// frame shares it.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
    /**
     * Builds and shows the frame for workingObject, and sends a read as soon as a handler panel
     * exists for the object's type. If the session is not logged in, it only shows a notice and
     * returns before any component is built or shown.
     */
    public FieldInformationFrame(EmcsObject workingObject) {
    	log.info("Calling FieldInformationFrame");
        mainWin = JemsMDI.instance();
        constantTable = ConstantTable.instance();
        thisSession = Session.instance();
        if (!thisSession.isLoggedIn()) {
            JOptionPane.showMessageDialog(null,
                language.getString("Not_connected_to_server.Login"),
                "", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The status names must be chosen before initComponents, because the combo box is built
        // from listStatus. An alarm schedule gets its own range of names, while control blocks,
        // generic schedules and all non-schedule objects get the user status range. Any other
        // schedule type leaves the list empty.
        switch ( workingObject.getEmcsObjectType() ) {
        case Protocol.OBJ_CBK:	// schedule object
        	switch (workingObject.getScheduleType()) {
        		case 0:		// control block
		        	listStatus = constantTable.lookupConstantNameByRangeExclusive("USER_STATUS_START", "USER_STATUS_STOP");
        			break;
        		case Protocol.OBJ_ALARM_SCHEDULE:	// alarm schedule
       			listStatus = constantTable.lookupConstantNameByRangeExclusive("ALARM_SCHEDULE_STATUS_START", "ALARM_SCHEDULE_STATUS_STOP");
        			break;
        		case Protocol.OBJ_GENERIC_SCHEDULE:	// schedule
        			listStatus = constantTable.lookupConstantNameByRangeExclusive("USER_STATUS_START", "USER_STATUS_STOP");
					break;
        	}
        	break;
		default:
			listStatus = constantTable.lookupConstantNameByRangeExclusive("USER_STATUS_START", "USER_STATUS_STOP");
        }
        
        initComponents();
        comboBoxStatus.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        // The "_" entry is the placeholder for no status choice. setStatus selects it when the
        // read status is outside the user range, and a write leaves attribute 18 out while it is
        // selected.
        comboBoxStatus.addItem("_");
        // Set stays disabled until a read reply arrives and the user holds control permission;
        // getFieldInfo's response handler turns it on.
        buttonSet.setEnabled(false);
        currentObject = workingObject;
        // The variables toggle is hidden by default, and showFrame makes it visible only for a
        // non-library control block.
        buttonCbkVariables.setVisible(false);
        showFrame();
    }

    /**
     * Same as the one-argument constructor, but also keeps respHandler. set passes each write
     * reply to it. The delegated constructor has already sent the first read, and respHandler is
     * only used for write replies, so setting it afterwards misses nothing.
     */
    public FieldInformationFrame(EmcsObject workingObject, ResponseHandler respHandler) {
    	this(workingObject);
    	this.respHandler = respHandler;
    }
    
    /**
     * Status names for the combo box. It must be filled before initComponents passes it to the
     * combo box constructor.
     */
    Vector<String> listStatus = new Vector<String>();
    JemsMDI mainWin;
    /**
     * When true, getFieldInfo returns at once, so no read is sent and the Set button is never
     * enabled.
     */
    boolean dbReadOnly; // controls whether db can be read from or not
    /**
     * Type-specific panel chosen by showFrame. It adds its own attributes to read and write
     * requests, parses the read reply and validates input. It stays null for object types
     * showFrame does not handle.
     */
    FieldInfoHandler handle;
    /**
     * Request codes for the object's type. A reply counts as successful only when its cmd equals
     * the request code plus one.
     */
    short readCommand;
    short writeCommand;
    Session thisSession;
    ConstantTable constantTable;

    /**
     * Fresh clones of currentObject, made for each read and each write, so the attributes added to
     * a request never build up on currentObject.
     */
    EmcsObject readInfoObject;
    EmcsObject writeInfoObject;
    EmcsObject currentObject;
    Dimension objSpecDim;
    
    /**
     * Optional listener that gets a copy of every write reply. It is null when the one-argument
     * constructor is used.
     */
    ResponseHandler respHandler;
    /**
     * Control block variables window. It is created the first time the toggle is selected and
     * reused after that.
     */
    FieldInfoCbkVariables variableFrame;

    /**
     * Sets handle, readCommand, writeCommand and the frame icon from the object type. If a handler
     * was chosen, it titles, packs, adds and shows the frame, then sends the first read. Any type
     * without a case leaves handle null, so the frame is never added to the desktop.
     */
    private void showFrame() {
    	log.info("Calling showFrame");
        switch(currentObject.getEmcsObjectType()) {
        case Protocol.OBJ_AI:	// analog input
            handle = new FieldInfoAIPanel();
            readCommand = Protocol.AI_READ;
            writeCommand = Protocol.AI_WRITE;
            setFrameIcon(IconList.ICON_AI_16);
            break;
        case Protocol.OBJ_AO:	// analog output
            handle = new FieldInfoAOPanel(this);
            readCommand = Protocol.AO_READ;
            writeCommand = Protocol.AO_WRITE;
            setFrameIcon(IconList.ICON_AO_16);
            break;
        case Protocol.OBJ_DI:	// digital input
            handle = new FieldInfoDIPanel();
            readCommand = Protocol.DI_READ;
            writeCommand = Protocol.DI_WRITE;
            setFrameIcon(IconList.ICON_DI_16);
            break;
        case Protocol.OBJ_DO:	// digital output
            handle = new FieldInfoDOPanel(this);
            readCommand = Protocol.DO_READ;
            writeCommand = Protocol.DO_WRITE;
            setFrameIcon(IconList.ICON_DO_16);
            break;
        case Protocol.OBJ_LOOP:	// loop
            handle = new FieldInfoLoopPanel(this);
            readCommand = Protocol.LP_READ;
            writeCommand = Protocol.LP_WRITE;
            setFrameIcon(IconList.ICON_LOOP_16);
            break;
        case Protocol.OBJ_CBK:	// schedule object
        	// All three schedule kinds share CB_READ/CB_WRITE, set after this inner switch. A
        	// schedule type with no case here leaves handle null, so the frame is not shown.
        	switch (currentObject.getScheduleType()) {
	        	case 0: {	// control block
		        	// A positive virtual flag marks a library control block. The panel is told
		        	// about it, and the shared controls are locked through disableForVirtual,
		        	// which also stops the read.
		        	boolean isLib = currentObject.getIsVirtual() > 0;
		            handle = new FieldInfoCbkPanel(this, isLib);
		            setFrameIcon(IconList.ICON_CBK_16);
		            buttonCbkVariables.setVisible(true);
		            if ( isLib ) {
		            	disableForVirtual();
			    		labelInfoStatus.setForeground(Color.RED);
			    		labelInfoStatus.setText(language.getString("Library_Control_Block"));
		            }
		            break;
	        	}
	        	case Protocol.OBJ_GENERIC_SCHEDULE:	// schedule
	            handle = new FieldInfoSchedulePanel(this, currentObject);
	            setFrameIcon(IconList.ICON_SCHEDULE);
	            break;
	        	// An alarm schedule is locked like a library block, and its current status is
	        	// fetched by setFrameForStaticSchedule in the background rather than by a read
	        	// packet.
	        	case Protocol.OBJ_ALARM_SCHEDULE:	// alarm schedule
		            handle = new FieldInfoSchedulePanel(this, currentObject);
		            setFrameForStaticSchedule();
		            setFrameIcon(IconList.ICON_SCHEDULE);
		            break;
	    	}
            // Set for every schedule kind, even when no handler matched.
            readCommand = Protocol.CB_READ;
            writeCommand = Protocol.CB_WRITE;
            break;
        case Protocol.OBJ_HW:	// hardware map
            handle = new FieldInfoHWPanel();
            readCommand = Protocol.HW_READ;
            writeCommand = Protocol.HW_WRITE;
            setFrameIcon(EmcsUtils.getHardwareIcon(currentObject));
            break;
        }
        if ( handle != null ) {
            this.setTitle(currentObject.getEmcsAcronym().toString() + " " +
            	language.getString("_Field_Information"));
            // The handler must be a JPanel for this cast. It is added after initComponents has
            // laid out the shared panel.
            getContentPane().add((JPanel) handle);
            this.pack();
            mainWin.getDesktopPane().add(this);
            this.setVisible(true);
            this.setEnabled(true);
            // Sends the first read only after the frame is on the desktop, so the reply can update
            // visible components. This call returns at once when the object is read-only.
            getFieldInfo();
        	
        }
    }
    
    /**
     * Returns the object this frame was opened for, not the read or write clone.
     */
    public EmcsObject getObject() {
		return currentObject;
    }
    
    /**
     * Locks the shared controls for objects that must not be read or written here. Setting
     * dbReadOnly also turns getFieldInfo into a no-op, so Refresh does nothing and Set stays
     * disabled.
     */
    private void disableForVirtual() {
		comboBoxStatus.setEnabled(false);
		textReport.setEnabled(false);
		buttonCbkVariables.setVisible(false);
		buttonView.setEnabled(false);
		dbReadOnly = true;
    }
    
    /**
     * Locks the frame like a library block, then asks ScheduleStatus for the current status on a
     * separate minimum-priority thread, so the caller does not wait on it. The result, or the text
     * "Exception" on any failure, is shown through setStatus, which runs on that worker thread.
     */
    public void setFrameForStaticSchedule() {
    	disableForVirtual();
    	Thread runner = new Thread() {
    		public void run () {
    			int status = 0;
    			try {
    				status = ScheduleStatus.getCurrentStatus(currentObject.getEmcsObjectID());
    				setStatus(ConstantTable.lookupConstantName(status));
    			}
    			catch (Exception ex) {
    				log.error("Exception caught", ex.getCause());
    				setStatus("Exception");
    			}
    		}
    	};
    	runner.setPriority(Thread.MIN_PRIORITY);
    	runner.start();
    }

    /**
     * Shows status in the read-only current-status field. It selects the same name in the combo
     * box only when its number lies between USER_STATUS_START and USER_STATUS_STOP inclusive;
     * otherwise the "_" placeholder is selected. For example, if the start were 10 and the stop
     * 20, a status numbered 15 would be selected and one numbered 25 would show "_".
     */
    public void setStatus(String status) {
        txtCurrentStatus.setText(status);
        int statusUserStart = ConstantTable.reverseLookup("USER_STATUS_START");
        int statusUserEnd = ConstantTable.reverseLookup("USER_STATUS_STOP");
        int statusNum = ConstantTable.reverseLookup(status);
        if (statusNum >= statusUserStart && statusNum <= statusUserEnd) {
            comboBoxStatus.setSelectedItem(status);
        }
        else
            comboBoxStatus.setSelectedItem("_");
    }

    /**
     * Sends a read request for currentObject and fills the frame from the reply. The request is a
     * clone carrying the shared attributes plus whatever the handler adds. The reply handler
     * clears the waiting text, parses the packet into the clone, updates the shared fields before
     * the handler panel, and enables Set only for users with control permission. A reply with any
     * other cmd is shown as an error, and the fields keep their old values.
     */
    private void getFieldInfo() {
    	log.info("Calling getFieldInfo");
    	// Library control blocks and alarm schedules set dbReadOnly, so they never send a read
    	// packet.
    	if ( dbReadOnly ) return;
        Packet outPacket = new Packet();
    	readInfoObject = currentObject.clone();

        // Include the common attributes in the read request
        putCommonAttributesForReadPacket();
        // The handler adds its type-specific attributes after the shared ones, on the same clone.
        handle.setReadRequest(readInfoObject);
        try {
            outPacket = readInfoObject.createPacket(readCommand);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }
        labelInfoStatus.setText(language.getString("Waiting_for_Read_Response...."));
        thisSession.sendPacket(outPacket, new ResponseHandler() {
            public void handleResponse(Packet packet) {
                labelInfoStatus.setText("");
                // The success reply code is the request code plus one. For example, a read sent
                // with AI_READ succeeds only if packet.cmd equals AI_READ + 1.
                if (packet.cmd == readCommand + 1) {
                    try {
                        readInfoObject.parsePacket(packet);
                    }
                    catch (EmcsObject.EmcsObjectException e) {
                    	log.error("EmcsObjectException caught", e.getCause());
                        ErrorDialog.showErrorMessage(language.getString("Bad_packet"));
                    }
                    // Runs even if parsing failed, so the fields then show whatever the clone
                    // holds.
                    setCommonPanel();
                    handle.parseReadResponse(readInfoObject);
                    buttonSet.setEnabled(Session.instance().getUserPerm().control);
                	
                }
                else
                    ErrorDialog.showErrorMessage(packet);
            }
        });
    }

    /**
     * Asks for the five attributes that setCommonPanel reads back: 18 holds the status number, 16
     * the report text, 20 the last writer's object ID, 21 the last write date and 22 the last
     * write time.
     */
    private void putCommonAttributesForReadPacket() {
        readInfoObject.addSimpleAtt((short) 18, (short) 36);
        readInfoObject.addSimpleAtt((short) 16, (short) 0);
        readInfoObject.addSimpleAtt((short) 20, (short) 2);
        readInfoObject.addSimpleAtt((short) 21, (short) 3);
        readInfoObject.addSimpleAtt((short) 22, (short) 4);
    }

    /**
     * Copies the shared attributes from readInfoObject into the status, report and last-written
     * fields. The status number is mapped to a name and shown through setStatus. The writer ID is
     * shown as its acronym, falling back to a "not in profiles" text.
     */
    private void setCommonPanel() {
    	log.info("Calling setCommonPanel");
        int statusNum = 0;
        try {
        	// If attribute 18 is not a number, statusNum stays 0 and the name for constant 0 is
        	// shown.
        	statusNum = Integer.parseInt(readInfoObject.getSimpleAttribute((short) 18).trim());
        }
        catch (NumberFormatException ex) {
        	log.error("NumberFormatException caught", ex.getCause());
        }

        String currentStatus = ConstantTable.lookupConstantName(statusNum);
        setStatus(currentStatus);
        textReport.setText(readInfoObject.getSimpleAttribute((short) 16).trim());

        /*
         * When the last writer's bottom number is zero, its "middle"
         * number is an instance number: it is cleared for the lookup
         * and printed next to the object acronym, in parenthesis.
         */
        EmcsObjectID lastWrittenBy = new EmcsObjectID(readInfoObject.getSimpleAttribute((short) 20).trim());
        String strLastWrittenBy = null;

        if (lastWrittenBy.getObjIdBottom() == 0)
        {
            int instance = lastWrittenBy.getObjIdMiddle ();

            lastWrittenBy.setObjIdMiddle(0);      // clear the instance number for
            lastWrittenBy.setObjIdBottom(0);      // the lookup.

            // ObjectsTable.lookup can return null for an unknown ID. The resulting
            // NullPointerException is caught and replaced by the "not in profiles" text, which
            // still gets the instance suffix.
            try
            {
                strLastWrittenBy =
                    ObjectsTable.lookup(lastWrittenBy)
                    .getEmcsAcronym().toString();
            }
            catch (NullPointerException npe) {
            	strLastWrittenBy = language.getString("Object.Not.In.Profiles");
            }
            // For example, an ID whose middle number is 3 and bottom number is 0 is looked up with
            // its middle cleared and shown as the acronym followed by " (3)".
            strLastWrittenBy = strLastWrittenBy + " (" + instance + ")";
        }
        else
        {
            try
            {
                strLastWrittenBy =
                    ObjectsTable.lookup(lastWrittenBy).getEmcsAcronym().toString();
            }
            catch (NullPointerException npe) {
            	strLastWrittenBy = language.getString("Object.Not.In.Profiles");
            }
        }

        labelDataLastControlledBy.setText(strLastWrittenBy);

        labelDataLastControlledDate.setText(readInfoObject.getSimpleAttribute((short) 21).trim());
        labelDataLastControlledTime.setText(readInfoObject.getSimpleAttribute((short) 22).trim());
    }

    /**
     * Adds the shared write attributes to writeInfoObject. Status attribute 18 is included only
     * when a real name is selected, and its value is the constant number of that name as text. The
     * report, attribute 16, is always sent trimmed, so an empty report area writes an empty
     * string.
     */
    private void putCommonAttributesForWritePacket() {
        if ( !comboBoxStatus.getSelectedItem().toString().equals("_") ) {
            String strStatus =
                String.valueOf(ConstantTable.reverseLookup(comboBoxStatus.getSelectedItem().toString()));
            writeInfoObject.addSimpleAtt((short) 18, (short) 36, strStatus);
        }
        writeInfoObject.addSimpleAtt((short) 16, (short) 0, textReport.getText().trim());
    }

    /**
     * Writes the user's changes, but only when the handler accepts the input and the user holds
     * control permission. The write goes out on a fresh clone of currentObject. Each reply is
     * first passed as a copy to respHandler, then checked against writeCommand + 1. A re-read
     * follows whether the write succeeded or not, so the frame shows what the server holds.
     * Without permission, a dialog explains why nothing was sent.
     */
    public void set() {
    	log.info("Calling set");
        if ( !isInputVerified() ) return;

        if ( Session.instance().getUserPerm().control ) {		// Allowed to control this object?
			// This command will have a response packet to parse later on.
			writeInfoObject = currentObject.clone();
			// The shared attributes are added before the handler's, matching the order used for
			// reads.
			putCommonAttributesForWritePacket();
			handle.setWriteRequest(writeInfoObject);
			Packet writePacket = null;
			labelInfoStatus.setText(language.getString("Waiting_for_Write_Response....."));
			try {
			    writePacket = writeInfoObject.createPacket(writeCommand);
			} catch (EmcsObject.EmcsObjectException e) {
				log.error("EmcsObjectException caught", e.getCause());
			}
			thisSession.sendPacket(writePacket, new ResponseHandler() {
			    public void handleResponse(Packet packet) {
			    	
			    	if ( respHandler != null ) {
			    		// respHandler gets a clone, so nothing it does to the packet affects the
			    		// cmd check below.
			    		respHandler.handleResponse((Packet) packet.clone());
			    	}
			    	
			        if (packet.cmd != writeCommand + 1) {
			            ErrorDialog.showErrorMessage(packet);
			        }
			    	labelInfoStatus.setText("");
			        // Re-reading after every reply also clears any edits the user did not get
			        // written.
			        getFieldInfo();
			    }
			});
        	
        }
        else {  // tell user why can't write to this object
            JOptionPane.showMessageDialog(
                JemsMDI.instance(),
                language.getString("Insufficient_previleges_to_control_object"),
                    language.getString("Insufficient_Previleges"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks the server which attributes were last written, using a request that carries only the
     * object's ID and attribute 19. The reply holds attribute 19 as a list of lists. Each entry
     * tagged 0 is taken as an attribute number and turned into a name through AttributesTable; any
     * other tag shows an error. All names are joined one per line into a single dialog.
     */
    private void getLastWrittenAttributes() {
    	log.info("Calling getLastWrittenAttributes");
        Packet attribPacket = null;
        // A bare object holding only a cloned ID is used, so none of the read attributes are
        // requested again.
        EmcsObject attribObject = new EmcsObject();
        attribObject.setEmcsObjectID((EmcsObjectID) readInfoObject.getEmcsObjectID().clone());
        attribObject.addSimpleAtt((short) 19);
        try {
            attribPacket = attribObject.createPacket(readCommand);
        } catch (EmcsObject.EmcsObjectException e) {
        	log.error("EmcsObjectException caught", e.getCause());
        }
        EmcsObject obj = ObjectsTable.lookup(attribObject.getEmcsObjectID());
        String strLastWrittenBy = null;
        if (obj != null)
            strLastWrittenBy = obj.getEmcsAcronym().toString();
        else
            strLastWrittenBy = language.getString("Object.Not.In.Profiles");
        // The reply is parsed into a clone that the anonymous handler can capture as final.
        final EmcsObject attribRespObject = attribObject.clone();
        thisSession.sendPacket(attribPacket, new ResponseHandler() {
            public void handleResponse(Packet packet) {
                // Stays empty when the reply is an error, so the dialog below then shows no names.
                String listAtts = new String();
                if (packet.cmd == readCommand + 1) {
                    try {
                        attribRespObject.parsePacket(packet);
                    } catch (EmcsObject.EmcsObjectException e) {
                    	log.error("EmcsObjectException caught", e.getCause());
                        ErrorDialog.showErrorMessage(packet);
                    }

                    // Each inner vector is one group of tagged attributes.
                    Vector<Vector<Attribute>> attVec =
                        attribRespObject.getComplexAttribute((short) 19);

                    for (Iterator<Vector<Attribute>> pos = attVec.iterator();
                         pos.hasNext();) {
                        Vector<Attribute> innerVector = pos.next();
                        for (Iterator<Attribute> innerPos = innerVector.iterator();
                             innerPos.hasNext();) {
                            Attribute currAtt = innerPos.next();
                            switch (currAtt.aTag) {
                                case 0:
                                    listAtts = listAtts +
                                        AttributesTable.instance().getAttName(
                                        	Integer.parseInt(currAtt.data), 
                                        	packet.cmd ) + "\n";
                                    break;
                                default:
                                	ErrorDialog.showErrorMessage(language.getString("Bad_AttTag"));
                            }
                        }
                    }
                }
                else {
                    ErrorDialog.showErrorMessage(packet);
                }
                // The dialog appears after every reply, including error replies.
                JOptionPane.showMessageDialog(null, listAtts, language.getString("Last_Written_Attributes"),
                    JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }


    /**
     * Defers all validation to the handler, so set refuses to write whenever the type-specific
     * panel rejects its input.
     */
    private boolean isInputVerified() {
    	log.info("Calling isInputVerified");
        boolean result = true;
        if ( !handle.isInputVerified() )
            result = false;
        return result;
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the shared panel in a GridBagLayout. Rows 0 and 1 hold the current status field
        // and the status combo box. Rows 2 and 3 hold the report area, rows 4 to 6 the last
        // writer, date and time, row 7 the attributes View button, and row 8 the variables toggle
        // and the button row. The handler panel is added later by showFrame.
        panelCommonFI = new javax.swing.JPanel();
        labelStatus = new javax.swing.JLabel();
        labelReport = new javax.swing.JLabel();
        labelLastControlledBy = new javax.swing.JLabel();
        labelLastControlledDate = new javax.swing.JLabel();
        labelLastControlledTime = new javax.swing.JLabel();
        labelLastControlledAtts = new javax.swing.JLabel();
        labelDataLastControlledBy = new javax.swing.JLabel();
        labelDataLastControlledDate = new javax.swing.JLabel();
        labelDataLastControlledTime = new javax.swing.JLabel();
        buttonView = new javax.swing.JButton();
        textReport = new javax.swing.JTextArea();
        // The report area, status combo box and variables toggle are editable only for users with
        // control permission, matching the check that set makes.
        textReport.setEnabled(Session.instance().getUserPerm().control);
        // The combo box is built from listStatus, which the constructor fills before calling this
        // method.
        comboBoxStatus = new javax.swing.JComboBox<String>(listStatus);
        comboBoxStatus.setEnabled(Session.instance().getUserPerm().control);
        panelButtons = new javax.swing.JPanel();
        buttonSet = new javax.swing.JButton();
        buttonRefresh = new javax.swing.JButton();
        buttonCancel = new javax.swing.JButton();
        buttonCbkVariables = new javax.swing.JToggleButton();
        buttonCbkVariables.setEnabled(Session.instance().getUserPerm().control);
        lblCurrentStatus = new javax.swing.JLabel();
        txtCurrentStatus = new javax.swing.JTextField();
        panelStatus = new javax.swing.JPanel();
        labelInfoStatus = new javax.swing.JLabel();

        setClosable(true);
        setIconifiable(true);
        setTitle(language.getString("Field_Information"));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        panelCommonFI.setForeground(new java.awt.Color(102, 102, 153));
        panelCommonFI.setPreferredSize(new java.awt.Dimension(400, 210));
        panelCommonFI.setLayout(new java.awt.GridBagLayout());

        labelStatus.setForeground(new java.awt.Color(102, 102, 153));
        labelStatus.setText(language.getString("Command_Status"));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 10);
        panelCommonFI.add(labelStatus, gridBagConstraints1);

        labelReport.setForeground(new java.awt.Color(102, 102, 153));
        labelReport.setText(language.getString("Report"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 10);
        panelCommonFI.add(labelReport, gridBagConstraints1);

        labelLastControlledBy.setForeground(new java.awt.Color(102, 102, 153));
        labelLastControlledBy.setText(language.getString("Last_Written_By_"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 10);
        panelCommonFI.add(labelLastControlledBy, gridBagConstraints1);

        labelLastControlledDate.setForeground(new java.awt.Color(102, 102, 153));
        labelLastControlledDate.setText(language.getString("Last_Written_Date"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 10);
        panelCommonFI.add(labelLastControlledDate, gridBagConstraints1);

        labelLastControlledTime.setForeground(new java.awt.Color(102, 102, 153));
        labelLastControlledTime.setText(language.getString("Last_Written_Time"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 10);
        panelCommonFI.add(labelLastControlledTime, gridBagConstraints1);

        labelLastControlledAtts.setForeground(new java.awt.Color(102, 102, 153));
        labelLastControlledAtts.setText(language.getString("Last_Written_Attributes"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 10);
        panelCommonFI.add(labelLastControlledAtts, gridBagConstraints1);

        labelDataLastControlledBy.setFont(new java.awt.Font("Dialog", 0, 12));
        // The last-written fields show the unknown text until the first read reply replaces it.
        labelDataLastControlledBy.setText(language.getString("<Unknown>"));
        labelDataLastControlledBy.setPreferredSize(new java.awt.Dimension(250, 16));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 0);
        panelCommonFI.add(labelDataLastControlledBy, gridBagConstraints1);

        labelDataLastControlledDate.setFont(new java.awt.Font("Dialog", 0, 12));
        labelDataLastControlledDate.setText(language.getString("<Unknown>"));
        labelDataLastControlledDate.setPreferredSize(new java.awt.Dimension(250, 16));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 0);
        panelCommonFI.add(labelDataLastControlledDate, gridBagConstraints1);

        labelDataLastControlledTime.setFont(new java.awt.Font("Dialog", 0, 12));
        labelDataLastControlledTime.setText(language.getString("<Unknown>"));
        labelDataLastControlledTime.setPreferredSize(new java.awt.Dimension(250, 16));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 0);
        panelCommonFI.add(labelDataLastControlledTime, gridBagConstraints1);

        buttonView.setMnemonic('W');
        buttonView.setText(language.getString("View..."));
        buttonView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonViewActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 10);
        panelCommonFI.add(buttonView, gridBagConstraints1);

        textReport.setLineWrap(true);
        textReport.setRows(2);
        textReport.setTabSize(4);
        textReport.setWrapStyleWord(true);
        textReport.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        textReport.setMinimumSize(new java.awt.Dimension(200, 36));
        textReport.setPreferredSize(new java.awt.Dimension(250, 38));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 0);
        panelCommonFI.add(textReport, gridBagConstraints1);

        comboBoxStatus.setFont(new java.awt.Font("Dialog", 0, 12));
        comboBoxStatus.setMinimumSize(new java.awt.Dimension(200, 25));
        comboBoxStatus.setPreferredSize(new java.awt.Dimension(250, 25));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 0);
        panelCommonFI.add(comboBoxStatus, gridBagConstraints1);

        panelButtons.setLayout(new java.awt.GridBagLayout());

        buttonSet.setMnemonic('S');
        buttonSet.setText(language.getString("Set"));
        buttonSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSetActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        panelButtons.add(buttonSet, gridBagConstraints2);

        buttonRefresh.setMnemonic('R');
        buttonRefresh.setText(language.getString("Refresh"));
        buttonRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRefreshActionPerformed(evt);
            }
        });

        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        panelButtons.add(buttonRefresh, gridBagConstraints2);

        buttonCancel.setMnemonic('C');
        buttonCancel.setText(language.getString("Cancel"));
        buttonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelActionPerformed(evt);
            }
        });

        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        panelButtons.add(buttonCancel, gridBagConstraints2);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(2, 0, 0, 0);
        panelCommonFI.add(panelButtons, gridBagConstraints1);

        buttonCbkVariables.setMnemonic('V');
        buttonCbkVariables.setText(language.getString("View_Variables"));
        buttonCbkVariables.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCbkVariablesActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(2, 0, 0, 10);
        panelCommonFI.add(buttonCbkVariables, gridBagConstraints1);

        lblCurrentStatus.setForeground(new java.awt.Color(102, 102, 153));
        lblCurrentStatus.setText(language.getString("Current_Status"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 10);
        panelCommonFI.add(lblCurrentStatus, gridBagConstraints1);

        txtCurrentStatus.setEditable(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 0);
        panelCommonFI.add(txtCurrentStatus, gridBagConstraints1);

        // The shared panel sits at grid row 1 of the content pane and the status bar at row 4.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        getContentPane().add(panelCommonFI, gridBagConstraints);

        // The status bar shows the waiting texts while a read or write reply is pending, and the
        // library notice for library control blocks.
        panelStatus.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelStatus.setPreferredSize(new java.awt.Dimension(425, 20));
        panelStatus.setLayout(new java.awt.BorderLayout());

        labelInfoStatus.setFont(new java.awt.Font("Dialog", 0, 12));
        panelStatus.add(labelInfoStatus, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        getContentPane().add(panelStatus, gridBagConstraints);

        pack();
    }

	/**
	 * Toggle handler for the control block variables window. Deselecting it resets the button text
	 * and hides the window. Selecting it creates the window on first use, shows it, and switches
	 * the text to Hide.
	 */
	private void buttonCbkVariablesActionPerformed(
		java.awt.event.ActionEvent evt) {
		if (!buttonCbkVariables.isSelected()) {
			resetViewVariableButton();
			variableFrame.setVisible(false);
		} else {
			if (variableFrame == null) {
				variableFrame =
					new FieldInfoCbkVariables(currentObject, this);
			}
			variableFrame.setVisible(true);
			buttonCbkVariables.setText(
				language.getString("Hide_Variables"));
		}

	}

/**
 * Puts the toggle back to its unselected View state. It is public so that code holding this frame,
 * such as the variables window it is passed to, can call it.
 */
public void resetViewVariableButton()
{
	buttonCbkVariables.setText(language.getString("View_Variables"));
	buttonCbkVariables.setSelected(false);
}

    /**
     * The View button lists the last written attributes.
     */
    private void buttonViewActionPerformed(java.awt.event.ActionEvent evt)
    {
        getLastWrittenAttributes();
    }

    /**
     * Refresh sends a new read. It does nothing for read-only objects.
     */
    private void buttonRefreshActionPerformed(java.awt.event.ActionEvent evt)
    {
        getFieldInfo();
    }

    /**
     * The Set button writes through set, which checks input and permission first.
     */
    private void buttonSetActionPerformed(java.awt.event.ActionEvent evt)
    {
        set();
    }

	/**
	 * Cancel closes the frame without writing. The variables window is not closed here.
	 */
	private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt)
	{
		this.dispose();
	}





    // Variables declaration
    private javax.swing.JButton buttonCancel;
    private javax.swing.JToggleButton buttonCbkVariables;
    private javax.swing.JButton buttonRefresh;
    private javax.swing.JButton buttonSet;
    private javax.swing.JButton buttonView;
    private javax.swing.JComboBox<String> comboBoxStatus;
    private javax.swing.JLabel labelDataLastControlledBy;
    private javax.swing.JLabel labelDataLastControlledDate;
    private javax.swing.JLabel labelDataLastControlledTime;
    private javax.swing.JLabel labelInfoStatus;
    private javax.swing.JLabel labelLastControlledAtts;
    private javax.swing.JLabel labelLastControlledBy;
    private javax.swing.JLabel labelLastControlledDate;
    private javax.swing.JLabel labelLastControlledTime;
    private javax.swing.JLabel labelReport;
    private javax.swing.JLabel labelStatus;
    private javax.swing.JLabel lblCurrentStatus;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelCommonFI;
    private javax.swing.JPanel panelStatus;
    private javax.swing.JTextArea textReport;
    private javax.swing.JTextField txtCurrentStatus;
    // End of variables declaration

}
