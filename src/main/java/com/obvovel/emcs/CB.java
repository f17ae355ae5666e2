/*
 * Wraps an EmcsObject as a point whose only settable property is INPUT, which setProperty passes
 * to setInput. setInput checks that the value parses as a float, falling back to "0", and stores
 * it in attribute 64. It then sets attribute 28 to "1600", sets command 46 and marks the point
 * ready for update. Other properties are only logged.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CB extends GenericPoint {

    private final static Logger log;
    
    static {
        log=Logger.getLogger(CB.class.getName());
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    @Override
    public boolean isTrendable() {
        return true;
    }

    public CB(EmcsObject o){
        this.object = o;
    }

    /**
     * A null value makes parseFloat throw NullPointerException, which the catch does not handle. A
     * valid string is stored as written, so "2.50" stays "2.50".
     */
    private void setInput(String value) {
        try{
            Float.parseFloat(value);
        }catch(NumberFormatException e){
            log.error("Unable to set CB." + Property.INPUT + " to '"
                    + value + "'.  Only valid floats excepted.  Changing value to 0.");
            value="0";
        }
        object.addSimpleAtt((short) 64, (short) 40, value);
        object.addSimpleAtt((short) 28, (short) 36, "1600");
        setCommand((short) 46);
        setReadyForUpdate(true);
    }

    @Override
    protected void setProperty(Property property, String value) {
        switch (property) {
            case INPUT:
                setInput(value);
                break;
            default:
                log.debug("Unable to set CB." + property + " to " + value);
                break;
        }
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
