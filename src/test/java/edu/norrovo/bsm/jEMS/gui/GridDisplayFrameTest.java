/*
 * These tests drive grid display windows the way a user does after logging in. They search the DB
 * and field views, edit cells, save and load views, run pop-up jobs that create, delete, clone or
 * batch-change objects, and work the acronym help popup. Each test builds its own grid with
 * grid(), narrowed to LIBRARY.HVAC.AHU1 objects of given types, and disposes it when done. popup
 * and answer queue clicks with invokeLater and then wait for the dialogs those clicks open, so a
 * modal dialog never blocks the test thread. Tests that change the site database or profile undo
 * the change in finally blocks.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvovel.util.xml.CreateBatchIOFrame;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefFrame;
import edu.norrovo.bsm.jEMS.gui.util.EmcsScrollOptionPane;
import edu.norrovo.bsm.jEMS.gui.util.UIViewSaverDialog;
import edu.norrovo.bsm.jEMS.gui.util.table.TableCellEditWindow;
import edu.norrovo.bsm.jEMS.model.BatchProcessTableModel;
import edu.norrovo.bsm.jEMS.model.GridDisplayTableModel;
import edu.norrovo.bsm.jEMS.util.GridDisplayView;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Grid display jobs as a new user runs them after login, against the site server stand-in.
 */
class GridDisplayFrameTest {

    @BeforeAll
    static void logIn() throws Exception {
        // The session is opened once, before any test builds a grid.
        SiteSession.open();
    }

    /** A shown grid on LIBRARY.HVAC.AHU1.FAN* of the types DI and DO, in the field or the DB view. */
    static GridDisplayFrame grid(boolean field) throws Exception {
        // The tests that use this grid expect two rows, FANSTS among them.
        return grid(field, "FAN", 1003, 1004);
    }

    /** A shown grid on LIBRARY.HVAC.AHU1.object* of the types. */
    static GridDisplayFrame grid(boolean field, String object, Integer... types) throws Exception {
        GridDisplayView gdo = new GridDisplayView();
        // The view takes its type codes as a Vector.
        gdo.setSelectedObjectTypes(new Vector<>(List.of(types)));
        gdo.setBuilding("LIBRARY");
        gdo.setSystem("HVAC");
        gdo.setSubSystem("AHU1");
        gdo.setObject(object);
        gdo.setFieldView(field);
        // doAll is off here, unlike the shared export grid, so the tests expect only the objects
        // matching the fields set above.
        gdo.setDoAll(false);
        // The frame is built and shown on the event thread, and the array carries it back;
        // invokeAndWait makes sure it is set before return.
        GridDisplayFrame[] frame = new GridDisplayFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            JemsMDI.instance().setVisible(true);
            frame[0] = new GridDisplayFrame(gdo);
            frame[0].setSize(900, 400);
            frame[0].setVisible(true);
        });
        return frame[0];
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // waitFor returns whether the condition came true within its wait, and a false result
        // fails the test here.
        assertTrue(SiteDesktop.waitFor(done));
    }

    @Test
    void searchInDbViewFindsTheTwoFanPoints() throws Exception {
        GridDisplayFrame frame = grid(false);
        SwingUtilities.invokeAndWait(frame::goSearch);
        // The count is read right after invokeAndWait, so the test expects the DB view search to
        // fill the model before goSearch returns.
        assertEquals(2, frame.dbTableModel.getRowCount());
        assertEquals("FANSTS", frame.dbTableModel.getValueAt(0, GridDisplayTableModel.COLUMN_OBJECT));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void searchInFieldViewShowsTheirLiveValues() throws Exception {
        GridDisplayFrame frame = grid(true);
        SwingUtilities.invokeAndWait(() -> {
            frame.validate();
            frame.goSearch();
        });
        assertEquals(2, frame.fdTableModel.getRowCount());
        // The rows are there at once but their live values arrive later, so the status of row 1 is
        // polled until it reads NORMAL.
        await(() -> "NORMAL".equals(frame.fdTableModel.getValueAt(1, GridDisplayTableModel.COLUMN_STATUS)));
        // Cutting the three-character prefix from LK_NORMAL gives NORMAL, the lock text expected
        // in the cell.
        assertEquals("LK_NORMAL".substring(3), frame.fdTableModel.getValueAt(1, GridDisplayTableModel.COLUMN_LOCK));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void analogReadingIsShownWithADecimalComma() throws Exception {
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        // The format locale is switched to Germany so decimal numbers use a comma. The finally
        // block restores it, because the default is shared by every later test in the JVM.
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
        try {
            GridDisplayFrame frame = grid(true, "SAT", 1001);
            SwingUtilities.invokeAndWait(() -> {
                frame.validate();
                frame.goSearch();
            });
            // LIBRARY.HVAC.AHU1.SAT reads 55.0, shown with its format 0.0
            await(() -> String.valueOf(frame.fdTableModel.getValueAt(0, GridDisplayTableModel.COLUMN_OUTPUT)).startsWith("55,0 "));
            SwingUtilities.invokeAndWait(frame::dispose);
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, locale);
        }
    }

    /** Double-clicks the DB view's cell and types the value into the edit window, as a user does. */
    private static void edit(GridDisplayFrame frame, String object, int column, String value) throws Exception {
        int row = 0;
        // A linear scan finds the object's row. An absent object runs past the last row and
        // getValueAt fails the test.
        while (!object.equals(frame.dbTableModel.getValueAt(row, GridDisplayTableModel.COLUMN_OBJECT))) {
            row++;
        }
        int editRow = row;
        // editCellAt gets a MouseEvent with a click count of 2, as a double-click gives. The model
        // column is turned into its view index, which may differ.
        SwingUtilities.invokeAndWait(() -> frame.dbTable.editCellAt(editRow, frame.dbTable.convertColumnIndexToView(column),
                new MouseEvent(frame.dbTable, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false)));
        // Every text field in the edit window gets the value before Ok is clicked.
        Window editor = showingWindow(w -> w instanceof TableCellEditWindow);
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : components(editor)) {
                if (c instanceof JTextField) {
                    ((JTextField) c).setText(value);
                }
            }
            button(editor, "Ok").doClick();
        });
    }

    @Test
    void displaySequenceEditedInACellIsStored() throws Exception {
        GridDisplayFrame frame = grid(false);
        // Ids 1, 100, 3 name FANSTS in the profile cache. Its display sequence is set to 55 and
        // expected to be stored and to move the row to the end, and the finally block puts it back
        // to 5.
        EmcsObjectID fanStatus = new EmcsObjectID(1, 100, 3);
        try {
            edit(frame, "FANSTS", GridDisplayTableModel.COLUMN_DISP_SEQ, "55");
            await(() -> ObjectsTable.lookup(fanStatus).getDisplaySequence() == 55);
            await(() -> "FANSTS".equals(frame.dbTableModel.getValueAt(frame.dbTableModel.getRowCount() - 1,
                    GridDisplayTableModel.COLUMN_OBJECT)));
        } finally {
            edit(frame, "FANSTS", GridDisplayTableModel.COLUMN_DISP_SEQ, "5");
            await(() -> ObjectsTable.lookup(fanStatus).getDisplaySequence() == 5);
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void viewIsSavedLoadedAndDeleted() throws Exception {
        GridDisplayFrame frame = grid(false);
        // A random eight-character name keeps this view apart from views saved by other runs.
        String name = "T" + UUID.randomUUID().toString().substring(0, 8);
        AbstractButton save = (AbstractButton) field(frame, "buttonSaveView"), field = (AbstractButton) field(frame, "radioField");
        // The click is queued because the saver dialog it opens may block its caller.
        SwingUtilities.invokeLater(save::doClick);
        JDialog saver = (JDialog) showingWindow(w -> w instanceof UIViewSaverDialog);
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : components(saver.getContentPane())) {
                if (c instanceof JTextField) {
                    ((JTextField) c).setText(name);
                }
            }
            button(saver.getContentPane(), "OK").doClick();
        });
        // listed checks the saved-view list inside frame.ssp for the name. It is reused at the end
        // to wait for the deletion.
        JList<?> list = (JList<?>) components(frame.ssp).stream().filter(c -> c instanceof JList).findFirst().get();
        BooleanSupplier listed = () -> IntStream.range(0, list.getModel().getSize())
                .anyMatch(i -> name.equals(list.getModel().getElementAt(i)));
        await(listed);
        try {
            // The field view is selected first. Loading the saved DB view must clear that choice
            // and show its two rows.
            SwingUtilities.invokeAndWait(() -> {
                field.setSelected(true);
                list.setSelectedValue(name, false);
                // The handler gets the press directly, with the list as its source and the name
                // already selected, as a click on that entry would.
                frame.uiViewHandler.mousePressed(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                        1, 1, 1, false, MouseEvent.BUTTON1));
            });
            assertTrue(!field.isSelected());
            assertEquals(2, frame.dbTableModel.getRowCount());
        } finally {
            // Deleting in finally removes the saved view even if a check above failed. Its id
            // comes from a view built with the same name.
            frame.uiViewHandler.deleteView(new GridDisplayView(name).getViewID());
        }
        await(() -> !listed.getAsBoolean());
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** Right-clicks the row of the object in the DB view and chooses the pop-up item, as a user does. */
    static void popup(GridDisplayFrame frame, String object, String item) throws Exception {
        // item names a private GridDisplayFrame field holding the menu item, so it is read by
        // reflection.
        Field f = GridDisplayFrame.class.getDeclaredField(item);
        f.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            int row = 0;
            while (!object.equals(frame.dbTableModel.getValueAt(row, GridDisplayTableModel.COLUMN_OBJECT))) {
                row++;
            }
            frame.dbTable.setRowSelectionInterval(row, row);
            Rectangle cell = frame.dbTable.getCellRect(row, 2, true);
            frame.dbTable.dispatchEvent(new MouseEvent(frame.dbTable, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        // The item is clicked after the right-click has been handled, and it is queued so any
        // modal dialog it opens cannot block the test thread.
        SwingUtilities.invokeLater(() -> {
            try {
                ((AbstractButton) f.get(frame)).doClick();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Clicks the button of the modal dialog that shows next. */
    static void answer(String button) throws Exception {
        // Only a showing modal dialog that has a button with this text is answered, so another
        // open dialog is not clicked by mistake.
        Window dialog = showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal() && components(w).stream()
                .anyMatch(c -> c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())));
        SwingUtilities.invokeAndWait(() -> button(dialog, button).doClick());
    }

    /** Removes the test's LIBRARY.HVAC.AHU1 object of that name from the site server and the profile cache. */
    private static void forget(Connection c, String object) throws Exception {
        // The cache entry goes first. OBJ_DI rows are deleted before OBJECTS because the subquery
        // finds their ids through OBJECTS; the other order would leave OBJ_DI rows behind. When
        // nothing exists, both steps do nothing.
        EmcsObject cached = ObjectsTable.lookupExact(new EmcsAcronym("LIBRARY", "HVAC", "AHU1", object));
        if (cached != null) {
            ObjectsTable.instance().delete(cached.getEmcsObjectID());
        }
        for (String table : new String[] { "OBJ_DI", "OBJECTS" }) {
            PreparedStatement p = c.prepareStatement("DELETE FROM " + table + " WHERE (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM) IN "
                    + "(SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM FROM OBJECTS WHERE OBJECT = ?)");
            p.setString(1, object);
            p.executeUpdate();
        }
    }

    /** The site server's count of objects with that name. */
    private static int stored(Connection c, String object) throws Exception {
        // This counts objects of that name in every building, so it gives 1 after a create and 0
        // after a delete.
        PreparedStatement p = c.prepareStatement("SELECT COUNT(*) FROM OBJECTS WHERE OBJECT = ?");
        p.setString(1, object);
        ResultSet rs = p.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    @Test
    void objectCreatedSimilarAndDeleted() throws Exception {
        GridDisplayFrame frame = grid(false);
        // The suffix is random so the new object's name is unique, and it is upper-cased like the
        // other object names.
        String name = "FAN" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        try (Connection c = EmcsDBConnectionFactory.instance().getDBConnection(Session.instance().getDbHostName(), "GREEDO")) {
            try {
                // Create Similar opens a definition frame titled with the source FANSTS. Its
                // acronym is then replaced with the new name and the frame is saved.
                popup(frame, "FANSTS", "menuCreateSimilar");
                await(() -> Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames())
                        .anyMatch(f -> f instanceof ObjectDefFrame && f.getTitle().contains("FANSTS")));
                // The first definition frame on the desktop is taken, so this relies on no other
                // definition frame being open.
                ObjectDefFrame similar = (ObjectDefFrame) Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames())
                        .filter(f -> f instanceof ObjectDefFrame).findFirst().get();
                SwingUtilities.invokeAndWait(() -> {
                    similar.setObjectAcronym(new EmcsAcronym("LIBRARY", "HVAC", "AHU1", name));
                    button(similar.getContentPane(), "Save").doClick();
                });
                // The save's confirmation is closed with OK. The object must then be stored once,
                // and the grid must grow to three rows because the new name matches the FAN
                // filter.
                answer("OK");
                assertEquals(1, stored(c, name));
                await(() -> frame.dbTableModel.getRowCount() == 3);

                popup(frame, name, "menuDelete");
                // Delete asks for confirmation with the look and feel's Yes text, then reports
                // completion, which is closed with OK.
                answer(UIManager.getString("OptionPane.yesButtonText"));
                answer("OK");
                assertEquals(0, stored(c, name));
                await(() -> frame.dbTableModel.getRowCount() == 2);
            } finally {
                // This runs in finally so a failed step still removes the test object, and it does
                // nothing when the delete already removed it.
                forget(c, name);
                SwingUtilities.invokeAndWait(frame::dispose);
            }
        }
    }

    /** The controller's online flag as the site server keeps it. */
    private static int online(Connection c) throws Exception {
        // The controller is the HARDWARE row with ids 1, 100, 0. The test expects IS_ONLINE to be
        // 0 after going offline and 1 after going online.
        ResultSet rs = c.createStatement().executeQuery(
                "SELECT IS_ONLINE FROM HARDWARE WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM = 0");
        rs.next();
        return rs.getInt(1);
    }

    /** Runs the pop-up's batch operation on the controller; the results dialog it opened. */
    private static BatchProcessResultsDialog batch(GridDisplayFrame frame, String item) throws Exception {
        // Each batch job asks for confirmation first. The results frame is waited for, then its
        // first status, so callers can check the exact text.
        popup(frame, "CTRL1", item);
        answer(UIManager.getString("OptionPane.yesButtonText"));
        await(() -> Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames()).anyMatch(f -> f instanceof BatchProcessResultsDialog));
        BatchProcessResultsDialog results = (BatchProcessResultsDialog) Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames())
                .filter(f -> f instanceof BatchProcessResultsDialog).findFirst().get();
        await(() -> results.tableModel.getValueAt(0, BatchProcessTableModel.COLUMN_STATUS).toString().startsWith("Controller successfully"));
        return results;
    }

    @Test
    void controllerSetOfflineAndOnlineInABatch() throws Exception {
        GridDisplayFrame frame = grid(false, "CTRL", 1007);
        try (Connection c = EmcsDBConnectionFactory.instance().getDBConnection(Session.instance().getDbHostName(), "GREEDO")) {
            try {
                // Only the offline job is inside the try. The finally block runs the online job,
                // so the controller is back online even when a check above fails.
                BatchProcessResultsDialog results = batch(frame, "menuSetOffline");
                assertEquals("Controller successfully set to OFFLINE", results.tableModel.getValueAt(0, BatchProcessTableModel.COLUMN_STATUS));
                assertEquals(0, online(c));
                SwingUtilities.invokeAndWait(results::dispose);
            } finally {
                batch(frame, "menuSetOnline").dispose();
                assertEquals(1, online(c));
                SwingUtilities.invokeAndWait(frame::dispose);
            }
        }
    }

    @Test
    void controllerClonedWithItsObjects() throws Exception {
        GridDisplayFrame frame = grid(false, "CTRL", 1007);
        // A random subsystem name lets the clone's objects be found, and removed in finally, by
        // subsystem alone.
        String subsystem = "T" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        try (Connection c = EmcsDBConnectionFactory.instance().getDBConnection(Session.instance().getDbHostName(), "GREEDO")) {
            try {
                popup(frame, "CTRL1", "menuCreateSimilar");
                answer(UIManager.getString("OptionPane.yesButtonText"));
                await(() -> Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames()).anyMatch(f -> f instanceof ControllerCloneFrame));
                ControllerCloneFrame clone = (ControllerCloneFrame) Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames())
                        .filter(f -> f instanceof ControllerCloneFrame).findFirst().get();
                JTable table = (JTable) components(clone.getContentPane()).stream().filter(x -> x instanceof JTable).findFirst().get();
                List<String> ports = List.of("FANCMD 2", "FANSTS 2", "SAT 1", "SATLOOP --", "VLV 1"); // name and port column
                // Row 0 is left out. Each other row becomes column 3 then column 2, name then
                // port, sorted for a stable comparison.
                Supplier<List<String>> shown = () -> IntStream.range(1, table.getRowCount())
                        .mapToObj(r -> table.getValueAt(r, 3) + " " + table.getValueAt(r, 2)).sorted().toList();
                // The result of waitFor is ignored here, and the assertEquals that follows reports
                // both lists if they differ.
                SiteDesktop.waitFor(() -> ports.equals(shown.get()));
                assertEquals(ports, shown.get());
                // The subsystem field is private, so it is read by reflection.
                Field f = ControllerCloneFrame.class.getDeclaredField("textSubSystem");
                f.setAccessible(true);
                JTextField text = (JTextField) f.get(clone);
                AbstractButton create = button(clone.getContentPane(), "Create");
                SwingUtilities.invokeAndWait(() -> {
                    text.setText(subsystem);
                    create.doClick();
                });
                // The Create button turning into an enabled Finish marks the end of the cloning.
                await(() -> create.getText().equals("Finish") && create.isEnabled());
                PreparedStatement p = c.prepareStatement("SELECT OBJECT FROM OBJECTS WHERE SUBSYSTEM = ? ORDER BY OBJECT");
                p.setString(1, subsystem);
                ResultSet rs = p.executeQuery();
                List<String> cloned = new ArrayList<>();
                while (rs.next()) {
                    cloned.add(rs.getString(1));
                }
                assertEquals(List.of("CTRL1", "FANCMD", "FANSTS", "SAT", "VLV"), cloned); // loops are not cloned
                SwingUtilities.invokeAndWait(clone::dispose);
            } finally {
                // The type tables and HARDWARE are cleared before OBJECTS because each subquery
                // finds its ids through OBJECTS.
                for (String table : new String[] { "OBJ_AI", "OBJ_AO", "OBJ_DI", "OBJ_DO", "HARDWARE", "OBJECTS" }) {
                    PreparedStatement p = c.prepareStatement("DELETE FROM " + table + " WHERE (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM) IN "
                            + "(SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM FROM OBJECTS WHERE SUBSYSTEM = ?)");
                    p.setString(1, subsystem);
                    p.executeUpdate();
                }
                SwingUtilities.invokeAndWait(frame::dispose);
            }
        }
    }

    @Test
    void graphicSetAsDefault() throws Exception {
        GridDisplayFrame frame = grid(false, "AHU1GFX", 1011);
        // The previous default graphic is kept and restored in finally. When there was none,
        // nothing is restored.
        EmcsObject before = ProfileDB.instance().getDefaultGraphic();
        try {
            popup(frame, "AHU1GFX", "menuSetDefault");
            // AHU1GFX is expected to be the object with ids 1, 65, 4.
            await(() -> ProfileDB.instance().getDefaultGraphic() != null
                    && new EmcsObjectID(1, 65, 4).equals(ProfileDB.instance().getDefaultGraphic().getEmcsObjectID()));
        } finally {
            if (before != null) {
                ProfileDB.instance().setDefaultGraphic(before);
            }
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void dependenciesOfAnInputListItsLoop() throws Exception {
        GridDisplayFrame frame = grid(false, "SAT", 1001);
        popup(frame, "SAT", "menuCheckDependencies");
        Window dialog = showingWindow(w -> w instanceof EmcsScrollOptionPane);
        // The dependency list is taken from the dialog's text area before OK closes it.
        String list = components(dialog).stream().filter(c -> c instanceof JTextArea).map(c -> ((JTextArea) c).getText())
                .findFirst().get();
        SwingUtilities.invokeAndWait(() -> {
            button(dialog, "OK").doClick();
            frame.dispose();
        });
        assertEquals("LIBRARY.HVAC.AHU1.SATLOOP", list.trim());
    }

    @Test
    void columnHiddenAndShownAgain() throws Exception {
        GridDisplayFrame frame = grid(true);
        // The report check item is expected to hide one field-table column on the first click and
        // show it again on the second.
        AbstractButton report = (AbstractButton) field(frame, "cbMenuReport");
        int shown = frame.fieldTable.getColumnCount();
        SwingUtilities.invokeAndWait(report::doClick);
        assertEquals(shown - 1, frame.fieldTable.getColumnCount());
        SwingUtilities.invokeAndWait(() -> {
            report.doClick();
            frame.dispose();
        });
        assertEquals(shown, frame.fieldTable.getColumnCount());
    }

    @Test
    void batchObjectCreatedFromAFile() throws Exception {
        GridDisplayFrame frame = grid(false);
        String name = "FAN" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        Path file = Files.createTempFile("batch", ".xml");
        // The file defines one DI object on CTRL1 under the random name, which later lets stored
        // and forget find it.
        Files.writeString(file, "<objects><object type=\"DI\" controller=\"LIBRARY.HVAC.AHU1.CTRL1\" acronym=\"LIBRARY.HVAC.AHU1."
                + name + "\" priority=\"DISPLAY_NORMAL\" format=\"0\" eu0=\"OFF\" eu1=\"ON\"/></objects>");
        try (Connection c = EmcsDBConnectionFactory.instance().getDBConnection(Session.instance().getDbHostName(), "GREEDO")) {
            try {
                popup(frame, "FANSTS", "menuCreateBatchIO");
                // The menu item opens a file chooser, and the XML file is picked in it. The batch
                // frame then lists one result whose column 2 starts with Created.
                GuiTestSupport.chooseFile(file.toFile());
                await(() -> Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames()).anyMatch(f -> f instanceof CreateBatchIOFrame));
                CreateBatchIOFrame batch = (CreateBatchIOFrame) Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames())
                        .filter(f -> f instanceof CreateBatchIOFrame).findFirst().get();
                JTable results = (JTable) components(batch.getContentPane()).stream().filter(x -> x instanceof JTable).findFirst().get();
                await(() -> results.getRowCount() == 1 && results.getValueAt(0, 2).toString().startsWith("Created"));
                assertEquals(1, stored(c, name));
                SwingUtilities.invokeAndWait(batch::dispose);
            } finally {
                forget(c, name);
                SwingUtilities.invokeAndWait(frame::dispose);
            }
        }
    }

    /** Presses the key in the text field, with the character it types if any, as a user does. */
    private static void key(JTextField text, int code, char c) {
        // KEY_PRESSED carries the key code. A character key also gets a KEY_TYPED event, as a real
        // key press produces, while keys such as the arrows give only the press. The events go
        // straight to the field, so it needs no focus.
        text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, code, c));
        if (c != KeyEvent.CHAR_UNDEFINED) {
            text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        }
    }

    /** The candidates the acronym help popup shows; none while it is closed. */
    private static List<Object> candidates(ObjectSelectorPanel selector) {
        JList<?> list = (JList<?>) field(selector, "helpList");
        // A null helpWindow means the popup is closed, and then no candidates are reported.
        return field(selector, "helpWindow") == null ? List.of()
                : IntStream.range(0, list.getModel().getSize()).mapToObj(i -> list.getModel().getElementAt(i)).collect(Collectors.toList());
    }

    @Test
    void buildingRetypedListsTheCandidatesOfTheNewText() throws Exception {
        GridDisplayFrame frame = grid(false);
        JTextField building = (JTextField) field(frame.objSelector, "textBuilding");
        List<Boolean> listed = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The click selects the whole text, so typing L replaces LIBRARY with L, which still
            // lists LIBRARY. LEFT moves the caret without changing the text, and backspacing the L
            // leaves the field empty, which lists every building. Each of the three checks is
            // expected true.
            building.dispatchEvent(new MouseEvent(building, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)); // selects LIBRARY
            key(building, KeyEvent.VK_L, 'L'); // over the selection: L
            listed.add(candidates(frame.objSelector).contains("LIBRARY"));
            key(building, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
            listed.add(candidates(frame.objSelector).contains("LIBRARY"));
            key(building, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
            key(building, KeyEvent.VK_BACK_SPACE, '\b'); // empty: every building
            listed.add(candidates(frame.objSelector).contains("LIBRARY"));
            frame.dispose();
        });
        assertEquals(List.of(true, true, true), listed);
    }

    @Test
    void helpPopupClosesOnTheEventThreadWhenTheFieldsLoseFocus() throws Exception {
        GridDisplayFrame frame = grid(false);
        JTextField building = (JTextField) field(frame.objSelector, "textBuilding");
        // A Vector is used because the listener may add from any thread. Each change to the help
        // list's hierarchy records whether it ran on the event thread.
        List<Boolean> onEventThread = new Vector<>();
        SwingUtilities.invokeAndWait(() -> building.dispatchEvent(new MouseEvent(building, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        // Waiting for focus makes the move to the table below a real loss of focus for the field.
        await(building::hasFocus);
        SwingUtilities.invokeAndWait(() -> {
            key(building, KeyEvent.VK_L, 'L');
            ((JList<?>) field(frame.objSelector, "helpList")).addHierarchyListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
            // Typing L opens the popup, and moving focus to the table is expected to close it. The
            // distinct list must be exactly true: at least one hierarchy change, all on the event
            // thread.
            frame.dbTable.requestFocus();
        });
        await(() -> field(frame.objSelector, "helpWindow") == null);
        SwingUtilities.invokeAndWait(frame::dispose);
        assertEquals(List.of(true), onEventThread.stream().distinct().collect(Collectors.toList()));
    }

    @Test
    void closedGridLeavesNoKeyDispatcherBehind() throws Exception {
        // The local subclass exposes the protected dispatcher list. It is installed as the current
        // focus manager, and the finally block puts the old one back.
        class CountingFocusManager extends DefaultKeyboardFocusManager {
            int dispatchers() {
                return getKeyEventDispatchers() == null ? 0 : getKeyEventDispatchers().size();
            }
        }
        KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        CountingFocusManager counting = new CountingFocusManager();
        KeyboardFocusManager.setCurrentKeyboardFocusManager(counting);
        try {
            GridDisplayFrame frame = grid(false);
            // An open grid is expected to register exactly one key dispatcher and to remove it
            // when disposed, which gives 1 then 0.
            int open = counting.dispatchers();
            SwingUtilities.invokeAndWait(frame::dispose);
            assertEquals(List.of(1, 0), List.of(open, counting.dispatchers()));
        } finally {
            KeyboardFocusManager.setCurrentKeyboardFocusManager(focus);
        }
    }
}
