/*
 * Exercises the server started by TestSite through the client's own classes: SQL sent as packets
 * through the SQL proxy session, object reads, commands and definition writes through the
 * logged-in Session, packets pushed from another connection, JDBC through the tunnel, login
 * failures and the HTTP host. Session is a shared singleton, so tests needing it log in themselves
 * and logOut after each test leaves the next one logged out. Replies are awaited on a
 * CompletableFuture completed by the session's callback, for at most 20 seconds. Data a test adds
 * is removed in a finally block, and the timeout test runs TestSite.start again after pointing the
 * site's port elsewhere.
 */
package sitestub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.SQLParse;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.comm.UnsolicitedPacketHandler;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The site server stand-in, started in-process on free ports against the real PostgreSQL, used
 * through the client's own classes the way the program uses them.
 */
class SiteServerTest {

    @BeforeAll
    static void start() throws Exception {
        // Started once for all tests, including the ones that send through the SQL proxy without
        // logging in.
        TestSite.start();
    }

    /** Sends the SQL through the client's SQL proxy session and waits for the reply. */
    private static Packet ask(int cmd, String sql) throws Exception {
        Packet request = new Packet();
        request.cmd = (short) cmd;
        // The SQL travels as a string attribute under triple 64; the tests send reads with 108 and
        // writes with 110, and SQLParse turns the reply into rows.
        request.putAttribute(AttributeTags.makeTriple((short) 64));
        request.putSTRING(sql);
        CompletableFuture<Packet> reply = new CompletableFuture<>();
        new SQLProxySession().sendPacket(request, reply::complete);
        // Waits at most 20 seconds; with no reply, get throws and the test fails.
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
        // T plus the first eight characters of a random UUID keeps the group from colliding with
        // earlier runs.
        String group = "T" + UUID.randomUUID().toString().substring(0, 8);
        // A successful write answers with 111, one above the request's 110.
        assertEquals(111, ask(110, sql.createInsertGroupQuery(group, "try", "LIBRARY", "%", "%", "%",
                true, false, false, false, false, false)).cmd);
        try {
            Vector<String> rows = SQLParse.parseSqlResponse(ask(108, sql.createGetGroupsQuery()));
            // Each row is its columns joined by commas, the flags as 1 or 0: true and five false
            // give 1,0,0,0,0,0.
            assertTrue(rows.contains(group + ",try,LIBRARY,%,%,%,1,0,0,0,0,0"), rows.toString());
        } finally {
            // Removes the group even when the read assertion failed.
            ask(110, sql.createDeleteGroupQuery(group, "LIBRARY", "%", "%", "%"));
        }
    }

    @Test
    void refusedSqlGetsTheErrorReply() throws Exception {
        Packet reply = ask(108, "SELECT NO_SUCH_COLUMN FROM OBJECTS");
        assertEquals(94, reply.cmd);
        assertEquals(3004, reply.getINT16U((short) 64)); // the seed's ERR_SQL_FAILED
        // Parsing the error reply throws, so a caller cannot mistake it for an empty result.
        assertThrows(SQLParse.SQLParseException.class, () -> SQLParse.parseSqlResponse(reply));
    }

    @AfterEach
    void logOut() {
        // Only a logged-in session is logged out, which keeps tests that never log in, or whose
        // login was refused, from calling logOut.
        if (Session.instance().isLoggedIn()) {
            Session.instance().logOut();
        }
    }

    /** Sends the packet through the client's logged-in session and waits for the reply. */
    private static Packet send(Packet request) throws Exception {
        CompletableFuture<Packet> reply = new CompletableFuture<>();
        Session.instance().sendPacket(request, reply::complete);
        return reply.get(20, TimeUnit.SECONDS);
    }

    /** Reads the attributes of the object with the type's READ command, as the grid display does. */
    private static EmcsObject read(EmcsObjectID id, int cmd, int... aTags) throws Exception {
        EmcsObject object = new EmcsObject(id);
        for (int aTag : aTags) {
            // Each tag is requested with type 36 and no value, so the reply fills them and
            // parsePacket stores them in the object.
            object.addSimpleAtt((short) aTag, (short) 36);
        }
        Packet reply = send(object.createPacket((short) cmd));
        // A read answers with its command plus one, e.g. 12 with 13, and from the object that was
        // read.
        assertEquals(cmd + 1, reply.cmd);
        assertEquals(id, reply.from);
        object.parsePacket(reply);
        return object;
    }

    /** Runs the SQL on GREEDO through the client's JDBC tunnel; the first column of its rows. */
    private static List<String> query(String sql, String... values) throws Exception {
        List<String> rows = new ArrayList<>();
        // Values are bound as strings by position, ? one taking values[0].
        try (Connection c = EmcsDBConnectionFactory.instance().getMainDBConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            // execute is false for an INSERT or DELETE, so those calls return an empty list.
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                while (rs.next()) {
                    rows.add(rs.getString(1));
                }
            }
        }
        return rows;
    }

    @Test
    void jdbcThroughTheTunnelReadsTheSeedObjects() throws Exception {
        Session.instance().logIn("admin", "admin");
        assertEquals(List.of("CTRL1", "SAT", "VLV", "FANSTS", "FANCMD", "SATLOOP"),
                query("SELECT OBJECT FROM OBJECTS WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM <= 5 ORDER BY OBJ_ID_BOTTOM"));
    }

    @Test
    void readOfTwoPointsReturnsTheirStoredValues() throws Exception {
        Session.instance().logIn("admin", "admin");
        // Reads 1.100.1 with command 12 and tags 71 and 18; tag 71 must hold the stored 55.0.
        assertEquals("55.0", read(new EmcsObjectID(1, 100, 1), 12, 71, 18).getSimpleAttribute((short) 71));
        EmcsObject di = read(new EmcsObjectID(1, 100, 3), 28, 65, 18);
        assertEquals("10", di.getSimpleAttribute((short) 65)); // OFF, its primary unit
        assertEquals("2000", di.getSimpleAttribute((short) 18)); // STATUS_NORMAL
    }

    @Test
    void commandedOutputTakesTheCommandedValue() throws Exception {
        Session.instance().logIn("admin", "admin");
        EmcsObjectID fan = new EmcsObjectID(1, 100, 4);
        EmcsObject command = new EmcsObject(fan);
        // The command writes tag 66, while the read with command 36 checks tag 65 for the
        // commanded 1.
        command.addSimpleAtt((short) 66, (short) 36, "1");
        assertEquals(39, send(command.createPacket((short) 38)).cmd);
        assertEquals("1", read(fan, 36, 65).getSimpleAttribute((short) 65));
    }

    @Test
    void createdAndRewrittenDefinitionReachesTheNextReadAndTheProfile() throws Exception {
        Session.instance().logIn("admin", "admin");
        EmcsObjectID dbMgr = Session.instance().dbMgrID;
        // Upper-cased, unlike the group name, so the name compares equal when read back from
        // OBJECTS.
        String name = "T" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        EmcsObject create = new EmcsObject(dbMgr);
        // The create goes to the database manager object: tag 6 carries 1.100.0, tags 2 to 4
        // LIBRARY and tag 5 the new name.
        create.addSimpleAtt((short) 6, (short) 2, "1.100.0");
        for (int tag = 2; tag <= 5; tag++) {
            create.addSimpleAtt((short) tag, (short) 0, tag == 5 ? name : "LIBRARY");
        }
        Packet created = send(create.createPacket((short) 8));
        assertEquals(9, created.cmd);
        EmcsObject reply = new EmcsObject();
        reply.parsePacket(created);
        // The new object's ID comes back in tag 9 of the reply, parsed from its text form.
        EmcsObjectID id = new EmcsObjectID(reply.getSimpleAttribute((short) 9));
        try {
            EmcsObject write = new EmcsObject(dbMgr);
            write.addSimpleAtt((short) 9, (short) 2, id.toString());
            write.addSimpleAtt((short) 8, (short) 0, "Return air");
            assertEquals(15, send(write.createPacket((short) 14)).cmd);
            EmcsObject def = new EmcsObject(dbMgr);
            def.addSimpleAtt((short) 9, (short) 2, id.toString());
            // An empty tag 8 asks the read with command 12 to return the definition text.
            def.addSimpleAtt((short) 8, (short) 0);
            Packet defReply = send(def.createPacket((short) 12));
            def.parsePacket(defReply);
            assertEquals("Return air", def.getSimpleAttribute((short) 8));
            // The same text must also reach the BIOGRAPHY column, found by the object's name.
            assertEquals(List.of("Return air"), query("SELECT BIOGRAPHY FROM OBJECTS WHERE OBJECT = ?", name));
        } finally {
            EmcsObject delete = new EmcsObject(dbMgr);
            delete.addSimpleAtt((short) 9, (short) 2, id.toString());
            // The delete's reply is not checked; the read below shows whether it took effect.
            send(delete.createPacket((short) 10));
        }
        EmcsObject gone = new EmcsObject(dbMgr);
        gone.addSimpleAtt((short) 9, (short) 2, id.toString());
        gone.addSimpleAtt((short) 8, (short) 0);
        // Once deleted, the definition read answers with 94, the same reply the refused SQL test
        // expects.
        assertEquals(94, send(gone.createPacket((short) 12)).cmd);
    }

    @Test
    void messageToAUserReachesItsSessions() throws Exception {
        Session.instance().logIn("admin", "admin");
        CompletableFuture<Packet> received = new CompletableFuture<>();
        UnsolicitedPacketHandler handler = received::complete;
        Session.instance().addUnsolicitedPacketHandler(handler);
        // A second TLS connection on the packet port, with raw packet streams, acts as another
        // client of the same server.
        try (SSLSocket other = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("localhost", TestSite.packetPort)) {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(other.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(other.getInputStream()));
            EmcsObject login = new EmcsObject(new EmcsObjectID(100, 10, 0));
            login.addSimpleAtt((short) 64, (short) 0, "admin").addSimpleAtt((short) 65, (short) 0, "admin");
            // Logs that client in with command 78 to 100.10.0; the one reply is read and dropped
            // before the message is sent.
            login.createPacket((short) 78).write(out);
            new Packet().read(in);
            // Addressed to the first session's user object, so the server has to push it to that
            // session as an unsolicited packet.
            EmcsObject message = new EmcsObject(Session.instance().userObjID);
            message.addSimpleAtt((short) 77, (short) 0, "Filters changed");
            message.createPacket((short) 78).write(out);
            Packet packet = received.get(20, TimeUnit.SECONDS);
            assertEquals(78, packet.cmd);
            assertEquals(Session.instance().userObjID, packet.from);
            EmcsObject text = new EmcsObject();
            text.parsePacket(packet);
            assertEquals("Filters changed", text.getSimpleAttribute((short) 77));
        } finally {
            // Removes the handler so packets pushed during later tests do not reach it.
            Session.instance().removeUnsolicitedPacketHandler(handler);
        }
    }

    @Test
    void newAlarmArrivesAndItsAcknowledgementIsStored() throws Exception {
        Session.instance().logIn("admin", "admin");
        BlockingQueue<Packet> received = new LinkedBlockingQueue<>();
        // Only packets with command 126 are queued; a queue keeps several alarms that may arrive
        // before this test's own.
        UnsolicitedPacketHandler handler = p -> {
            if (p.cmd == 126) {
                received.add(p);
            }
        };
        Session.instance().addUnsolicitedPacketHandler(handler);
        // A random text picks out this alarm among any others pushed meanwhile.
        String text = "Try " + UUID.randomUUID();
        // Inserted straight into the table; the server has to notice the row and push it to the
        // session.
        query("INSERT INTO ALARM_INSTANCE (ALARM_OBJ_ID_TOP, ALARM_OBJ_ID_MIDDLE, ALARM_OBJ_ID_BOTTOM, REPORTING_OBJ_ID_TOP, "
                + "REPORTING_OBJ_ID_MIDDLE, REPORTING_OBJ_ID_BOTTOM, ALARM_STRING, ALARM_RECEIVED_DATE_TIME) VALUES (1, 65, 5, 1, 100, 1, ?, now())", text);
        try {
            EmcsObject alarm = new EmcsObject();
            Packet packet;
            // Takes pushed alarms until one carries this text in tag 76, waiting up to 20 seconds
            // for each.
            do {
                packet = received.poll(20, TimeUnit.SECONDS);
                alarm.parsePacket(packet);
            } while (!text.equals(alarm.getSimpleAttribute((short) 76)));
            assertEquals(new EmcsObjectID(1, 65, 5), packet.from);
            EmcsObject ack = new EmcsObject(new EmcsObjectID(100, 90, 0));
            // The acknowledgement carries the alarm's tag 64 value, so the server can find the
            // stored alarm.
            ack.addSimpleAtt((short) 64, (short) 38, alarm.getSimpleAttribute((short) 64));
            ack.addSimpleAtt((short) 87, (short) 3, "2030/01/02");
            ack.addSimpleAtt((short) 88, (short) 4, "03:04:05");
            ack.addSimpleAtt((short) 92, (short) 0, "Seen");
            assertEquals(127, send(ack.createPacket((short) 126)).cmd);
            // Expects the top ID 500, the notes and a quiet time built from the sent date and
            // time, 2030/01/02 and 03:04:05 stored as 2030-01-02 03:04:05.
            assertEquals(List.of("500,Seen,2030-01-02 03:04:05"), query("SELECT CONCAT(ACK_USER_OBJ_ID_TOP, ',', ACK_NOTES, ',', "
                    + "to_char(NOTIFICATION_QUIET_TIME, 'YYYY-MM-DD HH24:MI:SS')) FROM ALARM_INSTANCE WHERE ALARM_STRING = ?", text));
        } finally {
            Session.instance().removeUnsolicitedPacketHandler(handler);
            query("DELETE FROM ALARM_INSTANCE WHERE ALARM_STRING = ?", text);
        }
    }

    @Test
    void wrongPasswordIsRefused() {
        assertThrows(Session.LoginException.class, () -> Session.instance().logIn("admin", "wrong"));
    }

    @Test
    void loginToAServerThatNeverAnswersFailsAfterItsTimeout() throws Exception {
        CompletableFuture<Socket> accepted = new CompletableFuture<>();
        // A server socket from the test server's TLS factory on a free port, port 0 letting the
        // system choose.
        try (ServerSocket silent = TestSite.server.getTls().serverSocketFactory().createServerSocket(0)) {
            // Accepts one connection and reads until it closes, never writing, so the login waits
            // for an answer that does not come.
            new Thread(() -> {
                try {
                    Socket s = silent.accept();
                    accepted.complete(s);
                    while (s.getInputStream().read() >= 0) { // takes the login packet, answers nothing
                    }
                } catch (IOException closed) {
                }
            }).start();
            // Points the Test_Site entry at the silent port, so the login below connects there.
            UserSettings.instance().getSiteInfos().stream().filter(s -> s.getSiteName().equals("Test_Site"))
                    .forEach(s -> s.setPortNumber(String.valueOf(silent.getLocalPort())));
            // The 60 second limit makes a login that never gives up fail instead of hanging;
            // within it, the login must end with an IOException.
            assertTimeoutPreemptively(Duration.ofSeconds(60),
                    () -> assertThrows(IOException.class, () -> Session.instance().logIn("admin", "admin")));
        } finally {
            if (accepted.isDone()) {
                // Closing the accepted socket ends the reading thread's loop.
                accepted.get().close();
            }
            // Runs again after the site's port was redirected, for the tests that follow.
            TestSite.start();
        }
    }

    @Test
    void graphicsHostServesTheAlarmSounds() throws Exception {
        try (InputStream in = new URL("http://localhost:" + TestSite.httpPort + "/alarmSounds/hitemp.wav").openStream()) {
            // A WAV file begins with the four bytes RIFF, so the body served is a WAV file and not
            // an error page.
            assertEquals("RIFF", new String(in.readNBytes(4)));
        }
    }
}
