/*
 * Shows, in a dockable panel, tabs of layout parameter panels for the graphers selected in the
 * current view, and keeps the dockable's title in step with that selection. update asks the
 * current view for a shared reference layout description and rebuilds the tabs from panel sets
 * looked up by command in a map filled through addLayoutPanelSet. The generic set is always shown,
 * and a layout-specific set is added when the selection has one. Each rebuild first deactivates
 * the old sets and removes their change listeners, then swaps in a new tabbed pane and activates
 * the new sets. initializeView, viewClosing and the docking listener drive the activate,
 * deactivate and update calls.
 */
package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.appframe.swing.docking.DockingEvent;
import ilog.views.appframe.swing.docking.DockingListener;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPanel;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPropertySheetPanel;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTabbedPane;

/**
 * A view used to display the parameters of the current layout for the
 * selected grapher.
 */
public class LayoutInspectorView
    extends IlvPanelView
{
    /*
     * Self registration params
     */

    private static final long serialVersionUID = 7L;

    /**
     * Key under which this view is registered with the extension and the docking area; it also
     * identifies the dockable for visibility checks and the title property.
     */
    private static final String MY_NAME = "GraphLayoutInspector";

    /** My docking area command */
    private static final String MY_COMMAND =
            "GraphLayout.InspectParameters";

    /*
     * Layout panel sets
     */
    static final String GENERIC_LAYOUT = "__IlvGraphLayout";
    /**
     * Maps a layout command to its panel set; a later addLayoutPanelSet with the same command
     * replaces the earlier set.
     */
    private HashMap<String, IlvLayoutPanelSet> _layoutPanelSets =
            new HashMap<String, IlvLayoutPanelSet>();

    /**
     * Generic set currently shown; null after deactivateCurrentLayoutPanelSets or when no set is
     * registered under GENERIC_LAYOUT.
     */
    private IlvLayoutPanelSet _layoutPanelSet1;
    /**
     * Layout-specific set currently shown; null when the rebuild used GENERIC_LAYOUT.
     */
    private IlvLayoutPanelSet _layoutPanelSet2;
    /**
     * Last property sheet panel met among the active panels of a rebuilt set; it is not cleared on
     * deactivation, so it can outlive the tabs that held it.
     */
    private IlvLayoutPropertySheetPanel _propertySheetPanel;

    /**
     * Static and reassigned by each constructed view; used as the title when there is no view or
     * no selected layout.
     */
    static String DEFAULT_TITLE;

    private GraphLayoutExtension _mainExtension;
    private IlvDockingArea _dockingArea;
    private IlvManagerDocument _document;
    /**
     * Replaced by a new instance on every updateLayoutEditionPanels, so code must read the field
     * again rather than keep a reference.
     */
    private JTabbedPane _tabbedPane;

    /**
     * Creates it.
     */
    public LayoutInspectorView(GraphLayoutExtension mainExtension) {
        mainExtension.logDebug("Create LayoutInspectorView");
        _mainExtension = mainExtension;
        setLayout(new BorderLayout());
        _dockingArea = _mainExtension.getDockingArea();
        // Registers the view and makes it a dockable whose visibility is toggled by the MY_COMMAND
        // action.
        _mainExtension.registerStaticView(MY_NAME, this);
        _dockingArea.setDockableComponent(MY_NAME, this);
        _dockingArea.setDockableVisibilityAction(MY_NAME, MY_COMMAND);
        DEFAULT_TITLE =
            _mainExtension.getMessage("glplugin.inspector.title");
        _tabbedPane = SwingFactories.createTabbedPane();
        add(_tabbedPane, BorderLayout.CENTER);
        // Refreshes without forcing, so the tabs are rebuilt only if the dockable is visible; only
        // events with ID 103 for this dockable are handled.
        _dockingArea.addDockingListener(new DockingListener() {

                public void dockingEventReceived(DockingEvent event) {
                    if (event.getID() == 103 &&
                        event.getDockableName().equals(MY_NAME)) {
                        update(false);
                    }
                }
            });

    }

    /**
     * Only the tabbed pane is enabled or disabled; the null check covers a call made before the
     * field is assigned.
     */
    public void setEnabled(boolean enable) {
        if (_tabbedPane != null)
            _tabbedPane.setEnabled(enable);
    }

    /**
     * No command is handled by this view, so both action queries return false.
     */
    public boolean isProcessingAction(String cmd) {
        return false;
    }

    public boolean updateAction(Action action) {
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        _mainExtension.logDebug("LayoutInspectorView actionPerformed {0}",
                                e.getActionCommand());
    }

    public void receiveMessage(MessageEvent event) {
    }

    /**
     * Passing null deactivates the view only if a document was set; with no document set nothing
     * changes.
     */
    public void viewClosing() {
        initializeView(null);
        _mainExtension.logDebug("LayoutInspectorView viewClosing");
    }

    /**
     * Deactivates unconditionally, even if viewClosing already did so.
     */
    public void viewClosed() {
        _mainExtension.logDebug("LayoutInspectorView viewClosed");
        deactivate();
    }

    public void initializeView(IlvDocument document) {
        _mainExtension.logDebug("LayoutInspectorView " + "initializeView");
        // The same document again is a no-op, so repeated calls do not rebuild the tabs; a
        // non-null document must be an IlvManagerDocument or the cast fails.
        if (document != _document) {
            _document = (IlvManagerDocument) document;
            if (_document == null) {
                deactivate();
            } else {
                activate();
            }
        }
    }

    /**
     * Forces the whole view update, if the view is visible or force is
     * true.
     */
    public void update(boolean force) {
        GraphLayoutViewExtension view =
                _mainExtension.getCurrentViewExtension();
        LayoutDescription referenceDescription = null;
        _mainExtension.logDebug("LayoutInspectorView.update (isVisible = " +
            _dockingArea.isDockableVisible(MY_NAME) + " force = " + force +
                            " view = " + view + ")");
        // When hidden and not forced, or with no current view, nothing is rebuilt, but the title
        // is still set below.
        if ((_dockingArea.isDockableVisible(MY_NAME) || force) &&
            view != null) {
            // This path returns before the title is set, so the title stays the default set by
            // deactivate.
            if (!_mainExtension.isGraphLayoutAllowed(true, true)) {
                deactivate();
                return;
            } else {
                if (!_tabbedPane.isVisible())
                    _tabbedPane.setVisible(true);
                // The component is looked up again after the rebuild; the old selection is kept
                // only if the same panel is added to the new pane.
                Component selComponent = _tabbedPane.getSelectedComponent();
                // clear the selection before rebuilding the tabs
                try {
                    _tabbedPane.setSelectedIndex(-1);
                } catch (ArrayIndexOutOfBoundsException ex) {
                }
                referenceDescription =
                        view.getReferenceLayoutDescriptionOfSelectedGraphers();
                // With no shared reference description only the generic set is shown.
                if (referenceDescription == null) {
                    updateLayoutEditionPanels(GENERIC_LAYOUT);
                } else {
                    updateLayoutEditionPanels(referenceDescription.getCommand());
                }
                // Falls back to the first tab; with zero tabs setSelectedIndex(0) throws and the
                // exception is caught.
                int index = _tabbedPane.indexOfComponent(selComponent);
                try {
                    if (index >= 0)
                        _tabbedPane.setSelectedComponent(selComponent);
                    else
                        _tabbedPane.setSelectedIndex(0);
                } catch (IndexOutOfBoundsException ex) {
                    // the tab count may be 0 at this point
                }
                int selIndex = _tabbedPane.getSelectedIndex();
                if (selIndex >= 0 &&
                    !_tabbedPane.getComponentAt(selIndex).isVisible())
                    _tabbedPane.getComponentAt(selIndex).setVisible(true);
                // The selected tab is activated unless it is already the selected edition panel;
                // every tab must be an IlvLayoutPanel for the cast.
                if (_tabbedPane.getTabCount() > 0 && selIndex >= 0) {
                    IlvLayoutPanel selPanel =
                            (IlvLayoutPanel) _tabbedPane.getComponentAt(selIndex);
                    if (!selPanel.isSelectedEditionPanel())
                        selPanel.activate();
                }
            }
        }
        setTitle(view, referenceDescription);
    }

    /**
     * Chooses the title: default when there is no view, a multi-selection title when there is no
     * reference description, a top-layout title when sublayouts cannot be edited one by one, and
     * otherwise a title based on the selected layouts. For example, one layout whose grapher is
     * named A gives the subgraph title with the long name and A between the bracket messages; an
     * unnamed grapher gives an empty graph name.
     */
    private void setTitle(GraphLayoutViewExtension view,
                          LayoutDescription referenceDescription) {
        String title = "";
        GraphLayoutExtension m = _mainExtension;
        if (view == null)
            title = DEFAULT_TITLE;
        else if (referenceDescription == null)
            title = m.getMessage("glplugin.inspector.multiselect.title");
        else if (m.isIndividualSublayoutLayoutAllowed()) {
            Vector<IlvGraphLayout> selLayouts = view.getSelectedLayouts();
            if (selLayouts == null || selLayouts.size() == 0)
                title = DEFAULT_TITLE;
            else {
                String layoutName = referenceDescription.getLongName();
                if (selLayouts.size() == 1) {
                    IlvGrapher grapher =
                            selLayouts.firstElement().getGrapher();
                    // An identity match with the view's grapher selects the top-graph title.
                    if (grapher == view.getGrapher())
                        title =
                                m.getMessage("glplugin.inspector.topgraph.title",
                                             layoutName);
                    else {
                        String graphName = grapher.getName();
                        if (graphName != null && graphName.length() > 0)
                            graphName =
                                    m.getMessage("glplugin.general.openbracket") +
                                    graphName +
                                    m.getMessage("glplugin.general.closebracket");
                        else
                            graphName = "";
                        title =
                                m.getMessage("glplugin.inspector.subgraph.title",
                                             layoutName, graphName);
                    }
                } else {
                    title =
                            m.getMessage("glplugin.inspector.subgraphs.title",
                                         layoutName);
                }
            }
        } else {
            String layoutName = referenceDescription.getLongName();
            title =
                    m.getMessage("glplugin.inspector.toplayout.title", layoutName);
        }
        setTitle(title);
    }

    private void setTitle(final String title) {
        // The title is stored as a dockable property, so the docking area shows it.
        _dockingArea.setDockableProperty(MY_NAME, "title", title);
    }

    /**
     * Activates it.
     */
    public void activate() {
        // The tabs are rebuilt before the pane is shown; if the dockable is hidden, only the title
        // changes.
        update(false);
        activateView();
    }

    /**
     * Deactivates it.
     */
    public void deactivate() {
        // Runs while the current pane still holds the panels, so their change listeners are
        // removed before the panel sets are released.
        deactivateCurrentLayoutPanelSets();
        setTitle(DEFAULT_TITLE);
        deactivateView();
    }

    /*
     * Display activation part
     */
    private void activateView() {
        if (_tabbedPane != null && !_tabbedPane.isVisible()) {
            _tabbedPane.setVisible(true);
        }
    }

    private void deactivateView() {
        if (_tabbedPane != null && _tabbedPane.isVisible()) {
            _tabbedPane.setVisible(false);
        }
        // Clears the Document property along with hiding the tabs.
        this.setProperty("Document", null);
    }

    /*
     * Layout panel sets part
     */
    public void addLayoutPanelSet(String command, IlvLayoutPanelSet panelSet) {
        _layoutPanelSets.put(command, panelSet);
    }

    public IlvLayoutPanelSet getLayoutPanelSet(String command) {
        return _layoutPanelSets.get(command);
    }

    /**
     * Deactivates first so listeners leave the old pane before it is discarded. The lock is taken
     * on the old pane object, and the new pane is created inside it. Generic tabs are added before
     * specific ones, so they come first.
     */
    private void updateLayoutEditionPanels(String command) {
        deactivateCurrentLayoutPanelSets();
        synchronized (_tabbedPane) {
            remove(_tabbedPane);
            try {
                _tabbedPane.removeAll();
            } catch (ArrayIndexOutOfBoundsException ex) {

            }
            _tabbedPane = SwingFactories.createTabbedPane();
            add(_tabbedPane, BorderLayout.CENTER);
            _layoutPanelSet1 = getUpdatedLayoutPanelSet(GENERIC_LAYOUT);
            if (!command.equals(GENERIC_LAYOUT))
                _layoutPanelSet2 = getUpdatedLayoutPanelSet(command);
            else {
                _layoutPanelSet2 = null;
            }
        }
        activateCurrentLayoutPanelSets();
    }

    /**
     * Tabs are added only when the set exists and its update returns true; the set is returned
     * even if update fails, so it becomes current without any tabs.
     */
    private IlvLayoutPanelSet getUpdatedLayoutPanelSet(String command) {
        IlvLayoutPanelSet panelSet = getLayoutPanelSet(command);
        if (panelSet == null) {
            _mainExtension.logDebug("Missing panel set for {0}", command);
        }
        if (panelSet != null && panelSet.update()) {
            IlvLayoutPanel[] panels = panelSet.getActivePanels();
            for (int i = 0; i < panels.length; i++) {
                // When several panels qualify, the last one wins.
                if (panels[i] instanceof IlvLayoutPropertySheetPanel) {
                    _propertySheetPanel =
                            (IlvLayoutPropertySheetPanel) panels[i];
                }
                try {
                    _tabbedPane.addTab(panels[i].getTitle(), null, panels[i],
                                       panels[i].getTooltip());
                } catch (ArrayIndexOutOfBoundsException ex) {

                    _mainExtension.logDebug("Panel " + i + " " +
                        panels[i].getTitle() + " " + _tabbedPane.getTabCount());
                    ex.printStackTrace();
                }

            }
        }
        return panelSet;
    }

    /** Should be called to select the current set of panels used for features
     * edition (general or specific layout) */
    public void setSelectedEditionPanelSet(IlvLayoutPanelSet set) {
        // Identity comparison, so passing null or a set that is not current marks both sets as not
        // selected.
        if (_layoutPanelSet1 != null)
            _layoutPanelSet1.setSelectedEditionPanelSet(set == _layoutPanelSet1);
        if (_layoutPanelSet2 != null)
            _layoutPanelSet2.setSelectedEditionPanelSet(set == _layoutPanelSet2);
    }

    /**
     * A listener is added for each tab component, so every tab must be an IlvLayoutPanel;
     * deactivateCurrentLayoutPanelSets removes the same listeners.
     */
    private void activateCurrentLayoutPanelSets() {
        // each panel should have change listener for current panel to be able
        // to tell whether it is active or not
        for (int i = 0; i < _tabbedPane.getTabCount(); i++)
            _tabbedPane.addChangeListener((IlvLayoutPanel) _tabbedPane.getComponentAt(i));
        if (_layoutPanelSet1 != null) {
            _layoutPanelSet1.activate();
        }
        if (_layoutPanelSet2 != null) {
            _layoutPanelSet2.activate();
        }
    }

    private void deactivateCurrentLayoutPanelSets() {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++)
            _tabbedPane.removeChangeListener((IlvLayoutPanel) _tabbedPane.getComponentAt(i));
        if (_layoutPanelSet1 != null) {
            _layoutPanelSet1.deactivate();
        }
        if (_layoutPanelSet2 != null) {
            _layoutPanelSet2.deactivate();
        }
        _layoutPanelSet1 = null;
        _layoutPanelSet2 = null;
    }

    public void updateAllInfoOnCurrentLayoutPanelSets() {
        // Only a set marked as the selected edition set is refreshed; selectionChanged follows the
        // same rule.
        if (_layoutPanelSet1 != null && _layoutPanelSet1.isSelectedEditionPanelSet())
            _layoutPanelSet1.updateAllInfo();
        if (_layoutPanelSet2 != null && _layoutPanelSet2.isSelectedEditionPanelSet())
            _layoutPanelSet2.updateAllInfo();
    }

    /**
     * Applies the flag to each current set; no value is stored, so sets shown after a later
     * rebuild do not get it from here.
     */
    public void setExpertModeOn(boolean flag) {
        if (_layoutPanelSet1 != null)
            _layoutPanelSet1.setExpertModeOn(flag);
        if (_layoutPanelSet2 != null)
            _layoutPanelSet2.setExpertModeOn(flag);
    }

    public void selectionChanged(ManagerSelectionChangedEvent event) {
        if (_layoutPanelSet1 != null &&
            _layoutPanelSet1.isSelectedEditionPanelSet())
            this._layoutPanelSet1.selectionChanged(event);
        if (_layoutPanelSet2 != null &&
            _layoutPanelSet2.isSelectedEditionPanelSet())
            this._layoutPanelSet2.selectionChanged(event);
    }

    public IlvLayoutPropertySheetPanel getPropertySheetPanel() {
        return _propertySheetPanel;
    }

}
