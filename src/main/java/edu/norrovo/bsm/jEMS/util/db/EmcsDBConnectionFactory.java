/*
 * Opens JDBC connections to a named database through an SSH local port forward. getDBConnection
 * reads shell and database credentials from the Session singleton and the tunnel server address
 * and port from UserSettings, and gets a local port from SQLTunnelFactory. It then points the JDBC
 * URL at localhost on that port. getMainDBConnection and getArchiveDBConnection fix the database
 * name to the session's database host and keep the last connection each produced in static fields.
 * close() later closes those two connections.
 */
package edu.norrovo.bsm.jEMS.util.db;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.Util;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.util.UserSettings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EmcsDBConnectionFactory {

    private static final Logger log = Logger.getLogger(EmcsDBConnectionFactory.class.getName());

    static {
        // Runs once at class load; Level.toLevel maps a setting it cannot parse to DEBUG.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Created lazily by instance(); the connections below are static, so they are shared across
     * all callers, not held per instance.
     */
    static EmcsDBConnectionFactory instance = null;
    /**
     * Last connection returned by getMainDBConnection; each call replaces it, and only the latest
     * one is closed by close().
     */
    private static Connection mainConnection;
    private static Connection archiveConnection;

    private EmcsDBConnectionFactory() {
    }

    public static EmcsDBConnectionFactory instance() {
        if (instance == null) {
            instance = new EmcsDBConnectionFactory();
        }
        return instance;
    }

    /**
     * Opens a new connection to the given database through an SSH tunnel,
     * retrying up to 10 times.
     */
    public Connection getDBConnection(String dbHostName, String dbName) throws ProfilesConnectionException, DBException {
        int i = 0;
        boolean done = false;
        String shellUser = edu.norrovo.bsm.common.comm.Session.instance().getShellUserName();
        String shellPass = edu.norrovo.bsm.common.comm.Session.instance().getShellPassword();
        String dbHost = edu.norrovo.bsm.common.comm.Session.instance().getDbHostName();
        String dbUser = edu.norrovo.bsm.common.comm.Session.instance().getDbUserName();
        String dbPass = edu.norrovo.bsm.common.comm.Session.instance().getDbPassword();
        String appHostAddress = UserSettings.instance().getUserSetting(UserSettings.SettingItem.APP_HOST_ADDRESS);
        // A non-numeric port setting fails here with NumberFormatException, before any tunnel
        // work.
        int profilesPortNumber = Integer.parseInt(UserSettings.instance().getUserSetting(UserSettings.SettingItem.PROFILES_PORT_NUMBER));

        Connection dbConnection = null;
        // Throws ProfilesConnectionException if a tunnel factory already exists for the same
        // server address and port but with different shell credentials or database host; a
        // different server address or port builds a fresh factory.
        SQLTunnelFactory sqlTunnel = SQLTunnelFactory.instance(shellUser, shellPass, dbHost, appHostAddress, profilesPortNumber);
        // The tunnel target is dbHostName, while dbHost from the session only feeds the factory's
        // credential check; a host that already has a live tunnel gets its cached port back.
        int portNumber = sqlTunnel.getTunnel(dbHostName, appHostAddress, profilesPortNumber);
        if (portNumber < 0) {
            throw new ProfilesConnectionException("portNumber < 0");
        }
        // For example, with local port 54171 and dbName GREEDO the URL ends in
        // "localhost:54171/GREEDO", whatever prefix the formatter supplies.
        String url = SQLFormatterManager.instance().getJDBCPrefix() + "localhost:" + portNumber + "/" + dbName;
        try {
            // Loading the driver class lets it register with DriverManager; each of the three
            // reflective failures is wrapped in a DBException with its own message.
            Class.forName(SQLFormatterManager.instance().getJDBCDriver()).newInstance();
        } catch (InstantiationException ex) {
            throw new DBException("SQL Driver Instantiation exception thrown " + ex.getMessage(), ex);
        } catch (ClassNotFoundException ex) {
            throw new DBException("SQL Driver Class not found " + ex.getMessage(), ex);
        } catch (IllegalAccessException ex) {
            throw new DBException("SQL Driver Illegal access exception thrown " + ex.getMessage(), ex);
        }

        // Trace: i goes 0→1 on the first test, so attempts run with i = 1..10 and at most ten
        // connects are tried.
        while (done == false && i++ < 10) {
            try {
                dbConnection = DriverManager.getConnection(url, dbUser, dbPass);
                done = true;
            } catch (SQLException ex) {
                // Only the tenth failed attempt throws; earlier failures pause with
                // Util.sleep(100) and loop again.
                if (i >= 10) {
                    throw new DBException("SQL Database connection failed to be created. Please verify that database server is running. " + ex.getMessage(), ex);
                } else {
                    Util.sleep(100);
                }
            }
        }
        // Non-null here, because the loop ends only on a successful connect or by throwing.
        return dbConnection;
    }

    /**
     * A new connection for the caller, who closes it; the one handed out before stays with its user.
     */
    public Connection getMainDBConnection() throws ProfilesConnectionException, DBException {
        String dbHost = edu.norrovo.bsm.common.comm.Session.instance().getDbHostName();
        // The previous mainConnection is overwritten without being closed.
        mainConnection = getDBConnection(dbHost, "GREEDO");
        return mainConnection;
    }

    public Connection getArchiveDBConnection() throws ProfilesConnectionException, DBException {
        String dbHost = edu.norrovo.bsm.common.comm.Session.instance().getDbHostName();
        // Same path as the main connection, but against the ARCHIVE_DB database and stored in
        // archiveConnection.
        archiveConnection = getDBConnection(dbHost, "ARCHIVE_DB");
        return archiveConnection;
    }

    public void close()
    {
        // The fields are not reset after closing, so a later call closes the same Connection
        // objects again.
        try{
            if (mainConnection != null)
                mainConnection.close();
            if(archiveConnection != null)
                archiveConnection.close();
        }catch (SQLException ex) {
            log.error("SQLException caught", ex.getCause());
        }
    }

}
