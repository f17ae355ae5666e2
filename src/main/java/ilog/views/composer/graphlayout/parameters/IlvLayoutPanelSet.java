/*
 * Groups the parameter panels shown for one inspector command and keeps them in step with the
 * selected layouts and the grapher's selection. update() builds the panels lazily through
 * createPanels() and keeps as active only those whose update accepts the selected layouts. Later
 * refreshes (updateAllInfo, updateWhenSelect, updateGUI) reach only active panels that are the
 * current top tab, plus any registered mixed selection panels. selectionChanged keeps running
 * counts of selected objects, nodes and links, and recounts from the grapher whenever they are
 * marked stale. updateAllInfo, updateWhenSelect and updateGUI read _activePanels, so update() must
 * have filled it first.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutPerformer;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;
import ilog.views.composer.graphlayout.LayoutDescription;
import ilog.views.composer.graphlayout.LayoutDescriptionSet;
import ilog.views.composer.graphlayout.LayoutInspectorView;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.util.psheet.IlvPropertyChangeEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for implementing a set of GUI panels that appear in the general
 * parameters property sheet.
 */
public abstract class IlvLayoutPanelSet implements PropertyChangeListener {

    protected  GraphLayoutExtension _mainExtension;
    /**
     * Built once by createPanels() on the first call to update() and reused afterwards.
     */
    protected IlvLayoutPanel[] _panels;
    /**
     * The panels that accepted the selected layouts on the last successful update(); left as it
     * was when update() finds no accepting panel.
     */
    protected IlvLayoutPanel[] _activePanels;
    /**
     * True while this set holds the tab shown in the inspector; changing it marks the selection
     * counts stale.
     */
    private boolean _containsCurrentTopOfPane = false;
    /**
     * Set when deselections arrive during an adjusting sequence, so that the single updateAllInfo
     * call is deferred to the adjustment end.
     */
    private boolean _pendingUnselections = false;

    /**
     * Selection counts, adjusted one object at a time by updateWhenSelect/updateWhenDeselect or
     * recomputed by recalcSelectedObjectNumbers.
     */
    protected int _numSelectedNodes = 0;
    protected int _numSelectedLinks = 0;
    protected int _numSelectedObjects = 0;
    /**
     * When false, the next updateGUI recounts from the grapher; cleared by activate, deactivate, a
     * change of selected edition set, or any count dropping below zero.
     */
    private boolean _numSelectedUpToDate;
    /**
     * Created on the first registration; null means no mixed selection panel has been registered.
     */
    private Vector<Entry> _mixedSelectionPanels = null;
    

    /**
     * Only logs and keeps the extension; no panel exists until update() runs.
     */
    public IlvLayoutPanelSet(GraphLayoutExtension mainExtension,
                             String command) {
        mainExtension.logDebug("Create IlvLayoutPanelSet for {0}", command);
        _mainExtension = mainExtension;
    }

    /**
     * Updates all the panels in the set .
     * @return <code>true</code> if some of the panels are applicable to
     *         the current selection, <code>false</code> if they are not.
     */
    public boolean update() {
        // Lazy creation, so createPanels() runs at most once per set unless it returns null.
        if (_panels == null) {
            _panels = createPanels();
        }

        Vector<IlvLayoutPanel> activePanels = new Vector<>();
        // Null when the extension has no current view, in which case update() returns false.
        Vector<IlvGraphLayout> selectedLayouts = getSelectedLayouts();
        if (_panels != null && selectedLayouts != null) {

            // Mixed selection panels are refreshed with the same layouts, but they take no part in
            // choosing the active panels.
            if (_mixedSelectionPanels != null) {
                Enumeration<Entry> e = _mixedSelectionPanels.elements();
                while (e.hasMoreElements()) {
                    Entry v = e.nextElement();
                    v.panel.update(selectedLayouts);
                }
            }
            
            // Order is kept: with three panels where the second rejects the layouts, _activePanels
            // becomes the first and third.
            for (int i = 0; i < _panels.length; i++) {
                if (_panels[i].update(selectedLayouts))
                    activePanels.addElement(_panels[i]);
            }

            // Returning here leaves _activePanels holding the previous result.
            if (activePanels.size() == 0) {
                return false;
            }

            _activePanels = new IlvLayoutPanel[activePanels.size()];
            for (int i = 0; i < _activePanels.length; i++) {
                _activePanels[i] = activePanels.elementAt(i);
            }
            return true;
        }
        return false;
    }

    /**
     * Creates a set of panels to display in the property sheet.
     * @return The set of panels.
     */
    protected abstract IlvLayoutPanel[] createPanels();

    protected Vector<IlvGraphLayout> getSelectedLayouts() {
        GraphLayoutViewExtension v = _mainExtension.getCurrentViewExtension();
        if (v == null) {
            return null;
        }
        return v.getSelectedLayouts();
    }

    /**
     * Registers this set on the property sheet so edited properties reach propertyChange;
     * deactivate must undo it.
     */
    public void activate() {
        getPropertySheetPanel().addTargetPropertyChangeListener(this);
        _numSelectedUpToDate = false;
    }

    public void deactivate() {
        getPropertySheetPanel().removeTargetPropertyChangeListener(this);
        _numSelectedUpToDate = false;
    }

    public GraphLayoutViewExtension getCurrentViewExtension() {
        return _mainExtension.getCurrentViewExtension();
    }

    /**
     * Retrieves the panels currently displayed.
     * @return The array of panels.
     */
    public IlvLayoutPanel[] getActivePanels() {
        return _activePanels;
    }

    protected LayoutDescription getReferenceLayoutDescriptionOfSelectedGraphers() {
        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
        if (view != null) {
            return view.getReferenceLayoutDescriptionOfSelectedGraphers();
        }
        return null;
    }

    protected IlvGrapher getGrapherOfCurrentView() {
        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
        if (view != null) {
            return view.getGrapher();

        }
        return null;
    }

    /**
     * Only a grapher qualifies; when individual sublayouts are allowed it must also be selected in
     * the view, otherwise any grapher counts as long as a view exists.
     */
    protected boolean isInspectedGrapher(Object grapher) {
        if (!(grapher instanceof IlvGrapher)) {
            return false;
        }

        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();

        if (view != null) {
            if (_mainExtension.isIndividualSublayoutLayoutAllowed()) {
                return view.isSelectedGrapher(grapher);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * An object is inspected through the grapher that holds it, so objects outside a grapher never
     * qualify.
     */
    protected boolean isManagedByInspectedGrapher(IlvGraphic obj) {
        return isInspectedGrapher(obj.getGraphicBag());
    }

    /**
     * Null for objects not held by a grapher; otherwise the layout of that grapher's current
     * layout description.
     */
    protected IlvGraphLayout getLayoutOfNodeOrLink(IlvGraphic obj) {
        IlvGraphicBag bag = obj.getGraphicBag();
        if (!(bag instanceof IlvGrapher)) {
            return null;
        }
        LayoutDescription d = _mainExtension.getCurrentLayoutDescription((IlvGrapher)bag);
        return d.getGraphLayout();
    }
    
    protected LayoutDescriptionSet getLayoutDescriptionSetOfGrapher(IlvGrapher grapher) {
        return _mainExtension.getLayoutDescriptionSet(grapher);
    }

    protected LayoutDescriptionSet getLayoutDescriptionSetOfNodeOrLink(IlvGraphic obj) {
        IlvGraphicBag bag = obj.getGraphicBag();
        if (!(bag instanceof IlvGrapher)) {
            return null;
        }
        return _mainExtension.getLayoutDescriptionSet((IlvGrapher)bag);
    }

    /**
     * A node must both belong to an inspected grapher and be reported as a node by its layout's
     * graph model.
     */
    protected boolean isInspectedNode(IlvGraphic obj) {


        if (!isManagedByInspectedGrapher(obj)) {
            return false;
        }
        IlvGraphLayout layout = getLayoutOfNodeOrLink(obj);
        return (layout != null) ? layout.getGraphModel().isNode(obj)
        : false;
    }

    protected boolean isInspectedLink(IlvGraphic obj) {
        if (!isManagedByInspectedGrapher(obj)) {
            return false;
        }

        return getLayoutOfNodeOrLink(obj).getGraphModel().isLink(obj);
    }

    protected Enumeration<IlvGraphLayout> getInspectedLayouts() {
        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();

        if (view != null) {
            return view.getInspectedLayouts();
        }

        // An empty enumeration instead of null, so callers such as getFirstInspectedLayout can
        // iterate without a check.
        return new Enumeration<IlvGraphLayout>() {
                    @Override
                    public boolean hasMoreElements() {
                        return false;
                    }
                    @Override
                    public IlvGraphLayout nextElement() {
                        return null;
                    }
            };

    }

    protected IlvGraphLayout getFirstInspectedLayout() {
        Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        if (e.hasMoreElements()) {
            return e.nextElement();
        }
        return null;
    }

    protected int getNumberOfInspectedLayouts() {
        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
        if (view != null)  {
            return view.getNumberOfInspectedLayouts();

        }
        return 0;
    }

    /**
     * Retrieves the node which should be inspected when using a given command.
     * The method ensures that there is only one node of interest in the selection.
     * @return The node being inspected, or <code>null</code>.
     */
    protected final IlvGraphic getSelectedNode() {
        // Accepts exactly one selected object that is an inspected node; two selected objects give
        // the single-selection message, a lone link the no-link message, and an empty selection
        // the select-a-node message, each returning null.
        IlvGrapher grapher = getGrapherOfCurrentView();

        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);

        if (selObjects != null && selObjects.hasMoreElements()) {
            IlvGraphic node = selObjects.nextElement();
            if (selObjects.hasMoreElements()) {
                showMsgDialog(getMessage("glplugin.generic.selsingle.message"));
                return null;
            } else if (isInspectedLink(node)) {
                showMsgDialog(getMessage("glplugin.generic.selnolink.message"));
                return null;
            } else if (!isInspectedNode(node)) {
                showMsgDialog(getMessage("glplugin.generic.selgraphernode.message"));
                return null;
            }
            return node;
        } else {
            showMsgDialog(getMessage("glplugin.generic.selnode.message"));
        }

        return null;
    }

    public IlvLayoutPropertySheetPanel getPropertySheetPanel() {
        return _mainExtension.getLayoutInspector().getPropertySheetPanel();
    }


    /**
     * True only when the inspector exists and already holds a panel set for the command.
     */
    protected static boolean IsLayoutPanelSetAllocated(GraphLayoutExtension mainExtension, String command) {
        LayoutInspectorView inspector = mainExtension.getLayoutInspector();
        if (inspector != null) {
            IlvLayoutPanelSet set = inspector.getLayoutPanelSet(command);
            if (set != null)
                return true;
        }
        return false;
    }

    final void notifyExpertMode(boolean flag) {
        _mainExtension.getLayoutInspector().setExpertModeOn(flag);
    }

    public void setExpertModeOn(boolean flag) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only IlvPropertyChangeEvent carries the property key; plain PropertyChangeEvents are
        // ignored.
        if (evt instanceof IlvPropertyChangeEvent) {
            propertyChange(((IlvPropertyChangeEvent)evt).getPropertyKey());
        }
    }

    /**
     * A mixed selection panel bound to the property takes the change and ends the handling, so the
     * autoLayout branch below is reached only when no such panel claims that key.
     */
    protected void propertyChange(String propertyName) {
        if (_mixedSelectionPanels != null) {
            Enumeration<Entry> e = _mixedSelectionPanels.elements();
            while (e.hasMoreElements()) {
                Entry v = e.nextElement();
                if (propertyName.equals(v.propertyName)) {
                    v.panel.updateAll();
                    return;
                }
            }
        }

        // A change of the autoLayout property is forwarded to the current layout performer, if
        // any.
        if (propertyName.equals("autoLayout")) {
            if (_mainExtension != null) {
                GraphLayoutPerformer performer = _mainExtension.getCurrentGraphLayoutPerformer();
                if (performer != null) {
                    performer.autoLayoutChanged();
                }
            }
        }
    }

    //#region ===================================== INFORMATION UPDATE METHODS =================================

    public void setSelectedEditionPanelSet(boolean flag) {
        // The counts are marked stale only on a real change of state, not on a repeated call with
        // the same flag.
        if (_containsCurrentTopOfPane != flag) {
            _numSelectedUpToDate = false;
        }
        _containsCurrentTopOfPane = flag;
    }

    public boolean isSelectedEditionPanelSet() {
        return _containsCurrentTopOfPane;
    }

    void makeSelectedEditionPanelSet() {
        _mainExtension.getLayoutInspector().setSelectedEditionPanelSet(this);
    }

    /**
     * Mixed selection panels are always refreshed, but active panels only if they are the current
     * top tab; updateGUI then redraws with the counts.
     */
    public void updateAllInfo() {
        if (_mixedSelectionPanels != null) {
            Enumeration<Entry> e = _mixedSelectionPanels.elements();
            while (e.hasMoreElements()) {
                e.nextElement().panel.updateAllInfo();
            }
        }


        for (int i = 0; i < _activePanels.length; i++) {
            if (_activePanels[i].isSelectedEditionPanel())
                _activePanels[i].updateAllInfo();
        }
        updateGUI();
    }

    /**
     * Unlike the incremental updates, every selected object raises the object count here,
     * whichever grapher holds it.
     */
    private void recalcSelectedObjectNumbers() {
        _numSelectedNodes = 0;
        _numSelectedLinks = 0;
        _numSelectedObjects = 0;

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);

        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            _numSelectedObjects++;
            if (isInspectedNode(obj)) {
                _numSelectedNodes++;
            }
            if (isInspectedLink(obj)) {
                _numSelectedLinks++;
            }
        }
        // Counts are now trusted until something marks them stale again.
        _numSelectedUpToDate = true;
    }

    /**
     * Updates all the panels in the set when a new graphic is selected.
     */
    public void updateWhenSelect(IlvGraphic graphic) {

        if (_mixedSelectionPanels != null) {
            Enumeration<Entry> e = _mixedSelectionPanels.elements();
            while (e.hasMoreElements()) {
                e.nextElement().panel.updateWhenSelect(graphic);
            }
        }

        for (int i = 0; i < _activePanels.length; i++) {
            if (_activePanels[i].isSelectedEditionPanel())
                _activePanels[i].updateWhenSelect(graphic);
        }


        // Incremental counting avoids a full recount for each selected graphic.
        if (isManagedByInspectedGrapher(graphic)) {
            _numSelectedObjects++;
        }
        if (isInspectedNode(graphic)) {
            _numSelectedNodes++;
        }
        if (isInspectedLink(graphic)) {
            _numSelectedLinks++;
        }
    }

    /**
     * Updates the numbers of selected objects when a graphic is deselected.
     */
    public void updateWhenDeselect(IlvGraphic graphic) {
        if (isManagedByInspectedGrapher(graphic)) {
            _numSelectedObjects--;
        }
        if (isInspectedNode(graphic)) {
            _numSelectedNodes--;
        }
        if (isInspectedLink(graphic)) {
            _numSelectedLinks--;
        }
        // A negative count shows the running totals have drifted, for example when an object is
        // deselected that was never counted; the next updateGUI then recounts from the grapher.
        if ((_numSelectedObjects < 0) || (_numSelectedNodes < 0) || (_numSelectedLinks < 0)) {
            _numSelectedUpToDate = false;
        }
    }

    /**
     * Updates the GUI of the selected panels, or deactivates the layout
     * inspector if graph layout is not allowed.
     */
    public final void updateGUI() {
        // When layout is not allowed the whole inspector is deactivated and no panel is refreshed.
        if (!_mainExtension.isGraphLayoutAllowed(true, true)) {
             LayoutInspectorView inspector = _mainExtension.getLayoutInspector();
            if (inspector != null) {
                inspector.deactivate();
            }
            return;
        }
        
        // Recounting here means panels always receive counts that match the grapher after a stale
        // mark.
        if (!_numSelectedUpToDate) {
            recalcSelectedObjectNumbers();
        }

        if (_mixedSelectionPanels != null) {
            Enumeration<Entry> e = _mixedSelectionPanels.elements();
            while (e.hasMoreElements()) {
                Entry v = e.nextElement();
                // A mixed selection panel follows the visibility of the panel that contains it.
                if (v.owner.isSelectedEditionPanel()) {
                    v.panel.updateGUI();
                }
            }
        }

        // Each visible active panel receives the three counts, e.g. 2 nodes, 1 link and 3 objects.
        for (int i = 0; i < _activePanels.length; i++) {
            if (_activePanels[i].isSelectedEditionPanel()) {
                _activePanels[i].updateGUI(_numSelectedNodes, _numSelectedLinks, _numSelectedObjects);
            }
        }
    }

    /**
     * This method needs to be called for all the changed parts selection
     * of the grapher.
     * @param event selection changed event.
     */
    public void selectionChanged(ManagerSelectionChangedEvent event) {
        // During an adjusting sequence no refresh happens per object; at its end, three
        // deselections in one drag lead to a single updateAllInfo, while pure selections lead to a
        // single updateGUI.
        IlvGraphic graphic = event.getGraphic();
        if (graphic != null) {
            // type 1 is a selection, anything else a deselection
            if (event.getType() == 1) {
                updateWhenSelect(graphic);

                if (!event.isAdjusting())
                    updateGUI();

            } else {
                // A deselection needs updateAllInfo rather than updateGUI alone, because panels
                // get no per-object deselection callback.
                updateWhenDeselect(graphic);
                if (event.isAdjusting()) {
                    _pendingUnselections = true;
                } else {
                    updateAllInfo();
                }
            }
        }

        // Runs even when the event carries no graphic, so a closing event alone still triggers the
        // deferred refresh.
        if (event.isAdjustmentEnd()) {
            if (_pendingUnselections) {
                updateAllInfo();
                _pendingUnselections = false;
            } else
                updateGUI();
        }
    }

    //#endregion



    //#region ===================================== GUI Utils Methods =================================

    public void showMsgDialog(String msg) {
        _mainExtension.showMsgDialog(msg);
    }

    public void showErrorDialog(String msg) {
        _mainExtension.showErrorDialog(msg);
    }

    public int showConfirmDialog(String msg, String title, int optionType) {
        return _mainExtension.showConfirmDialog(msg, title, optionType);
    }


    /**
     * Registers a mixed selection panel owned by a panel of this set, so that
     * it is updated together with the panels of the set.
     * @param panel the mixed selection panel.
     * @param owner the panel containing the mixed selection panel.
     * @param propertyName the name of the property edited by the mixed selection panel.
     */
    public void registerMixedSelectionPanel(IlvMixedSelectionPanel panel,
                                            IlvLayoutPanel owner,
                                            String propertyName) {
        // The list is created on demand; registration order is the order in which entries are
        // later refreshed and matched.
        if (_mixedSelectionPanels == null) {
            _mixedSelectionPanels = new Vector<>();
        }
        _mixedSelectionPanels.addElement(new Entry(panel, owner, propertyName));
    }

    //#endregion

    static class Entry {
        /**
         * Pairs a mixed selection panel with its owning panel, whose top-tab state gates
         * updateGUI, and with the property key that routes propertyChange to it.
         */
        IlvMixedSelectionPanel panel;
        IlvLayoutPanel owner;
        String propertyName;
        Entry(IlvMixedSelectionPanel p,IlvLayoutPanel o, String n) {
            panel = p;
            owner = o;
            propertyName = n;
        }
    }

    // ================================== Message management ==================================
    public String getMessage(String key) {
        // All message lookups and dialogs are delegated to the main extension.
        return _mainExtension.getMessage(key);
    }

    public String getMessage(String key, String arg) {
        return _mainExtension.getMessage(key, arg);
    }

    public String getMessage(String key, String arg0, String arg1) {
        return _mainExtension.getMessage(key, arg0, arg1);
    }

    public String getMessage(String key, String arg0, String arg1, String arg2) {
        return _mainExtension.getMessage(key, arg0, arg1, arg2);
    }

    public String getMessage(String key, String arg0, String arg1, String arg2, String arg3) {
        return _mainExtension.getMessage(key, arg0, arg1, arg2, arg3);
    }
}
