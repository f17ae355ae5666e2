/*
 * Builds the layout inspector's three panels for tree layouts: node parameters (alignment and
 * east-west neighboring), link parameters (link style and link categorization), and root
 * selection. Button handlers read the current view's selection through getGrapherOfCurrentView and
 * isInspectedNode, then either write into the IlvTreeLayout returned by getLayoutOfNodeOrLink or
 * select the nodes and links that the inspected layouts report. Private boolean fields carry state
 * from the update step (updateLinkParameterPanel) to the GUI refresh step
 * (updateGUILinkParameterPanel and calcTreeCategories). Two inner panels map combo entries to
 * integer modes through parallel item and value arrays. Alloc registers one instance per extension
 * and class name with the layout inspector.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.tree.IlvTreeLayout;
import ilog.views.util.swing.SwingFactories;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Every cast to IlvTreeLayout in this class relies on the inspected layouts being tree layouts,
 * which is the same class both mixed selection panels receive as an argument.
 */
public class IlvTreePanelSet extends IlvLayoutPanelSet {

    /**
     * Called by Alloc, which registers the new instance under the same class name.
     */
    public IlvTreePanelSet(GraphLayoutExtension mainExtension, 
                           String class_name
                           ) {
        super(mainExtension, class_name);
    }
    
    /**
     * The array order fixes the panel order: node parameters, link parameters, then root
     * selection. Each factory also creates the button fields its listeners and updateGUI overrides
     * use, so those overrides assume their factory has already run.
     */
    protected IlvLayoutPanel[] createPanels() {
        IlvLayoutPanel[] panels = new IlvLayoutPanel[3];
        panels[0] = createNodeParameterPanel(this);
        panels[1] = createLinkParameterPanel(this);
        panels[2] = createRootSelectionPanel(this);
        return panels;
    }
    
    /**
     * Stacks an alignment chooser registered under globalAlignment above a titled box holding the
     * remove and make neighbor buttons, each below a label. The anonymous subclass passes the
     * selection counts from updateGUI to updateGUINodeParameterPanel, so the buttons track the
     * selection.
     */
    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.tree.selnodes.title"), // NOTRANS
                                                  getMessage("glplugin.tree.selnodes.tooltip"), // NOTRANS
                                                  getMessage("glplugin.tree.selnodes.message"), // NOTRANS
                                                  false,
                                                  this) {
                    private static final long serialVersionUID = 7L;
                    public void updateGUI(int numSelNodes,
                                          int numSelLinks,
                                          int numSelObjs) {
                        updateGUINodeParameterPanel(numSelNodes,
                                                    numSelLinks,
                                                    numSelObjs);
                    }            
                };
        JPanel internalPanel = panel.getInternalPanel();
        // The page axis stacks the alignment panel above the neighboring box in the order they are
        // added.
        internalPanel.setLayout(new BoxLayout(internalPanel, SwingFactories.getBoxLayoutPageAxis()));
        
        IlvAlignmentPanel alignmentPanel = new IlvAlignmentPanel(panelSet, panel);
        internalPanel.add(alignmentPanel);
        // This property name matches the one given to IlvAlignmentPanel's constructor.
        registerMixedSelectionPanel(alignmentPanel,
                                    panel,
                                    "globalAlignment"); // NOTRANS
        
                

        JComfortPanel eastWestPanel = new JComfortPanel();
        eastWestPanel.setLayout(new GridBagLayout());
        eastWestPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.tree.neighboring.border"))); // NOTRANS
        internalPanel.add(eastWestPanel);
        _makeNeighbors = new JButton(getMessage("glplugin.tree.neighboring.make.button")); // NOTRANS
        _removeNeighbors = new JButton(getMessage("glplugin.tree.neighboring.remove.button")); // NOTRANS
        _makeNeighbors.setToolTipText(getMessage("glplugin.tree.neighboring.make.tooltip")); // NOTRANS
        _removeNeighbors.setToolTipText(getMessage("glplugin.tree.neighboring.remove.tooltip")); // NOTRANS
        // Equal widths keep the two stacked buttons aligned in the single-column grid.
        Utilities.EnsureSameWidth(_makeNeighbors, _removeNeighbors);
        _makeNeighbors.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    makeNeighbors();
                }             
            });
        _removeNeighbors.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeNeighbors();
                }             
            });
        // k counts grid rows, so each label sits directly above the button it describes, all in
        // column 0.
        int k=0;
        EasyGridBagConstraints.constrain(eastWestPanel, new JLabel(getMessage("glplugin.tree.neighboring.allselected.label")), 0, k++, 1, 1); // NOTRANS
        EasyGridBagConstraints.constrain(eastWestPanel, _removeNeighbors, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(eastWestPanel, new JLabel(getMessage("glplugin.tree.neighboring.twoselected.label")), 0, k++, 1, 1); // NOTRANS
        EasyGridBagConstraints.constrain(eastWestPanel, _makeNeighbors, 0, k++, 1, 1);
        eastWestPanel.ensureBorderSize();
        
        return panel;
    }
    
    /**
     * Make is enabled only when exactly two nodes are selected and both have the same graphic bag.
     * For example, two nodes of one grapher enable it, while a node inside a subgrapher paired
     * with one outside it leaves it disabled. Remove needs at least one selected node.
     */
    private void updateGUINodeParameterPanel(int numSelectedNodes,
                                             int numSelectedLinks, // unused
                                             int numSelectedObjects) { // unused

        if (numSelectedNodes == 2) {
            // The count and these lookups come from separate scans, so the null checks cover the
            // case where fewer than two selected objects pass isInspectedNode.
            IlvGraphic n1 = getFirstSelectedNode();
            IlvGraphic n2 = getSecondSelectedNode();
            _makeNeighbors.setEnabled(n1 != null &&
                                      n2 != null &&
                                      n1.getGraphicBag() == n2.getGraphicBag()); 
        } else {
            _makeNeighbors.setEnabled(false);
        }
        _removeNeighbors.setEnabled(numSelectedNodes > 0);
    }
    
    /**
     * Pairs the first and second selected inspected nodes, in scan order, as east-west neighbors.
     * It does so only when both nodes map to the same layout object and that layout is a tree
     * layout; otherwise the click has no effect.
     */
    private void makeNeighbors() {
        IlvGraphic node1 = getFirstSelectedNode();
        IlvGraphic node2 = getSecondSelectedNode();
        IlvGraphLayout layout1 = getLayoutOfNodeOrLink(node1);
        IlvGraphLayout layout2 = getLayoutOfNodeOrLink(node2);
        // This is an identity comparison, so two distinct layout instances are rejected even if
        // both are tree layouts.
        if (layout1 == layout2 &&
            layout1 instanceof IlvTreeLayout) {
            ((IlvTreeLayout)layout1).setEastWestNeighboring(node1, node2);
        }
    }
    
    /**
     * For each selected inspected node that belongs to a tree layout, calls setEastWestNeighboring
     * twice: once with the node as first argument and null as second, then the reverse. This
     * targets pairings made with the node on either side.
     */
    private void removeNeighbors() {
        IlvGrapher grapher = getGrapherOfCurrentView();
        // This scan and both lookup methods below call getSelectedObjects with the same flag, so
        // they all walk the same set of objects.
        IlvGraphicEnumeration e =
            grapher.getSelectedObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                IlvGraphLayout layout = getLayoutOfNodeOrLink(obj);
                if (layout instanceof IlvTreeLayout) {
                    IlvTreeLayout tlayout = (IlvTreeLayout)layout;
                    tlayout.setEastWestNeighboring(obj, null);
                    tlayout.setEastWestNeighboring(null, obj);
                }
            }
        }
    }

    /**
     * Returns the first selected object that isInspectedNode accepts, or null when there is none.
     * The order is the enumeration order of the grapher's selection.
     */
    private IlvGraphic getFirstSelectedNode() {
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e =
            grapher.getSelectedObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                return obj;
            }
        }
        return null;
    }
    
    /**
     * Uses the same scan as getFirstSelectedNode but skips the first accepted node and returns the
     * second. With selection [link, A, B, C], where A, B and C are accepted nodes, it returns B;
     * with only one accepted node it returns null. Since both methods rescan, they agree only
     * while the selection does not change between calls.
     */
    private IlvGraphic getSecondSelectedNode() {
        // The flag flips after the first accepted node, so the next accepted node is the one
        // returned.
        boolean first = true;
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e =
            grapher.getSelectedObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                if (first) {
                    first = false;
                } else {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Builds a link style chooser under globalLinkStyle, then a box with the three-state
     * categorize checkbox and three buttons that select forward, backward or non-tree links.
     * Unlike the node panel, it also overrides update, so the categorizing flags are recomputed
     * from the layouts before updateGUI reads them.
     */
    private IlvLayoutPanel createLinkParameterPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.tree.sellinks.title"), // NOTRANS
                                                  getMessage("glplugin.tree.sellinks.tooltip"), // NOTRANS
                                                  getMessage("glplugin.tree.sellinks.message"), // NOTRANS
                                                  false,
                                                  this) {
                    private static final long serialVersionUID = 7L;
                    // Always returns true, because updateLinkParameterPanel has no other outcome.
                    public boolean update(Vector<IlvGraphLayout> selectedLayouts) {
                        return updateLinkParameterPanel(selectedLayouts);
                    }
                    public void updateGUI(int numSelNodes,
                                          int numSelLinks,
                                          int numSelObjs) {
                        updateGUILinkParameterPanel(numSelNodes,
                                                    numSelLinks,
                                                    numSelObjs);
                    }            
                };
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel, SwingFactories.getBoxLayoutPageAxis()));
        
        IlvLinkStylePanel linkStylePanel = new IlvLinkStylePanel(panelSet, panel);
        internalPanel.add(linkStylePanel);
        registerMixedSelectionPanel(linkStylePanel,
                                    panel,
                                    "globalLinkStyle"); // NOTRANS

        JComfortPanel treeLinkPanel = new JComfortPanel();
        treeLinkPanel.setLayout(new GridBagLayout());
        treeLinkPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.tree.categorize.border"))); // NOTRANS
        internalPanel.add(treeLinkPanel);
        _categorizeLinks = new JThreeStateCheckBox(getMessage("glplugin.tree.categorize.checkbox")); // NOTRANS
        _showFTreeLinks = new JButton(getMessage("glplugin.tree.categorize.forward.button")); // NOTRANS
        _showBTreeLinks = new JButton(getMessage("glplugin.tree.categorize.backward.button")); // NOTRANS
        _showNTreeLinks = new JButton(getMessage("glplugin.tree.categorize.nontree.button")); // NOTRANS
        _categorizeLinks.setToolTipText(getMessage("glplugin.tree.categorize.tooltip")); // NOTRANS
        _showFTreeLinks.setToolTipText(getMessage("glplugin.tree.categorize.forward.tooltip")); // NOTRANS
        _showBTreeLinks.setToolTipText(getMessage("glplugin.tree.categorize.backward.tooltip")); // NOTRANS
        _showNTreeLinks.setToolTipText(getMessage("glplugin.tree.categorize.nontree.tooltip")); // NOTRANS
        Utilities.EnsureSameWidth(_showFTreeLinks, _showBTreeLinks,
                                  _showNTreeLinks);
        // Only SELECTED and DESELECTED events push a value into the layouts; any other state
        // change is ignored.
        _categorizeLinks.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setCategorizingLinks(true);
                    } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                        setCategorizingLinks(false);
                    }
                }
            });
        _showFTreeLinks.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showTreeLinkCategories(true, false, false);
                }             
            });
        _showBTreeLinks.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showTreeLinkCategories(false, true, false);
                }             
            });
        _showNTreeLinks.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showTreeLinkCategories(false, false, true);
                }             
            });
        // Rows from top to bottom: checkbox, explanatory label, then the forward, backward and
        // non-tree buttons.
        int k=0;
        EasyGridBagConstraints.constrain(treeLinkPanel, _categorizeLinks, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(treeLinkPanel, new JLabel(getMessage("glplugin.tree.categorize.ifenabled.label")), 0, k++, 1, 1); // NOTRANS
        EasyGridBagConstraints.constrain(treeLinkPanel, _showFTreeLinks, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(treeLinkPanel, _showBTreeLinks, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(treeLinkPanel, _showNTreeLinks, 0, k++, 1, 1);
        treeLinkPanel.ensureBorderSize();   
        return panel;
    }
 
    /**
     * Folds each layout's categorizing flag into two booleans, with all starting true and some
     * starting false. For example, flags [true, false] give all=false and some=true; [true, true]
     * give all=true and some=true; no layouts at all give all=true and some=false. A null argument
     * falls back to getInspectedLayouts, which is how propertyChange calls it.
     */
    private boolean updateLinkParameterPanel(Vector<IlvGraphLayout> selectedLayouts) {
        _allCategorizingLinks = true;
        _someCategorizingLinks = false;
        Enumeration<IlvGraphLayout> e;
        if (selectedLayouts != null) {
            e = selectedLayouts.elements();
        } else {
            e = getInspectedLayouts();
        }
        while (e.hasMoreElements()) {
            // The cast assumes every layout in the enumeration is an IlvTreeLayout.
            IlvTreeLayout layout = (IlvTreeLayout)e.nextElement();
            if (layout.isCategorizingLinks()) {
                _someCategorizingLinks = true;
            } else {
                _allCategorizingLinks = false;
            }
        }
        return true;
    }
    
    /**
     * calcTreeCategories must run first: it reads _allCategorizingLinks and sets the three flags
     * that enable the buttons. The checkbox receives both the some and the all flag, which is
     * enough to tell none, some and all apart.
     */
    private void updateGUILinkParameterPanel(int numSelectedNodes,
                                             int numSelectedLinks,
                                             int numSelectedObjects) {
        calcTreeCategories();
        _showFTreeLinks.setEnabled(_haveForwardTreeLinks);
        _showBTreeLinks.setEnabled(_haveBackwardTreeLinks);
        _showNTreeLinks.setEnabled(_haveNonTreeLinks);
        _categorizeLinks.setSelected(_someCategorizingLinks, _allCategorizingLinks);
    }
    
    /**
     * Writes the flag into every inspected layout and sets both summary flags to it, since after
     * the loop all layouts agree. It then refreshes the categorizingLinks property cell and calls
     * updateGUI so the buttons reflect the change.
     */
    private void setCategorizingLinks(boolean flag) {
        _allCategorizingLinks = flag;
        _someCategorizingLinks = flag;
        Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        while (e.hasMoreElements()) {
            IlvTreeLayout layout = (IlvTreeLayout)e.nextElement();
            layout.setCategorizingLinks(flag);
        }
        // Keeps the property sheet in step with a change made from this panel.
        getPropertySheetPanel().refreshCell("categorizingLinks"); // NOTRANS
        updateGUI();
    }
        
    /**
     * Resets the three flags and leaves them false unless every inspected layout categorizes
     * links. Otherwise each flag becomes true when any layout reports at least one link in that
     * category. Example: with two layouts, one having only forward tree links and the other only
     * non-tree links, forward and non-tree become true and backward stays false.
     */
    private void calcTreeCategories() {
        _haveForwardTreeLinks = false;
        _haveBackwardTreeLinks = false;
        _haveNonTreeLinks = false;
        if (!_allCategorizingLinks) {
            return;
        }    
        Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        while (e.hasMoreElements()) {
            IlvTreeLayout layout = (IlvTreeLayout)e.nextElement();
            if (layout.getCalcForwardTreeLinks().hasMoreElements()) {
                _haveForwardTreeLinks = true;
            }
            if (layout.getCalcBackwardTreeLinks().hasMoreElements()) {
                _haveBackwardTreeLinks = true;
            }
            if (layout.getCalcNonTreeLinks().hasMoreElements()) {
                _haveNonTreeLinks = true;
            }            
        }
    }

    /**
     * Replaces the view's selection with the links of one category from every inspected layout.
     * Each call passes exactly one true argument; when forward and backward are both false, the
     * non-tree category is used. If no layout yields any link, a message dialog is shown instead.
     */
    private void showTreeLinkCategories(boolean forward,
                                        boolean backward,
                                        boolean nontree) {
        // Deselecting first makes the resulting selection show only the chosen category.
        getGrapherOfCurrentView().deSelectAll(true, true);
        Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        boolean found = false;
        while (e.hasMoreElements()) {
            IlvTreeLayout layout = (IlvTreeLayout)e.nextElement();
            // Selection goes through each layout's own grapher, not the current view's grapher
            // that was cleared above.
            IlvGrapher grapher = layout.getGrapher();
            Enumeration en;
            if (forward) {
                en = layout.getCalcForwardTreeLinks();
            } else if (backward) {
                en = layout.getCalcBackwardTreeLinks();
            } else {// nontree
                en = layout.getCalcNonTreeLinks();
            }
            while (en.hasMoreElements()) {
                IlvGraphic obj = (IlvGraphic)en.nextElement();
                grapher.setSelected(obj, true, true);
                found = true;
            }
        }
        if (!found) {
            showMsgDialog(getMessage("glplugin.tree.nocategory.message")); // NOTRANS
        }
    }

    /**
     * Builds four stacked buttons. Add and clear act on selected nodes and are enabled only when
     * at least one node is selected. The two show buttons are never disabled here, because they
     * read roots from the layouts rather than from the selection.
     */
    private IlvLayoutPanel createRootSelectionPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.tree.root.title"), // NOTRANS
                                                  getMessage("glplugin.tree.root.tooltip"), // NOTRANS
                                                  getMessage("glplugin.tree.root.message"), // NOTRANS
                                                  false, 
                                                  this) {
                    private static final long serialVersionUID = 7L;
                    public void updateGUI(int numSelNodes,
                                          int numSelLinks,
                                          int numSelObjs) {
                        _addRoot.setEnabled(numSelNodes > 0);
                        _clearRoot.setEnabled(numSelNodes > 0);
                    }            
                };
        JPanel internalPanel = panel.getInternalPanel();
        // Unlike the other two panels, this one puts the buttons straight into a grid, with no
        // titled box.
        internalPanel.setLayout(new GridBagLayout());
        _addRoot = new JButton(getMessage("glplugin.tree.root.add.button")); // NOTRANS
        _clearRoot = new JButton(getMessage("glplugin.tree.root.clear.button")); // NOTRANS
        _showSpecRoot = new JButton(getMessage("glplugin.tree.root.showspec.button")); // NOTRANS
        _showCalcRoot = new JButton(getMessage("glplugin.tree.root.showcalc.button")); // NOTRANS
        _addRoot.setToolTipText(getMessage("glplugin.tree.root.add.tooltip")); // NOTRANS
        _clearRoot.setToolTipText(getMessage("glplugin.tree.root.clear.tooltip")); // NOTRANS
        _showSpecRoot.setToolTipText(getMessage("glplugin.tree.root.showspec.tooltip")); // NOTRANS
        _showCalcRoot.setToolTipText(getMessage("glplugin.tree.root.showcalc.tooltip")); // NOTRANS
        Utilities.EnsureSameWidth(_addRoot, _clearRoot,
                                  _showSpecRoot,
                                  _showCalcRoot);
        _addRoot.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addOrRemoveRoots(true);
                }             
            });
        _clearRoot.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addOrRemoveRoots(false);
                }             
            });
        _showSpecRoot.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showSpecOrCalcRoots(true);
                }             
            });
        _showCalcRoot.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showSpecOrCalcRoots(false);
                }             
            });
        int k=0;
        EasyGridBagConstraints.constrain(internalPanel, _addRoot, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _clearRoot, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _showSpecRoot, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _showCalcRoot, 0, k++, 1, 1);
        return panel;
    }

    /**
     * For each selected inspected node, add calls setRoot on the node's own layout, while clear
     * calls setRootPreference with -1. The cast assumes that layout is an IlvTreeLayout.
     */
    private void addOrRemoveRoots(boolean add) {
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e =
            grapher.getSelectedObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                IlvTreeLayout layout = 
                    (IlvTreeLayout)getLayoutOfNodeOrLink(obj);
                if (add) {
                    layout.setRoot(obj);
                } else {
                    layout.setRootPreference(obj, -1);
                }
            }
        }
    }

    /**
     * Follows the same pattern as showTreeLinkCategories: clears the selection, then selects the
     * specified roots (spec true) or the calculated roots (spec false) of every inspected layout.
     * When none is found, each case shows its own message.
     */
    private void showSpecOrCalcRoots(boolean spec) {
        getGrapherOfCurrentView().deSelectAll(true, true);
        Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        boolean found = false;
        while (e.hasMoreElements()) {
            IlvTreeLayout layout = (IlvTreeLayout)e.nextElement();
            IlvGrapher grapher = layout.getGrapher();
            Enumeration en;
            if (spec) {
                en = layout.getSpecRoots();
            } else {
                en = layout.getCalcRoots();
            }
            while (en.hasMoreElements()) {
                IlvGraphic obj = (IlvGraphic)en.nextElement();
                grapher.setSelected(obj, true, true);
                found = true;
            }
        }
        if (!found) {
            if (spec) {
                showMsgDialog(getMessage("glplugin.tree.root.nospecroot.message")); // NOTRANS
            } else {
                showMsgDialog(getMessage("glplugin.tree.root.nocalcroot.message")); // NOTRANS
            }
        }
    }

    /**
     * Creates and registers a panel set only if none is allocated yet for this extension and class
     * name, so repeated calls leave the first instance in place.
     */
    public static void Alloc(GraphLayoutExtension mainExtension,
                             String class_name) {
        if (!IsLayoutPanelSetAllocated(mainExtension, class_name)) {
            mainExtension.getLayoutInspector().addLayoutPanelSet(class_name, new IlvTreePanelSet(mainExtension, class_name));
        }
    }

    /**
     * On a categorizingLinks change, the summary flags are recomputed from all inspected layouts
     * (the null argument) before updateAllInfo runs. The superclass still receives every property,
     * this one included.
     */
    protected void propertyChange(String propertyName) {
        if (propertyName.equals("categorizingLinks")) { // NOTRANS
            updateLinkParameterPanel(null);
            updateAllInfo();
        }
        super.propertyChange(propertyName);
    }
    
    /**
     * _alignmentValues[i] is the mode for the message key _alignmentItems[i], so the two arrays
     * must keep the same length and order. IlvAlignmentPanel passes both to its superclass, and
     * the cases in its updateMixedToolTip cover the same six values.
     */
    static int[] _alignmentValues = new int[] {
        0,
        5,
        6,
        7,
        10,
        11
    };

    static String[] _alignmentItems = new String[] { 
        "glplugin.tree.align.center",
        "glplugin.tree.align.bordercenter",
        "glplugin.tree.align.east",
        "glplugin.tree.align.west",
        "glplugin.tree.align.tipover",
        "glplugin.tree.align.tipoverbothsides"
    };
    
    /**
     * Connects the mixed node selection panel to tree alignment. The global accessors read and
     * write the layout-wide alignment, and the local ones read and write the alignment of a single
     * node g. Layouts arrive typed as IlvGraphLayout and are cast, matching the
     * IlvTreeLayout.class argument.
     */
    final class IlvAlignmentPanel extends IlvMixedNodeSelectionPanel {

        private static final long serialVersionUID = 7L;
        
        IlvAlignmentPanel(IlvLayoutPanelSet panelSet,
                          IlvLayoutPanel owner) {
            super(panelSet, owner,
                  panelSet.getMessage("glplugin.tree.align.title"), // NOTRANS
                  panelSet.getMessage("glplugin.tree.align.globallabel"), // NOTRANS
                  panelSet.getMessage("glplugin.tree.align.locallabel"), // NOTRANS
                  _alignmentItems,
                  _alignmentValues,
                  panelSet.getMessage("glplugin.tree.align.tooltip"), // NOTRANS
                  "globalAlignment", // NOTRANS
                  IlvTreeLayout.class,
                  99);
        }

        protected void setGlobalMode(IlvGraphLayout layout, int mode) {
            ((IlvTreeLayout)layout).setGlobalAlignment(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvTreeLayout)layout).getGlobalAlignment();
        }
                
        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g, int mode) {
            ((IlvTreeLayout)layout).setAlignment(g, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
            return ((IlvTreeLayout)layout).getAlignment(g);
        }

        /**
         * When isMixed is true, the tooltip depends on oldGlobalInfo: -4711 selects the generic
         * key, each of the six alignment values selects its own key, and any other value leaves
         * the tooltip unchanged. When isMixed is false, a single mixed key is used whatever
         * oldGlobalInfo is.
         */
        protected void updateMixedToolTip(boolean isMixed, int oldGlobalInfo) {
            if (isMixed) {
                switch (oldGlobalInfo) {
                case -4711:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.align.generic.tooltip")); // NOTRANS
                    break;
                case 0:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.align.center.tooltip")); // NOTRANS
                    break;
                case 5:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.align.bordercenter.tooltip")); // NOTRANS
                    break;
                case 6:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.align.east.tooltip")); // NOTRANS
                    break;
                case 7:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.align.west.tooltip")); // NOTRANS
                    break;
                case 10:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.align.tipover.tooltip")); // NOTRANS
                    break;
                case 11:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.align.tipoverbothsides.tooltip")); // NOTRANS
                    break;
                default:
                    break;
                }
            } else {
                _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.align.mixed.tooltip")); // NOTRANS
            }
        }
    }
    
    /**
     * Link style modes, indexed in step with _linkStyleItems and with the cases in
     * IlvLinkStylePanel.updateMixedToolTip.
     */
    static int[] _linkStyleValues = new int[] {
        1,
        2,
        0
    };

    static String[] _linkStyleItems = new String[] { 
        "glplugin.tree.linkstyle.straight",
        "glplugin.tree.linkstyle.orthogonal",
        "glplugin.tree.linkstyle.noreshape"
    };

    /**
     * Applies the same pattern as IlvAlignmentPanel to link style, with the local accessors
     * working on a single link g instead of a node.
     */
    final class IlvLinkStylePanel extends IlvMixedLinkSelectionPanel {

        private static final long serialVersionUID = 7L;
        
        IlvLinkStylePanel(IlvLayoutPanelSet panelSet,
                          IlvLayoutPanel owner) {
            super(panelSet, owner,
                  panelSet.getMessage("glplugin.tree.linkstyle.title"), // NOTRANS
                  panelSet.getMessage("glplugin.tree.linkstyle.globallabel"), // NOTRANS
                  panelSet.getMessage("glplugin.tree.linkstyle.locallabel"), // NOTRANS
                  _linkStyleItems,
                  _linkStyleValues,
                  panelSet.getMessage("glplugin.tree.linkstyle.tooltip"), // NOTRANS
                  "globalLinkStyle", // NOTRANS
                  IlvTreeLayout.class,
                  99);
        }

        protected void setGlobalMode(IlvGraphLayout layout, int mode) {
            ((IlvTreeLayout)layout).setGlobalLinkStyle(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvTreeLayout)layout).getGlobalLinkStyle();
        }
                
        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g, int mode) {
            ((IlvTreeLayout)layout).setLinkStyle(g, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
            return ((IlvTreeLayout)layout).getLinkStyle(g);
        }

        /**
         * Branches the same way as the alignment tooltip: -4711 and each of the three link style
         * values select a key, and other values keep the current tooltip.
         */
        protected void updateMixedToolTip(boolean isMixed, int oldGlobalInfo) {
            if (isMixed) {
                switch (oldGlobalInfo) {
                case -4711:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.linkstyle.generic.tooltip")); // NOTRANS
                    break;
                case 1:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.linkstyle.straight.tooltip")); // NOTRANS
                    break;
                case 2:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.linkstyle.orthogonal.tooltip")); // NOTRANS
                    break;
                case 0:
                    _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.linkstyle.noreshape.tooltip")); // NOTRANS
                    break;
                default:
                    break;
                }
            } else {
                _mixedCheckBox.setToolTipText(IlvTreePanelSet.this.getMessage("glplugin.tree.linkstyle.mixed.tooltip")); // NOTRANS
            }
        }
    }
    
    
    /**
     * Created in createNodeParameterPanel; updateGUINodeParameterPanel sets whether they are
     * enabled.
     */
    private JButton _makeNeighbors;
    private JButton _removeNeighbors;

    private JButton _showFTreeLinks;
    private JButton _showBTreeLinks;
    private JButton _showNTreeLinks;
    private JThreeStateCheckBox _categorizeLinks;
    /**
     * These two flags summarize the inspected layouts' categorizing flags.
     * updateLinkParameterPanel and setCategorizingLinks write them; calcTreeCategories and the
     * checkbox update read them.
     */
    private boolean _allCategorizingLinks;
    private boolean _someCategorizingLinks;
    /**
     * Set by calcTreeCategories; each one enables the matching show button.
     */
    private boolean _haveForwardTreeLinks;
    private boolean _haveBackwardTreeLinks;
    private boolean _haveNonTreeLinks;
    /**
     * Root panel buttons, created in createRootSelectionPanel and read by its updateGUI override.
     */
    private JButton _addRoot;
    private JButton _clearRoot;
    private JButton _showSpecRoot;
    private JButton _showCalcRoot;
    
}
