/*
 * Handles every command that starts with "GraphLayout.Select.", where the rest of the command
 * names a layout. updateAction keeps the check mark on the item that matches the reference layout
 * of the selected graphers, and enables the items only when a view extension and a grapher are
 * current. actionPerformed strips the prefix and passes the remaining layout command to the
 * current performer for each selected grapher.
 */
package ilog.views.composer.graphlayout.action;

import ilog.views.IlvGrapher;
import ilog.views.appframe.IlvAction;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutPerformer;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;
import ilog.views.composer.graphlayout.LayoutDescription;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;

public class SelectLayoutAction
    implements ActionHandler
{

    /**
     * Prefix shared by all selection commands; for example, "GraphLayout.Select.X" selects the
     * layout command "X".
     */
    private static final String ACTION_KEY = "GraphLayout.Select."; // NLS_EXCLUDE
    private static final int ACTION_KEY_LENGTH = ACTION_KEY.length();

    private GraphLayoutExtension _mainExtension;

    public SelectLayoutAction(GraphLayoutExtension mainExtension)
    {
        _mainExtension = mainExtension;
    }

    public boolean isProcessingAction(String command)
    {
        return command.startsWith(ACTION_KEY);
    }

    public boolean updateAction(Action action)
    {
        String command = (String)action.getValue(Action.ACTION_COMMAND_KEY);
        if (isProcessingAction(command)) {
            _mainExtension.logDebug("Select Layout updateAction {0}", command); // NLS_EXCLUDE

            IlvGrapher currentGrapher = _mainExtension.getCurrentGrapher();
            GraphLayoutViewExtension viewExtension = _mainExtension.getCurrentViewExtension();
            IlvAction ilvAction = (IlvAction) action;

            if (viewExtension != null) {
                LayoutDescription reference = viewExtension.getReferenceLayoutDescriptionOfSelectedGraphers();
                // With no reference layout, the item is unchecked. When there is one, only the
                // item whose command matches it is changed, and the other items keep their current
                // check state.
                if (reference == null) {
                    IlvAction.SetChecked(ilvAction, false);
                } else if (command.equals(ACTION_KEY + reference.getCommand())) {
                    // The item is unchecked and then checked, so it ends up checked whatever its
                    // state was before.
                    IlvAction.SetChecked(ilvAction, false);
                    IlvAction.SetChecked(ilvAction, true);
                }
                ilvAction.setEnabled(currentGrapher != null);
            } else {
                ilvAction.setEnabled(false);
            }

            return true;
        }
        return false;
    }

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        _mainExtension.logDebug("Select Layout actionPerformed {0}", command); // NLS_EXCLUDE
        if (isProcessingAction(command)) {
            // The prefix is removed by length; the isProcessingAction check just above ensures the
            // command starts with it.
            String layoutCommand = command.substring(ACTION_KEY_LENGTH);
            GraphLayoutViewExtension viewExtension = _mainExtension.getCurrentViewExtension();
            GraphLayoutPerformer performer = _mainExtension.getCurrentGraphLayoutPerformer();
            // With no view or no performer the command does nothing; otherwise each selected
            // grapher gets the same layout, and an empty selection changes nothing.
            if (viewExtension != null && performer != null) {
                Iterator<IlvGrapher> iter = viewExtension.getSelectedGraphers();
                while (iter.hasNext()) {
                    IlvGrapher g = iter.next();
                    performer.setGraphLayout(g, layoutCommand);
                }
            }
        }
    }
}
