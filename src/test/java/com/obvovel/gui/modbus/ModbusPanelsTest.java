/*
 * Drives the Modbus panels through their text fields, as a user would. One test logs in to a test
 * site, opens an object definition, enters two values, saves, and reopens the definition to see
 * them come back. The other fills the message dialog's three fields and expects no error. Both
 * helpers walk the component tree with GuiTestSupport.components, so the tests depend on the order
 * in which the fields appear.
 */
package com.obvovel.gui.modbus;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obvovel.emcs.HW;
import com.obvovel.emcs.PointFactory;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.jEMS.gui.GuiTestSupport;
import edu.norrovo.bsm.jEMS.gui.LoginFrameLogIn;
import edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefFrame;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The Modbus tab of an analog output's definition, saved to the site stand-in and read back, and
 * the Modbus message dialog's checks.
 */
class ModbusPanelsTest {

    /** Opens the definition of the cooling valve and waits for its Modbus tab and the read that fills it. */
    private static ModBusMainPanel openValve() throws Exception {
        // One-element arrays let the lambdas run on the event thread hand their results back to
        // the test thread.
        ObjectDefFrame[] frame = new ObjectDefFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            EmcsObject valve = new EmcsObject(new EmcsObjectID("1.100.2"));
            valve.setEmcsObjectType(1002);
            frame[0] = new ObjectDefFrame(valve, false, null);
        });
        Thread.sleep(2000); // the definition read rebuilds the tab with what it read
        ModBusMainPanel[] panel = new ModBusMainPanel[1];
        // Takes the first ModBusMainPanel in the frame's tree; if there is none, panel[0] stays
        // null and the caller gets null.
        SwingUtilities.invokeAndWait(() -> components(frame[0].getContentPane()).stream()
                .filter(c -> c instanceof ModBusMainPanel).findFirst().ifPresent(c -> panel[0] = (ModBusMainPanel) c));
        return panel[0];
    }

    /** The text fields under root (not the editors of combo boxes). */
    private static List<JTextField> fields(Container root) {
        List<JTextField> fields = new ArrayList<>();
        for (Component c : components(root)) {
            // An editable combo box holds its own JTextField editor; skipping those keeps indices
            // 0, 1 and 2 on the panel's own fields.
            if (c instanceof JTextField && !(c.getParent() instanceof JComboBox)) {
                fields.add((JTextField) c);
            }
        }
        return fields;
    }

    @Test
    void modbusSettingsAreSavedAndReadBack() throws Exception {
        GuiTestSupport.reloadUserSettings(true);
        TestSite.start();
        LoginFrameLogIn.logIn();
        ModBusMainPanel panel = openValve();
        SwingUtilities.invokeAndWait(() -> {
            fields(panel).get(0).setText("17");
            fields(panel).get(1).setText("1A2B");
            // A null error message means both values passed the panel's checks; it is asked before
            // Save so a rejected value fails here.
            assertNull(panel.getErrorMessage());
            button(SwingUtilities.getRootPane(panel), "Save").doClick();
        });
        // Save opens a dialog; the first showing JDialog is taken as it, and its OK is clicked to
        // close it.
        JDialog saved = (JDialog) GuiTestSupport.showingWindow(w -> w instanceof JDialog);
        SwingUtilities.invokeAndWait(() -> button(saved.getContentPane(), "OK").doClick());

        // A second frame is opened, so the values can only come from what the save wrote and the
        // read brought back.
        ModBusMainPanel read = openValve();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("17", fields(read).get(0).getText());
            // The value is upper-cased before comparing, so the panel may show the hex digits in
            // lower case.
            assertEquals("1A2B", fields(read).get(1).getText().toUpperCase());
        });
    }

    @Test
    void messageValueIsCheckedInTheRadixItIsSentIn() throws Exception {
        GuiTestSupport.reloadUserSettings(true);
        EmcsObject controller = new EmcsObject();
        controller.setEmcsObjectType(1007);
        // A point of any class other than HW fails this cast.
        ModbusMessagePanel dialog = new ModbusMessagePanel((HW) PointFactory.getPoint(controller));
        List<JTextField> fields = fields(dialog.getContentPane());
        // FFFF is 65535 and FF is 255; letter values like these pass only when each field is read
        // in hexadecimal.
        fields.get(0).setText("200");
        fields.get(1).setText("FFFF");
        fields.get(2).setText("FF");
        assertNull(dialog.getErrorMessage());
    }
}
