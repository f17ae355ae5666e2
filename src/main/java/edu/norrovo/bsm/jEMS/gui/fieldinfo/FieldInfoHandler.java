package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import edu.norrovo.bsm.common.entity.EmcsObject;

/**
 * Contract for panels that read and write one hardware object. Callers check isInputVerified
 * before setWriteRequest and call parseReadResponse with the object that setReadRequest prepared.
 */
public interface FieldInfoHandler {
    /**
     * Set read mask
     *
     * @param workingObject
     *            The object to be returned
     */
    public void setReadRequest(EmcsObject workingObject);

    /**
     * Parse read results
     *
     * @param workingObject
     *            The object to be filled with the results
     */
    public void parseReadResponse(EmcsObject workingObject);

    /**
     * Set write mask
     *
     * @param workingObject
     *            The object wherein the data exists
     */
    public void setWriteRequest(EmcsObject workingObject);

    /**
     * Check for data integrity
     *
     * @return True if the data is good
     */
    public boolean isInputVerified();
}
