/*
 * Each test opens an editor through the shared support and changes the code pane's text on the
 * event thread. It then drives the editor's own actions, either through the buttons found by
 * action name or through action fields read by reflection when a modal dialog is expected. Results
 * are checked by polling the message area, by opening the block again, or by reading the workspace
 * once the event queue has drained. Every test disposes its frames in a finally block, and the
 * first test also saves the original text back, so the seeded block is left as it started.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.FANCB;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.OCCSCHED;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.act;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.messages;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.openEditor;
import static edu.norrovo.bsm.jEMS.gui.DclTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The DCL editor on two seeded control blocks against the site server stand-in: an edited source
 * saved and read back by opening the block again, a compile request answered in the message
 * area, and an Exit cancelled at the save prompt and a revert warning closed by its window, both
 * keeping the edits.
 */
class DclEditorFrameTest {

    @Test
    void savesReadsBackAndCompilesTheActiveBlock() throws Exception {
        // Two tabs are open, so the fan tab is selected below to make it the block that the Save
        // and compile actions work on.
        DclEditorFrame editor = openEditor(FANCB, OCCSCHED);
        DclWorkspacePanel fan = editor.getWorkspace(FANCB);
        String original = fan.getCodeTextPane().getText();
        // A one-element array lets the lambda in the finally block reach the second editor, which
        // is assigned later; a plain local would not be effectively final.
        DclEditorFrame[] again = new DclEditorFrame[1];
        try {
            // invokeAndWait returns only after the tab is selected and the text is set, so Save
            // never runs on the old pane contents.
            SwingUtilities.invokeAndWait(() -> {
                for (Component c : GuiTestSupport.components(editor.getContentPane())) {
                    if (c instanceof JTabbedPane) {
                        ((JTabbedPane) c).setSelectedComponent(fan);
                    }
                }
                fan.getCodeTextPane().setText("// edited\n" + original);
            });
            act(editor, "Save");
            // The result of Save shows up later in the message area, so the test polls for it
            // before opening the block again; reading earlier could show the old source.
            waitFor(() -> messages(editor).contains("saved successfully"));
            // A fresh editor on the same block must show the edited text, so the edit has to be
            // readable outside the first editor's own pane.
            again[0] = openEditor(FANCB);
            assertEquals("// edited\n" + original, again[0].getWorkspace(FANCB).getCodeTextPane().getText());

            act(editor, "SaveAndCompile");
            // The compile request is answered by the server with a message, and the test passes
            // once that reply text reaches the message area.
            waitFor(() -> messages(editor).contains("does not compile DCL"));
        } finally {
            // The original text is saved again, and its confirmation awaited, so that later tests
            // and runs see the seeded source unchanged.
            SwingUtilities.invokeAndWait(() -> fan.getCodeTextPane().setText(original));
            act(editor, "Save");
            waitFor(() -> messages(editor).contains("saved successfully"));
            SwingUtilities.invokeAndWait(() -> {
                editor.dispose();
                // again[0] is still null if the test failed before the second editor was opened.
                if (again[0] != null) {
                    again[0].dispose();
                }
            });
        }
    }

    @Test
    void exitCancelledAtTheSavePromptKeepsTheEditedBlockOpen() throws Exception {
        DclEditorFrame editor = openEditor(FANCB);
        DclWorkspacePanel fan = editor.getWorkspace(FANCB);
        String edited = "// edited\n" + fan.getCodeTextPane().getText();
        try {
            SwingUtilities.invokeAndWait(() -> fan.getCodeTextPane().setText(edited));
            // the save prompt is modal, so Exit is queued and the prompt answered from here
            Action exit = (Action) GuiTestSupport.field(editor, "exitAction");
            SwingUtilities.invokeLater(() -> exit.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "Exit")));
            // The prompt is looked up by its title among the showing windows, since the test holds
            // no reference to it.
            JDialog prompt = (JDialog) GuiTestSupport.showingWindow(w -> w instanceof JDialog && "DCL Editor".equals(((JDialog) w).getTitle()));
            SwingUtilities.invokeAndWait(() -> GuiTestSupport.button(prompt.getContentPane(), "Cancel").doClick());
            // An empty task queued behind Exit runs only after that action has returned, so the
            // assertions below see the state it left.
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(editor.isClosed());
            // The pane must still hold the edited text, so Cancel neither closed nor reverted the
            // block.
            assertEquals(edited, editor.getWorkspace(FANCB).getCodeTextPane().getText());
        } finally {
            SwingUtilities.invokeAndWait(editor::dispose);
        }
    }

    @Test
    void revertWarningClosedByItsWindowKeepsTheEdits() throws Exception {
        DclEditorFrame editor = openEditor(FANCB);
        DclWorkspacePanel fan = editor.getWorkspace(FANCB);
        String edited = "// edited\n" + fan.getCodeTextPane().getText();
        try {
            SwingUtilities.invokeAndWait(() -> fan.getCodeTextPane().setText(edited));
            Action revert = (Action) GuiTestSupport.field(editor, "revertAction");
            SwingUtilities.invokeLater(() -> revert.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "Revert")));
            JDialog warning = (JDialog) GuiTestSupport.showingWindow(w -> w instanceof JDialog && "Revert Warning".equals(((JDialog) w).getTitle()));
            // Sending WINDOW_CLOSING closes the warning without pressing either of its buttons,
            // and the revert must then not take place.
            SwingUtilities.invokeAndWait(() -> warning.dispatchEvent(new WindowEvent(warning, WindowEvent.WINDOW_CLOSING)));
            SwingUtilities.invokeAndWait(() -> { });
            // assertSame checks that the workspace panel was not replaced, on top of its text
            // being unchanged.
            assertSame(fan, editor.getWorkspace(FANCB));
            assertEquals(edited, fan.getCodeTextPane().getText());
        } finally {
            SwingUtilities.invokeAndWait(editor::dispose);
        }
    }
}
