/*
 * Wraps a history-type EMCS object as a point that maps to the HIST protocol commands and loads
 * its archived rows on a background thread. getHistoryData creates an empty HistoryDataCollection,
 * starts a minimum-priority thread running GetHistoryDataRunner, and returns the collection at
 * once. The runner builds its query through getHistoryDataSQL. It streams rows from the archive
 * database into the collection as HistoryData objects, keeping only a few buffered, and marks the
 * collection done when it stops. Callers read the collection as it fills and use its done flag to
 * learn that no more rows will come.
 */
package com.obvovel.emcs;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class History extends GenericPoint {

    private static final Logger log = Logger.getLogger(History.class.getName());

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    History(EmcsObject object) {
        this.object = object;
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        // History points accept no property writes, and every call throws, so edits must not be
        // routed through setProperty for this type.
        log.error("UnsupportedOperationException thrown");
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        log.info("Calling getReadCommand");
        return Protocol.HIST_READ;
    }

    @Override
    public short getWriteCommand() {
        log.info("Calling getWriteCommand");
        return Protocol.HIST_WRITE;
    }

    @Override
    public short getCreateCommand() {
        log.info("Calling getCreateCommand");
        return Protocol.HIST_CREATE;
    }

    /**
     * Starts a low priority thread that fills the returned collection.
     *
     * @return the collection being filled with history data
     */
    public HistoryDataCollection getHistoryData(DateTime start, DateTime end) {
        log.info("Calling getHistoryData");
        // The same collection goes to both the caller and the runner: the runner adds rows and the
        // caller takes them, so the returned object starts empty and fills over time.
        final HistoryDataCollection result = new HistoryDataCollection(this);
        final GetHistoryDataRunner thread = new GetHistoryDataRunner(result, start, end);
        Thread t = new Thread(thread);
        // Minimum priority keeps the loading thread from competing with the interactive threads,
        // and because the thread is never joined, this method does not wait for any data.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        return result;
    }

    /**
     * @return The SQL query, or null if the object is not a history object
     */
    public static String getHistoryDataSQL(EmcsObject emcs, DateTime start, DateTime end) {
        log.info("Calling getHistoryDataSQL");
        String result = null;
        // The pattern has no zone field, so each bound is printed as wall-clock time in that
        // DateTime's own zone.
        final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        String startDateTimeString = formatter.print(start);
        String endDateTimeString = formatter.print(end);
        // Any other object type skips the query build, and the method returns null; otherwise the
        // three parts of the object ID select the rows between the two bounds.
        if (emcs.getEmcsObjectType() == Protocol.OBJ_HISTORY) {
            final EmcsObjectID temp = emcs.getEmcsObjectID();
            result = SQLFormatterManager.instance().createGetHistoryDataQuery(
                    temp.getObjIdTop(),
                    temp.getObjIdMiddle(),
                    temp.getObjIdBottom(),
                    startDateTimeString,
                    endDateTimeString);

            log.debug("History query " + result);
        }

        return result;
    }

    /**
     * The runnable for the thread
     */
    private class GetHistoryDataRunner implements Runnable {

        private final DateTime start;
        private final DateTime end;
        private final HistoryDataCollection result;
        private Connection conn = null;
        Statement stmt;

        public GetHistoryDataRunner(HistoryDataCollection result, DateTime start, DateTime end) {
            this.start = start;
            this.end = end;
            this.result = result;
        }

        @Override
        public void run() {
            ResultSet rs = null;
            boolean started = false;
            log.debug("Start GetHistoryDataRunner " + object.getEmcsAcronym().toString() + " at " + (new DateTime()).toString());
            try {
                final String sql = History.getHistoryDataSQL(object, start, end);
                try {
                    // A ProfilesConnectionException from the factory is only logged, and the
                    // finally block then marks the collection done with no rows.
                    conn = EmcsDBConnectionFactory.instance().getArchiveDBConnection();
                    conn.setReadOnly(true);
                    stmt = conn.createStatement();
                    // Fetch size 1 asks the driver to pull rows one at a time, so the first rows
                    // reach the collection before the whole range has been read.
                    stmt.setFetchSize(1);

                    rs = stmt.executeQuery(sql);
                    rs.setFetchSize(1);
                    // Set once rows may be in the collection; it only changes the out-of-memory
                    // log message.
                    started = true;
                    // The fetch also stops once the collection reports done, so a done flag set
                    // elsewhere ends the load early.
                    while (rs.next() && !(result.isDone())) {
                        try {
                            final HistoryData histData = new HistoryData(rs);
                            result.add(histData);
                            // wait until the consumer has taken the buffered rows
                            while (result.size() > 2 && !(result.isDone())) {
                                // Yields instead of blocking while more than 2 rows are buffered:
                                // after the third add the size is 3, so the producer waits until
                                // the consumer takes one and the size drops to 2.
                                Thread.yield();
                            }
                        } catch (SQLRecoverableException e) {
                            // A recoverable connection error aborts the whole load: it is rethrown
                            // as DBException and handled by the outer catch, while any other
                            // SQLException only drops the current row.
                            ErrorDialog.showErrorMessage(1);
                            log.error("SQLRecoverableException caught", e.getCause());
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
                    result.setDone(true);
                    log.error("DBException caught", ex.getCause());
                    ErrorDialog.showErrorMessage(1);
                } finally {
                    // Done is set first so consumers stop waiting even if a close fails; cleanup
                    // runs only when a connection was obtained, closing the result set, the
                    // statement and then the connection, and each close failure is only logged.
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
                    StringBuilder sb = new StringBuilder("End GetHistoryDataRunner ").append(result.getAcronym()).append(" at ").append((new DateTime()).toString());
                    log.debug(sb.toString());
                }
            } catch (OutOfMemoryError e) {

                // Out of memory anywhere in the load flags the application, marks the collection
                // done and closes the connection quietly, and rows added before the error stay in
                // the collection.
                JemsMDI.setOutOfMemory();
                result.setDone(true);
                if (started) {
                    log.debug("Out of memory, possible corrupt data");
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e1) {
                    }
                    conn = null;
                }
                JemsMDI.setOutOfMemory();
            }
            // Reached after both the normal path and the out-of-memory path.
            result.setDone(true);

        }
    }
}
