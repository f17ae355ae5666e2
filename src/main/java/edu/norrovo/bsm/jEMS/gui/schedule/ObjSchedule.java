package edu.norrovo.bsm.jEMS.gui.schedule;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.CommRequestor;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLParse;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTextArea;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class houses information on a schedule object that is in the system
 * Generates new packets and compiler code and sends it to the compiler.
 *
 */
public class ObjSchedule extends EmcsObject {

    //Serializable id
    private static final long serialVersionUID = 7;
    // Creating static bundle to replace strings with language resource bundle
    private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/schedule/ObjectDefScheduleFrame";
    private static final ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    // Creating static logging class
    private static final Logger log = Logger.getLogger(ObjSchedule.class.getName());

    //static logger level initialization
    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
                UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    protected boolean isLibrary;
    /*
     * The ID for the object in the database. This is used to uniquely identify
     * schedules.
     */
    protected int scheduleID; // The ID for the object in the database
    //This is the variable that holds the ID of the included schedule, if there is one
    protected int includeScheduleID;
    //The object ID of the included schedule, if there is one
    protected EmcsObjectID includeScheduleObjID;


    /**
     *Objschedule creates an obj schedule from the geneirc emcs object
     *
     * @param obj obj to be cloned
     */
    public ObjSchedule(EmcsObject obj) {
        super(obj);
        init();
    }

    /**
     * Returns the new master schedule object, or null after showing an error if the candidate is
     * refused. The master's object ID and schedule id are copied so that save() writes
     * includeScheduleID.
     */
    public ObjSchedule addMasterSchedule(EmcsObject master) {
        log.info("Calling addMasterSchedule");
        //add this function to add a master schedule to the schedule
        verifyMasterSchedule(master);
        if (canAddMasterSchedule) {
            includeSchedule = new ObjSchedule(master);
            includeScheduleObjID = includeSchedule.getEmcsObjectID();
            includeScheduleID = includeSchedule.scheduleID;
        } else {
            String errorMessage = "Cannot add master schedule.\n";
            errorMessage = errorMessage + "Master schedule must be schedule object and must be virtual";
            ErrorDialog.showErrorMessage(errorMessage);
            includeSchedule = null;
        }

        return includeSchedule;
    }

    /**
     * Resets every master-schedule field together. An includeScheduleID of 0 is what init() and
     * save() treat as "no master".
     */
    public void removeMasterSchedule() {
        log.info("Calling removeMasterSchedule");
        includeSchedule = null;
        includeScheduleObjID = null;
        includeScheduleID = 0;
    }

    /**
     * Blocks until the database reply has set canAddMasterSchedule, which addMasterSchedule reads
     * right after this returns. The flag is reset to false first, so a failed or unparsable reply
     * means the master is refused.
     */
    private synchronized void verifyMasterSchedule(EmcsObject master) {
        log.info("Calling verifyMasterSchedule");
        canAddMasterSchedule = false;
        Packet req = new Packet();
        String sql = SQLFormatterManager.instance().createVerifyMasterScheduleQuery(
                master.getEmcsObjectID().getObjIdTop(),
                master.getEmcsObjectID().getObjIdMiddle(),
                master.getEmcsObjectID().getObjIdBottom());
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {
            public void handleResponse(Packet packet) {
                try {
                    Vector resultSet;
                    resultSet = SQLParse.parseSqlResponse(packet);
                    Vector<String> rowValues = SQLParse.parseSqlRow((String) resultSet.get(0));
                    int isLibrary = Integer.parseInt(rowValues.get(0));
                    int scheduleType = Integer.parseInt(rowValues.get(1));
                    // A master is accepted only when the row says it is a library schedule (1) and
                    // its schedule type is positive.
                    if (isLibrary == 1 && scheduleType > 0) {
                        canAddMasterSchedule = true;
                    } else {
                        canAddMasterSchedule = false;
                    }
                } catch (SQLParse.SQLParseException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                    log.error("SQLParseException caught", ex.getCause());
                    releaseWait();
                }
                releaseWait();
            }
        });
        try {
            wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**This method takes an existing schedule and makes a new schedule with the same
     * compiled code and calendar information.
     *
     * @param to The new shedule
     * @param from The old schedule
     */
    public static void createNewScheduleFromExisting(EmcsObject to, EmcsObject from) {
        String sql = SQLFormatterManager.instance().createNewScheduleFromExistingQuery(
                to.getEmcsObjectID().getObjIdTop(),
                to.getEmcsObjectID().getObjIdMiddle(),
                to.getEmcsObjectID().getObjIdBottom(),
                DEFAULT_ITERATION_FREQUENCY,
                ConstantTable.reverseLookup("STATUS_OFF"));

        Packet req = new Packet();
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_WRITE;
        final EmcsObject finalTo = to;
        final EmcsObject finalFrom = from;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd != 111) {
                    ErrorDialog.showErrorMessage("Unsuccessful schedule create in DataBase");
                } else {
                    // The copy runs on its own thread so that the blocking save() and
                    // getObjScheduleID() calls, which wait for their own replies, do not run
                    // inside this response handler.
                    Thread runner = new Thread() {

                        public void run() {
                            if (finalFrom != null) {
                                ObjSchedule schedule = new ObjSchedule(finalFrom);
                                // The copy takes the target's object ID, and then its own
                                // scheduleID is fetched again. Without this, save() would write
                                // into the source schedule's rows.
                                schedule.setEmcsObjectID((EmcsObjectID) finalTo.getEmcsObjectID().clone());
                                schedule.getObjScheduleID();
                                schedule.save();
                            }
                        }
                    };
                    runner.start();
                }
            }
        });
    }

    CommRequestor requestor;
    private JTextArea textMessage;

    /**
     * Initializes this ObjSchedule object from the database.
     */
    public void init() {

        includeScheduleID = 0;
        goodRead = true;
        getObjScheduleID(); //Populates scheduleID
        getAllScheduleInformation(); //Populates all other variables

        // A non-zero includeScheduleID means a master schedule is set. Its object ID is fetched,
        // then looked up among the loaded objects, with its acronym read from the database if it
        // is not loaded (lookup then gives a stand-in object with a placeholder acronym).
        if (includeScheduleID != 0) {
            getIncludeScheduleObjID(includeScheduleID);
            EmcsObject masterSched = null;
            masterSched = ObjectsTable.lookup(includeScheduleObjID);
            includeSchedule = new ObjSchedule(masterSched);
            includeSchedule.setEmcsAcronym((EmcsAcronym) masterSched.getEmcsAcronym().clone());
            if (includeScheduleObjID != null && ProfileDB.instance().getEmcsObject(includeScheduleObjID) == null) {
                getIncludeScheduleAcronym();
            }
        }

        if (!goodRead) {
            ErrorDialog.showErrorMessage("Bad DataBase read on schedule:" + toString());
        }
    }

    /**Saves and compiles the schedule, reporting to c.
     *
     * @param c comm requestor
     */
    public void saveAndCompile(CommRequestor c) {
        requestor = c;
        requestor.communicationStarted();
        save();
        generateCode();
    }

    /**
     * Saves this object's information in the database.
     */
    public void save() {
        log.info("Calling save");
        goodWrite = true;

        //First, clear the tables of old info
        clearTable("SCHEDULE_DAYTYPE");
        clearTable("SCHEDULE_DAYTYPE_TRANSITION");
        clearTable("SCHEDULE_DAYOFWEEK");
        clearTable("SCHEDULE_UNIQUE_DAY");
        clearTable("SCHEDULE_SPECIAL_EVENT");

        saveScheduleInformation();
        saveDayTypeInformation();
        saveDayTypeTransitionInformation();
        saveDayOfWeekInformation();
        saveUniqueDayTypeInformation();
        saveSpecialEventInformation();

        // goodWrite is set false by any insert reply that is not the success command. The message
        // is shown only for failures that have arrived by this point.
        if (!goodWrite) {
            ErrorDialog.showErrorMessage("Bad DataBase write on schedule:" + toString());
        }


    }

    public ObjSchedule getIncludeSchedule() {
        return includeSchedule;
    }

    /**
     * Remove the old information from the table, so that when we reinsert the
     * new information, there are not multiple entries for one thing
     */
    private synchronized void clearTable(String tableName) {
        log.info("Calling clearTable");
        Packet req = new Packet();
        String sql = SQLFormatterManager.instance().createClearTableQuery(tableName, scheduleID);
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_WRITE;
        final String finalName = tableName;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd != 111) {
                    log.error("Bad Delete on " + finalName);
                }
                releaseWait();
            }
        });
        try {
            wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    private synchronized void saveScheduleInformation() {
        // The smallest value allowed for the iteration frequency
        if (iterationFrequency < 10) {
            iterationFrequency = 10;
        }
        String sql = SQLFormatterManager.instance().createSaveScheduleInformationQuery(
                getEmcsObjectID().getObjIdTop(),
                getEmcsObjectID().getObjIdMiddle(),
                getEmcsObjectID().getObjIdBottom(),
                iterationFrequency,
                defaultStatus,
                includeScheduleID);

        Packet req = new Packet();
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_WRITE;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {

                if (packet.cmd != 111) {
                    goodWrite = false;
                }
            }
        });

    }

    /**
     * This is the one insert besides the clears that waits for its reply, so the day type rows
     * exist before the transition rows that refer to them are sent.
     */
    private synchronized void saveDayTypeInformation() {

        Vector<DayType> v = getDayTypes();

        if (v.isEmpty()) {
            return;
        }
        String sql = SQLFormatterManager.instance().createSaveDayTypeInformationQuery(scheduleID, v);

        Packet req = new Packet();
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_WRITE;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd != 111) {
                    goodWrite = false;
                }
                releaseWait();
            }
        });
        try {
            wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    private synchronized void saveDayTypeTransitionInformation() {
        Vector<DayType> v = getDayTypes();
        if (v.isEmpty()) {
            return;
        }
        String sql = SQLFormatterManager.instance().createSaveDayTypeTransitionInformationQuery(scheduleID, v);
        Packet req = new Packet();
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_WRITE;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd != 111) {
                    goodWrite = false;
                }
            }
        });
    }

    private synchronized void saveDayOfWeekInformation() {
        // Nothing is saved when all seven weekday slots are null.
        boolean isDefined = false;
        for (int i = 0; i < dayOfWeekArray.length; i++) {
            if (dayOfWeekArray[i] != null) {
                isDefined = true;
                break;
            }
        }
        if (!isDefined) {
            return;
        }

        String sql = SQLFormatterManager.instance().createSaveDayOfWeekInformationQuery(scheduleID, dayOfWeekName, dayOfWeekArray);
        Packet req = new Packet();
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_WRITE;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd != 111) {
                    goodWrite = false;
                }
            }
        });
    }

    /**
     * The enumeration passed on has already been checked to have an element, and the formatter
     * walks it to build the rows.
     */
    private synchronized void saveUniqueDayTypeInformation() {
        Enumeration<Date> e = uniqueDayTable.keys();
        if (!e.hasMoreElements()) {
            return;
        }
        String sql = SQLFormatterManager.instance().createSaveUniqueDayTypeInformationQuery(scheduleID, uniqueDayTable, e);

        Packet req = new Packet();
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_WRITE;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd != 111) {
                    goodWrite = false;
                }
            }
        });
    }

    private synchronized void saveSpecialEventInformation() {
        if (specialEventVector.isEmpty()) {
            return;
        }

        String sql = SQLFormatterManager.instance().createSaveSpecialEventInformationQuery(scheduleID, specialEventVector);
        Packet req = new Packet();
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_WRITE;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd != 111) {
                    goodWrite = false;
                }
            }
        });
    }

    /**
     * Formats a date object into a String usable in a qeury
     */
    private String getSQLDateString(Date d) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        String strYear = String.valueOf(year);
        String strMonth = month < 10 ? ("0" + String.valueOf(month)) : String.valueOf(month);
        String strDay = day < 10 ? ("0" + String.valueOf(day)) : String.valueOf(day);

        return strYear + strMonth + strDay;
    }

    /**
     * Formats a date object into a String usable in a qeury
     */
    private String getSQLTimeString(Date d) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        String strHour = hour < 10 ? ("0" + String.valueOf(hour)) : String.valueOf(hour);
        String strMinute = min < 10 ? ("0" + String.valueOf(min)) : String.valueOf(min);
        String strSecond = sec < 10 ? ("0" + String.valueOf(sec)) : String.valueOf(sec);

        return strHour + strMinute + strSecond;
    }

    /**
     * Reads all information relating to this schedule from the database.
     */
    private synchronized void getAllScheduleInformation() {

        Packet req = new Packet();
        String sql = SQLFormatterManager.instance().createGetAllScheduleInformationIS_LIBRARYQuery(
                getEmcsObjectID().getObjIdTop(),
                getEmcsObjectID().getObjIdMiddle(),
                getEmcsObjectID().getObjIdBottom());
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);

        sql = SQLFormatterManager.instance().createGetAllScheduleInformationOBJ_SCHEDULEQuery(
                getEmcsObjectID().getObjIdTop(),
                getEmcsObjectID().getObjIdMiddle(),
                getEmcsObjectID().getObjIdBottom());
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);

        // This and the following queries use scheduleID, so getObjScheduleID() must have run
        // before this method.
        sql = SQLFormatterManager.instance().createGetAllScheduleInformationSCHEDULE_DAYTYPEQuery(scheduleID);
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);

        sql = SQLFormatterManager.instance().createGetAllScheduleInformationSCHEDULE_DAYOFWEEKQuery(scheduleID, dayOfWeekName);
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);

        sql = SQLFormatterManager.instance().createGetAllScheduleInformationSCHEDULE_DAYTYPE_TRANSITIONQuery(scheduleID);
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);

        sql = SQLFormatterManager.instance().createGetAllScheduleInformationSCHEUDLE_UNIQUE_DAYQuery(scheduleID);
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);

        sql = SQLFormatterManager.instance().createGetAllScheduleInformationSCHEDULE_SPECIAL_EVENTQuery(scheduleID);
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);

        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        // Every database query here follows one pattern. The synchronized method sends the request
        // and then calls wait(), which releases this object's monitor. The response handler calls
        // releaseWait() to notifyAll() on the same monitor, so the caller resumes once the reply
        // has been handled.
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            // This parses the first result set, where a value of 1 means a library schedule. Any
            // other number, or a non-numeric value, means a plain object.
            public void handleResponse(Packet packet) {
                // Populate the is library
                // Will be 1 if schedule object is a library schedule, else it will be 0.
                Vector resultSet;
                Vector<String> rowValues;
                // Yes for library, no for object
                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    rowValues = SQLParse.parseSqlRow((String) resultSet.get(0));
                    try {
                        int val = Integer.parseInt(rowValues.get(0));
                        if (val == 1) {
                            isLibrary = true;
                        } else {
                            isLibrary = false;
                        }
                    } catch (NumberFormatException ex) {
                        isLibrary = false;
                    }
                } catch (SQLParse.SQLParseException | ArrayIndexOutOfBoundsException ex) {
                    goodRead = false;
                }

                //Populate iterationFrequency, defaultStatus, includeScheduleID
                //The includeScheduleID is the ids of the master schedule

                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    rowValues = SQLParse.parseSqlRow((String) resultSet.get(0));
                    try {
                        includeScheduleID = Integer.parseInt(rowValues.get(0));
                    } catch (NumberFormatException ex) {
                        includeScheduleID = 0;
                    }
                    iterationFrequency = Integer.parseInt(rowValues.get(1));
                    defaultStatus = Integer.parseInt(rowValues.get(2));
                } catch (SQLParse.SQLParseException | NumberFormatException ex) {
                    goodRead = false;
                }

                // Populate dayTypeTable
                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    for (int i = 0; i < resultSet.size(); i++) {
                        rowValues = SQLParse.parseSqlRow((String) resultSet.get(i));
                        DayType d = new DayType();
                        d.name = rowValues.get(0);
                        d.description = rowValues.get(1);

                        int r = Integer.parseInt(rowValues.get(2));
                        int g = Integer.parseInt(rowValues.get(3));
                        int b = Integer.parseInt(rowValues.get(4));
                        d.color = new Color(r, g, b);

                        dayTypeTable.put(d.name, d);
                    }
                } catch (SQLParse.SQLParseException | NumberFormatException ex) {
                    goodRead = false;
                }

                // Now read in the day of week information.
                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    if (!resultSet.isEmpty()) {
                        rowValues = SQLParse.parseSqlRow((String) resultSet.get(0));
                        for (int i = 0; i < dayOfWeekName.length; i++) {
                            String dayTypeName = rowValues.get(i);
                            if (!dayTypeName.equals("")) {
                                DayType dt = dayTypeTable.get(dayTypeName);
                                dayOfWeekArray[i] = dt;
                            }
                        }
                    }
                } catch (SQLParse.SQLParseException ex) {
                    goodRead = false;
                }

                // Now read in the transition information.
                // We now have all the dayType descriptors, so reading in transitions
                // should be easier.
                try {
                    // Result sets are read in the same order the queries were appended to the
                    // request. Adding, removing or moving a query means moving its parsing block
                    // here to match.
                    resultSet = SQLParse.parseSqlResponse(packet);
                    for (int i = 0; i < resultSet.size(); i++) {
                        rowValues = SQLParse.parseSqlRow((String) resultSet.get(i));
                        String dayTypeName = rowValues.get(0);
                        DayType dayType = dayTypeTable.get(dayTypeName);
                        if (dayType != null) {
                            SimpleDateFormat df = new SimpleDateFormat("H:m:s");
                            String time = rowValues.get(1);
                            Date d = df.parse(time);
                            String transition = rowValues.get(2);
                            dayType.transitionTable.put(d, transition);
                        }
                    }
                } catch (SQLParse.SQLParseException | ParseException ex) {
                    goodRead = false;
                }

                // Now read in the unique day information
                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    for (int i = 0; i < resultSet.size(); i++) {
                        rowValues = SQLParse.parseSqlRow((String) resultSet.get(i));
                        String dayTypeName = rowValues.get(0);

                        // Only the date part is parsed, so the key is midnight local time of that
                        // day. Lookups with lookupUniqueDayType must pass a Date with the same
                        // instant to match.
                        SimpleDateFormat df = new SimpleDateFormat("y-M-d");
                        String date = rowValues.get(1);
                        Date d = df.parse(date);
                        DayType dt;
                        try {
                            dt = dayTypeTable.get(dayTypeName);
                            uniqueDayTable.put(d, dt);
                        } catch (NullPointerException ex) {
                            log.error("NullPointerException caught", ex.getCause());
                        }

                    }
                } catch (SQLParse.SQLParseException | ParseException ex) {
                    goodRead = false;
                }

                // Now read in the special event information
                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    for (int i = 0; i < resultSet.size(); i++) {
                        SpecialEvent se = new SpecialEvent();
                        rowValues = SQLParse.parseSqlRow((String) resultSet.get(i));

                        // Date and time come from separate columns and are joined with one space
                        // to fit the "y-M-d H:m:s" pattern.
                        SimpleDateFormat df = new SimpleDateFormat("y-M-d H:m:s");
                        String start = rowValues.get(0) + " " + rowValues.get(1);
                        String end = rowValues.get(2) + " " + rowValues.get(3);
                        se.start = df.parse(start);
                        se.end = df.parse(end);
                        se.status = rowValues.get(4);
                        se.description = rowValues.get(5);
                        specialEventVector.add(se);
                    }
                } catch (SQLParse.SQLParseException | ParseException ex) {
                    goodRead = false;
                }
                releaseWait();
            }
        });
        try {
            wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**
     * Refreshes only isLibrary, by running the same query that getAllScheduleInformation sends
     * first. result is never read.
     */
    public synchronized void getIsLibraryInformation() {
        boolean result = true;
        Packet req = new Packet();
        String sql = SQLFormatterManager.instance().createGetAllScheduleInformationIS_LIBRARYQuery(
                getEmcsObjectID().getObjIdTop(),
                getEmcsObjectID().getObjIdMiddle(),
                getEmcsObjectID().getObjIdBottom());
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                // Populate the is library
                // Will be 1 if schedule object is a library schedule, else it will be 0.
                Vector resultSet;
                Vector<String> rowValues;
                // Yes for library, no for object
                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    rowValues = SQLParse.parseSqlRow((String) resultSet.get(0));
                    try {
                        int val = Integer.parseInt(rowValues.get(0));
                        if (val == 1) {
                            isLibrary = true;
                        } else {
                            isLibrary = false;
                        }
                    } catch (NumberFormatException ex) {
                        isLibrary = false;
                    }
                } catch (SQLParse.SQLParseException ex) {
                    goodRead = false;
                }
                releaseWait();
            }
        });
        try {
            wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**
     * Queries database for this object's scheduleID.
     */
    public synchronized void getObjScheduleID() {

        Packet req = new Packet();
        String sql = SQLFormatterManager.instance().createGetObjScheduleIDQuery(
                getEmcsObjectID().getObjIdTop(),
                getEmcsObjectID().getObjIdMiddle(),
                getEmcsObjectID().getObjIdBottom());
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                Vector resultSet;
                Vector<String> rowValues;
                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    rowValues = SQLParse.parseSqlRow((String) resultSet.get(0));
                    scheduleID = Integer.parseInt(rowValues.get(0));
                } catch (SQLParse.SQLParseException ex) {
                    goodRead = false;
                }
                releaseWait();
            }
        });
        try {
            wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**
     * Query the database to find if this schedule is using a master schedule
     */
    private synchronized void getIncludeScheduleObjID(int includeScheduleID) {
        Packet req = new Packet();
        String sql = SQLFormatterManager.instance().createGetIncludeScheduleObjIDQuery(includeScheduleID);

        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                Vector resultSet;
                Vector<String> rowValues;
                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    rowValues = SQLParse.parseSqlRow((String) resultSet.get(0));
                    try { //try for no master schedule

                        includeScheduleObjID = new EmcsObjectID();
                        includeScheduleObjID.setObjIdTop(Integer.parseInt(rowValues.get(0)));
                        includeScheduleObjID.setObjIdMiddle(Integer.parseInt(rowValues.get(1)));
                        includeScheduleObjID.setObjIdBottom(Integer.parseInt(rowValues.get(2)));
                    } catch (NumberFormatException ex) {
                        includeScheduleObjID.setObjIdTop(0);
                        includeScheduleObjID.setObjIdMiddle(0);
                        includeScheduleObjID.setObjIdBottom(0);
                    }
                } catch (SQLParse.SQLParseException ex) {
                    goodRead = false;
                }
                releaseWait();
            }
        });
        try {
            wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**
     * Query the database to get the master schedules acronym
     * Used for masterschedules not in the system
     */
    private synchronized void getIncludeScheduleAcronym() {
        Packet req = new Packet();
        String sql = SQLFormatterManager.instance().createGetIncludeScheduleAcronymQuery(
                includeScheduleObjID.getObjIdTop(),
                includeScheduleObjID.getObjIdMiddle(),
                includeScheduleObjID.getObjIdBottom());
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                Vector resultSet;
                Vector<String> rowValues;

                try {
                    resultSet = SQLParse.parseSqlResponse(packet);
                    rowValues = SQLParse.parseSqlRow((String) resultSet.get(0));
                    String building = rowValues.get(0);
                    String system = rowValues.get(1);
                    String subsystem = rowValues.get(2);
                    String object = rowValues.get(3);
                    includeSchedule.setEmcsAcronym(new EmcsAcronym(building, system, subsystem, object));
                } catch (SQLParse.SQLParseException | ArrayIndexOutOfBoundsException ex) {
                    includeSchedule.setEmcsAcronym(new EmcsAcronym("Object", "Not", "In", "DataBase"));
                }
                releaseWait();
            }
        });
        try {
            wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**
     * This must be synchronized on this object, because notifyAll() is only legal while holding
     * the monitor the waiting method is blocked on.
     */
    private synchronized void releaseWait() {
        notifyAll();
    }

    /**Gets all the day types of the schedule and puts them
     * in a vector
     *
     * @return The day type vector
     */
    protected Vector<DayType> getDayTypes() {
        Vector<DayType> v = new Vector<DayType>();
        Enumeration<DayType> e = dayTypeTable.elements();
        while (e.hasMoreElements()) {
            DayType dt = e.nextElement();
            v.add(dt);
        }
        return v;
    }

    /**
     *Creates a new day type object from the gui
     *
     * @param name The new type
     * @param description The type description
     * @param color The color with this type
     * @return neaw day type
     */
    protected DayType createNewDayType(String name, String description, Color color) {
        if (dayTypeTable.containsKey(name)) {
            return null; //silent error
        }
        DayType dt = new DayType(name, description, color);
        dayTypeTable.put(name, dt);
        return dt;
    }

    /**
     *Removes a daytype from the gui and the code
     *
     * @param name of day type
     */
    protected void removeDayType(String name) {
        DayType dt;
        //First we need to remove all references to this dayType in the GUI panels
        //Start with dayOfWeek
        for (int i = 0; i < dayOfWeekArray.length; i++) {
            if (dayOfWeekArray[i] != null) {
                if (dayOfWeekArray[i].name.compareTo(name) == 0) {
                    dayOfWeekArray[i] = null;
                }
            }
        }
        //Now Unique Days
        Enumeration<Date> e = uniqueDayTable.keys();
        while (e.hasMoreElements()) {
            Date d = e.nextElement();
            dt = uniqueDayTable.get(d);
            if (dt.name.equals(name)) {
                uniqueDayTable.remove(d);
            }
        }

        //Finally remove it from the hash table
        dayTypeTable.remove(name);
    }

    /**
     * Changes a daytype name in the gui and the compiled code
     *
     * @param oldName The original name
     * @param newName The new name
     */
    protected void changeDayTypeName(String oldName, String newName) {
        DayType dt = dayTypeTable.remove(oldName);
        if (dt == null) {
            return;
        }
        dt.name = newName;
        dayTypeTable.put(newName, dt);
    }

    /**
     * Return the array of DayType objects which represent the
     * seven days of the week.
     *
     */
    protected DayType[] getDayOfWeekDayTypes() {
        return dayOfWeekArray;
    }

    /**
     * Returns the vector of events that are defined for this object.
     *
     * @return a vector of SpecialEvent objects. If no events are defined, this
     * vector will be empty.
     */
    protected Vector<SpecialEvent> getSpecialEventsVector() {
        return specialEventVector;
    }

    /**
     * Use the current uniqueDayTable to discover the DayType for the given
     * date.
     *
     * @param d
     */
    public DayType lookupUniqueDayType(Date d) {
        return uniqueDayTable.get(d);
    }

    /**
     * Generate the compiler code for this schedule.
     */
    public void generateCode() {
        ScheduleCodeGenerator cg = new ScheduleCodeGenerator(this, includeSchedule);

        // The cg.*Code() methods build the code for each part of the schedule
        cg.dayOfWeekCode(dayOfWeekArray);
        cg.uniqueDayCode(uniqueDayTable);
        cg.specialEventCode(specialEventVector);

        StringBuffer codeBuffer = cg.finish(iterationFrequency);

        addSimpleAtt((short) 9, (short) 2, getEmcsObjectID().toString());
        addSimpleAtt((short) 68, (short) 0, codeBuffer.toString());
        addSimpleAtt((short) 71, (short) 33, new Short((short) 1).toString());
        addSimpleAtt((short) 78, (short) 0);

        Packet packet = new Packet();

        try {
            packet = createPacket(Protocol.CB_WRITE);
        } catch (EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
        }
        packet.to = Session.instance().compMgrID;
        Session.instance().sendPacket(packet, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd != 47) {
                    ErrorDialog.showErrorMessage(packet);
                    return;
                }
                try {
                    parsePacket(packet);
                } catch (EmcsObjectException e) {
                    log.error("EmcsObjectException caught", e.getCause());
                    ErrorDialog.showErrorMessage("Bad packet from compiler");
                    return;
                }
                String compilerResult = getSimpleAttribute((short) 78);
                String message = bundle.getString("Done_Msg") + compilerResult;
                requestor.communicationCompleted(message);
            }
        });
    }

    /**
     * Add a new unique date to the table.
     *
     * @param d the date
     * @param dt the daytype to which the unique date applies.
     */
    protected void addUniqueDayType(Date d, DayType dt) {
        uniqueDayTable.put(d, dt);
    }

    /**
     * Add a new special event. The start and end dates are determined by GUI
     * calls on the dialog within which the user creates the event. This method
     * has default status and description values set. Both of these values may be
     * changed by other dialogs.
     *
     * @param start the event start date and time
     * @param end the event end date and time.
     */
    protected SpecialEvent addSpecialEvent(Date start, Date end) {
        SpecialEvent evt = null;
        evt = new SpecialEvent();
        evt.start = start;
        evt.end = end;
        specialEventVector.add(evt);
        return evt;
    }

    /**
     * Remove the given unique date.
     *
     *
     * @param d the date for which we want to remove all dayType references.
     */
    protected void removeUniqueDayType(Date d) {
        uniqueDayTable.remove(d);
    }

    /**
     * One named day kind with its display colour, and a table mapping each time of day to a
     * transition value. Only the time part of each Date key matters when read from the database.
     */
    public class DayType {

        public String name;
        public String description;
        public Color color;
        public Hashtable<Date, String> transitionTable = new Hashtable<Date, String>();

        public DayType() {
        }

        public DayType(String name, String description, Color color) {
            this();
            this.name = name;
            this.description = description;
            this.color = color;
        }

        /**
         * Set the entire transition table.
         *
         * @param newTable
         */
        public void setTransitionTable(Hashtable<Date, String> newTable) {
            transitionTable = newTable;
        }

        /**
         * Set a transition for this dayType.
         *
         * @param d The date of the transition
         */
        public void addTransition(Date d, String transition) {
            transitionTable.put(d, transition);
        }

        /**
         * Remove the transition for the given date
         */
        public void removeTransition(Date d) {
            transitionTable.remove(d);
        }
    } // End of DayType class

    /**
     * A dated interval with a status stored as a string number; status defaults to the off
     * constant.
     */
    public class SpecialEvent implements Comparable<SpecialEvent> {

        Date start;
        Date end;
        String status = Integer.toString(ConstantTable.reverseLookup("STATUS_OFF"));
        String description = "";

        public SpecialEvent() {
            start = new Date();
            end = new Date();
        }

        /**
         * Copies the field references, so the start and end Date objects are shared with e.
         */
        public SpecialEvent(SpecialEvent e) {
            this();
            start = e.start;
            end = e.end;
            status = e.status;
            description = e.description;
        }

        /**
         * This does not compare all the fields but
         * does provide order.
         */
        public int compareTo(SpecialEvent evt) {
            return start.compareTo(evt.start);
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

        public String getStatus() {
            return status;
        }

        public String getDescription() {
            return description;
        }
    } // End of SpecialEvent

    /**
     * The field initializers below run after super(obj) and before the constructor body, so the
     * tables, arrays and includeSchedule are already set when init() fills them from the database.
     */
    protected ObjSchedule includeSchedule = null;
    private boolean canAddMasterSchedule;
    protected int iterationFrequency;
    protected static final int DEFAULT_ITERATION_FREQUENCY = 30;
    protected int defaultStatus;
    protected boolean goodRead;
    protected boolean goodWrite;
    protected final int DAYS_PER_WEEK = 7;
    // This array holds day types on which the array element index coresponds
    // to the day of week (0 = Sunday .... 6 = Saturday).
    protected DayType dayOfWeekArray[] = new DayType[DAYS_PER_WEEK];
    // This table holds all the dayType objects by the string name of the type.
    protected Hashtable<String, DayType> dayTypeTable = new Hashtable<String, DayType>();
    // This table holds all unique day mappings between daytype and date.
    protected Hashtable<Date, DayType> uniqueDayTable = new Hashtable<Date, DayType>();
    // This vector contains all the special events that occur during this
    // schedule.
    protected Vector<SpecialEvent> specialEventVector = new Vector<SpecialEvent>();
    // These static arrays are used for method loops.
    protected final static String[] dayOfWeekName = {
        "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"
    };
}
