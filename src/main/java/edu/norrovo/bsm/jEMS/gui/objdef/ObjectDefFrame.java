/*
 * Shows, creates and edits the definition of one object in an internal desktop frame. For an
 * existing object, setObjectTypeParams picks a type-specific ObjectDefHandler panel. getDef then
 * sends a read packet built from numbered attribute tags, and the reply fills the shared widgets
 * in setCommonPanel and the type widgets through the handler. For a new object, objectTypeChanged
 * rebuilds the handler whenever the type combo changes. save checks the form, puts the common and
 * handler attributes into writeDefObject and sends a create or write packet;
 * handleWriteCreateResponse then updates ObjectsTable, HardwareTable and the clone frame or
 * creation hook from the reply. The command codes and handle set by setObjectTypeParams must exist
 * before getDef or save run, and each reply is matched to its request by the code sent plus one.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import com.obvovel.emcs.GenericPoint;
import com.obvovel.emcs.HW;
import com.obvovel.emcs.ModBusPoint;
import com.obvovel.emcs.PointFactory;
import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.gui.modbus.ModBusMainPanel;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.entity.EmcsUserPerm;
import edu.norrovo.bsm.common.gui.SteppedComboBoxUIFactory;
import edu.norrovo.bsm.common.gui.TextFieldFocusSelectAll;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.ControllerCloneFrame;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * ObjectDefFrame.java has the GUI to show create/display object definition
 */
public class ObjectDefFrame extends javax.swing.JInternalFrame {
	private static final long serialVersionUID = 9013944340381472845L;
    private final static ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefFrame");
	private static final Logger log = Logger.getLogger(ObjectDefFrame.class.getName());
	static {
		// The level is read from the user's settings once, when the class is loaded, and applies
		// to every frame of this class.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	/**
	 * Set and placed into contentPanel by setObjectTypeParams and null before that; getDef, save
	 * and isInputVerified call it directly, so they require it to be set.
	 */
	ObjectDefHandler handle = null;

	/** Creates new form ObjectDefFrame. */
	public ObjectDefFrame(EmcsObject workingObject, boolean isNew, ControllerCloneFrame cloneFrame, Consumer okHook) {
		this(workingObject,isNew,cloneFrame);
		// The hook is read only when a create reply is handled, so storing it after the delegated
		// constructor has run is enough.
		creationOkHook = okHook; // what to do when created successfully
	}
	
	/** Creates new form ObjectDefFrame. */
	public ObjectDefFrame(EmcsObject workingObject, boolean isNew, ControllerCloneFrame cloneFrame) {

		// Builds the widgets, then prepares either a blank form for a new object (null
		// workingObject) or a loaded form for an existing one; isNew later decides between create
		// and write and whether the host combos stay editable.
		log.info("Calling ObjectDefFrame");

		// The singletons are fetched before initComponents, which reads constantTable and
		// objectsTable to fill the type, priority and field computer combos.
		mainWin = JemsMDI.instance();
		constantTable = ConstantTable.instance();
		hwTable = HardwareTable.instance();
		objectsTable = ObjectsTable.instance();
		thisSession = Session.instance();

		// Must be filled before initComponents, which builds comboFormat from this vector; the
		// same strings travel in tag 33 in both directions.
		displayFormats = new Vector<String>();
		currentObject = new EmcsObject();
		modifiedObject = new EmcsObject();

		displayFormats.add("0");
		displayFormats.add("0.0");
		displayFormats.add("0.00");
		displayFormats.add("0.000");
		displayFormats.add("0.0000");
		displayFormats.add("0.0E00");
		displayFormats.add("0.00E00");
		displayFormats.add("0.000E00");
		displayFormats.add("0.0000E00");

		// Both are set before initComponents because it enables buttonSave from dbCreate or
		// dbModify depending on isNew.
		this.isNew = isNew;
		this.cloneFrame = cloneFrame;

		// Without a login the constructor stops here, before initComponents, so no widget is
		// created and the frame is not shown.
		if (!thisSession.isLoggedIn()) {
			JOptionPane.showMessageDialog(null, language.getString("You_are_not_connected_to_the_server._Please_log_in_first"), "", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		initComponents();

		// set tab title names
		mainTabbedPane.setTitleAt(0, language.getString("Main"));
		// Titles are set by position; at this point tab 0 holds the main form and tab 1 the notes
		// pane, since no Modbus tab has been inserted yet.
		mainTabbedPane.setTitleAt(1, language.getString("Notes"));

        comboController.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboFC.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboFormat.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboObjectType.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());
        comboPriority.setUI(SteppedComboBoxUIFactory.getInstance().createSteppedComboBoxUI());

        // Description and display sequence get select-all on focus from the shared listener; the
        // four acronym fields get the same behaviour from their own focus handlers.
        textDescription.addFocusListener(new TextFieldFocusSelectAll());
        textDisplaySeq.addFocusListener(new TextFieldFocusSelectAll());

		// Hidden because textBiography is put into the scroll viewport in its place further down.
		panelBiography.setVisible(false);
		// New object: the frame is shown first, objectTypeChanged builds the handler for whatever
		// type the combo selected first, and the Modbus tab is then set from the blank object.
		if (workingObject == null) {
			addToMainWin();
			currentObject = new EmcsObject();

			objectTypeChanged();
			setModbusPanelVisibility(currentObject);

		} else {
			// clone
			currentObject = workingObject.clone();

			// An existing object's save button is enabled here only when its top ID part equals
			// the logged-in user's; otherwise the state set from permissions in initComponents
			// remains.
			if (Session.instance().userObjID.getObjIdTop() == currentObject
					.getEmcsObjectID().getObjIdTop()) {
				buttonSave.setEnabled(true);
			}
			// hwType must be known before showFrame, because setObjectTypeParams passes it to the
			// panel constructors.
			getHardwareType();
			showFrame(workingObject.clone());
			// The type of an existing object cannot be changed in this frame.
			comboObjectType.setEnabled(false);
		}
		// Each combo must hold a selection here, since getSelectedItem().toString() is called on
		// it directly; an empty type list would throw.
		comboObjectType.setToolTipText(comboObjectType.getSelectedItem()
				.toString());
		// Listeners are added only after the initial selections above, so the setSelectedItem
		// calls made during setup trigger neither objectTypeChanged nor a controller refill.
		comboObjectType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					// Initial setup never offers USER to non-admins, and this guard also keeps
					// objectTypeChanged from running if USER is chosen by one; then only the
					// tooltip changes and the previous panel stays.
					comboObjectType.setToolTipText(evt.getItem().toString());
                    // don't allow non-admin to create users
                    if (!evt.getItem().toString().equals("USER") || Session.instance().getAdminFlag()) {
                        objectTypeChanged();
                    }
				}
			}
		});

		comboFC.setToolTipText(comboFC.getSelectedItem().toString());
		// Changing the field computer rebuilds the controller list, because the controllers
		// offered are the ones under the selected field computer.
		comboFC.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					comboFC.setToolTipText(evt.getItem().toString());
					fillControllersInComboBox();
				}
			}
		});

		comboController.setToolTipText(comboController.getSelectedItem()
				.toString());
		// Controller changes only update the tooltip; the choice is read again by
		// getCurrentContainerID when saving.
		comboController.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					comboController.setToolTipText(evt.getItem().toString());
				}
			}
		});

		// A viewport holds a single view, so adding the text area replaces panelBiography as what
		// the notes tab scrolls.
		textBiography.setLineWrap(true);
		scroll.getViewport().add(textBiography);
		textBiography.setEditable(true);

		// The no-argument form uses readDefObject when it is set, and otherwise stores
		// currentObject in it and uses that.
		setModbusPanelVisibility();
		// Trend controls start off; setCommonPanel ticks the box if the read reply has the enable
		// attribute at 1. The fields are disabled explicitly because setSelected(false) on an
		// unticked box fires no item event.
		enableTrendCheckBox.setSelected(false);
		textTrendFrequency.setEnabled(false);
		textTrendPurgeDays.setEnabled(false);

	}

	// start private data

	JemsMDI mainWin;


    Session thisSession;
    ConstantTable constantTable;
    ObjectsTable objectsTable;
	Vector<String> displayFormats;
    /**
     * The object being shown: a clone of the caller's object, or for a new object an empty one
     * whose type objectTypeChanged sets; save copies its ID, type, schedule type and virtual flag
     * into modifiedObject.
     */
    EmcsObject currentObject;
    /**
     * Local mirror of what save sends; after a successful reply it is stored in ObjectsTable, with
     * the server-assigned ID for a created object.
     */
    EmcsObject modifiedObject;
    HardwareTable hwTable;
	
	/**
	 * Command codes taken from the point for the object type; the server's reply to any of them is
	 * expected to carry that code plus one.
	 */
	private short readCommand;
	private short writeCommand;
	private short createCommand;
	
	private boolean isNew;
	private ControllerCloneFrame cloneFrame;
	/**
	 * Hardware type code passed to the type panels; it stays 0 for new objects, because
	 * getHardwareType runs only on the existing-object path.
	 */
	private int hwType;
	public int currPortNum;
	/**
	 * Built fresh by every save call and filled by putCommonAttributesForWritePacket and the
	 * handler.
	 */
	private EmcsObject writeDefObject; // object get from the frame
	/**
	 * Holds the read request and, once the reply is parsed into it, the read values.
	 */
	private EmcsObject readDefObject; // object read from the server
	/**
	 * Host chosen for a new object, set by getCurrentContainerID; null means no usable host was
	 * found, which makes save return false.
	 */
	private EmcsObjectID currContatinerID = null;
	private Consumer creationOkHook;
	
	/**
	 * Chooses hwType from the object type and ID. Example: an AI with ID parts (7, 3, 12) is
	 * looked up in HardwareTable under (7, 3, 0). An OBJ_HW with middle part 0, or an OBJ_CBK with
	 * middle part 50, maps to HW_SERVER when its top part is 100 and to HW_FIELD_COMPUTER for any
	 * other top part.
	 */
	private synchronized void getHardwareType() {

		log.info("Calling getHardwareType");

		// History, user and alarm objects live on the server
		if (currentObject.getEmcsObjectType() == Protocol.OBJ_HISTORY
				|| currentObject.getEmcsObjectType() == Protocol.OBJ_USER 
				|| (currentObject.getEmcsObjectType() == Protocol.OBJ_ALARM)) {
			hwType = ConstantTable.reverseLookup("HW_SERVER");
			return;
		} else if (currentObject.getEmcsObjectType() == Protocol.OBJ_HW
				&& currentObject.getEmcsObjectID().getObjIdMiddle() == 0) {
			if (currentObject.getEmcsObjectID().getObjIdTop() == 100)
				hwType = ConstantTable.reverseLookup("HW_SERVER");
			else
				hwType = ConstantTable.reverseLookup("HW_FIELD_COMPUTER");
			return;
		} else if (currentObject.getEmcsObjectType() == Protocol.OBJ_CBK
				&& currentObject.getEmcsObjectID().getObjIdMiddle() == 50) {
			if (currentObject.getEmcsObjectID().getObjIdTop() == 100)
				hwType = ConstantTable.reverseLookup("HW_SERVER");
			else
				hwType = ConstantTable.reverseLookup("HW_FIELD_COMPUTER");
			return;
		} else {
			hwType = hwTable.getHWType(new EmcsObjectID(currentObject.getEmcsObjectID().getObjIdTop(), currentObject.getEmcsObjectID().getObjIdMiddle(), 0));

		}
	}
	
	/**
	 * Once readDefObject has been filled from currentObject here, later calls keep using that same
	 * object until getDef or showFrame replace it.
	 */
	private void setModbusPanelVisibility(){
		if(readDefObject == null)
			readDefObject =  currentObject;
		
		setModbusPanelVisibility(readDefObject);
	}

	/**
	 * Converts the object through PointFactory and passes on whatever point it yields, null
	 * included.
	 */
	private void setModbusPanelVisibility(EmcsObject workingObject){

		log.info("Calling setModbusPanelVisibility");

		ModBusPoint p = PointFactory.getModbusPoint(workingObject);
		setModbusPanelVisibility(p);
	}
	
	/**
	 * Replaced on every call of setModbusPanelVisibility(ModBusPoint), which creates a panel even
	 * for non-Modbus objects; isInputVerified and save use it without a null check, relying on the
	 * constructor having made one.
	 */
	private ModBusMainPanel modbusPanel = null;
	
	/**
	 * Removes the previous Modbus tab, builds a new panel for p, and fills and shows it as tab 1
	 * only for a real Modbus point. Inserting at index 1 moves the notes tab to index 2.
	 */
	private void setModbusPanelVisibility(ModBusPoint p){
		
		mainTabbedPane.remove(modbusPanel);
		modbusPanel = new ModBusMainPanel(p);
		
		// Hardware points are treated as non-Modbus, so a hardware object gets a panel that is
		// neither filled nor shown.
		if(p instanceof HW)
			p = null;
		
		if (p == null)
			log.debug("Not a modbus point in setModbusPanelVisibility() ");
		else 
			modbusPanel.parseReadResponse(p);
		
		if(p!= null){
			modbusPanel.setName("Modbus");
			mainTabbedPane.add(modbusPanel, 1);
		}
		else
			mainTabbedPane.remove(modbusPanel);
		
	}
	
	/**
	 * Fills the host combos for an existing object, builds the type panel, shows the frame unless
	 * a clone frame drives it, and finally sends the read request. setObjectTypeParams must come
	 * before getDef, because getDef needs handle and readCommand.
	 */
	private void showFrame(EmcsObject workingObject) {

		log.info("Calling showFrame");

		
		EmcsObject fcObject = objectsTable.getFC(workingObject.getEmcsObjectID());
		// A HW object whose middle and bottom ID parts are both 0 hosts itself, so a fixed label
		// stands in for the field computer and the controller is left blank.
		if (workingObject.getEmcsObjectID().getObjIdMiddle() == 0 && workingObject.getEmcsObjectID().getObjIdBottom() == 0 
										&& workingObject.getEmcsObjectType() == Protocol.OBJ_HW) {
			comboFC.addItem(language.getString("IS.A.FIELD.COMPUTER"));
			comboFC.setSelectedItem(language.getString("IS.A.FIELD.COMPUTER"));
			comboController.addItem("");
			comboController.setSelectedItem("");
		}
		// When no field computer is found, the combo keeps its current entry.
		if (fcObject != null)
			comboFC.setSelectedItem(fcObject.getEmcsAcronym().toString());

		// Existing objects cannot be moved to another host.
		if (!isNew) {
			comboFC.setEnabled(false);
			comboController.setEnabled(false);
		}

		// Gives readDefObject a value while the panel constructors run; getDef later replaces it
		// with a fresh request.
		readDefObject = new EmcsObject(thisSession.dbMgrID);
		putCommonAttributesForReadPacket();
		setObjectTypeParams(workingObject);

		// Objects below top level get the controllers of their field computer; when none hosts
		// this object, the ">>>>>>>>>>" entry that fillControllersInComboBox appends last is
		// selected.
		if (workingObject.getEmcsObjectID().getObjIdMiddle() != 0 || workingObject.getEmcsObjectID().getObjIdBottom() != 0) {
			fillControllersInComboBox();
			if (objectsTable.getController(workingObject.getEmcsObjectID()) == null) {
				comboController.setSelectedItem(">>>>>>>>>>");
			} else {
				comboController.setSelectedItem(objectsTable.getController(workingObject.getEmcsObjectID()).getEmcsAcronym().toString());
			}
		}
		// With a clone frame, the definition is read without showing this frame, and the clone
		// frame is told through canProceed when the reply arrives.
		if (cloneFrame == null) {
			addToMainWin();
		}

		// Runs last, so the handler and readCommand are in place.
		getDef(workingObject);

	}
	
	/**
	 * Sets everything that depends on the object type: the three command codes, the trend panel,
	 * the combo entry, the handler panel and the frame icon. A type with no case below leaves
	 * handle unchanged.
	 */
	private void setObjectTypeParams(EmcsObject workingObject) {

		log.info("Calling setObjectTypeParams");

		GenericPoint point = PointFactory.getPoint(workingObject);
		readCommand = point.getReadCommand();
		writeCommand = point.getWriteCommand();
		createCommand = point.getCreateCommand();
		
		// if read trend attribute then add trend panel
		PanelTrendInfo.setVisible(point.isTrendable());
		// Non-trendable points get 10 and 30, the lowest values a non-admin may save, so the
		// hidden trend fields always pass isInputVerified.
		if (!point.isTrendable()) {
			// set initial values for non trend points
			textTrendFrequency.setText("10");
			textTrendPurgeDays.setText("30");
		}

		switch (workingObject.getEmcsObjectType()) {
		case Protocol.OBJ_AI:
			comboObjectType.setSelectedItem("AI");
			handle = new ObjectDefAIPanel(hwType, isNew);
			setFrameIcon(IconList.ICON_AI_16);
			break;
		case Protocol.OBJ_AO:
			comboObjectType.setSelectedItem("AO");
			handle = new ObjectDefAOPanel(hwType, isNew);
			setFrameIcon(IconList.ICON_AO_16);
			break;
		case Protocol.OBJ_DI:
			comboObjectType.setSelectedItem("DI");
			handle = new ObjectDefDIPanel(hwType, isNew);
			setFrameIcon(IconList.ICON_DI_16);
			break;
		case Protocol.OBJ_DO:
			comboObjectType.setSelectedItem("DO");
			handle = new ObjectDefDOPanel(hwType, isNew);
			setFrameIcon(IconList.ICON_DO_16);
			break;
		case Protocol.OBJ_LOOP:
			comboObjectType.setSelectedItem("LOOP");
			handle = new ObjectDefLoopPanel(this,hwType);
			setFrameIcon(IconList.ICON_LOOP_16);
			break;
		case Protocol.OBJ_CBK:
			// Callback objects are split by schedule type: generic and alarm schedules share
			// ObjectDefSchedulePanel with the schedule type passed in, and any other callback gets
			// the plain callback panel.
			switch (workingObject.getScheduleType()) {
			case Protocol.OBJ_GENERIC_SCHEDULE:
				comboObjectType.setSelectedItem("GENERIC_SCHEDULE");
				handle = new ObjectDefSchedulePanel(workingObject, isNew, Protocol.OBJ_GENERIC_SCHEDULE);
				setFrameIcon(IconList.ICON_SCHEDULE);
				break;
			case Protocol.OBJ_ALARM_SCHEDULE:
				comboObjectType.setSelectedItem("ALARM_SCHEDULE");
				handle = new ObjectDefSchedulePanel(workingObject, isNew, Protocol.OBJ_ALARM_SCHEDULE);
				setFrameIcon(IconList.ICON_SCHEDULE);
				break;
			default:
				comboObjectType.setSelectedItem("CB");
				handle = new ObjectDefCbkPanel(workingObject, isNew);
				setFrameIcon(IconList.ICON_CBK_16);
				break;
			}
			break;
		case Protocol.OBJ_HW:
			comboObjectType.setSelectedItem("HW");
			handle = new ObjectDefHWTypePanel(workingObject, isNew, hwType);
			setFrameIcon(EmcsUtils.getHardwareIcon(workingObject));
			// HW, history and user objects have no controller, so a fixed label is added and the
			// combo is locked.
			comboController.addItem(language.getString("IS.A.HW.CONTROLLER"));
			comboController.setSelectedItem(language.getString("IS.A.HW.CONTROLLER"));
			comboController.setEnabled(false);
			break;
		case Protocol.OBJ_HISTORY:
			comboObjectType.setSelectedItem("HISTORY");
			handle = new ObjectDefHistoryPanel(workingObject, hwType);
			setFrameIcon(IconList.ICON_HIST_16);
			comboController.addItem(language.getString("IS.A.HISTORY.OBJECT"));
			comboController.setSelectedItem(language.getString("IS.A.HISTORY.OBJECT"));
			comboController.setEnabled(false);
			break;
		case Protocol.OBJ_USER:
			comboObjectType.setSelectedItem("USER");
			handle = new ObjectDefUserPanel(workingObject, hwType);
			setFrameIcon(IconList.ICON_USER_16);
			comboController.addItem(language.getString("IS.AN.EMCS.USER"));
			comboController.setSelectedItem(language.getString("IS.AN.EMCS.USER"));
			comboController.setEnabled(false);
			// User, graphic and alarm objects are hosted on the server, so the field computer is
			// forced to it.
			setContainerAsServer();
			break;
		case Protocol.OBJ_GRAPHIC:
			comboObjectType.setSelectedItem("GRAPHIC");
			handle = new ObjectDefGraphicPanel();
			setFrameIcon(IconList.ICON_GRAPHIC_16);
			setContainerAsServer();
			break;
		case Protocol.OBJ_ALARM:
			comboObjectType.setSelectedItem("ALARM");
			handle = new ObjectDefAlarmPanel(workingObject, isNew);
			setFrameIcon(IconList.ICON_ALARM_16);
			setContainerAsServer();
			break;
		}

		// Only one type panel is shown at a time; pack resizes the frame to fit the new panel.
		if (handle != null) {
			contentPanel.removeAll();
			contentPanel.add((javax.swing.JPanel) handle);
			pack();
		}
	}
	
	private void addToMainWin() {

		log.info("Calling addToMainWin");

		// Removing first keeps the frame from being added twice when showFrame or
		// objectTypeChanged call this again.
		mainWin.getDesktopPane().remove(this);
		mainWin.getDesktopPane().add(this);
		this.toFront();
		this.pack();
		this.setVisible(true);
		this.setEnabled(true);
		mainWin.repaint();
	}

	/**
	 * Selects the object with ID (100, 0, 0) as host field computer and locks both host combos. If
	 * that object is missing, the lookup yields null, the resulting NullPointerException shows an
	 * error and the frame is disposed; the combos are still disabled afterwards.
	 */
	private void setContainerAsServer() {

		log.info("Calling setContainerAsServer");

		try {
			comboFC.setSelectedItem(ObjectsTable.lookup(
					new EmcsObjectID(100, 0, 0)).getEmcsAcronym().toString());
		} catch (NullPointerException ex) {
			log.error("NullPointerException caught", ex.getCause());
			ErrorDialog.showErrorMessage(language.getString("Unable_to_lookup_FC_Object"));
			this.dispose();
		}
		comboController.setEnabled(false);
		comboFC.setEnabled(false);
	}

	/**
	 * Throws if the controller combo has no selection.
	 */
	public String getCurrentController() {

		log.info("Calling getCurrentController");

		return comboController.getSelectedItem().toString().trim();
	}
	
	/**
	 * Requests the attributes shared by every type; the first argument is the attribute tag and
	 * the second the data tag. setCommonPanel reads tags 2 to 5 as the acronym parts, 7 as
	 * description, 31 to 33 as display priority, sequence and format, 10 to 15 as creation and
	 * modification data, 8 as notes and 36 to 38 as trend settings.
	 * putCommonAttributesForWritePacket writes the same pairs, so these three methods must change
	 * together.
	 */
	private void putCommonAttributesForReadPacket() {
		
		log.info("Calling putCommonAttributesForReadPacket");
		
		readDefObject.addSimpleAtt((short) 2, (short) 0);
		readDefObject.addSimpleAtt((short) 3, (short) 0);
		readDefObject.addSimpleAtt((short) 4, (short) 0);
		readDefObject.addSimpleAtt((short) 5, (short) 0);
		readDefObject.addSimpleAtt((short) 7, (short) 0);
		readDefObject.addSimpleAtt((short) 31, (short) 36);
		readDefObject.addSimpleAtt((short) 32, (short) 36);
		readDefObject.addSimpleAtt((short) 33, (short) 0);
		readDefObject.addSimpleAtt((short) 10, (short) 2);
		readDefObject.addSimpleAtt((short) 11, (short) 3);
		readDefObject.addSimpleAtt((short) 12, (short) 4);
		readDefObject.addSimpleAtt((short) 13, (short) 2);
		readDefObject.addSimpleAtt((short) 14, (short) 3);
		readDefObject.addSimpleAtt((short) 15, (short) 4);
		readDefObject.addSimpleAtt((short) 8, (short) 0);

		// trend attributes
		readDefObject.addSimpleAtt((short) 36, (short) 36);
		readDefObject.addSimpleAtt((short) 37, (short) 36);
		readDefObject.addSimpleAtt((short) 38, (short) 36);
	}

	/**
	 * Copies the parsed reply into the shared widgets and the title. Tags 8, 31 and 38 are used
	 * directly as strings, so the reply is expected to carry them.
	 */
	private void setCommonPanel() {

		log.info("Calling setCommonPanel");

        ModBusPoint modbusObject = null;

		String acrBldg = readDefObject.getSimpleAttribute((short) 2);
		String acrSystem = readDefObject.getSimpleAttribute((short) 3);
		String acrSubSystem = readDefObject.getSimpleAttribute((short) 4);
		String acrObject = readDefObject.getSimpleAttribute((short) 5);
		textBuilding.setText(acrBldg);
		textSystem.setText(acrSystem);
		textSubSystem.setText(acrSubSystem);
		textObject.setText(acrObject);

		// Example: parts "B1", "AHU", "FAN" and "SPD" give the title "B1.AHU.FAN.SPD" followed by
		// the localized suffix.
		String acrStr = acrBldg + "." + acrSystem;
		acrStr += "." + acrSubSystem + "." + acrObject + " "+language.getString("_Object_Definition");
		setTitle(acrStr);

		textDescription.setText(readDefObject.getSimpleAttribute((short) 7));
		String strDispPri = readDefObject.getSimpleAttribute((short) 31);
		// DISPLAY_NORMAL is the fallback when tag 31 is not a number; the number is then turned
		// back into the constant name that the priority combo lists.
		int dispPri = ConstantTable.reverseLookup("DISPLAY_NORMAL");
		try {
			dispPri = Integer.parseInt(strDispPri.trim());
		} catch (NumberFormatException nfe) {
			log.error("NumberFormatException caught", nfe.getCause());
		}
		comboPriority.setSelectedItem(ConstantTable.lookupConstantName(dispPri));
		textDisplaySeq.setText(readDefObject.getSimpleAttribute((short) 32));
		comboFormat.setSelectedItem(readDefObject.getSimpleAttribute((short) 33));

		// The creator ID's middle part is shown in parentheses, and the ID with middle and bottom
		// cleared names the top-level object whose acronym is shown. Example: a creator ID with
		// parts (7, 3, 0) is shown as the acronym of (7, 0, 0) followed by "(3)"; if that lookup
		// fails, the N.A. text is shown.
		EmcsObjectID createdID = new EmcsObjectID(readDefObject.getSimpleAttribute((short) 10));
		int instance = createdID.getObjIdMiddle();
		createdID.setObjIdMiddle(0);
		createdID.setObjIdBottom(0);
		String strCreatedBy;
		try {
			EmcsObject createdByObj = ObjectsTable.lookup(createdID);
			strCreatedBy = createdByObj.getEmcsAcronym().toString();
		} catch (NullPointerException e) {
			strCreatedBy = language.getString("--N.A.--");
		}
		labelCreatedData.setText(readDefObject.getSimpleAttribute((short) 11) + "   " + readDefObject.getSimpleAttribute((short) 12)
									+ "   " + language.getString("by__") + strCreatedBy + " (" + instance + ")");

		// Same scheme for the last modifier, from tags 13 to 15.
		EmcsObjectID modifyID = new EmcsObjectID(readDefObject.getSimpleAttribute((short) 13));
		instance = modifyID.getObjIdMiddle();
		modifyID.setObjIdMiddle(0);
		modifyID.setObjIdBottom(0);
		String strModifyBy;
		try {
			EmcsObject modifyByObj = ObjectsTable.lookup(modifyID);
			strModifyBy = modifyByObj.getEmcsAcronym().toString();
		} catch (NullPointerException e) {
			strModifyBy = language.getString("--N.A.--");
		}
		labelModifiedData.setText(readDefObject.getSimpleAttribute((short) 14) + "   " + readDefObject.getSimpleAttribute((short) 15)
									+ "   " + language.getString("by__") + strModifyBy + " (" + instance + ")");

		String bio = readDefObject.getSimpleAttribute((short) 8);
		textBiography.setText(bio);
		// The notes tab gets its marked title when the notes are neither empty nor the literal
		// "NULL".
		if (bio.equals("") || bio.equals("NULL"))
			mainTabbedPane.setTitleAt(1, language.getString("Notes"));
		else
			mainTabbedPane.setTitleAt(1, language.getString("Notes_*"));

		String trendInterval = readDefObject.getSimpleAttribute((short) 36);
		String trendPurgeDays = readDefObject.getSimpleAttribute((short) 37);
		String trendEnable = readDefObject.getSimpleAttribute((short) 38);
		// Tag 38 must parse as an integer, or the NumberFormatException leaves this method.
		// Ticking an unticked box fires EnableTrendStateChanged, which enables both trend fields,
		// so only the off branch disables them here.
		if (Integer.parseInt(trendEnable.trim()) == 1) {
			enableTrendCheckBox.setSelected(true);
			textTrendFrequency.setText(trendInterval);
			textTrendPurgeDays.setText(trendPurgeDays);
		} else {
			enableTrendCheckBox.setSelected(false);
			textTrendFrequency.setEnabled(false);
			textTrendPurgeDays.setEnabled(false);
		}
		// The Modbus tab is rebuilt from the reply only for Modbus points; for other objects the
		// panel made during construction stays.
		modbusObject = PointFactory.getModbusPoint(readDefObject);
		if(modbusObject!=null)
			setModbusPanelVisibility(modbusObject);
		
    }
	
	/**
	 * Builds the read request (tag 9 with the object's ID, then the common attributes, then the
	 * handler's own requests), sends it, and applies the reply on the event thread. The reply is
	 * parsed into readDefObject itself, so setCommonPanel and the handler read the values from the
	 * object that carried the request.
	 */
	private void getDef(EmcsObject workingObject) {

		log.info("Calling getDef");
		
		Packet outPacket = new Packet();
		readDefObject = new EmcsObject(thisSession.dbMgrID);
		readDefObject.addSimpleAtt((short) 9, (short) 2, workingObject.getEmcsObjectID().toString());
		putCommonAttributesForReadPacket();

		handle.setReadRequest(readDefObject);

		// If building the packet fails, the empty Packet created above is the one sent.
		try {
			outPacket = readDefObject.createPacket(readCommand);
		} catch (EmcsObject.EmcsObjectException e) {
			log.error("EmcsObjectException caught", e.getCause());
		}
		thisSession.sendPacket(outPacket, new ResponseHandler() {

			@Override
			public void handleResponse(final Packet packet) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// A matching reply carries the read command plus one, so a read command of
						// 20 expects a reply of 21; any other reply is shown as an error packet.
						if (packet.cmd == readCommand + 1) { // the server
																// command for
																// read response
							try {
								// A parse error is reported, but the panels are still filled from
								// whatever was parsed.
								readDefObject.parsePacket(packet);
							} catch (EmcsObject.EmcsObjectException e) {
								log.error("EmcsObjectException caught", e.getCause());
								ErrorDialog.showErrorMessage(language.getString("Bad_packet"));
							}
							// Common fields come first; then the handler parses its own attributes
							// and runs its post-read step.
							setCommonPanel();
			
							handle.parseReadResponse(readDefObject);
							handle.postProcessRead();


							// An existing Modbus panel is refilled in place; a panel created here
							// is not added to the tabs.
							ModBusPoint point = PointFactory.getModbusPoint(readDefObject);
							if (point != null) {
								log.debug("Modbus point");
								if (modbusPanel == null)
									modbusPanel = new ModBusMainPanel(point);
								
								modbusPanel.parseReadResponse(point);

							}
							else
								log.debug("NOT Modbus point");
							
						} else { 
							log.debug("Bad packet command "+packet.toString());
							ErrorDialog.showErrorMessage(packet);
						}
						// The clone frame is released after good and bad replies alike, so it can
						// continue.
						if (cloneFrame != null)
							cloneFrame.canProceed();
					}
				});
			}
		});
	}
	
	/**
	 * Resolves the host of a new object into currContatinerID: the selected controller if its
	 * acronym names an object, otherwise the selected field computer. Any exception from the
	 * controller step, including the NullPointerException when no object matches, moves on to the
	 * field computer. In that step only ArrayIndexOutOfBoundsException is caught, so other
	 * failures leave this method.
	 */
	private void getCurrentContainerID() {
		
		log.info("Calling getCurrentContainerID");
		
		EmcsObject currentController = null;
		EmcsObject currentFC = null;
		try {
			currentController = ObjectsTable.lookupExact(new EmcsAcronym(comboController.getSelectedItem().toString()));
			currContatinerID = (EmcsObjectID) currentController.getEmcsObjectID().clone();
			
		} catch (Exception e1) {
			try {
				currentFC = ObjectsTable.lookupExact(new EmcsAcronym(comboFC
						.getSelectedItem().toString()));
				
				currContatinerID = (EmcsObjectID) currentFC.getEmcsObjectID()
						.clone();
			} catch (ArrayIndexOutOfBoundsException e) {
				log.error("ArrayIndexOutOfBoundsException caught", e.getCause());
			}
		}
		// AI, AO, DI, DO and LOOP objects need a real controller; for them the field computer
		// fallback is rejected and the container cleared, which save turns into a false result.
		if ((currentController == null)
				&& ((currentObject.getEmcsObjectType() == ConstantTable.reverseLookup("OBJ_AI")
				|| currentObject.getEmcsObjectType() == ConstantTable.reverseLookup("OBJ_AO")
				|| currentObject.getEmcsObjectType() == ConstantTable.reverseLookup("OBJ_DI")
				|| currentObject.getEmcsObjectType() == ConstantTable.reverseLookup("OBJ_DO")
				|| currentObject.getEmcsObjectType() == ConstantTable.reverseLookup("OBJ_LOOP")))) {
			javax.swing.JOptionPane
					.showMessageDialog(JemsMDI.instance(), language.getString("AI/AO,_DI/DO_or_LOOP_object_must_live_on_Controller"),
							language.getString("Invalid_Controller"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
			currContatinerID = null;
		}
	}
	
	/**
	 * Selecting a different field computer triggers the comboFC listener, which refills the
	 * controller list.
	 */
	public void setFieldComputer(EmcsObject object) {

		log.info("Calling setFieldComputer");

		comboFC.setSelectedItem(object.getEmcsAcronym().toString());

	}

	/**
	 * Fills the common write attributes from the form and mirrors the same values into
	 * modifiedObject. Existing objects are addressed by tag 9 with their ID; new objects instead
	 * name their container in tag 6. If no container is found, the method returns before any other
	 * attribute is added, and save stops on the null currContatinerID.
	 */
	private void putCommonAttributesForWritePacket() {

		log.info("Calling putCommonAttributesForWritePacket");

		if (!isNew) {
			writeDefObject.addSimpleAtt((short) 9, (short) 2,
					currentObject.getEmcsObjectID().toString());
		} else {
			getCurrentContainerID();

			if (currContatinerID == null)
				return;

			writeDefObject.addSimpleAtt((short) 6, (short) 2,
					currContatinerID.toString());

		}

		// Acronym parts are trimmed and uppercased, so " b1" is written as "B1"; modifiedObject
		// gets the same form below.
		writeDefObject.addSimpleAtt((short) 2, (short) 0,
				textBuilding.getText().trim().toUpperCase());
		writeDefObject.addSimpleAtt((short) 3, (short) 0,
				textSystem.getText().trim().toUpperCase());
		writeDefObject.addSimpleAtt((short) 4, (short) 0,
				textSubSystem.getText().trim().toUpperCase());
		writeDefObject.addSimpleAtt((short) 5, (short) 0,
				textObject.getText().trim().toUpperCase());

        String desc = textDescription.getText().trim();
		writeDefObject.addSimpleAtt((short) 7, (short) 0, desc);

		// The priority combo lists constant names; reverseLookup turns the chosen name back into
		// the number sent in tag 31.
		String dispPriString = String.valueOf(ConstantTable
				.reverseLookup(comboPriority.getSelectedItem().toString()));
		writeDefObject.addSimpleAtt((short) 31, (short) 36, dispPriString);
		writeDefObject.addSimpleAtt((short) 32, (short) 36,
				textDisplaySeq.getText().trim());
		writeDefObject.addSimpleAtt((short) 33, (short) 0,
				comboFormat.getSelectedItem().toString().trim());

		String bio = textBiography.getText().trim();
		writeDefObject.addSimpleAtt((short) 8, (short) 0, bio);

		writeDefObject.addSimpleAtt((short) 36, (short) 36,
				textTrendFrequency.getText().trim());
		writeDefObject.addSimpleAtt((short) 37, (short) 36,
				textTrendPurgeDays.getText().trim());
		// The enable flag travels as "1" or "0", the form that setCommonPanel parses.
		int selected = enableTrendCheckBox.isSelected() ? 1:0;
		writeDefObject.addSimpleAtt((short) 38, (short) 36,
				Integer.toString(selected));

		// mirror the written values in the local object copy
		modifiedObject.getEmcsAcronym().setBuildingName(textBuilding.getText().trim().toUpperCase());
		modifiedObject.getEmcsAcronym().setSystemName(textSystem.getText().trim().toUpperCase());
		modifiedObject.getEmcsAcronym().setSubsystemName(textSubSystem.getText().trim().toUpperCase());
		modifiedObject.getEmcsAcronym().setObjectName(textObject.getText().trim().toUpperCase());
 		// For a new object, this ID is replaced by the server-assigned one when the create reply
 		// is parsed.
 		modifiedObject.setEmcsObjectID(currentObject.getEmcsObjectID());
		// This cannot fail, since dispPriString came from reverseLookup. Display sequence and
		// trend frequency were already checked as integers by isInputVerified.
		modifiedObject.setDisplayPriority(Integer.parseInt(dispPriString));
		modifiedObject.setDisplaySequence(Integer.parseInt(textDisplaySeq.getText().trim()));
		modifiedObject.setTrendInterval(Integer.parseInt(textTrendFrequency.getText().trim()));
		modifiedObject.setDisplayFormat(comboFormat.getSelectedItem().toString().trim());
		modifiedObject.setEmcsObjectType(currentObject.getEmcsObjectType());
		modifiedObject.setScheduleType(currentObject.getScheduleType());
		modifiedObject.setIsVirtual(currentObject.getIsVirtual());
	}

	/**
	 * Checks and sends the form as a create for a new object or a write for an existing one. It
	 * returns false, with the save button enabled again, when permissions, checks, host resolution
	 * or packet building fail. True only means the request was sent; the outcome arrives in
	 * handleWriteCreateResponse. The save button runs it on a background thread.
	 */
	public boolean save() {

		log.info("Calling save");

		ModBusPoint modbusPoint = null;
		
		boolean returnValue = true;
		writeDefObject = new EmcsObject(thisSession.dbMgrID);

		// Only editing an existing object needs dbModify here, and admins bypass it; the right to
		// create is applied through the save button's initial state.
		if (!Session.instance().getUserPerm().dbModify && !isNew
				&& !thisSession.getAdminFlag()) {
			JOptionPane
					.showMessageDialog(JemsMDI.instance(),
							language.getString("You_do_not_have_sufficient_previleges_to_modify_this_object."),
							language.getString("Insufficient_Previleges"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
			returnValue = false;
		} else if (isInputVerified()) {
			putCommonAttributesForWritePacket();

			// The handler appends its type-specific attributes after the common ones.
			handle.setWriteRequest(writeDefObject);

			// mirror the written values in the local object copy
			modifiedObject.setIsVirtual(writeDefObject.getIsVirtual());
			modifiedObject.setScheduleType(writeDefObject.getScheduleType());
 
			// The old entry of an existing object stays in the local table until the write
			// response succeeds; handleWriteCreateResponse then replaces it.
			if (isNew) {
				// putCommonAttributesForWritePacket leaves this null when no valid host was found.
				if (currContatinerID == null) {
					returnValue = false;
				}
			}
		} else
			returnValue = false;
		
		if(returnValue){
			handle.getEU(modifiedObject);
			
			modbusPoint = PointFactory.getModbusPoint(writeDefObject);
			log.debug("Type = "+writeDefObject.getEmcsObjectType());
		
		
			  // For Modbus points the Modbus panel adds its settings to the request through
			  // setWriteRequest.
			  if(modbusPoint!=null){ log.debug("Modbus Point");
			  modbusPoint.setModbusPoint("1");
			  modbusPanel.setWriteRequest(PointFactory.getModbusPoint(writeDefObject)); }
			  else 
				  log.debug("Not a modbus point");
				 

			// New objects use the create command and existing ones the write command, both taken
			// from the point in setObjectTypeParams.
			Packet outPacket = null;
			try {
				if (isNew)
					outPacket = writeDefObject.createPacket(createCommand);
				else
					outPacket = writeDefObject.createPacket(writeCommand);
			} catch (EmcsObject.EmcsObjectException e) {
				log.error("EmcsObjectException caught", e.getCause());
				buttonSave.setEnabled(true);
				return false;
			}
			
			// The command actually sent is kept so that handleWriteCreateResponse can check the
			// reply against it plus one, for create and write alike.
			final int sentCommand = outPacket.cmd;
			log.debug("Packet "+outPacket.toString());
			// The button is re-enabled only after the reply has been handled, so no second save
			// can be started while one is pending.
			thisSession.sendPacket(outPacket, new ResponseHandler() {
			    public void handleResponse(Packet packet) {
					handleWriteCreateResponse(packet, sentCommand);
					buttonSave.setEnabled(true);
				}
			});

		}
		else
			buttonSave.setEnabled(true);

		return returnValue;
	}

    /**
     * Applies a create or write reply. A success reply for a new object is a list of triple
     * attributes: tag 9 with data tag 2 gives the new object ID, and tag 25 with data tag 33 gives
     * the user's new permissions. Any other tag stops processing before the object is stored. A
     * reply with any other command is an error, reported by name and passed on to the clone frame.
     */
    private void handleWriteCreateResponse(Packet packet, int command) {

		log.info("Calling handleWriteCreateResponse");

		if (packet.cmd == command + 1) { // the server command for create/write
											// response
			if (isNew) {
				// Reads attributes until the packet position reaches its length; every one must be
				// a triple.
				while (packet.position() < packet.length) {

					short aTag = packet.getINT8U();
					if (AttributeTags.isTriple(aTag)) {
						switch (AttributeTags.readTriple(aTag)) {
						case 9:
							short dTag = packet.getINT8U();
							if (dTag == 2) {
								modifiedObject.setEmcsObjectID(packet.getObjectID());

							} else {
								ErrorDialog.showErrorMessage(language.getString("Bad_Data_Tag"));
								return;
							}
							break;
						case 25:
							dTag = packet.getINT8U();
							if (dTag == 33) {
								Session.instance().setUserPerm(new EmcsUserPerm(packet.getINT8U()));
							} else {
								ErrorDialog.showErrorMessage(language.getString("Bad_Data_Tag"));
								return;
							}
							break;
						default:
							ErrorDialog.showErrorMessage(language.getString("Bad_Att_Tag"));
							return;
						}
					} else {
						ErrorDialog.showErrorMessage(language.getString("Bad_Att_Tag"));
						return;
					}
				}
				try {
					// The object is stored locally only after all attributes have parsed; an
					// IOException ends handling with no message and no post-processing.
					objectsTable.insertIntoTable(modifiedObject);
				} catch (IOException e) {
					log.error("IOException caught", e.getCause());
					return;
				}
				// Hardware objects also get their type and online state reloaded from the
				// database.
				if(command == Protocol.HW_CREATE)
					insertHWType(modifiedObject.getEmcsObjectID());
				
				// A standalone frame closes and runs the creation hook; with a clone frame, the
				// result goes to that frame and this one stays open.
				if(cloneFrame==null) {
					JOptionPane.showMessageDialog(JemsMDI.instance(), 
						modifiedObject.getEmcsAcronym().toString()+language.getString("_Created"),
						 "", JOptionPane.INFORMATION_MESSAGE);
					this.dispose(); // close this frame
                    // The hook is optional; the constructor without one leaves it null, and then
                    // nothing runs.
                    Optional.ofNullable(creationOkHook).ifPresent(creationOkHook);
                } else {
					cloneFrame.setCreateResult(modifiedObject.getEmcsAcronym().toString()+language.getString("_Created_Successfully"), true);
					cloneFrame.canProceed();
				}
					
			} else {
				// After a hardware write, the type and online state are reloaded the same way as
				// after a create.
				if(command == Protocol.HW_WRITE)
					insertHWType(modifiedObject.getEmcsObjectID());
				
				JOptionPane.showMessageDialog(JemsMDI.instance(), 
					modifiedObject.getEmcsAcronym().toString() +language.getString("_Modified"), 
					 "", JOptionPane.INFORMATION_MESSAGE);
				// The old entry is removed before the mirror is inserted, so the table reflects
				// the written values.
				try {
					objectsTable.delete(currentObject.getEmcsObjectID());
					objectsTable.insertIntoTable(modifiedObject);
				} catch (IOException e) {
					log.error("IOException caught", e.getCause());
				}

				this.dispose(); 
			}
			// Runs after both create and write successes, but not when handling stopped early
			// above.
			handle.postProcessWrite(modifiedObject);
		} else {
			EmcsObject errObj = new EmcsObject();
			try {
				errObj.parsePacket(packet);
			} catch (EmcsObject.EmcsObjectException e) {
				log.error("EmcsObjectException caught", e.getCause());
				
			}
			// Tag 64 holds the error code, which is mapped to a constant name; a missing or
			// non-numeric code leaves errName empty and falls to the generic branch.
			String errCodeStr = errObj.getSimpleAttribute((short) 64);
			String errName = new String();
			try {
				errName = ConstantTable.lookupConstantName(Integer.parseInt(errCodeStr));
			} catch (NumberFormatException e) {
				log.error("NumberFormatException caught", e.getCause());
			}
			// This code means the database accepted the object but it was not sent on further, so
			// the clone frame still records it as created.
			if(errName.equals("ERR_COMM_CONTROLLER_NOT_FOUND")) {
				JOptionPane.showMessageDialog(JemsMDI.instance(),
							language.getString("The_object_saved_/_created_in_the_database_but_was_not_downloaded_further."),
							 language.getString("Download_failed"),
							 javax.swing.JOptionPane.ERROR_MESSAGE);
				if (cloneFrame != null) {
					cloneFrame.setCreateResult(modifiedObject.getEmcsAcronym().toString()+language.getString("_Created_Successfully,_Download_Failed"), true);
					cloneFrame.canProceed();
				}
			}
			else{
				ErrorDialog.showErrorMessage(packet);
				if (cloneFrame != null) {
					cloneFrame.setCreateResult(modifiedObject.getEmcsAcronym().toString()+language.getString("_Create_Failed"), false);
					cloneFrame.canProceed();
				}
			}
		}
	}

	/**
	 * Checks the acronym, display sequence and duplicates, then the handler, the Modbus settings
	 * and the trend values, and stops at the first failure with a message; this order decides
	 * which message the user sees first.
	 */
	public boolean isInputVerified() {

		log.info("Calling isInputVerified");

		// matches needs the whole text to be word characters, so empty text, spaces or "-" fail
		// while "AHU_1" passes.
		if (!(textBuilding.getText().matches("\\w+")
				&& textSystem.getText().matches("\\w+")
				&& textSubSystem.getText().matches("\\w+") && textObject
				.getText().matches("\\w+"))) {
			javax.swing.JOptionPane
					.showMessageDialog(JemsMDI.instance(), language.getString("Acronym_can_have_only_alphanumeric_characters_and_underscores"), "", javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Each part may hold at most 15 characters after trimming; a 16-character part fails.
		if (!((textBuilding.getText().trim().length() < 16)
				&& (textSystem.getText().trim().length() < 16)
				&& (textSubSystem.getText().trim().length() < 16) && (textObject
				.getText().trim().length() < 16))) {
			String badAcronym = new String();
			badAcronym = language.getString("Each_part_of_the_acronym_can_be_only_15_chars_MAX");

			javax.swing.JOptionPane.showMessageDialog(JemsMDI.instance(), badAcronym, "",
					javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		EmcsAcronym currAcr = new EmcsAcronym();
		try {
			// The parsed value is discarded; this only proves the sequence is an integer, which
			// putCommonAttributesForWritePacket relies on when it parses it again.
			Integer.parseInt(textDisplaySeq.getText().trim());
		} catch (NumberFormatException e) {
			log.error("NumberFormatException caught", e.getCause());
			javax.swing.JOptionPane
					.showMessageDialog(JemsMDI.instance(), language.getString("Display_Sequence_value_should_be_a_number_greater_than_0."), language.getString("Invalid_entry"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		currAcr.setBuildingName(textBuilding.getText().trim());
		currAcr.setSystemName(textSystem.getText().trim());
		currAcr.setSubsystemName(textSubSystem.getText().trim());
		currAcr.setObjectName(textObject.getText().trim());
		// The duplicate check applies only to new objects, so an edit may keep its own acronym.
		if (isNew && ObjectsTable.lookupExact(currAcr) != null) {
			javax.swing.JOptionPane.showMessageDialog(JemsMDI.instance(),
					language.getString("The_acronym_you_entered_already_exisits_in_your_profiles."), "", javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!handle.isInputVerified()) {
			return false;
		}
		// AI, AO, DI and DO points also need valid Modbus settings; on an error the Modbus tab is
		// brought forward.
		if(currentObject.getEmcsObjectType() == Protocol.OBJ_AI || currentObject.getEmcsObjectType() == Protocol.OBJ_AO
				|| currentObject.getEmcsObjectType() == Protocol.OBJ_DI || currentObject.getEmcsObjectType() == Protocol.OBJ_DO){
			if(modbusPanel.getErrorMessage()!=null){
				mainTabbedPane.setSelectedComponent(modbusPanel);
				return false;
			}
		}
		int trendFreq = 0;
		try {
			trendFreq = Integer.parseInt(textTrendFrequency.getText().trim());
		} catch (NumberFormatException e) {
			log.error("NumberFormatException caught", e.getCause());
			JOptionPane
					.showMessageDialog(JemsMDI.instance(),
							language.getString("Invalid_number_for_Trend_frequency."),
							language.getString("Bad_Value"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Admins may save trend frequencies from 1 minute, others from 10, and both are capped at
		// 65000; for example, 5 passes for an admin and fails for anyone else.
		if (Session.instance().getAdminFlag()) {
			if (trendFreq < 1 || trendFreq > 65000) {
				JOptionPane
						.showMessageDialog(JemsMDI.instance(),
								language.getString("Trend_frequency_must_be_between_10_and_65000_minutes."),
								language.getString("Bad_Value"),
								javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else if ((trendFreq < 10) || (trendFreq > 65000)) {
			JOptionPane
					.showMessageDialog(JemsMDI.instance(),
							language.getString("Trend_frequency_must_be_between_10_and_65000_minutes."),
							language.getString("Bad_Value"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int trendPurgeDays = 0;
		try {
			trendPurgeDays = Integer.parseInt(textTrendPurgeDays.getText()
					.trim());
		} catch (NumberFormatException e) {
			log.error("NumberFormatException caught", e.getCause());
			JOptionPane
					.showMessageDialog(JemsMDI.instance(),
							language.getString("Invalid_number_for_Trend_Purge_Days."),
							language.getString("Bad_Value"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Purge days must lie between 30 and 65000 for everyone. Trend fields are checked even
		// when trending is off, so the disabled fields must still hold valid numbers.
		if (trendPurgeDays < 30 || trendPurgeDays > 65000) {
			JOptionPane
					.showMessageDialog(JemsMDI.instance(),
							language.getString("Trend_purge_days_must_be_between_30_and_65000."),
							language.getString("Bad_Value"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	public void setObjectDescription(String description) {

		textDescription.setText(description);
	}
	
	/**
	 * The four parts are copied as given; they are uppercased only when saved.
	 */
	public void setObjectAcronym(EmcsAcronym acronym) {

		textBuilding.setText(acronym.getBuildingName());
		textSystem.setText(acronym.getSystemName());
		textSubSystem.setText(acronym.getSubsystemName());
		textObject.setText(acronym.getObjectName());
	}

	/**
	 * The combo is not editable, so the selection changes only when the uppercased acronym is
	 * already one of its entries.
	 */
	public void setObjectContainer(EmcsAcronym acr) {
		comboController.setSelectedItem(acr.toString().toUpperCase());
	}

	/**
	 * Reloads a hardware object's type and online flag from the main database into HardwareTable,
	 * keyed by the given ID. Each result row inserts one entry, and an IS_ONLINE value of 1 means
	 * online while any other value means offline.
	 */
	private void insertHWType(EmcsObjectID objID){
		
		EmcsObjectID holdID = objID;
		final String hwTypeQuery = SQLFormatterManager.instance().createInsertHWTypeQuery(objID.getObjIdTop(), objID.getObjIdMiddle(), objID.getObjIdBottom());
		Connection conn = null;
		try {
			// The connection is closed in the try and again in finally; closing an already closed
			// JDBC connection has no effect, so the finally call matters only when an exception
			// skipped the first close.
			conn=EmcsDBConnectionFactory.instance().getMainDBConnection();
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(hwTypeQuery);
			while (rs.next()) {
				int hwType = rs.getInt("HW_TYPE");
				int onlineFlag = rs.getInt("IS_ONLINE");
				boolean isOnline;
				if(onlineFlag == 1)
					isOnline = true;
				else
					isOnline = false;

				HardwareTable.instance().insert(holdID, hwType, isOnline);
			}
			rs.close();
			stmt.close();
			conn.close();
		} catch (ProfilesConnectionException | DBException | SQLException ex) {
				log.error("Exception caught", ex.getCause());
				JOptionPane.showMessageDialog(JemsMDI.instance(), 
						language.getString("Exception"),
						ex.getMessage(), 
						javax.swing.JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				log.error("Exception caught", ex.getCause());
				JOptionPane.showMessageDialog(JemsMDI.instance(), 
						language.getString("Exception"),
						ex.getMessage(), 
						javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		}
 
	}
	
	/**
	 * Fill controllers in combo box. Based on the type of the object and the field computer selected
	 */
	private void fillControllersInComboBox() {
		comboController.removeAllItems();

		// HW, history and user objects get a single fixed label and a locked combo instead of a
		// controller list.
		String objType = comboObjectType.getSelectedItem().toString().trim();

		// If it is a HW, history or user object
		if (objType.equals("HW")) {
			comboController.setEnabled(false);
			comboController.addItem(language.getString("IS.A.HW.CONTROLLER"));
			comboController.setSelectedItem(language.getString("IS.A.HW.CONTROLLER"));

			return;
		} else if (objType.equals("HISTORY")) {
			comboController.setEnabled(false);
			comboController.addItem(language.getString("IS.A.HISTORY.OBJECT"));
			comboController.setSelectedItem(language.getString("IS.A.HISTORY.OBJECT"));

			return;
		} else if (objType.equals("USER")) {
			comboController.setEnabled(false);
			comboController.addItem(language.getString("IS.AN.EMCS.USER"));
			comboController.setSelectedItem(language.getString("IS.AN.EMCS.USER"));

			return;
		}

		String currFC = (String) comboFC.getSelectedItem();
		EmcsObject workingObject = new EmcsObject();
		comboController.removeAllItems();

		if (comboObjectType.getSelectedItem().equals("OBJ_HW")) {
			comboController.addItem(">>>>>>>>>>");
			return;
		}
		// A field computer text that cannot be parsed becomes an empty acronym, and the lookup
		// below still runs with it.
		EmcsAcronym currAcrFC;
		try {
			currAcrFC = new EmcsAcronym(currFC);
		} catch (IndexOutOfBoundsException e) {
			log.error("IndexOutOfBoundsException caught", e.getCause());
			currAcrFC = new EmcsAcronym();
		}

		// Get all controllers & sort them according to their acronyms
		try {
			// When no field computer matches, the NullPointerException that follows is caught
			// below and the list stays empty.
			workingObject = ObjectsTable.lookupExact(currAcrFC);

			Vector<EmcsObject> controllerVector = objectsTable.getAllControllers(workingObject.getEmcsObjectID());
			// Sorted by EmcsObject's natural ordering.
			Collections.sort(controllerVector);
			Iterator<EmcsObject> pos = controllerVector.iterator();
			while (pos.hasNext()) {
				EmcsObject insertObject = pos.next();
				// Controllers without a building name are listed under the marker text.
				if (insertObject.getEmcsAcronym().getBuildingName() == null)
					comboController.addItem(">>>>>>>>>>");
				else
					comboController.addItem(insertObject.getEmcsAcronym().toString());
			}
			// The marker is appended after the controllers whenever the lookup succeeds; showFrame
			// selects it for objects that have no controller.
			comboController.addItem(">>>>>>>>>>");
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("ArrayIndexOutOfBoundsException caught", e.getCause());
		} catch (NullPointerException npe) {
			// fail silently
			log.warn("NullPointerException caught", npe.getCause());
		}

	}

	/**
	 * Rebuilds the form for the type picked in comboObjectType. The controller list is refilled
	 * for that type, the combo name is mapped to a protocol type on both a scratch object and
	 * currentObject, and setObjectTypeParams builds the matching panel. Schedules are callbacks
	 * with a schedule type, which is set only on the scratch object that chooses the panel.
	 */
	private void objectTypeChanged() {

		log.info("Calling objectTypeChanged");

		String objType = comboObjectType.getSelectedItem().toString().trim();
		contentPanel.removeAll();
		// The frame leaves the desktop while the panel is swapped, and addToMainWin puts it back
		// at the end.
		mainWin.getDesktopPane().remove(this);
		EmcsObject workingObject = new EmcsObject();
		// The host combos are re-enabled because a previous type such as USER may have locked
		// them.
		comboController.setEnabled(true);
		comboFC.setEnabled(true);
		fillControllersInComboBox();
		if (objType.equals("AI")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_AI);
			currentObject.setEmcsObjectType(Protocol.OBJ_AI);
		}
		if (objType.equals("AO")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_AO);
			currentObject.setEmcsObjectType(Protocol.OBJ_AO);
		}
		if (objType.equals("DI")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_DI);
			currentObject.setEmcsObjectType(Protocol.OBJ_DI);
		}
		if (objType.equals("DO")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_DO);
			currentObject.setEmcsObjectType(Protocol.OBJ_DO);
		}
		if (objType.equals("CB")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_CBK);
			currentObject.setEmcsObjectType(Protocol.OBJ_CBK);
		}
		if (objType.equals("LOOP")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_LOOP);
			currentObject.setEmcsObjectType(Protocol.OBJ_LOOP);
		}
		if (objType.equals("HISTORY")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_HISTORY);
			currentObject.setEmcsObjectType(Protocol.OBJ_HISTORY);
		}
		if (objType.equals("HW")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_HW);
			currentObject.setEmcsObjectType(Protocol.OBJ_HW);
		}
		if (objType.equals("USER")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_USER);
			currentObject.setEmcsObjectType(Protocol.OBJ_USER);
		}
		if (objType.equals("GRAPHIC")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_GRAPHIC);
			currentObject.setEmcsObjectType(Protocol.OBJ_GRAPHIC);
		}
		if (objType.equals("ALARM")) {
			workingObject.setEmcsObjectType(Protocol.OBJ_ALARM);
			currentObject.setEmcsObjectType(Protocol.OBJ_ALARM);
		}
		// Both schedule kinds are sent as callback objects and differ only in their schedule type.
		if (objType.equals("ALARM_SCHEDULE")) {
			workingObject.setScheduleType(Protocol.OBJ_ALARM_SCHEDULE);
			workingObject.setEmcsObjectType(Protocol.OBJ_CBK);
			currentObject.setEmcsObjectType(Protocol.OBJ_CBK);
		}
		if (objType.equals("GENERIC_SCHEDULE")) {
			workingObject.setScheduleType(Protocol.OBJ_GENERIC_SCHEDULE);
			workingObject.setEmcsObjectType(Protocol.OBJ_CBK);
			currentObject.setEmcsObjectType(Protocol.OBJ_CBK);
		}

		setObjectTypeParams(workingObject);
		contentPanel.add((javax.swing.JPanel) handle);
		addToMainWin();
		
		// The Modbus tab follows the new type, using the same scratch object as the panel.
		setModbusPanelVisibility(workingObject);

	}

	// Used for filtering out types that we never use yet
	public boolean isValidType(String type) {
		// Accepts exactly the thirteen names that objectTypeChanged maps; initComponents uses it
		// to filter the constant list.
		if (type.equals("AI") || type.equals("AO") || type.equals("DI") || type.equals("DO") 
				|| type.equals("CB") || type.equals("LOOP") || type.equals("HISTORY")
				|| type.equals("HW") || type.equals("USER") || type.equals("GRAPHIC") 
				|| type.equals("ALARM") || type.equals("ALARM_SCHEDULE") || type.equals("GENERIC_SCHEDULE")) 
		{
			return true;
		} else
			return false;
	}

	private javax.swing.JPanel PanelDisplayInfo;
	private javax.swing.JPanel PanelHostInfo;
	private javax.swing.JPanel PanelTrendInfo;
	private javax.swing.JButton buttonCancel;
	private javax.swing.JButton buttonSave;
	private javax.swing.JComboBox<String> comboController;
	private javax.swing.JComboBox<String> comboFC;
	private javax.swing.JComboBox<String> comboFormat;
	private javax.swing.JComboBox<String> comboObjectType;
	private javax.swing.JComboBox<String> comboPriority;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JCheckBox enableTrendCheckBox;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JLabel labelAcronym;
	private javax.swing.JLabel labelController;
	private javax.swing.JLabel labelCreated;
	private javax.swing.JLabel labelCreatedData;
	private javax.swing.JLabel labelDescription;
	private javax.swing.JLabel labelDispFormat;
	private javax.swing.JLabel labelDispPriority;
	private javax.swing.JLabel labelDispSeq;
	private javax.swing.JLabel labelDispSeq1;
	private javax.swing.JLabel labelFC;
	private javax.swing.JLabel labelModified;
	private javax.swing.JLabel labelModifiedData;
	private javax.swing.JLabel labelObjectType;
	private javax.swing.JLabel labelTrendFreqeuncy;
	private javax.swing.JTabbedPane mainTabbedPane;
	private javax.swing.JPanel objInfoBottomPanel;
	private javax.swing.JPanel objInfoTopPanel;
	private javax.swing.JPanel panelBiography;
	private javax.swing.JPanel panelButton;
	private javax.swing.JPanel panelModifiedCreated;
	private javax.swing.JScrollPane scroll;
	private javax.swing.JTextArea textBiography;
	private javax.swing.JTextField textBuilding;
	private javax.swing.JTextField textDescription;
    private javax.swing.JTextField textDisplaySeq;
	private javax.swing.JTextField textObject;
	private javax.swing.JTextField textSubSystem;
	private javax.swing.JTextField textSystem;
	private javax.swing.JTextField textTrendFrequency;
	private javax.swing.JTextField textTrendPurgeDays;

	private void initComponents()// GEN-BEGIN:initComponents
	{
        java.awt.GridBagConstraints gridBagConstraints;

        textBiography = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        mainTabbedPane = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        objInfoTopPanel = new javax.swing.JPanel();
        labelAcronym = new javax.swing.JLabel();
        textBuilding = new javax.swing.JTextField();
        textSystem = new javax.swing.JTextField();
        textSubSystem = new javax.swing.JTextField();
        textObject = new javax.swing.JTextField();
        labelObjectType = new javax.swing.JLabel();
        textDescription = new javax.swing.JTextField();
        labelDescription = new javax.swing.JLabel();

        // Type names come from the constants matching "OBJ_*", with their prefix stripped by
        // EmcsUtils.
        Vector objTypeRawList = constantTable.lookupConstantNameByRegEx("OBJ_*",10);
        Vector objTypeList = new Vector();

        Iterator ipos = objTypeRawList.iterator();
        while (ipos.hasNext()) {
            String currName = (String) ipos.next();
            String name = EmcsUtils.stripConstantPrefix(currName);
            // The unbraced if covers the whole if/else below, so only valid names reach the admin
            // check, and USER and HW are offered to admins only.
            if(isValidType(name))
            if(name.equals("USER") || name.equals("HW")) {
                if(Session.instance().getAdminFlag()) objTypeList.addElement(name);
            } else {
                objTypeList.addElement(name);
            }
        }

        comboObjectType = new javax.swing.JComboBox(objTypeList);

        PanelHostInfo = new javax.swing.JPanel();

        Vector<EmcsObject> resultVector = new Vector<EmcsObject>();
        EmcsObject workingObject = new EmcsObject();
        Vector<String> fcAcronymVector = new Vector<String>();
        // The field computer combo lists the acronym of every field computer in the order the
        // table returns them.
        resultVector = objectsTable.getAllFCs();

        Iterator<EmcsObject> pos = resultVector.iterator();
        while (pos.hasNext()) {
            workingObject = pos.next();
            fcAcronymVector.add(workingObject.getEmcsAcronym().toString());
        }
        comboFC = new javax.swing.JComboBox<String>(fcAcronymVector);

        labelFC = new javax.swing.JLabel();

        comboController = new javax.swing.JComboBox<String>();
        labelController = new javax.swing.JLabel();

        PanelDisplayInfo = new javax.swing.JPanel();

        labelDispPriority = new javax.swing.JLabel();
        labelDispSeq = new javax.swing.JLabel();
        labelDispFormat = new javax.swing.JLabel();
        // Priority entries are constant names; setCommonPanel and
        // putCommonAttributesForWritePacket convert between them and numbers through
        // ConstantTable.
        comboPriority = new javax.swing.JComboBox(constantTable.lookupConstantNameByRegExSorted("DISPLAY*"));
        comboFormat = new javax.swing.JComboBox(displayFormats);
        textDisplaySeq = new javax.swing.JTextField();

        PanelTrendInfo = new javax.swing.JPanel();
        labelTrendFreqeuncy = new javax.swing.JLabel();
        textTrendFrequency = new javax.swing.JTextField();
        labelDispSeq1 = new javax.swing.JLabel();
        textTrendPurgeDays = new javax.swing.JTextField();
        enableTrendCheckBox = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();

        contentPanel = new javax.swing.JPanel();
        panelModifiedCreated = new javax.swing.JPanel();
        labelCreated = new javax.swing.JLabel();
        labelCreatedData = new javax.swing.JLabel();
        labelModified = new javax.swing.JLabel();
        labelModifiedData = new javax.swing.JLabel();
        scroll = new javax.swing.JScrollPane();
        panelBiography = new javax.swing.JPanel();
        objInfoBottomPanel = new javax.swing.JPanel();
        panelButton = new javax.swing.JPanel();
        buttonSave = new javax.swing.JButton();
        // isNew is already set here, so creating needs dbCreate and editing needs dbModify; the
        // constructor may still enable the button for objects under the user's top ID.
        buttonSave.setEnabled(isNew?Session.instance().getUserPerm().dbCreate:Session.instance().getUserPerm().dbModify);
        buttonCancel = new javax.swing.JButton();

        textBiography.setToolTipText("");

        setClosable(true);
        setTitle(language.getString("Object_Definition"));
        setMinimumSize(new java.awt.Dimension(425,330));

        mainTabbedPane.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        mainTabbedPane.setName("General");
        mainTabbedPane.setOpaque(true);
        jPanel1.setLayout(new java.awt.GridBagLayout());

        objInfoTopPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        objInfoTopPanel.setMinimumSize(new java.awt.Dimension(400,100));
        objInfoTopPanel.setPreferredSize(new java.awt.Dimension(425,105));
        objInfoTopPanel.setLayout(new java.awt.GridBagLayout());

        labelAcronym.setForeground(new java.awt.Color(102,102,153));
        labelAcronym.setText(language.getString("Acronym"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        objInfoTopPanel.add(labelAcronym, gridBagConstraints);

        textBuilding.setFont(new java.awt.Font("Dialog", 0, 11));
        textBuilding.setBorder(javax.swing.BorderFactory.createTitledBorder(null, language.getString("Building"), javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.ITALIC, 10), new java.awt.Color(102,102,153)));
        textBuilding.setMinimumSize(new java.awt.Dimension(75,40));
        textBuilding.setPreferredSize(new java.awt.Dimension(75,40));
        textBuilding.addFocusListener(new java.awt.event.FocusAdapter()
                {
                    public void focusGained(java.awt.event.FocusEvent evt)
                    {
                        textBuildingFocusGained(evt);
                    }
                }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        objInfoTopPanel.add(textBuilding, gridBagConstraints);
        textBuilding.getAccessibleContext().setAccessibleName("language.getString(\"Building\")");

        textSystem.setBorder(javax.swing.BorderFactory.createTitledBorder(null, language.getString("System"), javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.ITALIC, 10), new java.awt.Color(102,102,153)));
        textSystem.setMinimumSize(new java.awt.Dimension(75,40));
        textSystem.setPreferredSize(new java.awt.Dimension(75,40));
        textSystem.addFocusListener(new java.awt.event.FocusAdapter()
                {
                    public void focusGained(java.awt.event.FocusEvent evt)
                    {
                        textSystemFocusGained(evt);
                    }
                }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        objInfoTopPanel.add(textSystem, gridBagConstraints);

        textSubSystem.setBorder(javax.swing.BorderFactory.createTitledBorder(null, language.getString("SubSystem"), javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.ITALIC, 10), new java.awt.Color(102,102,153)));
        textSubSystem.setMinimumSize(new java.awt.Dimension(75,40));
        textSubSystem.setPreferredSize(new java.awt.Dimension(75,40));
        textSubSystem.addFocusListener(new java.awt.event.FocusAdapter()
                {
                    public void focusGained(java.awt.event.FocusEvent evt)
                    {
                        textSubSystemFocusGained(evt);
                    }
                }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        objInfoTopPanel.add(textSubSystem, gridBagConstraints);

        textObject.setBorder(javax.swing.BorderFactory.createTitledBorder(null, language.getString("Object"), javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.ITALIC, 10), new java.awt.Color(102,102,153)));
        textObject.setMinimumSize(new java.awt.Dimension(75,40));
        textObject.setPreferredSize(new java.awt.Dimension(75,40));
        textObject.addFocusListener(new java.awt.event.FocusAdapter()
                {
                    public void focusGained(java.awt.event.FocusEvent evt)
                    {
                        textObjectFocusGained(evt);
                    }
                }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        objInfoTopPanel.add(textObject, gridBagConstraints);

        labelObjectType.setForeground(new java.awt.Color(102,102,153));
        labelObjectType.setText(language.getString("Type"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0,5,0,0);
        objInfoTopPanel.add(labelObjectType, gridBagConstraints);

        textDescription.setToolTipText("");
        textDescription.setPreferredSize(new java.awt.Dimension(350,20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        objInfoTopPanel.add(textDescription, gridBagConstraints);

        labelDescription.setForeground(new java.awt.Color(102,102,153));
        labelDescription.setText(language.getString("Description"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6,0,0,0);
        objInfoTopPanel.add(labelDescription, gridBagConstraints);

        comboObjectType.setFont(new java.awt.Font("Dialog", 0, 12));
        comboObjectType.setToolTipText("");
        comboObjectType.setMinimumSize(new java.awt.Dimension(100,25));
        comboObjectType.setPreferredSize(new java.awt.Dimension(100,25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0,5,0,0);
        objInfoTopPanel.add(comboObjectType, gridBagConstraints);

        jPanel1.add(objInfoTopPanel, new java.awt.GridBagConstraints());

        PanelHostInfo.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        PanelHostInfo.setMinimumSize(new java.awt.Dimension(400,51));
        PanelHostInfo.setPreferredSize(new java.awt.Dimension(425,51));
        PanelHostInfo.setLayout(new java.awt.GridBagLayout());

        comboFC.setFont(new java.awt.Font("Dialog", 0, 12));
        comboFC.setToolTipText("");
        comboFC.setMinimumSize(new java.awt.Dimension(220,25));
        comboFC.setPreferredSize(new java.awt.Dimension(200,25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        PanelHostInfo.add(comboFC, gridBagConstraints);

        labelFC.setForeground(new java.awt.Color(102,102,153));
        labelFC.setText(language.getString("Host_Field_Computer"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6,0,0,0);
        PanelHostInfo.add(labelFC, gridBagConstraints);

        comboController.setFont(new java.awt.Font("Dialog", 0, 12));
        comboController.setToolTipText("");
        comboController.setMinimumSize(new java.awt.Dimension(220,25));
        comboController.setPreferredSize(new java.awt.Dimension(200,25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0,5,0,0);
        PanelHostInfo.add(comboController, gridBagConstraints);

        labelController.setForeground(new java.awt.Color(102,102,153));
        labelController.setText(language.getString("Host_Controller"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6,5,0,0);
        PanelHostInfo.add(labelController, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanel1.add(PanelHostInfo, gridBagConstraints);

        PanelDisplayInfo.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        PanelDisplayInfo.setMinimumSize(new java.awt.Dimension(400,45));
        PanelDisplayInfo.setPreferredSize(new java.awt.Dimension(425,45));
        PanelDisplayInfo.setLayout(new java.awt.GridBagLayout());

        labelDispPriority.setForeground(new java.awt.Color(102,102,153));
        labelDispPriority.setText(language.getString("Display_Priority"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        PanelDisplayInfo.add(labelDispPriority, gridBagConstraints);

        labelDispSeq.setForeground(new java.awt.Color(102,102,153));
        labelDispSeq.setText(language.getString("Display_Sequence"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0,10,0,0);
        PanelDisplayInfo.add(labelDispSeq, gridBagConstraints);

        labelDispFormat.setForeground(new java.awt.Color(102,102,153));
        labelDispFormat.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelDispFormat.setText(language.getString("Display_Format"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0,10,0,0);
        PanelDisplayInfo.add(labelDispFormat, gridBagConstraints);

        comboPriority.setFont(new java.awt.Font("Dialog", 0, 12));
        comboPriority.setToolTipText("");
        comboPriority.setMinimumSize(new java.awt.Dimension(150,25));
        comboPriority.setPreferredSize(new java.awt.Dimension(165,25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        PanelDisplayInfo.add(comboPriority, gridBagConstraints);

        comboFormat.setFont(new java.awt.Font("Dialog", 0, 12));
        comboFormat.setToolTipText("");
        comboFormat.setMinimumSize(new java.awt.Dimension(110,25));
        comboFormat.setPreferredSize(new java.awt.Dimension(110,25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0,10,0,0);
        PanelDisplayInfo.add(comboFormat, gridBagConstraints);

        // Default display sequence; a loaded object overwrites it from tag 32.
        textDisplaySeq.setText("9");
        textDisplaySeq.setToolTipText("");
        textDisplaySeq.setMinimumSize(new java.awt.Dimension(100,25));
        textDisplaySeq.setPreferredSize(new java.awt.Dimension(105,25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0,10,0,0);
        PanelDisplayInfo.add(textDisplaySeq, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        jPanel1.add(PanelDisplayInfo, gridBagConstraints);

        PanelTrendInfo.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        PanelTrendInfo.setMinimumSize(new java.awt.Dimension(400,45));
        PanelTrendInfo.setPreferredSize(new java.awt.Dimension(425,50));
        PanelTrendInfo.setLayout(new java.awt.GridBagLayout());

        labelTrendFreqeuncy.setForeground(new java.awt.Color(102,102,153));
        labelTrendFreqeuncy.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        labelTrendFreqeuncy.setText(language.getString("Trend_Frequency_(min)"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(2,34,0,1);
        PanelTrendInfo.add(labelTrendFreqeuncy, gridBagConstraints);

        textTrendFrequency.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Defaults 10 and 30 equal the lowest values a non-admin may save.
        textTrendFrequency.setText("10");
        textTrendFrequency.setToolTipText("");
        textTrendFrequency.setMinimumSize(new java.awt.Dimension(50,25));
        textTrendFrequency.setPreferredSize(new java.awt.Dimension(50,25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 59;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0,36,4,2);
        PanelTrendInfo.add(textTrendFrequency, gridBagConstraints);

        labelDispSeq1.setForeground(new java.awt.Color(102,102,153));
        labelDispSeq1.setText(language.getString("Trend_Purge_Interval_(days)"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(3,9,0,10);
        PanelTrendInfo.add(labelDispSeq1, gridBagConstraints);

        textTrendPurgeDays.setText("30");
        textTrendPurgeDays.setToolTipText("");
        textTrendPurgeDays.setMinimumSize(new java.awt.Dimension(50,25));
        textTrendPurgeDays.setPreferredSize(new java.awt.Dimension(50,25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 84;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0,11,0,29);
        PanelTrendInfo.add(textTrendPurgeDays, gridBagConstraints);

        enableTrendCheckBox.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                EnableTrendStateChanged(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1,16,12,1);
        PanelTrendInfo.add(enableTrendCheckBox, gridBagConstraints);

        jLabel1.setForeground(new java.awt.Color(102,102,153));
        // The same bundle as language, loaded a second time.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefFrame");
        jLabel1.setText(bundle.getString("Trend_Enable"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(3,18,1,1);
        PanelTrendInfo.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        jPanel1.add(PanelTrendInfo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        jPanel1.add(contentPanel, gridBagConstraints);

        panelModifiedCreated.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelModifiedCreated.setPreferredSize(new java.awt.Dimension(425,32));
        panelModifiedCreated.setLayout(new java.awt.GridBagLayout());

        labelCreated.setForeground(new java.awt.Color(102,102,153));
        labelCreated.setText(language.getString("Created"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelModifiedCreated.add(labelCreated, gridBagConstraints);

        labelCreatedData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelCreatedData.setToolTipText("");
        labelCreatedData.setPreferredSize(new java.awt.Dimension(350,16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0,2,0,0);
        panelModifiedCreated.add(labelCreatedData, gridBagConstraints);

        labelModified.setForeground(new java.awt.Color(102,102,153));
        labelModified.setText(language.getString("Modified"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelModifiedCreated.add(labelModified, gridBagConstraints);

        labelModifiedData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelModifiedData.setToolTipText("");
        labelModifiedData.setMaximumSize(new java.awt.Dimension(400,16));
        labelModifiedData.setMinimumSize(new java.awt.Dimension(325,16));
        labelModifiedData.setPreferredSize(new java.awt.Dimension(350,16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0,2,0,0);
        panelModifiedCreated.add(labelModifiedData, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        jPanel1.add(panelModifiedCreated, gridBagConstraints);

        // Placeholder titles; the constructor replaces them by index.
        mainTabbedPane.addTab("tab1", jPanel1);

        panelBiography.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelBiography.setMinimumSize(new java.awt.Dimension(425,150));
        panelBiography.setPreferredSize(new java.awt.Dimension(425,150));
        panelBiography.setLayout(new java.awt.BorderLayout());

        // The constructor replaces this view with textBiography.
        scroll.setViewportView(panelBiography);

        mainTabbedPane.addTab("tab2", scroll);

        getContentPane().add(mainTabbedPane, java.awt.BorderLayout.CENTER);

        objInfoBottomPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        objInfoBottomPanel.setToolTipText("");
        objInfoBottomPanel.setMinimumSize(new java.awt.Dimension(400,70));
        objInfoBottomPanel.setPreferredSize(new java.awt.Dimension(425,30));
        objInfoBottomPanel.setLayout(new java.awt.BorderLayout());

        panelButton.setPreferredSize(new java.awt.Dimension(150,26));
        panelButton.setLayout(new java.awt.GridBagLayout());

        buttonSave.setMnemonic('S');
        buttonSave.setText(language.getString("Save"));
        buttonSave.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonSaveActionPerformed(evt);
            }
        }
        );

        panelButton.add(buttonSave, new java.awt.GridBagConstraints());

        buttonCancel.setMnemonic('C');
        buttonCancel.setText(language.getString("Cancel"));
        buttonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonCancelActionPerformed(evt);
            }
        }
        );

        panelButton.add(buttonCancel, new java.awt.GridBagConstraints());

        objInfoBottomPanel.add(panelButton, java.awt.BorderLayout.EAST);

        getContentPane().add(objInfoBottomPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }// GEN-END:initComponents

	/**
	 * save runs on a low-priority background thread, so the click handler returns at once; the
	 * button is disabled there, and each return path of save enables it again, either directly or
	 * in the reply handler.
	 */
	private void buttonSaveActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_buttonSaveActionPerformed
	{
		Thread saveRunner = new Thread() {
			public void run() {
				buttonSave.setEnabled(false);
				save();
			}
		};
		saveRunner.setPriority(Thread.MIN_PRIORITY);
		saveRunner.start();
	}// GEN-LAST:event_buttonSaveActionPerformed

	private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_buttonCancelActionPerformed
	{
		// Closes the frame without sending anything.
		this.dispose();
	}// GEN-LAST:event_buttonCancelActionPerformed

	private void textObjectFocusGained(java.awt.event.FocusEvent evt)// GEN-FIRST:event_textObjectFocusGained
	{
		// Each acronym field selects its whole text on focus, so typing replaces the old part.
		textObject.selectAll();
	}// GEN-LAST:event_textObjectFocusGained

	private void textSubSystemFocusGained(java.awt.event.FocusEvent evt)// GEN-FIRST:event_textSubSystemFocusGained
	{
		textSubSystem.selectAll();
	}// GEN-LAST:event_textSubSystemFocusGained

	private void textSystemFocusGained(java.awt.event.FocusEvent evt)// GEN-FIRST:event_textSystemFocusGained
	{
		textSystem.selectAll();
	}// GEN-LAST:event_textSystemFocusGained

	private void textBuildingFocusGained(java.awt.event.FocusEvent evt)// GEN-FIRST:event_textBuildingFocusGained
	{
		textBuilding.selectAll();
	}// GEN-LAST:event_textBuildingFocusGained

	private void EnableTrendStateChanged(java.awt.event.ItemEvent evt)// GEN-FIRST:event_EnableTrendStateChanged
	{
		// The trend fields are editable only while the box is ticked; setCommonPanel relies on
		// this event to enable them.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			textTrendFrequency.setEnabled(true);
			textTrendPurgeDays.setEnabled(true);
		} else {
			textTrendFrequency.setEnabled(false);
			textTrendPurgeDays.setEnabled(false);
		}

	}// GEN-LAST:event_EnableTrendStateChanged

}
