/*
 * Opens the DCL editor on one object ID, runs its Dependency Check action, and then finds the
 * check frame on the desktop and its table by walking the components. The table's model is read to
 * get the including blocks and then asked to compile the selected rows. Both frames are disposed
 * on the event thread at the end.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.FANCB;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.OCCSCHED;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.act;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.openEditor;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.jEMS.model.IncludeDepChkTableModel;

import java.awt.Component;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The #include dependency check of the seeded library block LIBRARY.HVAC.AHU1.FANLIB, started
 * from the DCL editor: it lists the two seeded blocks that include it and recompiles both.
 */
class IncludeDepChkFrameTest {

    @Test
    void listsTheIncludersAndRecompilesThem() throws Exception {
        EmcsObjectID fanlib = new EmcsObjectID(1, 65, 6);
        DclEditorFrame editor = openEditor(fanlib);
        // Declared outside the try so that the finally block can dispose it; it stays null if no
        // check frame was found.
        IncludeDepChkFrame check = null;
        try {
            act(editor, "Dependency Check");
            // When several check frames are open, the last one in the desktop's list is the one
            // used.
            for (JInternalFrame f : JemsMDI.instance().getDesktopPane().getAllFrames()) {
                if (f instanceof IncludeDepChkFrame) {
                    check = (IncludeDepChkFrame) f;
                }
            }
            JTable table = null;
            for (Component c : GuiTestSupport.components(check.getContentPane())) {
                if (c instanceof JTable) {
                    table = (JTable) c;
                }
            }
            IncludeDepChkTableModel model = (IncludeDepChkTableModel) table.getModel();
            // The model fills in the background; waitFor polls until it holds two rows.
            waitFor(() -> model.size() == 2);
            // Collecting the IDs in a TreeSet makes the comparison below independent of row order.
            Set<EmcsObjectID> includers = new TreeSet<>();
            for (int row = 0; row < 2; row++) {
                includers.add(model.getEmcsObject(row).getEmcsObjectID());
            }
            assertEquals(new TreeSet<>(Set.of(FANCB, OCCSCHED)), includers);

            // Effectively final copies of the table, the row and the frame are made so the lambdas
            // can use them.
            JTable rows = table;
            // Both rows are selected on the event thread before compileControlBlocks is called
            // from the test thread.
            SwingUtilities.invokeAndWait(() -> rows.setRowSelectionInterval(0, 1));
            model.compileControlBlocks();
            for (int row = 0; row < 2; row++) {
                int r = row;
                // Each row's compile-message column must come to contain the text "does not
                // compile DCL".
                waitFor(() -> String.valueOf(model.getValueAt(r, IncludeDepChkTableModel.COMPILE_MESSAGE_COLUMN))
                        .contains("does not compile DCL"));
            }
        } finally {
            IncludeDepChkFrame opened = check;
            SwingUtilities.invokeAndWait(() -> {
                editor.dispose();
                if (opened != null) {
                    opened.dispose();
                }
            });
        }
    }
}
