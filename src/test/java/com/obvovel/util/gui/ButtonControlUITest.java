package com.obvovel.util.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.reloadUserSettings;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvValueBehavior;

import edu.norrovo.bsm.jEMS.util.IconList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The button control of the graphics viewer, on a prototype instance of the graphics-library
 * stand-in: its buttons carry the instance's ONStatus and OFFStatus and set its "value", which
 * the viewer's watcher then reads and sends to the device.
 */
class ButtonControlUITest {

    @Test
    void onAndOffButtonsSetTheValueToOneAndZero() throws Exception {
        reloadUserSettings(true);
        SwingUtilities.invokeAndWait(IconList::instance); // as main loads the icons before any window
        IlvPrototype pump = new IlvPrototype("pump");
        pump.addBehavior(new IlvValueBehavior("value", Integer.class));
        // The buttons are labelled with these two values, which is how the test finds them as
        // "Run" and "Halt".
        pump.addInitialValue("ONStatus", "Run");
        pump.addInitialValue("OFFStatus", "Halt");
        IlvPrototypeInstance instance = new IlvPrototypeInstance(pump, "pump1");

        // A new control each time; the result is read from the instance, so it shows what the
        // control wrote there.
        SwingUtilities.invokeAndWait(() -> button(new ButtonControlUI(instance).getContentPane(), "Run").doClick());
        // The value behavior is typed Integer, but it is read back here as text, "1" for on and
        // "0" for off.
        assertEquals("1", instance.getString("value"));

        SwingUtilities.invokeAndWait(() -> button(new ButtonControlUI(instance).getContentPane(), "Halt").doClick());
        assertEquals("0", instance.getString("value"));
    }
}
