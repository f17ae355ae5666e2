/*
 * Builds the grid-layout page of the layout inspector: a single panel with two node-alignment
 * editors stacked vertically, horizontal above vertical. Both editors are instances of one inner
 * class. Its boolean flag selects the message keys, the item and code arrays, and which
 * IlvGridLayout getter and setter pair is used. Each editor is registered as a mixed-selection
 * panel under the same property name it passes to its superclass. Alloc adds at most one instance
 * per command to the extension's layout inspector.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.util.swing.SwingFactories;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Manages property panels for grid layout.
 */
public class IlvGridPanelSet extends IlvLayoutPanelSet {

    /**
     * Creates a property panel set manager for grid layout.
     * @param mainExtension The extension where this property panel set is
     *                      created.
     * @param command The name of this property panel set.
     */
    public IlvGridPanelSet(GraphLayoutExtension mainExtension,
                           String command) {
        super(mainExtension, command);
    }

    /**
     * Only one panel is created, and it fills the single slot of the array.
     */
    protected IlvLayoutPanel[] createPanels() {
        IlvLayoutPanel[] panels = new IlvLayoutPanel[1];
        panels[0] = createNodeParameterPanel(this);
        return panels;
    }

    // panel that allows the user to change the position parameter
    // of the main nodes
    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel = new IlvLayoutPanel(
            getMessage("glplugin.gridoptions.selnodes.title"),
            getMessage("glplugin.gridoptions.selnodes.tooltip"),
            getMessage("glplugin.gridoptions.selnodes.message"),
            false, // no scrolling
            panelSet);
        JPanel internalPanel       = panel.getInternalPanel();

        // vertical layout
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));

        JPanel panelNodeInfo = new JPanel();
        panelNodeInfo.setLayout(new BoxLayout(panelNodeInfo,
                                              SwingFactories.getBoxLayoutPageAxis()));

        // Horizontal alignment

        IlvAlignmentPanel horizAlignmentPanel =
            new IlvAlignmentPanel(panelSet, panel, true /* horizontal alignment terminology */);
        panelNodeInfo.add(horizAlignmentPanel);
        // This name must match the one IlvAlignmentPanel picks for the same flag:
        // globalHorizontalAlignment when the flag is true, globalVerticalAlignment when it is
        // false.
        registerMixedSelectionPanel(horizAlignmentPanel,
                                    panel,
                                    "globalHorizontalAlignment");

        // Vertical alignment

        IlvAlignmentPanel vertAlignmentPanel =
            new IlvAlignmentPanel(panelSet, panel, false /* vertical alignment terminology */);
        panelNodeInfo.add(vertAlignmentPanel);
        registerMixedSelectionPanel(vertAlignmentPanel,
                                    panel,
                                    "globalVerticalAlignment");

        internalPanel.add(panelNodeInfo);
        return panel;
    }

    /**
     * Creates and adds a panel set only when none is yet allocated for this command, so repeated
     * calls with the same command change nothing.
     */
    public static void Alloc(GraphLayoutExtension mainExtension, String command) {
        if (!IsLayoutPanelSetAllocated(mainExtension, command)) {
            mainExtension.getLayoutInspector().addLayoutPanelSet(command,
                                                                 new IlvGridPanelSet(mainExtension,
                                                                                     command));
        }
    }

    // center, left, right
    private static int[]    _horizontalAlignmentValues =
    {0,
     1,
     2};

    // center, top, bottom
    private static int[]    _verticalAlignmentValues =
    {0,
     3,
     4};

    /**
     * Entry i labels the code at index i of _horizontalAlignmentValues; center uses code 0 here
     * and in the vertical lists.
     */
    private static String[] _horizontalAlignmentItems =
    {"glplugin.gridoptions.align.center",
     "glplugin.gridoptions.align.left",
     "glplugin.gridoptions.align.right"};

    /**
     * Entry i labels the code at index i of _verticalAlignmentValues, so the two arrays must stay
     * the same length and order.
     */
    private static String[] _verticalAlignmentItems =
    {"glplugin.gridoptions.align.center",
     "glplugin.gridoptions.align.top",
     "glplugin.gridoptions.align.bottom"};

    // We use the same object def for horizontal and vertical alignment.

    final class IlvAlignmentPanel extends IlvMixedNodeSelectionPanel {
        private static final long serialVersionUID = 7L;

        /**
         * Set once in the constructor. True routes every hook to the horizontal IlvGridLayout
         * accessors, false to the vertical ones.
         */
        private boolean _horizontal;

        IlvAlignmentPanel(IlvLayoutPanelSet panelSet,
                          IlvLayoutPanel    owner,
                          boolean horizontal) {
            // Every orientation-specific argument is chosen by the same flag, so true yields the
            // horizontal title, items, codes, tooltip and property name together.
            super(panelSet, owner,
                  ( horizontal ?
                    panelSet.getMessage("glplugin.gridoptions.align.horizontal") :
                    panelSet.getMessage("glplugin.gridoptions.align.vertical") ),
                  panelSet.getMessage("glplugin.gridoptions.align.globallabel"),
                  panelSet.getMessage("glplugin.gridoptions.align.locallabel"),
                  horizontal ? _horizontalAlignmentItems : _verticalAlignmentItems,
                  horizontal ? _horizontalAlignmentValues : _verticalAlignmentValues,
                  ( horizontal ?
                    panelSet.getMessage("glplugin.gridoptions.align.horizontal.tooltip") :
                    panelSet.getMessage("glplugin.gridoptions.align.vertical.tooltip") ),
                  horizontal ? "globalHorizontalAlignment" : "globalVerticalAlignment",
                  IlvGridLayout.class,
                  99);
            _horizontal = horizontal;
        }

        /**
         * Each hook casts to IlvGridLayout and dispatches on _horizontal; the global hooks change
         * the layout-wide value and the local hooks change the value for one graphic.
         */
        protected void setGlobalMode(IlvGraphLayout layout, int mode) {
            IlvGridLayout gridLayout = (IlvGridLayout)layout;
            if (_horizontal) {
                gridLayout.setGlobalHorizontalAlignment(mode);
            } else {
                gridLayout.setGlobalVerticalAlignment(mode);
            }
        }

        protected int getGlobalMode(IlvGraphLayout layout) {
            IlvGridLayout gridLayout = (IlvGridLayout)layout;
            return (_horizontal ?
                    gridLayout.getGlobalHorizontalAlignment() :
                    gridLayout.getGlobalVerticalAlignment());
        }

        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g, int mode) {
            IlvGridLayout gridLayout = (IlvGridLayout)layout;
            if (_horizontal) {
                gridLayout.setHorizontalAlignment(g, mode);
            } else {
                gridLayout.setVerticalAlignment(g, mode);
            }
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
            IlvGridLayout gridLayout = (IlvGridLayout)layout;
            return (_horizontal ?
                    gridLayout.getHorizontalAlignment(g) :
                    gridLayout.getVerticalAlignment(g));
        }

        /**
         * When isMixed is true, codes 1, 0, 2, 3 and 4 select the left, center, right, top and
         * bottom texts, and -4711 selects a generic text, whichever orientation this panel has.
         * Other codes leave the tooltip unchanged. When isMixed is false, the fixed mixed text is
         * set.
         */
        protected void updateMixedToolTip(boolean isMixed, int oldGlobalInfo) {
            if (isMixed) {
                switch(oldGlobalInfo) {
                    case 1:
                        _mixedCheckBox.setToolTipText
                            (IlvGridPanelSet.this.getMessage("glplugin.gridoptions.align.left.tooltip"));
                        break;
                    case 0:
                        _mixedCheckBox.setToolTipText
                            (IlvGridPanelSet.this.getMessage("glplugin.gridoptions.align.center.tooltip"));
                        break;
                    case 2:
                        _mixedCheckBox.setToolTipText
                            (IlvGridPanelSet.this.getMessage("glplugin.gridoptions.align.right.tooltip"));
                        break;
                    case 3:
                        _mixedCheckBox.setToolTipText
                            (IlvGridPanelSet.this.getMessage("glplugin.gridoptions.align.top.tooltip"));
                        break;
                    case 4:
                        _mixedCheckBox.setToolTipText
                            (IlvGridPanelSet.this.getMessage("glplugin.gridoptions.align.bottom.tooltip"));
                        break;
                    case -4711:
                        _mixedCheckBox.setToolTipText
                            (IlvGridPanelSet.this.getMessage("glplugin.gridoptions.align.generic.tooltip"));
                        break;
                }
            } else {
                _mixedCheckBox.setToolTipText
                    (IlvGridPanelSet.this.getMessage("glplugin.gridoptions.align.mixed.tooltip"));
            }
        }
    }

}
