/*
 * Holds a user name and the set of sites assigned to that user, with custom serialization that
 * writes the name and then the set. fill replaces this user's assignments with a copy of another
 * user's set while keeping the name.
 */
package edu.norrovo.bsm.jEMS.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * <code>UserInfo</code> class contains user information.
 * 
 */
public class UserInfo implements Serializable {

  private static final long serialVersionUID = 342341235L;

  private String userName;

  /**
   * SiteInfo defines no equals or hashCode, so this set treats two SiteInfo objects as distinct
   * unless they are the same instance.
   */
  private Set<SiteInfo> assignments = new HashSet<SiteInfo>();

  public UserInfo() {
  }

  public void fill(UserInfo other) {
    // A new HashSet is built so later adds or removes on either user's set do not affect the
    // other; the SiteInfo objects themselves are shared.
    assignments = new HashSet<SiteInfo>(other.assignments);
  }

  /**
   * Constructor taking user name as argument
   * 
   * @param usernameString
   */
  public UserInfo(String usernameString) {
    this();
    userName = usernameString;
  }

  private void writeObject(ObjectOutputStream out) throws IOException, ClassNotFoundException {
    out.writeObject(userName);
    out.writeObject(assignments);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

    userName = (String) in.readObject();
    // Must read in the order writeObject wrote: the name first, then the set.
    assignments = (Set) in.readObject();
  }

  /**
   * @return Returns the userName.
   */
  public String getUserName() {
    return userName;
  }

  /**
   * @param userNameString
   *          The userName to set.
   */
  public void setUserName(String userNameString) {
    userName = userNameString;
  }

  /**
   * Returns the live set, so callers change this user's assignments directly through it.
   */
  public Set<SiteInfo> getAssignments() {
    return assignments;
  }

  @Override
  public String toString() {
    return getUserName();
  }
}
