/*
 * Drives an MDIDesktopPane inside a scroll pane in a shown JFrame, which is built before each test
 * and disposed after it, both on the event thread. The tests check where added frames are placed
 * and which one is selected, and the WindowMenu built over the desktop. They also check that the
 * desktop grows when a frame moves out, closeAllFramesExcept, and adding an iconified frame again.
 */
package edu.norrovo.bsm.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.jEMS.util.WindowMenu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MDIDesktopPaneTest {

    private JFrame window;
    private MDIDesktopPane desktop;
    private JScrollPane scroll;

    @BeforeEach
    void showDesktop() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            desktop = new MDIDesktopPane();
            scroll = new JScrollPane(desktop);
            window = new JFrame();
            window.add(scroll);
            window.setSize(400, 300);
            window.setVisible(true);
        });
    }

    @AfterEach
    void dispose() throws Exception {
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    /**
     * A resizable, closable frame of 150 by 100; the desktop growth below is worked out from this
     * size.
     */
    private static JInternalFrame frame(String title) {
        JInternalFrame f = new JInternalFrame(title, true, true);
        f.setSize(150, 100);
        return f;
    }

    @Test
    void addedFrameShowsAndWindowMenuListsAndSelectsIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<Boolean> selections = new ArrayList<>();
            desktop.addFrameSelectedListener(e -> selections.add(e.getSelected()));
            JInternalFrame a = frame("A");
            JInternalFrame b = frame("B");
            desktop.add(a);
            desktop.add(b);
            assertTrue(a.isVisible());
            assertSame(b, desktop.getSelectedFrame());
            assertEquals(a.getX() + 20, b.getX(), "second frame is placed a step from the first");
            // Adding a selects it, then adding b takes the selection away from a and gives it to
            // b, so the listener sees true, false, true.
            assertEquals(List.of(true, false, true), selections);

            WindowMenu menu = new WindowMenu(desktop);
            menu.setSelected(true);
            JMenuItem itemA = null;
            for (Component c : menu.getMenuComponents()) {
                // Items are found by their text; if no item reads A, itemA stays null and the next
                // line throws.
                if ("A".equals(((JMenuItem) c).getText())) {
                    itemA = (JMenuItem) c;
                }
            }
            assertFalse(itemA.isSelected(), "only the selected frame is checked");
            itemA.doClick();
            assertSame(a, desktop.getSelectedFrame());
        });
    }

    @Test
    void scrollAreaGrowsWhenAFrameMovesOutAndCloseAllKeepsTheExcepted() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JInternalFrame a = frame("A");
            JInternalFrame b = frame("B");
            desktop.add(a);
            desktop.add(b);
            a.setLocation(900, 700);
        });
        // A second event-thread task lets anything the move queued run before the sizes are read.
        SwingUtilities.invokeAndWait(() -> {
            // The desktop reaches the moved frame's far corner: 900 plus the width of 150 gives
            // 1050, and 700 plus the height of 100 gives 800.
            assertEquals(1050, desktop.getWidth());
            assertEquals(800, desktop.getHeight());
            assertTrue(scroll.getHorizontalScrollBar().isVisible());

            // Whichever frame sits at index 1 is kept; the check needs only that this frame is the
            // one left.
            JInternalFrame keep = desktop.getAllFrames()[1];
            desktop.closeAllFramesExcept(keep);
            assertEquals(List.of(keep), List.of(desktop.getAllFrames()));
        });
    }

    @Test
    void addingAnIconifiedFrameAgainRestoresIt() throws Exception {
        JInternalFrame a = frame("A");
        a.setIconifiable(true);
        // Adding the frame in its own task puts it on the desktop before it is iconified.
        SwingUtilities.invokeAndWait(() -> desktop.add(a));
        SwingUtilities.invokeAndWait(() -> {
            try {
                a.setIcon(true);
            } catch (java.beans.PropertyVetoException e) {
                // setIcon declares a checked PropertyVetoException, which a Runnable cannot throw,
                // so it is wrapped in an AssertionError.
                throw new AssertionError(e);
            }
            desktop.add(a);
            assertFalse(a.isIcon());
            assertSame(a, desktop.getSelectedFrame());
            // The second add must not put a second copy of the frame on the desktop.
            assertEquals(List.of(a), List.of(desktop.getAllFrames()));
        });
    }
}
