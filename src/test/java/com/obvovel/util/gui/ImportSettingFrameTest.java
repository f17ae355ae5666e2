/*
 * Round-trips user settings through a file. ExportSettingFrame writes the chosen users to a file
 * under user.home, and ImportSettingFrame reads that file back into UserSettings. The first test
 * imports a user who already exists, so a ResolveDuplicateDialog appears and the copy is stored
 * under a new name. The second test checks that the all-attributes check box also ticks the VPN
 * box on both frames. Swing work runs on the event thread through invokeAndWait; a click that
 * opens a window is posted with invokeLater instead, so the test thread can wait for that window
 * with showingWindow.
 */
package com.obvovel.util.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.reloadUserSettings;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.GuiTestSupport;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.UserInfo;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ImportSettingFrameTest {

    @Test
    void exportedUserImportedAgainAsDuplicateIsImportedUnderTheNameGivenInTheDialog() throws Exception {
        reloadUserSettings(true);
        UserSettings.instance().addUserInfo(new UserInfo("bob"));
        // The export writes to this path and the import then reads from it, so the import gets
        // exactly what the export wrote.
        File file = new File(System.getProperty("user.home"), "exported.set");

        // A one-element array carries the frame out of the lambda that runs on the event thread,
        // since a lambda cannot assign a local variable.
        ExportSettingFrame[] export = new ExportSettingFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            IconList.instance();
            export[0] = new ExportSettingFrame();
        });
        chooseFile(export[0], file);
        SwingUtilities.invokeAndWait(() -> button(export[0].getContentPane(), "bob").doClick());
        SwingUtilities.invokeLater(() -> button(export[0].getContentPane(), "OK").doClick());
        // The Success dialog is the sign that the export has finished; it is disposed before the
        // import starts.
        Dialog created = (Dialog) showingWindow(w -> w instanceof Dialog && "Success".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(created::dispose);

        ImportSettingFrame[] frame = new ImportSettingFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ImportSettingFrame());
        chooseFile(frame[0], file);
        SwingUtilities.invokeAndWait(() -> button(frame[0].getContentPane(), "bob").doClick());

        // bob is still in the settings, so OK on the import leads to the duplicate dialog rather
        // than straight to Success.
        SwingUtilities.invokeLater(() -> button(frame[0].getContentPane(), "OK").doClick());
        ResolveDuplicateDialog resolve = (ResolveDuplicateDialog) showingWindow(w -> w instanceof ResolveDuplicateDialog);
        SwingUtilities.invokeAndWait(() -> {
            button(resolve.getContentPane(), "Import under the name").doClick();
            // Every text field in the dialog is set to bob2, so the dialog is taken to hold only
            // the field for the new name.
            for (Component c : components(resolve.getContentPane())) {
                if (c instanceof JTextField) {
                    ((JTextField) c).setText("bob2");
                }
            }
            button(resolve.getContentPane(), "OK").doClick();
        });
        Dialog done = (Dialog) showingWindow(w -> w instanceof Dialog && "Success".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(done::dispose);
        // An empty task returns only after every event queued before it on the event thread has
        // run, so the work the dispose set off is done before the settings are reloaded.
        SwingUtilities.invokeAndWait(() -> { });

        reloadUserSettings(false);
        List<String> names = UserSettings.instance().getUserInfos().stream().map(UserInfo::getUserName).collect(Collectors.toList());
        // The original bob stays first, and the imported copy follows under the name typed in the
        // dialog.
        assertEquals(List.of("bob", "bob2"), names);
    }

    @Test
    void selectAllOfTheAttributesAlsoTicksTheVpnBox() throws Exception {
        reloadUserSettings(true);
        File file = new File(System.getProperty("user.home"), "all.set");
        ExportSettingFrame[] export = new ExportSettingFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            IconList.instance();
            export[0] = new ExportSettingFrame();
            ((AbstractButton) field(export[0], "allAttrsCheckBox")).doClick();
        });
        assertTrue(((AbstractButton) field(export[0], "vpnCheckBox")).isSelected());
        chooseFile(export[0], file);
        SwingUtilities.invokeLater(() -> button(export[0].getContentPane(), "OK").doClick());
        Dialog created = (Dialog) showingWindow(w -> w instanceof Dialog && "Success".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(created::dispose);

        ImportSettingFrame[] frame = new ImportSettingFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ImportSettingFrame());
        chooseFile(frame[0], file);
        // The import frame reads the file that was written with all attributes, and its own
        // all-attributes box must tick VPN as well.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) field(frame[0], "allAttrsCheckBox")).doClick());
        assertTrue(((AbstractButton) field(frame[0], "vpnCheckBox")).isSelected());
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    /** Presses the frame's browse button and picks the file in the chooser that opens. */
    private static void chooseFile(JInternalFrame frame, File file) throws Exception {
        SwingUtilities.invokeLater(() -> button(frame.getContentPane(), ". . .").doClick());
        GuiTestSupport.chooseFile(file);
    }
}
