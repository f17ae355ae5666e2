package edu.norrovo.bsm.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * EMCS acronym, including building name, system name, subsystem name, and object name.
 * 
 * An acronym string with fewer than 4 dot-separated fields falls back to default names.
 * 
 */
public class EmcsAcronym implements Cloneable, Serializable {

	private static final long serialVersionUID = 100;

	private String buildingName = null;
	private String systemName = null;
	private String subsystemName = null;
	private String objectName = null;


	/**
	 * constructor routine for EmcsAcronym
	 */
	public EmcsAcronym() {

		buildingName = null;
		systemName = null;
		subsystemName = null;
		objectName = null;

	}

	/**
	 * constructor routine that accepts and sets all arguments
	 * 
	 * @param bldg
	 * @param sys
	 * @param sub
	 * @param obj
	 */
	public EmcsAcronym(final String bldg, final String sys, final String sub, final String obj) {

		buildingName = bldg;
		systemName = sys;
		subsystemName = sub;
		objectName = obj;
	}

	/**
	 * constructor that accepts an acronym string
	 * 
	 * @param input
	 */
	public EmcsAcronym(final String input) {

		// Empty fields are dropped, so "A..B" yields two tokens, not three.
		StringTokenizer st = new StringTokenizer(input, ".");
		ArrayList<String> myList = new ArrayList<String>();

		while (st.hasMoreTokens()) {
			myList.add(st.nextToken());
		}

		// Fields past the fourth are ignored. With fewer than four fields, every name takes its
		// default, including those that were parsed.
		try {
			// Each field is trimmed, so " B1 . HVAC " gives "B1" and "HVAC".
			buildingName = myList.get(0).trim();
			systemName = myList.get(1).trim();
			subsystemName = myList.get(2).trim();
			objectName = myList.get(3).trim();
		} catch (IndexOutOfBoundsException e1) {
			buildingName = "Building";
			systemName = "System";
			subsystemName = "SubSystem";
			objectName = "Object";

		}

	}

	/**
	 * Compare two acronym to see if they are equal by comparing each of their field.
	 * 
	 * @param a				first acronym
	 * @return			true if all the fields in acronym a are the same as this acronym, else false.
	 */
	public boolean equals(final EmcsAcronym a) {

		// Both this acronym and the argument are upper-cased in place before comparing, so the
		// comparison ignores case and both objects keep the upper-case names afterwards.
		toUpperCase();
		a.toUpperCase();
		return (buildingName.equals(a.buildingName)
				&& systemName.equals(a.systemName)
				&& subsystemName.equals(a.subsystemName)
				&& objectName.equals(a.objectName));
	}

	/**
	 * Converts this acronym to upper case
	 */
	public void toUpperCase() {

		// Requires all four names to be non-null, which the no-argument constructor does not
		// provide.
		buildingName = buildingName.toUpperCase();
		systemName = systemName.toUpperCase();
		subsystemName = subsystemName.toUpperCase();
		objectName = objectName.toUpperCase();

	}

	/**
	 *  Check to see if all the acronym fields are filled with valid values
	 * 
	 * @return			true if all fields have values, else false
	 */
	public boolean isFilled() {

		// Only checks for null; empty strings count as filled.
		return ((buildingName != null) && (systemName != null) && (subsystemName != null) && (objectName != null));
	}

	@Override
	public Object clone() {
		EmcsAcronym acc = null;

		try {
			acc = (EmcsAcronym) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error("This should never happen!");
		}
		// The field copies share String references, which is enough because String is immutable.
		acc.buildingName = buildingName;
		acc.systemName = systemName;
		acc.subsystemName = subsystemName;
		acc.objectName = objectName;

		return acc;
	}

	/**
	 * Converts this EmcsAcronym to a string
	 * 
	 * @return			dot-delimited string in the form of 'Building.System.Sub-system.Object' 
	 */
	@Override
	public String toString() {
		// A null field is printed as "null".
		return(buildingName + "." + systemName + "." + subsystemName + "." + objectName);
	}


	/**
	 * 
	 * @return		buildingName
	 */
	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(final String building) {
		this.buildingName = building;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(final String system) {
		this.systemName = system;
	}

	public String getSubsystemName() {
		return subsystemName;
	}

	public void setSubsystemName(final String subSystem) {
		this.subsystemName = subSystem;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(final String object) {
		this.objectName = object;
	}

}
