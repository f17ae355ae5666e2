/*
 * Wraps a loop-type EMCS object as a point that reports itself as trendable, maps to the LP read,
 * write and create protocol commands, and rejects every property write.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;

public class Loop extends GenericPoint {

    @Override
    public boolean isTrendable() {
        return true;
    }

    Loop(EmcsObject object) {
        this.object = object;
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        return Protocol.LP_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.LP_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.LP_CREATE;
    }
}
