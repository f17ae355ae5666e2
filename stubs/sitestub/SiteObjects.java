/*
 * Stand-in of the site server: its objects as the packet port serves them. Commands come in pages
 * of eight per object type (+0 CREATE, +2 DELETE, +4 READ, +6 WRITE). Sent to the object itself
 * they read its live values or give it operator commands, which the stand-in keeps in memory (an
 * analog input starts at its last trended value, an output takes the commanded value, as the
 * controller would drive it; a loop reads its measured variable's value, a controller its clock,
 * a control block its variables as last written). Sent to the database
 * manager, with attribute 9 naming the object, they read and change its definition in the OBJECTS
 * table the client's profile load reads, an analog point's calibration and EU span in its
 * controller's live values (and in OBJ_AI or OBJ_AO), and in the stand-in's memory for
 * the other attributes.
 */
package sitestub;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/** Reads and writes the site's objects for the packet port. */
class SiteObjects {

    private static final Logger log = Logger.getLogger(SiteObjects.class.getName());

    /** Data tags. */
    static final short dSTRING = 0, dOBJ_ID = 2, dDATE = 3, dTIME = 4, dINT8U = 0x21, dINT16U = 0x24, dINT32U = 0x26,
            dINT32S = 0x27, dFP32 = 0x28;

    /** Operations within a command page. */
    private static final int CREATE = 0, DELETE = 2, READ = 4, WRITE = 6;

    /** Object type of each command page (command / 8), 0 where the page is not an object type. */
    private static final int[] PAGE_TYPE = { 0, 1001, 1002, 1003, 1004, 1006, 1005, 1007, 0, 1010, 1009, 0, 0, 0, 1011, 1012 };

    /** Definition attributes kept in OBJECTS: tag, column, data tag. */
    private static final Object[][] COLUMNS = { { 2, "BLDG", dSTRING }, { 3, "SYSTEM", dSTRING }, { 4, "SUBSYSTEM", dSTRING },
            { 5, "OBJECT", dSTRING }, { 7, "EXPANDED_NAME", dSTRING }, { 8, "BIOGRAPHY", dSTRING }, { 26, "EU_PRIMARY", dINT16U },
            { 27, "EU_SECONDARY", dINT16U }, { 31, "DISP_PRI", dINT16U }, { 32, "DISP_SEQ", dINT16U }, { 33, "DISP_FMT", dSTRING },
            { 36, "TREND_INTERVAL", dINT16U } };

    /**
     * Live attributes every object of a type starts with: type, tag, data tag, value (a number,
     * or the name of a constant in braces). Type 0 applies to all.
     */
    private static final Object[][] LIVE = { { 0, 18, dINT16U, "{STATUS_NORMAL}" }, { 0, 16, dSTRING, "" },
            { 0, 29, dINT16U, "{LK_NORMAL}" }, { 0, 30, dINT16U, "{LK_NORMAL}" },
            { 1002, 73, dFP32, "0" }, { 1002, 75, dFP32, "0" }, { 1002, 74, dFP32, "0" }, { 1002, 76, dFP32, "0" },
            // analog calibration: volts at base and range, gain, offset, EU base and range (an output's also at 0 and 100%),
            // where the point's OBJ_AI or OBJ_AO row keeps none
            { 1001, 65, dFP32, "0" }, { 1001, 66, dFP32, "10" }, { 1001, 67, dFP32, "1" }, { 1001, 68, dFP32, "0" },
            { 1001, 69, dFP32, "0" }, { 1001, 70, dFP32, "100" },
            { 1002, 65, dFP32, "0" }, { 1002, 66, dFP32, "10" }, { 1002, 67, dFP32, "1" }, { 1002, 68, dFP32, "0" },
            { 1002, 69, dFP32, "0" }, { 1002, 70, dFP32, "100" }, { 1002, 71, dFP32, "0" }, { 1002, 72, dFP32, "100" },
            { 1003, 65, dINT16U, "0" }, { 1004, 65, dINT16U, "0" }, { 1004, 66, dINT16U, "0" },
            { 1005, 83, dFP32, "0" }, { 1005, 84, dFP32, "0" }, { 1005, 68, dINT16U, "{STATE_ACTIVE}" },
            // a loop's proportional, integral and derivative terms, and its measured value (that of its MV when it has one)
            { 1005, 80, dFP32, "0" }, { 1005, 81, dFP32, "0" }, { 1005, 82, dFP32, "0" }, { 1005, 85, dFP32, "0" },
            { 1006, 64, dFP32, "0" }, { 1006, 65, dFP32, "0" }, { 1006, 67, dINT16U, "{STATE_ACTIVE}" },
            { 1007, 75, dSTRING, "sitestub 1.0" }, { 1007, 85, dINT32U, "9600" } };

    /** Definition attributes kept neither in OBJECTS nor HARDWARE that every object of a type starts with, as in LIVE. */
    private static final Object[][] DEFINED = { { 0, 37, dINT16U, "30" }, { 0, 38, dINT16U, "1" },
            // Modbus settings of the points (point flag, device, register, function code, register count or bit): none
            { 1001, 72, dINT8U, "0" }, { 1001, 73, dINT8U, "0" }, { 1001, 74, dINT16U, "0" }, { 1001, 75, dINT8U, "3" },
            { 1001, 77, dINT8U, "1" }, { 1002, 77, dINT8U, "0" }, { 1002, 78, dINT8U, "0" }, { 1002, 79, dINT16U, "0" },
            { 1002, 80, dINT8U, "3" }, { 1002, 82, dINT8U, "1" }, { 1003, 66, dINT8U, "0" }, { 1003, 67, dINT8U, "0" },
            { 1003, 68, dINT16U, "0" }, { 1003, 69, dINT8U, "1" }, { 1003, 70, dINT8U, "0" }, { 1004, 67, dINT8U, "0" },
            { 1004, 68, dINT8U, "0" }, { 1004, 69, dINT16U, "0" }, { 1004, 70, dINT8U, "1" }, { 1004, 71, dINT8U, "0" },
            // an alarm's repeat frequency, quiet time and tries before its cascade, none, and no schedule
            { 1012, 65, dINT32U, "60" }, { 1012, 66, dINT32U, "10" }, { 1012, 90, dINT32U, "0" }, { 1012, 89, dOBJ_ID, "0.0.0" },
            { 1012, 96, dOBJ_ID, "0.0.0" },
            // a loop's initial set point and state, PID terms, output span and clamps, frequency, tolerances, shutdown output
            { 1005, 66, dFP32, "55" }, { 1005, 67, dINT16U, "{STATE_ACTIVE}" }, { 1005, 69, dFP32, "1" }, { 1005, 70, dFP32, "0.1" },
            { 1005, 71, dFP32, "0" }, { 1005, 72, dFP32, "0" }, { 1005, 73, dFP32, "100" }, { 1005, 74, dFP32, "100" },
            { 1005, 75, dFP32, "0" }, { 1005, 76, dFP32, "10" }, { 1005, 77, dFP32, "0.5" }, { 1005, 78, dFP32, "0.5" },
            { 1005, 79, dFP32, "0" }, { 1005, 29, dINT16U, "{LK_NORMAL}" }, { 1005, 30, dINT16U, "{LK_NORMAL}" },
            // a history's purge days; a user's phones, e-mail and time-out
            { 1009, 69, dINT16U, "30" }, { 1010, 68, dSTRING, "" }, { 1010, 69, dSTRING, "" }, { 1010, 70, dSTRING, "" },
            { 1010, 71, dINT16U, "30" } };

    /** Hardware attributes kept in HARDWARE (type, online flag) and actions (initialise, reset, reprogram). */
    private static final short HW_TYPE = 64, HW_ONLINE = 76, HW_INIT = 77, HW_INIT_RESULTS = 78, HW_INIT_SUCCESS = 79;

    /** Control block attributes: source code, s-code, compile flag, compile message, debug map. */
    private static final short CB_SOURCE = 68, CB_S_CODE = 70, CB_COMPILE = 71, CB_COMPILE_MESSAGE = 78, CB_DEBUG_MAP = 80;

    /** Data tag of binary data: its bytes follow the tag. */
    private static final short dBINARY = 1;

    /** Outputs follow their command: type, command tag, value tag. */
    private static final int[][] FOLLOWS = { { 1002, 75, 73 }, { 1002, 76, 74 }, { 1004, 66, 65 } };

    /** Analog output command and value tags: in engineering units and in percent of the output's span. */
    private static final short AO_CMD_EU = 75, AO_CMD_P = 76, AO_EU_0 = 71, AO_EU_100 = 72;

    private final SiteServer server;
    private final SqlProxy sqlProxy;
    /** Live attributes and definition attributes not kept in OBJECTS, per object. */
    private final Map<EmcsObjectID, Map<Short, Attribute>> live = new ConcurrentHashMap<>(), definitions = new ConcurrentHashMap<>();
    /** Control block variables other than input and output as last written, per block: by "@offset" or external name. */
    private final Map<EmcsObjectID, Map<String, Attribute>> variables = new ConcurrentHashMap<>();

    SiteObjects(SiteServer server, SqlProxy sqlProxy) {
        this.server = server;
        this.sqlProxy = sqlProxy;
    }

    /** True when cmd is an object command this class answers. */
    static boolean isObjectCommand(int cmd) {
        return cmd / 8 < PAGE_TYPE.length && cmd % 2 == 0;
    }

    /** Who created, last modified or last commanded an object: its ID tag, followed by date and time tags. */
    private static final short OBJ_CREATED_ID = 10, OBJ_MODIFIED_ID = 13, OBJ_LAST_WRITTEN_BY = 20;

    /** The tags an operator last wrote to an object: a group of tag 0 entries, each an attribute tag. */
    private static final short OBJ_LAST_WRITTEN_ATT = 19;

    /** A controller's clock: date and time. */
    private static final short HW_DATE = 73;

    /** A loop's measured variable and the value it reads. */
    private static final short LP_MV_OBJ_ID = 64, LP_VALUE_MV = 85;

    /** The tag of the present value of an object type a loop measures: analog input, analog output, control block (its output). */
    private static final Map<Integer, Short> VALUE = Map.of(1001, (short) 71, 1002, (short) 73, 1006, (short) 65);

    /**
     * A control block variable: a group naming it by offset (internal) or by name (external), with
     * its value; offsets 0 and 5 are the block's input and output attributes.
     */
    private static final short CB_VARIABLE = 73, CB_VAR_OFFSET = 74, CB_EVAR_NAME = 76, CB_VAR_VALUE = 77, CB_INPUT = 64,
            CB_OUTPUT = 65;

    /** The calibration and EU span columns of OBJ_AI and OBJ_AO: type, tag, column. */
    private static final Object[][] CALIBRATION = { { 1001, 65, "VOLTS_AT_BASE_EU" }, { 1001, 66, "VOLTS_AT_RANGE_EU" },
            { 1001, 67, "GAIN_CORRECTION" }, { 1001, 68, "OFFSET_CORRECTION" }, { 1001, 69, "BASE_EU" }, { 1001, 70, "RANGE_EU" },
            { 1002, 65, "VOLTS_AT_BASE_EU" }, { 1002, 66, "VOLTS_AT_RANGE_EU" }, { 1002, 67, "GAIN_CORRECTION" },
            { 1002, 68, "OFFSET_CORRECTION" }, { 1002, 69, "EU_BASE" }, { 1002, 70, "EU_RANGE" }, { 1002, 71, "EU_VALUE_AT_0_PCT" },
            { 1002, 72, "EU_VALUE_AT_100_PCT" } };

    /** An alarm's user list: a group of user object IDs. */
    private static final short ALARM_USER_LIST = 91, ALARM_USER_OBJ_ID = 86;

    /** Records the user and the present date and time under the tag and the two after it. */
    private static void stamp(Map<Short, Attribute> values, short byTag, EmcsObjectID user) {
        values.put(byTag, new Attribute(byTag, dOBJ_ID, user.toString()));
        clock(values, (short) (byTag + 1));
    }

    /** Puts the present date under the tag and the present time under the one after it. */
    private static void clock(Map<Short, Attribute> values, short dateTag) {
        LocalDateTime now = LocalDateTime.now();
        values.put(dateTag, new Attribute(dateTag, dDATE, now.getYear() + "-" + now.getMonthValue() + "-" + now.getDayOfMonth()));
        values.put((short) (dateTag + 1), new Attribute((short) (dateTag + 1), dTIME,
                now.getHour() + ":" + now.getMinute() + ":" + now.getSecond()));
    }

    /** The reply to an object command: cmd + 1 with what was read or created, or 94. */
    Packet answer(Packet request, EmcsObjectID user) {
        int op = request.cmd % 8;
        boolean definition = PacketPort.DB_MGR.equals(request.to);
        List<Attribute> atts = attributes(request, op == READ);
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO)) {
            if (definition && op == CREATE) {
                EmcsObjectID id = create(c, PAGE_TYPE[request.cmd / 8], atts);
                stamp(definitions.computeIfAbsent(id, k -> new ConcurrentHashMap<>()), OBJ_CREATED_ID, user);
                stamp(definitions.get(id), OBJ_MODIFIED_ID, user);
                return created(request, id, user, c);
            }
            if (PacketPort.COMP_MGR.equals(request.to)) {
                return controlBlock(c, request, atts);
            }
            EmcsObjectID host = idOf(atts, 6);
            if (definition && op == WRITE && idOf(atts, 9) == null && host != null && type(c, host) != null) {
                return hardwareAction(c, request, host, atts);
            }
            EmcsObjectID id = definition ? idOf(atts, 9) : request.to;
            Integer type = id == null ? null : type(c, id);
            if (type == null) {
                return sqlProxy.error(request, "ERR_OBJECT_NOT_FOUND");
            }
            EmcsObject reply = new EmcsObject(id);
            if (op == READ) {
                Map<Short, Attribute> values = definition ? definition(c, id, type) : present(c, id, type);
                for (Attribute a : atts) {
                    Attribute value = !definition && type == 1006 && a.aTag == CB_VARIABLE ? variable(id, a) : values.get(a.aTag);
                    if (value != null && value.data == null) { // a group, such as an alarm's users
                        reply.addComplexAtt(value);
                    } else if (value != null) {
                        reply.addSimpleAtt(value.aTag, value.dTag, value.data);
                    }
                }
            } else if (op == WRITE && definition) {
                writeDefinition(c, id, type, atts);
                stamp(definitions.computeIfAbsent(id, k -> new ConcurrentHashMap<>()), OBJ_MODIFIED_ID, user);
            } else if (op == WRITE) {
                command(id, type, atts);
                stamp(live(id, type), OBJ_LAST_WRITTEN_BY, user);
                Attribute written = new Attribute(OBJ_LAST_WRITTEN_ATT);
                for (Attribute a : atts) {
                    written.addAttribute(new Attribute((short) 0, dINT8U, String.valueOf(a.aTag)));
                }
                live(id, type).put(OBJ_LAST_WRITTEN_ATT, written);
            } else if (op == DELETE && definition) {
                delete(c, id);
            } else {
                return sqlProxy.error(request, "ERR_BAD_REQUEST");
            }
            return reply(request, reply, id);
        } catch (SQLException | RuntimeException e) {
            log.warn("Object request " + request.cmd + " to " + request.to + " failed: " + e);
            return sqlProxy.error(request, e instanceof SQLException ? "ERR_SQL_FAILED" : "ERR_BAD_REQUEST");
        }
    }

    private static Packet reply(Packet request, EmcsObject values, EmcsObjectID from) {
        Packet reply = values.createPacket((short) (request.cmd + 1));
        reply.seq = request.seq;
        reply.to = request.from;
        reply.from = from;
        return reply;
    }

    /**
     * The attributes of a request: triples with their values, and groups with their children;
     * a tag that is no triple and opens no group (always so in a read request, but for the control
     * block variables a read (44) names) asks for that attribute (aTag only).
     */
    static List<Attribute> attributes(Packet p, boolean read) {
        List<Attribute> atts = new ArrayList<>();
        p.rewind();
        while (p.position() < p.length) {
            atts.add(attribute(p, p.getINT8U(), read));
        }
        return atts;
    }

    private static Attribute attribute(Packet p, short tag, boolean read) {
        if (AttributeTags.isTriple(tag)) {
            short dTag = p.getINT8U();
            return new Attribute(AttributeTags.readTriple(tag), dTag, value(p, dTag));
        }
        Attribute group = new Attribute(tag);
        // a group's first child is a triple; a tag at the end or before another plain tag is bare
        if ((!read || p.cmd == 44 && tag == CB_VARIABLE) && p.position() < p.length && AttributeTags.isTriple(peek(p))) {
            for (short t = p.getINT8U(); t != tag; t = p.getINT8U()) {
                group.addAttribute(attribute(p, t, false));
            }
        }
        return group;
    }

    private static short peek(Packet p) {
        int at = p.position();
        short next = p.getINT8U();
        p.rewind();
        while (p.position() < at) {
            p.get();
        }
        return next;
    }

    private static String value(Packet p, short dTag) {
        switch (dTag) {
        case dSTRING:
            return p.getSTRING();
        case dOBJ_ID:
            return p.getObjectID().toString();
        case dDATE:
            return p.getDATE();
        case dTIME:
            return p.getTIME();
        case dINT8U:
            return String.valueOf(p.getINT8U());
        case dINT16U:
            return String.valueOf(p.getINT16U());
        case dINT32U:
            return String.valueOf(p.getINT32U());
        case dINT32S:
            return String.valueOf(p.getINT32S());
        case dFP32:
            return String.valueOf(p.getFP32());
        default:
            throw new IllegalArgumentException("data tag " + dTag);
        }
    }

    /** The object ID of the attribute aTag, or null when the request has none. */
    private static EmcsObjectID idOf(List<Attribute> atts, int aTag) {
        for (Attribute a : atts) {
            if (a.aTag == aTag && a.dTag == dOBJ_ID) {
                return new EmcsObjectID(a.data);
            }
        }
        return null;
    }

    /** The value of the attribute aTag, or null when the request gives none. */
    private static String given(List<Attribute> atts, int aTag) {
        Attribute a = find(atts, aTag);
        return a == null ? null : a.data;
    }

    /** The attribute aTag with its value, or null when the request gives none. */
    private static Attribute find(List<Attribute> atts, int aTag) {
        for (Attribute a : atts) {
            if (a.aTag == aTag && a.data != null) {
                return a;
            }
        }
        return null;
    }

    /** The object's type, or null when there is no such object. */
    static Integer type(Connection c, EmcsObjectID id) throws SQLException {
        PreparedStatement ps = c.prepareStatement("SELECT OBJ_TYPE FROM OBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
        setId(ps, 1, id);
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getInt(1) : null;
    }

    private static void setId(PreparedStatement ps, int first, EmcsObjectID id) throws SQLException {
        ps.setInt(first, id.getObjIdTop());
        ps.setInt(first + 1, id.getObjIdMiddle());
        ps.setInt(first + 2, id.getObjIdBottom());
    }

    /** The object's live attributes, made from the type's starting values at first use. */
    private Map<Short, Attribute> live(EmcsObjectID id, int type) throws SQLException {
        Map<Short, Attribute> values = live.get(id);
        if (values == null) {
            values = initial(LIVE, type);
            if (type == 1001) {
                values.put((short) 71, new Attribute((short) 71, dFP32, lastTrend(id)));
            }
            if (type == 1003 || type == 1004) { // a digital value (and command) starts in the point's first state, its primary unit
                try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO); PreparedStatement ps = c.prepareStatement(
                        "SELECT EU_PRIMARY FROM OBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?")) {
                    setId(ps, 1, id);
                    ResultSet rs = ps.executeQuery();
                    String state = rs.next() ? rs.getString(1) : "0";
                    values.replaceAll((aTag, a) -> aTag == 65 || aTag == 66 ? new Attribute(aTag, a.dTag, state) : a);
                }
            }
            if (type == 1001 || type == 1002) {
                calibration(id, type, values);
            }
            live.putIfAbsent(id, values);
            values = live.get(id);
        }
        return values;
    }

    /** The object's live attributes as a read finds them: a controller's clock and a loop's measured value at this moment. */
    private Map<Short, Attribute> present(Connection c, EmcsObjectID id, int type) throws SQLException {
        Map<Short, Attribute> values = live(id, type);
        if (type == 1007) {
            clock(values, HW_DATE);
        }
        if (type == 1005) {
            EmcsObjectID mv = new EmcsObjectID(definition(c, id, type).get(LP_MV_OBJ_ID).data);
            Integer mvType = type(c, mv);
            if (mvType != null && VALUE.containsKey(mvType)) {
                values.put(LP_VALUE_MV, new Attribute(LP_VALUE_MV, dFP32, live(mv, mvType).get(VALUE.get(mvType)).data));
            }
        }
        return values;
    }

    /**
     * A control block variable (a group naming it) with its value: the block's input or output
     * at offsets 0 and 5, else the value last written to it (0 before).
     */
    private Attribute variable(EmcsObjectID id, Attribute named) throws SQLException {
        String offset = given(named.attVector, CB_VAR_OFFSET);
        Attribute value = "0".equals(offset) || "5".equals(offset) ? live(id, 1006).get("0".equals(offset) ? CB_INPUT : CB_OUTPUT)
                : variables.getOrDefault(id, Map.of()).get(offset != null ? "@" + offset : given(named.attVector, CB_EVAR_NAME));
        Attribute group = new Attribute(CB_VARIABLE);
        group.addAttribute(value == null ? new Attribute(CB_VAR_VALUE, dINT32S, "0") : new Attribute(CB_VAR_VALUE, value.dTag, value.data));
        return group;
    }

    /** Writes a control block variable (a group naming it, with its value) where variable reads it. */
    private void setVariable(EmcsObjectID id, Attribute named) throws SQLException {
        String offset = given(named.attVector, CB_VAR_OFFSET);
        Attribute value = find(named.attVector, CB_VAR_VALUE);
        if (value != null && ("0".equals(offset) || "5".equals(offset))) {
            short aTag = "0".equals(offset) ? CB_INPUT : CB_OUTPUT;
            live(id, 1006).put(aTag, new Attribute(aTag, value.dTag, value.data));
        } else if (value != null) {
            variables.computeIfAbsent(id, k -> new ConcurrentHashMap<>())
                    .put(offset != null ? "@" + offset : given(named.attVector, CB_EVAR_NAME), value);
        }
    }

    /** The attributes an object of the type starts with, from LIVE or DEFINED. */
    private Map<Short, Attribute> initial(Object[][] table, int type) {
        Map<Short, Attribute> values = new ConcurrentHashMap<>();
        for (Object[] row : table) {
            if ((Integer) row[0] == 0 || (Integer) row[0] == type) {
                String value = (String) row[3];
                if (value.startsWith("{")) {
                    value = String.valueOf(sqlProxy.constant(value.substring(1, value.length() - 1)));
                }
                short aTag = (short) (int) (Integer) row[1];
                values.put(aTag, new Attribute(aTag, (Short) row[2], value));
            }
        }
        return values;
    }

    /** The OBJ_AI or OBJ_AO column that keeps the type's calibration attribute, or null when it is none. */
    private static String calibrationColumn(int type, short aTag) {
        for (Object[] column : CALIBRATION) {
            if ((Integer) column[0] == type && (Integer) column[1] == aTag) {
                return (String) column[2];
            }
        }
        return null;
    }

    /** Puts an analog point's calibration and EU span, each that its OBJ_AI or OBJ_AO row keeps, in its live values. */
    private void calibration(EmcsObjectID id, int type, Map<Short, Attribute> values) throws SQLException {
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO); PreparedStatement ps = c.prepareStatement("SELECT * FROM "
                + typeTable(type) + " WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?")) {
            setId(ps, 1, id);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return;
            }
            for (Object[] column : CALIBRATION) {
                if ((Integer) column[0] != type) {
                    continue;
                }
                float value = rs.getFloat((String) column[2]);
                if (!rs.wasNull()) {
                    short aTag = ((Integer) column[1]).shortValue();
                    values.put(aTag, new Attribute(aTag, dFP32, String.valueOf(value)));
                }
            }
        }
    }

    /** The object's last trended value, or 0 when it has none. */
    private String lastTrend(EmcsObjectID id) throws SQLException {
        try (Connection a = server.getDatabases().open(SiteDatabases.ARCHIVE_DB);
                PreparedStatement ps = a.prepareStatement("SELECT VAL2 FROM PERMANENT_TREND_DATA WHERE OBJ_ID_TOP = ? "
                        + "AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ? ORDER BY REQUEST_TIME DESC LIMIT 1")) {
            setId(ps, 1, id);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? String.valueOf(rs.getFloat(1)) : "0";
        }
    }

    /** An operator command: the written attributes become live values, outputs follow their command. */
    private void command(EmcsObjectID id, int type, List<Attribute> atts) throws SQLException {
        Map<Short, Attribute> values = live(id, type);
        List<Attribute> commanded = new ArrayList<>(atts);
        for (Attribute a : atts) {
            if (a.data != null && type == 1002 && (a.aTag == AO_CMD_EU || a.aTag == AO_CMD_P)) {
                commanded.add(span(id, a));
            }
        }
        for (Attribute a : commanded) {
            if (type == 1006 && a.aTag == CB_VARIABLE) {
                setVariable(id, a);
            } else if (a.data != null) {
                values.put(a.aTag, a);
                for (int[] f : FOLLOWS) {
                    if (f[0] == type && f[1] == a.aTag) {
                        Attribute output = values.get((short) f[2]);
                        double value = Double.parseDouble(a.data);
                        values.put(output.aTag, new Attribute(output.aTag, output.dTag,
                                output.dTag == dFP32 ? String.valueOf((float) value) : String.valueOf(Math.round(value))));
                    }
                }
            }
        }
    }

    /** An analog output's command given in one unit (EU or percent) in the other, from the output's span in OBJ_AO. */
    private Attribute span(EmcsObjectID id, Attribute command) throws SQLException {
        Map<Short, Attribute> values = live(id, 1002);
        float eu0 = Float.parseFloat(values.get(AO_EU_0).data), eu100 = Float.parseFloat(values.get(AO_EU_100).data);
        float value = Float.parseFloat(command.data);
        return command.aTag == AO_CMD_EU ? new Attribute(AO_CMD_P, dFP32, String.valueOf((value - eu0) * 100 / (eu100 - eu0)))
                : new Attribute(AO_CMD_EU, dFP32, String.valueOf(eu0 + value * (eu100 - eu0) / 100));
    }

    /** The object's definition: its OBJECTS row, type and ID, and the other attributes written to it. */
    private Map<Short, Attribute> definition(Connection c, EmcsObjectID id, int type) throws SQLException {
        Map<Short, Attribute> values = initial(DEFINED, type);
        if (type == 1005) { // a loop's measured and controlled variables
            PreparedStatement ps = c.prepareStatement("SELECT MV_OBJ_ID_TOP, MV_OBJ_ID_MIDDLE, MV_OBJ_ID_BOTTOM, CV_OBJ_ID_TOP, "
                    + "CV_OBJ_ID_MIDDLE, CV_OBJ_ID_BOTTOM FROM OBJ_LOOP WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
            setId(ps, 1, id);
            ResultSet rs = ps.executeQuery();
            for (short aTag = 64, at = 1; aTag <= 65 && (at > 1 || rs.next()); aTag++, at += 3) {
                values.put(aTag, new Attribute(aTag, dOBJ_ID, rs.getInt(at) + "." + rs.getInt(at + 1) + "." + rs.getInt(at + 2)));
            }
        }
        if (type == 1010) { // a user's login name, admin flag, names and group
            PreparedStatement ps = c.prepareStatement("SELECT L.LOGIN_NAME, L.IS_ADMIN, U.F_NAME, U.L_NAME, U.GRP_NAME FROM SITESTUB_LOGIN L "
                    + "LEFT JOIN USERS U ON U.OBJ_ID_TOP = L.OBJ_ID_TOP WHERE L.OBJ_ID_TOP = ? AND L.OBJ_ID_MIDDLE = ? AND L.OBJ_ID_BOTTOM = ?");
            setId(ps, 1, id);
            ResultSet rs = ps.executeQuery();
            short[] tags = { 64, 78, 66, 67, 72 };
            for (int i = 0; i < tags.length && (i > 0 || rs.next()); i++) {
                String value = rs.getString(i + 1);
                values.put(tags[i], new Attribute(tags[i], i == 1 ? dINT8U : dSTRING, value == null ? "" : value));
            }
        }
        if (type == 1012) { // an alarm's users (ALARM_USER), each a user object ID in the group
            PreparedStatement ps = c.prepareStatement("SELECT USER_OBJ_ID_TOP FROM ALARM_USER WHERE ALARM_OBJ_ID_TOP = ? "
                    + "AND ALARM_OBJ_ID_MIDDLE = ? AND ALARM_OBJ_ID_BOTTOM = ?");
            setId(ps, 1, id);
            ResultSet rs = ps.executeQuery();
            Attribute users = new Attribute(ALARM_USER_LIST);
            while (rs.next()) {
                users.attVector.add(new Attribute(ALARM_USER_OBJ_ID, dOBJ_ID, rs.getInt(1) + ".0.0"));
            }
            values.put(ALARM_USER_LIST, users);
        }
        if (type == 1012) { // an alarm's colour and files
            PreparedStatement ps = c.prepareStatement("SELECT COLOR_RED, COLOR_GREEN, COLOR_BLUE, SOUND_FILE, PICTURE_FILE, GRAPHIC_FILE "
                    + "FROM OBJ_ALARM WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
            setId(ps, 1, id);
            ResultSet rs = ps.executeQuery();
            for (short aTag = 67; aTag <= 72 && (aTag > 67 || rs.next()); aTag++) {
                String value = rs.getString(aTag - 66);
                values.put(aTag, new Attribute(aTag, aTag < 70 ? dINT8U : dSTRING, value == null ? "" : value));
            }
        }
        if (type == 1001 || type == 1002) { // an analog point's calibration and EU span, as its controller has them
            for (short aTag = 65; aTag <= 72; aTag++) {
                Attribute calibration = live(id, type).get(aTag);
                if (calibration != null) {
                    values.put(aTag, calibration);
                }
            }
        }
        values.putAll(definitions.getOrDefault(id, Map.of()));
        StringBuilder columns = new StringBuilder();
        for (Object[] col : COLUMNS) {
            columns.append(columns.length() == 0 ? "" : ", ").append(col[1]);
        }
        PreparedStatement ps = c.prepareStatement("SELECT " + columns + " FROM OBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
        setId(ps, 1, id);
        ResultSet rs = ps.executeQuery();
        rs.next();
        for (int i = 0; i < COLUMNS.length; i++) {
            short aTag = (short) (int) (Integer) COLUMNS[i][0];
            String value = rs.getString(i + 1);
            values.put(aTag, new Attribute(aTag, (Short) COLUMNS[i][2], value == null ? "" : value));
        }
        if (type == 1007) {
            ps = c.prepareStatement("SELECT HW_TYPE, IS_ONLINE FROM HARDWARE WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
            setId(ps, 1, id);
            rs = ps.executeQuery();
            if (rs.next()) {
                values.put(HW_TYPE, new Attribute(HW_TYPE, dINT16U, rs.getString(1)));
                values.put(HW_ONLINE, new Attribute(HW_ONLINE, dINT8U, rs.getString(2)));
            }
        }
        values.put((short) 1, new Attribute((short) 1, dINT16U, String.valueOf(type)));
        values.put((short) 9, new Attribute((short) 9, dOBJ_ID, id.toString()));
        return values;
    }

    /**
     * Writes definition attributes: OBJECTS (and for hardware HARDWARE) columns there, an analog
     * point's calibration and EU span to its live values (and to OBJ_AI or OBJ_AO), the
     * others in memory.
     */
    private void writeDefinition(Connection c, EmcsObjectID id, int type, List<Attribute> atts) throws SQLException {
        Map<Short, Attribute> kept = definitions.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
        for (Attribute a : atts) {
            String column = column(a.aTag), calibrated = calibrationColumn(type, a.aTag);
            if (a.aTag == 9 || a.aTag == 6 || a.data == null) {
                continue;
            } else if (type == 1007 && (a.aTag == HW_TYPE || a.aTag == HW_ONLINE)) {
                PreparedStatement ps = c.prepareStatement("UPDATE HARDWARE SET " + (a.aTag == HW_TYPE ? "HW_TYPE" : "IS_ONLINE")
                        + " = ? WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
                setColumn(ps, a);
                setId(ps, 2, id);
                ps.executeUpdate();
            } else if (calibrated != null) {
                live(id, type).put(a.aTag, a);
                PreparedStatement ps = c.prepareStatement("UPDATE " + typeTable(type) + " SET " + calibrated
                        + " = ? WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
                ps.setFloat(1, Float.parseFloat(a.data));
                setId(ps, 2, id);
                ps.executeUpdate();
            } else if (column == null) {
                kept.put(a.aTag, a);
            } else {
                PreparedStatement ps = c.prepareStatement("UPDATE OBJECTS SET " + column + " = ? "
                        + "WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
                setColumn(ps, a);
                setId(ps, 2, id);
                ps.executeUpdate();
            }
        }
        profileChanged(c);
    }

    private static String column(short aTag) {
        for (Object[] col : COLUMNS) {
            if ((Integer) col[0] == aTag) {
                return (String) col[1];
            }
        }
        return null;
    }

    private static void setColumn(PreparedStatement ps, Attribute a) throws SQLException {
        if (a.dTag == dSTRING) {
            ps.setString(1, a.data);
        } else {
            ps.setInt(1, (int) Double.parseDouble(a.data));
        }
    }

    /** Marks the profile as changed, so that clients load it again at their next login. */
    private static void profileChanged(Connection c) throws SQLException {
        c.createStatement().executeUpdate("UPDATE SITESTUB_PROFILE SET LAST_CHANGE = date_trunc('second', now())");
    }

    /**
     * Creates an object of the type: its ID follows the last one under its host (attribute 6),
     * and it gets an OBJECTS row with the definition attributes given.
     */
    private EmcsObjectID create(Connection c, int type, List<Attribute> atts) throws SQLException {
        EmcsObjectID h = idOf(atts, 6);
        if (type == 0 || h == null) {
            throw new IllegalArgumentException("no object type or host");
        }
        PreparedStatement ps;
        if (type == 1007) {
            // a controller: the next middle number of its field computer from 100 up (below 100 are the computer's own objects)
            ps = c.prepareStatement("SELECT ?, COALESCE(MAX(OBJ_ID_MIDDLE), 99) + 1, 0 FROM OBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE >= 100");
            ps.setInt(1, h.getObjIdTop());
            ps.setInt(2, h.getObjIdTop());
        } else {
            // points sit in their controller, the other objects the field computer hosts under 65
            ps = c.prepareStatement("SELECT ?, ?, COALESCE(MAX(OBJ_ID_BOTTOM), 0) + 1 FROM OBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ?");
            int middle = type <= 1005 ? h.getObjIdMiddle() : 65;
            ps.setInt(1, h.getObjIdTop());
            ps.setInt(2, middle);
            ps.setInt(3, h.getObjIdTop());
            ps.setInt(4, middle);
        }
        ResultSet rs = ps.executeQuery();
        rs.next();
        EmcsObjectID id = new EmcsObjectID(rs.getInt(1), rs.getInt(2), rs.getInt(3));
        ps = c.prepareStatement("INSERT INTO OBJECTS (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, OBJ_TYPE) VALUES (?, ?, ?, ?)");
        setId(ps, 1, id);
        ps.setInt(4, type);
        ps.executeUpdate();
        String table = typeTable(type);
        if (table != null) {
            ps = c.prepareStatement("INSERT INTO " + table + " (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM) VALUES (?, ?, ?)");
            setId(ps, 1, id);
            ps.executeUpdate();
        }
        if (type == 1007) {
            ps = c.prepareStatement("INSERT INTO HARDWARE (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, HW_TYPE) VALUES (?, ?, ?, 0)");
            setId(ps, 1, id);
            ps.executeUpdate();
        }
        writeDefinition(c, id, type, atts);
        log.info("Created " + id + " of type " + type);
        return id;
    }

    /**
     * A control block request to the compile manager: a read (44) returns the stored source (68)
     * (a lone ~ for a protected one),
     * or the controller code the block holds (s-code 70 or debug map 80) when one of those is asked;
     * a write (46) stores the source given, and a compile request (71 = 1) is answered with the
     * compile message (78). Compiling DCL into controller code is the real server's work: the
     * message says it was not done, so the control block keeps the code it had.
     */
    private Packet controlBlock(Connection c, Packet request, List<Attribute> atts) throws SQLException {
        EmcsObjectID id = idOf(atts, 9);
        Integer type = id == null ? null : type(c, id);
        if (type == null || type != 1006) {
            return sqlProxy.error(request, "ERR_OBJECT_NOT_FOUND");
        }
        EmcsObject reply = new EmcsObject(id);
        for (Attribute a : atts) {
            if (request.cmd % 8 == READ && (a.aTag == CB_S_CODE || a.aTag == CB_DEBUG_MAP)) {
                return controllerCode(c, request, id, a.aTag);
            }
        }
        if (request.cmd % 8 == READ) {
            PreparedStatement ps = c.prepareStatement("SELECT SOURCE_CODE FROM OBJ_CB WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
            setId(ps, 1, id);
            ResultSet rs = ps.executeQuery();
            String source = rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
            // a protected source (saved with a leading ~) is not given out: a lone ~ says so
            reply.addSimpleAtt(CB_SOURCE, dSTRING, source.startsWith("~") ? "~" : source);
        } else if (request.cmd % 8 == WRITE) {
            String source = given(atts, CB_SOURCE);
            // the lone ~ a reader got back stands for the protected source, which stays
            if (source != null && !source.equals("~")) {
                PreparedStatement ps = c.prepareStatement("UPDATE OBJ_CB SET SOURCE_CODE = ? WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
                ps.setString(1, source);
                setId(ps, 2, id);
                ps.executeUpdate();
            }
            if ("1".equals(given(atts, CB_COMPILE))) {
                reply.addSimpleAtt(CB_COMPILE_MESSAGE, dSTRING, (source != null ? "Source saved. " : "")
                        + "ERROR: this site server stand-in does not compile DCL; the controller code is unchanged.");
            }
        } else {
            return sqlProxy.error(request, "ERR_BAD_REQUEST");
        }
        return reply(request, reply, id);
    }

    /** The block's s-code (70) or debug map (80) as binary data, or 94 when the block holds no code. */
    private Packet controllerCode(Connection c, Packet request, EmcsObjectID id, short aTag) throws SQLException {
        PreparedStatement ps = c.prepareStatement("SELECT " + (aTag == CB_S_CODE ? "S_CODE" : "DEBUG_MAP")
                + " FROM SITESTUB_CB_CODE WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
        setId(ps, 1, id);
        ResultSet rs = ps.executeQuery();
        if (!rs.next() || rs.getBytes(1) == null) {
            return sqlProxy.error(request, "ERR_OBJECT_NOT_FOUND");
        }
        Packet reply = reply(request, new EmcsObject(id), id);
        reply.putAttribute(AttributeTags.makeTriple(aTag));
        reply.putAttribute(dBINARY);
        // Packet has no writer of binary data: the bytes go out one at a time
        for (byte b : rs.getBytes(1)) {
            reply.putAttribute((short) (b & 0xff));
        }
        return reply;
    }

    /**
     * An action on a field computer or controller (attribute 6) sent to the database manager: the
     * flags are kept with its definition; initialising (77) answers, in the group 78, each object
     * it holds with success (79).
     */
    private Packet hardwareAction(Connection c, Packet request, EmcsObjectID host, List<Attribute> atts) throws SQLException {
        Map<Short, Attribute> kept = definitions.computeIfAbsent(host, k -> new ConcurrentHashMap<>());
        for (Attribute a : atts) {
            if (a.aTag != 6 && a.data != null) {
                kept.put(a.aTag, a);
            }
        }
        Packet reply = reply(request, new EmcsObject(host), host);
        if ("1".equals(given(atts, HW_INIT))) {
            PreparedStatement ps = c.prepareStatement("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM FROM OBJECTS WHERE OBJ_ID_TOP = ? "
                    + "AND (? = 0 OR OBJ_ID_MIDDLE = ?) AND NOT (OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?) ORDER BY 2, 3");
            ps.setInt(1, host.getObjIdTop());
            ps.setInt(2, host.getObjIdMiddle());
            ps.setInt(3, host.getObjIdMiddle());
            ps.setInt(4, host.getObjIdMiddle());
            ps.setInt(5, host.getObjIdBottom());
            ResultSet rs = ps.executeQuery();
            reply.putAttribute(HW_INIT_RESULTS);
            while (rs.next()) {
                reply.putAttribute(AttributeTags.makeTriple((short) 9)).putObjectID(new EmcsObjectID(rs.getInt(1), rs.getInt(2), rs.getInt(3)));
                reply.putAttribute(AttributeTags.makeTriple(HW_INIT_SUCCESS)).putINT16U(1);
            }
            reply.putAttribute(HW_INIT_RESULTS);
        }
        return reply;
    }

    /** The reply to a create: the new ID (9) and the user's permissions (25). */
    private static Packet created(Packet request, EmcsObjectID id, EmcsObjectID user, Connection c) throws SQLException {
        EmcsObject reply = new EmcsObject(id);
        reply.addSimpleAtt((short) 9, dOBJ_ID, id.toString());
        reply.addSimpleAtt((short) 25, dINT8U, String.valueOf(PacketPort.permissions(c, user)));
        return reply(request, reply, id);
    }

    private static String typeTable(int type) {
        switch (type) {
        case 1001:
            return "OBJ_AI";
        case 1002:
            return "OBJ_AO";
        case 1003:
            return "OBJ_DI";
        case 1004:
            return "OBJ_DO";
        case 1005:
            return "OBJ_LOOP";
        case 1006:
            return "OBJ_CB";
        case 1012:
            return "OBJ_ALARM";
        default:
            return null;
        }
    }

    private void delete(Connection c, EmcsObjectID id) throws SQLException {
        for (String table : new String[] { "OBJECTS", "OBJ_AI", "OBJ_AO", "OBJ_DI", "OBJ_DO", "OBJ_LOOP", "OBJ_CB", "OBJ_ALARM", "HARDWARE" }) {
            PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
            setId(ps, 1, id);
            ps.executeUpdate();
        }
        live.remove(id);
        definitions.remove(id);
        variables.remove(id);
        profileChanged(c);
    }
}
