package edu.norrovo.bsm.common.util;

import edu.norrovo.bsm.common.derby.ProfileDB;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * ConstantTable is of the singleton type
 * and cannot be instantiated directly.
 * Use instance() to instantiate the singleton.
 *
 */
public class ConstantTable implements Serializable {

  // Class variables
  private static final long serialVersionUID = 8829890441082335970L;
  private static final Logger log = Logger.getLogger(ConstantTable.class.getName());
  static 
  {
    log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
  }
  // Flags
  public final static int ORDER_BY_NAME = 10;
  public final static int ORDER_BY_NUMBER = 20;

  // Some error codes
  public final static int ERR_COMM_TIME_OUT   = 3003;
  public final static int ERR_COMM_BAD_OBJ_ID = 3000;

  // There is only one ConstantTable
  private static ConstantTable instance = null;
  // UserSettings instance
  private final UserSettings userSettings;

  /**
   * Returns the singleton.
   * If an adequate ConstantTable could not be constructed
   * then null is returned.
   */
  public static ConstantTable instance() {
    // Lazy creation without synchronization; a failure is logged, instance stays null, and the
    // next call tries to build it again.
    if (instance == null) {
      try {
        instance = new ConstantTable();
      } catch (IOException | ClassNotFoundException e) {
        log.error("Error caught while creating ConstantTable: ", e.getCause());
      }
    }
    return instance;
  }

  /**
   * Reinstances the singleton.
   * If an adequate ConstantTable could not be constructed
   * then null is returned.
   */
  public static ConstantTable reinstance() {
    try {
      // If construction fails, the previous instance stays in place and is returned.
      instance = new ConstantTable();
    } catch (IOException | ClassNotFoundException e) {
      log.error("Error caught while creating ConstantTable: ", e.getCause());
    }
    return instance;
  }

  // --------------------
  //
  // Instance methods
  //
  
    public void clearTable() {
    log.info("clearTable called");
    // This deletes the stored constants in ProfileDB; call insert afterwards to fill the table
    // again.
    ProfileDB.instance().clearConstantsTable();
  }


  /**
   * Inserts constants data from the ResultSet.
   * @param rs
   * @throws SQLException
   */
  public void insert(ResultSet rs) throws SQLException {
    log.info("insert called");
    ProfileDB.instance().insertConstants(rs);
  }

  /**
   * Use this method to retrieve all constant names from the Constants table that match
   * a regular expression.
   *
   * @param regEx regular expression to match constant names to.
   * @param sortOrder Order entries by name or by number
   */
  public Vector<String> lookupConstantNameByRegEx(String regEx, int sortOrder) {
    // sortOrder is passed through unchanged; it is expected to be ORDER_BY_NAME or
    // ORDER_BY_NUMBER.
    return ProfileDB.instance().lookupConstantNameByRegEx(regEx, sortOrder);
  }


  /**
   * Use this method to retrieve an array of constants numbers that match
   * a regular expression.
   *
   * @param regEx regular expression to match constant names to.
   * @param sortOrder Order entries by name or by number
   */
  public  Vector<Integer> lookupConstantNumbersByRegEx(String regEx, int sortOrder) {
    return  ProfileDB.instance().lookupConstantNumbersByRegEx(regEx, sortOrder);
  }


  /**
   * Use this method to retrieve a sorted vector of constants (by name)
   * that match a regular expression.
   *
   * @param regEx regular expression to match constant names to.
   */
  public Vector<String> lookupConstantNameByRegExSorted(String regEx) {
    return ProfileDB.instance().lookupConstantNameByRegExSorted(regEx);
  }


  /**
   * Method that returns a Vector of the distinct EUs in Constants table.
   * The strings are sorted in ascending alphabetical order.
   * The default value of 'dimensionless' is at the top of the list.
   *
   * @return Returns a Vector of strings - each string should be EU name.
   */
  public Vector<String> getAllEUs() {
    log.info("getAllEUs called");
    return ProfileDB.instance().getConstantEUs();
  }


  /**
   * Use this method to retrieve a constant name given the
   * constant number. If the constant is not available,
   * a string stating it is not available is returned.
   *
   * @param constantNum number associated with constant name.
   */
  public static String lookupConstantName(int constantNum) {
    // Static, so it works without calling instance(); like the other lookups it reads ProfileDB
    // directly.
    return ProfileDB.instance().lookupConstantName(constantNum);
  }

  /**
   * Use this method to retrieve a constant descriptions given the
   * constant number. If the constant is not available,
   * a string stating it is not available is returned.
   *
   * @param constantNum number associated with constant name.
   */
  public String lookupConstantDescription(int constantNum) {
    return ProfileDB.instance().lookupConstantDesc(constantNum);
  }

  /**
   * Use this method to retrieve a constant names that are between two constants.
   * The numbers are exclusive.
   * 
   * If the end constant is not available, an empty array is returned.
   * If the start constant is start, then strings starting at zero are returned.
   *
   * @param start start constant name.
   * @param end end constant name.
   */
  public Vector<String> lookupConstantNameByRangeExclusive(String start, String end) {
    // Both bounds are excluded from the result, which depends on how ProfileDB orders the
    // constants.
    return ProfileDB.instance().lookupConstantNameByRangeExclusive(start, end);
  }

  /**
   * Method that returns the constant number associated with
   * a particular constant name. Returns constant number as an integer.
   * If the constant is not available then -1 is returned.
   *
   * @param constantName Name of the constant.
   * @return Constant number (if non existent then -1)
   */
  public static int reverseLookup(String constantName) {
    // A return value of -1 means the name was not found, so check for it before using the result
    // as a constant number.
    return ProfileDB.instance().reverseConstantLookup(constantName);
  }

  // ---------------------------
  // 
  // Support methods
  //
  /**
   * ConstantTable constructor to instantiate the ConstantTable.
   *
   * @throws IOException
   * @throws ClassNotFoundException 
   */
  private ConstantTable() throws IOException, ClassNotFoundException  {
    
    log.info("Calling ConstantTable");
    // The declared exceptions are never thrown here, so instance() returns null only if a runtime
    // failure occurs.
    this.userSettings   = UserSettings.instance();
  }
}// end of Class
