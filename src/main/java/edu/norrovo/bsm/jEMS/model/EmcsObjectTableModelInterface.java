package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.entity.EmcsObject;

/**
 * Declares the same three operations that EmcsObjectTableModel declares as abstract.
 */
public interface EmcsObjectTableModelInterface {

	/**
	 * Adds an EmcsObject to the model.
	 * @param sourceObject The EmcsObject to be added.
	 */
	public void addEmcsObject(EmcsObject sourceObject);

	/**
	 * Returns the EmcsObject at the given row.
	 * @param row
	 * @return returns the object at row-th index
	 */
	public EmcsObject getEmcsObject(int row);

	/**
	 * Sets object error flag.
	 * @param rowNumber
	 * @param flagValue The value which the errorflag has to be set too.
	 */
	public void setObjectErrorFlag(int rowNumber, boolean flagValue);

}
