/*
 * Graphic point that answers GenericPoint's read, write and create requests with the Protocol
 * GRAPHIC commands; setProperty throws UnsupportedOperationException, and only code in this
 * package can construct one.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;

public class Graphic extends GenericPoint {

    Graphic(EmcsObject object) {
        this.object = object;
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        return Protocol.GRAPHIC_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.GRAPHIC_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.GRAPHIC_CREATE;
    }
}
