package edu.norrovo.bsm.jEMS.gui.objdef;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.gui.SiteSession;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.Dialog;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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

    @BeforeAll
    static void logIn() throws Exception {
        SiteSession.open();
    }

    static Object control(ObjectDefFrame frame, String name) throws Exception {
        Field f = ObjectDefFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(frame);
    }

    /** What the site server keeps for the fan status point: the value of an OBJECTS expression. */
    private static String stored(Connection c, String expression) throws Exception {
        ResultSet rs = c.createStatement().executeQuery(
                "SELECT " + expression + " FROM OBJECTS WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM = 3");
        rs.next();
        return rs.getString(1);
    }

    @Test
    void modifiedDescriptionIsSaved() throws Exception {
        ObjectDefFrame[] frame = new ObjectDefFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ObjectDefFrame(ObjectsTable.lookup(new EmcsObjectID(1, 100, 3)), false, null));
        JTextField description = (JTextField) control(frame[0], "textDescription");
        AbstractButton save = (AbstractButton) control(frame[0], "buttonSave");
        try (Connection c = EmcsDBConnectionFactory.instance().getDBConnection(Session.instance().getDbHostName(), "GREEDO")) {
            String before = stored(c, "EXPANDED_NAME"), units = stored(c, "EU_PRIMARY || ' ' || EU_SECONDARY");
            try {
                for (int i = 0; i < 100 && !before.equals(description.getText()); i++) {
                    Thread.sleep(100);
                }
                assertEquals(before, description.getText());
                SwingUtilities.invokeAndWait(() -> {
                    description.setText("Fan status as tested");
                    save.doClick();
                });
                JDialog done = (JDialog) showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal());
                SwingUtilities.invokeAndWait(() -> button(done.getContentPane(), "OK").doClick());
                assertEquals("Fan status as tested", stored(c, "EXPANDED_NAME"));
                assertEquals(units, stored(c, "EU_PRIMARY || ' ' || EU_SECONDARY")); // the units the panel offered and kept
            } finally {
                PreparedStatement p = c.prepareStatement(
                        "UPDATE OBJECTS SET EXPANDED_NAME = ? WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM = 3");
                p.setString(1, before);
                p.executeUpdate();
            }
        }
    }

    @Test
    void everySeedTypeReadsAndSaves() throws Exception {
        int[][] ids = { { 1, 100, 1 }, { 1, 100, 2 }, { 1, 100, 4 }, { 1, 100, 5 }, { 1, 65, 1 }, { 1, 65, 2 }, { 1, 100, 0 }, { 1, 65, 3 },
                { 500, 0, 0 }, { 1, 65, 4 }, { 1, 65, 5 } };
        for (int[] id : ids) {
            EmcsObject object = ObjectsTable.lookup(new EmcsObjectID(id[0], id[1], id[2]));
            ObjectDefFrame[] frame = new ObjectDefFrame[1];
            SwingUtilities.invokeAndWait(() -> frame[0] = new ObjectDefFrame(object, false, null));
            for (int i = 0; i < 100 && !frame[0].getTitle().startsWith(object.getEmcsAcronym().toString()); i++) {
                Thread.sleep(100);
            }
            AbstractButton save = (AbstractButton) control(frame[0], "buttonSave");
            SwingUtilities.invokeAndWait(save::doClick);
            JDialog done = (JDialog) showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal());
            String message = ((JOptionPane) done.getContentPane().getComponent(0)).getMessage().toString();
            SwingUtilities.invokeAndWait(() -> button(done.getContentPane(), "OK").doClick());
            assertEquals(object.getEmcsAcronym() + " Modified", message);
            // the reply thread closes the dialog through the event thread, which the user panel blocks
            // while it waits for its group list on that same reply thread
            for (int i = 0; i < 100 && done.isDisplayable(); i++) {
                Thread.sleep(100);
            }
        }
    }
}
