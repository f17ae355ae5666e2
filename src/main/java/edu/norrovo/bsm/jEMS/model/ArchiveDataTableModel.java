/*
 * A Swing table model that fills its rows from one SQL query over a time range for a single
 * object, in one of two modes fixed at construction: history rows from the archive database or
 * alarm rows from the main database. getData clears the rows and checks the range and login. It
 * then builds the SQL through SQLFormatterManager, turns each result row into a row object whose
 * object IDs are resolved to acronyms through ObjectsTable, and keeps a text copy that toString
 * returns. Last, it fires a table change and updates the frame's label, buttons and progress bar.
 * Column titles, widths and alignments come from two static arrays chosen by the mode. sortData
 * and getColumnIcon both read the shared sortColumn and sortAsc state.
 */
package edu.norrovo.bsm.jEMS.model;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.ArchiveDataFrame;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This class represents the table and table headers for the Alarm and History
 * windows. It queries the database and formats the data to display in the
 * table.
 * 
 */
public class ArchiveDataTableModel extends AbstractTableModel {

    /**
     * Its level is set once in the static block below, from the user's logging setting, when the
     * class is first loaded.
     */
    private static final Logger log = Logger.getLogger(ArchiveDataTableModel.class.getName());
    /**
     * Supplies every column title and user message, so each key used below must exist in the
     * bundle; ResourceBundle.getBundle fails class loading if the bundle itself cannot be found.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/model/ArchiveDataTableModel");
    private static final long serialVersionUID = 100L;
    /**
     * History setting
     */
    public static final short SET_HISTORY = 1;
    /**
     * Alarm setting
     */
    public static final short SET_ALARM = 2;
    /**
     * Setting representing history or alarm table model
     */
    protected short setting;
    /** Whole return data as a string */
    private StringBuffer data = new StringBuffer();
    /** Vector storing row data */
    private Vector<ArchiveDataTableModel.RowData> dataVector;
    /** The Alarm/History window */
    private ArchiveDataFrame frame;
    /** Progress bar for when query is running */
    private javax.swing.JProgressBar progressBar;

    static {
        // Initialize logging levels
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Sort direction read by getColumnIcon to pick the arrow and by sortData to build the
     * comparator.
     */
    public boolean isSortAsc() {
        return sortAsc;
    }

    /**
     * Only stores the flag; rows are reordered when sortData is called, and neither this setter
     * nor sortData fires a table event, so the caller has to refresh the table after sorting.
     */
    public void setSortAsc(boolean sortAsc) {
        this.sortAsc = sortAsc;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    /**
     * The index should be a column of the active mode (0 to 3 for history, 0 to 7 for alarms); the
     * comparators treat any other value as equal rows, so sorting leaves the order unchanged.
     */
    public void setSortColumn(int sortColumn) {
        this.sortColumn = sortColumn;
    }

    /**
     * Used to store column data about the format of columns, column names, and
     * column width/alignment.
     */
    private static class ColumnData {

        /**
         * Header text, taken from the resource bundle when the static arrays are built.
         */
        private String title;
        /**
         * Preferred width in pixels, returned by getColumnWidthValue.
         */
        private int width;
        /**
         * A JLabel alignment constant; every column in both arrays uses JLabel.LEFT.
         */
        private int alignment;

        /**
         * Constructs the columnData object.
         * 
         * @param newTitle
         *            New Column Title/Header
         * @param newWidth
         *            New Column Width (in pixels)
         * @param newAlignment
         *            New Column Alignment (left, center, or right)
         */
        public ColumnData(String newTitle, int newWidth, int newAlignment) {
            // Plain assignment; the arrays hold fixed instances that are never changed after class
            // loading.
            title = newTitle;
            width = newWidth;
            alignment = newAlignment;
        }
    }
    /**
     * This array represents the column headers to be displayed in the Alarms
     * Table
     */
    private static final ColumnData[] alarmColumns = {
        new ColumnData(language.getString("Alarm_Date_&_Time"), 100, JLabel.LEFT),
        new ColumnData(language.getString("Reporting_Object"), 150, JLabel.LEFT),
        new ColumnData(language.getString("Alarm_String"), 200, JLabel.LEFT),
        new ColumnData(language.getString("#_Triggers"), 75, JLabel.LEFT),
        new ColumnData(language.getString("#_Notifications"), 75, JLabel.LEFT),
        new ColumnData(language.getString("Ack_User"), 150, JLabel.LEFT),
        new ColumnData(language.getString("Ack_Date_&_Time"), 100, JLabel.LEFT),
        new ColumnData(language.getString("Cascade_Alarm"), 150, JLabel.LEFT)
    };
    /**
     * This array represents the column headers to be displayed in the History
     * Table
     */
    private static final ColumnData[] histColumns = {
        new ColumnData(language.getString("History_Date_&_Time"), 200, JLabel.LEFT),
        new ColumnData(language.getString("Reporting_Acronym"), 200, JLabel.LEFT),
        new ColumnData(language.getString("History_String"), 300, JLabel.LEFT),
        new ColumnData(language.getString("History_Value"), 160, JLabel.LEFT)
    };
    
    /**
     * Column 0 is the date and time column in both modes, so new models show the ascending arrow
     * on the first column.
     */
    private int sortColumn = 0;
    private boolean sortAsc = true;

    /**
     * Empty base type that lets the one dataVector hold either row kind; getValueAt and the
     * comparators cast to the subclass that matches setting.
     */
    private class RowData {
        // placeholder class for polymorphism
    }

    /**
     * Used to store the information in a single row for this table model
     * specifically for a history data query.
     * 
     */
    private class HistRowData extends ArchiveDataTableModel.RowData {

        /** The date and time */
        private String dateTime;
        /** The point acronym */
        private String acronym;
        /** The description */
        private String histString;
        /** The history value at the given date and time */
        private String histValue;

        /**
         * Blank Constructor
         */
        public HistRowData() {
            // nothing here for a default constructor
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public String getAcronym() {
            return acronym;
        }

        public void setAcronym(String acronym) {
            this.acronym = acronym;
        }

        public String getHistString() {
            return histString;
        }

        public void setHistString(String histString) {
            this.histString = histString;
        }

        public String getHistValue() {
            return histValue;
        }

        public void setHistValue(String histValue) {
            this.histValue = histValue;
        }
    }

    /**
     * Used to store the information in a single row for this table model
     * specifically for an alarm data query.
     * 
     */
    private class AlarmRowData extends ArchiveDataTableModel.RowData {

        /** The date and time */
        private String alarmDateTime;
        /** The reporting object acronym */
        private String reporterAcronym;
        /** The description */
        private String alarmString;
        /** The number of times the alarm was received */
        private int numTriggers;
        /** The number of notifications sent for the alarm */
        private int numNotifications;
        /**
         * Holds the acknowledging user's acronym followed by the user instance in parentheses, or
         * the localized not-in-profiles text when the lookup fails.
         */
        private String ackUser;
        /**
         * Empty string, not null, when the alarm was never acknowledged, so string comparison in
         * the sorter does not fail on it.
         */
        private String ackDateTime;
        /**
         * Starts empty, so column 7 shows a blank cell until getData stores the cascade lookup
         * result.
         */
        private String cascadeAcronym = new String();

        /**
         * Blank Constructor
         */
        public AlarmRowData() {
            // nothing here for a default constructor
        }

        /**
         * Given the cascade alarm instance, get the acronym of the alarm that caused it.
         * @param cascadeInstance Cascade alarm instance id.
         * @return String of Acronym of alarm that caused it, otherwise empty string if no alarm was the cause of it.
         */
        private String getCascadeAlarmObjID(int cascadeInstance) throws ProfilesConnectionException, DBException, SQLException {
            // Returned unchanged when there is no cascade instance to look up.
            String result = new String();
            // Instances of zero or less mean no cascade alarm; since JDBC getInt returns 0 for SQL
            // NULL, a null cascade column lands here and no query runs.
            if (cascadeInstance <= 0) {
                return result;
            }
            // The select for the cascade alarm row is built by SQLFormatterManager from the
            // instance id alone.
            String sql = SQLFormatterManager.instance().createSelectAlarmQuery(cascadeInstance);
            ResultSet rs = null;
            Connection conn;
            EmcsObjectID id = new EmcsObjectID();
            // Opens its own main database connection for each call, which means once per alarm row
            // that has a cascade instance, while getData's result set stays open on its own
            // connection.
            conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
            Statement stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // Only the first matching row is read; with no row the id keeps whatever a new
            // EmcsObjectID holds, and the lookup below runs on it.
            if (rs.next()) {
                id.setObjIdTop(rs.getInt("ALARM_OBJ_ID_TOP"));
                id.setObjIdMiddle(rs.getInt("ALARM_OBJ_ID_MIDDLE"));
                id.setObjIdBottom(rs.getInt("ALARM_OBJ_ID_BOTTOM"));
            }
            // Result set, statement and connection are closed before the ObjectsTable lookup,
            // which needs no database access.
            rs.close();
            stmt.close();
            conn.close();
            // ObjectsTable.lookup yields null for an ID it does not know, so the chained call
            // throws NullPointerException and the localized not-in-profiles text is used instead.
            try {
                result = ObjectsTable.lookup(id).getEmcsAcronym().toString();
            } catch (NullPointerException ex) {
                result = language.getString("Object.Not.In.Profiles");
            }
            return result;
        }

        public String getAlarmDateTime() {
            return alarmDateTime;
        }

        public void setAlarmDateTime(String alarmDateTime) {
            this.alarmDateTime = alarmDateTime;
        }

        public String getReporterAcronym() {
            return reporterAcronym;
        }

        public void setReporterAcronym(String reporterAcronym) {
            this.reporterAcronym = reporterAcronym;
        }

        public String getAlarmString() {
            return alarmString;
        }

        public void setAlarmString(String alarmString) {
            this.alarmString = alarmString;
        }

        public int getNumTriggers() {
            return numTriggers;
        }

        /**
         * Receives COUNT_ALARM_RECEIVED from getData; shown in column 3 and compared numerically
         * when sorting.
         */
        public void setNumTriggers(int numTriggers) {
            this.numTriggers = numTriggers;
        }

        public int getNumNotifications() {
            return numNotifications;
        }

        /**
         * Receives COUNT_NOTIFICATION_SENT from getData; shown in column 4.
         */
        public void setNumNotifications(int numNotifications) {
            this.numNotifications = numNotifications;
        }

        public String getAckUser() {
            return ackUser;
        }

        public void setAckUser(String ackUser) {
            this.ackUser = ackUser;
        }

        public String getAckDateTime() {
            return ackDateTime;
        }

        public void setAckDateTime(String ackDateTime) {
            this.ackDateTime = ackDateTime;
        }

        public String getCascadeAcronym() {
            return cascadeAcronym;
        }

        /**
         * Set once per alarm row with the result of getCascadeAlarmObjID, which is never null.
         */
        public void setCascadeAcronym(String cascadeAcronym) {
            this.cascadeAcronym = cascadeAcronym;

        }
    }

    /**
     * Constructor for the table model
     * 
     * @param set
     *            the setting telling if it is to be an alarm or history window
     * @param newFrame
     *            the window where this data (table) is to be displayed
     */
    public ArchiveDataTableModel(short set, ArchiveDataFrame newFrame) {
        // Expected to be SET_HISTORY or SET_ALARM; any other value makes the model report zero
        // columns, empty names and empty cells.
        setting = set;
        frame = newFrame;
        // Filled only by getData, with HistRowData or AlarmRowData according to setting.
        dataVector = new Vector();
    }

    /**
     * Gets the alignment value of a given column
     * 
     * @param colNum
     *            the column number
     * @return the column data alignment value
     */
    public int getColumnAlignmentValue(int colNum) {
        // colNum must be below the active array's length, or the array access throws
        // ArrayIndexOutOfBoundsException.
        switch (setting) {
            case SET_HISTORY:
                return histColumns[colNum].alignment;
            case SET_ALARM:
                return alarmColumns[colNum].alignment;
        }
        // Reached only for an unknown setting.
        return 0;
    }

    /**
     * Gets the width value of a given column
     * 
     * @param colNum
     *            the column number
     * @return the column width in pixels
     */
    public int getColumnWidthValue(int colNum) {
        // Pixel widths from the static arrays; for example history column 2 gives 300 and alarm
        // column 3 gives 75.
        switch (setting) {
            case SET_HISTORY:
                return histColumns[colNum].width;
            case SET_ALARM:
                return alarmColumns[colNum].width;
        }
        return 0;
    }

    /**
     * Gets the number of columns for the entire table
     * 
     * @return the number of columns.
     */
    public int getColumnCount() {
        // JTable uses this count to build its columns: 4 in history mode, 8 in alarm mode.
        switch (setting) {
            case SET_HISTORY:
                return histColumns.length;
            case SET_ALARM:
                return alarmColumns.length;
        }
        return 0;
    }
    
    /**
     * Only the current sort column gets an arrow, up for ascending and down for descending; null
     * leaves the other headers without an icon.
     */
    public Icon getColumnIcon(int column) {
        if (column == sortColumn) {
            return sortAsc ? IconList.ICON_SORT_UP : IconList.ICON_SORT_DOWN;
        } else {
            return null;
        }
    }
    
    /**
     * Collections.sort is a stable sort, so rows the comparator treats as equal keep their
     * previous order; the comparator copies sortColumn and sortAsc at the moment of the call.
     */
    public void sortData() {
        switch (setting) {
            case SET_HISTORY:
                Collections.sort(dataVector, new HistDataComparator(sortColumn, sortAsc));
                break;
            case SET_ALARM:
                Collections.sort(dataVector, new AlarmDataComparator(sortColumn, sortAsc));
                break;
        }
    }

    /**
     * Gets the number of rows (points) stored in the table.
     * 
     * @return the number of rows
     */
    public int getRowCount() {
        // dataVector is set in the constructor, so this guard only matters if that assignment is
        // removed.
        int returnValue = 0;
        if (dataVector != null) {
            returnValue = dataVector.size();
        }
        return returnValue;
    }

    @Override
    public String getColumnName(int colNum) {
        // Titles come from the localized ColumnData entries; an unknown setting yields an empty
        // name.
        switch (setting) {
            case SET_HISTORY:
                return histColumns[colNum].title;
            case SET_ALARM:
                return alarmColumns[colNum].title;
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int rowNum, int colNum) {
        // All cells are read-only, whatever the mode.
        return false;
    }

    @Override
    public Object getValueAt(int rowNum, int colNum) {
        // Empty string is returned for a row past the end, a column outside the mode's range, or
        // an unknown setting.
        Object returnValue = "";

        // getData clears the rows before it fires any table event, so the JTable can ask for rows
        // that no longer exist; this returns an empty cell instead of throwing.
        if (rowNum >= dataVector.size()) {
            return returnValue;
        }
        
        switch (setting) {
            case SET_HISTORY: {
                // The cast holds because getData only ever adds HistRowData in history mode.
                HistRowData histRow = (HistRowData) dataVector.elementAt(rowNum);

                switch (colNum) {
                    case 0:
                        returnValue = histRow.getDateTime();
                        break;
                    case 1:
                        returnValue = histRow.getAcronym();
                        break;
                    case 2:
                        returnValue = histRow.getHistString();
                        break;
                    case 3:
                        returnValue = histRow.getHistValue();
                        break;
                }
                break;
            }
            case SET_ALARM: {
                AlarmRowData alarmRow = (AlarmRowData) dataVector.elementAt(rowNum);

                switch (colNum) {
                    case 0:
                        returnValue = alarmRow.getAlarmDateTime();
                        break;
                    case 1:
                        returnValue = alarmRow.getReporterAcronym();
                        break;
                    case 2:
                        returnValue = alarmRow.getAlarmString();
                        break;
                    case 3:
                        // The int counts are boxed to Integer, so these two columns hold numbers
                        // rather than strings.
                        returnValue = alarmRow.getNumTriggers();
                        break;
                    case 4:
                        returnValue = alarmRow.getNumNotifications();
                        break;
                    case 5:
                        returnValue = alarmRow.getAckUser();
                        break;
                    case 6:
                        returnValue = alarmRow.getAckDateTime();
                        break;
                    case 7:
                        returnValue = alarmRow.getCascadeAcronym();
                        break;
                }
                break;
            }
            default:
                break;
        }
        return returnValue;
    }

    /**
     * Creates the cell renderer for this table, which sets alternating
     * background colors on the rows.
     * 
     * @return the <code>EmcsTableCellRenderer</code> containing the table
     *         display properties
     */
    public DefaultTableCellRenderer getEmcsCellRenderer() {
        // Each call builds a new renderer, so callers can install it once and reuse it on every
        // column.
        return new EmcsTableCellRenderer();
    }

    @Override
    public String toString() {
        // Returns the text copy of the last query: one line per row, with ", " between history
        // fields and a mix of ", " and "," between alarm fields.
        return data.toString();
    }

    /**
     * Replaces any bar already shown, so repeated calls leave one bar in the message panel.
     */
    public synchronized void addProgressBar(String progressMessage) {
        if (progressBar != null) {
            this.removeProgressBar();
        }
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setString(progressMessage);
        progressBar.setStringPainted(true);
        progressBar.setBorderPainted(true);
        // Indeterminate mode animates without progress, so the 0 to 100 range and the value of 0
        // are never shown.
        progressBar.setIndeterminate(true);
        progressBar.setVisible(true);
        // The bar goes into the frame's message panel, and revalidate makes the layout include the
        // new component.
        frame.getMessagePanel().add(progressBar);
        frame.getMessagePanel().revalidate();
    }

    /**
     * Removes the bar from the panel and repaints it; the field keeps the reference, so a later
     * addProgressBar calls this again before adding a new bar.
     */
    public synchronized void removeProgressBar() {
        if (progressBar != null) {
            frame.getMessagePanel().remove(progressBar);
            frame.getMessagePanel().repaint();
        }
    }

    /**
     * This method requests data from the database for a given time range on
     * selected objects. It requests data differently depending on if this
     * window is an alarm or a history window.
     * 
     * @param acr
     *            The acronym of the object to query
     * @param startDateTime
     *            The starting date and time
     * @param endDateTime
     *            the ending date and time
     */
    public void getData(EmcsAcronym acr, DateTime startDateTime, DateTime endDateTime) {

        // Start time for the duration written to the debug log at the end of a successful run.
        long begin = System.currentTimeMillis();
        long end = begin;
        EmcsObject workingObject = null;

        // Rows are cleared before validation. A rejected date range therefore leaves an empty
        // table, but the table is not told, because no fireTableDataChanged happens until a query
        // finishes.
        dataVector.clear();

        // ensure start time is not after end time
        if (startDateTime.getMillis() > endDateTime.getMillis()) {
            // Equal start and end times pass this check; only a start strictly after the end is
            // rejected.
            JOptionPane.showMessageDialog(null, language.getString("Start_Date_Time_is_same_as_or_later_than_End_Date_Time"),
                    language.getString("Check_Date_and_Time"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // New buffer so toString reflects only this query.
        data = new StringBuffer();

        // Buttons stay disabled until the query completes or fails. The not-logged-in return below
        // re-enables them.
        frame.setButtonState(false);

        // cannot make request if not logged in to a system
        if (!Session.instance().isLoggedIn()) {
            JOptionPane.showMessageDialog(null, language.getString("You_are_not_connected_to_the_server._Please_log_in_first"), "", JOptionPane.INFORMATION_MESSAGE);
            frame.setButtonState(true);
            return;
        }

        try {
            // lookupExact can throw ArrayIndexOutOfBoundsException for the acronym; that is only
            // logged, and workingObject stays null.
            workingObject = ObjectsTable.lookupExact(acr);
        } catch (ArrayIndexOutOfBoundsException e) {
            log.error("Exception caught", e.getCause());
        }

        // Format dates as "yyyy-MM-dd HH:mm:ss" for the query
        final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // HH is the 24-hour field, so an afternoon time such as 14:05:09 prints as 14:05:09 rather
        // than 02:05:09.
        final String startDateTimeString = formatter.print(startDateTime);
        final String endDateTimeString = formatter.print(endDateTime);

        // Used to store the history or alarm query
        String sql = "";
        // The three object ID parts are passed separately to the query builders below.
        EmcsObjectID objID = workingObject.getEmcsObjectID();

        // For an unknown setting sql stays empty and is still executed below.
        switch (setting) {
            case SET_HISTORY:
                sql = SQLFormatterManager.instance().createGetHistoryQuery(objID.getObjIdTop(),
                        objID.getObjIdMiddle(), objID.getObjIdBottom(),
                        startDateTimeString, endDateTimeString);
                break;
            case SET_ALARM:
                sql = SQLFormatterManager.instance().createGetAlarmQuery(objID.getObjIdTop(),
                        objID.getObjIdMiddle(), objID.getObjIdBottom(),
                        startDateTimeString, endDateTimeString);
                break;
        }

        // hide the record count while the query runs
        frame.getNumRecordsLabel().setVisible(false);

        // Shown before the connection is opened and removed once the rows are loaded or the
        // request fails.
        addProgressBar(language.getString("Retrieving_data_from_EMCS_database._Please_wait"));
        log.debug("Send Packet: " + new java.util.GregorianCalendar().getTime().toString());

        // History comes from the archive database, alarms from the main database
        ResultSet rs = null;
        Connection conn = null;
        try {

            // History rows come from the archive database and alarm rows from the main database;
            // any setting other than SET_HISTORY takes the main database.
            if (setting == SET_HISTORY) {
                conn = EmcsDBConnectionFactory.instance().getArchiveDBConnection();
            } else {
                conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
            }

            Statement stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            while (rs.next()) {
                switch (setting) {
                    case SET_HISTORY: {
                        EmcsObjectID id = new EmcsObjectID();
                        // Timestamp.toString uses the fixed pattern yyyy-mm-dd hh:mm:ss.fffffffff,
                        // so the string comparison in the date sort orders rows chronologically.
                        String dateTime = rs.getTimestamp("HIST_DATE_TIME").toString();
                        String histString = rs.getString("HIST_STRING");

                        // getFloat returns 0 for SQL NULL; String.valueOf of 12.5f gives "12.5",
                        // which handleHistValue may reformat.
                        String histValue = String.valueOf(rs.getFloat("HIST_VALUE"));

                        // handle the format of histValue
                        histValue = handleHistValue(histValue, histString);
                        // handle the format of histString
                        histString = handleHistString(histString);

                        // Identifies the reporting object, resolved to an acronym just below.
                        id.setObjIdTop(rs.getInt("REPORTING_OBJ_ID_TOP"));
                        id.setObjIdMiddle(rs.getInt("REPORTING_OBJ_ID_MIDDLE"));
                        id.setObjIdBottom(rs.getInt("REPORTING_OBJ_ID_BOTTOM"));

                        HistRowData histData = new HistRowData();
                        try {
                            // An unknown ID makes lookup return null, and the resulting
                            // NullPointerException selects the localized not-in-profiles text.
                            histData.setAcronym(ObjectsTable.lookup(id).getEmcsAcronym().toString());
                        } catch (NullPointerException npe) {
                            histData.setAcronym(language.getString("Object.Not.In.Profiles"));
                        }
                        histData.setDateTime(dateTime);
                        histData.setHistString(histString);
                        histData.setHistValue(histValue);

                        // Each row is added to the table rows and appended to the text buffer in
                        // the same column order.
                        dataVector.addElement(histData);
                        data.append(histData.getDateTime() + ", " + histData.getAcronym() + ", " + histData.getHistString() + ", ");
                        data.append(histData.getHistValue() + "\n");
                        break;
                    }
                    case SET_ALARM: {
                        AlarmRowData alarmdata = new AlarmRowData();
                        EmcsObjectID repObjID = new EmcsObjectID();
                        EmcsObjectID ackUserID = new EmcsObjectID();
                        // The -1 defaults are all overwritten from the result set before use.
                        int userInstance = -1, cascadeID = -1, numNotifications = -1, numAlarmRx = -1;
                        String alarmRxDateTime, alarmAckRxDateTime, alarmString;

                        alarmRxDateTime = rs.getTimestamp("ALARM_RECEIVED_DATE_TIME").toString();

                        repObjID.setObjIdTop(rs.getInt("REPORTING_OBJ_ID_TOP"));
                        repObjID.setObjIdMiddle(rs.getInt("REPORTING_OBJ_ID_MIDDLE"));
                        repObjID.setObjIdBottom(rs.getInt("REPORTING_OBJ_ID_BOTTOM"));

                        ackUserID.setObjIdTop(rs.getInt("ACK_USER_OBJ_ID_TOP"));
                        ackUserID.setObjIdMiddle(0);                        // user ID middle is always 0; the middle column holds the user instance
                        // The middle ID column holds the user instance; it is shown after the
                        // user's acronym, for example "acr (3)".
                        userInstance = rs.getInt("ACK_USER_OBJ_ID_MIDDLE");
                        ackUserID.setObjIdBottom(rs.getInt("ACK_USER_OBJ_ID_BOTTOM"));

                        alarmString = rs.getString("ALARM_STRING");

                        numAlarmRx = rs.getInt("COUNT_ALARM_RECEIVED");
                        numNotifications = rs.getInt("COUNT_NOTIFICATION_SENT");
                        // getInt returns 0 for a null cascade column, which getCascadeAlarmObjID
                        // treats as no cascade.
                        cascadeID = rs.getInt("ALARM_INSTANCE_ID_CASCADE");

                        // An alarm never acknowledged has no acknowledgement date.
                        Timestamp ackTime = rs.getTimestamp("ACK_RECEIVED_DATE_TIME");
                        // Empty string rather than null, so the comparator can call compareTo on
                        // it.
                        alarmAckRxDateTime = ackTime == null ? "" : ackTime.toString();
                        alarmdata.setAckDateTime(alarmAckRxDateTime);

                        try {
                            // A null lookup result for the user ID throws NullPointerException
                            // here and selects the user-not-in-profiles text.
                            alarmdata.setAckUser((ObjectsTable.lookup(ackUserID).getEmcsAcronym().toString()) + " (" + userInstance + ")");
                        } catch (NullPointerException npe) {
                            alarmdata.setAckUser(language.getString("User.Not.In.Profiles"));
                        }

                        alarmdata.setAlarmDateTime(alarmRxDateTime);
                        alarmdata.setAlarmString(alarmString);
                        alarmdata.setNumNotifications(numNotifications);
                        alarmdata.setNumTriggers(numAlarmRx);
                        try {
                            // Same null-lookup fallback as above, with the reporter text.
                            alarmdata.setReporterAcronym(ObjectsTable.lookup(repObjID).getEmcsAcronym().toString());
                        } catch (NullPointerException npe) {
                            alarmdata.setReporterAcronym(language.getString("Reporter.Not.In.Profiles"));
                        }
                        // Runs one more query per row on a separate connection while rs is still
                        // open; an exception there jumps to the outer catch and fails the whole
                        // request.
                        alarmdata.setCascadeAcronym(alarmdata.getCascadeAlarmObjID(cascadeID));
                        dataVector.addElement(alarmdata);
                        data.append(alarmdata.getAlarmDateTime() + ", "
                                + alarmdata.getReporterAcronym() + ", "
                                + alarmdata.getAlarmString() + ", ");
                        data.append(alarmdata.getNumTriggers() + ","
                                + alarmdata.getNumNotifications() + ","
                                + alarmdata.getAckUser() + ",");
                        data.append(alarmdata.getAckDateTime() + ","
                                + alarmdata.getCascadeAcronym() + "\n");
                        break;
                    }
                }
            }
            // Rows become visible in the JTable only here, after the whole result set has been
            // read.
            this.fireTableDataChanged(); // Forces the updating of
            // the JTable on the
            // interface
            String str = language.getString("_Number_of_Rows_=_") + dataVector.size();

            log.debug("Request completed: " + new java.util.GregorianCalendar().getTime().toString());


            // Progress bar comes down before the record count label is shown again.
            removeProgressBar();
            rs.close();
            stmt.close();
            conn.close();
            conn = null;
            // The label is shown again and the buttons re-enabled here and in both exception
            // handlers.
            frame.getNumRecordsLabel().setVisible(true);
            frame.getNumRecordsLabel().setText(str);
            frame.setButtonState(true);

        } catch (OutOfMemoryError ex) {

            // setOutOfMemory is called both before and after the cleanup below.
            JemsMDI.setOutOfMemory();

            // Error thrown. Unlikely to be able to recover
            // without some help
            try {
                // Clear data and free some memory.
                data = new StringBuffer();
                // Drops the rows and the text copy to free memory before the UI is reset.
                dataVector.clear();
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        // ignore
                    }
                }
                removeProgressBar();
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        // ignore
                    }
                }
                // Shows the failed-request text in place of the row count.
                frame.getNumRecordsLabel().setVisible(true);
                frame.getNumRecordsLabel().setText(language.getString("Failed_Request"));
                frame.setButtonState(true);
            } catch (Exception e) {
                // Exception Caught
                log.error("Exception caught", e.getCause());
            }

            JemsMDI.setOutOfMemory();

            // rethrow the error
            throw (ex);

        } catch (Exception ex) {
            // Any failure other than out-of-memory ends here, including SQL errors from the
            // cascade lookup.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (java.sql.SQLException ex2) {
                log.error("Exception caught", ex2.getCause());
            }
            // Resets the UI the same way as the out-of-memory path, but also fires a table change
            // so the JTable shows the emptied model.
            removeProgressBar();
            data = new StringBuffer();
            dataVector.clear();
            this.fireTableDataChanged();
            frame.getNumRecordsLabel().setVisible(true);
            frame.getNumRecordsLabel().setText(language.getString("Failed_Request"));
            frame.setButtonState(true);
            log.error("Exception caught", ex.getCause());
            // The exception's message is shown to the user in an error dialog.
            ErrorDialog.showErrorMessage(ex.getMessage());
            return;
        }
        // Reached only on success, since both failure paths either return or rethrow.
        end = System.currentTimeMillis();
        double duration = ((end - begin) / 1000.0);
        log.debug("ArchiveDataTableModel.getData ran in " + duration + " Seconds.");
    }

    /**
     * Renders table cells with alternating row background colors.
     */
    private class EmcsTableCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 100L;
        ObjectsTable objTable = ObjectsTable.instance();

        public EmcsTableCellRenderer() {
            super();
        }

        // This method is called each time a cell in a column using
        // this renderer needs to be rendered.
        @Override
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // 'value' is value contained in the cell located at
            // (row, column)

            final Color selectedColor = new Color(204, 204, 255);
            // Colors for odd rows and for selected rows; they are rebuilt on every call.
            final Color veryLightGray = new Color(225, 225, 225);

            // The default renderer sets the text, font and focus border first; only the background
            // is changed afterwards.
            Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // row is the view index, so stripes stay alternating after sorting: even rows white,
            // odd rows light gray, and any selected row is light blue.
            if (row % 2 == 0) {
                renderer.setBackground(isSelected ? selectedColor : Color.white);
            } else {
                renderer.setBackground(isSelected ? selectedColor : veryLightGray);
            }
            return renderer;
        }
    }

    /**
     * Keeps the trimmed text before the first colon; for example "Temp: 0.00" becomes "Temp", and
     * a string with no colon is only trimmed.
     */
    public String handleHistString(String histString) {
        String destStr = histString.trim();
        String[] formatStr = destStr.split(":");
        // Keep only the text before the format specifier.
        destStr = formatStr[0];
        return destStr;
    }

    /**
     * Formats the raw float text using the part of histString after the first colon; without a
     * colon the value passes through unchanged. Decimal places are counted after the dot, capped
     * at 5, and rounded half up. Examples: "Temp:0.00" with 12.345 gives "12.35"; "Load:0.0%" with
     * 45.67 gives "45.7%"; "Count:0" with 7.5 gives "8".
     */
    public String handleHistValue(String histValue, String histString) {
        String destValue;
        String fStr;
        int roundingMode;

        fStr = histString;
        fStr = fStr.trim();
        String[] formatStr = fStr.split(":");

        if (formatStr.length > 1) {

            // new BigDecimal of a double takes its exact binary value, for example 12.345f widened
            // is 12.34500026..., so rounding acts on that exact value.
            double fSource = Float.valueOf(histValue);
            roundingMode = BigDecimal.ROUND_HALF_UP;
            BigDecimal bd = new BigDecimal(fSource);

            // A format with no percent sign counts every character after the dot as a decimal
            // place.
            if (formatStr[1].indexOf("%") == -1) {
                String secFormatStr[] = formatStr[1].split("\\.");
                if (secFormatStr.length > 1) {
                    int len = secFormatStr[1].length();
                    // For example "0.0000000" has 7 places, which is cut to 5.
                    if (len >= 5) {
                        len = 5;        //the maximum length of scale is 5
                    }
                    bd = bd.setScale(len, roundingMode);
                    destValue = bd.toString();

                } else {
                    // A format with no dot rounds to a whole number.
                    bd = bd.setScale(0, roundingMode);
                    destValue = bd.toString();
                }

            } else {
                String secFormatStr[] = formatStr[1].split("\\.");
                if (secFormatStr.length > 1) {
                    // The minus one leaves out the trailing "%", so "0.00%" gives "00%" minus one,
                    // which is 2 decimal places.
                    int len = secFormatStr[1].length() - 1;
                    if (len >= 5) {
                        len = 5;     //the maximum length of scale is 5
                    }
                    bd = bd.setScale(len, roundingMode);
                    // The percent sign is appended to the rounded number, so the history value
                    // sort has to strip it again.
                    destValue = bd.toString() + "%";
                } else {
                    bd = bd.setScale(0, roundingMode);
                    destValue = bd.toString() + "%";
                }
            }
        } else {
            destValue = histValue;
        }
        return destValue;
    }


    /**
     * Compares history rows by the selected sort column.
     */
    class HistDataComparator implements Comparator<RowData> {
        /**
         * Copied from the model when sortData builds the comparator, so later changes to the model
         * do not affect a sort in progress.
         */
        protected int sortCol;
        protected boolean sortAsc;

        public HistDataComparator(int sortCol, boolean sortAsc) {
            this.sortCol = sortCol;
            this.sortAsc = sortAsc;
        }

        /**
         * Pairs that are not both history rows compare as equal.
         */
        public int compare(RowData o1, RowData o2) {
            int result = 0;
            if (o1 instanceof HistRowData && o2 instanceof HistRowData) {
                HistRowData d1 = (HistRowData) o1;
                HistRowData d2 = (HistRowData) o2;
                switch (sortCol) {
                    case 0:
                        String date1 = d1.getDateTime();
                        String date2 = d2.getDateTime();
                        // Lexical order over Timestamp.toString text, which matches time order.
                        result = date1.compareTo(date2);
                        break;
                    case 1:
                        String acr1 = d1.getAcronym();
                        String acr2 = d2.getAcronym();
                        result = acr1.compareTo(acr2);
                        break;
                    case 2:
                        String str1 = d1.getHistString();
                        String str2 = d2.getHistString();
                        result = str1.compareTo(str2);
                        break;
                    case 3:
                        String valStr1 = d1.getHistValue();
                        String valStr2 = d2.getHistValue();
                        // Strips the "%" added by handleHistValue before parsing, so "45.7%"
                        // compares as 45.7 and the values sort numerically rather than as text.
                        if (valStr1.indexOf("%") != -1) {
                            valStr1 = valStr1.substring(0, valStr1.length() - 1);
                        }
                        if (valStr2.indexOf("%") != -1) {
                            valStr2 = valStr2.substring(0, valStr2.length() - 1);
                        }
                        float val1 = Float.valueOf(valStr1);
                        float val2 = Float.valueOf(valStr2);
                        if (val1 > val2) {
                            result = 1;
                        } else if (val1 < val2) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                        break;
                }

                // Descending order is ascending negated, for every column.
                if (!sortAsc) {
                    result = -result;
                }
                return result;
            }
            return 0;
        }

        /**
         * Two comparators are equal when they sort the same column in the same direction, and
         * hashCode uses the same two fields.
         */
        public boolean equals(Object obj) {
            if (obj instanceof HistDataComparator) {
                HistDataComparator compObj = (HistDataComparator) obj;
                return (compObj.sortCol == sortCol) && (compObj.sortAsc == sortAsc);
            }
            return false;
        }

        public int hashCode() {
            int hash = 7;
            hash = 19 * hash + this.sortCol;
            hash = 19 * hash + (this.sortAsc ? 1 : 0);
            return hash;
        }
    }

    /**
     * Same structure as HistDataComparator, with cases for all 8 alarm columns.
     */
    class AlarmDataComparator implements Comparator<RowData> {
        protected int sortCol;
        protected boolean sortAsc;

        public AlarmDataComparator(int sortCol, boolean sortAsc) {
            this.sortCol = sortCol;
            this.sortAsc = sortAsc;
        }

        public int compare(RowData o1, RowData o2) {
            int result = 0;
            // Pairs that are not both alarm rows compare as equal.
            if (o1 instanceof AlarmRowData && o2 instanceof AlarmRowData) {
                AlarmRowData d1 = (AlarmRowData) o1;
                AlarmRowData d2 = (AlarmRowData) o2;
                switch (sortCol) {
                    case 0:
                        String date1 = d1.getAlarmDateTime();
                        String date2 = d2.getAlarmDateTime();
                        result = date1.compareTo(date2);
                        break;
                    case 1:
                        String acr1 = d1.getReporterAcronym();
                        String acr2 = d2.getReporterAcronym();
                        result = acr1.compareTo(acr2);
                        break;
                    case 2:
                        String str1 = d1.getAlarmString();
                        String str2 = d2.getAlarmString();
                        result = str1.compareTo(str2);
                        break;
                    // The two count columns compare as numbers; the other columns compare as
                    // strings.
                    case 3:
                        int trig1 = d1.getNumTriggers();
                        int trig2 = d2.getNumTriggers();
                        if (trig1 > trig2) {
                            result = 1;
                        } else if (trig1 < trig2) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                        break;
                    case 4:
                        int numNotifications1 = d1.getNumNotifications();
                        int numNotifications2 = d2.getNumNotifications();
                        if (numNotifications1 > numNotifications2) {
                            result = 1;
                        } else if (numNotifications1 < numNotifications2) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                        break;
                    case 5:
                        String ackUser1 = d1.getAckUser();
                        String ackUser2 = d2.getAckUser();
                        // Plain string order, so the instance in parentheses sorts as text: "acr
                        // (10)" comes before "acr (9)" because '1' is less than '9'.
                        result = ackUser1.compareTo(ackUser2);
                        break;
                    case 6:
                        String ackDateTime1 = d1.getAckDateTime();
                        String ackDateTime2 = d2.getAckDateTime();
                        // Never-acknowledged alarms have an empty date, which sorts before every
                        // acknowledged one in ascending order.
                        result = ackDateTime1.compareTo(ackDateTime2);
                        break;
                    case 7:
                        String cascadeAcronym1 = d1.getCascadeAcronym();
                        String cascadeAcronym2 = d2.getCascadeAcronym();
                        // Empty cascade acronyms, for alarms without a cascade, sort first in
                        // ascending order.
                        result = cascadeAcronym1.compareTo(cascadeAcronym2);
                        break;
                }

                if (!sortAsc) {
                    result = -result;
                }
                return result;
            }
            return 0;
        }

        public boolean equals(Object obj) {
            if (obj instanceof AlarmDataComparator) {
                AlarmDataComparator compObj = (AlarmDataComparator) obj;
                return (compObj.sortCol == sortCol) && (compObj.sortAsc == sortAsc);
            }
            return false;
        }

        /**
         * Multiplier 17 where the history comparator uses 19; either keeps equal comparators at
         * equal hashes.
         */
        public int hashCode() {
            int hash = 7;
            hash = 17 * hash + this.sortCol;
            hash = 17 * hash + (this.sortAsc ? 1 : 0);
            return hash;
        }
    }
}
