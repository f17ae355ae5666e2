package com.obvovel.emcs;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PointFactory {

    private static final Logger log = Logger.getLogger(PointFactory.class.getName());    

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    private PointFactory() {
    }

    /**
     * Returns a ModbusPoint derivative from an EmcsObject derivative.
     *
     * @return the point as a ModBusPoint, or null if it is not one
     */
    public static ModBusPoint getModbusPoint(EmcsObject object) {
        log.info("Calling getModbusPoint");
        GenericPoint p = getPoint(object);
        ModBusPoint returnValue = null;
        if (p instanceof ModBusPoint) {
            returnValue = (ModBusPoint) p;
        }
        return returnValue;
    }

    /**
     * Returns a GenericPoint derived class from an EmcsObject.
     *
     * @return the point, or null for an unknown object type
     */
    public static GenericPoint getPoint(EmcsObject wrappedObject) {
        log.info("Calling getPoint");
        GenericPoint returnValue = null;
        EmcsObject object = wrappedObject;

        switch (object.getEmcsObjectType()) {
            case 0:
                returnValue = null;
                break;
            case 1001:
                returnValue = new AI(object);
                break;
            case 1002:
                returnValue = new AO(object);
                break;
            case 1003:
                returnValue = new DI(object);
                break;
            case 1004:
                returnValue = new DO(object);
                break;
            case 1005:
                returnValue = new Loop(object);
                break;
            case 1006:
                // Type 1006 is split further by schedule type: 1095 and 1098 get dedicated classes
                // and every other value falls back to CB.
                switch (object.getScheduleType()) {
                    case 1095:
                        returnValue = new GenericSchedule(object);
                        break;
                    case 1098:
                        returnValue = new AlarmSchedule(object);
                        break;
                    default:
                        returnValue = new CB(object);
                        break;
                }
                break;
            case 1007:
                returnValue = new HW(object);
                break;
            case 1009:
                returnValue = new History(object);
                break;
            case 1010:
                returnValue = new User(object);
                break;
            case 1011:
                returnValue = new Graphic(object);
                break;
            case 1012:
                returnValue = new Alarm(object);
                break;
            default:
                StringBuilder sb = new StringBuilder();
                sb.append("com.obvovel.emcs.PointFactory.getPoint - ").
                        append("unknown object type ").append(object.getEmcsObjectType());
                log.info(sb.toString());
        }
        return returnValue;
    }
}
