/*
 * Maps an EmcsObject to the GenericPoint subclass that matches its object type. It also offers a
 * narrowed lookup that returns the point only when that point implements ModBusPoint. Both entry
 * points are static, and the private constructor prevents instances. A type of 0, or any type
 * without a case, yields null, so callers must check the result.
 */
package com.obvovel.emcs;

import edu.norrovo.bsm.common.comm.Protocol;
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
        // Builds a new point and keeps it only if it implements ModBusPoint. A null point fails
        // the instanceof test, so unknown types also return null. For example, an OBJ_LOOP object
        // becomes a Loop, which does not implement ModBusPoint, so the result is null.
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

        // Each call creates a new wrapper around the same object, so two calls for one object give
        // two distinct points.
        switch (object.getEmcsObjectType()) {
            case 0:
                returnValue = null;
                break;
            case Protocol.OBJ_AI:
                returnValue = new AI(object);
                break;
            case Protocol.OBJ_AO:
                returnValue = new AO(object);
                break;
            case Protocol.OBJ_DI:
                returnValue = new DI(object);
                break;
            case Protocol.OBJ_DO:
                returnValue = new DO(object);
                break;
            case Protocol.OBJ_LOOP:
                returnValue = new Loop(object);
                break;
            case Protocol.OBJ_CBK:
                // OBJ_CBK objects are split again by schedule type: generic and alarm schedules
                // get their own classes, and any other schedule type falls back to CB.
                switch (object.getScheduleType()) {
                    case Protocol.OBJ_GENERIC_SCHEDULE:
                        returnValue = new GenericSchedule(object);
                        break;
                    case Protocol.OBJ_ALARM_SCHEDULE:
                        returnValue = new AlarmSchedule(object);
                        break;
                    default:
                        returnValue = new CB(object);
                        break;
                }
                break;
            case Protocol.OBJ_HW:
                returnValue = new HW(object);
                break;
            case Protocol.OBJ_HISTORY:
                returnValue = new History(object);
                break;
            case Protocol.OBJ_USER:
                returnValue = new User(object);
                break;
            case Protocol.OBJ_GRAPHIC:
                returnValue = new Graphic(object);
                break;
            case Protocol.OBJ_ALARM:
                returnValue = new Alarm(object);
                break;
            // Unknown types are logged at info level rather than as errors, and returnValue stays
            // null.
            default:
                StringBuilder sb = new StringBuilder();
                sb.append("com.obvovel.emcs.PointFactory.getPoint - ").
                        append("unknown object type ").append(object.getEmcsObjectType());
                log.info(sb.toString());
        }
        return returnValue;
    }
}
