/*
 * Stand-in of the site server: its alarm manager (100.90.0). An ALARM_WRITE (126) acknowledges an
 * alarm instance (with the time its notifications stay quiet) or deactivates it in ALARM_INSTANCE,
 * answered by 127. A new active row in ALARM_INSTANCE (one the stand-in did not see before, for
 * example one added with psql) is sent to every logged-in client as an unsolicited 126.
 */
package sitestub;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/** Acknowledges, deactivates and announces alarms. */
class SiteAlarms {

    private static final Logger log = Logger.getLogger(SiteAlarms.class.getName());

    static final short ALARM_WRITE = 126;
    static final EmcsObjectID ALARM_MGR = new EmcsObjectID(100, 90, 0);

    private final SiteServer server;
    private final SqlProxy sqlProxy;
    private final PacketPort packetPort;
    private ScheduledExecutorService watcher;
    /** The highest alarm instance announced or present at start. */
    private int lastSeen;

    SiteAlarms(SiteServer server, SqlProxy sqlProxy, PacketPort packetPort) {
        this.server = server;
        this.sqlProxy = sqlProxy;
        this.packetPort = packetPort;
    }

    void start() throws SQLException {
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO)) {
            ResultSet rs = c.createStatement().executeQuery("SELECT COALESCE(MAX(ALARM_INSTANCE_ID), 0) FROM ALARM_INSTANCE");
            rs.next();
            lastSeen = rs.getInt(1);
        }
        watcher = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "Alarm watcher");
            t.setDaemon(true);
            return t;
        });
        watcher.scheduleWithFixedDelay(this::announceNew, 1, 1, TimeUnit.SECONDS);
    }

    void stop() {
        watcher.shutdownNow();
    }

    /** Sends each new active alarm instance to every logged-in client and counts the notification. */
    private void announceNew() {
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO)) {
            PreparedStatement ps = c.prepareStatement("SELECT I.ALARM_INSTANCE_ID, I.ALARM_OBJ_ID_TOP, I.ALARM_OBJ_ID_MIDDLE, "
                    + "I.ALARM_OBJ_ID_BOTTOM, I.REPORTING_OBJ_ID_TOP, I.REPORTING_OBJ_ID_MIDDLE, I.REPORTING_OBJ_ID_BOTTOM, "
                    + "I.ALARM_STRING, to_char(I.ALARM_RECEIVED_DATE_TIME, 'YYYY-MM-DD'), to_char(I.ALARM_RECEIVED_DATE_TIME, 'HH24:MI:SS'), "
                    + "I.COUNT_ALARM_RECEIVED, I.COUNT_NOTIFICATION_SENT + 1, to_char(COALESCE(I.NOTIFICATION_QUIET_TIME, I.ALARM_RECEIVED_DATE_TIME), "
                    + "'YYYY-MM-DD'), to_char(COALESCE(I.NOTIFICATION_QUIET_TIME, I.ALARM_RECEIVED_DATE_TIME), 'HH24:MI:SS'), A.COLOR_RED, A.COLOR_GREEN, A.COLOR_BLUE, "
                    + "A.SOUND_FILE, A.PICTURE_FILE, A.GRAPHIC_FILE FROM ALARM_INSTANCE I JOIN OBJ_ALARM A "
                    + "ON I.ALARM_OBJ_ID_TOP = A.OBJ_ID_TOP AND I.ALARM_OBJ_ID_MIDDLE = A.OBJ_ID_MIDDLE AND I.ALARM_OBJ_ID_BOTTOM = A.OBJ_ID_BOTTOM "
                    + "WHERE I.ALARM_INSTANCE_ID > ? AND I.IS_ACTIVE = 1 ORDER BY I.ALARM_INSTANCE_ID");
            ps.setInt(1, lastSeen);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                int instance = rs.getInt(1);
                EmcsObject alarm = new EmcsObject(new EmcsObjectID(rs.getInt(2), rs.getInt(3), rs.getInt(4)));
                alarm.addSimpleAtt((short) 64, SiteObjects.dINT32U, String.valueOf(instance));
                alarm.addSimpleAtt((short) 73, SiteObjects.dOBJ_ID, new EmcsObjectID(rs.getInt(5), rs.getInt(6), rs.getInt(7)).toString());
                alarm.addSimpleAtt((short) 76, SiteObjects.dSTRING, text(rs.getString(8)));
                alarm.addSimpleAtt((short) 74, SiteObjects.dDATE, rs.getString(9));
                alarm.addSimpleAtt((short) 75, SiteObjects.dTIME, rs.getString(10));
                alarm.addSimpleAtt((short) 77, SiteObjects.dINT16U, String.valueOf(rs.getInt(11)));
                alarm.addSimpleAtt((short) 78, SiteObjects.dINT16U, String.valueOf(rs.getInt(12)));
                if (rs.getString(13) != null) {
                    alarm.addSimpleAtt((short) 87, SiteObjects.dDATE, rs.getString(13));
                    alarm.addSimpleAtt((short) 88, SiteObjects.dTIME, rs.getString(14));
                }
                for (int i = 0; i < 3; i++) {
                    alarm.addSimpleAtt((short) (67 + i), SiteObjects.dINT8U, String.valueOf(rs.getInt(15 + i)));
                    alarm.addSimpleAtt((short) (70 + i), SiteObjects.dSTRING, text(rs.getString(18 + i)));
                }
                Packet packet = alarm.createPacket(ALARM_WRITE);
                packet.from = alarm.getEmcsObjectID();
                packetPort.send(null, packet);
                PreparedStatement sent = c.prepareStatement("UPDATE ALARM_INSTANCE SET COUNT_NOTIFICATION_SENT = COUNT_NOTIFICATION_SENT + 1, "
                        + "LAST_NOTIFICATION_SENT_DATE_TIME = date_trunc('second', now()) WHERE ALARM_INSTANCE_ID = ?");
                sent.setInt(1, instance);
                sent.executeUpdate();
                lastSeen = instance;
                log.info("Announced alarm instance " + instance);
            }
        } catch (SQLException | RuntimeException e) {
            log.error("Announcing new alarms", e);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * Acknowledges (quiet date 87 and time 88, notes 92) an active alarm instance 64 that nobody
     * acknowledged yet or, with 93 = 1, deactivates it for the user; the reply 127 carries the
     * instance's state afterwards, with the earlier acknowledgement when this one was not taken.
     */
    Packet write(Packet request, EmcsObjectID user) {
        String instance = null, quietDate = null, quietTime = null, notes = "";
        boolean deactivate = false;
        for (Attribute a : SiteObjects.attributes(request, false)) {
            switch (a.aTag) {
            case 64:
                instance = a.data;
                break;
            case 87:
                quietDate = a.data;
                break;
            case 88:
                quietTime = a.data;
                break;
            case 92:
                notes = a.data;
                break;
            case 93:
                deactivate = "1".equals(a.data);
                break;
            default:
                break;
            }
        }
        if (instance == null || (!deactivate && (quietDate == null || quietTime == null))) {
            return sqlProxy.error(request, "ERR_BAD_REQUEST");
        }
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO)) {
            PreparedStatement ps;
            if (deactivate) {
                ps = c.prepareStatement("UPDATE ALARM_INSTANCE SET IS_ACTIVE = 0, ALARM_CANCELLED_BY_USER_OBJ_ID_TOP = ?, "
                        + "ALARM_CANCELLED_BY_USER_OBJ_ID_MIDDLE = ?, ALARM_CANCELLED_BY_USER_OBJ_ID_BOTTOM = ?, "
                        + "ALARM_CANCELLED_DATE_TIME = date_trunc('second', now()) WHERE ALARM_INSTANCE_ID = ?");
                ps.setInt(4, Integer.parseInt(instance));
            } else {
                ps = c.prepareStatement("UPDATE ALARM_INSTANCE SET ACK_USER_OBJ_ID_TOP = ?, ACK_USER_OBJ_ID_MIDDLE = ?, "
                        + "ACK_USER_OBJ_ID_BOTTOM = ?, ACK_RECEIVED_DATE_TIME = date_trunc('second', now()), ACK_NOTES = ?, "
                        + "NOTIFICATION_QUIET_TIME = CAST(? AS TIMESTAMP) WHERE ALARM_INSTANCE_ID = ? AND IS_ACTIVE = 1 "
                        + "AND COALESCE(ACK_USER_OBJ_ID_TOP, 0) = 0");
                ps.setString(4, notes);
                ps.setString(5, quietDate + " " + quietTime);
                ps.setInt(6, Integer.parseInt(instance));
            }
            ps.setInt(1, user.getObjIdTop());
            ps.setInt(2, user.getObjIdMiddle());
            ps.setInt(3, user.getObjIdBottom());
            boolean taken = ps.executeUpdate() == 1 && !deactivate;
            Packet reply = state(c, request, Integer.parseInt(instance), !taken);
            return reply != null ? reply : sqlProxy.error(request, "ERR_OBJECT_NOT_FOUND");
        } catch (SQLException | RuntimeException e) {
            log.warn("Alarm write failed: " + e);
            return sqlProxy.error(request, "ERR_SQL_FAILED");
        }
    }

    /**
     * The reply 127: with withAck the acknowledgement date, time and user; the active flag, quiet
     * time, cascaded alarm and notes. Null when there is no such instance.
     */
    private static Packet state(Connection c, Packet request, int instance, boolean withAck) throws SQLException {
        PreparedStatement ps = c.prepareStatement("SELECT to_char(I.ACK_RECEIVED_DATE_TIME, 'YYYY-MM-DD'), "
                + "to_char(I.ACK_RECEIVED_DATE_TIME, 'HH24:MI:SS'), I.ACK_USER_OBJ_ID_TOP, I.ACK_USER_OBJ_ID_MIDDLE, "
                + "I.ACK_USER_OBJ_ID_BOTTOM, I.IS_ACTIVE, to_char(I.NOTIFICATION_QUIET_TIME, 'YYYY-MM-DD'), "
                + "to_char(I.NOTIFICATION_QUIET_TIME, 'HH24:MI:SS'), C.ALARM_OBJ_ID_TOP, C.ALARM_OBJ_ID_MIDDLE, "
                + "C.ALARM_OBJ_ID_BOTTOM, I.ACK_NOTES FROM ALARM_INSTANCE I LEFT JOIN ALARM_INSTANCE C "
                + "ON C.ALARM_INSTANCE_ID = I.ALARM_INSTANCE_ID_CASCADE WHERE I.ALARM_INSTANCE_ID = ?");
        ps.setInt(1, instance);
        ResultSet rs = ps.executeQuery();
        if (!rs.next()) {
            return null;
        }
        EmcsObject state = new EmcsObject(ALARM_MGR);
        if (withAck && rs.getString(1) != null) {
            state.addSimpleAtt((short) 79, SiteObjects.dDATE, rs.getString(1));
            state.addSimpleAtt((short) 80, SiteObjects.dTIME, rs.getString(2));
            state.addSimpleAtt((short) 81, SiteObjects.dOBJ_ID, new EmcsObjectID(rs.getInt(3), rs.getInt(4), rs.getInt(5)).toString());
        }
        state.addSimpleAtt((short) 82, SiteObjects.dINT8U, String.valueOf(rs.getInt(6)));
        if (rs.getString(7) != null) {
            state.addSimpleAtt((short) 87, SiteObjects.dDATE, rs.getString(7));
            state.addSimpleAtt((short) 88, SiteObjects.dTIME, rs.getString(8));
        }
        if (rs.getString(9) != null) {
            state.addSimpleAtt((short) 89, SiteObjects.dOBJ_ID, new EmcsObjectID(rs.getInt(9), rs.getInt(10), rs.getInt(11)).toString());
        }
        state.addSimpleAtt((short) 92, SiteObjects.dSTRING, text(rs.getString(12)));
        Packet reply = state.createPacket((short) (ALARM_WRITE + 1));
        reply.seq = request.seq;
        reply.to = request.from;
        return reply;
    }
}
