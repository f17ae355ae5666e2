/*
 * Exercises TreeDisplayFrame on the session that SiteSession.open sets up once for the class. The
 * test expands the root, the field computer and its first hosted node, checking their labels and
 * counts. It then compiles a control block from the tree's pop-up menu, reading the result dialog,
 * and finally applies the type filter. expand handles children that load asynchronously by waiting
 * for a structure-change event on the expanded node. The private pop-up and filter controls are
 * read by reflection.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GridDisplayFrameTest.answer;
import static edu.norrovo.bsm.jEMS.gui.GridDisplayFrameTest.await;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.jEMS.model.BatchProcessTableModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tree display: browsing system, field computer, controller and objects, and a batch job from
 * its pop-up, against the stand-in.
 */
class TreeDisplayFrameTest {

    @BeforeAll
    static void logIn() throws Exception {
        // BeforeAll runs once for the class; open is synchronized and loads the profile tables
        // only on its first call in the JVM.
        SiteSession.open();
    }

    /**
     * The labels of the node's children once the user has expanded it: the root's are there from
     * the start, another node's once the tree is reloaded after its children were all added.
     */
    private static List<String> expand(TreeDisplayFrame frame, DefaultMutableTreeNode node) throws Exception {
        // The root starts true because its children exist at once. compareAndSet(false, x) only
        // moves false to x, so once true it stays true, and an event for another node cannot reset
        // it.
        AtomicBoolean reloaded = new AtomicBoolean(node.isRoot());
        TreeModelListener listener = new TreeModelListener() {
            public void treeStructureChanged(TreeModelEvent e) {
                reloaded.compareAndSet(false, e.getTreePath().getLastPathComponent() == node);
            }

            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesInserted(TreeModelEvent e) {
            }

            public void treeNodesRemoved(TreeModelEvent e) {
            }
        };
        // The listener is added before expandPath, so an event fired during expansion is not
        // missed.
        frame.emcsTree.getModel().addTreeModelListener(listener);
        SwingUtilities.invokeAndWait(() -> frame.emcsTree.expandPath(new TreePath(node.getPath())));
        await(reloaded::get);
        // Removing the listener keeps them from piling up over the three expand calls.
        frame.emcsTree.getModel().removeTreeModelListener(listener);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            labels.add(node.getChildAt(i).toString());
        }
        return labels;
    }

    @Test
    void controlBlockCompiledFromTheBrowsedTree() throws Exception {
        TreeDisplayFrame[] frame = new TreeDisplayFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new TreeDisplayFrame();
            frame[0].setVisible(true);
        });
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) frame[0].emcsTree.getModel().getRoot();
        // The root has exactly one child, the field computer.
        assertEquals(List.of("LIBRARY.HVAC.FC.FC1"), expand(frame[0], root));
        DefaultMutableTreeNode fc = (DefaultMutableTreeNode) root.getChildAt(0);
        List<String> hosted = expand(frame[0], fc);
        assertEquals("LIBRARY.HVAC.AHU1.CTRL1", hosted.get(0));
        // The controller leads the hosted list, and a point appears only under its controller, not
        // at the field computer level.
        assertTrue(!hosted.contains("LIBRARY.HVAC.AHU1.SAT"), hosted.toString()); // a point stands under its controller only
        assertEquals(5, expand(frame[0], (DefaultMutableTreeNode) fc.getChildAt(0)).size());

        // If FANCB were missing, indexOf would give -1 and getChildAt would throw.
        DefaultMutableTreeNode cb = (DefaultMutableTreeNode) fc.getChildAt(hosted.indexOf("LIBRARY.HVAC.AHU1.FANCB"));
        Field popup = TreeDisplayFrame.class.getDeclaredField("treePopup");
        popup.setAccessible(true);
        // Item 0 of the pop-up is taken to be the compile item.
        JMenuItem compile = (JMenuItem) ((JPopupMenu) popup.get(frame[0])).getComponent(0);
        SwingUtilities.invokeAndWait(() -> frame[0].emcsTree.setSelectionPath(new TreePath(cb.getPath())));
        // invokeLater lets this thread go on to answer the Yes confirmation that the click brings
        // up, instead of waiting for a click that cannot finish until that answer is given.
        SwingUtilities.invokeLater(compile::doClick);
        answer(UIManager.getString("OptionPane.yesButtonText"));
        // The results dialog is an internal frame, so it is found among the desktop's frames.
        await(() -> Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames()).anyMatch(f -> f instanceof BatchProcessResultsDialog));
        BatchProcessResultsDialog results = (BatchProcessResultsDialog) Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames())
                .filter(f -> f instanceof BatchProcessResultsDialog).findFirst().get();
        // the row shows the compile answer; the stand-in compiles no DCL and says so
        await(() -> results.tableModel.getValueAt(0, BatchProcessTableModel.COLUMN_STATUS).toString().contains("does not compile DCL"));
        SwingUtilities.invokeAndWait(results::dispose);

        // the type filter: control blocks only
        AbstractButton clearAll = (AbstractButton) field(frame[0], "buttonClearAll"), cbk = (AbstractButton) field(frame[0], "cbCBK");
        AbstractButton ok = (AbstractButton) field(frame[0], "buttonOK");
        SwingUtilities.invokeAndWait(() -> {
            clearAll.doClick();
            cbk.doClick();
            ok.doClick();
        });
        List<String> filtered = new ArrayList<>();
        // The field computer's children are read right after OK, with no new expansion.
        for (int i = 0; i < fc.getChildCount(); i++) {
            filtered.add(fc.getChildAt(i).toString());
        }
        assertTrue(filtered.contains("LIBRARY.HVAC.AHU1.FANCB") && !filtered.contains("LIBRARY.HVAC.AHU1.SAT")
                && !filtered.contains("LIBRARY.HVAC.AHU1.OCCSCHED"), filtered.toString());
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
}
