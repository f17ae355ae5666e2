/*
 * Wraps an EmcsObject as a digital output point with a value attribute and the same Modbus
 * addressing as a digital input. setProperty routes INPUT and EU to setEU, which maps the text to
 * the object's secondary or primary EU number and stores it in attribute 66. setEU then sets
 * attribute 28 to "1600", sets command 38 and marks the point ready for update. Read repeat is a
 * no-op and the read offset is written only once.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DO extends GenericPoint implements ModBusPoint {


    private final static Logger log;
    /**
     * Id 66 has no constant; it sits between the value and the Modbus ids, and setEU writes the
     * chosen EU number to it.
     */
    private final static short aDO_VALUE=65;
    private final static short aDO_MODBUS_POINT= 67;
    private final static short aDO_MODBUS_DEVICE_ADDRESS= 68;
    private final static short aDO_MODBUS_READ_REGISTER_ADDRESS= 69;
    private final static short aDO_MODBUS_READ_FUNCTION_CODE= 70;
    private final static short aDO_MODBUS_READ_OFFSET_BIT= 71;

    static {
        log=Logger.getLogger(DO.class.getName());
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    public String getValue(){
        return object.getSimpleAttribute(aDO_VALUE);
    }
    public void setValue(String value)
    {
        object.addSimpleAtt(aDO_VALUE ,(short) 36,value);
    }
    public DO(EmcsObject o) {
        this.object=o;
    }

    @Override
    public boolean isTrendable() {
        return true;
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        // A null property makes the enum switch throw NullPointerException; other properties are
        // logged at warn level, where AO logs them at debug.
        switch (property){
            case INPUT:
                log.warn("INPUT not supported by DO, Changing command to EU.");
                setEU(newValue);
                break;
            case EU:
                setEU(newValue);
                break;
            default:
                log.warn("Unable to set DO." + property + " to " + newValue);
                break;
        }
    }

    private void setEU(String value){
        // "true" (any case) or "1", the on value the button control writes, selects the secondary
        // EU; anything else, including null, selects the primary EU.
        boolean eu=Boolean.parseBoolean(value) || "1".equals(value);
        int newValue;
        if(eu){
            // For example, with secondary EU 1 and primary EU 0, "TRUE" stores "1" and "yes"
            // stores "0"; the stored number comes from the object, not from the input text.
            newValue=object.getEuSecondary() ;
        }else {
            newValue=object.getEuPrimary();
        }
        object.addSimpleAtt((short) 66, (short) 36, String.valueOf(newValue));
        object.addSimpleAtt((short) 28,(short) 36,"1600");
        setCommand((short) 38);
        setReadyForUpdate(true);
    }


    @Override
    public short getReadCommand() {
        return Protocol.DO_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.DO_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.DO_CREATE;
    }
    @Override
    public String getModbusReadRepeat(){
        // Returns an empty string where DI throws, so reading the repeat for a DO gives "".
        return "";
    }
    @Override
    public void setModbusReadRepeat(String read){
        //empty no need it.
    }
    @Override
    public String getModbusReadOffset(){
        return object.getSimpleAttribute(aDO_MODBUS_READ_OFFSET_BIT);
    }

    @Override
    public void setModbusReadOffset(String read){
        // The first value written wins. Once the offset bit exists, later calls, including the
        // null from setReadFlags, only log at warn and info and leave it unchanged.
        if(object.hasAttribute(aDO_MODBUS_READ_OFFSET_BIT)){
            log.warn("Duplicate offset bit");
            log.info("Duplicate offset bit in DO");
        }else{
            object.addSimpleAtt(aDO_MODBUS_READ_OFFSET_BIT, (short) 33, read);
        }
    }

    @Override
    public String getModbusReadFunctionCode(){
        return object.getSimpleAttribute(aDO_MODBUS_READ_FUNCTION_CODE);
    }

    @Override
    public void setModbusReadFunctionCode(String code){
        object.addSimpleAtt(aDO_MODBUS_READ_FUNCTION_CODE, (short) 33, code);
    }
    @Override
    public String getModbusReadRegister(){
        return object.getSimpleAttribute(aDO_MODBUS_READ_REGISTER_ADDRESS);
    }

    @Override
    public void setModbusReadRegister(String read){
        object.addSimpleAtt(aDO_MODBUS_READ_REGISTER_ADDRESS, (short) 36, read);
    }
    /**
     * Get the ModbusDeviceAddress in which this point reads.
     * @return Modbus device address.
     */
    @Override
    public String getModbusDeviceAddress(){
        return object.getSimpleAttribute(aDO_MODBUS_DEVICE_ADDRESS);
    }
    /**
     * Add the Modbus Device Address in which this point will be read.
     * @param read Modbus device address string.
     */
    @Override
    public void setModbusDeviceAddress(String read){
        object.addSimpleAtt(aDO_MODBUS_DEVICE_ADDRESS, (short) 33, read);
    }
    /**
     * Get the ModbusPoint string.
     * @return Modbus point string
     */
    @Override
    public String getModbusPoint(){
        return object.getSimpleAttribute(aDO_MODBUS_POINT);
    }
    /**
     * Set the ModbusPoint.
     * @param point the modbus point.
     */
    @Override
    public void setModbusPoint(String point){
        object.addSimpleAtt(aDO_MODBUS_POINT, (short) 33, point);
    }

    /**
     * Set the read flags.
     * @param b true if it is an object definition.
     */
    public void setReadFlags(boolean b) {
        // Eight setter calls: primary and secondary EU, receiver lock and the five Modbus
        // attributes. The value attribute is not touched, the offset setter skips its null if an
        // offset is already set, and b false does nothing.
        if(b){
            // this is an object definition setup
            this.setEUPrimary(null);
            this.setEUSecondary(null);
            this.setReceiverLock(null);
            this.setModbusPoint(null);
            this.setModbusDeviceAddress(null);
            this.setModbusReadRegister(null);
            this.setModbusReadFunctionCode(null);
            this.setModbusReadOffset(null);
        }
    }
}
