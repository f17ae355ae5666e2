/*
 * Wraps an EmcsObject as an analog output point with the same scaling and Modbus read attributes
 * as an analog input, plus EU values at 0% and 100% and a commanded EU value. setProperty accepts
 * INPUT or EU and sends both to setEUWithKey. setEUWithKey stores the commanded value, sets
 * attribute 28, sets command 22 and marks the point ready for update. setReadFlags nulls a chosen
 * set of attributes through the setters.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AO extends GenericPoint implements ModBusPoint {

    private final static Logger log;
    /**
     * Ids 65 to 70 match the AI scaling ids, but from 71 on the two classes use the numbers for
     * different attributes, so AI constants cannot be reused here.
     */
    private final static short aAO_VOLTS_AT_BASE_EU        =65;
    private final static short aAO_VOLTS_AT_RANGE_EU       =66;
    private final static short aAO_GAIN_CORRECTION         =67;
    private final static short aAO_OFFSET_CORRECTION       =68;
    private final static short aAO_EU_BASE                 =69;
    private final static short aAO_EU_RANGE                =70;
    private final static short aAO_EU_VALUE_AT_0_PCT       =71;
    private final static short aAO_EU_VALUE_AT_100_PCT     =72;
    private final static short aAO_VALUE_EU                =73;
    private final static short aAO_VALUE_P                 =74;
    private final static short aAO_CMD_VALUE_EU            =75;
    private final static short aAO_CMD_VALUE_P             =76;

    private final static short aAO_MODBUS_POINT=77;

    private final static short aAO_MODBUS_DEVICE_ADDRESS=78;
    private final static short aAO_MODBUS_READ_REGISTER_ADDRESS=79;
    private final static short aAO_MODBUS_READ_FUNCTION_CODE=80;

    private final static short aAO_MODBUS_READ_REGISTER_MULTIPLE=82;
    
    static {
        log=Logger.getLogger(AO.class.getName());
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    @Override
    public boolean isTrendable() {
        return true;
    }

    AO (EmcsObject object){
        this.object=object;
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        // A null property makes the enum switch throw NullPointerException; any property other
        // than INPUT and EU is only logged at debug level and changes nothing.
        switch (property) {
            case INPUT:
                // INPUT is treated exactly like EU, so either property sets the commanded EU
                // value.
                log.debug("INPUT not supported by AO, Changing command to EU.");
                setEUWithKey(newValue);
                break;
            case EU:
                setEUWithKey(newValue);
                break;
            default:
                log.debug("Unable to set AO." + property + " to " + newValue);
        }
    }

    /**
     * The parsed float is discarded and only the check matters, so the original text is stored:
     * "1e3" stays "1e3", " 5 " keeps its spaces because parseFloat trims before parsing, and "NaN"
     * and "Infinity" also pass.
     */
    private void setEUWithKey(String value){
        try {
            Float.parseFloat(value);
        } catch (NumberFormatException e) {
            log.error("Unable to set AO." + Property.EU + " to '" + value
                    + "'.  Only valid floats excepted.  setting value to 0");
            value="0";
        }
        object.addSimpleAtt(aAO_CMD_VALUE_EU,(short) 40, value);
        // CB and DO also set attribute 28, with type code 36, to "1600" before setting their
        // commands, so all three write paths share this step.
        object.addSimpleAtt((short) 28, (short) 36, "1600");
        setCommand((short) 22);
        // The ready flag is raised last, once the value, attribute 28 and command 22 are already
        // on the object.
        setReadyForUpdate(true);
    }

    @Override
    public short getReadCommand() {
        return Protocol.AO_READ;
    }

    @Override
    public short getWriteCommand() {
        return Protocol.AO_WRITE;
    }

    @Override
    public short getCreateCommand() {
        return Protocol.AO_CREATE;
    }

    /**
     * Register multiple, function code and device address use type code 33, the read register uses
     * 36, and the scaling and EU attributes use 40.
     */
    public String getModbusReadRepeat(){
        return object.getSimpleAttribute(aAO_MODBUS_READ_REGISTER_MULTIPLE);
    }
    public void setModbusReadRepeat(String read){
        object.addSimpleAtt(aAO_MODBUS_READ_REGISTER_MULTIPLE, (short) 33, read);
    }
    /**
     * Only DI and DO store a read offset; AO throws in both directions.
     */
    public String getModbusReadOffset(){
        throw new UnsupportedOperationException("Not supported by this type.");
    }
    public void setModbusReadOffset(String read){
        throw new UnsupportedOperationException("Not supported by this type.");
    }
    
    public String getModbusReadFunctionCode(){
        return object.getSimpleAttribute(aAO_MODBUS_READ_FUNCTION_CODE);
    }
    public void setModbusReadFunctionCode(String code){
        object.addSimpleAtt(aAO_MODBUS_READ_FUNCTION_CODE, (short) 33, code);
    }
    public String getModbusReadRegister(){
        return object.getSimpleAttribute(aAO_MODBUS_READ_REGISTER_ADDRESS);
    }
    public void setModbusReadRegister(String read){
        object.addSimpleAtt(aAO_MODBUS_READ_REGISTER_ADDRESS, (short) 36, read);
    }
    /**
     * Get the ModbusDeviceAddress in which this point reads.
     * @return Modbus device address.
     */
    public String getModbusDeviceAddress(){
        return object.getSimpleAttribute(aAO_MODBUS_DEVICE_ADDRESS);
    }
    /**
     * Add the Modbus Device Address in which this point will be read.
     * @param read Modbus device address string.
     */
    public void setModbusDeviceAddress(String read){
        object.addSimpleAtt(aAO_MODBUS_DEVICE_ADDRESS, (short) 33, read);
    }
    /**
     * Get the ModbusPoint string.
     * @return Modbus point string
     */
    public String getModbusPoint(){
        return object.getSimpleAttribute(aAO_MODBUS_POINT);
    }
    /**
     * Set the ModbusPoint.
     * @param point the modbus point.
     */
    public void setModbusPoint(String point){
        // Logs a duplicate at debug level but still passes the new value to addSimpleAtt.
        if(object.hasAttribute(aAO_MODBUS_POINT)){
            log.debug("duplicate modbus point");
        }
        object.addSimpleAtt(aAO_MODBUS_POINT, (short) 33, point);
    }
    public void setOffsetCorrection(String string) {
        object.addSimpleAtt(aAO_OFFSET_CORRECTION, (short) 40, string);
    }

    /**
     * AO stores no current EU value through a setter; a commanded value goes through setProperty
     * with EU or INPUT.
     */
    public void setValueEU(String string) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void setEUBase(String string) {
        object.addSimpleAtt(aAO_EU_BASE, (short) 40, string);
    }

    public void setEURange(String string) {
        object.addSimpleAtt(aAO_EU_RANGE, (short) 40, string);
    }

    public void setVoltsAtBaseEU(String string) {
        object.addSimpleAtt(aAO_VOLTS_AT_BASE_EU, (short) 40, string);
    }

    public void setVoltsAtRangeEU(String string) {
        object.addSimpleAtt(aAO_VOLTS_AT_RANGE_EU, (short) 40,string);
    }
    /**
     * Only AO stores EU values at 0% and 100%, and setReadFlags nulls them only for a definition.
     */
    public void setEUAt0(String string){
        object.addSimpleAtt(aAO_EU_VALUE_AT_0_PCT, (short) 40,string);
    }
    public String getEUAt0(){
        return object.getSimpleAttribute(aAO_EU_VALUE_AT_0_PCT);
    }
    public void setEUAt100(String string){
        object.addSimpleAtt(aAO_EU_VALUE_AT_100_PCT, (short) 40,string);
    }
    public String getEUAt100(){
        return object.getSimpleAttribute(aAO_EU_VALUE_AT_100_PCT);
    }
    public void setGainCorrection(String gain){
        object.addSimpleAtt(aAO_GAIN_CORRECTION, (short) 40, gain);
    }

    public String getEUBase(){
        return object.getSimpleAttribute(aAO_EU_BASE);
    }

    public String getEURange(){
        return object.getSimpleAttribute(aAO_EU_RANGE);
    }

    public String getVoltsAtBaseEU(){
        return object.getSimpleAttribute(aAO_VOLTS_AT_BASE_EU);
    }

    public String getVoltsAtRangeEU(){
        return object.getSimpleAttribute(aAO_VOLTS_AT_RANGE_EU);
    }

    public String getGainCorrection(){
        return object.getSimpleAttribute(aAO_GAIN_CORRECTION);
    }
    public String getOffsetCorrection(){
        return object.getSimpleAttribute(aAO_OFFSET_CORRECTION);
    }
    /**
     * With b true, the offset correction, the EU values at 0% and 100%, the receiver lock, the
     * primary EU and the Modbus fields are nulled; otherwise setValueEU is called with null. The
     * EU base and range, the volts at base and range and the gain correction are nulled in both
     * cases. Unlike in AI, the offset correction is nulled only for a definition.
     */
    public void setReadFlags(boolean b) {
        if(b){
            setOffsetCorrection(null);
            setEUAt0(null);
            setEUAt100(null);
            setReceiverLock(null);
            setEUPrimary(null);
            setModbusPoint(null);
            setModbusDeviceAddress(null);
            setModbusReadRegister(null);
            setModbusReadFunctionCode(null);
            setModbusReadRepeat(null);
        }else{
            setValueEU(null);
        }
        setEUBase(null);
        setEURange(null);
        setVoltsAtBaseEU(null);
        setVoltsAtRangeEU(null);
        setGainCorrection(null);
    }

}
