/*
 * Carries the fields of one Modbus request (device address, function code, starting register,
 * register span and value) and passes itself to an HW object to be sent. Each setter checks its
 * value through Util.checkRangeClosed and returns whether it stored it, keeping the old value on
 * failure. The constructor goes through the setters, starting from device 0, function 0, register
 * 0, span 1 and value 0.
 */
package com.obvovel.util.io;

import com.obvovel.emcs.HW;
import com.obvovel.util.Util;

public class ModbusMessage {

    /**
     * These fields are protected, so subclasses can write them directly and skip the setter
     * checks.
     */
    protected short register;
    protected byte function;
    protected byte registerSpan;
    protected long value;
    protected byte deviceID;
    /**
     * Must be non-null before send(), which hands this message to it.
     */
    private HW simux;

    public ModbusMessage() {
        setDeviceID((byte) 0);
        setFunction((byte) 0);
        setRegister((short) 0);
        setRegisterSpan((byte) 1);
        setValue(0L);
    }

    public byte getDeviceID() {
        return deviceID;
    }

    public void send() {
        simux.sendModbusMessage(this);
    }

    public final boolean setDeviceID(byte newDeviceID) {
        boolean returnValue = false;
        // The byte holds the unsigned address: 128 to 255 arrive negative.
        if (Util.checkRangeClosed(newDeviceID & 0xFF, 0L, 255L)) {
            returnValue = true;
            deviceID = newDeviceID;
        }
        return returnValue;
    }

    public long getValue() {
        return value;
    }

    public final boolean setValue(long newValue) {
        boolean returnValue = true;
        // Restores a span of one if it has fallen below one. The value itself is not checked, and
        // true is always returned.
        if (registerSpan < 1) {
            setRegisterSpan((byte) 1);
        }
        value = newValue;
        return returnValue;
    }

    public byte getRegisterSpan() {
        return registerSpan;
    }

    public final boolean setRegisterSpan(byte newRegisterSpanValue) {
        boolean returnValue = false;
        // The byte goes in unmasked, so spans of 128 to 255 reach the check as negative numbers.
        if (Util.checkRangeClosed(newRegisterSpanValue, 1L, 255L)) {
            returnValue = true;
            registerSpan = newRegisterSpanValue;
        }
        return returnValue;
    }

    public byte getFunction() {
        return function;
    }

    public final boolean setFunction(byte newFunctionValue) {
        boolean returnValue = false;
        // The byte goes in unmasked, so codes 128 to 255 reach the check as negative numbers.
        if (Util.checkRangeClosed(newFunctionValue, 0L, 255L)) {
            returnValue = true;
            function = newFunctionValue;
        }
        return returnValue;
    }

    public short getRegister() {
        return register;
    }

    public final boolean setRegister(short newRegisterValue) {
        boolean returnValue = false;
        // The short holds the unsigned register: 0x8000 to 0xFFFF arrive negative.
        if (Util.checkRangeClosed(newRegisterValue & 0xFFFF, 0L, 65535L)) {
            returnValue = true;
            register = newRegisterValue;
        }
        return returnValue;
    }
}
