/*
 * Hardware point for a controller, server or field computer. Typed accessors read and write the
 * wrapped EmcsObject's attributes, and the inherited update sends the object. Up to four Modbus
 * links live in a slot array indexed by link number. They are loaded once from the object's
 * complex attribute on the first getModbusLink call, then edited in memory, and
 * setModbusLinkForSending writes them back as one complex attribute. sendModbusMessage sends a
 * clone of the object with a fixed command and then restores the original. The ModBusPoint
 * register settings return fixed values and ignore writes.
 */
package com.obvovel.emcs;

import com.obvovel.util.io.ModbusMessage;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.UserSettings;

import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HW extends GenericPoint implements ModBusPoint{

    private static final Logger log = Logger.getLogger(HW.class.getName());

    public static final int CONTROLLER_TYPE = 5002;

    public static final String CONTROLLER   = "HW_CONTROLLER";
    public static final String SERVER       = "HW_SERVER";
    public static final String FIELD_COMPUTER = "HW_FIELD_COMPUTER";

    private static final short aHW_ONLINE            = 0x4C;
    private static final short aHW_TYPE              = 0x40;
    private static final short aHW_POLLING_FREQ      = 0x56;
    private static final short aHW_SW_VERSION        = 0x4B;
    private static final short aHW_DATE              = 0x49;
    private static final short aHW_TIME              = 0x4A;
    private static final short aHW_IP                = 0x41;
    private static final short aHW_MODBUS_LINK       = 0x57;
    private static final short aHW_MODBUS_LINK_NUMBER= 0x58;
    private static final short aHW_MODBUS_BAUD_RATE  = 0x59;
    private static final short aHW_MODBUS_PARITY     = 0x5A;


    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Slot i holds link number i, for i from 0 to 3; null means there is no link on that number.
     */
    private final ModbusLink[] modbusLinks = new ModbusLink[] {null, null, null, null};
    // Set once the modbus links have been read from the object, so they are only read once.
    private boolean modbusLinksRead = false;

    HW(EmcsObject object) {
        log.info("Calling HW");
        this.object = object;
    }

    public void sendModbusMessage(ModbusMessage message) {
        log.info("Calling sendModbusMessage");
        final EmcsObject tempObject = object;
        // update builds its packet from object, so the clone is swapped in for the send. The
        // original is put back once update returns, and update builds the packet before it
        // returns.
        object = tempObject.clone();

        log.debug("Sending Message\n" + object.toString());

        // setCommand must come before setReadyForUpdate, because the command is frozen while the
        // point is ready. update then sends only because the flag is set, and the flag stays set
        // until the reply to this command arrives.
        setCommand((short) 62);
        setReadyForUpdate(true);
        update();

        object = tempObject;
    }

    public void setReadFlags(boolean isObjectDef) {
        log.info("Calling setReadFlags");

        // Each listed attribute is added with a null value; isObjectDef picks the definition group
        // (online, type, polling frequency, Modbus link, IP) or the status group (software
        // version, date, time).
        if (isObjectDef) {
            setOnline(null);
            setType(null);
            setPollingFrequency(null);
            setModbusLink(null);
            setIPAddress(null);
        } else {
            setSWVersion(null);
            setDate(null);
            setTime(null);
        }
    }

    @Override
    protected void setProperty(Property property, String newValue) {
        log.error("UnsupportedOperationException thrown");
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public short getReadCommand() {
        log.info("Calling getReadCommand");
        return Protocol.HW_READ;
    }

    @Override
    public short getWriteCommand() {
        log.info("Calling getReadCommand");
        return Protocol.HW_WRITE;
    }

    @Override
    public short getCreateCommand() {
        log.info("Calling getCreateCommand");
        return Protocol.HW_CREATE;
    }

    public void setOnline(String value) {
        log.info("Calling setOnline");
        this.object.addSimpleAtt(aHW_ONLINE, (short) 33, value);
    }

    /**
     * For example, CONTROLLER_TYPE 5002 is stored as the string "5002".
     */
    public void setType(int value) {
        log.info("Calling setType");
        setType(String.valueOf(value));
    }

    public void setType(String value) {
        log.info("Calling setType");
        this.object.addSimpleAtt(aHW_TYPE, (short) 36, value);
    }

    public void setPollingFrequency(String value) {
        log.info("Calling setPollingFrequency");
        this.object.addSimpleAtt(aHW_POLLING_FREQ, (short) 36, value);
    }

    public void setIPAddress(String value) {
        log.info("Calling setIPAddress");
        this.object.addSimpleAtt(aHW_IP, (short) 0, value);
    }

    public String getOnline() {
        log.info("Calling getOnline");
        return object.getSimpleAttribute(aHW_ONLINE);
    }

    public String getType() {
        log.info("Calling getType");
        return object.getSimpleAttribute(aHW_TYPE);
    }

    public String getPollingFrequency() {
        log.info("Calling getPollingFrequency");
        return object.getSimpleAttribute(aHW_POLLING_FREQ);
    }

    public String getSWVersion() {
        log.info("Calling getSWVersion");
        return object.getSimpleAttribute(aHW_SW_VERSION);
    }

    public String getIPAddress() {
        log.info("Calling getIPAddress");
        return object.getSimpleAttribute(aHW_IP);
    }

    public void setSWVersion(String value) {
        log.info("Calling setSWVersion");
        this.object.addSimpleAtt(aHW_SW_VERSION, (short) 0, value);
    }

    public String getDate() {
        log.info("Calling getDate");
        return object.getSimpleAttribute(aHW_DATE);
    }

    public void setDate(String value) {
        log.info("Calling setDate");
        this.object.addSimpleAtt(aHW_DATE, (short) 3, value);
    }

    public String getTime() {
        log.info("Calling getTime");
        return object.getSimpleAttribute(aHW_TIME);
    }

    public void setTime(String value) {
        log.info("Calling setTime");
        this.object.addSimpleAtt(aHW_TIME, (short) 4, value);
    }

    public void setModbusLinkForSending() {
        log.info("Calling setModbusLinkSending");
        boolean hasLink = false;

        // One complex attribute carries a triple of number, baud and parity for every occupied
        // slot. getModbusLink first loads the links stored in the object, so those are included
        // too. For example, slot 2 with baud 9600 and parity 0 adds "2", "9600" and "0".
        Attribute complex = new Attribute(aHW_MODBUS_LINK);

        for (int i=0; i < 4; i++) {
            if (getModbusLink(i) != null) {
                hasLink = true;
                complex.addAttribute(new Attribute(aHW_MODBUS_LINK_NUMBER,
                        (short) 33, "" + i));
                complex.addAttribute(new Attribute(aHW_MODBUS_BAUD_RATE,
                        (short) 38, "" +getModbusLink(i).getBaud()));
                complex.addAttribute(new Attribute(aHW_MODBUS_PARITY,
                        (short) 33, "" + getModbusLink(i).getParity()));

            }
        }

        this.object.addComplexAtt(complex);

        if (!hasLink) {
            this.object.addComplexAtt(complex);
        }
    }

    public void addModbusLink(ModbusLink link) {
        log.info("Calling addModbusLink");
        // Link numbers outside 0 to 3 are ignored without error, and a link already in that slot
        // is replaced.
        if ((link.getLinkNumber() < 4) & (link.getLinkNumber() >= 0)) {
            modbusLinks[link.getLinkNumber()] = link;
        }

    }

    public void removeModbusLink(ModbusLink link) {
        log.info("Calling removeModbusLink");
        removeModbusLink(link.getLinkNumber());
    }

    public void removeModbusLink(int linkNumber) {
        log.info("Calling removeModbusLink");
        if ((linkNumber < 4) & (linkNumber >= 0)) {
            modbusLinks[linkNumber] = null;
        }
    }

    private void readModbusLinks() {
        log.info("Calling readModbusLinks");

        Vector<Vector<Attribute>> linkVectorList = object.getComplexAttribute(aHW_MODBUS_LINK);

        int link = 0;
        int baud = 0;
        int parity = 0;

        boolean hasLink = false;
        boolean hasBaud = false;
        boolean hasParity = false;

        // Runs once per HW, so later changes to the object's Modbus attribute are not picked up,
        // and in-memory add and remove edits are never overwritten by a reload.
        if (!modbusLinksRead) {
            modbusLinksRead = true;
            for (Vector<Attribute> linkVector : linkVectorList) {
				for (Attribute attribute : linkVector) {
					switch (attribute.aTag) {
					// A number up to 4 starts a new triple and clears any pending baud and parity;
					// addModbusLink later keeps only numbers 0 to 3.
					case aHW_MODBUS_LINK_NUMBER:
						link = Integer.parseInt(attribute.data);

						if (link <= 4) {
							hasLink = true;
							hasBaud = false;
							hasParity = false;
						}
						break;
					case aHW_MODBUS_BAUD_RATE:
						// Baud must follow the link number and come before parity, because it
						// clears hasParity; data that is not an integer makes parseInt throw
						// NumberFormatException.
						baud = Integer.parseInt(attribute.data);
						hasBaud = true;
						hasParity = false;
						break;
					case aHW_MODBUS_PARITY:
						parity = Integer.parseInt(attribute.data);
						hasParity = true;
						break;
					}

					// Example: the tags in order link "1", baud "9600", parity "0" produce
					// ModbusLink(1, 9600, 0) in slot 1, and the flags reset for the next triple.
					if (hasLink && hasBaud && hasParity) {
						addModbusLink(new ModbusLink(link, baud, parity));
						hasLink = false;
						hasBaud = false;
						hasParity = false;
					}
				}
			}
        }
    }

    /**
     * Triggers the one-time load from the object; an out-of-range number returns null instead of
     * throwing.
     */
    public ModbusLink getModbusLink(int linkNumber) {
        log.info("Calling getModbusLink");
        ModbusLink returnValue = null;

        readModbusLinks();

        if ((linkNumber < 4) & (linkNumber >= 0)) {
            returnValue = modbusLinks[linkNumber];
        }

        return returnValue;
    }

    private void setModbusLink(String value) {
        log.info("Calling setModbusLink");
        Attribute complex = null;

        // Only null is accepted, which adds the Modbus link attribute with a null value for
        // setReadFlags; real links go through addModbusLink.
        if (value != null) {
            throw new UnsupportedOperationException("use addModbusLink instead");
        } else {
            this.object.addSimpleAtt(aHW_MODBUS_LINK, (short) 9, null);
        }
    }

    /*
     *   ModBusPoint methods
     */

    @Override
    public String getModbusReadRepeat() {
        // HW has no per-register Modbus settings: these getters return "" and the setters discard
        // their argument.
        return "";
    }

    @Override
    public void setModbusReadRepeat(String value) {}

    @Override
    public String getModbusReadOffset() {
        return"";
    }

    @Override
    public void setModbusReadOffset(String value) {}

    @Override
    public String getModbusReadFunctionCode() {
        return "";
    }

    @Override
    public void setModbusReadFunctionCode(String value) {}

    @Override
    public String getModbusReadRegister() {
        return "";
    }

    @Override
    public void setModbusReadRegister(String value) {}

    @Override
    public String getModbusDeviceAddress() {
        return "";
    }

    @Override
    public void setModbusDeviceAddress(String value) {}

    @Override
    public String getModbusPoint() {
        // Unlike the other ModBusPoint getters, this one returns "0" instead of "".
        return "0";
    }

    @Override
    public void setModbusPoint(String value) {}
}
