/*
 * Drives the object definition frame on seeded objects under LIBRARY.HVAC.AHU1 and checks the
 * results in dialogs and in the OBJECTS table, which is read over its own database connection. One
 * site session is opened for the whole class. Each test builds the frame on the event thread and
 * polls until the frame has loaded the object. It reaches private components by field name through
 * GuiTestSupport.field, clicks Save and answers the modal dialog that follows. The description
 * test writes the old EXPANDED_NAME back in a finally block, so the seeded row is restored whether
 * or not its assertions pass.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.gui.SiteSession;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.Dialog;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Object definitions read, modified and saved through the definition frame, against the stand-in.
 */
class ObjectDefFrameTest {

    /**
     * Runs once before any test, so every test shares one session rather than opening its own.
     */
    @BeforeAll
    static void logIn() throws Exception {
        SiteSession.open();
    }

    /** Sets the object ID from the parameter first on. */
    private static void setId(PreparedStatement ps, int first, EmcsObjectID id) throws Exception {
        // Binds the three ID parts to consecutive parameters. For example, first = 2 in the
        // restoring UPDATE fills parameters 2, 3 and 4, because the name takes parameter 1.
        ps.setInt(first, id.getObjIdTop());
        ps.setInt(first + 1, id.getObjIdMiddle());
        ps.setInt(first + 2, id.getObjIdBottom());
    }

    /** What the site server keeps for the object: the value of an OBJECTS expression. */
    private static String stored(Connection c, EmcsObjectID id, String expression) throws Exception {
        // The expression is pasted into the SQL text, so it can be a plain column or a computed
        // value such as the joined units. Only the ID parts are bound as parameters.
        PreparedStatement ps = c.prepareStatement("SELECT " + expression + " FROM OBJECTS WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? "
                + "AND OBJ_ID_BOTTOM = ?");
        setId(ps, 1, id);
        ResultSet rs = ps.executeQuery();
        // Precondition: the object has a row. The result of next() is not checked before getString
        // reads the first column.
        rs.next();
        return rs.getString(1);
    }

    @Test
    void modifiedDescriptionIsSaved() throws Exception {
        EmcsObject fanStatus = ObjectsTable.lookupExact(new EmcsAcronym("LIBRARY.HVAC.AHU1.FANSTS"));
        EmcsObjectID id = fanStatus.getEmcsObjectID();
        ObjectDefFrame[] frame = new ObjectDefFrame[1];
        // The frame is built on the event thread, and the one-element array carries it back out of
        // the lambda.
        SwingUtilities.invokeAndWait(() -> frame[0] = new ObjectDefFrame(fanStatus, false, null));
        JTextField description = (JTextField) field(frame[0], "textDescription");
        AbstractButton save = (AbstractButton) field(frame[0], "buttonSave");
        // A separate connection to GREEDO on the session's database host, used to read what the
        // save wrote and to restore it.
        try (Connection c = EmcsDBConnectionFactory.instance().getDBConnection(Session.instance().getDbHostName(), "GREEDO")) {
            // Both values are taken before the save: the name is compared with the field and later
            // restored, and the units are compared afterwards to show that the save kept them.
            String before = stored(c, id, "EXPANDED_NAME"), units = stored(c, id, "EU_PRIMARY || ' ' || EU_SECONDARY");
            try {
                // The field fills in only after the frame has loaded the object, so this polls up
                // to 100 times at 100 ms, about ten seconds. The assertion after the loop reports
                // a timeout.
                for (int i = 0; i < 100 && !before.equals(description.getText()); i++) {
                    Thread.sleep(100);
                }
                assertEquals(before, description.getText());
                // Setting the text and clicking run in one event-thread task. doClick fires Save's
                // listeners right there, with the new text already in the field.
                SwingUtilities.invokeAndWait(() -> {
                    description.setText("Fan status as tested");
                    save.doClick();
                });
                // The stored value is read only after the modal confirmation has appeared and been
                // dismissed with OK.
                JDialog done = (JDialog) showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal());
                SwingUtilities.invokeAndWait(() -> button(done.getContentPane(), "OK").doClick());
                assertEquals("Fan status as tested", stored(c, id, "EXPANDED_NAME"));
                assertEquals(units, stored(c, id, "EU_PRIMARY || ' ' || EU_SECONDARY")); // the units the panel offered and kept
            } finally {
                // Restores the description even when an assertion failed. setId starts at
                // parameter 2 because the name uses parameter 1.
                PreparedStatement p = c.prepareStatement(
                        "UPDATE OBJECTS SET EXPANDED_NAME = ? WHERE OBJ_ID_TOP = ? AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?");
                p.setString(1, before);
                setId(p, 2, id);
                p.executeUpdate();
            }
        }
    }

    @Test
    void outputUnitAtZeroThatIsNoNumberIsRefused() throws Exception {
        EmcsObject valve = ObjectsTable.lookupExact(new EmcsAcronym("LIBRARY.HVAC.AHU1.VLV"));
        ObjectDefFrame[] frame = new ObjectDefFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ObjectDefFrame(valve, false, null));
        // The title starting with the acronym shows the frame has loaded the object; this waits
        // for it for up to about ten seconds.
        for (int i = 0; i < 100 && !frame[0].getTitle().startsWith(valve.getEmcsAcronym().toString()); i++) {
            Thread.sleep(100);
        }
        // The EU0 field lives in the panel held by the frame's "handle" field, so it is reached in
        // two steps.
        JTextField eu0 = (JTextField) field(field(frame[0], "handle"), "textEU0");
        SwingUtilities.invokeAndWait(() -> eu0.setText("zero"));
        // invokeLater rather than invokeAndWait: the refusal dialog is modal and holds the click
        // until it is closed, so waiting on the click would stop the test before it could press
        // OK.
        SwingUtilities.invokeLater(((AbstractButton) field(frame[0], "buttonSave"))::doClick);
        JDialog refused = (JDialog) showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal());
        // The title is read before OK closes the dialog. It is asserted only after the frame is
        // disposed, so a failing check does not leave the frame open.
        String title = refused.getTitle();
        SwingUtilities.invokeAndWait(() -> button(refused.getContentPane(), "OK").doClick());
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        assertEquals("Invalid entry", title);
    }

    @Test
    void everySeedTypeReadsAndSaves() throws Exception {
        // One seeded object per entry, each under LIBRARY; every one must load and save without
        // changes.
        String[] acronyms = { "HVAC.AHU1.SAT", "HVAC.AHU1.VLV", "HVAC.AHU1.FANCMD", "HVAC.AHU1.SATLOOP", "HVAC.AHU1.FANCB",
                "HVAC.AHU1.OCCSCHED", "HVAC.AHU1.CTRL1", "HVAC.AHU1.SATHIST", "USERS.STAFF.ADMIN", "HVAC.AHU1.AHU1GFX", "HVAC.AHU1.HITEMP" };
        for (String acronym : acronyms) {
            EmcsObject object = ObjectsTable.lookupExact(new EmcsAcronym("LIBRARY." + acronym));
            ObjectDefFrame[] frame = new ObjectDefFrame[1];
            SwingUtilities.invokeAndWait(() -> frame[0] = new ObjectDefFrame(object, false, null));
            for (int i = 0; i < 100 && !frame[0].getTitle().startsWith(object.getEmcsAcronym().toString()); i++) {
                Thread.sleep(100);
            }
            AbstractButton save = (AbstractButton) field(frame[0], "buttonSave");
            SwingUtilities.invokeAndWait(save::doClick);
            JDialog done = (JDialog) showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal());
            // The message is taken from the JOptionPane, which is expected to be the first
            // component of the dialog's content pane.
            String message = ((JOptionPane) done.getContentPane().getComponent(0)).getMessage().toString();
            SwingUtilities.invokeAndWait(() -> button(done.getContentPane(), "OK").doClick());
            // A successful save reports "<acronym> Modified".
            assertEquals(object.getEmcsAcronym() + " Modified", message);
            // the reply thread closes the dialog through the event thread, which the user panel blocks
            // while it waits for its group list on that same reply thread
            for (int i = 0; i < 100 && done.isDisplayable(); i++) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    void objectStaysInTheProfilesWhenTheServerRefusesItsSave() throws Exception {
        // Builds a description longer than the column allows, saves it, and checks that the object
        // can still be found in ObjectsTable after the refused save.
        EmcsAcronym acronym = new EmcsAcronym("LIBRARY.HVAC.AHU1.FANCMD");
        EmcsObject fanCommand = ObjectsTable.lookupExact(acronym);
        ObjectDefFrame[] frame = new ObjectDefFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ObjectDefFrame(fanCommand, false, null));
        for (int i = 0; i < 100 && !frame[0].getTitle().startsWith(acronym.toString()); i++) {
            Thread.sleep(100);
        }
        // longer than the site's EXPANDED_NAME column, so the server answers with an error packet
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) field(frame[0], "textDescription")).setText("x".repeat(300));
            ((AbstractButton) field(frame[0], "buttonSave")).doClick();
        });
        // The error dialog for the refused save; it must be dismissed before the frame can be
        // disposed.
        JDialog error = (JDialog) showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal());
        SwingUtilities.invokeAndWait(() -> button(error.getContentPane(), "OK").doClick());
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        // Exact lookup by acronym still finds the object after the error.
        assertNotNull(ObjectsTable.lookupExact(acronym));
    }

    @Test
    void controllerPanelWritesItsSettingsAndKeepsItsType() throws Exception {
        EmcsObject controller = ObjectsTable.lookupExact(new EmcsAcronym("LIBRARY.HVAC.AHU1.CTRL1"));
        // An empty object with the session's dbMgrID only collects the write request; the test
        // sends nothing to the server.
        EmcsObject written = new EmcsObject(Session.instance().dbMgrID);
        SwingUtilities.invokeAndWait(() -> {
            // the stand-in's constants have no HW_CONTROLLER, so the read-only combo shows another type
            ObjectDefHWTypePanel panel = new ObjectDefHWTypePanel(controller, false, 5002);
            ((JTextField) field(field(panel, "handlehw"), "textPollFreq")).setText("30");
            // setWriteRequest fills the request attributes of written from the panel's fields.
            panel.setWriteRequest(written);
        });
        Map<Short, String> values = new HashMap<>();
        // putIfAbsent keeps the first attribute for each tag, so a later attribute with the same
        // tag cannot replace the value being checked.
        written.getReqAttVector().forEach(a -> values.putIfAbsent(a.aTag, a.data));
        assertEquals("5002", values.get((short) 0x40)); // the hardware type
        assertEquals("30", values.get((short) 0x56)); // the poll frequency
    }
}
