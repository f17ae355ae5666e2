/*
 * Backs a Swing table in which a list of objects is processed one row at a time, either by
 * hardware requests (find, set online or offline, initialize, reset, reprogram) or by compile
 * requests, and shows each row's outcome as status text. addObjects loads the rows, and
 * startBatchProcess then runs run() on a background thread, which steps through the marked rows
 * via hardwareReadWrite or compileCbks. Only one request is outstanding at a time. The shared
 * sendNext flag is cleared when a row is sent, and that request's reply handler sets it again; the
 * stepping loop waits for this. Each row also runs its own thread, which animates a progress value
 * while the row's I/O is pending.
 */
package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;

import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BatchProcessTableModel extends EmcsObjectTableModel implements Runnable, EmcsObjectTableModelInterface {
    private static final Logger log = Logger.getLogger(BatchProcessTableModel.class.getName());
    private static final ResourceBundle language;

    static {
        // The log level comes from the user's settings. The bundle must be loaded here, ahead of
        // the columns initializer further down, because static initializers run in textual order
        // and the column titles are read from this bundle.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
        language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/model/BatchProcessTableModel");
    }

    private static final long serialVersionUID = 100;

    /**
     * Action codes passed to startBatchProcess and kept in currentAction. run() sends CB_COMPILE
     * to compileCbks and the six HW_ codes to hardwareReadWrite; any other value makes the batch
     * do nothing.
     */
    public static final short HW_SET_ONLINE = 10;
    public static final short HW_SET_OFFLINE = 20;
    public static final short HW_INITIALIZE = 30;
    public static final short CB_COMPILE = 40;
    public static final short HW_RESET = 50;
    public static final short HW_REPROGRAM = 60;
    public static final short HW_FIND = 70;

    /**
     * Set by startBatchProcess before the worker thread starts. The stepping loop reads it, and so
     * do reply handlers when they decide on follow-up steps, such as the online write after a
     * find.
     */
    private short currentAction;
    /**
     * Raised by the polling reply handler on a timer thread while handleReprogramResponse spins on
     * it from another thread; it is volatile so that the spinning thread sees the change.
     * handleReprogramResponse lowers it again once it has moved on.
     */
    private volatile boolean responseRcvdAfterReprogram = false;
    /**
     * Counts polling attempts for the row being reprogrammed. It is reset to 0 at the start of
     * each reprogram and shown in the status as "Read Attempt #n".
     */
    private int readAttemptsAfterReprogram = 0;

    /**
     * Only hwInitialize passes this to sendPacket; every other request uses the sendPacket
     * overload without a timeout.
     */
    private double defaultHwTimeOut = 300.0;

    /**
     * Three visible columns: an untitled icon column 20 wide, the acronym and the status.
     * getColumnWidth and getColumnAlignment serve their widths and alignments to the view.
     */
    public static final ColumnData[] columns = {
            new ColumnData("", 20, JLabel.LEFT),
            new ColumnData(language.getString("Object_Acronym"), 200, JLabel.LEFT),
            new ColumnData(language.getString("Status"), 800, JLabel.LEFT)
    };

    public static final short COLUMN_ICON = 0;
    public static final short COLUMN_ACRONYM = 1;
    public static final short COLUMN_STATUS = 2;
    /**
     * Indexes 3 and 4 lie beyond getColumnCount(), so the pending flag and the progress value are
     * never shown as columns of their own. They are reached only through getValueAt and setValueAt
     * by index.
     */
    public static final short COLUMN_IOPENDING = 3;
    public static final short COLUMN_PROGRESS_VALUE = 4;

    /**
     * True only while run() is working, and reported by isPopupDisabled.
     */
    boolean disablePopup = false;

    Session thisSession;
    ObjectsTable objTab;
    ConstantTable constTab;
    Vector<TableData> dataVector;
    /**
     * Gate that keeps one request in flight. It is cleared when a row's request is sent and set
     * back to true by the reply handler, or by an early return such as a missing permission. The
     * stepping loops stay on the current row while it is false.
     */
    boolean sendNext;

    /**
     * Worker thread, created anew by every startBatchProcess call.
     */
    Thread tableExecThread;

    public BatchProcessTableModel() {
        super();
        thisSession = Session.instance();
        objTab = ObjectsTable.instance();
        constTab = ConstantTable.instance();
        dataVector = new Vector<TableData>();
        // Starts true so the first marked row is sent as soon as the batch begins.
        sendNext = true;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public int getRowCount() {
        return dataVector == null ? 0 : dataVector.size();
    }

    public String getColumnName(int colNum) {
        return columns[colNum].title;
    }

    /**
     * Only the status cell is editable. A status that reads exactly "Stopped by user" makes the
     * stepping loops skip that row.
     */
    public boolean isCellEditable(int rowNum, int colNum) {
        if (colNum == COLUMN_STATUS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the last row built by addObjects. hardwareReadWrite and compileCbks declare their own
     * local currData, which hides this field.
     */
    TableData currData = null;

    public int getColumnWidth(int colNum) {
        return columns[colNum].width;
    }

    public int getColumnAlignment(int colNum) {
        return columns[colNum].alignment;
    }

    public void setObjectErrorFlag(int rowNumber, boolean flagValue) {
    }

    public EmcsObject getEmcsObject(int row) {
        // Vector.get throws ArrayIndexOutOfBoundsException for a row outside 0..getRowCount()-1,
        // whereas getValueAt returns "" in that case.
        TableData data = (TableData) dataVector.get(row);
        return data.dataObject;
    }

    /**
     * The next batch sends a row only while this flag is true. The stepping loops clear it as they
     * send the row, so a row is processed once unless it is marked again here.
     */
    public void setPerformAction(int row, boolean performAction) {
        TableData data = (TableData) dataVector.get(row);
        data.performAction = performAction;
    }

    public void addEmcsObject(EmcsObject sourceObject) {
    }

    public Object getValueAt(int rowNum, int colNum) {
        // Out-of-range rows, and further below any column index the switch does not handle, yield
        // an empty string rather than an exception.
        if ((rowNum < 0) || (rowNum >= getRowCount())) {
            return "";
        }

        TableData row = (dataVector.elementAt(rowNum));

        switch (colNum) {
            case COLUMN_ICON:
                return getIcon(row.dataObject);

            case COLUMN_ACRONYM:
                return row.dataObject.getEmcsAcronym().toString();

            case COLUMN_STATUS:
                return row.status;

            case COLUMN_IOPENDING:
                return row.ioPending;

            case COLUMN_PROGRESS_VALUE:
                return row.progress;
        }

        return "";
    }

    public void setValueAt(Object value, int rowNum, int colNum) {
        // This does no range check. The value must be a String for the status column and a Boolean
        // for the pending column, or the cast throws ClassCastException. It is called from the
        // worker thread, reply handlers and timers as well as from the table.
        TableData row = (dataVector.elementAt(rowNum));

        switch (colNum) {
            case COLUMN_STATUS:
                row.status = (String) value;
                break;

            case COLUMN_IOPENDING:
                row.ioPending = (Boolean) value;
                break;

            default:
            // Nothing for other columns.
        }

        // The row update fires even for columns that were ignored above.
        fireTableRowsUpdated(rowNum, rowNum);
    }

    public boolean isPopupDisabled() {
        return disablePopup;
    }

    public void addObjects(Vector<EmcsObject> objects, short constant) {
        // Each old row's progress thread is interrupted before the rows are dropped; the interrupt
        // makes its sleep throw, and its loop returns.
        for (TableData oldRow : dataVector) {
            oldRow.progressRunner.interrupt();
        }
        dataVector.removeAllElements();
        EmcsObject obj;

        Iterator<EmcsObject> pos = objects.iterator();
        while (pos.hasNext()) {
            obj = pos.next();

            // objects with a zero middle ID are only taken for online/offline actions
            if (constant == HW_SET_OFFLINE || constant == HW_SET_ONLINE
                    || obj.getEmcsObjectID().getObjIdMiddle() != 0)
            {
                // Each kept row starts as "Pending", marked to run, with its own progress thread
                // already running. Example: with HW_RESET an object whose middle ID is 0 gets no
                // row, while with HW_SET_OFFLINE the same object gets one.
                currData = new TableData(obj, "Pending");
                dataVector.addElement(currData);
            }
        }
    }

    public void startBatchProcess(Vector<EmcsObject> objectVector, short constant) {
        // Only the action code is kept, so the rows must already have been loaded by addObjects.
        // run() then executes on a new minimum-priority thread, and this call returns at once.
        currentAction = constant;

        tableExecThread = new Thread(this, "initControllerThread");
        tableExecThread.setPriority(Thread.MIN_PRIORITY);
        tableExecThread.start();
    }

    /**
     * Visits rows from first to last and sends one request for each row that is marked and whose
     * status is not exactly "Stopped by user". While an earlier request is unanswered it holds at
     * the current row. The loop returns once the last row's request has been sent, not once that
     * request has been answered.
     */
    public void hardwareReadWrite() {
        int count = 0;

        TableData currData;
        for (count = 0; count < dataVector.size(); count++) {
            currData = (TableData) dataVector.elementAt(count);
            // getValueAt returns the row's status text for COLUMN_STATUS, so this is a plain
            // string comparison.
            if (currData.performAction && !getValueAt(count, COLUMN_STATUS).equals("Stopped by user")) {
                if (sendNext) {
                    final int rowNum = count;

                    // The reply paths overwrite this text later.
                    setValueAt("PROCESSING...", rowNum, COLUMN_STATUS);
                    setValueAt(true, rowNum, COLUMN_IOPENDING);

                    // Both flags are cleared before the request goes out. The row therefore cannot
                    // be sent twice, and the loop holds on the next marked row until a reply sets
                    // sendNext again.
                    sendNext = false;
                    currData.performAction = false;

                    switch (currentAction) {
                        case HW_SET_ONLINE:
                            // Objects with middle ID 0 get the online write at once. Any other
                            // object is first found with hwFind, whose reply handler then issues
                            // the online write, so both requests count as one step of the batch.
                            if (currData.dataObject.getEmcsObjectID().getObjIdMiddle() == 0) {
                                hwOnlineOffline(rowNum, currData, HW_SET_ONLINE);
                            } else {
                                hwFind(count, currData);
                            }
                            break;
                        case HW_SET_OFFLINE:
                            // take the action unconditionally
                            hwOnlineOffline(count, currData, HW_SET_OFFLINE);
                            break;
                        case HW_FIND:
                            hwFind(count, currData);
                            break;
                        case HW_INITIALIZE:
                            hwInitialize(count, currData);
                            break;
                        case HW_RESET:
                            hwReset(count, currData);
                            break;
                        case HW_REPROGRAM:
                            hwReprogram(count, currData);
                            break;
                    }
                } else {
                    // Together with the loop's count++, this keeps count on the same row, so the
                    // loop spins, re-checking sendNext until a reply handler sets it.
                    count--;
                }
            }
        }
    }

    /**
     * Sends a read request for the row's object with the controller-find flag set, asking for
     * attribute 75 with no value. Reply command 61 writes the found text. For HW_SET_ONLINE the
     * handler then starts the online write on a new thread and leaves sendNext false until that
     * write is answered. An error reply shows the looked-up name of its error code.
     */
    private void hwFind(final int rowNum, final TableData workingData) {
        Packet initPacket = null;

        EmcsObject findObject = new EmcsObject(workingData.dataObject.getEmcsObjectID());

        // A user without read permission gets an error status, and the batch moves straight on to
        // the next row.
        if (!Session.instance().getUserPerm().read) {
            setValueAt("INSUFFICIENT PREVILEGES", rowNum, COLUMN_STATUS);
            sendNext = true;
            return;
        }

        findObject.addSimpleAtt((short) 75, (short) 0);

        try {
            initPacket = findObject.createPacket(Protocol.HW_READ);
            initPacket.setDoControllerFind((short) 1);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        thisSession.sendPacket(initPacket, new ResponseHandler() {
            public void handleResponse(Packet packet) {
                String errStr = null;

                // For HW_SET_ONLINE, sendNext is not set here; the online write's reply handler
                // sets it.
                if (packet.cmd == 61) {
                    handleFindResponse(packet, rowNum);

                    if (currentAction == HW_SET_ONLINE) {
                        Thread setOnlineThread = new Thread() {
                            public void run() {
                                hwOnlineOffline(rowNum, workingData, HW_SET_ONLINE);
                            }
                        };
                        setOnlineThread.setPriority(Thread.MIN_PRIORITY);
                        setOnlineThread.start();
                    } else {
                        sendNext = true;
                    }
                } else if (packet.cmd == Protocol.ERR_WRITE) {
                    // error reply
                    try {
                        // The error code is read as unsigned 16-bit attribute 64 and mapped to a
                        // constant name. If no such name exists, the status becomes empty.
                        int errorCode = packet.getINT16U((short) 64);
                        errStr = ConstantTable.lookupConstantName(errorCode);
                    } catch (NoSuchFieldException ex) {
                        log.error("NoSuchFieldException caught", ex.getCause());
                        errStr = "";
                    }
                    setValueAt(errStr, rowNum, COLUMN_STATUS);
                    setValueAt(false, rowNum, COLUMN_IOPENDING);
                    sendNext = true;
                }
            }
        });
    }

    /**
     * Writes to the database manager object, not to the target itself. Attribute 9 carries the
     * target's ID as text, and attribute 76 carries "1" for online or "0" for offline. Requires
     * dbModify permission.
     */
    private void hwOnlineOffline(final int rowNum, final TableData workingData, final short cmd) {
        Packet initPacket = null;
        EmcsObject initObject = new EmcsObject(thisSession.dbMgrID);

        if (!Session.instance().getUserPerm().dbModify) {
            setValueAt("INSUFFICIENT PREVILEGES", rowNum, COLUMN_STATUS);
            sendNext = true;
            return;
        }

        initObject.addSimpleAtt((short) 9, (short) 2,
                workingData.dataObject.getEmcsObjectID().toString());
        // Only HW_SET_ONLINE and HW_SET_OFFLINE are accepted. Any other code sets an error status
        // and releases the batch without sending anything.
        if (cmd == HW_SET_OFFLINE) {
            initObject.addSimpleAtt((short) 76, (short) 33, "0");
        } else if (cmd == HW_SET_ONLINE) {
            initObject.addSimpleAtt((short) 76, (short) 33, "1");
        } else {
            setValueAt("UNKNOWN SHORT COMMAND", rowNum, COLUMN_STATUS);
            sendNext = true;
            return;
        }

        try {
            initPacket = initObject.createPacket(Protocol.HW_WRITE);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        thisSession.sendPacket(initPacket, new ResponseHandler() {
            public void handleResponse(Packet packet) {
                String resultStr = new String();

                // The status prefix is "FC " for an object whose middle ID is 0 and "Controller "
                // otherwise. For example, a middle-ID-0 object set offline reads "FC " followed by
                // the localized success text.
                if (workingData.dataObject.getEmcsObjectID().getObjIdMiddle() == 0) {
                    resultStr = "FC ";
                } else {
                    resultStr = "Controller ";
                }

                // On reply command 63, the shared HardwareTable's online flag for the object is
                // updated to match the request before the status is written.
                if (packet.cmd == 63) {
                    if (cmd == HW_SET_OFFLINE) {
                        HardwareTable.instance().updateOnlineFlag( workingData.dataObject.getEmcsObjectID(), false );
                        setValueAt(resultStr
                                + language.getString("succesfully_set_to_OFFLINE"),
                                rowNum, COLUMN_STATUS);
                    } else {
                        HardwareTable.instance().updateOnlineFlag( workingData.dataObject.getEmcsObjectID(), true );
                        setValueAt(resultStr
                                + language.getString("succesfully_set_to_ONLINE"),
                                rowNum, COLUMN_STATUS);
                    }
                    setValueAt(false, rowNum, COLUMN_IOPENDING);
                    sendNext = true;
                } else if (packet.cmd == Protocol.ERR_WRITE) {
                    String errStr;
                    try {
                        int errorCode = packet.getINT16U((short) 64);
                        errStr = ConstantTable.lookupConstantName(errorCode);
                    } catch (NoSuchFieldException ex) {
                        log.error("NoSuchFieldException caught", ex.getCause());
                        errStr = "";
                    }
                    setValueAt(errStr, rowNum, COLUMN_STATUS);
                    setValueAt(false, rowNum, COLUMN_IOPENDING);
                    sendNext = true;
                }
            }
        });
    }

    /**
     * Like hwOnlineOffline, this addresses the database manager with the target's ID, here in
     * attribute 6, and sets attribute 77 to "1". It is the only request sent with
     * defaultHwTimeOut. It is also the last step after a reprogram, and that row is released when
     * this reply arrives.
     */
    private void hwInitialize(final int rowNum, final TableData workingData) {
        Packet initPacket = null;
        EmcsObject initObject = new EmcsObject(thisSession.dbMgrID);

        if (!Session.instance().getUserPerm().dbModify) {
            setValueAt("INSUFFICIENT PREVILEGES", rowNum, COLUMN_STATUS);
            sendNext = true;
            return;
        }

        initObject.addSimpleAtt((short) 6, (short) 2,
                workingData.dataObject.getEmcsObjectID().toString());
        initObject.addSimpleAtt((short) 77, (short) 33, "1");

        try {
            initPacket = initObject.createPacket(Protocol.HW_WRITE);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        thisSession.sendPacket(defaultHwTimeOut, initPacket, new ResponseHandler() {
            // These fields belong to the anonymous handler, so each request has its own copy.
            int errorCode;
            String errStr;

            public void handleResponse(Packet packet) {
                if (packet.cmd == 63) {
                    // handleInitResponse decodes the reply's per-object results into the status
                    // text.
                    handleInitResponse(packet, rowNum);
                    sendNext = true;
                } else if (packet.cmd == Protocol.ERR_WRITE) {
                    try {
                        errorCode = packet.getINT16U((short) 64);
                        errStr = ConstantTable.lookupConstantName(errorCode);
                    } catch (NoSuchFieldException ex) {
                        log.error("NoSuchFieldException caught", ex.getCause());
                        errStr = "";
                    }
                    setValueAt(errStr, rowNum, COLUMN_STATUS);
                    setValueAt(false, rowNum, COLUMN_IOPENDING);
                    sendNext = true;
                }
            }
        });
    }

    /**
     * This request is addressed to the row's object itself, with attribute 80 set to "1". Reply
     * command 63 shows the localized reset text.
     */
    private void hwReset(final int rowNum, final TableData workingData) {
        Packet initPacket = null;
        EmcsObject initObject = new EmcsObject(thisSession.dbMgrID);

        if (!Session.instance().getUserPerm().dbModify) {
            setValueAt("INSUFFICIENT PREVILEGES", rowNum, COLUMN_STATUS);
            sendNext = true;
            return;
        }

        initObject = new EmcsObject(workingData.dataObject.getEmcsObjectID());
        initObject.addSimpleAtt((short) 80, (short) 33, "1");

        try {
            initPacket = initObject.createPacket(Protocol.HW_WRITE);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        thisSession.sendPacket(initPacket, new ResponseHandler() {
            public void handleResponse(Packet packet) {
                if (packet.cmd == 63) {
                    handleResetResponse(packet, rowNum);
                    sendNext = true;
                } else if (packet.cmd == Protocol.ERR_WRITE) {
                    String errStr;
                    try {
                        int errorCode = packet.getINT16U((short) 64);
                        errStr = ConstantTable.lookupConstantName(errorCode);
                    } catch (NoSuchFieldException ex) {
                        log.error("NoSuchFieldException caught", ex.getCause());
                        errStr = "";
                    }
                    setValueAt(errStr, rowNum, COLUMN_STATUS);
                    setValueAt(false, rowNum, COLUMN_IOPENDING);
                    sendNext = true;
                }
            }
        });
    }

    /**
     * Addresses the database manager with the target's ID in attribute 6 and attribute 83 set to
     * "1". On reply 63 the rest of the reprogram runs on a new thread, because
     * handleReprogramResponse does not return until the controller answers again. sendNext stays
     * false through the polling and the initialization that follows.
     */
    private void hwReprogram(final int rowNum, final TableData workingData) {
        Packet initPacket = null;
        EmcsObject initObject = new EmcsObject(thisSession.dbMgrID);

        if (!Session.instance().getUserPerm().dbModify) {
            setValueAt("INSUFFICIENT PREVILEGES", rowNum, COLUMN_STATUS);
            sendNext = true;
            return;
        }

        initObject.addSimpleAtt((short) 6, (short) 2,
                workingData.dataObject.getEmcsObjectID().toString());
        initObject.addSimpleAtt((short) 83, (short) 33, "1");

        try {
            initPacket = initObject.createPacket(Protocol.HW_WRITE);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        thisSession.sendPacket(initPacket, new ResponseHandler() {
            public void handleResponse(Packet packet) {
                // Copied to a final local so the anonymous thread below can use it.
                final Packet finalPacket = packet;

                if (packet.cmd == 63) {
                    Thread reprogramThread = new Thread() {
                        public void run() {
                            handleReprogramResponse(finalPacket, rowNum, workingData);
                        }
                    };
                    reprogramThread.setPriority(Thread.MIN_PRIORITY);
                    reprogramThread.start();
                } else if (packet.cmd == Protocol.ERR_WRITE) {
                    String errStr;
                    try {
                        int errorCode = packet.getINT16U((short) 64);
                        errStr = ConstantTable.lookupConstantName(errorCode);
                    } catch (NoSuchFieldException ex) {
                        log.error("NoSuchFieldException caught", ex.getCause());
                        errStr = "";
                    }
                    setValueAt(errStr, rowNum, COLUMN_STATUS);
                    setValueAt(false, rowNum, COLUMN_IOPENDING);
                    sendNext = true;
                }
            }
        });
    }

    /**
     * Sets the status according to the reply command and clears the pending flag. Within this
     * class it is called only for command 63.
     */
    private void handleResetResponse(Packet packet, int rowNum) {
        if (packet.cmd == 63) {
            setValueAt(language.getString("Succesfully_reset"), rowNum, COLUMN_STATUS);
        } else if (packet.cmd == Protocol.ERR_WRITE) {
            EmcsObject obj = new EmcsObject();
            obj.parsePacket(packet);
            String err = obj.getSimpleAttribute((short) 64);
            setValueAt(err, rowNum, COLUMN_STATUS);
        }
        setValueAt(false, rowNum, COLUMN_IOPENDING);
    }

    /**
     * Parses the reply into a fresh object and appends attribute 75, read as text, to the
     * localized "found" label. Pending is cleared either way.
     */
    private void handleFindResponse(Packet packet, int rowNum) {
        EmcsObject obj = new EmcsObject();
        obj.parsePacket(packet);

        if (packet.cmd == 61) {
            String swVersion = obj.getSimpleAttribute((short) 75);
            setValueAt(language.getString("Controller_Found._Software_version:_") + swVersion, rowNum, COLUMN_STATUS);
        } else if (packet.cmd == Protocol.ERR_WRITE) {
            String err = obj.getSimpleAttribute((short) 64);
            setValueAt(err, rowNum, COLUMN_STATUS);
        }
        setValueAt(false, rowNum, COLUMN_IOPENDING);
    }

    /**
     * Runs on its own thread. It shows a wait message, resets the attempt counter, starts polling,
     * and spins until the poll reply raises responseRcvdAfterReprogram. It then starts
     * initialization on another thread and lowers the flag, so the next reprogrammed row waits
     * afresh.
     */
    private void handleReprogramResponse(Packet packet, final int rowNum, final TableData workingData) {
        setValueAt(language.getString("Please_wait_till_the_controller_re-flashes."), rowNum, COLUMN_STATUS);
        setValueAt(true, rowNum, COLUMN_IOPENDING);

        readAttemptsAfterReprogram = 0;

        // The polling task clears and refills the object it is given on every attempt, so it
        // receives the result of clone() rather than the row's dataObject.
        periodicallyReadController(workingData.dataObject.clone(), rowNum);

        // wait until the controller answers again after re-flashing
        while (!responseRcvdAfterReprogram) {
        }

        // hwInitialize's reply handler sets sendNext, which finally lets the batch move past this
        // row.
        Thread initThread = new Thread() {
            public void run() {
                setValueAt(language.getString("Initializing_after_successful_reprogram."), rowNum, COLUMN_STATUS);
                setValueAt(true, rowNum, COLUMN_IOPENDING);

                hwInitialize(rowNum, workingData);
            }
        };
        initThread.setPriority(Thread.MIN_PRIORITY);
        initThread.start();

        // Lowered after the init thread starts. No later reprogram can begin before the
        // initialization reply sets sendNext, so the next wait starts with the flag false.
        responseRcvdAfterReprogram = false;
    }

    /**
     * Schedules a single read of the controller 15000 ms from now on a new daemon Timer, which
     * does not keep the program alive. Each error reply schedules another attempt the same way, so
     * attempts come about every 15 seconds plus reply time. For example, an error on attempt 1
     * leads to "Read Attempt #2" roughly 30 s after the start. Reply command 61 ends the polling
     * by raising responseRcvdAfterReprogram.
     */
    private void periodicallyReadController(final EmcsObject controller, final int rowNum) {
        long futureTime = System.currentTimeMillis();
        futureTime += 15000; // 15 seconds later

        Timer updateTimer = new Timer(true);  // runs as DaemonThread
        updateTimer.schedule(new TimerTask() {
            public void run() {
                Packet readPacket = null;

                // Clearing first keeps earlier attempts' attributes out of this request.
                controller.clear();
                controller.addSimpleAtt((short) 75, (short) 0);

                try {
                    readPacket = controller.createPacket(Protocol.HW_READ);
                    readPacket.setDoControllerFind((short) 1);
                } catch (EmcsObject.EmcsObjectException e) {
                    log.error("EmcsObjectException caught", e.getCause());
                }

                // Incremented before sending, so the status shows the number of the attempt now
                // going out.
                readAttemptsAfterReprogram++;
                setValueAt("Read Attempt #" + readAttemptsAfterReprogram, rowNum, COLUMN_STATUS);
                setValueAt(true, rowNum, COLUMN_IOPENDING);

                thisSession.sendPacket(readPacket, new ResponseHandler() {
                    public void handleResponse(Packet packet) {
                        if (packet.cmd == 61) {
                            setValueAt(language.getString("Controller_reprogrammed_._Initialization_follows"), rowNum, COLUMN_STATUS);
                            setValueAt(true, rowNum, COLUMN_IOPENDING);
                            responseRcvdAfterReprogram = true;
                        } else if (packet.cmd == Protocol.ERR_WRITE) {
                            setValueAt(language.getString("Controller_re-programming._Will_try_again."), rowNum, COLUMN_STATUS);
                            setValueAt(true, rowNum, COLUMN_IOPENDING);

                            // Call Timer again after timeout
                            periodicallyReadController(controller, rowNum);
                            return;
                        }
                    }
                });
            }
        }, new Date(futureTime));
    }

    /**
     * Scans the raw packet byte by byte instead of parsing it into an object. A byte 78 opens a
     * section that runs to the next 78, and inside it, tags that are not triples are skipped one
     * byte at a time. Tag 9 with data tag 2 adds the object's acronym from ObjectsTable; tag 79
     * with data tag 36 adds a success or failure text chosen by the next byte. Example: a section
     * holding one object's ID and value byte 1 yields the completion label, that acronym and the
     * success text.
     */
    private void handleInitResponse(Packet packet, int rowNum) {
        short dTag, aTag;
        String result = new String();

        while (packet.position() < packet.length) {
            aTag = packet.getINT8U();
            if (aTag == 78) {
                aTag = packet.getINT8U();
                while (aTag != 78) {
                    if (!AttributeTags.isTriple(aTag)) {
                        aTag = packet.getINT8U();
                        continue;
                    }
                    switch (AttributeTags.readTriple(aTag)) {
                        case 9:
                            dTag = packet.getINT8U();
                            if (dTag == 2) {
                                try {
                                    result += objTab.lookup(packet.getObjectID()).getEmcsAcronym().toString();
                                } catch (NullPointerException npe) {
                                    result += "Object.Not.In.Profiles";
                                }
                            }
                            break;

                        case 79:
                            dTag = packet.getINT8U();
                            if (dTag == 36) {
                                // Only a value byte of 1 counts as success; any other value
                                // appends the failure text.
                                if (packet.getINT8U() == 1) {
                                    result += language.getString("_>>>_Init_Success");
                                } else {
                                    result += language.getString("_>>>_Init_Failed");
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    aTag = packet.getINT8U();
                }
            }
        }
        setValueAt(language.getString("Initialization_completed._") + result, rowNum, COLUMN_STATUS);
        setValueAt(false, rowNum, COLUMN_IOPENDING);
    }

    /**
     * Steps through rows the same way as hardwareReadWrite, but each row becomes a compile
     * request. The compiler manager object gets the row's ID in attribute 9 and attribute 71 set
     * to "1", sent as CB_WRITE. Requires cbEdit permission. Reply command 47 shows the compiler's
     * message and releases the batch.
     */
    public void compileCbks() {
        int count = 0;
        TableData currData;

        for (count = 0; count < dataVector.size(); count++) {
            currData = (TableData) dataVector.elementAt(count);
            if (currData.performAction && !getValueAt(count, COLUMN_STATUS).equals("Stopped by user")) {
                if (sendNext) {
                    final int rowNum = count;

                    setValueAt("PROCESSING...", rowNum, COLUMN_STATUS);
                    setValueAt(true, rowNum, COLUMN_IOPENDING);

                    sendNext = false;
                    currData.performAction = false;

                    // Without cbEdit the row gets an error status and sendNext is restored at
                    // once, so the loop goes on without sending a request.
                    if (!Session.instance().getUserPerm().cbEdit) {
                        setValueAt("INSUFFICIENT PREVILEGES", rowNum, COLUMN_STATUS);
                        sendNext = true;
                    } else {
                        Packet initPacket = null;
                        EmcsObject initObject = new EmcsObject(thisSession.compMgrID);
                        initObject.addSimpleAtt((short) 9, (short) 2,
                                currData.dataObject.getEmcsObjectID().toString());
                        initObject.addSimpleAtt((short) 71, (short) 33, "1");

                        try {
                            initPacket = initObject.createPacket(Protocol.CB_WRITE);
                        } catch (EmcsObject.EmcsObjectException e) {
                            log.error("EmcsObjectException caught", e.getCause());
                        }

                        thisSession.sendPacket(initPacket, new ResponseHandler() {
                            public void handleResponse(Packet packet) {
                                if (packet.cmd == 47) {
                                    handleCompilerResponse(packet, rowNum);
                                    sendNext = true;
                                } else if (packet.cmd == Protocol.ERR_WRITE) {
                                    String errStr;
                                    try {
                                        int errorCode = packet.getINT16U((short) 64);
                                        errStr = ConstantTable.lookupConstantName(errorCode);
                                    } catch (NoSuchFieldException ex) {
                                        errStr = "";
                                    }
                                    setValueAt(errStr, rowNum, COLUMN_STATUS);
                                    setValueAt(false, rowNum, COLUMN_IOPENDING);
                                    sendNext = true;
                                }
                            }
                        });
                    }
                } else {
                    // Holds count on this row until the previous compile reply sets sendNext.
                    count--;
                }
            }
        }
    }

    private void handleCompilerResponse(Packet packet, int rowNum) {
        EmcsObject cbRespObj = new EmcsObject();
        try {
            cbRespObj.parsePacket(packet);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }

        // The compiler's message is attribute 78 of the parsed reply, shown unchanged as the row's
        // status.
        String message = cbRespObj.getSimpleAttribute((short) 78);
        setValueAt(message, rowNum, COLUMN_STATUS);
        setValueAt(false, rowNum, COLUMN_IOPENDING);
    }

    /**
     * Entry point of the worker thread started by startBatchProcess. disablePopup is true while
     * the stepping loop runs. That loop returns once the last request is sent, so replies may
     * still arrive after the flag is false again.
     */
    public void run() {
        disablePopup = true;

        switch (currentAction) {
            case HW_SET_ONLINE:
            case HW_SET_OFFLINE:
            case HW_INITIALIZE:
            case HW_RESET:
            case HW_REPROGRAM:
            case HW_FIND:
                hardwareReadWrite();
                break;

            case CB_COMPILE:
                compileCbks();
                break;
        }
        disablePopup = false;
    }

    /**
     * One table row. Each row starts its own thread that runs until the row is replaced: every 500 ms it advances the
     * progress by 10 while I/O is pending, wrapping from above 100 back to 10 (10, 20, ... 100,
     * 10), or holds it at 0 otherwise.
     */
    class TableData implements Runnable {
        /**
         * The object this row stands for; its ID selects the target of every request made for the
         * row.
         */
        EmcsObject dataObject;
        String status;
        /**
         * Boxed so setValueAt can store the Boolean it receives; the progress thread reads it
         * every 500 ms.
         */
        Boolean ioPending;
        int progress;
        /**
         * addObjects interrupts this thread when the rows are replaced, which ends run().
         */
        Thread progressRunner;
        /**
         * True until the stepping loop sends this row; see setPerformAction.
         */
        boolean performAction;

        public TableData(EmcsObject emcsObject, String status) {
            // construct the table row based on an emcsObject
            this.dataObject = emcsObject;
            this.status = status;
            this.ioPending = false;
            this.progress = 0;
            // Started in the constructor, so each row has a live thread from the moment it exists.
            progressRunner = new Thread(this);
            progressRunner.start();
            this.performAction = true;
        }

        public void run() {
            while (true) {
                // The index is looked up on every pass because rows can be removed. Once the row
                // is gone, indexOf returns -1 and no update is fired.
                int index = dataVector.indexOf(this);
                if (ioPending) {
                    progress += 10;
                    if (progress > 100) {
                        progress = 10;
                    }
                } else {
                    progress = 0;
                }
                if (index >= 0) {
                    fireTableRowsUpdated(index, index);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    /**
     * Title, preferred width and JLabel alignment constant for one column, read through
     * getColumnName, getColumnWidth and getColumnAlignment.
     */
    private static class ColumnData {
        public String title;
        public int width;
        public int alignment;

        public ColumnData(String title, int width, int alignment) {
            this.title = title;
            this.width = width;
            this.alignment = alignment;
        }
    }

} // end of BatchProcessTableModel class
