package com.obvovel.emcs;

import edu.norrovo.bsm.common.entity.EmcsObject;

/**
 * User objects are points that reject property writes.
 */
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
        return 0x4c;
    }

    @Override
    public short getWriteCommand() {
        return 0x4e;
    }

    @Override
    public short getCreateCommand() {
        return 0x48;
    }
}
