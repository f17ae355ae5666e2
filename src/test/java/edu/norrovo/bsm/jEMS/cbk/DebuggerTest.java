package edu.norrovo.bsm.jEMS.cbk;

import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.FANCB;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.act;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.messages;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.openEditor;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.jEMS.gui.DclEditorFrame;
import edu.norrovo.bsm.jEMS.gui.GuiTestSupport;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The debugger on the controller code the site server stand-in holds for LIBRARY.HVAC.AHU1.FANCB
 * (each of its two lines adds 1 to OCCUPIED): started, paused, stepped over one line, continued
 * and stopped, with the variable read from the debugger's variable tree.
 */
class DebuggerTest {

    @Test
    void stepsTheSeededProgramOneLineAtATime() throws Exception {
        DclEditorFrame editor = openEditor(FANCB);
        try {
            // Started, then the code retrieved, before it is paused.
            act(editor, "Start");
            waitFor(() -> messages(editor).contains("successfully retrieved"));
            act(editor, "Pause");
            // the first step ends the line the pause left, the second runs one whole line
            settled(editor);
            act(editor, "StepOver");
            int before = settled(editor);
            act(editor, "StepOver");
            // One step over runs exactly one line, which adds 1.
            assertEquals(before + 1, settled(editor));

            act(editor, "Continue");
            // More than 10 past the stepped value shows the program running freely again.
            waitFor(() -> occupied(editor) > before + 10);
            act(editor, "Stop");
            // Once stopped, the code can be edited again.
            assertTrue(editor.getWorkspace(FANCB).getCodeTextPane().isEditable());
        } finally {
            // Disposed even when an assertion fails, so the editor does not carry over to later
            // tests.
            SwingUtilities.invokeAndWait(editor::dispose);
        }
    }

    /** OCCUPIED once the run or step thread has left it alone for 300 ms. */
    private static int settled(DclEditorFrame editor) throws InterruptedException {
        // Loops until two reads 300 ms apart agree, so it never returns while OCCUPIED keeps
        // changing.
        int value;
        do {
            value = occupied(editor);
            Thread.sleep(300);
        } while (value != occupied(editor));
        return value;
    }

    /** OCCUPIED as the debugger's variable tree shows it. */
    private static int occupied(DclEditorFrame editor) {
        // Searches every component for the variable tree and walks it depth first.
        for (Component c : GuiTestSupport.components(editor.getContentPane())) {
            if (c instanceof DebuggerControlBlockVariableTree) {
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DebuggerControlBlockVariableTree) c).getModel().getRoot();
                for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
                    Object var = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                    if (var instanceof ControlBlockVariable && "OCCUPIED".equals(((ControlBlockVariable) var).name)) {
                        // Fails with a NumberFormatException if the value shown is not an integer.
                        return Integer.parseInt(((ControlBlockVariable) var).getValue());
                    }
                }
            }
        }
        throw new AssertionError("no OCCUPIED in the variable tree");
    }
}
