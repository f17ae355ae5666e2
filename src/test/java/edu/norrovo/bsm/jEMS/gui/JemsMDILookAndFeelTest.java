package edu.norrovo.bsm.jEMS.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.util.UserSettings;

import java.lang.reflect.Constructor;
import java.nio.file.Path;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The look-and-feel setting "Windows Classic", applied by the main window as it is built.
 */
class JemsMDILookAndFeelTest {

	@Test
	void windowsClassicSettingIsApplied(@TempDir Path home) throws Exception {
		System.setProperty("user.home", home.toString());
		UserSettings.instance().addAttribute(UserSettings.SettingItem.LOOK_AND_FEEL, "Windows Classic");
		LookAndFeel before = UIManager.getLookAndFeel();
		// A main window of its own, so the switch runs even when an earlier test built instance().
		Constructor<JemsMDI> build = JemsMDI.class.getDeclaredConstructor();
		build.setAccessible(true);
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					build.newInstance().dispose();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			assertEquals("Windows Classic", UIManager.getLookAndFeel().getName());
			assertEquals(20, UIManager.get("InternalFrame.titleButtonWidth"));
		} finally {
			UIManager.setLookAndFeel(before);
		}
	}
}
