/*
 * Handles the "GraphLayout.ShowStatistics" command. For each layout the current view inspects, it
 * writes a header naming the grapher, or giving its nesting depth when the grapher has no name,
 * and then the object counts and quality measures. The report ends with the number of layouts
 * inspected. Localized text goes through addMessage by key and names or numbers through
 * addRawMessage, so the order of the calls is the order of the text. A busy cursor is shown while
 * each grapher's measures are computed.
 */
package ilog.views.composer.graphlayout.action;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutUtil;
import ilog.views.graphlayout.IlvGrapherAdapter;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.Action;

/**
 * This class is responsible for processing the "GraphLayout.ShowStatistics" action.
 * The processing of this class consists of computing several objective functions (node
 * overlaps, link crossings, connectivity, ...) to evaluate the quality of the layout.
 * It then reports the results as messages through the main extension.
 * @see #showStatistics(IlvGraphLayout)
 * @see ilog.views.graphlayout.IlvGraphLayoutUtil
 */
public class ShowStatisticsAction
    implements ActionHandler
{
    GraphLayoutExtension _mainExtension;

    public ShowStatisticsAction(GraphLayoutExtension extension)
    {
        _mainExtension = extension;
    }

    public boolean isProcessingAction(String command)
    {
        return command.equals("GraphLayout.ShowStatistics");
    }

    /**
     * Enabled only while a grapher is current; returns true only for its own command, so other
     * commands are left to other handlers.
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
        _mainExtension.logDebug("Show Statistics actionPerformed {0}", e.getActionCommand());
        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
        if (view != null)
            showStatistics(view);
    }

    private void showStatistics(GraphLayoutViewExtension view)
    {
        addMessage("glplugin.general.newline"); //NLS_EXCLUDE
        addMessage("glplugin.statistics"); //NLS_EXCLUDE
        int numberOfLayouts = 0;
        // The count is kept by hand while enumerating; with no inspected layouts, the header and a
        // count of 0 are still printed.
        for (Enumeration<IlvGraphLayout> layouts = view.getInspectedLayouts(); layouts.hasMoreElements(); ) {
            showStatistics(layouts.nextElement());
            numberOfLayouts++;
        }
        addMessage("glplugin.statistics.inspectedgraphs"); //NLS_EXCLUDE
        addRawMessage("" + numberOfLayouts); //NLS_EXCLUDE
        addMessage("glplugin.general.newline"); //NLS_EXCLUDE
        addMessage("glplugin.statistics.exclilinks"); //NLS_EXCLUDE
        addMessage("glplugin.general.newline"); //NLS_EXCLUDE
    }

    private void showStatistics(IlvGraphLayout layout)
    {
        addMessage("glplugin.statistics.graph"); //NLS_EXCLUDE
        String name = layout.getGrapher().getName();
        if (name != null && name.length() > 0)
            addRawMessage(name);
        else {
            int nestDepth = -1;         // -1 so that the root grapher has depth 0.
            // Counts the managers from this grapher up to the top. For example, a grapher inside
            // one parent gives two iterations, so it reports depth 1.
            for (IlvManager manager = layout.getGrapher(); manager != null; manager = manager.getParent())
                nestDepth++;
            addMessage("glplugin.statistics.nested"); //NLS_EXCLUDE
            addRawMessage("" + nestDepth); //NLS_EXCLUDE
        }
        addMessage("glplugin.general.newline"); // NLS_EXCLUDE
      	// The busy cursor covers only the computation, after the header text has already been
      	// added.
      	_mainExtension.setBusyCursor();
      	try{
	        showStatisticsInternal(layout);
      	} finally{ // Make sure we restore cursor ...
      		_mainExtension.restoreCursor();
      	}
    }

    private void showStatisticsInternal(IlvGraphLayout layout)
    {
        // The cast requires the layout's graph model to be an IlvGrapherAdapter; any other model
        // type throws ClassCastException here.
        IlvGrapherAdapter adapter = (IlvGrapherAdapter) layout.getGraphModel();

        // Count all objects of the grapher, including those filtered by the IlvGrapherAdapter.
        int nNodes = 0;
        int nLinks = 0;
        int niLinks = 0;
        // Each object falls into at most one count, tested as a node, then an intergraph link,
        // then a link; any other object is not counted.
        for (IlvGraphicEnumeration allObjects = adapter.getGrapher().getObjects();
             allObjects.hasMoreElements();) {
            IlvGraphic obj = allObjects.nextElement();
            if (adapter.getGrapher().isNode(obj))
                nNodes++;
            else if (adapter.getGrapher().isInterGraphLink(obj))
                niLinks++;
            else if (adapter.getGrapher().isLink(obj))
                nLinks++;
        }

        // The adapter's own counts are reported under the unfiltered keys.
        addMessage("glplugin.general.space"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.unfilterednodes"); // NLS_EXCLUDE
        addRawMessage("" + adapter.getNodesCount()); // NLS_EXCLUDE
        addMessage("glplugin.general.comma"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.unfilteredlinks"); // NLS_EXCLUDE
        addRawMessage("" + adapter.getLinksCount()); // NLS_EXCLUDE
        addMessage("glplugin.general.comma"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.unfilteredintergraphlinks"); // NLS_EXCLUDE
        addRawMessage("" + adapter.getInterGraphLinksCount()); // NLS_EXCLUDE
        addMessage("glplugin.general.newline"); // NLS_EXCLUDE

        addMessage("glplugin.general.space"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.filterednodes"); // NLS_EXCLUDE
        // Filtered counts are the raw totals minus the adapter's counts; for example, 12 nodes in
        // the grapher and 9 in the adapter gives 3.
        addRawMessage("" + (nNodes - adapter.getNodesCount())); // NLS_EXCLUDE
        addMessage("glplugin.general.comma"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.filteredlinks"); // NLS_EXCLUDE
        addRawMessage("" + (nLinks - adapter.getLinksCount())); // NLS_EXCLUDE
        addMessage("glplugin.general.comma"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.filteredintergraphlinks"); // NLS_EXCLUDE
        addRawMessage("" + (niLinks - adapter.getInterGraphLinksCount())); // NLS_EXCLUDE
        addMessage("glplugin.general.newline"); // NLS_EXCLUDE

        addMessage("glplugin.general.space"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.overlaps"); //NLS_EXCLUDE
        addMessage("glplugin.statistics.node&node"); // NLS_EXCLUDE
        // Each measure is computed through the adapter rather than the raw grapher, and count is
        // reused for all of them.
        int count = IlvGraphLayoutUtil.ComputeNumberOfNodeOverlaps(adapter);
        addRawMessage("" + count); // NLS_EXCLUDE
        addMessage("glplugin.general.comma"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.node&link"); // NLS_EXCLUDE
        count = IlvGraphLayoutUtil.ComputeNumberOfNodeLinkOverlaps(adapter);
        addRawMessage("" + count); // NLS_EXCLUDE
        addMessage("glplugin.general.comma"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.link&link"); // NLS_EXCLUDE
        count = IlvGraphLayoutUtil.ComputeNumberOfLinkOverlaps(adapter);
        addRawMessage("" + count); // NLS_EXCLUDE
        // The note excluding link crossings follows the three overlap counts, before the line
        // break.
        addMessage("glplugin.statistics.excllinkcross"); // NLS_EXCLUDE
        addMessage("glplugin.general.newline"); // NLS_EXCLUDE

        addMessage("glplugin.general.space"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.linkcross"); // NLS_EXCLUDE
        count = IlvGraphLayoutUtil.ComputeNumberOfLinkCrossings(adapter);
        addRawMessage("" + count); // NLS_EXCLUDE
        addMessage("glplugin.general.comma"); // NLS_EXCLUDE
        addMessage("glplugin.general.shortspace"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.linkbends"); // NLS_EXCLUDE
        count = IlvGraphLayoutUtil.ComputeNumberOfLinkBends(adapter);
        addRawMessage("" + count); // NLS_EXCLUDE
        addMessage("glplugin.general.newline"); // NLS_EXCLUDE

        addMessage("glplugin.general.space"); // NLS_EXCLUDE
        addMessage("glplugin.statistics.connected"); // NLS_EXCLUDE
        // Connectivity is printed as a localized true or false message rather than as a raw value.
        if (IlvGraphLayoutUtil.IsConnected(adapter))
            addMessage("glplugin.general.true"); // NLS_EXCLUDE
        else
            addMessage("glplugin.general.false"); // NLS_EXCLUDE
        addMessage("glplugin.general.newline"); // NLS_EXCLUDE
    }

    /**
     * Both helpers forward to the main extension with the same flags, false then true, and every
     * piece of the report goes through one of them.
     */
    public void addMessage(String key)
    {
        _mainExtension.addMessage(key, false, true);
    }

    public void addRawMessage(String msg)
    {
        _mainExtension.addRawMessage(msg, false, true);
    }
}
