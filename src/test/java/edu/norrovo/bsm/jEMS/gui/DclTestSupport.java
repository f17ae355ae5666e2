package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import sitestub.TestSite;

/**
 * What the DCL editor tests share: a logged-in client with its profile loaded, an editor opened
 * on the seeded control blocks, its actions run by name and its message area read.
 */
public final class DclTestSupport {

    /** The seeded control blocks LIBRARY.HVAC.AHU1.FANCB and .OCCSCHED. */
    public static final EmcsObjectID FANCB = new EmcsObjectID(1, 65, 1), OCCSCHED = new EmcsObjectID(1, 65, 2);

    private DclTestSupport() {
    }

    /** Logs in, waits for the profile and opens a DCL editor on the control blocks, one tab each. */
    public static DclEditorFrame openEditor(EmcsObjectID... ids) throws Exception {
        TestSite.logIn();
        SwingUtilities.invokeAndWait(() -> {
            IconList.instance();
            JemsMDI.instance().setVisible(true);
        });
        ProfileDB.instance();
        Vector<EmcsObject> blocks = new Vector<>();
        for (EmcsObjectID id : ids) {
            waitFor(() -> ObjectsTable.lookup(id) != null);
            blocks.add(ObjectsTable.lookup(id));
        }
        DclEditorFrame[] editor = new DclEditorFrame[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = new DclEditorFrame(blocks));
        for (EmcsObjectID id : ids) {
            waitFor(() -> editor[0].getWorkspace(id) != null);
        }
        return editor[0];
    }

    /** Runs, on the event thread, the action of the first button under root whose action has the name. */
    public static void act(Container root, String name) throws Exception {
        for (Component c : GuiTestSupport.components(root)) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null
                    && name.equals(((AbstractButton) c).getAction().getValue(Action.NAME))) {
                Action action = ((AbstractButton) c).getAction();
                SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, name)));
                return;
            }
        }
        throw new AssertionError("no action " + name);
    }

    /** The text of the editor's message area. */
    public static String messages(DclEditorFrame editor) {
        for (Component c : GuiTestSupport.components(editor.getContentPane())) {
            if (c instanceof JTextArea) {
                return ((JTextArea) c).getText();
            }
        }
        throw new AssertionError("no message area");
    }

    /** Waits up to 20 seconds for the condition. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
