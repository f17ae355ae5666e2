/*
 * Checks that a look and feel chosen in SettingsFrame and saved is read back. The frame is built
 * and edited on the event thread between reloadUserSettings(true) and reloadUserSettings(false),
 * so the final assert sees the reloaded setting.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.reloadUserSettings;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SettingsFrameTest {

    @Test
    void savedLookAndFeelIsReadBackByUserSettings() throws Exception {
        reloadUserSettings(true);
        SwingUtilities.invokeAndWait(() -> {
            IconList.instance();
            SettingsFrame frame = new SettingsFrame();
            // Every combo box showing Metal is switched; if none shows it, nothing changes and the
            // assert fails.
            for (Component c : components(frame.getContentPane())) {
                // the look and feel list is the one showing the default, Metal
                if (c instanceof JComboBox && "Metal".equals(((JComboBox<?>) c).getSelectedItem())) {
                    ((JComboBox<?>) c).setSelectedItem("Nimbus");
                }
            }
            // Save is clicked in the same event-thread task, so the new selection is already in
            // place.
            button(frame.getContentPane(), "Save").doClick();
        });
        reloadUserSettings(false);
        assertEquals("Nimbus", UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOOK_AND_FEEL));
    }
}
