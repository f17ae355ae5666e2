/*
 * Wraps an EmcsObject as an analog input point, exposing its scaling values (volts at base and
 * range, gain and offset correction, EU base and range, current EU value) and its Modbus
 * addressing as string getters and setters. Each getter and setter reads or writes one numbered
 * simple attribute on the shared object field. The protocol command getters return the fixed
 * AI_READ, AI_WRITE and AI_CREATE codes. setReadFlags calls a chosen set of setters with null,
 * picking the Modbus fields for a definition and the current EU value otherwise. Writes through
 * setProperty, and the Modbus read offset in both directions, throw UnsupportedOperationException.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AI extends GenericPoint implements ModBusPoint {

    final private static Logger log;
    /**
     * Attribute ids on the wrapped object. The same numbers mean different things in other point
     * classes; for example 72 is the Modbus point here but the EU value at 100% in AO. These
     * constants therefore apply only to AI objects.
     */
    final private  static short aAI_VOLTS_AT_BASE_EU =65;
    final private  static short aAI_VOLTS_AT_RANGE_EU=66;
    final private  static short aAI_GAIN_CORRECTION=67;
    final private  static short aAI_OFFSET_CORRECTION=68;
    final private  static short aAI_EU_BASE=69;
    final private  static short aAI_EU_RANGE=70;
    final private  static short aAI_VALUE_EU=71;
    
    final private  static short aAI_MODBUS_POINT=72;
    final private  static short aAI_MODBUS_DEVICE_ADDRESS=73;
    final private  static short aAI_MODBUS_REGISTER_ADDRESS=74;
    final private  static short aAI_MODBUS_FUNCTION_CODE=75;

    final private  static short aAI_MODBUS_REGISTER_MULTIPLE=77;
    
    static{
        log=Logger.getLogger(AI.class.getName());
        // The level comes from the user's LOGGING_LEVEL setting, read once when the class loads;
        // Level.toLevel falls back to DEBUG when the setting is not a level name.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    
    public String getModbusReadRepeat(){
        return object.getSimpleAttribute(aAI_MODBUS_REGISTER_MULTIPLE);
    }
    public void setModbusReadRepeat(String read){
        // Register multiple, function code and device address are stored with type code 33, the
        // register address with 36, and all scaling values with 40; a new setter for one of these
        // attributes should pass the same code its existing setter uses.
        object.addSimpleAtt(aAI_MODBUS_REGISTER_MULTIPLE, (short) 33, read);
    }
    public String getModbusReadOffset(){
        // Only DI and DO store a read offset, so code that walks ModBusPoint values gets
        // UnsupportedOperationException from this method for an AI.
        throw new UnsupportedOperationException("Not supported by this type.");
    }
    public void setModbusReadOffset(String read){
        throw new UnsupportedOperationException("Not supported by this type.");
    }
    
    public String getModbusReadFunctionCode(){
        return object.getSimpleAttribute(aAI_MODBUS_FUNCTION_CODE);
    }
    public void setModbusReadFunctionCode(String code){
        object.addSimpleAtt(aAI_MODBUS_FUNCTION_CODE, (short) 33, code);
    }
    public String getModbusReadRegister(){
        return object.getSimpleAttribute(aAI_MODBUS_REGISTER_ADDRESS);
    }
    public void setModbusReadRegister(String read){
        object.addSimpleAtt(aAI_MODBUS_REGISTER_ADDRESS, (short) 36, read);
    }
    /**
     * Get the ModbusDeviceAddress in which this point reads.
     * @return Modbus device address.
     */
    public String getModbusDeviceAddress(){
        return object.getSimpleAttribute(aAI_MODBUS_DEVICE_ADDRESS);
    }
    /**
     * Add the Modbus Device Address in which this point will be read.
     * @param read Modbus device address string.
     */
    public void setModbusDeviceAddress(String read){
        object.addSimpleAtt(aAI_MODBUS_DEVICE_ADDRESS, (short) 33, read);
    }
    /**
     * Get the ModbusPoint string.
     * @return Modbus point string
     */
    public String getModbusPoint(){
        return object.getSimpleAttribute(aAI_MODBUS_POINT);
    }
    /**
     * Set the ModbusPoint.
     * @param point the modbus point.
     */
    public void setModbusPoint(String point){
        // A second call only logs at debug level; the new value is still passed to addSimpleAtt,
        // so what addSimpleAtt does with an existing id decides the outcome.
        if(object.hasAttribute(aAI_MODBUS_POINT)){
            log.debug("duplicate modbus point");
        }
        object.addSimpleAtt(aAI_MODBUS_POINT, (short) 33, point);
    }

    /**
     * Get the voltage at the base of this AI
     * @return decimal volt value
     */
    public String getVoltsAtBaseEU(){
        return object.getSimpleAttribute(aAI_VOLTS_AT_BASE_EU);
    }
    /**
     * Get the voltage at the range of this AI
     * @return decimal volt value
     */
    public String getVoltsAtRangeEU(){
        return object.getSimpleAttribute(aAI_VOLTS_AT_RANGE_EU);
    }
    /**
     * Gets the gain correction for this AI
     * @return decimal gain correction
     */
    public String getGainCorrection(){
        return object.getSimpleAttribute(aAI_GAIN_CORRECTION);
    }
    /**
     * Gets the offset corrction for this AI
     * @return decimal offset correction
     */
    public String getOffsetCorrection(){
        return object.getSimpleAttribute(aAI_OFFSET_CORRECTION);
    }

    public String getEUBase(){
        return object.getSimpleAttribute(aAI_EU_BASE);
    }

    public String getEURange(){
        return object.getSimpleAttribute(aAI_EU_RANGE);
    }

    public String getValueEU(){
        return object.getSimpleAttribute(aAI_VALUE_EU);
    }


    public void setEUBase(String euBase){
        object.addSimpleAtt(aAI_EU_BASE,(short) 40,euBase);
    }

    public void setEURange(String euRange){
        object.addSimpleAtt(aAI_EU_RANGE, (short) 40, euRange);
    }
    
    public void setGainCorrection(String gain){
        object.addSimpleAtt(aAI_GAIN_CORRECTION, (short) 40, gain);
    }

    public void setOffsetCorrection(String offset){
        object.addSimpleAtt(aAI_OFFSET_CORRECTION, (short) 40, offset);
    }

    public void setVoltsAtBaseEU(String voltage){
        object.addSimpleAtt(aAI_VOLTS_AT_BASE_EU, (short) 40, voltage);
    }

    public void setVoltsAtRangeEU(String voltage){
        object.addSimpleAtt(aAI_VOLTS_AT_RANGE_EU, (short) 40, voltage);
    }
    public void setValueEU(String eu){
        object.addSimpleAtt(aAI_VALUE_EU, (short) 40, eu);
    }


    @Override
    public boolean isTrendable() {
        return true;
    }

    AI(EmcsObject object) {
        this.object = object;
    }

    /**
     * With isobjectDef true, the primary EU and the Modbus fields are nulled; otherwise only the
     * current EU value is nulled. The six scaling attributes below are nulled in both cases, so
     * setReadFlags(false) makes 7 setter calls and setReadFlags(true) makes 12.
     */
    public void setReadFlags(boolean isobjectDef){
        if(isobjectDef){
            this.setEUPrimary(null);
            this.setModbusPoint(null);
            this.setModbusDeviceAddress(null);
            this.setModbusReadRegister(null);
            this.setModbusReadFunctionCode(null);
            this.setModbusReadRepeat(null);
        }else{
           this.setValueEU(null);
        }
        this.setEUBase(null);
        this.setEURange(null);
        this.setVoltsAtBaseEU(null);
        this.setVoltsAtRangeEU(null);
        this.setGainCorrection(null);
        this.setOffsetCorrection(null);
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        // AI rejects property writes, whereas AO, CB and DO build a write command from the value.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        return Protocol.AI_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.AI_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.AI_CREATE;
    }
}
