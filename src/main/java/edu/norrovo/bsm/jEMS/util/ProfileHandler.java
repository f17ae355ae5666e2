package edu.norrovo.bsm.jEMS.util;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * This class is used to load the profile objects of a user into the objects table.
 * 
 */
public class ProfileHandler {
    private static final Logger log = Logger.getLogger(ProfileHandler.class.getName());
    static {
        // The logging level is read from user settings once, when the class loads.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    private static final ResourceBundle language = ResourceBundle.getBundle(
            "edu/norrovo/bsm/jEMS/util/ProfileHandler");
    /**
     * groupRowCount is not read in this class.
     */
    int groupRowCount = 0;
    Connection conn = null;
    public boolean gotProfiles;

    /**
     *
     * Creates a new instance of ProfileHandler.
     *
     */
    public ProfileHandler() {
        try {
            // If either exception is caught, conn stays null, and a later getProfiles call loads
            // nothing.
            conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
        } catch (ProfilesConnectionException e) {
            log.error("ProfilesConnectionException caught", e.getCause());
            JOptionPane.showMessageDialog(
                    null,
                    language.getString("Unable_to_get_Profiles,_Troubleshoot"),
                    language.getString("Unable_to_get_profiles"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (DBException ex) {
            log.error("DBException caught", ex.getCause());
            JOptionPane.showMessageDialog(
                    null,
                    ex.getMessage(),
                    language.getString("Database_Problem"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * 
     * Queries the profile objects associated with the user ID passed in and inserts them into the
     * objects table. The connection is closed afterwards.
     * 
     * @param userObjID is the Emcs Object ID associated with this user.
     * 
     */
    public void getProfiles(EmcsObjectID userObjID) {
        // Only the top part of the user's object ID is passed to the profile query.
        String query = SQLFormatterManager.instance().createProfileQuery(userObjID.getObjIdTop());
        ResultSet rs = null;
        gotProfiles = false;
        if (this.conn == null) {
            log.error("No database connection, profiles not loaded");
            return;
        }
        try {
            Statement stmt = this.conn.createStatement();
            rs = stmt.executeQuery(query);
            // Rows go straight from the result set into the shared objects table, and the cursor
            // is read before it is closed.
            ObjectsTable.instance().insertEmcsObjects(rs);
            rs.close();
            stmt.close();
            // The connection is closed after one use, so a second call on the same instance will
            // fail with an SQLException. On an SQLException, the statement, result set and
            // connection are not closed.
            conn.close();
            gotProfiles = true;
        } catch (SQLException ex) {
            log.error("SQLException caught", ex);
        }
    }
}
