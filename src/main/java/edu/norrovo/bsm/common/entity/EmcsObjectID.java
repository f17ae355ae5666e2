package edu.norrovo.bsm.common.entity;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * EMCS Object ID.
 * 
 * A string Object ID needs exactly 3 dot-separated fields, otherwise it becomes 0.0.0.
 * 
 *
 */

public class EmcsObjectID implements Serializable, Cloneable, Comparable<EmcsObjectID> {

	private static final long serialVersionUID = 100;

	private int objIdTop;

	private int objIdMiddle;

	private int objIdBottom;


	/**
	 * constructor, creates a blank EMCS Object ID
	 */
	public EmcsObjectID() {

		this.setObjIdTop(0);
		this.setObjIdMiddle(0);
		this.setObjIdBottom(0);

	}

	/**
	 * constructor that takes parameters for the objIdTop, objIdMiddle, and objIdBotom
	 * @param top			objIdTop
	 * @param middle	objIdMiddle
	 * @param bottom	objIdBottom
	 */
	public EmcsObjectID (final int top, final int middle, final int bottom) {

		this.setObjIdTop(top);
		this.setObjIdMiddle(middle);
		this.setObjIdBottom(bottom);

	}

	/**
	 * constructor that copies the EMCS Object ID
	 * @param objID			existing EmcsObjectID
	 */
	public EmcsObjectID(final EmcsObjectID objID) {

		this.setObjIdTop(objID.getObjIdTop());
		this.setObjIdMiddle(objID.getObjIdMiddle());
		this.setObjIdBottom(objID.getObjIdBottom());
	}

	/**
	 * constructor, takes a properly formatted String
	 * @param stringObjID			properly formatted string
	 */

	public EmcsObjectID(final String stringObjID) {    

		StringTokenizer tok = new StringTokenizer(stringObjID, ".");
		// Empty fields are skipped, so "1..2.3" has three tokens and is accepted. Any other token
		// count gives 0.0.0.
		if(tok.countTokens() != 3) {
			this.setObjIdTop(0);
			this.setObjIdMiddle(0);
			this.setObjIdBottom(0);

		}
		else {
			// Non-numeric fields throw NumberFormatException rather than falling back to 0.0.0.
			this.setObjIdTop(Integer.parseInt((String) tok.nextElement()));
			this.setObjIdMiddle(Integer.parseInt((String) tok.nextElement()));
			this.setObjIdBottom(Integer.parseInt((String) tok.nextElement()));
		}

	}

	/**
	 * compares EMCS Object ID with other EMCS Object IDs
	 * @param obj		EMCS Object ID to compare
	 * @return boolean	true if both Emcs Object ID's are equal
	 * 						false if the two IDs are different
	 */
	@Override
	public boolean equals(final Object obj) {

		// The argument is cast after a type check.
		if (!(obj instanceof EmcsObjectID)) {
			return false;
		}
		EmcsObjectID objID = (EmcsObjectID) obj;
		return(this.getObjIdTop() == objID.getObjIdTop()
				&& this.getObjIdMiddle() == objID.getObjIdMiddle()
				&& this.getObjIdBottom() == objID.getObjIdBottom());

	}


	 /**
     * {@inheritDoc}
     * 
     * @see EmcsObjectID#equals(Object)
     * @see java.util.Hashtable
     */
    @Override
	public int hashCode() {
        // Consistent with equals, because equal IDs have equal sums. Different IDs can share a
        // hash, for example 1.2.3 and 3.2.1.
        return getObjIdTop() + getObjIdMiddle() + getObjIdBottom();
    }

	/**
	 * wrapper for the Object.clone method
	 * @return EmcsObjectID		clone of this object
	 */
	@Override
	public Object clone () {

		// Builds a new instance rather than calling super.clone.
		return new EmcsObjectID(this.getObjIdTop(), this.getObjIdMiddle(), this.getObjIdBottom());

	}

	/**
	 * Override toString method
	 * @return human-readable formatted string
	 */
	@Override
	public String toString() {   
		return(this.getObjIdTop() + "." + this.getObjIdMiddle() + "." + this.getObjIdBottom());
	}
	 
	  @Override
    public int compareTo(final EmcsObjectID objID) {
    	int result = 0;
    	// Order is by top, then middle, then bottom, each ascending.
    	if(this.getObjIdTop() == objID.getObjIdTop()) {
    		if(this.getObjIdMiddle() == objID.getObjIdMiddle()) {	
    			if(this.getObjIdBottom() == objID.getObjIdBottom()) {
    				result = 0;
    			} else if(this.getObjIdBottom() < objID.getObjIdBottom()) {
    				result = -1;
    			} else {
    				result = 1;
    			}
    		} else if(this.getObjIdMiddle() < objID.getObjIdMiddle()){
    			result = -1;
    		} else {
    			result = 1;
    		}
    	} else if(this.getObjIdTop() < objID.getObjIdTop()){
    		result = -1;
    	} else {
    		result = 1;
    	}

    	return result;
    }

  public int getObjIdTop() {
    return objIdTop;
  }

  public void setObjIdTop(final int top) {
    this.objIdTop = top;
  }

  public int getObjIdMiddle() {
    return objIdMiddle;
  }

  public void setObjIdMiddle(final int middle) {
    this.objIdMiddle = middle;
  }

  public int getObjIdBottom() {
    return objIdBottom;
  }

  public void setObjIdBottom(final int bottom) {
    this.objIdBottom = bottom;
  }

}
