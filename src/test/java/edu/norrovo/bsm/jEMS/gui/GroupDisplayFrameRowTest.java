package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GroupDisplayFrameTest.menu;
import static edu.norrovo.bsm.jEMS.gui.GroupDisplayFrameTest.row;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.answer;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.sql;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Forms > Groups against the site server stand-in: a group without a description listed in its
 * building, and a delete confirmation closed by its window keeping the group. Kept apart from
 * GroupDisplayFrameTest so that its create-edit-copy-delete case runs in a JVM of its own, with one
 * login, as it did before these cases came.
 */
class GroupDisplayFrameRowTest {

    @Test
    void closingTheDeleteConfirmationKeepsTheGroup() throws Exception {
        SiteDesktop.logIn();
        // A "T" and eight upper-case hex characters, such as "T3F9A1C2B", so that no two runs and
        // no seeded group share a name.
        String name = "T" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        sql("INSERT INTO GROUPS (GRP_NAME, GRP_DESC, BLDG, SYSTEM, SUBSYSTEM, OBJECT, PERM_READ, PERM_CONTROL, PERM_DB_MODIFY, "
                + "PERM_DB_DELETE, PERM_CB_EDIT, PERM_DB_CREATE) VALUES (?, 'Night staff', 'LIBRARY', '%', '%', '%', 1, 0, 0, 0, 0, 0)", name);
        try {
            GroupDisplayFrame[] frames = new GroupDisplayFrame[1];
            // The frame is built on the event thread. The one-element array lets the lambda hand
            // it back.
            SwingUtilities.invokeAndWait(() -> frames[0] = new GroupDisplayFrame());
            // The table fills after the frame is built, so the test waits for the row instead of
            // reading at once.
            assertTrue(waitFor(() -> row(frames[0], name, "LIBRARY") >= 0));
            // Queued with invokeLater because the confirmation is modal. invokeAndWait would block
            // until it is answered, and the answer comes from this thread.
            SwingUtilities.invokeLater(() -> menu(frames[0], name, "LIBRARY", "Delete Selected Group"));
            answer(JOptionPane.CLOSED_OPTION);
            // Closing the dialog leaves nothing to wait for, so a fixed pause has to do.
            Thread.sleep(2000); // a delete would have been answered by now
            assertEquals("1", sql("SELECT COUNT(*) FROM GROUPS WHERE GRP_NAME = ?", name));
        } finally {
            // Runs whether or not the delete happened or an assertion failed, so the row never
            // outlives the test.
            sql("DELETE FROM GROUPS WHERE GRP_NAME = ?", name);
        }
    }

    @Test
    void aGroupWithoutDescriptionIsListedInItsBuilding() throws Exception {
        SiteDesktop.logIn();
        String name = "T" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        GroupDisplayFrame[] frames = new GroupDisplayFrame[1];
        try {
            sql("INSERT INTO GROUPS (GRP_NAME, GRP_DESC, BLDG, SYSTEM, SUBSYSTEM, OBJECT, PERM_READ, PERM_CONTROL, PERM_DB_MODIFY, "
                    + "PERM_DB_DELETE, PERM_CB_EDIT, PERM_DB_CREATE) VALUES (?, '', 'LIBRARY', '%', '%', '%', 1, 0, 0, 0, 0, 0)", name);
            SwingUtilities.invokeAndWait(() -> frames[0] = new GroupDisplayFrame());
            assertTrue(waitFor(() -> row(frames[0], name, "LIBRARY") >= 0));
        } finally {
            sql("DELETE FROM GROUPS WHERE GRP_NAME = ?", name);
            SwingUtilities.invokeAndWait(() -> frames[0].dispose());
        }
    }
}
