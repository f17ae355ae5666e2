package ilog.views.composer.graphlayout.action;

import ilog.views.appframe.event.ActionHandler;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This class is responsible for processing the "GraphLayout.ShowLayoutUtilities" action.
 * The processing of this class consists of calling the showUtilities() method on the
 * layout utilities view of the main extension, if there is one.
 */
public class ShowLayoutUtilitiesAction
    implements ActionHandler
{
    GraphLayoutExtension _mainExtension;

    public ShowLayoutUtilitiesAction(GraphLayoutExtension extension)
    {
        _mainExtension = extension;
    }

    public boolean isProcessingAction(String command)
    {
        return command.equals("GraphLayout.ShowLayoutUtilities");
    }

    /**
     * Returning false tells the framework that this handler does not manage the action's enabled
     * or checked state.
     */
    public boolean updateAction(Action action)
    {
        // Leave the button with its default state
        return false;
    }

    public void actionPerformed(ActionEvent e)
    {
        _mainExtension.logDebug("Show Layout Utilities actionPerformed {0}", e.getActionCommand());
        LayoutUtilitiesView utilities = _mainExtension.getLayoutUtilities();
        if (utilities != null)
            utilities.showUtilities();
    }
}
