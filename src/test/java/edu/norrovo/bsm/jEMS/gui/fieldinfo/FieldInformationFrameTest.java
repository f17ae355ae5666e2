/*
 * Drives the field information frame through its own Swing components, each reached by member name
 * with the field helper, under a session opened once for the class. Each test opens the frame for
 * one seed object on the event thread, polls until the frame's reads have filled the widgets, then
 * types and clicks through its buttons and checks what is read back. Writes change shared site
 * data, so each test that types a value keeps the text it found first and puts it back in a
 * finally block, where the frame is also disposed. Modal message dialogs are found among the
 * showing windows and closed with OK so later steps are not blocked.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.cbk.ControlBlockVariable;
import edu.norrovo.bsm.jEMS.gui.SiteSession;

import java.awt.Dialog;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Field information: live data of a point, loop and control block read, commands and static
 * definition values written and read back, against the stand-in.
 */
class FieldInformationFrameTest {

    @BeforeAll
    static void logIn() throws Exception {
        // Opened once for all tests, so every frame reads and writes as the same logged-in user,
        // whose name the command test expects as the last writer.
        SiteSession.open();
    }

    /** The field information frame of a seed object, as the grid's pop-up opens it. */
    private static FieldInformationFrame open(String object) throws Exception {
        // A one-element array lets the lambda on the event thread hand the frame back;
        // invokeAndWait returns only after the constructor ran, so frame[0] is set when returned.
        FieldInformationFrame[] frame = new FieldInformationFrame[1];
        // Seed names are given without their prefix, e.g. "VLV" is looked up as
        // LIBRARY.HVAC.AHU1.VLV.
        SwingUtilities.invokeAndWait(() -> frame[0] = new FieldInformationFrame(
                ObjectsTable.lookupExact(new EmcsAcronym("LIBRARY.HVAC.AHU1." + object))));
        return frame[0];
    }

    /** The text of the message dialog shown next, closed with OK. */
    private static String message() throws Exception {
        // The dialog is picked by being modal; its content pane's first component is the
        // JOptionPane, whose message object is turned into the text returned.
        JDialog dialog = (JDialog) showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal());
        String message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage().toString();
        SwingUtilities.invokeAndWait(() -> button(dialog.getContentPane(), "OK").doClick());
        // Waits up to 100 tries of 100 ms, about ten seconds, for the dialog to go away, so the
        // next call does not find this same dialog again.
        for (int i = 0; i < 100 && dialog.isDisplayable(); i++) {
            Thread.sleep(100);
        }
        return message;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms for at most about ten seconds; the final assertion makes a condition
        // that never turns true fail the test instead of hanging it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void outputCommandIsWrittenAndReadBack() throws Exception {
        FieldInformationFrame[] frame = { open("VLV") };
        // The command and feedback widgets sit on the frame's handle, while Set and the other
        // action buttons are members of the frame itself.
        JTextField command = (JTextField) field(frame[0].handle, "textCommandValueEU");
        JLabel feedback = (JLabel) field(frame[0].handle, "labelFBValueDataEU");
        AbstractButton set = (AbstractButton) field(frame[0], "buttonSet");
        // Waiting for the first read to fill the field makes before hold the site's value, not an
        // empty text.
        await(() -> !command.getText().isEmpty());
        String before = command.getText();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Text and click share one event-thread task, so the click sees the new text.
                command.setText("40");
                set.doClick();
            });
            // The read-back shows the typed 40 as 40.0, so this wait ends only after the written
            // value came back from a read.
            await(() -> command.getText().equals("40.0"));
            assertTrue(feedback.getText().startsWith("40.0"), feedback.getText());
            // the command's writer as the read shows it
            JLabel writer = (JLabel) field(frame[0], "labelDataLastControlledBy");
            assertTrue(writer.getText().startsWith("LIBRARY.USERS.STAFF.ADMIN"), writer.getText());
            // View... names the attributes the command wrote
            SwingUtilities.invokeAndWait(((AbstractButton) field(frame[0], "buttonView"))::doClick);
            String written = message();
            assertTrue(written.contains("AO_CMD_VALUE_EU"), written);
        } finally {
            // Restores the command found at the start and disposes the frame even when an
            // assertion failed.
            SwingUtilities.invokeAndWait(() -> {
                command.setText(before);
                set.doClick();
                frame[0].dispose();
            });
        }
    }

    @Test
    void savedStaticDefinitionReadsBackAfterRefresh() throws Exception {
        FieldInformationFrame frame = open("VLV");
        JTextField gain = (JTextField) field(frame.handle, "textGainCorrection");
        JTextField eu100 = (JTextField) field(frame.handle, "textEU100");
        AbstractButton save = (AbstractButton) field(frame.handle, "buttonSaveToDB");
        AbstractButton refresh = (AbstractButton) field(frame, "buttonRefresh");
        // Save turning enabled is taken as the definition having loaded, so the values kept next
        // are the stored ones.
        await(() -> save.isEnabled());
        String gainBefore = gain.getText(), eu100Before = eu100.getText();
        try {
            SwingUtilities.invokeAndWait(() -> {
                gain.setText("1.5");
                eu100.setText("90");
                save.doClick();
            });
            // Closes the message the save answers with before the refresh is clicked.
            message();
            SwingUtilities.invokeAndWait(() -> {
                // Clearing gain first makes the wait below end only once the refresh has written
                // the field again.
                gain.setText("");
                refresh.doClick();
            });
            await(() -> !gain.getText().isEmpty());
            // Gain comes back exactly as typed, while the typed 90 comes back formatted as 90.0.
            assertEquals("1.5", gain.getText());
            assertEquals("90.0", eu100.getText());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                gain.setText(gainBefore);
                eu100.setText(eu100Before);
                save.doClick();
            });
            // The restoring save answers with a message as well, which has to be closed before the
            // frame is disposed.
            message();
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void staticDefinitionThatIsNoNumberIsRefusedBeforeSaving() throws Exception {
        FieldInformationFrame frame = open("VLV");
        JTextField eu100 = (JTextField) field(frame.handle, "textEU100");
        AbstractButton save = (AbstractButton) field(frame.handle, "buttonSaveToDB");
        await(() -> save.isEnabled());
        String before = eu100.getText();
        try {
            SwingUtilities.invokeAndWait(() -> eu100.setText("ninety"));
            // invokeLater instead of invokeAndWait: the refusal is a modal dialog opened from the
            // click, which keeps doClick from returning until it closes, and message() on this
            // thread is what closes it.
            SwingUtilities.invokeLater(save::doClick);
            assertEquals("Invalid Engg. Unit at 100% value", message());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // Only the field text is put back, since the refused value was never saved.
                eu100.setText(before);
                frame.dispose();
            });
        }
    }

    @Test
    void loopShowsItsValuesAndCanBeSet() throws Exception {
        FieldInformationFrame frame = open("SATLOOP");
        AbstractButton set = (AbstractButton) field(frame, "buttonSet");
        try {
            // Set being enabled is the sign the loop's values arrived; only then is the
            // measured-value label checked for text.
            await(set::isEnabled);
            JLabel measured = (JLabel) field(frame.handle, "labelMVData");
            assertTrue(!measured.getText().isEmpty());
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void controlBlockVariablesShowTheInputSet() throws Exception {
        FieldInformationFrame frame = open("FANCB");
        JTextField input = (JTextField) field(frame.handle, "textInputValueData");
        AbstractButton set = (AbstractButton) field(frame, "buttonSet");
        await(set::isEnabled);
        String before = input.getText();
        try {
            SwingUtilities.invokeAndWait(() -> {
                input.setText("7");
                set.doClick();
            });
            // The input field reads back as typed, "7", while the control block variable below
            // shows the same input as "7.0".
            await(() -> input.getText().equals("7"));
            SwingUtilities.invokeAndWait(((AbstractButton) field(frame, "buttonCbkVariables"))::doClick);
            // The variables window opened by the click holds a tree whose root's direct children
            // carry the variables as user objects.
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((FieldInfoCbkVariables) field(frame, "variableFrame"))
                    .cbVarTree.getModel().getRoot();
            ControlBlockVariable[] variable = new ControlBlockVariable[1];
            for (int i = 0; i < root.getChildCount(); i++) {
                Object node = ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject();
                // Children whose user object is not a ControlBlockVariable are skipped; the
                // variable named "input", read through field, is the one watched.
                if (node instanceof ControlBlockVariable && "input".equals(field(node, "name"))) {
                    variable[0] = (ControlBlockVariable) node;
                }
            }
            await(() -> variable[0].getValue().equals("7.0"));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                input.setText(before);
                set.doClick();
                frame.dispose();
            });
        }
    }
}
