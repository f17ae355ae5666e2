/*
 * Builds two inspector panels for topological mesh layouts. The first has buttons that set or
 * clear the starting node for the selected nodes, or select each layout's current starting node.
 * The second has first, previous, next and last buttons that change the exterior cycle id and
 * rerun the layout, plus a button that selects the nodes of the chosen exterior cycle. Each
 * handler walks the inspected layouts, or the layouts of selected nodes, and casts them to
 * IlvTopologicalMeshLayout, so any layout this set inspects must be of that class. Both inner
 * panels share one GridBagLayout, and Alloc registers one instance per command with the layout
 * inspector.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.SameSizeJComponents;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.IlvInappropriateGraphException;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.util.swing.SwingFactories;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This class creates a panel set for inspecting and modifying the
 * parameters of a layouts of class IlvTopologicalMeshLayout.
 */
public class IlvMeshPanelSet extends IlvLayoutPanelSet {
    public IlvMeshPanelSet(GraphLayoutExtension mainExtension,
                           String command) {
        super(mainExtension, command);
    }

    /**
     * The array size must match the assignments below: index 0 holds the starting node panel and
     * index 1 holds the outer cycle panel, in display order.
     */
    protected IlvLayoutPanel[] createPanels() {
        IlvLayoutPanel[] panels = new IlvLayoutPanel[2];
        // create the starting node selection panel
        panels[0] = createStartingNodePanel(this);
        // create specific panel
        panels[1] = createOuterCyclePanel(this);
        return panels;
    }

    /**
     * The same layout manager is set on the inner panels of both sub panels, so it holds
     * constraints for the components of both containers.
     */
    private GridBagLayout _gridbag = new GridBagLayout();

    /**
     * Stacks the set, clear and show buttons in column 0, rows 0 to 2, of a grid bag panel placed
     * on a vertical box layout.
     */
    private IlvLayoutPanel createStartingNodePanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel =
            new IlvLayoutPanel(getMessage("glplugin.tmloptions.startnode.title"),
                               getMessage("glplugin.tmloptions.startnode.tooltip"),
                               getMessage("glplugin.tmloptions.startnode.message"),
                               false,
                               panelSet);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));

        // create the buttons
        JButton set = new JButton(getMessage("glplugin.tmloptions.startnode.set.button"));
        JButton clear = new JButton(getMessage("glplugin.tmloptions.startnode.clear.button"));
        JButton show = new JButton(getMessage("glplugin.tmloptions.startnode.show.button"));
        // make the buttons same sized
        SameSizeJComponents sameSize = new SameSizeJComponents();
        sameSize.addElement(set);
        sameSize.addElement(clear);
        sameSize.addElement(show);
        // Runs after all three addElement calls so that the common width covers every button.
        sameSize.ensureSameWidth();
        // set tooltips
        set.setToolTipText(getMessage("glplugin.tmloptions.startnode.set.tooltip"));
        clear.setToolTipText(getMessage("glplugin.tmloptions.startnode.clear.tooltip"));
        show.setToolTipText(getMessage("glplugin.tmloptions.startnode.show.tooltip"));
        // add listeners
        set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // true makes each selected inspected node the starting node of its layout.
                    addOrRemoveStartingNodes(true);
                }
            });
        clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // false passes null to setStartingNode, so clearing does not depend on which
                    // node was the starting node before.
                    addOrRemoveStartingNodes(false);
                }
            });
        show.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showStartingNodes();
                }
            });
        // make a panel
        JPanel panelStartingNodeInfo = new JPanel();
        panelStartingNodeInfo.setLayout(_gridbag);
        // add items to panel
        EasyGridBagConstraints.constrain(panelStartingNodeInfo, set, 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(panelStartingNodeInfo, clear, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(panelStartingNodeInfo, show, 0, 2, 1, 1);
        internalPanel.add(panelStartingNodeInfo);
        return panel;
    }

    /**
     * Only selected objects that are inspected nodes are handled; the layout is looked up per
     * node, so selected nodes from different layouts each update their own layout. Links and
     * non-inspected objects are skipped without any message.
     */
    private void addOrRemoveStartingNodes(boolean add) {
        final IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        while (selObjects.hasMoreElements()) {
            final IlvGraphic obj = (IlvGraphic)selObjects.nextElement();
            if (isInspectedNode(obj)) {
                // get involved layout
                final IlvTopologicalMeshLayout layout =
                    (IlvTopologicalMeshLayout)getLayoutOfNodeOrLink(obj);
                // assign starting node property
                layout.setStartingNode(add?obj:null);
            }
        }
    }

    /**
     * Clears the selection in the current view first, so afterwards only the starting nodes found
     * are selected. Each node is selected on its own layout's grapher, which may differ from the
     * current view's grapher.
     */
    private void showStartingNodes() {
        // clear selection on grapher from previous selections
        getGrapherOfCurrentView().deSelectAll(true, true);
        // get involved layouts
        final Enumeration<IlvGraphLayout> layouts = getInspectedLayouts();
        // enumerate involved layouts
        while (layouts.hasMoreElements()) {
            final IlvTopologicalMeshLayout layout =
                (IlvTopologicalMeshLayout)layouts.nextElement();
            final IlvGrapher grapher = layout.getGrapher();
            //
            // select the starting node
            //
            IlvGraphic gobj = null;
            Object obj = null;
            // get the starting node
            // this may throw an exception ...
            try {
                // getStartingNode can throw IlvGraphLayoutException, which is logged at debug
                // level only. A result that is not an IlvGraphic is also only logged. In both
                // cases gobj stays null and nothing is selected for that layout.
                obj = layout.getStartingNode();
                if (obj instanceof IlvGraphic)
                    gobj = (IlvGraphic)obj;
                else
                    _mainExtension.logDebug("Found object which is not an IlvGraphic: "+obj+" within "+ layout.getGraphModel());
            } catch (IlvGraphLayoutException ex) {
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.error.nostartnode",
                                   ex.getClass().getName()+" on "+layout.getGraphModel(),
                                   ex.getMessage()));
            }
            // the node was found
            if (gobj != null)
                grapher.setSelected(gobj, true, true);
        }
    }

    /**
     * Lays out four 22 by 22 icon buttons on grid row 0, in columns 0 to 3, then the
     * select-exterior-nodes button on row 1, spanning all four columns.
     */
    private IlvLayoutPanel createOuterCyclePanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel =
            new IlvLayoutPanel(getMessage("glplugin.tmloptions.cycle.title"),
                               getMessage("glplugin.tmloptions.cycle.tooltip"),
                               getMessage("glplugin.tmloptions.cycle.message"),
                               false,
                               panelSet);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));
        // create button to select the exterior cycles nodes
        JButton selectExteriorNodes =
            new JButton(getMessage("glplugin.tmloptions.cycle.select.button"));
        selectExteriorNodes.setToolTipText(getMessage("glplugin.tmloptions.cycle.select.tooltip"));
        selectExteriorNodes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showExteriorNodes();
                }
            });
        // make a panel
        JPanel panelOuterCycleInfo = new JPanel();
        panelOuterCycleInfo.setLayout(_gridbag);
        // k is the grid row and j the column. Each navigation button takes column j++, giving
        // columns 0, 1, 2 and 3 on row 0.
        int k=0,j=0;
        // add the cycle navigation buttons
        JButton button = new JButton(getImageIcon("images/first.gif"));
        // A fixed 22 by 22 size with no border, margin or focus painting lets the button show only
        // its icon. The same settings are repeated for each navigation button.
        button.setSize(22, 22);
        button.setPreferredSize(new Dimension(22, 22));
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText(getMessage("glplugin.tmloptions.cycle.first.tooltip"));
        EasyGridBagConstraints.constrain(panelOuterCycleInfo, button, j++, k, 1, 1);
        button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    goToFirstCycle();
                }
            });
        button = new JButton(getImageIcon("images/previous.gif"));
        button.setSize(22, 22);
        button.setPreferredSize(new Dimension(22, 22));
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText(getMessage("glplugin.tmloptions.cycle.previous.tooltip"));
        EasyGridBagConstraints.constrain(panelOuterCycleInfo, button, j++, k, 1, 1);
        button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    goToPreviousCycle();
                }
            });
        button =new JButton(getImageIcon("images/next.gif"));
        button.setSize(22, 22);
        button.setPreferredSize(new Dimension(22, 22));
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText(getMessage("glplugin.tmloptions.cycle.next.tooltip"));
        EasyGridBagConstraints.constrain(panelOuterCycleInfo, button, j++, k, 1, 1);
        button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    goToNextCycle();
                }
            });
        button = new JButton(getImageIcon("images/last.gif"));
        button.setSize(22, 22);
        button.setPreferredSize(new Dimension(22, 22));
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText(getMessage("glplugin.tmloptions.cycle.last.tooltip"));
        EasyGridBagConstraints.constrain(panelOuterCycleInfo, button, j++, k, 1, 1);
        button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    goToLastCycle();
                }
            });
        // Moves to row 1, so the select button sits below the navigation row and its width of 4
        // covers the four icon columns.
        k++;
        EasyGridBagConstraints.constrain(panelOuterCycleInfo,
                                         selectExteriorNodes, 0, k++, 4,1);
        k++;
        // add panel to the main internal panel of the panel
        internalPanel.add(panelOuterCycleInfo);
        return panel;
    }

    /**
     * Deselects everything in the current view, then selects the exterior nodes of each inspected
     * layout on that layout's grapher. A layout with no exterior nodes is logged as an error and
     * the loop continues with the next layout.
     */
    private void showExteriorNodes() {
        // clear selection on grapher from previous selections
        getGrapherOfCurrentView().deSelectAll(true, true);
        // get involved layouts
        final Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        // enumerate involved layouts
        while (e.hasMoreElements()) {
            final IlvTopologicalMeshLayout layout =
                (IlvTopologicalMeshLayout)e.nextElement();
            final IlvGrapher grapher = layout.getGrapher();
            // select the nodes belonging to the exterior cycle
            final Enumeration nodes = layout.getExteriorNodes();
            // if there are no exterior nodes, a cycle hasn't yet been chosen
            if (!nodes.hasMoreElements())
                _mainExtension.logError(getMessage("glplugin.tmloptions.error.nocycle"));
            else
                // show the exterior nodes (those belonging to the
                // chosen exterior cycle)
                while (nodes.hasMoreElements()) {
                    final IlvGraphic node = (IlvGraphic)nodes.nextElement();
                    grapher.setSelected(node, true, true);
                }
        }
    }

    /**
     * A negative cycle id is logged with the no-layout message and that layout is skipped.
     * Otherwise id 0 is set and the layout is rerun, unless id 0 is already current, in which case
     * only a debug message is written.
     */
    private void goToFirstCycle() {
        // get involved layouts
        final Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        while (e.hasMoreElements()) {
            IlvTopologicalMeshLayout layout = (IlvTopologicalMeshLayout)e.nextElement();
            final int cycleId = layout.getExteriorCycleId();
            if (cycleId < 0)
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.cycle.nolayout.message")+
                    " for "+layout+" on "+layout.getGrapher());
            else {
                if (cycleId != 0) {
                    // choose first (the longer) exterior cycle
                    layout.setExteriorCycleId(0);
                    // perform the layout
                    performLayout(layout);
                    _mainExtension.logDebug("First exterior cycle (the longer) chosen.");
                } else
                    _mainExtension.logDebug("First exterior cycle was already chosen.");
            }
        }
    }

    /**
     * Steps back one id: for example, id 2 becomes 1 and the layout is rerun, while id 0 would
     * give -1, which is rejected with a debug message.
     */
    private void goToPreviousCycle() {
        // get involved layouts
        final Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        while (e.hasMoreElements()) {
            final IlvTopologicalMeshLayout layout = (IlvTopologicalMeshLayout)e.nextElement();
            final int cycleId = layout.getExteriorCycleId();
            if (cycleId < 0)
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.cycle.nolayout.message")+
                    " for "+layout+" on "+layout.getGrapher());
            else {
                // the cycleId of the 'previous' cycle
                final int pcycleId = cycleId-1;
                if (pcycleId >= 0) {
                    layout.setExteriorCycleId(pcycleId);
                    // perform the layout
                    performLayout(layout);
                    _mainExtension.logDebug("Previous exterior cycle (longer) chosen.");
                } else
                    _mainExtension.logDebug("The first exterior cycle was already chosen.");
            }
        }
    }

    /**
     * Both the current id and the cycle count must be non-negative. The next id must stay at most
     * nCycles-1: with 3 cycles, id 1 moves to 2, while id 2 would give 3, which is rejected and
     * logged.
     */
    private void goToNextCycle() {
        // get involved layouts
        final Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        while (e.hasMoreElements()) {
            IlvTopologicalMeshLayout layout = (IlvTopologicalMeshLayout)e.nextElement();
            final int cycleId = layout.getExteriorCycleId();
            final int nCycles = layout.getNumberOfPossibleExteriorCycles();
            if (cycleId < 0 || nCycles < 0) {
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.cycle.nolayout.message")+
                    " for "+layout+" on "+layout.getGrapher());
            } else {
                // the cycleId of the 'next' cycle
                final int ncycleId = cycleId+1;
                if (ncycleId <= nCycles-1) {
                    layout.setExteriorCycleId(ncycleId);
                    performLayout(layout);
                    _mainExtension.logDebug("Next exterior cycle (shorter) chosen.");
                } else
                    _mainExtension.logDebug("The last exterior cycle was already chosen.");
            }
        }
    }

    /**
     * Jumps to id nCycles-1, for example 2 when there are 3 possible cycles, and reruns the layout
     * only if that id is not already current.
     */
    private void goToLastCycle() {
        // get involved layouts
        final Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        while (e.hasMoreElements()) {
            final IlvTopologicalMeshLayout layout = (IlvTopologicalMeshLayout)e.nextElement();
            final int cycleId = layout.getExteriorCycleId();
            final int nCycles = layout.getNumberOfPossibleExteriorCycles();
            if (cycleId < 0 || nCycles < 0) {
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.cycle.nolayout.message")+
                    " for "+layout+" on "+layout.getGrapher());
            } else {
                if (cycleId != nCycles-1) {
                    layout.setExteriorCycleId(nCycles-1);
                    performLayout(layout);
                    _mainExtension.logDebug("Last exterior cycle (shorter) chosen.");
                } else
                    _mainExtension.logDebug("The last exterior cycle was already chosen.");
            }
        }
    }

    /**
     * Returns null after logging an error when the application has no such image, so the button is
     * then created without an icon.
     */
    private ImageIcon getImageIcon(String fileName) {
        ImageIcon icon = _mainExtension.getApplication().getImageIcon(fileName);

        if (icon == null)
            _mainExtension.logError("Couldn't find image " + fileName);

        return icon;
    }

    /**
     * Performs the layout of the grapher.
     */
    private void performLayout(IlvGraphLayout layout) {
        // perform the layout
        try {
            // Any throwable from the layout run, errors included, is caught and passed to
            // logLayoutException. A failed rerun therefore never propagates out of a button
            // handler, and the exterior cycle id set just before it stays changed.
            layout.performLayout();
        } catch (IlvInappropriateGraphException e1) {
            // The wrong-graph message receives the layout class first and the exception class
            // second. The general messages below receive them in the reverse order and also append
            // the exception text.
            _mainExtension.logLayoutException(getMessage("glplugin.tmloptions.error.wronggraph",
                                             layout.getClass().getName(),
                                             e1.getClass().getName()), e1);
        } catch (IlvGraphLayoutException e2) {
            _mainExtension.logLayoutException(getMessage("glplugin.tmloptions.error.general",
                                             e2.getClass().getName(),
                                             layout.getClass().getName())
                + e2.getMessage(), e2);
        } catch (Throwable e3) {
            _mainExtension.logLayoutException(getMessage("glplugin.tmloptions.error.general",
                                             e3.getClass().getName(),
                                             layout.getClass().getName())
                + e3.getMessage(), e3);
        }
    }

    /**
     * Creates and registers a panel set only when none is allocated yet for this command, so
     * repeated calls keep a single panel set per command.
     */
    public static void Alloc(GraphLayoutExtension mainExtension,
                             String command) {
        if (!IsLayoutPanelSetAllocated(mainExtension, command)) {
            mainExtension.getLayoutInspector().addLayoutPanelSet(command,
                                                                 new IlvMeshPanelSet(mainExtension,
                                                                                     command));
        }
    }
}
