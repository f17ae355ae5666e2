/*
 * Builds the bus-layout page of the layout inspector from two panels. The first has buttons that
 * make the selected polyline graphics the bus of their layout, or select the current buses. The
 * second edits the vertical alignment of nodes, either globally or per node. The button listeners
 * run setBusNodes and showBusNodes, which work on the grapher of the current view and on the
 * layouts from getInspectedLayouts. The alignment panel pairs three message keys with three
 * integer codes by index and reads and writes them through the IlvBusLayout getters and setters.
 * Alloc adds at most one instance per command to the extension's layout inspector.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.SameSizeJComponents;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.util.swing.SwingFactories;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Manages property panels for bus layout.
 */
public class IlvBusPanelSet extends IlvLayoutPanelSet {

    /**
     * Creates a property panel set manager for bus layout.
     * @param mainExtension The extension where this property panel set is
     *                      created.
     * @param command The name of this property panel set.
     */
    public IlvBusPanelSet(GraphLayoutExtension mainExtension,
                          String command) {
        super(mainExtension, command);
    }

    /**
     * Returns the bus-node panel first and the alignment panel second, and fills every slot of the
     * array.
     */
    protected IlvLayoutPanel[] createPanels() {
        IlvLayoutPanel[] panels = new IlvLayoutPanel[2];
        panels[0] = createBusNodePanel(this);
        panels[1] = createNodeParameterPanel(this);
        return panels;
    }

    /**
     * Layout manager of the grid that holds the Set and Show buttons; each panel set owns its own
     * instance.
     */
    private GridBagLayout _gridbag = new GridBagLayout();

    // panel that allows the user to set and show the bus node
    private IlvLayoutPanel createBusNodePanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel = new IlvLayoutPanel(
            getMessage("glplugin.busoptions.busnode.title"),
            getMessage("glplugin.busoptions.busnode.tooltip"),
            getMessage("glplugin.busoptions.busnode.message"),
            false, // no scrolling
            panelSet);
        JPanel internalPanel       = panel.getInternalPanel();

        // vertical layout
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));

        // Both buttons are added to one SameSizeJComponents, and ensureSameWidth then gives them a
        // common width, so the two stacked buttons line up.
        JButton set = new JButton(getMessage("glplugin.busoptions.busnode.set.button"));
        JButton show = new JButton(getMessage("glplugin.busoptions.busnode.show.button"));
        SameSizeJComponents sameSize = new SameSizeJComponents();
        sameSize.addElement(set);
        sameSize.addElement(show);
        sameSize.ensureSameWidth();
        set.setToolTipText(getMessage("glplugin.busoptions.busnode.set.tooltip"));
        show.setToolTipText(getMessage("glplugin.busoptions.busnode.show.tooltip"));
        // The listeners only forward to the private methods, so all checks and error dialogs
        // happen there on each click.
        set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setBusNodes();
                }
            });
        show.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showBusNodes();
                }
            });

        JPanel panelBusNodeInfo = new JPanel();
        panelBusNodeInfo.setLayout(_gridbag);
        // Set sits at column 0 row 0 and Show directly below it at row 1, each one cell wide and
        // one cell tall.
        EasyGridBagConstraints.constrain(panelBusNodeInfo, set,
                                         0, 0, 1, 1);
        EasyGridBagConstraints.constrain(panelBusNodeInfo, show,
                                         0, 1, 1, 1);
        internalPanel.add(panelBusNodeInfo);
        return panel;
    }

    /**
     * Makes each selected inspected node the bus of its own layout, in two passes. The first pass
     * checks that every selected inspected node implements IlvPolyPointsInterface, and stops at
     * the first one that does not, showing a single dialog before anything is changed. The second
     * pass calls setBus for each node. Selected objects for which isInspectedNode is false are
     * ignored in both passes. With three polylines and one plain node selected, the first pass
     * stops at the plain node and no layout is modified.
     */
    private void setBusNodes() {
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        // check if objects are ok
        boolean allObjectsAreOkay = true;
        while (selObjects.hasMoreElements()) {
            final IlvGraphic obj = selObjects.nextElement();
            if (isInspectedNode(obj)) {
                if (!(obj instanceof IlvPolyPointsInterface)) {
                    allObjectsAreOkay = false;
                    break;
                }
            }
        }
        if (!allObjectsAreOkay) {
            showErrorDialog(getMessage("glplugin.busoptions.usepolyline.message"));
            return;
        }
        // enumerate selected objects again (Enumeration are one-time iterations)
        selObjects = grapher.getSelectedObjects(true);
        while (selObjects.hasMoreElements()) {
            final IlvGraphic obj = selObjects.nextElement();
            if (isInspectedNode(obj)) {
                // The layout is looked up per object, because selected nodes may belong to
                // different layouts; the cast expects that layout to be an IlvBusLayout.
                IlvBusLayout layout = (IlvBusLayout)getLayoutOfNodeOrLink(obj);
                if (obj instanceof IlvPolyPointsInterface) {
                    // A failing setBus ends the loop at that object: buses already set for earlier
                    // objects stay set, and later objects are not processed.
                    try {
                        layout.setBus((IlvPolyPointsInterface)obj);
                    } catch (Exception ex) {
                        showErrorDialog(getMessage("glplugin.busoptions.inapprbusexception.message",
                                                   ex.getClass().getName(),
                                                   ex.getMessage()));
                        return;
                    }
                } else {
                    // should not happen since we have checked this already above
                    showErrorDialog(getMessage("glplugin.busoptions.usepolyline.message"));
                    return;
                }
            }
        }
    }

    /**
     * Replaces the current selection with the bus graphic of every inspected layout. It first
     * deselects everything, then selects each layout's bus in that layout's own grapher. Layouts
     * without a bus are skipped. A bus that is not an IlvGraphic, or an exception from getBus,
     * ends the method with an error dialog, and buses of earlier layouts stay selected.
     */
    private void showBusNodes() {
        getGrapherOfCurrentView().deSelectAll(true, true);
        Enumeration<IlvGraphLayout> layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvBusLayout layout = (IlvBusLayout)layouts.nextElement();
            IlvGrapher grapher = layout.getGrapher();
            IlvGraphic gobj = null;
            Object obj = null;
            try {
                obj = layout.getBus();
                if (obj instanceof IlvGraphic) {
                    gobj = (IlvGraphic) obj;
                } else {
                    if (obj == null) {
                        continue;
                    }
                    showErrorDialog("Found object which is not an IlvGraphic: " + obj +
                                    " within " + layout.getGraphModel());
                    return;
                }
            } catch (Exception ex) {
                showErrorDialog(getMessage("glplugin.busoptions.invalidbusexception.message",
                                           ex.getClass().getName(), ex.getMessage()));
                return;
            }
            if (gobj != null) {
                grapher.setSelected(gobj, true, true);
            }
        }
    }

    // panel that allows the user to change the position parameter
    // of the main nodes
    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel = new IlvLayoutPanel(
            getMessage("glplugin.busoptions.selnodes.title"),
            getMessage("glplugin.busoptions.selnodes.tooltip"),
            getMessage("glplugin.busoptions.selnodes.message"),
            false, // no scrolling
            panelSet);
        JPanel internalPanel       = panel.getInternalPanel();

        // vertical layout
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));

        VerticalAlignmentPanel vertAlignmentPanel =
            new VerticalAlignmentPanel(panelSet, panel);
        // Registers the panel under globalVerticalAlignment, the same property name that
        // VerticalAlignmentPanel passes to its superclass.
        registerMixedSelectionPanel(vertAlignmentPanel,
                                    panel,
                                    "globalVerticalAlignment");
        internalPanel.add(vertAlignmentPanel);

        return panel;
    }

    /**
     * Creates and adds a panel set only when none is yet allocated for this command, so repeated
     * calls with the same command change nothing.
     */
    public static void Alloc(GraphLayoutExtension mainExtension, String command) {
        if (!IsLayoutPanelSetAllocated(mainExtension, command)) {
            mainExtension.getLayoutInspector().addLayoutPanelSet(command,
                                                                 new IlvBusPanelSet(mainExtension,
                                                                                    command));
        }
    }

    // center, top, bottom
    private static int[]    _verticalAlignmentValues =
    {0,
     3,
     4};

    /**
     * Entry i labels the code at index i of _verticalAlignmentValues, so both arrays must keep the
     * same length and order.
     */
    private static String[] _verticalAlignmentItems =
    {"glplugin.busoptions.align.center",
     "glplugin.busoptions.align.top",
     "glplugin.busoptions.align.bottom"};

    /**
     * Mixed-selection panel for vertical alignment in bus layouts. Each of the four hooks casts
     * the layout to IlvBusLayout. Global modes go to set/getGlobalVerticalAlignment, and per-node
     * modes go to set/getVerticalAlignment for the given graphic.
     */
    private class VerticalAlignmentPanel extends IlvMixedNodeSelectionPanel {
        private static final long serialVersionUID = 7L;
        VerticalAlignmentPanel(IlvLayoutPanelSet panelSet,
                               IlvLayoutPanel    owner) {
            super(panelSet, owner,
                  panelSet.getMessage("glplugin.busoptions.align.title"),
                  panelSet.getMessage("glplugin.busoptions.align.globallabel"),
                  panelSet.getMessage("glplugin.busoptions.align.locallabel"),
                  _verticalAlignmentItems,
                  _verticalAlignmentValues,
                  panelSet.getMessage("glplugin.busoptions.align.tooltip"),
                  "globalVerticalAlignment",
                  IlvBusLayout.class,
                  99);
        }

        protected void setGlobalMode(IlvGraphLayout layout, int mode) {
            IlvBusLayout busLayout = (IlvBusLayout)layout;
            busLayout.setGlobalVerticalAlignment(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout) {
            IlvBusLayout busLayout = (IlvBusLayout)layout;
            return busLayout.getGlobalVerticalAlignment();
        }

        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g, int mode) {
            IlvBusLayout busLayout = (IlvBusLayout)layout;
            busLayout.setVerticalAlignment(g, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
            IlvBusLayout busLayout = (IlvBusLayout)layout;
            return busLayout.getVerticalAlignment(g);
        }

        /**
         * When isMixed is true, the tooltip describes the previous global code: 0, 3 and 4 select
         * the center, top and bottom texts, and -4711 selects a generic text. Any other code
         * leaves the tooltip unchanged. When isMixed is false, the fixed mixed text is set.
         */
        protected void updateMixedToolTip(boolean isMixed, int oldGlobalInfo) {
            if (isMixed) {
                switch(oldGlobalInfo) {
                    case 0:
                        _mixedCheckBox.setToolTipText
                            (IlvBusPanelSet.this.getMessage("glplugin.busoptions.align.center.tooltip"));
                        break;
                    case 3:
                        _mixedCheckBox.setToolTipText
                            (IlvBusPanelSet.this.getMessage("glplugin.busoptions.align.top.tooltip"));
                        break;
                    case 4:
                        _mixedCheckBox.setToolTipText
                            (IlvBusPanelSet.this.getMessage("glplugin.busoptions.align.bottom.tooltip"));
                        break;
                    case -4711:
                        _mixedCheckBox.setToolTipText
                            (IlvBusPanelSet.this.getMessage("glplugin.busoptions.align.generic.tooltip"));
                        break;
                }
            } else {
                _mixedCheckBox.setToolTipText
                    (IlvBusPanelSet.this.getMessage("glplugin.busoptions.align.mixed.tooltip"));
            }
        }
    }

}
