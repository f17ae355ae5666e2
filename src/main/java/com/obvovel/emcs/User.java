/*
 * Wraps a user-type EMCS object as a point that maps to the USER read, write and create protocol
 * commands and throws on every property write.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;

public class User extends GenericPoint {

    User(EmcsObject object) {
        this.object = object;
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        return Protocol.USER_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.USER_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.USER_CREATE;
    }
}
