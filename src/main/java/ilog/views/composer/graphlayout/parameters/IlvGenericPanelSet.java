/*
 * Builds and drives the generic layout-parameter panels of the layout inspector: a property sheet,
 * fixed nodes, fixed links, a graphic filter, a layout region, connected components, link
 * connection boxes and link clipping. Panels are created lazily on the first update(). Most of
 * them are anonymous IlvLayoutPanel subclasses whose update(Vector) recomputes shared all/some
 * flag fields from the selected layouts and returns a boolean, usually whether every selected
 * layout supports the feature. Their updateGUI enables widgets from those flags and from the
 * selection counts. Check-box and button listeners write settings back to every inspected layout,
 * or to selected nodes and links, and the layout-wide setters then call updateGUI() so that flags
 * and widgets agree again. Two providers created in the constructor are shared with the
 * extension's provider control block.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.IlvLayoutGraphicFilter;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 实现布局参数编辑面板集合接口的泛型对象
 */
public class IlvGenericPanelSet extends IlvLayoutPanelSet {
    /**
     * Shared parameter sheet, created in the constructor and placed first in the panel array;
     * update() reconfigures it before each refresh.
     */
    private IlvLayoutPropertySheetPanel _propertySheetPanel;

    // -------------------------------------------------------------------------
    // "Connected Components" 面板实现
    // -------------------------------------------------------------------------

    private IlvLayoutPanel _connectedComponentPanel;

    // -------------------------------------------------------------------------
    // "Preserve Fixed Nodes" 面板实现
    // -------------------------------------------------------------------------

    private JThreeStateCheckBox _preserveFixedNodesOption;
    /**
     * Buttons of the fixed-nodes panel. Set and clear act on the selected nodes, and show selects
     * every fixed node; all three require that every selected layout preserves fixed nodes.
     */
    private JButton _setFixedNodes;
    private JButton _setUnfixedNodes;
    private JButton _showFixedNodes;
    /**
     * Filled by updatePreserveFixedNodesPanel. All is true when no supporting layout has the
     * option off, and some is true when at least one has it on; with no layouts the pair is
     * all=true, some=false.
     */
    private boolean _allPreserveFixedNodes;
    private boolean _somePreserveFixedNodes;

    /**
     * The anonymous subclass routes the panel's update and updateGUI callbacks to the methods
     * below, which share the flag fields with the listeners set up here.
     */
    private IlvLayoutPanel createPreserveFixedNodesPanel()
    {
	IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.generic.fixednodes.title"),
	                                          getMessage("glplugin.generic.fixednodes.tooltip"),
	                                          getMessage("glplugin.generic.fixednodes.message"),
	                                          false, this)
	{
	    private static final long serialVersionUID = 7L;
	    // ---------------------------------------------------------------------
	    public boolean update(Vector<IlvGraphLayout> selectedLayouts) {
		return updatePreserveFixedNodesPanel(selectedLayouts);
	    }
	    // ---------------------------------------------------------------------
	    public void updateGUI(int numSelNodes, int numSelLinks, int numSelObjs) {
		updateGUIPreserveFixedNodes(numSelNodes,numSelLinks,numSelObjs);
	    }
	    // ---------------------------------------------------------------------
	};

	// Widgets go in one GridBag column, one row per component, with k counting the rows.
	JPanel internalPanel = panel.getInternalPanel();
	internalPanel.setLayout(new GridBagLayout());

	_preserveFixedNodesOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));
	_setFixedNodes = new JButton(getMessage("glplugin.generic.setfixed.button"));
	_setUnfixedNodes = new JButton(getMessage("glplugin.generic.clearfixed.button"));
	_showFixedNodes = new JButton(getMessage("glplugin.generic.showfixed.button"));

	_preserveFixedNodesOption.setToolTipText(getMessage("glplugin.generic.enablefixednodes.tooltip"));
	_setFixedNodes.setToolTipText(getMessage("glplugin.generic.setfixednodes.tooltip"));
	_setUnfixedNodes.setToolTipText(getMessage("glplugin.generic.clearfixednodes.tooltip"));
	_showFixedNodes.setToolTipText(getMessage("glplugin.generic.showfixednodes.tooltip"));

	Utilities.EnsureSameWidth(_setFixedNodes, _setUnfixedNodes, _showFixedNodes);

	// Only SELECTED and DESELECTED events reach setPreserveFixedNodes; any other state change is
	// ignored.
	_preserveFixedNodesOption.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) setPreserveFixedNodes(true);
		if(e.getStateChange() == ItemEvent.DESELECTED) setPreserveFixedNodes(false);
	    }});

	// Set and clear share setNodesFixed and differ only in the flag passed.
	_setFixedNodes.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setNodesFixed(true); }
	});
	_setUnfixedNodes.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setNodesFixed(false); }
	});
	_showFixedNodes.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { showFixedNodes(); }
	});

	int k=0;
	EasyGridBagConstraints.constrain(internalPanel, _preserveFixedNodesOption, 0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _setFixedNodes,     0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _setUnfixedNodes,   0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _showFixedNodes,    0,k++,1,1);

	return panel;
    }

    /**
     * Layouts that do not support fixed nodes only make the result false and leave the flags
     * untouched, so the flags describe the supporting layouts alone. Example: A (supported, on)
     * and B (supported, off) give some=true, all=false and return true; adding an unsupported C
     * keeps those flags but returns false.
     */
    private boolean updatePreserveFixedNodesPanel(Vector<IlvGraphLayout> selectedLayouts)
    {
	boolean allLayoutsSupportFixedNodes = true;

	_allPreserveFixedNodes = true;
	_somePreserveFixedNodes = false;

	Enumeration<IlvGraphLayout> e = selectedLayouts.elements();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    if(layout.supportsPreserveFixedNodes()) {
		if(layout.isPreserveFixedNodes()) {
		    _somePreserveFixedNodes = true;
		}
		else {
		    _allPreserveFixedNodes = false;
		}
	    }
	    else {
		allLayoutsSupportFixedNodes = false;
	    }
	}
	return allLayoutsSupportFixedNodes;
    }

    /**
     * Set and clear need at least one selected node and a selection of layouts that all preserve
     * fixed nodes; show needs only the latter. The link and object counts are not read here.
     */
    private void updateGUIPreserveFixedNodes(int numSelectedNodes, int numSelectedLinks, int numSelectedObjects)
    {
	_showFixedNodes.setEnabled(_allPreserveFixedNodes);
	_setFixedNodes.setEnabled(numSelectedNodes > 0 &&_allPreserveFixedNodes);
	_setUnfixedNodes.setEnabled(numSelectedNodes > 0 && _allPreserveFixedNodes);
	// The some/all pair goes to the three-state check box so that a mixed selection is not shown
	// as uniformly on or off.
	_preserveFixedNodesOption.setSelected(_somePreserveFixedNodes, _allPreserveFixedNodes);
    }

    /**
     * The flags are set first, so the updateGUI() call at the end redraws from the new uniform
     * state without scanning the layouts again.
     */
    private void setPreserveFixedNodes(boolean flag)
    {
	_allPreserveFixedNodes = flag;
	_somePreserveFixedNodes = flag;
	Enumeration<IlvGraphLayout> e = getInspectedLayouts();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    layout.setPreserveFixedNodes(flag);
	}
	updateGUI();
    }

    /**
     * Each selected object that is an inspected node is changed through the layout that owns it;
     * other selected objects, including links, are skipped without a message.
     */
    private void setNodesFixed(boolean fixed)
    {
	IlvGrapher grapher = getGrapherOfCurrentView();
	IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
	while(e.hasMoreElements()) {
	    IlvGraphic obj = e.nextElement();
	    if(isInspectedNode(obj)) getLayoutOfNodeOrLink(obj).setFixed(obj, fixed);
	}
    }

    /**
     * Reselects every node that its layout reports as fixed, or shows the no-fixed-node message
     * when none is found.
     */
    private void showFixedNodes()
    {
	showNodesOrLinks(
	    new ShowingFilter() {
		public boolean shouldShow(IlvGraphLayout layout, IlvGraphModel model, IlvGraphic obj) {
		    return model.isNode(obj) && layout.isFixed(obj);
		}},
	    "glplugin.generic.nofixednode.message"
	    );
    }

    // -------------------------------------------------------------------------
    // "保留固定链接" 面板实现
    // -------------------------------------------------------------------------

    private JThreeStateCheckBox _preserveFixedLinksOption;
    /**
     * Link counterparts of the fixed-node buttons; set and clear are enabled from the number of
     * selected links rather than nodes.
     */
    private JButton _setFixedLinks;
    private JButton _setUnfixedLinks;
    private JButton _showFixedLinks;
    /**
     * Same all/some aggregation as for fixed nodes, computed from supportsPreserveFixedLinks and
     * isPreserveFixedLinks.
     */
    private boolean _allPreserveFixedLinks;
    private boolean _somePreserveFixedLinks;

    /**
     * Mirrors createPreserveFixedNodesPanel with link message keys and link handlers; the enable
     * check box reuses the same label key.
     */
    private IlvLayoutPanel createPreserveFixedLinksPanel()
    {
	IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.generic.fixedlinks.title"),
	                                          getMessage("glplugin.generic.fixedlinks.tooltip"),
	                                          getMessage("glplugin.generic.fixedlinks.message"),
	                                          false, this)
	{
	    private static final long serialVersionUID = 7L;
	    // ---------------------------------------------------------------------
	    public boolean update(Vector<IlvGraphLayout> selectedLayouts) {
		return updatePreserveFixedLinksPanel(selectedLayouts);
	    }
	    // ---------------------------------------------------------------------
	    public void updateGUI(int numSelNodes, int numSelLinks, int numSelObjs) {
		updateGUIPreserveFixedLinks(numSelNodes,numSelLinks,numSelObjs);
	    }
	    // ---------------------------------------------------------------------
	};

	JPanel internalPanel = panel.getInternalPanel();
	internalPanel.setLayout(new GridBagLayout());

	_preserveFixedLinksOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));
	_setFixedLinks = new JButton(getMessage("glplugin.generic.setfixed.button"));
	_setUnfixedLinks = new JButton(getMessage("glplugin.generic.clearfixed.button"));
	_showFixedLinks = new JButton(getMessage("glplugin.generic.showfixed.button"));

	_preserveFixedLinksOption.setToolTipText(getMessage("glplugin.generic.enablefixedlinks.tooltip"));
	_setFixedLinks.setToolTipText(getMessage("glplugin.generic.setfixedlinks.tooltip"));
	_setUnfixedLinks.setToolTipText(getMessage("glplugin.generic.clearfixedlinks.tooltip"));
	_showFixedLinks.setToolTipText(getMessage("glplugin.generic.showfixedlinks.tooltip"));

	Utilities.EnsureSameWidth(_setFixedLinks, _setUnfixedLinks, _showFixedLinks);

	_preserveFixedLinksOption.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) setPreserveFixedLinks(true);
		if(e.getStateChange() == ItemEvent.DESELECTED) setPreserveFixedLinks(false);
	    }});

	_setFixedLinks.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setLinksFixed(true); }
	});
	_setUnfixedLinks.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setLinksFixed(false); }
	});
	_showFixedLinks.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { showFixedLinks(); }
	});

	int k=0;
	EasyGridBagConstraints.constrain(internalPanel, _preserveFixedLinksOption, 0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _setFixedLinks,     0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _setUnfixedLinks,   0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _showFixedLinks,    0,k++,1,1);

	return panel;
    }

    /**
     * An unsupporting layout makes the result false without touching the flags; an empty selection
     * returns true with all=true, some=false.
     */
    private boolean updatePreserveFixedLinksPanel(Vector<IlvGraphLayout> selectedLayouts)
    {
	boolean allLayoutsSupportFixedLinks = true;

	_allPreserveFixedLinks = true;
	_somePreserveFixedLinks = false;

	Enumeration<IlvGraphLayout> e = selectedLayouts.elements();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    if(layout.supportsPreserveFixedLinks()) {
		if(layout.isPreserveFixedLinks()) {
		    _somePreserveFixedLinks = true;
		}
		else {
		    _allPreserveFixedLinks = false;
		}
	    }
	    else {
		allLayoutsSupportFixedLinks = false;
	    }
	}
	return allLayoutsSupportFixedLinks;
    }

    private void updateGUIPreserveFixedLinks(int numSelectedNodes, int numSelectedLinks, int numSelectedObjects)
    {
	_showFixedLinks.setEnabled(_allPreserveFixedLinks);
	_setFixedLinks.setEnabled(numSelectedLinks > 0 && _allPreserveFixedLinks);
	_setUnfixedLinks.setEnabled(numSelectedLinks > 0 && _allPreserveFixedLinks);
	_preserveFixedLinksOption.setSelected(_somePreserveFixedLinks, _allPreserveFixedLinks);
    }

    /**
     * Writes the option to every inspected layout, then refreshes the widgets from the now uniform
     * flags.
     */
    private void setPreserveFixedLinks(boolean flag)
    {
	_allPreserveFixedLinks = flag;
	_somePreserveFixedLinks = flag;
	Enumeration<IlvGraphLayout> e = getInspectedLayouts();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    layout.setPreserveFixedLinks(flag);
	}
	updateGUI();
    }

    /**
     * Only selected objects that are inspected links are changed; nodes in the same selection are
     * ignored.
     */
    private void setLinksFixed(boolean fixed)
    {
	IlvGrapher grapher = getGrapherOfCurrentView();
	IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
	while(e.hasMoreElements()) {
	    IlvGraphic obj = e.nextElement();
	    if(isInspectedLink(obj)) getLayoutOfNodeOrLink(obj).setFixed(obj, fixed);
	}
    }

    /**
     * Selection predicate: an object is picked when the model says it is a link and its layout
     * marks it fixed.
     */
    private void showFixedLinks()
    {
	showNodesOrLinks(
	    new ShowingFilter() {
		public boolean shouldShow(IlvGraphLayout layout, IlvGraphModel model, IlvGraphic obj) {
		    return model.isLink(obj) && layout.isFixed(obj);
		}},
	    "glplugin.generic.nofixedlink.message"
	    );
    }

    // -------------------------------------------------------------------------
    // "图形筛选器" 面板实现
    // -------------------------------------------------------------------------

    private IlvLayoutGraphicFilter _layoutFilter = new IlvLayoutFilter();

    /**
     * Controls of the graphic filter panel: include and exclude mark the selected objects, and
     * show selects the accepted ones.
     */
    private JThreeStateCheckBox _enableFilterOption;
    private JButton _setAccepted;
    private JButton _setRejected;
    private JButton _showAccepted;
    /**
     * All is true when every selected layout's adapter has some filter installed, and some when at
     * least one has; any non-null filter counts, not only _layoutFilter.
     */
    private boolean _allHaveLayoutGraphicFilterEnabled;
    private boolean _someHaveLayoutGraphicFilterEnabled;

    /**
     * Uses the same single-column layout and listener wiring as the fixed-node panels.
     */
    private IlvLayoutPanel createLayoutGraphicFilterPanel()
    {
	IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.generic.filter.title"),
	                                          getMessage("glplugin.generic.filter.tooltip"),
	                                          getMessage("glplugin.generic.filter.message"),
	                                          false, this)
	{
	    private static final long serialVersionUID = 7L;
	    // ---------------------------------------------------------------------
	    public boolean update(Vector<IlvGraphLayout> selectedLayouts) {
		return updateLayoutGraphicFilterPanel(selectedLayouts);
	    }
	    // ---------------------------------------------------------------------
	    public void updateGUI(int numSelNodes, int numSelLinks, int numSelObjs) {
		updateGUILayoutGraphicFilter(numSelNodes,numSelLinks,numSelObjs);
	    }
	    // ---------------------------------------------------------------------
	};

	JPanel internalPanel = panel.getInternalPanel();
	internalPanel.setLayout(new GridBagLayout());

	_enableFilterOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));
	_setAccepted = new JButton(getMessage("glplugin.generic.includefilter.button"));
	_setRejected = new JButton(getMessage("glplugin.generic.clearfilter.button"));
	_showAccepted = new JButton(getMessage("glplugin.generic.showfilter.button"));

	_enableFilterOption.setToolTipText(getMessage("glplugin.generic.enablefilter.tooltip"));
	_setAccepted.setToolTipText(getMessage("glplugin.generic.includefilter.tooltip"));
	_setRejected.setToolTipText(getMessage("glplugin.generic.clearfilter.tooltip"));
	_showAccepted.setToolTipText(getMessage("glplugin.generic.showfilter.tooltip"));

	Utilities.EnsureSameWidth(_setAccepted, _setRejected, _showAccepted);

	_enableFilterOption.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) setLayoutGraphicFilterEnabled(true);
		if(e.getStateChange() == ItemEvent.DESELECTED) setLayoutGraphicFilterEnabled(false);
	    }});

	_setAccepted.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setLayoutGraphicFilterAcceptedObjects(true); }
	});
	_setRejected.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setLayoutGraphicFilterAcceptedObjects(false); }
	});
	_showAccepted.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { showLayoutGraphicFilterAcceptedObjects(); }
	});

	int k=0;
	EasyGridBagConstraints.constrain(internalPanel, _enableFilterOption, 0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _setAccepted,        0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _setRejected,        0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _showAccepted,       0,k++,1,1);

	return panel;
    }

    /**
     * Unlike the other panels this one never reports missing support: it returns true for any
     * selection, including an empty one, so only the flags vary.
     */
    private boolean updateLayoutGraphicFilterPanel(Vector<IlvGraphLayout> selectedLayouts)
    {
	_allHaveLayoutGraphicFilterEnabled = true;
	_someHaveLayoutGraphicFilterEnabled = false;

	Enumeration<IlvGraphLayout> e = selectedLayouts.elements();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    if(useLayoutGraphicFilter(layout)) _someHaveLayoutGraphicFilterEnabled = true;
	    else _allHaveLayoutGraphicFilterEnabled = false;
	}
	return true;
    }

    /**
     * Include and exclude need at least one selected object of any kind, since they apply to nodes
     * and links alike.
     */
    private void updateGUILayoutGraphicFilter(int numSelectedNodes, int numSelectedLinks, int numSelectedObjects)
    {
	_setAccepted.setEnabled(_allHaveLayoutGraphicFilterEnabled && numSelectedObjects > 0);
	_setRejected.setEnabled(_allHaveLayoutGraphicFilterEnabled && numSelectedObjects > 0);
	_showAccepted.setEnabled(_allHaveLayoutGraphicFilterEnabled);
	_enableFilterOption.setSelected(_someHaveLayoutGraphicFilterEnabled, _allHaveLayoutGraphicFilterEnabled);
    }

    /**
     * Assumes the layout's graph model is an IlvGrapherAdapter; the cast throws ClassCastException
     * for any other model type.
     */
    private boolean useLayoutGraphicFilter(IlvGraphLayout layout)
    {
	return ((IlvGrapherAdapter)layout.getGraphModel()).getFilter()!=null;
    }

    /**
     * Installs the one shared _layoutFilter on every inspected layout's adapter, or removes the
     * filter by installing null, then refreshes the widgets.
     */
    private void setLayoutGraphicFilterEnabled(boolean flag)
    {
	IlvLayoutGraphicFilter filter = flag ? _layoutFilter : null;
	_allHaveLayoutGraphicFilterEnabled = flag;
	_someHaveLayoutGraphicFilterEnabled = flag;
	Enumeration<IlvGraphLayout> e = getInspectedLayouts();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    ((IlvGrapherAdapter)layout.getGraphModel()).setFilter(filter);
	}
	updateGUI();
    }

    /**
     * Marks each selected node or link of an inspected grapher by storing this panel set under
     * TO_BE_ACCEPTED_PROPERTY, or clears the mark with null. A graph-model event is fired only for
     * objects whose filter verdict actually changed. Each model that received such an event then
     * gets one adjustmentEnd call.
     */
    private void setLayoutGraphicFilterAcceptedObjects(boolean accepted)
    {
	IlvGrapher grapher = getGrapherOfCurrentView();
	IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
	boolean found = false;
	// Used as a set: key and value are the same model, so a model touched by several objects is
	// recorded once.
	HashMap<IlvGraphModel, IlvGraphModel> modelsThatGotEvent = new HashMap<IlvGraphModel, IlvGraphModel>();
	while(e.hasMoreElements()) {
	    IlvGraphic obj = e.nextElement();
	    IlvGraphLayout layout = getLayoutOfNodeOrLink(obj);
	    // The layout is looked up before this check but is used only after the object is known to
	    // belong to an inspected grapher.
	    if(isManagedByInspectedGrapher(obj) && layout.getGrapher().isNodeOrLink(obj)) {
		// Recording the verdict before the property change shows whether the change mattered; an
		// object already in the requested state fires nothing.
		boolean wasAccepted = _layoutFilter.accept(obj);
		obj.setProperty(IlvGenericPanelSet.TO_BE_ACCEPTED_PROPERTY,
				accepted ? this : null);
		if(wasAccepted != _layoutFilter.accept(obj)) {
		    IlvGraphModel model = layout.getGraphModel();
		    modelsThatGotEvent.put(model, model);
		    model.fireGraphModelEvent(obj, 1, true);
		}
		// Set for any eligible object, changed or not, so the no-selection message appears only
		// when nothing eligible was selected.
		found = true;
	    }
	}
	// Adjustments are ended after all events have been fired, once per distinct model.
	Iterator<IlvGraphModel> iter = modelsThatGotEvent.keySet().iterator(); 
	while(iter.hasNext()) {
	    IlvGraphModel model = iter.next();
	    model.adjustmentEnd();
	}
	if(!found) showMsgDialog(getMessage("glplugin.generic.nosel.message"));
    }

    /**
     * Selects every object, node or link, that the shared filter accepts across the inspected
     * layouts.
     */
    private void showLayoutGraphicFilterAcceptedObjects()
    {
	showNodesOrLinks(
	    new ShowingFilter() {
		public boolean shouldShow(IlvGraphLayout layout, IlvGraphModel model, IlvGraphic obj) {
		    return _layoutFilter.accept(obj);
		}},
	    "glplugin.generic.noaccept.message"
	    );
    }

    // -------------------------------------------------------------------------
    // "布局范围" 面板实现
    // -------------------------------------------------------------------------

    IlvLayoutRegionEditorPanel _layoutRegionEditorPanel;

    /**
     * The region panel's content is an IlvLayoutRegionEditorPanel rather than a grid of widgets,
     * and it has no updateGUI override.
     */
    private IlvLayoutPanel createLayoutRegionPanel(IlvLayoutPanelSet set)
    {
	IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.generic.region.title"),
	                                          getMessage("glplugin.generic.region.tooltip"),
	                                          getMessage("glplugin.generic.region.message"),
	                                          false, this)
	{
	    private static final long serialVersionUID = 7L;
	    // ---------------------------------------------------------------------
	    public boolean update(Vector<IlvGraphLayout> selectedLayouts) {
		return updateLayoutRegionPanel(selectedLayouts);
	    }
	    // ---------------------------------------------------------------------
	    protected JPanel createInternalPanel(IlvLayoutPanelSet panelSet) {
		IlvLayoutRegionEditorPanel panel = new IlvLayoutRegionEditorPanel(panelSet);
		((IlvGenericPanelSet)panelSet)._layoutRegionEditorPanel = panel;
		return panel;
	    }
	    // ---------------------------------------------------------------------
	};
	return panel;
    }

    /**
     * Forwards the selection to the region editor only when every selected layout supports a
     * layout region; otherwise the editor keeps its old content and false is returned. An empty
     * selection counts as supported.
     */
    private boolean updateLayoutRegionPanel(Vector<IlvGraphLayout> selectedLayouts)
    {
	boolean allLayoutsSupportRegion = true;
	Enumeration<IlvGraphLayout> e = selectedLayouts.elements();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    if(!layout.supportsLayoutRegion()) allLayoutsSupportRegion = false;
	}
	if(allLayoutsSupportRegion) _layoutRegionEditorPanel.update(selectedLayouts);
	return allLayoutsSupportRegion;
    }

    // -------------------------------------------------------------------------
    // "链接连接框" 面板实现
    // -------------------------------------------------------------------------

    private IlvLayoutPanel _linkConnectionBoxPanel;

    /**
     * The enable check box switches the connection-box provider for each layout, and the set
     * button writes the eight text fields to the selected nodes.
     */
    private JThreeStateCheckBox _enableLinkConnBoxOption;
    private JButton _setLinkConnBox;
    /**
     * Eight offset fields: indexes 0 to 3 are radial left, right, top and bottom, and 4 to 7 are
     * tangential in the same order, matching the rows built in createLinkConnectionBoxPanel.
     */
    private JComfortTextField[] _linkConnBoxTextFields;

    /**
     * Titled sub-panel holding the offset fields and the set button; its enabled state is also
     * read as a guard before the fields are refilled from the selection.
     */
    private JComfortPanel _linkConnSelNodesPanel;

    /**
     * Starts as all=true, some=false, the same state an empty selection produces.
     */
    private boolean _allHaveLinkConnectionBoxEnabled = true;
    private boolean _someHaveLinkConnectionBoxEnabled = false;
    /**
     * Merged offsets of the selected inspected nodes, index for index with the text fields. A
     * valid entry stays true while every node seen so far has the same value at that index.
     */
    private float[] _linkConnBoxTextData = new float[8];
    private boolean[] _linkConnBoxTextValid = new boolean[8];
    /**
     * True once at least one inspected node has been merged; it tells
     * updateInfoOnLinkConnectionBoxWhenSelect whether to copy values or compare them.
     */
    private boolean _linkConnBoxSomethingSelected = false;
    /**
     * Base explanation, plus a longer variant chosen when the selection includes one of the four
     * layout classes tested in updateLinkConnectionBoxPanel.
     */
    private String _explanation1 = getMessage("glplugin.generic.connbox.message");
    private String _explanation2 =
	getMessage("glplugin.generic.connbox.message")
	+ getMessage("glplugin.generic.connbox.add.message");

    /**
     * Created in the constructor and also registered with the extension's provider control block.
     */
    private IlvLinkConnectionBoxProvider _linkConnBoxProvider;

    /**
     * Unlike the other builders, this panel is kept in _linkConnectionBoxPanel so that the refresh
     * methods can ask whether it is the selected edition panel.
     */
    private IlvLayoutPanel createLinkConnectionBoxPanel()
    {
	_linkConnectionBoxPanel = new IlvLayoutPanel(getMessage("glplugin.generic.connbox.title"),
	                                      getMessage("glplugin.generic.connbox.tooltip"),
	                                      _explanation1,
	                                      false, 
	                                      this)
	{
	    private static final long serialVersionUID = 7L;
	    // ---------------------------------------------------------------------
	    public boolean update(Vector<IlvGraphLayout> selectedLayouts) {
		return updateLinkConnectionBoxPanel(selectedLayouts, this);
	    }
	    // ---------------------------------------------------------------------
	    public void updateGUI(int numSelNodes, int numSelLinks, int numSelObjs) {
		updateGUILinkConnectionBoxPanel(numSelNodes,numSelLinks,numSelObjs);
	    }
	    // ---------------------------------------------------------------------
	};

	JPanel internalPanel = _linkConnectionBoxPanel.getInternalPanel();
	internalPanel.setLayout(new GridBagLayout());

	_enableLinkConnBoxOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));

	// All eight fields use a decimal-number document, start at 0.0 and are eight columns wide.
	_linkConnBoxTextFields = new JComfortTextField[8];
	for(int i=0; i<8; i++) {
	    _linkConnBoxTextFields[i] = new JComfortTextField(SwingFactories.createDecimalNumberDocument(true, true),
	                                                      "0.0",
	                                                      8);
	}
	_setLinkConnBox = new JButton(getMessage("glplugin.generic.setoffsets.button"));

	JComfortPanel radialOffsetPanel = new JComfortPanel();
	JComfortPanel tangentialOffsetPanel = new JComfortPanel();

	radialOffsetPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.generic.radialoffset.border")));
	tangentialOffsetPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.generic.tangentialoffset.border")));

	radialOffsetPanel.setLayout(new GridBagLayout());
	tangentialOffsetPanel.setLayout(new GridBagLayout());

	_enableLinkConnBoxOption.setToolTipText(getMessage("glplugin.generic.enableconnbox.tooltip"));
	_setLinkConnBox.setToolTipText(getMessage("glplugin.generic.setoffsets.tooltip"));
	radialOffsetPanel.setToolTipText(getMessage("glplugin.generic.radialoffset.tooltip"));
	tangentialOffsetPanel.setToolTipText(getMessage("glplugin.generic.tangentialoffset.tooltip"));

	_enableLinkConnBoxOption.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) setLinkConnectionBoxProviderEnabled(true);
		if(e.getStateChange() == ItemEvent.DESELECTED) setLinkConnectionBoxProviderEnabled(false);
	    }});

	_setLinkConnBox.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setLinkConnectionBox(); }
	});

	String[] labeltexts = {
	    getMessage("glplugin.generic.offset.left"),
	    getMessage("glplugin.generic.offset.right"),
	    getMessage("glplugin.generic.offset.top"),
	    getMessage("glplugin.generic.offset.bottom")
	};

	// The same four labels head both bordered panels: field k goes in the radial panel and field
	// 4+k in the tangential panel, both at row k.
	int k=0;
	for(k=0; k<4; k++) {
	    EasyGridBagConstraints.constrain(radialOffsetPanel,  new JLabel(labeltexts[k]),       0,k,1,1);
	    EasyGridBagConstraints.constrain(radialOffsetPanel,  _linkConnBoxTextFields[k],       1,k,1,1);
	}
	for(k=0; k<4; k++) {
	    EasyGridBagConstraints.constrain(tangentialOffsetPanel,  new JLabel(labeltexts[k]),   0,k,1,1);
	    EasyGridBagConstraints.constrain(tangentialOffsetPanel,  _linkConnBoxTextFields[4+k], 1,k,1,1);
	}

	radialOffsetPanel.ensureBorderSize();
	tangentialOffsetPanel.ensureBorderSize();

	_linkConnSelNodesPanel = new JComfortPanel();
	_linkConnSelNodesPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.generic.selnodes.border")));
	_linkConnSelNodesPanel.setLayout(new GridBagLayout());
	k=0;
	EasyGridBagConstraints.constrain(_linkConnSelNodesPanel, radialOffsetPanel,     0,k++,1,1);
	EasyGridBagConstraints.constrain(_linkConnSelNodesPanel, tangentialOffsetPanel, 0,k++,1,1);
	EasyGridBagConstraints.constrain(_linkConnSelNodesPanel, _setLinkConnBox,       0,k++,1,1);
	_linkConnSelNodesPanel.ensureBorderSize();

	k=0;
	EasyGridBagConstraints.constrain(internalPanel, _enableLinkConnBoxOption, 0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _linkConnSelNodesPanel,   0,k++,1,1);

	return _linkConnectionBoxPanel;
    }
   
    /**
     * Aggregates whether the provider is enabled over the layouts that support connection boxes,
     * and picks the explanation. The longer text is used when any supporting layout is a bus,
     * circular, topological mesh or uniform-length-edges layout. Example: one supporting
     * IlvCircularLayout with the provider off gives all=false, some=false, _explanation2 and true.
     */
    private boolean updateLinkConnectionBoxPanel(Vector<IlvGraphLayout> selectedLayouts, IlvLayoutPanel panel)
    {
	boolean allLayoutsSupportLinkConnectionBox = true;
	boolean needAdditionalExplanation = false;

	_allHaveLinkConnectionBoxEnabled = true;
	_someHaveLinkConnectionBoxEnabled = false;

	Enumeration<IlvGraphLayout> e = selectedLayouts.elements();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    if(layout.supportsLinkConnectionBox()) {
		if(_linkConnBoxProvider.isEnabled(layout)) _someHaveLinkConnectionBoxEnabled = true;
		else _allHaveLinkConnectionBoxEnabled = false;

		if(layout instanceof IlvBusLayout ||
		   layout instanceof IlvCircularLayout ||
		   layout instanceof IlvTopologicalMeshLayout ||
		   layout instanceof IlvUniformLengthEdgesLayout) {
		    needAdditionalExplanation = true;
		}
	    }
	    else {
		allLayoutsSupportLinkConnectionBox = false;
	    }
	}

	if(needAdditionalExplanation) panel.setExplanation(_explanation2);
	else panel.setExplanation(_explanation1);

	return allLayoutsSupportLinkConnectionBox;
    }

    /**
     * The offsets sub-panel is enabled only when every selected layout has the provider on, and in
     * that case the fields are refilled from the current selection before the check box is set.
     */
    private void updateGUILinkConnectionBoxPanel(int numSelectedNodes, int numSelectedLinks, int numSelectedObjects)
    {
	_linkConnSelNodesPanel.setEnabled(_allHaveLinkConnectionBoxEnabled);
	_setLinkConnBox.setEnabled(numSelectedNodes > 0 && _allHaveLinkConnectionBoxEnabled);
	if(_allHaveLinkConnectionBoxEnabled) updateAllInfoOnLinkConnectionBox();
             
	_enableLinkConnBoxOption.setSelected(_someHaveLinkConnectionBoxEnabled, _allHaveLinkConnectionBoxEnabled);
    }

    /**
     * Turns the provider on or off for every inspected layout. When turning it on, the fields are
     * refilled before updateGUI(); that refill is skipped if the offsets sub-panel is still
     * disabled at that point.
     */
    private void setLinkConnectionBoxProviderEnabled(boolean flag)
    {
	_allHaveLinkConnectionBoxEnabled = flag;
	_someHaveLinkConnectionBoxEnabled = flag;
	Enumeration<IlvGraphLayout> e = getInspectedLayouts();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    _linkConnBoxProvider.setEnabled(layout, flag);
	}
	if(flag) updateAllInfoOnLinkConnectionBox();
	updateGUI();
    }

    /**
     * Reads the eight values from the fields, applies them to every selected inspected node, then
     * writes the same values back with null validity so each field shows a definite value. If no
     * inspected node is selected, a message is shown but the fields are still rewritten.
     */
    private void setLinkConnectionBox()
    {
	float[] data = _linkConnBoxProvider.get(_linkConnBoxTextFields);
	IlvGrapher grapher = getGrapherOfCurrentView();
	IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
	boolean found = false;
	while(e.hasMoreElements()) {
	    IlvGraphic obj = e.nextElement();
	    if(isInspectedNode(obj)) {
		_linkConnBoxProvider.setConnectionBoxData(obj, data);
		found = true;
	    }
	}
	if(!found) showMsgDialog(getMessage("glplugin.generic.nosel.message"));
	_linkConnBoxProvider.set(_linkConnBoxTextFields, data, null);
    }

    /**
     * Recomputes the merged offsets from scratch for the current selection, and does nothing while
     * the offsets sub-panel is disabled or another panel is the selected edition panel. The first
     * inspected node's values are copied, and each later node clears the valid mark at every index
     * where its value differs. Example: offsets [2,0,...] and [2,5,...] leave index 0 valid with
     * value 2 and index 1 invalid.
     */
    private void updateAllInfoOnLinkConnectionBox()
    {
	if(!_linkConnSelNodesPanel.isEnabled()) return;
	if(!_linkConnectionBoxPanel.isSelectedEditionPanel()) return;
	int i;
	// Validity is reset to all-true only here; the incremental path only narrows it.
	for(i=0; i<8; i++) _linkConnBoxTextValid[i] = true;
	IlvGrapher grapher = getGrapherOfCurrentView();
	IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
	_linkConnBoxSomethingSelected = false;
	while(e.hasMoreElements()) {
	    IlvGraphic node = e.nextElement();
	    if(!isInspectedNode(node)) continue; 
	    // ---------------------------------------------------------------------
	    float aux[] = _linkConnBoxProvider.getConnectionBoxData(node);
	    boolean someValid = false;
	    for(i=0; i<8; i++) {
		if(!_linkConnBoxSomethingSelected) {
		    _linkConnBoxTextData[i] = aux[i];
		}
		else {
		    _linkConnBoxTextValid[i] &= _linkConnBoxTextData[i] == aux[i];
		}
		if(_linkConnBoxTextValid[i]) someValid = true;
	    }
	    // ---------------------------------------------------------------------
	    _linkConnBoxSomethingSelected = true;
	    // Once no index is valid, later nodes cannot change anything because marks only go from
	    // true to false, so the scan stops early.
	    if(!someValid) break;
	}
	if(_linkConnBoxSomethingSelected) {
	    _linkConnBoxProvider.set(_linkConnBoxTextFields, _linkConnBoxTextData, _linkConnBoxTextValid);
	}
	else {
	    for(i=0; i<8; i++) _linkConnBoxTextData[i] = 0f;
	    _linkConnBoxProvider.set(_linkConnBoxTextFields, _linkConnBoxTextData, null);
	}
    }

    /**
     * Incremental form of updateAllInfoOnLinkConnectionBox for one newly selected graphic: it
     * merges that node's offsets into the current state instead of rescanning the selection. It
     * depends on _linkConnBoxSomethingSelected and on the arrays left by the previous refresh. If
     * nothing has been merged yet, the node's values become the reference and every mark is valid.
     */
    private void updateInfoOnLinkConnectionBoxWhenSelect(IlvGraphic graphic)
    {
	if(!_linkConnectionBoxPanel.isSelectedEditionPanel()) return;
	if(!_linkConnSelNodesPanel.isEnabled()) return;
	if(!isInspectedNode(graphic)) return;
	// ---------------------------------------------------------------------
	float[] aux = _linkConnBoxProvider.getConnectionBoxData(graphic);
	if(!_linkConnBoxSomethingSelected) {
	    for(int i = 0; i<8; i++) {
		_linkConnBoxTextData[i] = aux[i];
		_linkConnBoxTextValid[i] = true;
	    }
	}
	else {
	    for(int i = 0; i<8; i++) {
		_linkConnBoxTextValid[i] &= _linkConnBoxTextData[i] == aux[i];
	    }
	}
	_linkConnBoxProvider.set(_linkConnBoxTextFields, _linkConnBoxTextData, _linkConnBoxTextValid);
	// ---------------------------------------------------------------------
	_linkConnBoxSomethingSelected = true;
    }

    // -------------------------------------------------------------------------
    // "链接剪切" 面板实现
    // -------------------------------------------------------------------------

    private JThreeStateCheckBox _enableLinkClipOption;
    /**
     * Controls of the clip panel: enable installs the clip provider, clip-all makes it clip every
     * node, and the buttons in the sub-panel mark or show individual nodes.
     */
    private JThreeStateCheckBox _clipAllLinkClipOption;
    private JButton _allowLinkClip;
    private JButton _forbidLinkClip;
    private JButton _showLinkClip;

    private JComfortPanel _linkClipSelNodesPanel;

    private String _explanation3 = getMessage("glplugin.generic.clip.message");
    private String _explanation4 =
	getMessage("glplugin.generic.clip.message")
	+ getMessage("glplugin.generic.clip.add.message");

    /**
     * All is true when the link clip interface of every supporting layout is _linkClipProvider,
     * and some is true when at least one is.
     */
    private boolean _allUseLinkClipProvider;
    private boolean _someUseLinkClipProvider;

    /**
     * Counted only over layouts that use the provider; when none do, all stays true and some stays
     * false.
     */
    private boolean _allUseClipAll;
    private boolean _someUseClipAll;

    private IlvLinkClipProvider _linkClipProvider;

    /**
     * Builds two check boxes and a titled sub-panel holding three buttons of equal width.
     */
    private IlvLayoutPanel createLinkClipPanel()
    {
	IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.generic.clip.title"),
	                                          getMessage("glplugin.generic.clip.tooltip"),
	                                          _explanation3,
	                                          false,
	                                          this )
	{
	    private static final long serialVersionUID = 7L;
	    // ---------------------------------------------------------------------
	    public boolean update(Vector<IlvGraphLayout> selectedLayouts) {
		return updateLinkClipPanel(selectedLayouts, this);
	    }
	    // ---------------------------------------------------------------------
	    public void updateGUI(int numSelNodes, int numSelLinks, int numSelObjs) {
		updateGUILinkClipPanel(numSelNodes,numSelLinks,numSelObjs);
	    }
	    // ---------------------------------------------------------------------
	};

	JPanel internalPanel = panel.getInternalPanel();
	internalPanel.setLayout(new GridBagLayout());

	_enableLinkClipOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));
	_clipAllLinkClipOption = new JThreeStateCheckBox(getMessage("glplugin.generic.clipall.checkbox"));
	_allowLinkClip = new JButton(getMessage("glplugin.generic.allowclip.button"));
	_forbidLinkClip = new JButton(getMessage("glplugin.generic.forbidclip.button"));
	_showLinkClip = new JButton(getMessage("glplugin.generic.showclip.button"));

	_enableLinkClipOption.setToolTipText(getMessage("glplugin.generic.enableclip.tooltip"));
	_clipAllLinkClipOption.setToolTipText(getMessage("glplugin.generic.clipall.tooltip"));
	_allowLinkClip.setToolTipText(getMessage("glplugin.generic.allowclip.tooltip"));
	_forbidLinkClip.setToolTipText(getMessage("glplugin.generic.forbidclip.tooltip"));
	_showLinkClip.setToolTipText(getMessage("glplugin.generic.showclip.tooltip"));

	Utilities.EnsureSameWidth(_allowLinkClip, _forbidLinkClip, _showLinkClip);

	_enableLinkClipOption.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) setLinkClipEnabled(true);
		if(e.getStateChange() == ItemEvent.DESELECTED) setLinkClipEnabled(false);
	    }});

	_clipAllLinkClipOption.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) setLinkClipAllEnabled(true);
		if(e.getStateChange() == ItemEvent.DESELECTED) setLinkClipAllEnabled(false);
	    }});

	_allowLinkClip.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setLinkClipAllowed(true); }
	});
	_forbidLinkClip.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setLinkClipAllowed(false); }
	});
	_showLinkClip.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) { showLinkClipAllowed(); }
	});

	_linkClipSelNodesPanel = new JComfortPanel();
	_linkClipSelNodesPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.generic.clipsel.border")));
	_linkClipSelNodesPanel.setLayout(new GridBagLayout());

	int k=0;
	EasyGridBagConstraints.constrain(internalPanel, _enableLinkClipOption,  0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _clipAllLinkClipOption, 0,k++,1,1);
	EasyGridBagConstraints.constrain(internalPanel, _linkClipSelNodesPanel, 0,k++,1,1);
	k=0;
	EasyGridBagConstraints.constrain(_linkClipSelNodesPanel, _allowLinkClip,  0,k++,1,1);
	EasyGridBagConstraints.constrain(_linkClipSelNodesPanel, _forbidLinkClip, 0,k++,1,1);
	EasyGridBagConstraints.constrain(_linkClipSelNodesPanel, _showLinkClip,   0,k++,1,1);
	_linkClipSelNodesPanel.ensureBorderSize();

	return panel;
    }

    /**
     * Only layouts that support link clipping affect the flags; the others just make the result
     * false. The explanation rule matches the connection-box panel, using _explanation3 and
     * _explanation4.
     */
    private boolean updateLinkClipPanel(Vector<IlvGraphLayout> selectedLayouts, IlvLayoutPanel panel)
    {
	boolean allLayoutsSupportLinkClipProvider = true;
	boolean needAdditionalExplanation = false;

	_allUseLinkClipProvider = true;
	_someUseLinkClipProvider = false;

	_allUseClipAll = true;
	_someUseClipAll = false;

	Enumeration<IlvGraphLayout> e = selectedLayouts.elements();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    if(layout.supportsLinkClipping()) {
		if(layout.getLinkClipInterface() == _linkClipProvider) {
		    _someUseLinkClipProvider = true;
		    if(_linkClipProvider.needsClippingAllNodes(layout)) _someUseClipAll = true;
		    else _allUseClipAll = false;
		}
		else {
		    _allUseLinkClipProvider = false;
		}
		if(layout instanceof IlvBusLayout ||
		   layout instanceof IlvCircularLayout ||
		   layout instanceof IlvTopologicalMeshLayout ||
		   layout instanceof IlvUniformLengthEdgesLayout) {
		    needAdditionalExplanation = true;
		}
	    }
	    else {
		allLayoutsSupportLinkClipProvider = false;
	    }
	}
	if(needAdditionalExplanation) panel.setExplanation(_explanation4);
	else panel.setExplanation(_explanation3);

	return allLayoutsSupportLinkClipProvider;
    }

    private void updateGUILinkClipPanel(int numSelectedNodes, int numSelectedLinks, int numSelectedObjects)
    {
	// Per-node marking is allowed only when every layout uses the provider and none clips all
	// nodes. Example: two layouts with the provider and clip-all off give allUseClipAll=false and
	// someUseClipAll=false, so marking is allowed. An empty selection leaves allUseClipAll true,
	// so marking is not allowed.
	boolean linkClipSpecAllowed = _allUseLinkClipProvider && !_allUseClipAll && !_someUseClipAll;
    
	_enableLinkClipOption.setSelected(_someUseLinkClipProvider, _allUseLinkClipProvider);

	_clipAllLinkClipOption.setSelected(_someUseClipAll, _allUseClipAll);
	// Clip-all can be changed only when every layout already uses the provider, since
	// setLinkClipAllEnabled touches only those layouts.
	_clipAllLinkClipOption.setEnabled(_allUseLinkClipProvider);
   
	_linkClipSelNodesPanel.setEnabled(linkClipSpecAllowed);

	_allowLinkClip.setEnabled(numSelectedNodes > 0 && linkClipSpecAllowed);
	_forbidLinkClip.setEnabled(numSelectedNodes > 0 && linkClipSpecAllowed);
    }

    /**
     * Enables or disables the provider on every inspected layout. When enabling, it rebuilds the
     * clip-all flags from the layouts; when disabling, it leaves them at all=true, some=false.
     */
    private void setLinkClipEnabled(boolean flag)
    {
	_allUseClipAll = true;
	_someUseClipAll = false;
	_allUseLinkClipProvider = flag;
	_someUseLinkClipProvider = flag;
	Enumeration<IlvGraphLayout> e = getInspectedLayouts();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    _linkClipProvider.setEnabled(layout, flag);
	    if(flag) {
		if(_linkClipProvider.needsClippingAllNodes(layout)) _someUseClipAll = true;
		else _allUseClipAll = false;
	    }
	}
	updateGUI();
    }

    /**
     * Applies the clip-all choice only to inspected layouts whose clip interface is the shared
     * provider; all other layouts are left unchanged.
     */
    private void setLinkClipAllEnabled(boolean flag)
    {
	_allUseClipAll = flag;
	_someUseClipAll = flag;
	Enumeration<IlvGraphLayout> e = getInspectedLayouts();
	while(e.hasMoreElements()) {
	    IlvGraphLayout layout = e.nextElement();
	    if(layout.getLinkClipInterface() == _linkClipProvider) {
		_linkClipProvider.setNeedsClippingAllNodes(layout, flag);
	    }
	}
	updateGUI();
    }

    /**
     * Marks or unmarks each selected inspected node for clipping in the provider; other selected
     * objects are skipped.
     */
    private void setLinkClipAllowed(boolean allow)
    {
	IlvGrapher grapher = getGrapherOfCurrentView();
	IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
	while(e.hasMoreElements()) {
	    IlvGraphic obj = e.nextElement();
	    if(isInspectedNode(obj)) _linkClipProvider.setNeedsClipping(obj, allow);
	}
    }

    /**
     * Selects every node that the provider reports as needing clipping.
     */
    private void showLinkClipAllowed()
    {
	showNodesOrLinks(
	    new ShowingFilter() {
		public boolean shouldShow(IlvGraphLayout layout, IlvGraphModel model, IlvGraphic obj) {
		    return model.isNode(obj) && _linkClipProvider.needsClipping(obj);
		}},
	    "glplugin.generic.noselclip.message"
	    );
    }

    // -------------------------------------------------------------------------
    // 辅助函数
    // -------------------------------------------------------------------------

    private interface ShowingFilter {
	/**
	 * Decides, for one object of a layout's grapher, whether that object should end up selected.
	 */
	public boolean shouldShow(IlvGraphLayout layout, IlvGraphModel model, IlvGraphic obj);
    }
    
    /**
     * Replaces the current selection with the objects the filter picks from every inspected
     * layout's grapher, or shows the message for notFoundMessageKey. Selection adjusting is
     * switched on around the work and switched off in the finally block, even if a step throws.
     */
    private void showNodesOrLinks(ShowingFilter filter,
                                  String notFoundMessageKey)
    {
	IlvGrapher currentGrapher = getGrapherOfCurrentView();
	currentGrapher.setSelectionAdjusting(true);
	try {
	    // Only the current view's grapher is cleared here, while matches are selected in each
	    // layout's own grapher.
	    currentGrapher.deSelectAll(true,true);
	    Enumeration<IlvGraphLayout> e = getInspectedLayouts();
	    boolean found = false;
	    while(e.hasMoreElements()) {
		IlvGraphLayout layout = e.nextElement();
		IlvGraphModel model = layout.getGraphModel();
		IlvGrapher grapher = model.getGrapher();
		IlvGraphicEnumeration objects = grapher.getObjects();
		while(objects.hasMoreElements()) {
		    IlvGraphic obj = objects.nextElement();
		    if(filter.shouldShow(layout, model, obj)) {
			grapher.setSelected(obj, true, true);
			found = true;
		    }
		}
	    }
	    // found spans all layouts, so the message appears only when no layout contributed a match.
	    if(!found) showMsgDialog(getMessage(notFoundMessageKey));
	}
	finally {
	    currentGrapher.setSelectionAdjusting(false);
	}
    }

    // -------------------------------------------------------------------------
    // 构造函数
    // -------------------------------------------------------------------------

    public IlvGenericPanelSet(GraphLayoutExtension mainExtension, String command)
    {
	// The providers are created before any panel exists, because panels are built later in
	// update() and their methods use both providers. Both are also handed to the extension's
	// control block.
	super(mainExtension, command);
	_propertySheetPanel = new IlvLayoutPropertySheetPanel(this);
	_linkConnBoxProvider = new IlvLinkConnectionBoxProvider(this);
	_linkClipProvider = new IlvLinkClipProvider(this);
	IlvProviderControlBlock ctrlBlock= mainExtension.getProviderControlBlock();
	ctrlBlock.setLinkConnectionBoxProvider(_linkConnBoxProvider);
	ctrlBlock.setLinkClipProvider(_linkClipProvider);
    }

    /**
     * 更新面板, 设置应用到属性属性表的参数
     */
    public boolean update()
    {
	// Panels are built on the first update. The property sheet is limited to common parameters
	// when the selected graphers have no reference layout description.
	if(_panels == null) _panels = createPanels();
	getPropertySheetPanel().setCommonGraphLayoutParametersOnly(getReferenceLayoutDescriptionOfSelectedGraphers() == null);
	return super.update();
    }

    protected IlvLayoutPanel[] createPanels()
    {
	// Array order sets panel order: index 0 is the property sheet and index 5 the
	// connected-components panel, which is also kept in a field for propertyChange.
	IlvLayoutPanel[] panels = new IlvLayoutPanel[8];
	_connectedComponentPanel = new IlvConnectedComponentsPropertiesPanel(this);
	panels[0] = _propertySheetPanel;
	panels[1] = createPreserveFixedNodesPanel();
	panels[2] = createPreserveFixedLinksPanel();
	panels[3] = createLayoutGraphicFilterPanel();
	panels[4] = createLayoutRegionPanel(this);
	panels[5] = _connectedComponentPanel;
	panels[6] = createLinkConnectionBoxPanel();
	panels[7] = createLinkClipPanel();
	return panels;
    }

    /**
     * 分配面板
     */
    public static void Alloc(GraphLayoutExtension mainExtension, String command)
    {
	// Creates and registers a panel set only once per command name.
	if(!IsLayoutPanelSetAllocated(mainExtension, command)) {
	    mainExtension.getLayoutInspector().addLayoutPanelSet(command,
								 new IlvGenericPanelSet(mainExtension, command)
								);
	}
    }

    public IlvLayoutPropertySheetPanel getPropertySheetPanel()
    {
	return _propertySheetPanel;
    }

    public void updateAllInfo()
    {
	// The connection-box fields are refreshed before the superclass refresh runs.
	updateAllInfoOnLinkConnectionBox();
	super.updateAllInfo();
    }

    public void updateWhenSelect(IlvGraphic graphic)
    {
	updateInfoOnLinkConnectionBoxWhenSelect(graphic);
	super.updateWhenSelect(graphic);
    }

    protected void propertyChange(String propertyName)
    {
	// Refreshes the connected-components panel when this property changes. The null check covers
	// calls made before the panels exist, and a null vector is passed to its update.
	if(propertyName.equals("layoutOfConnectedComponentsEnabled")) {
	    if(_connectedComponentPanel != null) {
		_connectedComponentPanel.update((Vector)null);
	    }
	}
    }

    /**
     * Property key that the include and exclude buttons set on graphics; the stored value is the
     * owning panel set, or null to clear the mark.
     */
    static final String TO_BE_ACCEPTED_PROPERTY = "_Composer_toBeAcceptedProperty";
}
