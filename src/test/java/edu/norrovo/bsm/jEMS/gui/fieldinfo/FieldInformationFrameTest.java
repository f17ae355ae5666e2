package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.gui.SiteSession;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Field information: live data of a point read, a command written and read back, against the
 * stand-in.
 */
class FieldInformationFrameTest {

    @BeforeAll
    static void logIn() throws Exception {
        SiteSession.open();
    }

    private static Object control(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void outputCommandIsWrittenAndReadBack() throws Exception {
        FieldInformationFrame[] frame = new FieldInformationFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new FieldInformationFrame(ObjectsTable.lookup(new EmcsObjectID(1, 100, 2))));
        JTextField command = (JTextField) control(frame[0].handle, "textCommandValueEU");
        JLabel feedback = (JLabel) control(frame[0].handle, "labelFBValueDataEU");
        AbstractButton set = (AbstractButton) control(frame[0], "buttonSet");
        await(() -> !command.getText().isEmpty());
        String before = command.getText();
        try {
            SwingUtilities.invokeAndWait(() -> {
                command.setText("40");
                set.doClick();
            });
            await(() -> command.getText().equals("40.0"));
            assertTrue(feedback.getText().startsWith("40.0"), feedback.getText());
            // the command's writer as the read shows it
            JLabel writer = (JLabel) control(frame[0], "labelDataLastControlledBy");
            assertTrue(writer.getText().startsWith("LIBRARY.USERS.STAFF.ADMIN"), writer.getText());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                command.setText(before);
                set.doClick();
                frame[0].dispose();
            });
        }
    }
}
