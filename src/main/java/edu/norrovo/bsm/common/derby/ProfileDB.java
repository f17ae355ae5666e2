/*
 * Keeps a per-site embedded Apache Derby database as a local copy of the profile. The copy holds
 * object rows keyed by a three-part ID, attribute and constant name tables, hardware type and
 * online flags, one default graphic, FC timezones and a one-row last-update stamp. A single shared
 * instance opens the database when it is built. If that connection fails, it creates the database,
 * enables built-in authentication, and builds the tables, indexes and the tutMatch SQL function.
 * Bulk loaders copy rows from a caller's ResultSet inside one transaction, bracketed by
 * setAutoCommit(false) and commit, while lookups turn rows back into EmcsObject values. Searches
 * rewrite user '*' wildcards as regular expressions that tutMatch applies; most methods log an
 * SQLException and return a default value instead of throwing.
 */
package edu.norrovo.bsm.common.derby;

import com.obvovel.emcs.EmcsObjectCache;
import com.obvovel.util.Util;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.ProfileFrame;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Creates and access the profile database
 * 
 */

public class ProfileDB {

  /**
   * Class-wide logger; its level is taken once, when the class loads, from the user's logging
   * setting.
   */
  private static final Logger log = Logger.getLogger(ProfileDB.class.getName());
  static {
    // Level.toLevel falls back to DEBUG when the stored setting is not a recognised level name, so
    // a blank or misspelled setting gives verbose logging rather than an error.
    log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
  }
  /**
   * Localised message bundle; here it only supplies the text shown when the database cannot be
   * opened or created.
   */
  private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/common/derby/ProfileDB");
  /**
   * JDBC URL of the profile database, fixed in the constructor; each connect attempt appends
   * either the credentials or the create attribute to it.
   */
  private final String connURL;
  // Connection to the embedded profile database.
  private Connection conn = null;
  /**
   * Shared instance: set on the first instance() call and replaced on every reinstance() call;
   * both methods synchronize on the class.
   */
  private static ProfileDB instance = null;
  /**
   * Site directory ending in a file separator; it holds both the profileDB database directory and
   * derby.log.
   */
  private final String dbPath;
  
  /**
   * The user name here must match the derby.user entry and the fullAccessUsers list that
   * turnOnBuiltInUsers writes into a new database, or later connections to that database are
   * refused.
   */
  private final String profiledbuser = "emcs";
  /**
   * Password sent on every normal connect; it has to equal the value turnOnBuiltInUsers stores for
   * the same user.
   */
  private final String profiledbpass = "CHANGE_ME";
  
  /**
   * Static access method for class
   * 
   * @return instance of ProfileDB
   */
  public static synchronized ProfileDB instance() {
    // Lazy creation; because the method is synchronized, two threads calling it at the same time
    // still build only one instance and open only one connection.
    if (instance == null) {
      instance = new ProfileDB();
    }
    return instance;
  }

  /**
   * Re-create the profile database instance.
   * @return new instance of the profile database
   */
  public static synchronized ProfileDB reinstance() {
    // Always builds a new object, which reads the currently selected site name again, so the
    // returned instance may point at a different site directory than the one it replaces.
    instance = new ProfileDB();
    return instance;
  }
  
  /**
   * Works out the site path, sets Derby system properties, loads the embedded driver and connects;
   * when the connection fails it creates the database and its tables on the spot.
   */
  private ProfileDB() {
    // Create the profile database
    Properties props = System.getProperties();
    // The database location follows the selected site, so each site gets its own separate profile
    // database.
    String siteName = UserSettings.instance().getSelectedSiteName();
    // Result has the form filePath + "sites" + separator + the site name passed through
    // Util.shrinkWith with "_" + separator.
    dbPath = UserSettings.filePath + "sites" + File.separator +
      Util.shrinkWith(siteName, "_") + File.separator;
    // These are JVM-wide system properties, so they apply to the whole embedded Derby engine in
    // this process; they are set before the driver class is loaded below so the engine can see
    // them when it starts.
    props.put("derby.storage.pageSize", "8192");
    props.put("derby.stream.error.file", dbPath + "derby.log");
    // e.g. with dbPath ".../sites/Main_Site/" the URL becomes
    // "jdbc:derby:.../sites/Main_Site/profileDB".
    connURL = "jdbc:derby:" + dbPath + "profileDB";
    System.out.println("profiledb create at " + connURL);
    try {
      // Loading the class registers the embedded driver with DriverManager; a failure here is only
      // logged, and the getConnection call below then fails.
      Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
    } catch (ClassNotFoundException ex) {
      log.error("ClassNotFoundException caught", ex.getCause());
    }
    try {
      // if the database does not exist, this throws and the database is created below
      conn = DriverManager.getConnection(connURL + ";" + "user=" + profiledbuser + ";password=" + profiledbpass + ""); 
    } catch (SQLException ex) {
      // Any SQLException at all, not only a missing database, leads to the create path below.
      log.error("SQLException caught. Derby DB may have been manually deleted, try to recreate", ex.getCause());
      // createProfileDB must run first because it assigns conn, which every create call in
      // createProfileTables then uses.
      createProfileDB();
      createProfileTables();
      // reload profiles, unless a profile frame is already open (getInstance gives null then)
      java.util.Optional.ofNullable(ProfileFrame.getInstance()).ifPresent(ProfileFrame::getProfiles);
    }
  }

  /**
   * Drop and recreate the indexes on the EMCSOBJECTS table
   *
   */
  public void dropIndexEMCSOBJECTS() {
    // Each DROP and CREATE runs in its own statement and its own try, so a missing index only logs
    // and the remaining steps still run. All four drops come before the four creates because an
    // index name cannot be created while it still exists. Unquoted SQL identifiers are
    // case-insensitive, so "BuildingIndex" here names the same index as "BUILDINGINDEX" below.
    log.info("Calling dropIndexEMCSOBJECTS");
    StringBuffer sb = new StringBuffer(); // query string builder
    
    // drop the index
    sb.append("DROP INDEX BuildingIndex");
    // The finally block closes the statement even when execute throws; the outer catch then logs
    // the failure and the method moves on to the next index.
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    // drop the index
    sb = new StringBuffer();
    sb.append("DROP INDEX SystemIndex");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    // drop the index
    sb = new StringBuffer();
    sb.append("DROP INDEX SubSystemIndex");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    // drop the index
    sb = new StringBuffer();
    sb.append("DROP INDEX ObjectIndex");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    
    // recreate indexes
    sb = new StringBuffer();
    // These four definitions match the ones createEmcsObjectsTable makes, so rebuilding leaves the
    // table indexed exactly as a freshly created one.
    sb.append("CREATE INDEX BUILDINGINDEX ON EMCSOBJECTS(BLDG)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    // recreate indexes
    sb = new StringBuffer();
    sb.append("CREATE INDEX SYSTEMINDEX ON EMCSOBJECTS(SYSTEM)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    // recreate indexes
    sb = new StringBuffer();
    sb.append("CREATE INDEX SUBSYSTEMINDEX ON EMCSOBJECTS(SUBSYSTEM)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    // recreate indexes
    sb = new StringBuffer();
    sb.append("CREATE INDEX OBJECTINDEX ON EMCSOBJECTS(OBJECT)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }
  
  /**
   * Opens the database with create=true and only a user name, before any authentication properties
   * exist in it; turnOnBuiltInUsers then stores them for later connections. Failure to open or
   * create the database is treated as fatal: an error dialog is shown and the application is told
   * to exit with -2.
   */
  private void createProfileDB() {
    log.info("Calling createProfileDB");
    try {
      conn = DriverManager.getConnection(connURL + ";" + "create=true" + ";" +
        "user=" + profiledbuser + "");
      turnOnBuiltInUsers(conn);
    } catch (SQLException ex1) {
      log.error("SQLException caught. Another instance of Digi-SFT may be running", ex1.getCause());
      ErrorDialog.showErrorMessage(language.getString("Multiple_Instances_Error"));
      JemsMDI.exit(-2);
    }
  }

  /** 
   * Enable authentication and turn on the BuiltInUsers feature so that privileges are tracked in addition to login authentication. 
   * @param conn The opened connection to the database.
   */
  public void turnOnBuiltInUsers(Connection conn) throws java.sql.SQLException
  {
   // One statement runs every property call in turn; an SQLException from any step propagates to
   // createProfileDB, which then takes its fatal-error path.
   java.sql.Statement statement = conn.createStatement();

   //set authentication=true
   statement.executeUpdate("CALL SYSCS_UTIL." +
"SYSCS_SET_DATABASE_PROPERTY('derby.connection.requireAuthentication', " +
"'true')");

   // The property is read back, but the result set is only advanced and its value is never
   // checked.
   java.sql.ResultSet rs =
                statement.executeQuery("VALUES SYSCS_UTIL." +
                "SYSCS_GET_DATABASE_PROPERTY('derby.connection.requireAuthentication')");
   rs.next();

   //set authentication.provider=BUILT-IN
   statement.executeUpdate("CALL SYSCS_UTIL." +
"SYSCS_SET_DATABASE_PROPERTY('derby.authentication.provider', " +
"'BUILTIN')");

  //set credentials of the dbo
  statement.executeUpdate("CALL SYSCS_UTIL." +
"SYSCS_SET_DATABASE_PROPERTY('derby.user.emcs', " +
"'CHANGE_ME')");

//Set defaultConnectionMode to noAccess
statement.executeUpdate("CALL SYSCS_UTIL." +
 "SYSCS_SET_DATABASE_PROPERTY('derby.database.defaultConnectionMode', 'noAccess')");
// With noAccess as the default mode, only the users named in fullAccessUsers, set next, can still
// connect.
rs = statement.executeQuery("VALUES SYSCS_UTIL." +
  "SYSCS_GET_DATABASE_PROPERTY('derby.database.defaultConnectionMode')");
rs.next();

 //Make sure DB is still accessible by its owner
statement.executeUpdate("CALL SYSCS_UTIL." +
 "SYSCS_SET_DATABASE_PROPERTY('derby.database.fullAccessUsers', 'sa,emcs')");
// This list has to include profiledbuser; without it the database would reject its own owner on
// the next connection.
rs = statement.executeQuery("VALUES SYSCS_UTIL." +
  "SYSCS_GET_DATABASE_PROPERTY('derby.database.fullAccessUsers')");
rs.next();

//Turn off propertiesOnly
statement.executeUpdate("CALL SYSCS_UTIL." +
 "SYSCS_SET_DATABASE_PROPERTY('derby.database.propertiesOnly', 'false')");

 // Database properties stored through SYSCS_SET_DATABASE_PROPERTY persist inside the database, so
 // this setup runs once, when the database is created.
 statement.close();
 } // end turnOnBuiltInUsers


  /**
   * Defines 17 columns whose order is what insertEmcsObjects binds by position, so adding or
   * reordering a column means changing its 17-placeholder template as well. The composite primary
   * key on the three ID parts makes a second insert of the same ID fail. Each of the four acronym
   * columns gets its own index.
   */
  private void createEmcsObjectsTable() {
    log.info("Calling createEmcsObjectsTable");
    StringBuffer sb = new StringBuffer(); // query string builder
    sb.append("CREATE TABLE EMCSOBJECTS (").append("OBJ_ID_TOP INT NOT NULL, ");
    sb.append("OBJ_ID_MIDDLE INT NOT NULL, ").append("OBJ_ID_BOTTOM INT NOT NULL, ");
    sb.append("OBJ_TYPE INT NOT NULL, ").append("BLDG VARCHAR(16), ");
    sb.append("SYSTEM VARCHAR(16), ").append("SUBSYSTEM VARCHAR(16), "); 
    sb.append("OBJECT VARCHAR(16), ").append("EU_PRIMARY INT DEFAULT 0, ");
    sb.append("EU_SECONDARY INT DEFAULT 0, ").append("DISPLAY_PRIORITY INT DEFAULT 0, ");
    sb.append("DISPLAY_SEQUENCE INT DEFAULT 0, ").append("DISPLAY_FORMAT VARCHAR(16), ");
    sb.append("SCHEDULE_TYPE INT DEFAULT 0, ").append("IS_CBK_LIB INT DEFAULT 0, "); 
    // 32672 is Derby's largest allowed VARCHAR length, so BIOGRAPHY holds as much text as a
    // VARCHAR column can.
    sb.append("TREND_INTERVAL INT DEFAULT 1, ").append("BIOGRAPHY VARCHAR(32672), ");
    sb.append(" PRIMARY KEY (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM))");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    // If CREATE TABLE failed above, each of these CREATE INDEX statements fails too and is only
    // logged.
    sb = new StringBuffer();
    sb.append("CREATE INDEX BUILDINGINDEX ON EMCSOBJECTS(BLDG)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    sb = new StringBuffer();
    sb.append("CREATE INDEX SYSTEMINDEX ON EMCSOBJECTS(SYSTEM)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    sb = new StringBuffer();
    sb.append("CREATE INDEX SUBSYSTEMINDEX ON EMCSOBJECTS(SUBSYSTEM)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    sb = new StringBuffer();
    sb.append("CREATE INDEX OBJECTINDEX ON EMCSOBJECTS(OBJECT)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
  }

  /**
   * CONSTANT_NUM is the primary key, so while loading, a second row with the same number fails on
   * its own and is logged by insertConstants.
   */
  private void createConstantsTable() {
    log.info("Calling createConstantsTable");
    StringBuffer sb = new StringBuffer(); // query string builder
    sb.append("CREATE TABLE CONSTANTS (").append("CONSTANT_NUM INT NOT NULL, ");
    sb.append("CONSTANT_NAME VARCHAR(128), ").append("CONSTANT_DESC VARCHAR(255), ");
    sb.append("PRIMARY KEY (CONSTANT_NUM))");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    sb = new StringBuffer();
    // Indexes the name column that reverseConstantLookup and the regex lookups filter on.
    sb.append("CREATE INDEX ConstatNameIndex ON CONSTANTS(CONSTANT_NAME)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
  }

  /**
   * The key is the pair (number, name), so one number may be stored with several names; getAttName
   * and getAttDesc then return whichever row the query yields first.
   */
  private void createAttributesTable() {
    log.info("Calling createAttributesTable");
    StringBuffer sb = new StringBuffer(); // query string builder
    sb.append("CREATE TABLE ATTRIBUTES (").append("ATTRIBUTE_NUM INT NOT NULL, ");
    sb.append("ATTRIBUTE_NAME VARCHAR(128), ").append("ATTRIBUTE_DESC VARCHAR(255), ");
    sb.append("PRIMARY KEY (ATTRIBUTE_NUM, ATTRIBUTE_NAME))");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    sb = new StringBuffer();
    sb.append("CREATE INDEX AttNameIndex ON ATTRIBUTES(ATTRIBUTE_NAME)");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
  }


  /**
   * LOCAL_MODIFIED starts at 0; setLastUpdateTime empties the table before each insert, so
   * isUpdateNeeded normally finds exactly one row.
   */
  private void createLastUpdateTimeTable() {
    log.info("Calling createLastUpdateTimeTable");
    StringBuffer sb = new StringBuffer(); // query string builder
    sb.append("CREATE TABLE LAST_UPDATE_TIME (").append("DATE VARCHAR(128), ");
    sb.append("TIME VARCHAR(128), ").append("USEDBY VARCHAR(128), ").append("LOCAL_MODIFIED INT DEFAULT 0) ");
    // we are not setting this to PRIMARY KEY because we only hold one DATE/TIME KEY pair
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
  }

  /**
   * There is no key here, so repeated OBJ_ID_TOP values can be stored; getFcTimezone reads only
   * the first row it gets back.
   */
  private void createFCDetailTable() {
    log.info("Calling createFCDetailTable");
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE FC_DETAIL (").append("OBJ_ID_TOP INT NOT NULL, ");
    sb.append("TIMEZONE VARCHAR(32) ) ");
    
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Keyed like EMCSOBJECTS by the three ID parts; IS_ONLINE stores 1 for online and 0 otherwise. A
   * repeated key on insert raises SQLState 23505, which insertHWType turns into an update.
   */
  private void createHWTypeTable() {
    log.info("Calling createHWTypeTable");
    StringBuffer sb = new StringBuffer(); // query string builder
    sb.append("CREATE TABLE HW_TYPE (").append("OBJ_ID_TOP INT NOT NULL, ");
    sb.append("OBJ_ID_MIDDLE INT NOT NULL, ").append("OBJ_ID_BOTTOM INT NOT NULL, ");
    sb.append("HW_TYPE INT NOT NULL, ").append("IS_ONLINE INT DEFAULT 0, ");
    sb.append("PRIMARY KEY (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM))");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Removes tutMatch so createRegexFunction can define it again; if the function does not exist
   * the DROP fails and is only logged.
   */
  private void dropRegexFunction() {
    log.info("Calling dropRegexFunction");
    StringBuilder regExFunction = new StringBuilder();
    regExFunction.append("drop function tutMatch");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(regExFunction.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }
  
  /**
   * Registers tutMatch as a Derby SQL function backed by the static Java method
   * DerbyRegex.tutMatchRegexp. It takes a source string of up to 3000 characters and a pattern of
   * up to 128 characters and returns an int. Every query in this class tests the result for =1 to
   * mean a match. "no sql" declares that the Java method itself runs no SQL.
   */
  private void createRegexFunction() {
    log.info("Calling createRegexFunction");
    StringBuilder regExFunction = new StringBuilder();

    regExFunction.append("create function tutMatch(source varchar(3000), regEx varchar(128)) ");
    regExFunction.append("returns int ");
    regExFunction.append("language java ");
    regExFunction.append("parameter style java ");
    regExFunction.append("no sql ");
    regExFunction.append("external name ");
    regExFunction.append("'edu.norrovo.bsm.common.derby.DerbyRegex.tutMatchRegexp'");
    
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(regExFunction.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
  }

  /**
   * No key is defined; setDefaultGraphic deletes every row before it inserts, which keeps this
   * table at one row or none.
   */
  private void createDefaultGraphicTable() {
    log.info("Calling createDefaultGraphicTable");
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE DEFAULT_GRAPHIC (").append("OBJ_ID_TOP INT NOT NULL, ");
    sb.append("OBJ_ID_MIDDLE INT NOT NULL, ").append("OBJ_ID_BOTTOM INT NOT NULL, ");
    sb.append("BLDG VARCHAR(16), ").append("SYSTEM VARCHAR(16), ");
    sb.append("SUBSYSTEM VARCHAR(16), ").append("OBJECT VARCHAR(16))");
    
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Replaces the stored default: first every row is deleted, then one row is inserted. Under
   * auto-commit these are two separate transactions, so if the insert fails the table is left
   * empty and getDefaultGraphic falls back to the first graphic object in acronym order.
   */
  public void setDefaultGraphic(EmcsObject newDefault) {
    log.info("Calling setDefaultGraphic");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute("DELETE FROM DEFAULT_GRAPHIC");
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    // Values go in table column order: the three ID parts, then building, system, subsystem and
    // object.
    String insertTemplate = "INSERT INTO DEFAULT_GRAPHIC VALUES(?, ?, ?, ?, ?, ?, ?)";
    try {
      PreparedStatement ps = conn.prepareStatement(insertTemplate);
      try {
        ps.setInt(1, newDefault.getEmcsObjectID().getObjIdTop());
        ps.setInt(2, newDefault.getEmcsObjectID().getObjIdMiddle());
        ps.setInt(3, newDefault.getEmcsObjectID().getObjIdBottom());
        ps.setString(4, newDefault.getEmcsAcronym().getBuildingName());
        ps.setString(5, newDefault.getEmcsAcronym().getSystemName());
        ps.setString(6, newDefault.getEmcsAcronym().getSubsystemName());
        ps.setString(7, newDefault.getEmcsAcronym().getObjectName());
        ps.executeUpdate();
      } finally {
        if (ps != null) {
          ps.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Removes the stored default only when its ID matches all three parts; any other ID deletes
   * nothing and leaves the default in place.
   */
  public void deleteDefaultGraphic(EmcsObjectID id) {
    log.info("Calling deleteDefaultGraphic");
    String deleteTemplate = "DELETE FROM DEFAULT_GRAPHIC WHERE OBJ_ID_TOP=? AND OBJ_ID_MIDDLE=? AND OBJ_ID_BOTTOM=?";
    
    try {
      PreparedStatement ps = conn.prepareStatement(deleteTemplate);
      try {
        ps.setInt(1, id.getObjIdTop());
        ps.setInt(2, id.getObjIdMiddle());
        ps.setInt(3, id.getObjIdBottom());
        ps.executeUpdate();
      } finally {
        if (ps != null) {
          ps.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }
  
  /**
   * Looks first in DEFAULT_GRAPHIC, where the loop keeps the last row read. If nothing is found
   * there or that query fails, it falls back to EMCSOBJECTS. It returns null when neither source
   * gives a row. Either way, the object carries only its ID and acronym; the other fields are not
   * filled.
   */
  public EmcsObject getDefaultGraphic() {
    log.info("Calling getDefaultGraphic");
    EmcsObject obj = null;
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM DEFAULT_GRAPHIC");
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        try {
          while (rs.next()) {
            obj = new EmcsObject();
            obj.getEmcsObjectID().setObjIdTop(rs.getInt("OBJ_ID_TOP"));
            obj.getEmcsObjectID().setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
            obj.getEmcsObjectID().setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));

            obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
            obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
            obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
            obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
          }
        } finally {
          if (rs != null) {
            rs.close();
          }
        }
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
    if (obj == null) {
      sb = new StringBuilder();
      // The graphic type code is appended as a numeric literal; the sort order makes the choice
      // repeatable between calls.
      sb.append("SELECT * FROM EMCSOBJECTS WHERE OBJ_TYPE = ").append(Protocol.OBJ_GRAPHIC);
      sb.append(" ORDER BY BLDG,SYSTEM,SUBSYSTEM,OBJECT");
      
      try {
        Statement stmt = conn.createStatement();
        try {
          ResultSet rs = stmt.executeQuery(sb.toString());
          try {
            // Uses only the first row in acronym order, e.g. building "A1" is picked before "B2"
            // whatever their IDs.
            if (rs.next()) {
              obj = new EmcsObject();
              obj.getEmcsObjectID().setObjIdTop(rs.getInt("OBJ_ID_TOP"));
              obj.getEmcsObjectID().setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
              obj.getEmcsObjectID().setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));
              
              obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
              obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
              obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
              obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
            }
          } finally {
            if (rs != null) {
              rs.close();
            }
          }
        } finally {
          if (stmt != null) {
            stmt.close();
          }
        }
      } catch (SQLException ex) {
        log.error("SQLException caught", ex.getCause());
      }
    }
    return obj;
  }

  public void setLastUpdateTime(String dateString, String timeString, String usernameString) {
    log.info("Calling setLastUpdateTime");
    try {
      Statement stmt = conn.createStatement();
      try {
        // Deleting first keeps the table at one row; unless the caller has turned auto-commit off,
        // this delete is committed before the insert runs.
        stmt.execute("DELETE FROM LAST_UPDATE_TIME");
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught, server does not support update time check");
    }
    String insertTemplate = "INSERT INTO LAST_UPDATE_TIME VALUES(?, ?, ?, ?)";
    try {
      PreparedStatement ps = conn.prepareStatement(insertTemplate);
      try {
        ps.setString(1, dateString);
        ps.setString(2, timeString);
        // The name stored here is what isUpdateNeeded later compares with its currentUser
        // argument.
        ps.setString(3, Session.instance().getUserName());
        // Writing a new stamp also clears the local-modified mark, so isUpdateNeeded stops holding
        // back a refresh.
        ps.setInt(4, 0);  // not modified
        ps.executeUpdate();
      } finally {
        if (ps != null) {
          ps.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught, server does not support update time check");
    }
  }

  public void setLocalModified(boolean modified) {
    log.info("Calling setLocalModified");
    StringBuilder sb = new StringBuilder();
    // true becomes 1 and false becomes 0, the same encoding isUpdateNeeded tests with ==1. With no
    // row in LAST_UPDATE_TIME the UPDATE changes nothing, so the mark is lost until
    // setLastUpdateTime inserts a row.
    sb.append("UPDATE LAST_UPDATE_TIME SET LOCAL_MODIFIED=").append(modified ? 1 : 0);
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught, server does not support update time check");
    }
  }
  
  /**
   * Returns true when the local stamp is missing or differs from the server's date, time or user,
   * unless LOCAL_MODIFIED is 1. Example: local (date A, time B, user U) with server (A, B, V)
   * differs only in user, so the result is true; with LOCAL_MODIFIED=1 it would be false. A null
   * server date or time, or a failed query, also gives false.
   */
  public boolean isUpdateNeeded(String serverDate, String serverTime, String currentUser) {
    log.info("Calling isUpdateNeeded");
    // Starting at true means an empty LAST_UPDATE_TIME table, with no row to compare, reports that
    // an update is needed.
    boolean isNeeded = true;
    
    // if the server does not provide an update time and date, 
    // just return false
    if (serverDate == null || serverTime == null) {
      isNeeded = false;
      return isNeeded;
    }
    
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM LAST_UPDATE_TIME");
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        try {
          // Only the first row is examined, which is enough because setLastUpdateTime keeps a
          // single row.
          if (rs.next()) {
            String localDate = rs.getString("DATE");
            String localTime = rs.getString("TIME");
            String lastUser = rs.getString("USEDBY");
            // check if we are up to date
            if (localDate.equals(serverDate) && localTime.equals(serverTime) && lastUser.equals(currentUser)) {
              isNeeded = false;
            } else if (rs.getInt("LOCAL_MODIFIED") == 1) {
              // if the local database has been modified, a refresh would lose our local changes
              isNeeded = false;
            }
          }
        } finally {
          if (rs != null) {
            rs.close();
          }
        }
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught, server does not support update time check");
      // A failed read counts as "no update needed", the same result as a server that sends no
      // timestamp.
      isNeeded = false;
    }
    return isNeeded;
  }

  private void createProfileTables() {
    // The tables do not depend on one another, and each create logs its own failure and lets the
    // rest run. tutMatch is created here as well, so a new database can serve wildcard searches
    // straight away.
    log.info("Calling createProfileTables");
    // create tables
    createAttributesTable();
    createConstantsTable();
    createEmcsObjectsTable();
    createHWTypeTable();
    createRegexFunction();
    createDefaultGraphicTable();
    createLastUpdateTimeTable();
    createFCDetailTable();
  }

  public void clearAllTables() {
    // Empties six tables, each with its own DELETE; DEFAULT_GRAPHIC keeps its row. Going through
    // clearEmcsObjectsTable also resets EmcsObjectCache.
    log.info("Calling clearAllTables");
    // clear tables
    clearEmcsObjectsTable();
    clearConstantsTable();
    clearAttributesTable();
    clearHardwareTable();
    clearLastUpdateTimeTable();
    clearFCDetailTable();
  }

  private void dropEmcsObjectsTables() {
    // Dropping the table also removes its indexes, so createEmcsObjectsTable can recreate both
    // under the same names.
    log.info("Calling dropEmcsObjectsTables");
    StringBuilder sb = new StringBuilder();
    sb.append("DROP TABLE EMCSOBJECTS");
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    
  }
  
  /**
   * Insert all the rows of data contained in the ResultSet into this table
   * @param rs The ResultSet from a database read
   */
  public void insertEmcsObjects(ResultSet rs) {
    // Copies every row of the source ResultSet into EMCSOBJECTS in one transaction. Source column
    // names differ from local ones: DISP_PRI, DISP_SEQ and DISP_FMT fill the DISPLAY_ columns, and
    // CB_SCHEDULE_TYPE and CB_IS_LIBRARY fill SCHEDULE_TYPE and IS_CBK_LIB. The auto-commit and
    // commit calls go through instance(), the current shared object, which is this object's
    // connection when this object is the current instance.
    log.info("Calling insertEmcsObjects");
    instance().setAutoCommit(false);
    int objIdTop = 0;
    int objIdMiddle = 0;
    int objIdBottom = 0;
    int objectType = 0;
    PreparedStatement ps = null;
    String insertTemplate = "INSERT INTO EMCSOBJECTS VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    try {
      ps = conn.prepareStatement(insertTemplate);
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
      if (ex.getSQLState().equals("42802")) { // column count does not match the existing table
        // This path drops the whole table, so any rows it held are gone; the table is then rebuilt
        // empty with the current 17 columns before the insert is prepared again.
        dropEmcsObjectsTables();
        // create tables
        createEmcsObjectsTable();
        try {
          if (ps != null) {
            ps.close();
          }
          ps = conn.prepareStatement(insertTemplate);
        } catch (SQLException ex2) {
          log.error("SQLException caught", ex2.getCause());
        }

      }
    }
    
    try {
      // loop through results
      while (rs.next()) {
        // Values are bound by position in the order of the CREATE TABLE column list; the ID parts
        // are read into locals first because they make up the primary key.
        objIdTop = rs.getInt("OBJ_ID_TOP");
        objIdMiddle = rs.getInt("OBJ_ID_MIDDLE");
        objIdBottom = rs.getInt("OBJ_ID_BOTTOM");
        ps.setInt(1, objIdTop);
        ps.setInt(2, objIdMiddle);
        ps.setInt(3, objIdBottom);
        objectType = rs.getInt("OBJ_TYPE");
        ps.setInt(4, objectType);
        ps.setString(5, rs.getString("BLDG"));
        ps.setString(6, rs.getString("SYSTEM"));
        ps.setString(7, rs.getString("SUBSYSTEM"));
        ps.setString(8, rs.getString("OBJECT"));
        ps.setInt(9, rs.getInt("EU_PRIMARY"));
        ps.setInt(10, rs.getInt("EU_SECONDARY"));
        ps.setInt(11, rs.getInt("DISP_PRI"));
        ps.setInt(12, rs.getInt("DISP_SEQ"));
        ps.setString(13, rs.getString("DISP_FMT"));
        ps.setInt(14, rs.getInt("CB_SCHEDULE_TYPE"));
        ps.setInt(15, rs.getInt("CB_IS_LIBRARY"));
        ps.setInt(16, rs.getInt("TREND_INTERVAL"));
        ps.setString(17, rs.getString("BIOGRAPHY"));
        ps.executeUpdate();
      }
      // The catch sits outside the loop, so the first failing row, such as a repeated primary key,
      // ends the copy for all rows after it.
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
      ex.printStackTrace();
    }
    // Commit still runs after a failure, so the rows inserted before the failing one are kept.
    instance().commit();
    instance().setAutoCommit(true);
  }

  /**
   * Copies each entry of HardwareTable's map into HW_TYPE in one transaction. Unlike
   * insertEmcsObjects, an insert failure such as a repeated key is caught per row, so the loop
   * goes on to the next entry. The online boolean is stored as 1 or 0.
   */
  public void insertHWTypes() throws SQLException {
    log.info("Calling insertHWTypes");
    instance().setAutoCommit(false);
    PreparedStatement ps = null;
    String insertTemplate = "INSERT INTO HW_TYPE VALUES(?, ?, ?, ?, ?)";
    try {
      ps = conn.prepareStatement(insertTemplate);
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    // Entries are visited in the TreeMap's sorted order of EmcsObjectID.
    TreeMap<EmcsObjectID, HardwareTable.HWDetails> hwTree = HardwareTable.instance().getHardwareTable();
    Set<EmcsObjectID> keys = hwTree.keySet();
    Iterator<EmcsObjectID> pos = keys.iterator();
    while (pos.hasNext()) {
      EmcsObjectID objID = pos.next();
      // The type and the online flag are looked up from HardwareTable for each ID rather than
      // taken from the map values.
      int hwType = HardwareTable.instance().getHWType(objID);
      boolean onlineFlag = HardwareTable.instance().getOnlineFlag(objID);
      try {
        ps.setInt(1, objID.getObjIdTop());
        ps.setInt(2, objID.getObjIdMiddle());
        ps.setInt(3, objID.getObjIdBottom());
        ps.setInt(4, hwType);
        if (onlineFlag) {
          ps.setInt(5, 1);
        } else {
          ps.setInt(5, 0);
        }
        ps.executeUpdate();
      } catch (SQLException ex) {
        log.error("SQLException caught", ex.getCause());
      }
    }
    try {
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    instance().commit();
    instance().setAutoCommit(true);
  }

  /**
   * Insert the type of the piece of hardware pointed to by objID.
   * @param objID deviceID of the hardware in question
   * @param hardwareType The type of hardware
   * @param flag True if the hardware is online
   */
  public void insertHWType(EmcsObjectID objID, int hardwareType, boolean flag) {
    // Inserts or updates: it tries an INSERT first. If the key already exists, the database raises
    // SQLState 23505 (unique key violation) and the existing row is rewritten. Example: ID (5,2,0)
    // with type 7 and flag true when a row already exists gives UPDATE HW_TYPE SET HW_TYPE = 7,
    // IS_ONLINE = 1 for that key. For any other SQL state the catch does nothing more.
    log.info("Calling insertHWType");
    String insertTemplate = "INSERT INTO HW_TYPE VALUES(?, ?, ?, ?, ?)";
    int onlineFlag = 0;
    if (flag) {
      onlineFlag = 1;
    }
    try {
      PreparedStatement ps = conn.prepareStatement(insertTemplate);
      ps.setInt(1, objID.getObjIdTop());
      ps.setInt(2, objID.getObjIdMiddle());
      ps.setInt(3, objID.getObjIdBottom());
      ps.setInt(4, hardwareType);
      ps.setInt(5, onlineFlag);
      ps.executeUpdate();
      ps.close();
    } catch (SQLException ex) {
      String errCode = ex.getSQLState();
      // Numbers are written straight into the UPDATE text, since every value here is an int.
      if (errCode.equals("23505")) { // update the existing one
        StringBuilder updateQuery = new StringBuilder();
        updateQuery.append("UPDATE HW_TYPE SET HW_TYPE =  ").append(hardwareType);
        updateQuery.append(" , IS_ONLINE = ").append(onlineFlag);
        updateQuery.append(" WHERE OBJ_ID_TOP = ").append(objID.getObjIdTop());
        updateQuery.append(" AND OBJ_ID_MIDDLE = ").append(objID.getObjIdMiddle());
        updateQuery.append(" AND OBJ_ID_BOTTOM = ").append(objID.getObjIdBottom());
        try {
          Statement stmt = conn.createStatement();
          try {
            stmt.executeUpdate(updateQuery.toString());
          } finally {
            if (stmt != null) {
              stmt.close();
            }
          }
        } catch (SQLException ex2) {
          log.error("SQLException caught", ex2.getCause());
        }
      }
    }
  }

  /**
   * Get the type of the piece of hardware pointed to by objID
   * @param objID deviceID of the hardware in question
   * @return The type of hardware pointed to by objID or 0 if none
   */
  public int getHWType(EmcsObjectID objID) {
    // Returns 0 both when no row exists and when the query fails; updateOnlineFlag reads 0 as "no
    // hardware entry".
    log.info("Calling getHWType");
    StringBuilder sb = new StringBuilder();
    sb.append("select HW_TYPE from HW_TYPE where OBJ_ID_TOP = ").append(objID.getObjIdTop());
    sb.append(" AND OBJ_ID_MIDDLE = ").append(objID.getObjIdMiddle());
    sb.append(" AND OBJ_ID_BOTTOM = ").append(objID.getObjIdBottom());
    
    int hwType = 0;
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        if (rs.next()) {
          hwType = rs.getInt("HW_TYPE");
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return hwType;
  }

  /**
   * Get timezone string of this FC
   * @param top The top object ID of FC
   * @return The timezone of the FC or null if none
   */
  public String getFcTimezone(int top) {
    // Returns the TIMEZONE that insertFCDetails took from the source CAMPUS column for this top
    // ID. It returns null when there is no row, when the stored value is null, or when the query
    // fails.
    log.info("Calling getFcTimezong");
    StringBuilder sb = new StringBuilder();
    sb.append("select TIMEZONE from FC_DETAIL where OBJ_ID_TOP = ").append(top);
        
    String tzStr = null;
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        if (rs.next()) {
          tzStr = rs.getString("TIMEZONE");
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }

    return tzStr;
  }

  /**
   * Check to see if the hardware pointed to by objID is online
   * @param objID deviceID of the hardware in question
   * @return True if hardware is online, false otherwise
   */
  public boolean getHWOnlineFlag(EmcsObjectID objID) {
    // Returns true only when a matching row has IS_ONLINE equal to 1; any other stored value, no
    // row at all, or a failed query all give false.
    log.info("Calling getHWOnlineFlag");
    boolean result = false;
    StringBuilder sb = new StringBuilder();
    sb.append("select IS_ONLINE from HW_TYPE where OBJ_ID_TOP = ").append(objID.getObjIdTop());
    sb.append(" AND OBJ_ID_MIDDLE = ").append(objID.getObjIdMiddle());
    sb.append(" AND OBJ_ID_BOTTOM = ").append(objID.getObjIdBottom());
    
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        while (rs.next()) {
          int flag = rs.getInt("IS_ONLINE");
          if (flag == 1) {
            result = true;
            break;
          }
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }

    return result;
  }
  
  /**
   * Set the hardware pointed to by objID to either online or offline
   * @param objID deviceID of the hardware in question
   * @param onlineFlag True for online, false for offline
   */
  public void updateOnlineFlag(EmcsObjectID objID, boolean onlineFlag) {
    // Changes the flag only for IDs that already have a HW_TYPE row with a non-zero type, and
    // never adds a row. Example: an ID missing from HW_TYPE gets 0 from getHWType and the method
    // returns at once; insertHWType is the way to add it.
    log.info("Calling updateOnlineFlag");
    int flag = 0;
    PreparedStatement ps = null;
    if (getHWType(objID) == 0) {
      return;
    }
    
    if (onlineFlag) {
      flag = 1;
    }
    // Both the flag and the ID parts are ints, so they are put into the statement text directly.
    String query = "UPDATE HW_TYPE SET IS_ONLINE = " + flag
        + " WHERE OBJ_ID_TOP = " + objID.getObjIdTop()
        + " AND OBJ_ID_MIDDLE = " + objID.getObjIdMiddle()
        + " AND OBJ_ID_BOTTOM = " + objID.getObjIdBottom();
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.executeUpdate(query);
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }
  
  public void insertAttributes(ResultSet rs) throws SQLException {
    // Source columns ATTRIBUTE_NUMBER, ATTRIBUTE_NAME and ATTRIBUTE_DESCRIPTION fill the local
    // ATTRIBUTE_NUM, ATTRIBUTE_NAME and ATTRIBUTE_DESC. A failed insert, such as a repeated
    // (number, name) pair, is logged and skipped. An SQLException from reading rs itself
    // propagates to the caller.
    log.info("Calling insertAttributes");
    instance().setAutoCommit(false);
    int attNum = 0;
    String attName = null;
    String attDesc = null;
    PreparedStatement ps = null;
    String insertTemplate = "INSERT INTO ATTRIBUTES VALUES(?, ?, ?)";
    try {
      ps = conn.prepareStatement(insertTemplate);
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    while (rs.next()) {
      attNum = rs.getInt("ATTRIBUTE_NUMBER");
      attName = rs.getString("ATTRIBUTE_NAME");
      attDesc = rs.getString("ATTRIBUTE_DESCRIPTION");
      try {
        ps.setInt(1, attNum);
        ps.setString(2, attName);
        ps.setString(3, attDesc);
        ps.executeUpdate();
      } catch (SQLException ex) {
        log.error("SQLException caught", ex.getCause());
      }
    }
    ps.close();
    instance().commit();
    instance().setAutoCommit(true);
  }

  /**
   * Reverse lookup from name to number. It returns 0 when the name is not found or the query
   * fails, and the first row when one name is stored under several numbers. The name is bound as a
   * parameter, so quotes inside it need no escaping.
   */
  public int getAttTag(String attName) {
    log.info("Calling getAttTag");
    StringBuilder sb = new StringBuilder();
    sb.append("select ATTRIBUTE_NUM from ATTRIBUTES where ATTRIBUTE_NAME = ?");
    
    int attNum = 0;
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      try {
        ps.setString(1, attName);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          attNum = rs.getInt("ATTRIBUTE_NUM");
        }
        rs.close();
      } finally {
        if (ps != null) {
          ps.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return attNum;
  }
  
  /**
   * Gives "--N.A.--" when no row matches or the query fails, and null when a matching row has a
   * null name.
   */
  public String getAttName(int attNum) {
    log.info("Calling getAttName");
    StringBuilder sb = new StringBuilder();
    sb.append("select ATTRIBUTE_NAME from ATTRIBUTES where ATTRIBUTE_NUM = ").append(attNum);
    
    String attName = "--N.A.--";
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        if (rs.next()) {
          attName = rs.getString("ATTRIBUTE_NAME");
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return attName;
  }

  /**
   * Same lookup as getAttName but on the description column, with the same "--N.A.--" default.
   */
  public String getAttDesc(int attNum) {
    log.info("Calling getAttDesc");
    StringBuilder sb = new StringBuilder();
    sb.append("select ATTRIBUTE_DESC from ATTRIBUTES where ATTRIBUTE_NUM = ").append(attNum);
    
    String attDesc = "--N.A.--";
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        if (rs.next()) {
          attDesc = rs.getString("ATTRIBUTE_DESC");
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return attDesc;
  }

  public void insertConstants(ResultSet rs) throws SQLException {
    // Source CONSTANT_NUMBER, CONSTANT_NAME and CONSTANT_DESCRIPTION fill the local columns.
    // Because CONSTANT_NUM is the primary key, a repeated number fails on its own row, is logged,
    // and the copy continues.
    log.info("Calling insertConstants");
    instance().setAutoCommit(false);
    int num = 0;
    String constantName = null;
    String constantDesc = null;
    PreparedStatement ps = null;
    String insertTemplate = "INSERT INTO CONSTANTS VALUES(?, ?, ?)";
    try {
      ps = conn.prepareStatement(insertTemplate);
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    while (rs.next()) {
      num = rs.getInt("CONSTANT_NUMBER");
      constantName = rs.getString("CONSTANT_NAME");
      constantDesc = rs.getString("CONSTANT_DESCRIPTION");
      try {
        ps.setInt(1, num);
        ps.setString(2, constantName);
        ps.setString(3, constantDesc);
        ps.executeUpdate();
      } catch (SQLException ex) {
        log.error("SQLException caught", ex.getCause());
      }
    }
    try {
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    instance().commit();
    instance().setAutoCommit(true);
  }

  public void insertFCDetails(ResultSet rs) throws SQLException {
    // The source CAMPUS column is stored as TIMEZONE, which getFcTimezone later returns for that
    // FC's top ID.
    log.info("Calling insertFCDetails");
    instance().setAutoCommit(false);
    PreparedStatement ps = null;
    String insertTemplate = "INSERT INTO FC_DETAIL VALUES(?, ?)";
    try {
      ps = conn.prepareStatement(insertTemplate);
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
      int top = 0; 
      String timezong = null;
    while (rs.next()) {
      top = rs.getInt("OBJ_ID_TOP");
      timezong = rs.getString("CAMPUS");
      try {
        ps.setInt(1, top);
        ps.setString(2, timezong);
        ps.executeUpdate();
      } catch (SQLException ex) {
        log.error("SQLException caught", ex.getCause());
      }
    }
    
    try {
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    instance().commit();
    instance().setAutoCommit(true);
  }
  
  public Vector<String> lookupConstantNameByRegEx(String regEx, int sortOrder) {
    Vector<String> result = new Vector<String>();
    // substitute regex wildcards for '*' wildcard characters
    regEx = regEx.replaceAll("\\*", ".*");
    // Only '*' is rewritten, e.g. "TEMP*" becomes "TEMP.*". Unlike evalString, the pattern is not
    // uppercased and gets no trailing ".*", so the caller's case and any other regex syntax reach
    // tutMatch unchanged. sortOrder 20 sorts by number; 10 and every other value sort by name.
    StringBuilder sb = new StringBuilder();
    String orderCriteria;
    // default to order by name
    switch (sortOrder) {
      case 10:
        orderCriteria = "ORDER BY CONSTANT_NAME";
        break;
      case 20:
        orderCriteria = "ORDER BY CONSTANT_NUM";
        break;
      default:
        orderCriteria = "ORDER BY CONSTANT_NAME";
        break;
    }
    // The pattern is bound as a parameter; only one of the fixed ORDER BY strings above is
    // appended to the statement text.
    sb.append("select CONSTANT_NAME from CONSTANTS where tutMatch(CONSTANT_NAME, ?)=1 ");
    sb.append(orderCriteria);
    
    String constantName;
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      try {
        ps.setString(1, regEx);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          constantName = rs.getString("CONSTANT_NAME");
          result.add(constantName);
        }
        rs.close();
      } finally {
        if (ps != null) {
          ps.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return result;
  }

  /**
   * Does the same search as lookupConstantNameByRegEx with sortOrder 20, so the names come back in
   * constant-number order.
   */
  public Vector<String> lookupConstantNameByRegExSorted(String regEx) {
    Vector<String> result = new Vector<String>();
    // substitute regex wildcards for '*' wildcard characters
    regEx = regEx.replaceAll("\\*", ".*");
    StringBuilder sb = new StringBuilder();

    sb.append("select CONSTANT_NAME from CONSTANTS where tutMatch(CONSTANT_NAME, ?)=1 ");
    sb.append("ORDER BY CONSTANT_NUM");
    
    String constantName;
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      ps.setString(1, regEx);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        constantName = rs.getString("CONSTANT_NAME");
        result.add(constantName);
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return result;
  }
  
  /**
   * Load all the constants less than 1000 from the database
   * @return The set of EU constants
   */
  public Vector<String> getConstantEUs() {
    // The limit is strict: a constant numbered 999 is included and one numbered 1000 is not.
    log.info("Calling getConstantEUs");
    Vector<String> result = new Vector<String>();
    StringBuilder sb = new StringBuilder();
    
    sb.append("select CONSTANT_NAME from CONSTANTS where CONSTANT_NUM < 1000");
    sb.append(" ORDER BY CONSTANT_NAME");
    String constantName;
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        while (rs.next()) {
          constantName = rs.getString("CONSTANT_NAME");
          result.add(constantName);
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return result;
  }
  
  /**
   * Gives "--N.A.--" when the number is unknown or the query fails.
   */
  public String lookupConstantName(int constantNum) {
    StringBuilder sb = new StringBuilder();
    sb.append("select CONSTANT_NAME from CONSTANTS where CONSTANT_NUM = ").append(constantNum);
    String constantName = "--N.A.--";
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        if (rs.next()) {
          constantName = rs.getString("CONSTANT_NAME");
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return constantName;
  }
  
  /**
   * Same lookup as lookupConstantName on the description column, with the same default.
   */
  public String lookupConstantDesc(int constantNum) {
    StringBuilder sb = new StringBuilder();
    sb.append("select CONSTANT_DESC from CONSTANTS where CONSTANT_NUM = ").append(constantNum);
    String constantDesc = "--N.A.--";
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        if (rs.next()) {
          constantDesc = rs.getString("CONSTANT_DESC");
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return constantDesc;
  }
  
  /**
   * Returns 0 for an unknown name or a failed query, so a constant really numbered 0 cannot be
   * told apart from a missing one; lookupConstantNameByRangeExclusive relies on 0 meaning "not
   * found".
   */
  public int reverseConstantLookup(String constantName) {
    StringBuilder sb = new StringBuilder();
    sb.append("select CONSTANT_NUM from CONSTANTS where CONSTANT_NAME = ?");
    int constantNum = 0;
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      try {
        ps.setString(1, constantName);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          constantNum = rs.getInt("CONSTANT_NUM");
        }
        rs.close();
      } finally {
        if (ps != null) {
          ps.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLExecution caught", ex.getCause());
    }
    return constantNum;
  }
  
  public Vector<String> lookupConstantNameByRangeExclusive(String start, String end) {
    Vector<String> result = new Vector<String>();
    String constantName;
    // Either endpoint name being unknown gives an empty result.
    int begin = reverseConstantLookup(start);
    if (begin == 0) {
      return new Vector<String>();
    }
    int last = reverseConstantLookup(end);
    if (last == 0) {
      return new Vector<String>();
    }
    StringBuilder sb = new StringBuilder();
    // Both bounds are exclusive. Example: start numbered 100 and end numbered 105 return the names
    // numbered 101 to 104, sorted by name. If end's number is at most start's number + 1, or the
    // two are given in reverse order, the result is empty.
    sb.append("select CONSTANT_NAME from CONSTANTS where CONSTANT_NUM < ").append(last);
    sb.append(" AND CONSTANT_NUM > ").append(begin).append(" ORDER BY CONSTANT_NAME");
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(sb.toString());
        while (rs.next()) {
          constantName = rs.getString("CONSTANT_NAME");
          result.add(constantName);
        }
        rs.close();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return result;
  }
  /**
   * Delete an Emcs object literal from the database
   * @param objID The objectID of the object to be deleted
   */
  public void deleteEmcsObject(EmcsObjectID objID) {
    // EmcsObjectCache is reset before the row is removed, the same order clearEmcsObjectsTable
    // uses.
    log.info("Calling deleteEmcsObject");
    StringBuilder sb = new StringBuilder();
    EmcsObjectCache.reset();
    sb.append("DELETE FROM EMCSOBJECTS WHERE ");
    sb.append("OBJ_ID_TOP = ").append(objID.getObjIdTop());
    sb.append(" AND OBJ_ID_MIDDLE = ").append(objID.getObjIdMiddle());
    sb.append(" AND OBJ_ID_BOTTOM = ").append(objID.getObjIdBottom());
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sb.toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    // The local database is marked modified even when the delete failed or matched no row, so
    // isUpdateNeeded will then stop a refresh that would overwrite local changes.
    setLocalModified(true);
  }

  /**
   * Get a result set of the acronyms and types in the profile database
   * @return A result set on the EMCSOBJECTS table, or null on error
   */
  public ResultSet getProfileResultSet() {
    // The statement is left open for the returned result set, so the caller owns closing both,
    // e.g. through rs.getStatement().
    log.info("Calling getProfileResultSet");
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT BLDG, SYSTEM, SUBSYSTEM, OBJECT, OBJ_TYPE FROM EMCSOBJECTS ");
    ResultSet rs = null;
    try {
      Statement stmt = conn.createStatement();
      rs = stmt.executeQuery(sb.toString());
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return rs;
  }

  /**
   * Get a result set of all rows in the hw type table
   * @return A result set on the HW_TYPE table, or null on error
   */
  public ResultSet getHwTypeResultSet() {
    // As with getProfileResultSet, the caller must close the result set and its statement.
    log.info("Calling getHwTypeResultSet");
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM HW_TYPE ");
    ResultSet rs = null;
    try {
      Statement stmt = conn.createStatement();
      rs = stmt.executeQuery(sb.toString());
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return rs;
  }
  
  /**
   * Indicate of the database should auto commit each insert/update or wait to receive a commit statement.
   * @param flag True for auto commit, false for wait to be committed.
   */
  public void setAutoCommit(boolean flag) {
    // Under JDBC, switching auto-commit back on while a transaction is open commits it, which is
    // why the bulk loaders end with commit followed by setAutoCommit(true).
    log.info("Calling setAutoCommit");
    try {
      conn.setAutoCommit(flag);
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Commit all the updates that has occured.
   * Only used when auto commit is set to false.
   */
  public void commit() {
    // Commits whatever is pending on this object's connection, including changes made through
    // statements that callers created from getConn().
    log.info("Calling commit");
    try {
      conn.commit();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Inserts a single EMCSObject into the EMCSOBJECTS table
   * @param insertObject
   */
  public void insertEmcsObject(EmcsObject insertObject) {
    // Numeric fields are written into the statement text, while the six string fields are bound to
    // placeholders 1 to 6. The IS_CBK_LIB column receives getIsVirtual(). The row is always marked
    // as a local change at the end, even if the insert failed, for example on a repeated ID.
    log.info("Calling insertEmcsObject");
    StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO EMCSOBJECTS (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, ");
    sb.append("BLDG, SYSTEM, SUBSYSTEM, OBJECT, ");
    sb.append("OBJ_TYPE, EU_PRIMARY, EU_SECONDARY, DISPLAY_PRIORITY, ");
    sb.append("DISPLAY_SEQUENCE, DISPLAY_FORMAT, ");
    sb.append("SCHEDULE_TYPE, IS_CBK_LIB, TREND_INTERVAL, BIOGRAPHY) VALUES (");
    sb.append(insertObject.getEmcsObjectID().getObjIdTop()).append(", ");
    sb.append(insertObject.getEmcsObjectID().getObjIdMiddle()).append(", ");
    sb.append(insertObject.getEmcsObjectID().getObjIdBottom()).append(", ");
    // acronym parts are bound as parameters
    sb.append("?, ?, ?, ?, ");
    // e.g. ID (5,2,0) gives the start "VALUES (5, 2, 0, ?, ?, ?, ?, " followed by the type and the
    // other numeric values.
    sb.append(insertObject.getEmcsObjectType()).append(", ");
    sb.append(insertObject.getEuPrimary()).append(", ");
    sb.append(insertObject.getEuSecondary()).append(", ");
    sb.append(insertObject.getDisplayPriority()).append(", ");
    sb.append(insertObject.getDisplaySequence()).append(", ");
    sb.append("?, ");
    sb.append(insertObject.getScheduleType()).append(",");
    sb.append(insertObject.getIsVirtual()).append(",");
    sb.append(insertObject.getTrendInterval()).append(",?)");

    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      try {
        // String.valueOf turns a null name into the four-letter text "null", so a null part is
        // stored as that text and not as SQL NULL.
        ps.setString(1, String.valueOf(insertObject.getEmcsAcronym().getBuildingName()));
        ps.setString(2, String.valueOf(insertObject.getEmcsAcronym().getSystemName()));
        ps.setString(3, String.valueOf(insertObject.getEmcsAcronym().getSubsystemName()));
        ps.setString(4, String.valueOf(insertObject.getEmcsAcronym().getObjectName()));
        ps.setString(5, String.valueOf(insertObject.getDisplayFormat()));
        ps.setString(6, String.valueOf(insertObject.getBiography()));
        ps.executeUpdate();
      } finally {
        if (ps != null) {
          ps.close();
        }
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    setLocalModified(true);
  }


  /**
   * Get the FC that domains this object
   * @param objID
   * @return FC as an EmcsObject
   */
  public EmcsObject getFC(EmcsObjectID objID) {
    // An FC is the ID (top,0,0). Example: for (12,3,4) this looks up (12,0,0). Passing (12,0,0)
    // itself returns null. The result does not have its trend interval or biography read from the
    // row.
    log.info("Calling getFC");
    EmcsObjectID fcObjID = new EmcsObjectID(objID.getObjIdTop(), 0, 0);
    if (objID.getObjIdMiddle() == 0 && objID.getObjIdBottom() == 0) {
      return null; // this object is an FC
    }
    EmcsObject obj = null;
    String template = "SELECT * FROM EMCSOBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?";
    try {
      PreparedStatement ps = conn.prepareStatement(template);
      ps.setInt(1, fcObjID.getObjIdTop());
      ps.setInt(2, fcObjID.getObjIdMiddle());
      ps.setInt(3, fcObjID.getObjIdBottom());
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        obj = new EmcsObject();
        obj.setEmcsObjectID(fcObjID);

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return obj;
  }

  /**
   * Get the Controller that domains this object
   * @param objID
   * @return Controller as an EmcsObject
   */
  public EmcsObject getController(EmcsObjectID objID) {
    // A controller is the ID (top,middle,0). Example: for (12,3,4) this looks up (12,3,0). Any ID
    // whose bottom part is 0, which includes an FC or a controller itself, returns null.
    log.info("Calling getController");
    EmcsObjectID controllerObjID = new EmcsObjectID(objID.getObjIdTop(), objID.getObjIdMiddle(), 0);
    if (objID.getObjIdBottom() == 0) {
      return null;
    }
    EmcsObject obj = null;
    
    String template = "SELECT * FROM EMCSOBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?";
    try {
      PreparedStatement ps = conn.prepareStatement(template);
      ps.setInt(1, controllerObjID.getObjIdTop());
      ps.setInt(2, controllerObjID.getObjIdMiddle());
      ps.setInt(3, controllerObjID.getObjIdBottom());
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        obj = new EmcsObject();
        obj.setEmcsObjectID(controllerObjID);

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return obj;
  }



  /**
   * Get all the FCs in the database.
   * @return A vector of all the FCs in the database
   */
  public Vector<EmcsObject> getAllFCs() {
    // Selects the rows with middle and bottom both 0 and type Protocol.OBJ_HW, in no set order;
    // trend interval and biography are not filled.
    Vector<EmcsObject> result = new Vector<EmcsObject>();
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM EMCSOBJECTS WHERE ");
    sb.append("OBJ_ID_MIDDLE = 0 AND OBJ_ID_BOTTOM = 0 AND OBJ_TYPE = ").append(Protocol.OBJ_HW);
    try {
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(sb.toString());
      while (rs.next()) {
        EmcsObject obj = new EmcsObject();
        obj.getEmcsObjectID().setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        obj.getEmcsObjectID().setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        obj.getEmcsObjectID().setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
        result.add(obj);
      }
      rs.close();
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return result;
  }

  /**
   * Get all the children of the EmcsObjectID objectID
   * @param objectID The objectID of the parent object
   * @return Vector of children of objectID
   */
  public Vector<EmcsObject> getChildren(EmcsObjectID objectID) {
    // Objects with a non-zero bottom part have no children and get an empty vector.
    Vector<EmcsObject> result = new Vector<EmcsObject>();
    StringBuilder sb = new StringBuilder();
    if (objectID.getObjIdBottom() > 0) { // no children
      return result;
    }
    sb.append("SELECT * FROM EMCSOBJECTS WHERE OBJ_ID_TOP = ").append(objectID.getObjIdTop());
    // For an FC (12,0,0), the children are the hardware rows (12,m,0) with m not 0, plus the rows
    // (12,m,b) with m below 100 and b above 0. For example (12,3,0) and (12,5,7) match, but
    // (12,150,7) does not. For a controller (12,3,0), the children are every (12,3,b) with b above
    // 0.
    if (objectID.getObjIdMiddle() == 0) {
      sb.append(" AND ((OBJ_ID_BOTTOM = 0 AND OBJ_ID_MIDDLE != 0 AND OBJ_TYPE = ").append(Protocol.OBJ_HW).append(") ");
      sb.append("OR ((OBJ_ID_MIDDLE < 100) AND (OBJ_ID_BOTTOM > 0)))");
    } else {
      sb.append(" AND OBJ_ID_MIDDLE = ").append(objectID.getObjIdMiddle());
      sb.append(" AND OBJ_ID_BOTTOM > 0 ");
    }
    try {
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(sb.toString());
      while (rs.next()) {
        EmcsObject obj = new EmcsObject();
        obj.getEmcsObjectID().setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        obj.getEmcsObjectID().setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        obj.getEmcsObjectID().setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
        result.add(obj);
      }
      rs.close();
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    Arrays.sort(result.toArray());
    return result;
  }

  /**
   * Get a TreeMap of all the distinct EmcsObjects in the Profile Database.
   * The key to the tree is the objID of the object.
   * @return A TreeMap of all the distinct objects in the tree indexed by ID
   */
  public TreeMap<EmcsObjectID, EmcsObject> getObjIDTree() {
    // Loads the whole table keyed by ID, so the map is sorted by EmcsObjectID's natural ordering.
    // The primary key rules out two rows with one ID, so every row becomes its own entry.
    log.info("Calling getObjIDTree");
    TreeMap<EmcsObjectID, EmcsObject> result = new TreeMap<EmcsObjectID, EmcsObject>();
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM EMCSOBJECTS");
    try {
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(sb.toString());
      while (rs.next()) {
        EmcsObject obj = new EmcsObject();
        obj.getEmcsObjectID().setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        obj.getEmcsObjectID().setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        obj.getEmcsObjectID().setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
        result.put(obj.getEmcsObjectID(), obj);
      }
      rs.close();
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return result;
  }

  /**
   * Get all the controllers that are part of the selected FC
   * @param objID
   * @return All the member controllers as EmcsObjects
   */
  public Vector<EmcsObject> getAllControllers(EmcsObjectID objID) {
    // Only the top part of objID is used, e.g. (12,3,4) and (12,0,0) both return every (12,m,0)
    // hardware row with m not 0.
    log.info("Calling getAllControllers");
    Vector<EmcsObject> result = new Vector<EmcsObject>();
    StringBuilder sb = new StringBuilder();

    sb.append("SELECT * FROM EMCSOBJECTS WHERE OBJ_ID_TOP = ").append(objID.getObjIdTop());
    sb.append(" AND OBJ_ID_MIDDLE != 0 AND OBJ_ID_BOTTOM = 0 AND OBJ_TYPE = ").append(Protocol.OBJ_HW);

    try {
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(sb.toString());
      while (rs.next()) {
        EmcsObject obj = new EmcsObject();
        obj.getEmcsObjectID().setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        obj.getEmcsObjectID().setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        obj.getEmcsObjectID().setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
        result.add(obj);
      }
      rs.close();
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return result;
  }

  /**
   * Look up an emcsObject by objectID
   * @param checkID The objectID to be looked up
   * @return The EmcsObject, if the objectID is not unique only the first one is returned
   */
  public EmcsObject getEmcsObject(EmcsObjectID checkID) {
    // Unlike getFC, getController and the list methods, this lookup also fills the trend interval
    // and biography. It returns null when no row has this ID or the query fails.
    EmcsObject obj = null;

    String template = "SELECT * FROM EMCSOBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?";
    try {
      PreparedStatement ps = conn.prepareStatement(template);
      ps.setInt(1, checkID.getObjIdTop());
      ps.setInt(2, checkID.getObjIdMiddle());
      ps.setInt(3, checkID.getObjIdBottom());
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        obj = new EmcsObject();
        obj.setEmcsObjectID(checkID);

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
        obj.setTrendInterval(rs.getInt("TREND_INTERVAL"));
        obj.setBiography(rs.getString("BIOGRAPHY"));
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return obj;
  }

  /**
   * Get all the EmcsObjects that matches the EmcsAcronym search criteria
   * @param lookupAcronym The search criteria
   * @return A vector of all the EmcsObjects that match the search criteria
   */
  public Vector<EmcsObject> getEmcsObjects(EmcsAcronym lookupAcronym) {
    // evalAcronym rewrites the caller's acronym object in place, so after this call lookupAcronym
    // holds the regex patterns instead of the typed text. Example: building "L*" becomes "L.*.*"
    // and a blank system becomes ".*", which matches any value.
    log.info("Calling getEmcsObjects");
    Vector<EmcsObject> result = new Vector<EmcsObject>();
    EmcsAcronym acr = evalAcronym(lookupAcronym);
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM EMCSOBJECTS WHERE ");
    sb.append("tutMatch(BLDG, ?)=1 AND ");
    sb.append("tutMatch(SYSTEM, ?)=1 AND ");
    sb.append("tutMatch(SUBSYSTEM, ?)=1 AND ");
    sb.append("tutMatch(OBJECT, ?)=1");
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      ps.setString(1, acr.getBuildingName());
      ps.setString(2, acr.getSystemName());
      ps.setString(3, acr.getSubsystemName());
      ps.setString(4, acr.getObjectName());
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        EmcsObject obj = new EmcsObject();
        obj.getEmcsObjectID().setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        obj.getEmcsObjectID().setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        obj.getEmcsObjectID().setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
        obj.setTrendInterval(rs.getInt("TREND_INTERVAL"));
        obj.setBiography(rs.getString("BIOGRAPHY"));
        result.add(obj);
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return result;
  }
  
  /**
   * Gets a list of buildings that meet the "bldg" part of the search criteria
   * @param bldg The "bldg" part of the search criteria
   * @param objectType The objectType of the objects to return
   * @return Unique list of Buildings
   */
  public Vector<String> getUniqueBuildingList(String bldg, int objectType) {
    // bldg must not be null, because evalString calls length() on it. A negative objectType means
    // any type. The HashSet removes duplicate names, so the returned order is unspecified.
    log.info("Calling getUniqueBuildingList");
    Vector<String> result = new Vector<String>();
    HashSet<String> set = new HashSet<String>();
    String building = evalString(bldg);
    StringBuilder sb = new StringBuilder();
    if (objectType < 0) {
      sb.append("SELECT BLDG FROM EMCSOBJECTS WHERE ");
      sb.append("tutMatch(BLDG, ?)=1");
    } else { // use the objectType search condition
      sb.append("SELECT BLDG FROM EMCSOBJECTS WHERE ");
      sb.append("tutMatch(BLDG, ?)=1 ");
      sb.append(" AND OBJ_TYPE = ").append(objectType);
    }
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      ps.setString(1, building);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String res = rs.getString("BLDG");
        // Each building name is added once, however many objects it has.
        set.add(res);
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    result.addAll(set);
    return result;
  }

  /**
   * Gets a list of systems that meet the "system" part of the search criteria
   * @param bldg The "bldg" part of the search criteria
   * @param system The "system" part of the search criteria
   * @param objectType The objectType of the objects to return
   * @return Unique list of systems
   */
  public Vector<String> getUniqueSystemList(String bldg, String system, int objectType) {
    // Works like getUniqueBuildingList, with both the building and system patterns built by
    // evalString and applied through tutMatch.
    log.info("Calling getUniqueSystemList");
    Vector<String> result = new Vector<String>();
    HashSet<String> set = new HashSet<String>();
    String building = evalString(bldg);
    system = evalString(system);
    StringBuilder sb = new StringBuilder();
    if (objectType < 0) {
      sb.append("SELECT SYSTEM FROM EMCSOBJECTS WHERE ");
      sb.append("tutMatch(BLDG, ?)=1 AND ");
      sb.append("tutMatch(SYSTEM, ?)=1 ");
    } else { // use the objectType search condition
      sb.append("SELECT SYSTEM FROM EMCSOBJECTS WHERE ");
      sb.append("tutMatch(BLDG, ?)=1 AND ");
      sb.append("tutMatch(SYSTEM, ?)=1 AND ");
      sb.append(" OBJ_TYPE = ").append(objectType);
    }
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      ps.setString(1, building);
      ps.setString(2, system);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String res = rs.getString("SYSTEM");
        set.add(res);
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    result.addAll(set);
    return result;
  }

  /**
   * Gets a list of subsystems that meet the "subsystem" part of the search criteria
   * @param bldg The "bldg" part of the search criteria
   * @param system The "system" part of the search criteria
   * @param subSystem The "subsystem" part of the search criteria
   * @param objectType The objectType of the objects to return
   * @return Unique list of subsystems 
   */
  public Vector<String> getUniqueSubSystemList(String bldg, String system, String subSystem, int objectType) {
    // Works like getUniqueSystemList, with the subsystem pattern added as a third tutMatch
    // condition.
    log.info("Calling getUniqueSubSystemList");
    Vector<String> result = new Vector<String>();
    HashSet<String> set = new HashSet<String>();
    String building = evalString(bldg);
    system = evalString(system);
    subSystem = evalString(subSystem);
    StringBuilder sb = new StringBuilder();
    if (objectType < 0) {
      sb.append("SELECT SUBSYSTEM FROM EMCSOBJECTS WHERE ");
      sb.append("tutMatch(BLDG, ?)=1 AND ");
      sb.append("tutMatch(SYSTEM, ?)=1  AND ");
      sb.append("tutMatch(SUBSYSTEM, ?)=1");
    } else { // use the objectType search condition
      sb.append("SELECT SUBSYSTEM FROM EMCSOBJECTS WHERE ");
      sb.append("tutMatch(BLDG, ?)=1 AND ");
      sb.append("tutMatch(SYSTEM, ?)=1 AND ");
      sb.append("tutMatch(SUBSYSTEM, ?)=1 AND ");
      sb.append(" OBJ_TYPE = ").append(objectType);
    }
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      ps.setString(1, building);
      ps.setString(2, system);
      ps.setString(3, subSystem);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String res = rs.getString("SUBSYSTEM");
        set.add(res);
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    result.addAll(set);
    return result;
  }

  /**
   * Gets a list of objects that meet the "object" part of the search criteria
   * @param bldg The "bldg" part of the search criteria
   * @param system The "system" part of the search criteria
   * @param subSystem The "subsystem" part of the search criteria
   * @param object The "object" part of the search criteria
   * @param objectType The objectType of the objects to return
   * @return Unique list of objects
   */
  public Vector<String> getUniqueObjectList(String bldg, String system, String subSystem, String object, int objectType) {
    // Filters on all four acronym patterns; a blank part becomes ".*" and so does not narrow the
    // search.
    log.info("Calling getUniqueObjectList");
    Vector<String> result = new Vector<String>();
    HashSet<String> set = new HashSet<String>();
    String building = evalString(bldg);
    system = evalString(system);
    subSystem = evalString(subSystem);
    object = evalString(object);
    StringBuilder sb = new StringBuilder();
    if (objectType < 0) {
      sb.append("SELECT OBJECT FROM EMCSOBJECTS WHERE ");
      sb.append("tutMatch(BLDG, ?)=1 AND ");
      sb.append("tutMatch(SYSTEM, ?)=1  AND ");
      sb.append("tutMatch(SUBSYSTEM, ?)=1 AND ");
      sb.append("tutMatch(OBJECT, ?)=1 ");
    } else { // use the objectType search condition
      sb.append("SELECT OBJECT FROM EMCSOBJECTS WHERE ");
      sb.append("tutMatch(BLDG, ?)=1 AND ");
      sb.append("tutMatch(SYSTEM, ?)=1 AND ");
      sb.append("tutMatch(SUBSYSTEM, ?)=1 AND ");
      sb.append("tutMatch(OBJECT, ?)=1 AND ");
      sb.append(" OBJ_TYPE = ").append(objectType);
    }
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      ps.setString(1, building);
      ps.setString(2, system);
      ps.setString(3, subSystem);
      ps.setString(4, object);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String res = rs.getString("OBJECT");
        set.add(res);
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    result.addAll(set);
    return result;
  }

  /**
   * Return the EmcsObject that matches the EmcsAcronym lookupAcronym.
   * If there is more than one match, the last one read is returned
   * @param lookupAcronym The acronym of the object to be looked up
   * @return The EmcsObject associated with the acronym or null if none.
   */
  public EmcsObject getEmcsObject(EmcsAcronym lookupAcronym) {
    // Matches each acronym part exactly, with no wildcards. Because the loop replaces obj on every
    // row, the last matching row wins, and null comes back when nothing matches.
    log.info("Calling getEmcsObject");
    EmcsObject obj = null;
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM EMCSOBJECTS WHERE ");
    sb.append("BLDG = ? AND ");
    sb.append("SYSTEM = ? AND ");
    sb.append("SUBSYSTEM = ? AND ");
    sb.append("OBJECT = ?");
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      // A null part is bound as the text "null", so it can only match rows whose column holds that
      // text.
      ps.setString(1, String.valueOf(lookupAcronym.getBuildingName()));
      ps.setString(2, String.valueOf(lookupAcronym.getSystemName()));
      ps.setString(3, String.valueOf(lookupAcronym.getSubsystemName()));
      ps.setString(4, String.valueOf(lookupAcronym.getObjectName()));
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        obj = new EmcsObject();
        obj.getEmcsObjectID().setObjIdTop(rs.getInt("OBJ_ID_TOP"));
        obj.getEmcsObjectID().setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
        obj.getEmcsObjectID().setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));

        obj.getEmcsAcronym().setBuildingName(rs.getString("BLDG"));
        obj.getEmcsAcronym().setSystemName(rs.getString("SYSTEM"));
        obj.getEmcsAcronym().setSubsystemName(rs.getString("SUBSYSTEM"));
        obj.getEmcsAcronym().setObjectName(rs.getString("OBJECT"));
        obj.setEmcsObjectType(rs.getInt("OBJ_TYPE"));
        obj.setEuPrimary(rs.getInt("EU_PRIMARY"));
        obj.setEuSecondary(rs.getInt("EU_SECONDARY"));
        obj.setDisplayPriority(rs.getInt("DISPLAY_PRIORITY"));
        obj.setDisplaySequence(rs.getInt("DISPLAY_SEQUENCE"));
        obj.setDisplayFormat(rs.getString("DISPLAY_FORMAT"));
        obj.setScheduleType(rs.getInt("SCHEDULE_TYPE"));
        obj.setIsVirtual(rs.getInt("IS_CBK_LIB"));
        obj.setTrendInterval(rs.getInt("TREND_INTERVAL"));
        obj.setBiography(rs.getString("BIOGRAPHY"));
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
    return obj;
  }

  /**
   * Delete all the rows in the EmcsObjects table
   */
  public void clearEmcsObjectsTable() {
    // Resets EmcsObjectCache before emptying the table, as deleteEmcsObject does for a single row.
    log.info("Calling clearEmcsObjectTable");
    StringBuilder sb = new StringBuilder();
    EmcsObjectCache.reset();
    sb.append("DELETE FROM EMCSOBJECTS");
    try {
      Statement stmt = conn.createStatement();
      stmt.execute(sb.toString());
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Delete all the rows in the HW_TYPE table
   */
  public void clearHardwareTable() {
    // After this, getHWType returns 0 for every ID, so updateOnlineFlag changes nothing until rows
    // are inserted again.
    log.info("Calling clearHardwareTable");
    StringBuilder sb = new StringBuilder();
    sb.append("DELETE FROM HW_TYPE");
    try {
      Statement stmt = conn.createStatement();
      stmt.execute(sb.toString());
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * With the stamp gone, isUpdateNeeded returns true for any non-null server date and time, and
   * setLocalModified has no row to update.
   */
  public void clearLastUpdateTimeTable() {
    log.info("Calling clearLastUpdateTimeTable");
    StringBuilder sb = new StringBuilder();
    sb.append("DELETE FROM LAST_UPDATE_TIME");
    try {
      Statement stmt = conn.createStatement();
      stmt.execute(sb.toString());
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught, server not support update time check");
    }
  }

  /**
   * Afterwards getFcTimezone returns null for every FC until insertFCDetails runs again.
   */
  public void clearFCDetailTable() {
    log.info("Calling clearFCDetailTable");
    StringBuilder sb = new StringBuilder();
    sb.append("DELETE FROM FC_DETAIL");
    try {
      Statement stmt = conn.createStatement();
      stmt.execute(sb.toString());
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught, server not support update time check");
    }
  }

  /**
   * Delete all the rows in the Constants table
   */
  public void clearConstantsTable() {
    // Afterwards the name lookups return "--N.A.--", and reverseConstantLookup returns 0.
    log.info("Calling clearConstantsTable");
    StringBuilder sb = new StringBuilder();
    sb.append("DELETE FROM CONSTANTS");
    try {
      Statement stmt = conn.createStatement();
      stmt.execute(sb.toString());
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Delete all the rows in the Attributes table
   */
  public void clearAttributesTable() {
    // Afterwards getAttTag returns 0, and getAttName and getAttDesc return "--N.A.--".
    log.info("Calling clearAttributesTable");
    StringBuilder sb = new StringBuilder();
    sb.append("DELETE FROM ATTRIBUTES");
    try {
      Statement stmt = conn.createStatement();
      stmt.execute(sb.toString());
      stmt.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }


  /**
   * For testing purposes
   */
  public static void main(String[] args) {
    // Runs a sample two-pattern tutMatch query against the current site's database; here the
    // patterns are written into the SQL as literals, not bound as parameters.
    log.info("Calling main");
    // a new site's cache is filled through the profile window, which needs the main window's icons
    IconList.instance();
    ProfileDB pdb = ProfileDB.instance();
    StringBuilder sb = new StringBuilder();
    sb.append("select BLDG, SYSTEM from EMCSOBJECTS where tutMatch(BLDG, 'L.*')=1");
    sb.append(" AND tutMatch(SYSTEM, 'RM[1-2].*[A-F]')=1");
    int count = 1;
    try {
      Statement stmt = pdb.getConn().createStatement();
      ResultSet rs = stmt.executeQuery(sb.toString());
      while (rs.next()) {
        String bldg = rs.getString("BLDG");
        String sys = rs.getString("SYSTEM");
        StringBuilder sysStr = new StringBuilder();
        sysStr.append("Row # ").append(count).append(" --- BLDG = ").append(bldg);
        sysStr.append(" SYSTEM = ").append(sys);
        count++;
      }
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
    }
  }

  /**
   * Rewrites one search field into a tutMatch pattern. Example: "ab*c" becomes "ab.*c", then
   * "AB.*C", then "AB.*C.*". An empty string becomes ".*", which matches every row. The argument
   * must not be null. Uppercasing applies to the whole pattern text, including any regex escapes
   * the user typed.
   */
  private String evalString(String string) {
    log.info("Calling evalString");
    if (string.length() > 0) {
      // substitute regex wildcards for '*' wildcard characters
      string = string.replaceAll("\\*", ".*");
      string = string.toUpperCase();
      string += ".*";
    } else {
      string = ".*"; // default case is to match all rows if user blank all search fields
    }
    return string;
  }

  /**
   * Clean the wildcard substitutions in the acronym
   * @param acr The acronym to clean
   * @return The same acronym but with correct wildcard substitution characters
   */
  public EmcsAcronym evalAcronym(EmcsAcronym acr) {
    // Applies the evalString rewrite to each of the four parts, changing the given object and
    // returning that same object, not a copy. None of the four parts may be null, since length()
    // is called on each.
    log.info("Calling evalAcronym");
    if (acr.getBuildingName().length() > 0) {
      // substitute regex wildcards for '*' wildcard characters
      acr.setBuildingName(acr.getBuildingName().replaceAll("\\*", ".*"));
      acr.setBuildingName(acr.getBuildingName().toUpperCase());
      acr.setBuildingName(acr.getBuildingName() + ".*");
    } else {
      acr.setBuildingName(".*"); // default case is to match all rows if user blank all search fields
    }
    
    if (acr.getSystemName().length() > 0) {
      // substitute regex wildcards for '*' wildcard characters
      acr.setSystemName(acr.getSystemName().replaceAll("\\*", ".*"));
      acr.setSystemName(acr.getSystemName().toUpperCase());
      acr.setSystemName(acr.getSystemName() + ".*");
    } else {
      acr.setSystemName(".*"); // default case is to match all rows if user blank all search fields
    }
    
    if (acr.getSubsystemName().length() > 0) {
      // substitute regex wildcards for '*' wildcard characters
      acr.setSubsystemName(acr.getSubsystemName().replaceAll("\\*", ".*"));
      acr.setSubsystemName(acr.getSubsystemName().toUpperCase());
      acr.setSubsystemName(acr.getSubsystemName() + ".*");
    } else {
      acr.setSubsystemName(".*"); // default case is to match all rows if user blank all search fields
    }
    
    if (acr.getObjectName().length() > 0) {
      // substitute regex wildcards for '*' wildcard characters
      acr.setObjectName(acr.getObjectName().replaceAll("\\*", ".*"));
      acr.setObjectName(acr.getObjectName().toUpperCase());
      acr.setObjectName(acr.getObjectName() + ".*");
    } else {
      acr.setObjectName(".*"); // default case is to match all rows if user blank all search fields
    }
    return acr;
  }

  /**
   * Exposes the shared connection; statements made on it share its auto-commit state with the bulk
   * loaders.
   */
  public Connection getConn() {
    log.info("Calling getConn");
    return conn;
  }

  /**
   * Same search as lookupConstantNameByRegEx but returns constant numbers. When the query fails
   * with SQLState 42X51, tutMatch is dropped and created again; this call still returns an empty
   * vector, and only later calls benefit.
   */
  public Vector<Integer> lookupConstantNumbersByRegEx(String regEx, int sortOrder) {
    Vector<Integer> result = new Vector<Integer>();
    // substitute regex wildcards for '*' wildcard characters
    regEx = regEx.replaceAll("\\*", ".*");
    StringBuilder sb = new StringBuilder();
    String orderCriteria;
    // default to order by name
    switch (sortOrder) {
      case 10:
        orderCriteria = "ORDER BY CONSTANT_NAME";
        break;
      case 20:
        orderCriteria = "ORDER BY CONSTANT_NUM";
        break;
      default:
        orderCriteria = "ORDER BY CONSTANT_NAME";
        break;
    }
    sb.append("select CONSTANT_NUM from CONSTANTS where tutMatch(CONSTANT_NAME, ?)=1 ");
    sb.append(orderCriteria);
    int num;
    try {
      PreparedStatement ps = conn.prepareStatement(sb.toString());
      ps.setString(1, regEx);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        num = rs.getInt("CONSTANT_NUM");
        result.add(Integer.valueOf(num));
      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      log.error("SQLException caught", ex.getCause());
      // the regex function could not be resolved, recreate it
      if (ex.getSQLState().equals("42X51")) {
        // The drop has to come before the create, because a function with the same name cannot be
        // created while it still exists.
        dropRegexFunction();
        createRegexFunction();
      }
    }
    return result;
  }
}
