/*
 * Wraps an EmcsObject as an alarm schedule point that returns the CB_READ, CB_WRITE and CB_CREATE
 * protocol codes, the same ones CB returns, and rejects property writes with
 * UnsupportedOperationException.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;

public class AlarmSchedule extends GenericPoint {

    AlarmSchedule(EmcsObject object) {
        this.object = object;
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        return Protocol.CB_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.CB_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.CB_CREATE;
    }
}
