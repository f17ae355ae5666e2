package edu.norrovo.bsm.common.util;

import edu.norrovo.bsm.common.derby.ProfileDB;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * AttributesTable is of the singleton type
 * and cannot be instantiated directly.
 * Use instance() to instantiate the singleton.
 *
 */
public class AttributesTable {

  // Class variables
  static private final Logger log = Logger.getLogger(AttributesTable.class.getName());
  static {
    log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
  }

  // There is only one AttributesTable
  private static AttributesTable instance = null;
  
  
  /** Constant used for command numbers with attrib constants data */
  public static final short TRIPLE_TAG = 0x80;
  /** Constant used for command numbers with attribs info */
  public static final short TOP_ATTRIB = 0x40;
  

  /**
   * Returns the singleton.
   * If an adequate AttributesTable could not be constructed
   * then null is returned.
   */
  public static AttributesTable instance() {
    // The lazy creation is not synchronized, so two threads arriving at once may each build an
    // instance.
    if (instance == null) {
      try {
        instance = new AttributesTable();
      } catch (IOException |ClassNotFoundException e) {
        // A failed construction leaves instance null and logs only the cause, which may itself be
        // null. Callers must check the returned value for null.
        log.error("Error thrown while creating AttributesTable: ", e.getCause());
      }
    }
    if (log.isInfoEnabled()) {
      log.info("Singleton AttributeTable returned");
    }
    return instance;
  }


  /**
   * Reinstances the singleton.
   * If an adequate AttributesTable could not be constructed
   * then null is returned.
   */
  public static AttributesTable reinstance() {
    try {
      // On failure this keeps the previous instance and returns it, not null.
      instance = new AttributesTable();
    } catch (IOException |ClassNotFoundException e) {
      log.error("Error thrown while creating AttributesTable: ", e.getCause());
    }
    return instance;
  }

  // ---------------------------
  //
  // Instance methods
  //
  
  /**
   * Method that returns the attribute number associated
   * with a particular attribute tag and command number.
   *
   * @param aTag Attribute tag.
   * @param command Command number.
   */
  private int getAttNum(int aTag, int command) {
    log.info("getAttNum called");
    int attNum;

    // Tags below 0x40 are global numbers. Higher tags are offset by a block chosen from the
    // command range, e.g. aTag 0x41 with command 0x12 gives 100*16+65 = 1665.
    if (aTag < 0x40) {
      attNum = aTag;
    } else {
      if (command < 0x10) {
        attNum = (50 * 16 + aTag);
      } else if (command < 0x18) {
        attNum = (100 * 16 + aTag);
      } else if (command < 0x20) {
        attNum = (150 * 16 + aTag);
      } else if (command < 0x28) {
        attNum = (200 * 16 + aTag);
      } else if (command < 0x30) {
        attNum = (250 * 16 + aTag);
      } else if (command < 0x38) {
        attNum = (300 * 16 + aTag);
      } else if (command < 0x48) {
        // Commands 0x38 through 0x47 share the 350 block, so no range maps to 400.
        attNum = (350 * 16 + aTag);
      } else if (command < 0x50) {
        attNum = (450 * 16 + aTag);
      } else if (command < 0x58) {
        attNum = (500 * 16 + aTag);
      } else if (command < 0x60) {
        attNum = (550 * 16 + aTag);
      } else if (command < 0x68) {
        attNum = (600 * 16 + aTag);
      } else if (command < 0x70) {
        attNum = (650 * 16 + aTag);
      } else if (command < 0x78) {
        attNum = (700 * 16 + aTag);
      } else {
        // Every command from 0x78 upward, including out-of-range values, falls into the 750 block.
        attNum = (750 * 16 + aTag);
      }
    }

    return attNum;
  }

  /**
   * Method that returns the attribute name associated
   * with a particular attribute tag and command number.
   *
   * @param aTag Attribute tag.
   * @param command Command number.
   */
  public String getAttName(int aTag, int command) {
    log.info("getAttName called");
    String attName;

    int attNum = getAttNum(aTag, command);
    // Names are looked up in ProfileDB by the combined number, so aTag and command must match the
    // numbering used when the rows were inserted.
    attName = ProfileDB.instance().getAttName(attNum);

    return attName;
  }


  /**
   * Method that returns the attribute description associated
   * with a particular attribute tag and command number.
   *
   * @param aTag Attribute tag.
   * @param command Command number.
   */
  public String getAttDesc(int aTag, int command) {
    log.info("getAttDesc called");
    String attDesc;

    int attNum = getAttNum(aTag, command);
    attDesc = ProfileDB.instance().getAttDesc(attNum);

    return attDesc;
  }


  /**
   * Method that returns the attribute tag associated
   * with a particular attribute name. Tag is simply
   * returned as an integer and decoded by the calling method.
   *
   * @param attName Name of attribute to return tag for.
   */
  public int getAttTag(String attName) {
    log.info("getAttTag called");
    return ProfileDB.instance().getAttTag(attName);
  }

  
  /**
   * Inserts into the table data from the ResultSet.
   * @param rs ResultSet (should be from EnCompass or the GetAttribs file)
   * @throws SQLException
   */
  public void insert(ResultSet rs) throws SQLException {
    log.info("insert called");
    // The rows are written to ProfileDB and no copy is kept here, so every lookup goes to the
    // database.
    ProfileDB.instance().insertAttributes(rs);
  }

  /**
   * AttributesTable constructor.
   * 
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private AttributesTable() throws IOException, ClassNotFoundException {
    
    if (log.isInfoEnabled()) {
      log.info("AttributeTable created");
    }

  }

}// end of class
