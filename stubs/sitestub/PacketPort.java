/*
 * Stand-in of the site server: its packet port (TLS, one lasting connection per client). The first
 * packet must be the login (cmd 78 to the user manager 100.10.0), checked against the site's user
 * accounts and answered with 79. After it: SQL requests (108/110) are answered as the SQL proxy
 * answers them, object commands as SiteObjects and alarm writes (126) as SiteAlarms answer them,
 * a message to a user (78 with text 77) is passed to that user's open connections as an
 * unsolicited 78 from the sender, and a report written to an object (6 with text 16) to every
 * connection as an unsolicited 6 from the object. New alarms reach every connection as
 * unsolicited 126.
 */
package sitestub;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/** Logs clients in and answers their packets. */
public class PacketPort extends TlsListener {

    private static final Logger log = Logger.getLogger(PacketPort.class.getName());

    /** The server's manager objects: users (login), database, compiler, trends, callbacks, archive. */
    static final EmcsObjectID USER_MGR = new EmcsObjectID(100, 10, 0), DB_MGR = new EmcsObjectID(100, 20, 0),
            COMP_MGR = new EmcsObjectID(100, 30, 0), TREND_MGR = new EmcsObjectID(100, 40, 0),
            CBK_MGR = new EmcsObjectID(100, 50, 0), ARCHIVE_MGR = new EmcsObjectID(100, 60, 0);

    static final short OBJ_WRITE = 6, USER_WRITE = 78;

    private final SqlProxy sqlProxy;
    private final SiteObjects objects;
    private final SiteAlarms alarms;
    /** The open connections of each logged-in user. */
    private final Map<EmcsObjectID, Set<DataOutputStream>> connections = new ConcurrentHashMap<>();

    PacketPort(SiteServer server, SqlProxy sqlProxy) {
        super(server);
        this.sqlProxy = sqlProxy;
        this.objects = new SiteObjects(server, sqlProxy);
        this.alarms = new SiteAlarms(server, sqlProxy, this);
    }

    void start() throws Exception {
        start(server.getInt("packet-port"), "Packet port");
        alarms.start();
    }

    @Override
    void stop() {
        alarms.stop();
        super.stop();
    }

    /** Sends an unsolicited packet to every open connection of the user, or of every user when user is null. */
    void send(EmcsObjectID user, Packet packet) {
        for (Map.Entry<EmcsObjectID, Set<DataOutputStream>> e : connections.entrySet()) {
            if (user == null || user.equals(e.getKey())) {
                for (DataOutputStream out : e.getValue()) {
                    write(out, packet);
                }
            }
        }
    }

    private static void write(DataOutputStream out, Packet packet) {
        synchronized (out) {
            try {
                packet.write(out);
            } catch (IOException e) {
                log.debug("Sending to a closed connection: " + e);
            }
        }
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        Packet login = new Packet();
        login.read(in);
        Packet reply = login(login);
        reply.write(out);
        if (reply.cmd != USER_WRITE + 1 || reply.to.equals(login.from)) {
            return;
        }
        EmcsObjectID user = reply.to;
        signIn(user, true);
        connections.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(out);
        try {
            while (true) {
                Packet request = new Packet();
                request.read(in);
                Packet answer = answer(request, user);
                if (answer != null) {
                    write(out, answer);
                }
            }
        } finally {
            connections.get(user).remove(out);
            signIn(user, false);
        }
    }

    /** The reply to a request of a logged-in user; null for a message, which gets none. */
    private Packet answer(Packet request, EmcsObjectID user) {
        if (request.cmd == SqlProxy.SQL_READ || request.cmd == SqlProxy.SQL_WRITE) {
            return sqlProxy.answer(request);
        }
        if (request.cmd == USER_WRITE && !USER_MGR.equals(request.to) && !DB_MGR.equals(request.to)) {
            // the client sends messages without a reply handler: a reply would reach no one (a user's
            // definition goes to the database manager)
            relay(request, user);
            return null;
        }
        if (request.cmd == SiteAlarms.ALARM_WRITE && SiteAlarms.ALARM_MGR.equals(request.to)) {
            return alarms.write(request, user);
        }
        if (request.cmd == OBJ_WRITE) {
            report(request);
        }
        if (SiteObjects.isObjectCommand(request.cmd)) {
            return objects.answer(request, user);
        }
        return sqlProxy.error(request, "ERR_BAD_REQUEST");
    }

    /** Passes a report written to an object (text 16) to every open connection, from that object. */
    private void report(Packet request) {
        for (Attribute a : SiteObjects.attributes(request, false)) {
            if (a.aTag == 16 && a.data != null) {
                Packet report = (Packet) request.clone();
                report.from = request.to;
                report.seq = 0;
                send(null, report);
                return;
            }
        }
    }

    /** Passes a message (text 77) to the open connections of the user it is sent to, from the sender. */
    private void relay(Packet request, EmcsObjectID sender) {
        for (Attribute a : SiteObjects.attributes(request, false)) {
            if (a.aTag == 77 && a.data != null) {
                EmcsObject message = new EmcsObject(request.to);
                message.addSimpleAtt((short) 77, SiteObjects.dSTRING, a.data);
                Packet packet = message.createPacket(USER_WRITE);
                packet.from = sender;
                send(request.to, packet);
            }
        }
    }

    /**
     * The reply to a login request: 79 naming the user, the managers, the user's profile, the
     * database and SSH credentials, the profile update time, the permissions and the client
     * version; 79 with "login allowed" 0 for a wrong name or password; 94 for any other request.
     * The reply goes to the user logged in, or back to the sender when nobody logged in.
     */
    Packet login(Packet request) {
        if (request.cmd != USER_WRITE || !USER_MGR.equals(request.to)) {
            return sqlProxy.error(request, "ERR_BAD_REQUEST");
        }
        String name = null, password = null;
        request.rewind();
        while (request.position() < request.length) {
            short aTag = AttributeTags.readTriple(request.getINT8U());
            request.getINT8U();
            String value = request.getSTRING();
            if (aTag == 64) {
                name = value;
            } else if (aTag == 65) {
                password = value;
            }
        }
        Packet reply = SqlProxy.replyTo(request);
        reply.cmd = USER_WRITE + 1;
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO)) {
            PreparedStatement ps = c.prepareStatement("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, IS_ADMIN FROM SITESTUB_LOGIN "
                    + "WHERE LOGIN_NAME = ? AND PASSWORD = ?");
            ps.setString(1, name);
            ps.setString(2, password);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                log.info("Login refused for " + name);
                triple(reply, 73).putINT8U((short) 0);
                return reply;
            }
            EmcsObjectID user = new EmcsObjectID(rs.getInt(1), rs.getInt(2), rs.getInt(3));
            boolean admin = rs.getInt(4) == 1;
            triple(reply, 73).putINT8U((short) 1);
            triple(reply, 9).putObjectID(user);
            triple(reply, 74).putObjectID(DB_MGR);
            triple(reply, 75).putObjectID(COMP_MGR);
            triple(reply, 76).putObjectID(TREND_MGR);
            triple(reply, 79).putObjectID(CBK_MGR);
            triple(reply, 80).putObjectID(ARCHIVE_MGR);
            putProfile(c, user, reply);
            triple(reply, 81).putSTRING(server.get("db-user"));
            triple(reply, 82).putSTRING(server.get("db-password"));
            triple(reply, 83).putSTRING(server.get("db-host"));
            triple(reply, 84).putSTRING(server.get("ssh-user"));
            triple(reply, 85).putSTRING(server.get("key-passphrase"));
            rs = c.createStatement().executeQuery("SELECT to_char(LAST_CHANGE, 'YYYY-MM-DD'), to_char(LAST_CHANGE, 'HH24:MI:SS') "
                    + "FROM SITESTUB_PROFILE");
            if (rs.next()) {
                triple(reply, 21).putDATE(rs.getString(1));
                triple(reply, 22).putTIME(rs.getString(2));
            }
            triple(reply, 78).putINT8U((short) (admin ? 1 : 0));
            triple(reply, 66).putSTRING(ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/JemsMDI").getString("version").substring(1));
            reply.to = user;
            log.info("Logged in " + name + " as " + user);
            return reply;
        } catch (SQLException e) {
            log.error("Login of " + name + " failed", e);
            return sqlProxy.error(request, "ERR_SQL_FAILED");
        }
    }

    /** Puts the user's profile: the acronym patterns of the user's group (2-5) and its permissions (25). */
    private static void putProfile(Connection c, EmcsObjectID user, Packet reply) throws SQLException {
        ResultSet rs = group(c, user);
        String[] patterns = new String[4];
        while (rs.next()) {
            for (int i = 0; i < 4; i++) {
                patterns[i] = patterns[i] == null ? rs.getString(i + 1) : patterns[i] + "|" + rs.getString(i + 1);
            }
        }
        if (patterns[0] != null) {
            for (int i = 0; i < 4; i++) {
                triple(reply, 2 + i).putSTRING(patterns[i]);
            }
        }
        triple(reply, 25).putINT8U((short) permissions(c, user));
    }

    /** The rows of the user's group: acronym patterns, then the six permissions. */
    private static ResultSet group(Connection c, EmcsObjectID user) throws SQLException {
        PreparedStatement ps = c.prepareStatement("SELECT G.BLDG, G.SYSTEM, G.SUBSYSTEM, G.OBJECT, G.PERM_READ, G.PERM_CONTROL, "
                + "G.PERM_DB_MODIFY, G.PERM_DB_DELETE, G.PERM_CB_EDIT, G.PERM_DB_CREATE FROM USERS U JOIN GROUPS G "
                + "ON U.GRP_NAME = G.GRP_NAME WHERE U.OBJ_ID_TOP = ?");
        ps.setInt(1, user.getObjIdTop());
        return ps.executeQuery();
    }

    /** The user's permission bits (read, control, modify, delete, CB edit, create), any row of the group granting. */
    static int permissions(Connection c, EmcsObjectID user) throws SQLException {
        ResultSet rs = group(c, user);
        int permissions = 0;
        while (rs.next()) {
            for (int bit = 0; bit < 6; bit++) {
                permissions |= rs.getInt(5 + bit) == 1 ? 1 << bit : 0;
            }
        }
        return permissions;
    }

    private static Packet triple(Packet p, int aTag) {
        return p.putAttribute(AttributeTags.makeTriple((short) aTag));
    }

    /** Records in SESSIONS that the user is logged in (or no longer). */
    private void signIn(EmcsObjectID user, boolean in) {
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO);
                PreparedStatement ps = c.prepareStatement(in ? "INSERT INTO SESSIONS (OBJ_ID_TOP) VALUES (?)"
                        : "DELETE FROM SESSIONS WHERE ctid IN (SELECT ctid FROM SESSIONS WHERE OBJ_ID_TOP = ? LIMIT 1)")) {
            ps.setInt(1, user.getObjIdTop());
            ps.executeUpdate();
        } catch (SQLException e) {
            log.error("Recording the session of " + user, e);
        }
    }
}
