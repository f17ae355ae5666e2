package com.obvovel.emcs;

import edu.norrovo.bsm.common.entity.EmcsObject;

/**
 * Alarm only exposes its command codes; setting properties is not supported.
 */
public class Alarm extends GenericPoint {

    Alarm(EmcsObject object) {
        this.object = object;
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        return 124;
    }

    @Override
    public short getWriteCommand() {
        return 126;
    }

    @Override
    public short getCreateCommand() {
        return 120;
    }
}
