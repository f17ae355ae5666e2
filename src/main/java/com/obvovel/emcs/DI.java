/*
 * Wraps an EmcsObject as a digital input point exposing its value and its Modbus addressing:
 * point, device address, read register, function code and read offset bit. Each field is one
 * numbered simple attribute. Unlike the analog points, DI supports a read offset but not a read
 * repeat, which throws in both directions. Property writes are rejected, and setReadFlags acts
 * only for a definition.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;

public class DI extends GenericPoint implements ModBusPoint{


    /**
     * The value uses type code 36, as the read register does; the other Modbus attributes use 33.
     */
    private final static short aDI_VALUE = 65;
    private final static short aDI_MODBUS_POINT= 66;
    private final static short aDI_MODBUS_DEVICE_ADDRESS= 67;
    private final static short aDI_MODBUS_READ_REGISTER_ADDRESS= 68;
    private final static short aDI_MODBUS_READ_FUNCTION_CODE= 69;
    private final static short aDI_MODBUS_READ_OFFSET_BIT= 70;
    
    public String getValue(){
        return object.getSimpleAttribute(aDI_VALUE);
    }
    /**
     * The value is stored as given with no parsing, so any string, null included, is passed on for
     * attribute 65.
     */
    public void setValue(String value)
    {
        object.addSimpleAtt(aDI_VALUE ,(short) 36,value);
    }
    @Override
    public boolean isTrendable() {
        return true;
    }
    DI(EmcsObject object) {
        this.object = object;
    }

    /**
     * Property writes are rejected; setValue writes attribute 65 directly instead.
     */
    @Override
    protected void setProperty(Property property, String newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        return Protocol.DI_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.DI_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.DI_CREATE;
    }

    @Override
    public String getModbusReadRepeat(){
        throw new UnsupportedOperationException("Not supported.");
    }
    public void setModbusReadRepeat(String read){
        throw new UnsupportedOperationException("Not supported.");
    }
    @Override
    public String getModbusReadOffset(){
        return object.getSimpleAttribute(aDI_MODBUS_READ_OFFSET_BIT);
    }

    @Override
    public void setModbusReadOffset(String read){
        object.addSimpleAtt(aDI_MODBUS_READ_OFFSET_BIT, (short) 33, read);
    }
    @Override
    public String getModbusReadFunctionCode(){
        return object.getSimpleAttribute(aDI_MODBUS_READ_FUNCTION_CODE);
    }

    @Override
    public void setModbusReadFunctionCode(String code){
        object.addSimpleAtt(aDI_MODBUS_READ_FUNCTION_CODE, (short) 33, code);
    }
    @Override
    public String getModbusReadRegister(){
        return object.getSimpleAttribute(aDI_MODBUS_READ_REGISTER_ADDRESS);
    }

    @Override
    public void setModbusReadRegister(String read){
        object.addSimpleAtt(aDI_MODBUS_READ_REGISTER_ADDRESS, (short) 36, read);
    }
    /**
     * Get the ModbusDeviceAddress in which this point reads.
     * @return Modbus device address.
     */
    @Override
    public String getModbusDeviceAddress(){
        return object.getSimpleAttribute(aDI_MODBUS_DEVICE_ADDRESS);
    }
    /**
     * Add the Modbus Device Address in which this point will be read.
     * @param read Modbus device address string.
     */
    @Override
    public void setModbusDeviceAddress(String read){
        object.addSimpleAtt(aDI_MODBUS_DEVICE_ADDRESS, (short) 33, read);
    }
    /**
     * Get the ModbusPoint string.
     * @return Modbus point string
     */
    @Override
    public String getModbusPoint(){
        return object.getSimpleAttribute(aDI_MODBUS_POINT);
    }
    /**
     * Set the ModbusPoint.
     * @param point the modbus point.
     */
    @Override
    public void setModbusPoint(String point){
        // Unlike AI and AO, this setter has no duplicate check or log.
        object.addSimpleAtt(aDI_MODBUS_POINT, (short) 33, point);
    }

    /**
     * With b true, the primary and secondary EU and all five Modbus attributes are nulled, which
     * is 7 setter calls. With b false nothing happens, so the value attribute is not nulled by
     * this method.
     */
    public void setReadFlags(boolean b) {
        if(b){
            setEUPrimary    (null);
            setEUSecondary  (null);
            setModbusPoint  (null);
            setModbusDeviceAddress(null);
            setModbusReadRegister(null);
            setModbusReadFunctionCode   (null);
            setModbusReadOffset (null);
        }
    }
}
