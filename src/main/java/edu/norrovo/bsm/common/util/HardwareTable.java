package edu.norrovo.bsm.common.util;

import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsObjectID;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * HardwareTable is of the singleton type
 * and cannot be instantiated directly.
 * Use instance() to instantiate the singleton.
 *
 */

public class HardwareTable implements Serializable {

  private static final long serialVersionUID = 8294904634693263831L;
  // Class variables
  private static final Logger log = Logger.getLogger(HardwareTable.class.getName());
  static {
    log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
  }

  // There is only one HardwareTable
  private static HardwareTable instance = null;
  // UserSettings instance
  private final UserSettings userSettings;
  // The object id based hardware table
  private final TreeMap<EmcsObjectID,HWDetails> hwTree;

  /**
   * Returns the singleton.
   * If an adequate HardwareTable could not be constructed
   * then null is returned.
   */
  public static HardwareTable instance() {
    if (instance == null) {
      try {
        instance = new HardwareTable();
      } catch (IOException |ClassNotFoundException e) {
        log.error("Error caught while creating HardwareTable: ", e.getCause());
      }

    }
    return instance;
  }

  /**
   * Reinstances the singleton.
   * If an adequate HardwareTable could not be constructed
   * then null is returned.
   */
  public static HardwareTable reinstance() {
    try {
      instance = new HardwareTable();
    } catch (IOException |ClassNotFoundException e) {
      log.error("Error caught while creating HardwareTable: ", e.getCause());
    }
    return instance;
  }

  //----------------------------------------
  
  public class HWDetails implements Serializable {
      
    private static final long serialVersionUID = 4092426063767270154L;
    // Instance variables
    private final Logger log = Logger.getLogger(HWDetails.class.getName());
    public int hwType;
    public boolean isOnline;
    
    public HWDetails (int type, boolean flag)
    {

      hwType = type;
      isOnline = flag;
      log.setLevel(
    	      Level.toLevel(
    	        UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
      if (log.isInfoEnabled())
      {
        log.info("HWDetails created");
      }
    }  
  } 
  
  //---------------------------
  //
  // Instance methods
  //
  
  /**
   * Returns the treeMap containing the Hardware table.
   */
  public TreeMap<EmcsObjectID,HWDetails> getHardwareTable() {

    log.info("getHardwareTable called");
    
    // Callers get the live map, and changes they make bypass ProfileDB.
    return hwTree;
  }


  /**
   * Pass in an EMCSOjectID and it returns the hardware type stored in
   * the hardware table. If the object id is not in the table, returns 0
   * (unknown hardware type).
   *
   * @return int representing magic number for hardware type.
   *
   */
  public int getHWType(EmcsObjectID objID) {
    
    log.info("getHWType called");
    
    if (hwTree.containsKey(objID)) {
      HWDetails details = hwTree.get(objID);
      return details.hwType;
    }
    // Zero stands for an unknown hardware type, which the insert methods refuse to store.
    return 0; // "Unkown hardware type"
  }


  /**
   * Gets the "is online" flag for the given EmcsObjectID. If
   * the hardware table does not contain a record for
   * the object then false is returned.
   * 
   */
  public boolean getOnlineFlag(EmcsObjectID objID) {
    
    log.info("getOnlineFlag called");

    if (hwTree.containsKey(objID)) {
      HWDetails details = hwTree.get(objID);
      return details.isOnline;
    }
    return false;
  }


  /**
   * Inserts the hardware types from the ResultSet.
   * @param rs ResultSet of hardware types (should come from the GetHardwareType file)
   * @throws SQLException
   */
  public void insert(ResultSet rs) throws SQLException {
    
      log.info("insert called");
      
      insertIntoMemory(rs);
      // The result set is closed here, so callers must not read it again after insert returns.
      rs.close();
      // Rows are loaded into memory first and then written to ProfileDB in one step; if reading
      // throws, the database is left unchanged.
      ProfileDB.instance().insertHWTypes();
  }


  /**
   * Inserts a single OBJP into the table and into the database.
   * 
   * @param objID ID of OBJP to be inserted.
   * @param hardwareType Hardare type.
   * @param onlineFlag Set to true if we are online
   * 
   */
  public void insert(EmcsObjectID objID, int hardwareType, boolean onlineFlag) {
    
    log.info("insert called");

    // Entries with a non-positive top id or hardware type are ignored without notice, so lookups
    // for them keep returning the defaults.
    if (objID.getObjIdTop() <= 0) {
      return;
    }
    if (hardwareType <= 0) {
      return;
    }

    insertIntoTreeMap(objID, hardwareType, onlineFlag);
    ProfileDB.instance().insertHWType(objID, hardwareType, onlineFlag);

  }

  /**
   * Inserts a single OBJP into the treeTable.
   * 
   * @param objID ID of OBJP to be inserted.
   * @param hardwareType Hardware type.
   * @param onlineFlag Set to true if we are online
   * 
   */

  public void insertIntoTreeMap(EmcsObjectID objID, int hardwareType, boolean onlineFlag) {
    
    log.info("insertIntoTreeMap called");
    
    if (objID.getObjIdTop() <= 0) {
      return;
    }
    if (hardwareType <= 0) {
      return;
    }

    HWDetails details = new HWDetails(hardwareType, onlineFlag);
    // A later insert for the same objID replaces the earlier details; the key order comes from
    // EmcsObjectID's comparison.
    hwTree.put(objID, details);
  }

  /**
   * Sets the "isOnline" flag to onlineFlag for the particular EmcsObjectID.
   * If objID is not in the table, there is no effect on the table.
   * 
   * @param objID ID of the object to update.
   * @param onlineFlag New online flag.
   * 
   */
  public void updateOnlineFlag(EmcsObjectID objID, boolean onlineFlag) {
    
    log.info("updateOnlineFlag called");

    if (objID.getObjIdTop() <= 0) {
      return;
    }
    if (hwTree.containsKey(objID)) {
      HWDetails details = hwTree.get(objID);
      details.isOnline = onlineFlag;
      // The database is updated only for ids already in memory, which keeps the two stores in
      // step.
      ProfileDB.instance().updateOnlineFlag(objID, onlineFlag);
    }
  }


  //----------------------------------------
  //
  // Local methods
  //

  private void insertIntoMemory(ResultSet rs) throws SQLException {
    
    log.info("insertIntoMemory called");

    while (rs.next()) {
      EmcsObjectID objID = new EmcsObjectID();
      objID.setObjIdTop(rs.getInt("OBJ_ID_TOP"));
      objID.setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
      objID.setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));
      int intFlag = rs.getInt("IS_ONLINE");
      int type = rs.getInt("HW_TYPE");
      boolean flag;
      // Any nonzero IS_ONLINE value counts as online.
      if (intFlag != 0) {
    	  flag = true;
      } else {
    	  flag = false;
      }
      HWDetails details = new HWDetails(type, flag);
      // Unlike insertIntoTreeMap, this path stores rows even when the ids or type are zero or
      // negative.
      hwTree.put(objID, details);
    }
  }


  /**
   * HardwareTable constructor.
   */
  private HardwareTable() throws IOException, ClassNotFoundException {
    userSettings   = UserSettings.instance();
    hwTree       = new TreeMap<>();
    // Now lets build a set using the resultSet from EnCompass...
    ResultSet rs = ProfileDB.instance().getHwTypeResultSet();
    
    // On an SQL error the table stays partly or wholly empty, the result set may remain open, and
    // construction still succeeds.
    try {
      insertIntoMemory(rs);
      rs.close();
    } catch (SQLException ex) {
      log.error("SQLException occured while inserting HardwareTable into memory: ", ex.getCause());
    }

    if (log.isInfoEnabled()) {
      log.info("HardwareTable created");
    }

  }

}// end of Class
