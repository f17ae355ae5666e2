/*
 * Handles the "GraphLayout.PerformLayout" command by running the current layout performer on the
 * current grapher and view. The layout does not run inside the action event itself. The frame
 * content is repainted first, then a LayoutRunner is posted to the Swing event queue, and the
 * runner posts itself again until its third turn, when it calls performLayout.
 */
package ilog.views.composer.graphlayout.action;

import ilog.views.IlvGrapher;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutPerformer;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class PerformLayoutAction
    implements ActionHandler
{
    GraphLayoutExtension _mainExtension;

    public PerformLayoutAction(GraphLayoutExtension extension)
    {
        _mainExtension = extension;
    }

    public boolean isProcessingAction(String command)
    {
        return command.equals("GraphLayout.PerformLayout");
    }

    /**
     * Returns true only for its own command, after enabling it according to whether a grapher is
     * current; for any other command it changes nothing and returns false.
     */
    public boolean updateAction(Action action)
    {
        String command = (String)action.getValue(Action.ACTION_COMMAND_KEY);
        if (isProcessingAction(command)) {
            IlvGrapher currentGrapher = _mainExtension.getCurrentGrapher();
            action.setEnabled(currentGrapher != null);
            return true;
        }
        return false;
    }

    public void actionPerformed(ActionEvent e)
    {
        _mainExtension.logDebug("Perform Layout actionPerformed {0}", e.getActionCommand());
        GraphLayoutPerformer performer = _mainExtension.getCurrentGraphLayoutPerformer();
        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
        IlvGrapher grapher = _mainExtension.getCurrentGrapher();
        // Only the performer and the grapher are checked, so the view passed to the runner may be
        // null.
        if (performer != null && grapher != null) {
            JFrame frame = (JFrame)_mainExtension.getMainFrame();
            // The repaint is requested before the runner is posted, so it is queued ahead of the
            // layout work.
            frame.getContentPane().repaint();
            SwingUtilities.invokeLater(new LayoutRunner(performer, view, grapher));
        }
    }

    static class LayoutRunner implements Runnable {

        private GraphLayoutPerformer _performer;
        private GraphLayoutViewExtension _view;
        private IlvGrapher _grapher;
        private int _counter;

        LayoutRunner(GraphLayoutPerformer performer,
                     GraphLayoutViewExtension view,
                     IlvGrapher grapher) {
            _performer = performer;
            _view = view;
            _grapher = grapher;
            _counter = 0;
        }

        /**
         * Calls 1 and 2 post this same instance back with invokeLater, and call 3 runs
         * performLayout and posts nothing more, so each runner lays out once.
         */
        public void run() {
            _counter ++;
            if (_counter == 3) // Re-queue a few times so pending repaints run before the layout.
                _performer.performLayout(_grapher, _view);
            else
                SwingUtilities.invokeLater(this);
        }
    }

}
