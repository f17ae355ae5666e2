package edu.norrovo.bsm.jEMS.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.lang.reflect.Constructor;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * The look-and-feel setting "Windows Classic", applied by the main window as it is built.
 */
class JemsMDILookAndFeelTest {

	@Test
	void windowsClassicSettingIsApplied() throws Exception {
		UserSettings settings = UserSettings.instance();
		// Kept so the finally block can put the setting back.
		String setting = settings.getUserSetting(UserSettings.SettingItem.LOOK_AND_FEEL);
		LookAndFeel before = UIManager.getLookAndFeel();
		settings.addAttribute(UserSettings.SettingItem.LOOK_AND_FEEL, "Windows Classic");
		// A main window of its own, so the switch runs even when an earlier test built instance().
		Constructor<JemsMDI> build = JemsMDI.class.getDeclaredConstructor();
		// The constructor is not public, so reflection opens it.
		build.setAccessible(true);
		try {
			SwingUtilities.invokeAndWait(() -> {
				// as main does, the icons first
				IconList.instance();
				try {
					build.newInstance().dispose();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			assertEquals("Windows Classic", UIManager.getLookAndFeel().getName());
			// The title button width is checked as well as the name.
			assertEquals(20, UIManager.get("InternalFrame.titleButtonWidth"));
		} finally {
			settings.addAttribute(UserSettings.SettingItem.LOOK_AND_FEEL, setting);
			// Puts back the look and feel that the rest of this JVM's tests run with.
			UIManager.setLookAndFeel(before);
		}
	}
}
