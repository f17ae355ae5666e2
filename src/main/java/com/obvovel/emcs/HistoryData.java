/*
 * Holds one archived history row: its timestamp, a text value, a numeric value, and two three-part
 * object IDs, one for the history object and one for the reporting object. The ResultSet
 * constructor fills these fields from the current row by column name, and the acronym getters
 * resolve the stored IDs to display names through ObjectsTable.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HistoryData {

    private static final Logger log = Logger.getLogger(HW.class.getName());
    private Timestamp histDateTime;
    private EmcsObjectID historyObjectID;
    private EmcsObjectID reportingObjectID;
    private String string;
    private double value;

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Leaves all fields unset; callers fill them through the setters.
     */
    public HistoryData() {
    }

    public HistoryData(ResultSet rs) throws SQLException {
        //set all fields by using the ResultSet passed
        this.setHistDateTime(rs.getTimestamp("HIST_DATE_TIME"));
        this.setString(rs.getString("HIST_STRING"));
        // HIST_VALUE is read as a float and widened to double, so the stored value keeps only
        // float precision, and SQL NULL reads as 0.
        this.setValue(rs.getFloat("HIST_VALUE"));

        // Each ID is a fresh EmcsObjectID, so the two fields never share an instance, and a SQL
        // NULL in any of these int columns becomes 0.
        EmcsObjectID id = new EmcsObjectID();
        id.setObjIdTop(rs.getInt("REPORTING_OBJ_ID_TOP"));
        id.setObjIdMiddle(rs.getInt("REPORTING_OBJ_ID_MIDDLE"));
        id.setObjIdBottom(rs.getInt("REPORTING_OBJ_ID_BOTTOM"));
        this.setReportingObjectID(id);

        id = new EmcsObjectID();
        id.setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        id.setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        id.setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));
        this.setHistoryObjectID(id);
    }

    /**
     * Gets the acronym from the history object id.
     *
     * @return history acronym
     */
    public String getAcronym() {
        log.info("Calling getAcronym");
        // Returns the empty string when reportingObjectID is null or when the lookup finds no
        // object.
        String result = "";
        if (this.reportingObjectID != null) {
            EmcsObject tempObject = ObjectsTable.lookup(this.historyObjectID, true);
            if (tempObject != null) {
                result = tempObject.getEmcsAcronym().toString();
            }
        }
        return result;
    }

    /**
     * Gets the acronym from the reporting object id.
     *
     * @return reporting acronym
     */
    public String getReportingAcronym() {
        log.info("Calling getReportingAcronym");
        // Same empty-string fallback, with the lookup keyed on reportingObjectID.
        String result = "";
        if (this.reportingObjectID != null) {
            EmcsObject tempObject = ObjectsTable.lookup(this.reportingObjectID, true);
            if (tempObject != null) {
                result = tempObject.getEmcsAcronym().toString();
            }
        }
        return result;
    }

    /**
     * @return the histDateTime
     */
    public Timestamp getHistDateTime() {
        log.info("Calling getHistDateTime");
        return histDateTime;
    }

    /**
     * @param histDateTime the histDateTime to set
     */
    public final void setHistDateTime(Timestamp histDateTime) {
        // The setters are final because the constructor calls them, so a subclass cannot override
        // them and act on a partly built object.
        log.info("Calling getHistDateTime");
        this.histDateTime = histDateTime;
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
     * @param string the string to set
     */
    public final void setString(String string) {
        log.info("Calling setString");
        this.string = string;
    }

    /**
     * @return the value
     */
    public double getValue() {
        log.info("Calling getValue");
        return value;
    }

    /**
     * @param value the value to set
     */
    public final void setValue(double value) {
        log.info("Calling setValue");
        this.value = value;
    }

    /**
     * @return the historyObjectID
     */
    public EmcsObjectID getHistoryObjectID() {
        log.info("Calling getHistoryObjectID");
        return historyObjectID;
    }

    /**
     * @param historyObjectID the historyObjectID to set
     */
    public final void setHistoryObjectID(EmcsObjectID historyObjectID) {
        log.info("Calling setHistoryObjectID");
        this.historyObjectID = historyObjectID;
    }
}
