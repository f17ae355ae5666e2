/*
 * Runs three standalone main methods and checks what each leaves behind: a tabbed dialog, text
 * printed to standard output, and a database table. Each test first reloads the user settings
 * through GuiTestSupport, so every main starts from the same settings.
 */
package com.obvovel.gui.modbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.jEMS.gui.GuiTestSupport;
import edu.norrovo.bsm.jEMS.gui.fieldinfo.FieldInfoDialog;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The developer entry points outside the main window, each run to its end as its main sets out.
 */
class EntryPointsTest {

    @Test
    void modbusTestWindowShowsItsFourTabs() throws Exception {
        GuiTestSupport.reloadUserSettings(true);
        // main builds Swing components, so it runs on the event thread; the dialog is then found
        // by its title among the showing windows.
        SwingUtilities.invokeAndWait(() -> testModbusGUI.main(new String[0]));
        Window shown = GuiTestSupport.showingWindow(w -> w instanceof JDialog && "Configure Modbus".equals(((JDialog) w).getTitle()));
        // The first child of the content pane is cast to a tabbed pane, so a different layout
        // fails here with a ClassCastException, not an assertion.
        JTabbedPane tabs = (JTabbedPane) ((JDialog) shown).getContentPane().getComponent(0);
        assertEquals(4, tabs.getTabCount());
        // Disposing the dialog means it is no longer showing when later window lookups run.
        SwingUtilities.invokeAndWait(shown::dispose);
    }

    @Test
    void fieldInfoDialogPrintsASampleDefinition() throws Exception {
        GuiTestSupport.reloadUserSettings(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The finally restores the real stream even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            FieldInfoDialog.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // The whole captured output is the failure message.
        assertTrue(out.toString().contains("\"opt\":{\"0\":\"OVR_OFF\",\"1\":\"OVR_ON\",\"2\":\"AUTO\"}"), out.toString());
    }

    @Test
    void profileDbQueriesANewSiteCache() throws Exception {
        GuiTestSupport.reloadUserSettings(true);
        TestSite.logIn(); // as its README line says: after a login to the site, which fills the new cache
        // The field is private, so it is cleared through reflection, and main and the later
        // instance() call start from a null field.
        Field instance = ProfileDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ProfileDB.main(new String[0]);
        // getTables with null catalog and schema does not narrow the search by them; next() is
        // true only if a table named EMCSOBJECTS exists.
        assertTrue(ProfileDB.instance().getConn().getMetaData().getTables(null, null, "EMCSOBJECTS", null).next());
    }
}
