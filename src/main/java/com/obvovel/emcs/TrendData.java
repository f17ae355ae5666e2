/*
 * Holds one archived trend row and loads such rows from the archive database on a thread the
 * caller supplies. The ResultSet constructor fills a row's timestamp, two numeric values and two
 * object IDs by column name, and the acronym getters resolve those IDs through ObjectsTable.
 * getTrendDataSQL builds the range query for a three-part object ID. GetTrendDataRunner runs that
 * query, streams each row into a TrendDataCollection while buffering only a few, and marks the
 * collection done when it stops. The runner is a static nested Runnable, so the caller creates and
 * starts the thread and passes in the EmcsObject.
 */
package com.obvovel.emcs;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TrendData {
    
    private static final Logger log = Logger.getLogger(TrendData.class.getName());
    private Timestamp trendDateTime;
    private EmcsObjectID trendObjectID;
    private EmcsObjectID reportingObjectID;
    /**
     * The ResultSet constructor never sets this field, so it stays null unless setString is
     * called.
     */
    private String string;
    private double value2;
    private double value3;
    
    static {
        log.setLevel (Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    
    /**
     * Package-private, so only code in this package builds rows from a ResultSet; the cursor must
     * already be on a row.
     */
    TrendData (ResultSet rs) throws SQLException{
        
        log.info("Calling TrendData class constructor");
        //set all fields by using the ResultSet passed
        this.setTrendDateTime(rs.getTimestamp("REQUEST_TIME"));
        // VAL2 and VAL3 are read as floats and widened to double, so they carry only float
        // precision, and SQL NULL reads as 0.
        this.setValue2(rs.getFloat("VAL2"));
        this.setValue3(rs.getFloat("VAL3"));
        
        // Both IDs are built as separate instances from the same OBJ_ID_TOP, OBJ_ID_MIDDLE and
        // OBJ_ID_BOTTOM columns, so they start out equal.
        EmcsObjectID id = new EmcsObjectID();
        id.setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        id.setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        id.setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));
        this.setReportingObjectID(id);
        
        
        id = new EmcsObjectID();
        id.setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        id.setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        id.setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));
        this.setTrendObjectID(id);
    }

    public String getAcronym() {
        log.info("Calling getAcronym");
        // Empty string when reportingObjectID is null or when the trend ID matches no object in
        // ObjectsTable.
        String result = "";
        if (this.reportingObjectID != null) {
            EmcsObject tempObject = ObjectsTable.lookup(this.trendObjectID);
            if (tempObject != null) {
                result = tempObject.getEmcsAcronym().toString();
            }
        }
        return result;
    }

    public String getReportingAcronym() {
        log.info("Calling getReportingAcronym");
        // Same empty-string fallback, with the lookup keyed on reportingObjectID.
        String result = "";
        if (this.reportingObjectID != null) {
            EmcsObject tempObject = ObjectsTable.lookup(this.reportingObjectID);
            if (tempObject != null) {
                result = tempObject.getEmcsAcronym().toString();
            }
        }
        return result;
    }

    /**
     * @return the trendDateTime
     */
    public Timestamp getTrendDateTime() {
        log.info("Calling getTrendDataTime");
        return trendDateTime;
    }

    /**
     * @param trendDateTime the trendDateTime to set
     */
    public final void setTrendDateTime(Timestamp trendDateTime) {
        log.info("Calling setTrendDataTime");
        this.trendDateTime = trendDateTime;
    }

    /**
     * @return the reportingObjectID
     */
    public EmcsObjectID getReportingObjectID() {
        log.info("Calling getReportingObjectID");
        return reportingObjectID;
    }

    /**
     * @param reportingObjectID the reportingObjectID to set
     */
    public final void setReportingObjectID(EmcsObjectID reportingObjectID) {
        log.info("Calling setReportingObjectID");
        this.reportingObjectID = reportingObjectID;
    }

    /**
     * @return the string
     */
    public String getString() {
        log.info("Calling getString");
        return string;
    }

    
    /**
     * These setters are final because the constructor calls them; setString is not final, and the
     * constructor never calls it.
     */
    public final void setValue2(double value) {
        log.info("Calling setValue2");
        this.value2 = value;
    }
    
    public final void setValue3(double value) {
        log.info("Calling setValue3");
        this.value3 = value;
    }

    public double getValue2(){
        log.info("Calling getValue2");
        return value2;
    }
    
    public double getValue3(){
        log.info("Calling getValue3");
        return value3;
    }
    
    /**
     * @param string the string to set
     */
    public void setString(String string) {
        log.info("Calling setString");
        this.string = string;
    }

    /**
     * @return the trendObjectID
     */
    public EmcsObjectID getTrendObjectID() {
        log.info("Calling getTrendObjectID");
        return trendObjectID;
    }

    /**
     * @param trendObjectID the trendObjectID to set
     */
    public final void setTrendObjectID(EmcsObjectID trendObjectID) {
        log.info("Calling setTrendObjectID");
        this.trendObjectID = trendObjectID;
    }

    /**
     * Generates and returns the SQL used to get trend data.
     *
     * @return the SQL query
     */
    public static String getTrendDataSQL(EmcsObjectID emcsID, DateTime start, DateTime end) {

        log.info("Calling getTrendDataSQL");
        // Z appends the zone offset to each bound, unlike the history query's pattern. No
        // object-type check is made here, so any ID produces a query.
        final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ");
        String startDateTimeString = formatter.print(start);
        String endDateTimeString = formatter.print(end);
        String result
                = SQLFormatterManager.instance().createGetTrendDataQuery(
                emcsID.getObjIdTop(),
                emcsID.getObjIdMiddle(),
                emcsID.getObjIdBottom(),
                startDateTimeString,
                endDateTimeString);
        return result;
    }

    /**
     * Static, so it holds its own EmcsObject instead of reaching an outer instance. The caller
     * must wrap it in a Thread, start it, and read the collection as it fills.
     */
    public static class GetTrendDataRunner implements Runnable {

        private final DateTime start;
        private final DateTime end;
        private final TrendDataCollection result;
        private Connection conn = null;
        private final EmcsObject object;
        private Statement stmt;

        public GetTrendDataRunner(TrendDataCollection result, DateTime start, DateTime end, EmcsObject object) {
            log.info("Calling GetTrendDataRunner class constructor");
            this.start = start;
            this.end = end;
            this.result = result;
            // Stores the result of object.clone() rather than the argument itself, and run reads
            // the query's ID from this stored object.
            this.object = object.clone();
        }

        @Override
        public void run() {
            ResultSet rs = null;
            boolean started = false;
            try {
                final String sql = TrendData.getTrendDataSQL(object.getEmcsObjectID(), start, end);
                try {
                    conn = EmcsDBConnectionFactory.instance().getArchiveDBConnection();
                    conn.setReadOnly(true);
                    stmt = conn.createStatement();
                    // Fetch size 1 on both the statement and the result set asks the driver to
                    // stream rows one by one rather than load the whole range.
                    stmt.setFetchSize(1);
                    rs = stmt.executeQuery(sql);
                    rs.setFetchSize(1);
                    started = true;
                    // Stops at the last row or as soon as the collection reports done, whichever
                    // comes first.
                    while (rs.next() && !(result.isDone())) {
                        try {
                            final TrendData trendData = new TrendData(rs);
                            result.add(trendData);
                            // wait until the consumer has taken the buffered rows
                            while (result.size() > 2 && !(result.isDone())) {
                                // Waits while more than 2 rows are buffered: after the third add
                                // the size is 3, so the producer yields until the consumer takes
                                // one and the size drops to 2.
                                Thread.yield();
                            }
                        } catch (SQLRecoverableException e) {
                            // A recoverable connection error ends the load through DBException
                            // with no error dialog, unlike History, while any other SQLException
                            // skips only the current row.
                            log.error("DBException thrown", e.getCause());
                            throw new DBException(e);
                        } catch (SQLException e) {
                            log.error("SQLException caught", e.getCause());
                        }
                    }
                } catch (SQLException ex) {
                    log.error("SQLException caught", ex.getCause());
                } catch (ProfilesConnectionException ex) {
                    log.error("ProfilesConnectionException caught", ex.getCause());
                } catch (DBException ex) {
                    log.error("DBException caught", ex.getCause());
                    result.setDone(true);
                } finally {
                    // Done is set before closing so consumers stop waiting even if a close fails.
                    // Closing happens only when a connection was obtained, in result-set,
                    // statement, connection order.
                    result.setDone(true);
                    if (conn != null) {
                        if (rs != null) {
                            try {
                                rs.close();
                                rs = null;
                            } catch (SQLException ex) {
                                log.error("SQLException caught", ex.getCause());
                            }
                        }
                        if (stmt != null) {
                            try {
                                stmt.close();
                                stmt = null;
                            } catch (SQLException ex) {
                                log.error("SQLException caught", ex.getCause());
                            }
                        }
                        try {
                            conn.close();
                            conn = null;
                        } catch (SQLException ex) {
                            log.error("SQLException caught", ex.getCause());
                        }
                        conn = null;
                    }
                }
            } catch (OutOfMemoryError e) {
                // Out of memory anywhere in the load flags the application, marks the collection
                // done and closes the connection, and rows already added stay in the collection.
                log.error("OutOfMemoryError caught", e.getCause());
                JemsMDI.setOutOfMemory();
                result.setDone(true);
                if (started) {
                    log.info("Out of memory, possible corrupt data");
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException ex) {
                        log.error("SQLException caught", ex.getCause());
                    }
                    conn = null;
                }
                JemsMDI.setOutOfMemory();
            }
            // Final setDone after both the normal path and the out-of-memory path.
            result.setDone(true);
        }
    }

}
