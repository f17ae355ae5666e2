package sitestub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.SQLParse;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.SiteInfo;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The site server stand-in, started in-process on free ports against the real PostgreSQL, used
 * through the client's own classes the way the program uses them.
 */
class SiteServerTest {

    private static SiteServer server;
    private static int httpPort;

    @BeforeAll
    static void start() throws Exception {
        Path home = Files.createTempDirectory("sitestub-home");
        System.setProperty("user.home", home.toString());
        int packetPort = freePort(2), sshPort = freePort(1);
        httpPort = freePort(1);
        server = new SiteServer("--data-dir=" + home.resolve("sitestub"), "--packet-port=" + packetPort,
                "--ssh-port=" + sshPort, "--http-port=" + httpPort, "--site=Test Site");
        server.start();
        System.setProperty("javax.net.ssl.trustStore", server.getTls().trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", server.get("store-password"));
        UserSettings settings = UserSettings.instance();
        settings.addSiteInfo(new SiteInfo("Test Site", "localhost", String.valueOf(packetPort), String.valueOf(sshPort),
                "localhost:" + httpPort));
        settings.setSelectedSiteIndex(settings.getSiteInfos().size() - 1);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** A free port p whose next count - 1 ports are free as well. */
    private static int freePort(int count) throws Exception {
        for (int tries = 0; ; tries++) {
            int port;
            try (ServerSocket first = new ServerSocket(0)) {
                port = first.getLocalPort();
            }
            try (ServerSocket next = count > 1 ? new ServerSocket(port + 1) : null) {
                return port;
            } catch (Exception taken) {
                if (tries > 20) {
                    throw taken;
                }
            }
        }
    }

    /** Sends the SQL through the client's SQL proxy session and waits for the reply. */
    private static Packet ask(int cmd, String sql) throws Exception {
        Packet request = new Packet();
        request.cmd = (short) cmd;
        request.putAttribute(AttributeTags.makeTriple((short) 64));
        request.putSTRING(sql);
        CompletableFuture<Packet> reply = new CompletableFuture<>();
        new SQLProxySession().sendPacket(request, reply::complete);
        return reply.get(20, TimeUnit.SECONDS);
    }

    @Test
    void proxyReadReturnsTheSeedRows() throws Exception {
        Vector<String> rows = SQLParse.parseSqlResponse(ask(108, SQLFormatterManager.instance().createGetIPQuery(1)));
        assertEquals(List.of("127.0.0.1"), rows);
    }

    @Test
    void proxyWriteChangesWhatTheNextReadReturns() throws Exception {
        SQLFormatterManager sql = SQLFormatterManager.instance();
        String group = "T" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals(111, ask(110, sql.createInsertGroupQuery(group, "try", "LIBRARY", "%", "%", "%",
                true, false, false, false, false, false)).cmd);
        try {
            Vector<String> rows = SQLParse.parseSqlResponse(ask(108, sql.createGetGroupsQuery()));
            assertTrue(rows.contains(group + ",try,LIBRARY,%,%,%,1,0,0,0,0,0"), rows.toString());
        } finally {
            ask(110, sql.createDeleteGroupQuery(group, "LIBRARY", "%", "%", "%"));
        }
    }

    @Test
    void refusedSqlGetsTheErrorReply() throws Exception {
        Packet reply = ask(108, "SELECT NO_SUCH_COLUMN FROM OBJECTS");
        assertEquals(94, reply.cmd);
        assertEquals(3004, reply.getINT16U((short) 64)); // the seed's ERR_SQL_FAILED
        assertThrows(SQLParse.SQLParseException.class, () -> SQLParse.parseSqlResponse(reply));
    }

    @Test
    void jdbcThroughTheTunnelReadsTheSeedObjects() throws Exception {
        Session.instance().logIn("admin", "admin");
        try (Connection c = EmcsDBConnectionFactory.instance().getMainDBConnection();
                ResultSet rs = c.createStatement().executeQuery(
                        "SELECT OBJECT FROM OBJECTS WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 1 ORDER BY OBJ_ID_BOTTOM")) {
            List<String> objects = new ArrayList<>();
            while (rs.next()) {
                objects.add(rs.getString(1));
            }
            assertEquals(List.of("CTRL1", "SAT", "VLV", "FANSTS", "FANCMD", "SATLOOP"), objects);
        } finally {
            Session.instance().logOut();
        }
    }

    @Test
    void wrongPasswordIsRefused() {
        assertThrows(Session.LoginException.class, () -> Session.instance().logIn("admin", "wrong"));
    }

    @Test
    void graphicsHostServesTheAlarmSounds() throws Exception {
        try (InputStream in = new URL("http://localhost:" + httpPort + "/alarmSounds/hitemp.wav").openStream()) {
            assertEquals("RIFF", new String(in.readNBytes(4)));
        }
    }
}
