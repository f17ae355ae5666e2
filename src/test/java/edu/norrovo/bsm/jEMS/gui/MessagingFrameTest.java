/*
 * Adds two users to the database, moves the profile's change time forward and logs in again, so
 * the new login builds a fresh MessagingFrame and reloads a profile that holds those users. Two
 * more Session objects, built by reflection, log in as the added users; each puts every
 * unsolicited packet with command 78 into a shared queue as "user text". The frame then lists the
 * users, sends one message to both selected rows, and receives an answer from the first of the
 * other sessions, which the frame from the first login must not show. The finally block deletes
 * the added rows and logs the other sessions out.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.sql;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ObjectsTable;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Forms > Messaging against the site server stand-in with two more users logged in from other
 * clients: the logged-in users listed, a message sent to both, and one received by the frame of
 * this login, not by a frame left from an earlier login.
 */
class MessagingFrameTest {

    /**
     * Used as login names, as the last part of each user's acronym, and in the "J16USER" row
     * filter below.
     */
    private static final String[] USERS = {"J16USER1", "J16USER2"};

    @Test
    void messageReachesTwoLoggedInUsersAndTheAnswerOnlyThisLoginsFrame() throws Exception {
        SiteDesktop.logIn();
        // Kept so that, after the second login, it can be checked that the new frame is a
        // different one that alone gets the answer.
        MessagingFrame earlier = MessagingFrame.instance();
        Session me = Session.instance();
        // The other sessions' packet handlers add to this queue from their own threads, and the
        // test takes from it with a timeout.
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Session[] others = new Session[USERS.length];
        try {
            for (int i = 0; i < USERS.length; i++) {
                // User i gets an OBJECTS row and a login row that share the number 9161 + i, so
                // the two users are 9161 and 9162.
                sql("INSERT INTO OBJECTS (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, OBJ_TYPE, BLDG, SYSTEM, SUBSYSTEM, OBJECT) "
                        + "VALUES (?, 0, 0, 1010, 'LIBRARY', 'USERS', 'STAFF', ?)", 9161 + i, USERS[i]);
                sql("INSERT INTO SITESTUB_LOGIN VALUES (?, 'secret', ?, 0, 0, 0)", USERS[i], 9161 + i);
            }
            // Sets the change time to the next whole second after now, for example 10:00:04.7
            // becomes 10:00:05, so the server's profile is newer than the one held and the next
            // login refreshes it.
            sql("UPDATE SITESTUB_PROFILE SET LAST_CHANGE = date_trunc('second', now()) + interval '1 second'");
            SiteDesktop.logIn(); // again: the login updates the profile and builds a new messaging frame
            MessagingFrame frame = MessagingFrame.instance();
            assertNotSame(earlier, frame);
            for (String user : USERS) {
                // The users must be in the local object table before the user list can show them
                // by acronym.
                assertTrue(waitFor(() -> ObjectsTable.lookupExact(new EmcsAcronym("LIBRARY.USERS.STAFF." + user)) != null));
            }
            // Waits until the refresh started by the login has finished.
            assertTrue(waitFor(() -> !ProfileDB.instance().isUpdateNeeded(me.getProfileUpdateDate(), me.getProfileUpdateTime(), me.getUserName())));
            for (int i = 0; i < USERS.length; i++) {
                others[i] = otherClient(USERS[i], received);
            }

            assertTrue(waitFor(() -> GuiTestSupport.button(frame, "Refresh User List").isEnabled()));
            SwingUtilities.invokeAndWait(() -> GuiTestSupport.button(frame, "Refresh User List").doClick());
            // The failure message lists the rows that were shown.
            assertTrue(waitFor(() -> rows(frame).containsAll(List.of("LIBRARY.USERS.STAFF." + USERS[0], "LIBRARY.USERS.STAFF." + USERS[1]))), () -> rows(frame).toString());
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < frame.userTable.getRowCount(); row++) {
                    // Every row whose first column contains "J16USER" is added to the selection,
                    // so both added users are selected.
                    if (String.valueOf(frame.userTable.getValueAt(row, 0)).contains("J16USER")) {
                        frame.userTable.addRowSelectionInterval(row, row);
                    }
                }
                ((JTextArea) field(frame, "textEditor")).setText("Filters changed");
                GuiTestSupport.button(frame, "Send").doClick();
            });
            Set<String> delivered = new HashSet<>();
            for (int i = 0; i < USERS.length; i++) {
                // Each poll waits up to 20 seconds; a timeout adds null, and the set then fails to
                // match.
                delivered.add(received.poll(20, TimeUnit.SECONDS));
            }
            assertEquals(Set.of(USERS[0] + " Filters changed", USERS[1] + " Filters changed"), delivered);

            // Addressed to this login's user object, with the same attribute code 77 and command
            // 78 that the other clients' handler reads.
            EmcsObject answer = new EmcsObject(me.userObjID);
            answer.addSimpleAtt((short) 77, (short) 0, "Thanks");
            others[0].sendPacket(answer.createPacket((short) 78), null);
            assertTrue(waitFor(() -> messages(frame).contains("[LIBRARY.USERS.STAFF.J16USER1] Thanks")));
            assertTrue(frame.isVisible());
            // The frame from the first login must not have received the answer.
            assertFalse(messages(earlier).contains("Thanks"));
        } finally {
            for (int i = 0; i < USERS.length; i++) {
                // Cleanup goes by login name and by object number, so it also removes rows left
                // when the test failed partway.
                sql("DELETE FROM SITESTUB_LOGIN WHERE LOGIN_NAME = ?", USERS[i]);
                sql("DELETE FROM OBJECTS WHERE OBJ_ID_TOP = ?", 9161 + i);
            }
            for (Session other : others) {
                if (other != null) {
                    other.logOut();
                }
            }
        }
    }

    /** Another client's session, logged in as the user; the texts of the messages it receives. */
    private static Session otherClient(String user, BlockingQueue<String> received) throws Exception {
        // The constructor is private, so reflection is used to build sessions that are separate
        // from Session.instance().
        Constructor<Session> build = Session.class.getDeclaredConstructor();
        build.setAccessible(true);
        Session session = build.newInstance();
        session.logIn(user, "secret");
        session.addUnsolicitedPacketHandler(packet -> {
            // Only command 78 packets are turned into entries; every other unsolicited packet is
            // ignored.
            if (packet.cmd != 78) {
                return;
            }
            EmcsObject message = new EmcsObject();
            message.parsePacket(packet);
            received.add(user + " " + message.getSimpleAttribute((short) 77));
        });
        return session;
    }

    /**
     * The text of column 0 of each row, in table order.
     */
    private static List<String> rows(MessagingFrame frame) {
        return java.util.stream.IntStream.range(0, frame.userTable.getRowCount())
                .mapToObj(row -> String.valueOf(frame.userTable.getValueAt(row, 0))).toList();
    }

    private static String messages(MessagingFrame frame) {
        return ((JTextArea) field(frame, "textMessages")).getText();
    }
}
