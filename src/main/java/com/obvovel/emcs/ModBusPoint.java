/*
 * Declares paired getters and setters for a point's Modbus settings: point, device address,
 * register, function code, offset and read repeat. Every value is a String, so any numeric parsing
 * is left to implementers or callers.
 */
package com.obvovel.emcs;

public interface ModBusPoint {

    
    public abstract String getModbusReadRepeat();

    
    public abstract void setModbusReadRepeat(String modbusReadRepeat);

    
    public abstract String getModbusReadOffset();

    
    public abstract void setModbusReadOffset(String modbusReadOffset);

    
    public abstract String getModbusReadFunctionCode();

    
    public abstract void setModbusReadFunctionCode(String modbusReadFunctionCode);

    
    public abstract String getModbusReadRegister();

    
    public abstract void setModbusReadRegister(String modbusReadRegister);

    
    public abstract String getModbusDeviceAddress();

    
    public abstract void setModbusDeviceAddress(String modbusDeviceAddress);

    
    public abstract String getModbusPoint();

    
    public abstract void setModbusPoint(String modbusPoint);

}
