/*
 * Drives the groups frame through one group's whole life by finding rows by name and building in
 * the frame's table, picking actions from the table's popup menu, and filling in and saving the
 * definition window that each action opens. The Refresh button shows when a reload has ended: the
 * test turns it off before each save or delete and waits for the frame to turn it on again.
 * Database checks go through SiteDesktop.sql, and the finally block removes the test group by name
 * whatever step failed.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.answer;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.sql;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Forms > Groups for the administrator against the site server stand-in: a group created new,
 * edited, copied with Create Similar and deleted, and a group users belong to kept.
 */
class GroupDisplayFrameTest {

    @Test
    void groupIsCreatedEditedCopiedAndDeletedButAGroupInUseIsKept() throws Exception {
        SiteDesktop.logIn();
        // A one-element array lets the lambda hand back the frame, which is built on the event
        // thread by invokeAndWait.
        GroupDisplayFrame[] frames = new GroupDisplayFrame[1];
        SwingUtilities.invokeAndWait(() -> frames[0] = new GroupDisplayFrame());
        GroupDisplayFrame frame = frames[0];
        // The table fills in the background, and the ADMINS row (building "%") must be present
        // before any popup action can select a row.
        assertTrue(waitFor(() -> row(frame, "ADMINS", "%") >= 0));
        // A "T" plus the first eight characters of a random UUID in upper case, such as
        // "T3F2A9C1B", so a leftover from another run cannot clash.
        String name = "T" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        try {
            menu(frame, "ADMINS", "%", "Create New Group");
            // The window for a new group shows an empty name, which is why the shown name passed
            // here is "".
            define(frame, "", name, "Night staff", "LIBRARY");
            assertTrue(waitFor(() -> row(frame, name, "LIBRARY") >= 0));

            menu(frame, name, "LIBRARY", "View/Edit Group");
            // The edit window shows the current name; the name and building stay the same, so the
            // change is checked in the database rather than by a new table row.
            define(frame, name, name, "Day staff", "LIBRARY");
            assertTrue(waitFor(() -> "Day staff".equals(sql("SELECT GRP_DESC FROM GROUPS WHERE GRP_NAME = ?", name))));

            menu(frame, name, "LIBRARY", "Create Similar Group");
            // Create Similar opens a window showing the copied name; saving it with ANNEX adds a
            // second row of the same name, so rows are told apart by the (name, building) pair.
            define(frame, name, name, "Day staff", "ANNEX");
            assertTrue(waitFor(() -> row(frame, name, "ANNEX") >= 0));

            for (String building : new String[] {"ANNEX", "LIBRARY"}) {
                // Refresh is turned off before the delete so that the wait below can only end when
                // the reload started by this delete has finished.
                SwingUtilities.invokeAndWait(() -> refreshButton(frame).setEnabled(false));
                // invokeLater because the delete opens a modal confirmation that would block
                // invokeAndWait; answer presses Yes from the test thread.
                SwingUtilities.invokeLater(() -> menu(frame, name, building, "Delete Selected Group"));
                answer(JOptionPane.YES_OPTION);
                assertTrue(waitFor(() -> refreshButton(frame).isEnabled()));
                assertTrue(waitFor(() -> row(frame, name, building) < 0));
            }
            assertEquals("0", sql("SELECT COUNT(*) FROM GROUPS WHERE GRP_NAME = ?", name));

            // Deleting ADMINS is refused: the dialog that follows is answered with OK, its message
            // must end with "[Site Admin]", and the row must still exist.
            SwingUtilities.invokeLater(() -> menu(frame, "ADMINS", "%", "Delete Selected Group"));
            assertTrue(answer(JOptionPane.OK_OPTION).endsWith("[Site Admin]"));
            assertEquals("1", sql("SELECT COUNT(*) FROM GROUPS WHERE GRP_NAME = 'ADMINS'"));
        } finally {
            // Runs even after a failed assertion; deleting by name removes the group's rows in
            // every building.
            sql("DELETE FROM GROUPS WHERE GRP_NAME = ?", name);
        }
    }

    /**
     * A linear scan that compares column 0 with the name and column 2 with the building; it
     * returns -1 when no row matches, which the waits above test for.
     */
    static int row(GroupDisplayFrame frame, String name, String building) {
        for (int i = 0; i < frame.grpTable.getRowCount(); i++) {
            if (name.equals(frame.grpTable.getValueAt(i, 0)) && building.equals(frame.grpTable.getValueAt(i, 2))) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the group's row and picks the item of its popup menu, as a right click does. */
    static void menu(GroupDisplayFrame frame, String name, String building, String item) {
        int row = row(frame, name, building);
        frame.grpTable.setRowSelectionInterval(row, row);
        // The popup is read by reflection; every item whose text matches is clicked, and doClick
        // runs its action on the calling thread.
        for (Component c : ((JPopupMenu) field(frame, "tablePopup")).getComponents()) {
            if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
                ((JMenuItem) c).doClick();
            }
        }
    }

    /** The Refresh button, which the frame turns on again when a reload of the table has ended. */
    private static JButton refreshButton(GroupDisplayFrame frame) {
        return (JButton) field(frame, "buttonRefresh");
    }

    /**
     * Fills in and saves the group definition window that shows the group, and waits until the
     * reload of the table that the save starts has ended.
     */
    private static void define(GroupDisplayFrame frame, String shown, String name, String description, String building) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            refreshButton(frame).setEnabled(false);
            // Looks for a visible GroupDefFrame whose name field shows the expected text, so
            // hidden definition windows are passed over.
            for (JInternalFrame f : JemsMDI.instance().getDesktopPane().getAllFrames()) {
                if (f instanceof GroupDefFrame && ((JTextField) field(f, "txtGrpName")).getText().equals(shown) && f.isVisible()) {
                    ((JTextField) field(f, "txtGrpName")).setText(name);
                    ((JTextField) field(f, "txtDesc")).setText(description);
                    ((JTextField) field(f, "textBuilding")).setText(building);
                    // System, subsystem and object are each set to the wildcard "%".
                    for (String part : new String[] {"textSystem", "textSubSystem", "textObject"}) {
                        ((JTextField) field(f, part)).setText("%");
                    }
                    GuiTestSupport.button(f, "Save").doClick();
                    return;
                }
            }
            // Reached only when no window matched; invokeAndWait passes the error on to the test
            // wrapped in an InvocationTargetException.
            throw new AssertionError("no group definition window for " + shown);
        });
        // The save starts a reload, and the frame turns Refresh on again when that reload ends.
        assertTrue(waitFor(() -> refreshButton(frame).isEnabled()));
    }
}
