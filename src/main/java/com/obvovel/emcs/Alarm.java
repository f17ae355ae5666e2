/*
 * Wraps an EmcsObject as an alarm point with no attributes of its own. It supplies the fixed
 * ALARM_READ, ALARM_WRITE and ALARM_CREATE protocol codes and rejects property writes with
 * UnsupportedOperationException.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;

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
        return Protocol.ALARM_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.ALARM_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.ALARM_CREATE;
    }
}
