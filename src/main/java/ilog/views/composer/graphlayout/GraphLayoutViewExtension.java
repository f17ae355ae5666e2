/*
 * Attaches one helper object to each document manager view and tracks which nested subgraphers the
 * user has picked for layout, showing them by painting their frames with a selection color.
 * Selection events only record the last clicked graphic, and a later double-click turns that
 * record into a change of the subgrapher set. The layouts to inspect and the shared reference
 * layout description are derived from that set and cached behind up-to-date flags.
 * notifySelectedLayoutDescriptionChanged clears every flag and refreshes the layout actions and
 * the inspector. Get reuses the instance stored under a view property, and activate and deactivate
 * attach and detach the listeners and highlights.
 */
package ilog.views.composer.graphlayout;

import ilog.views.IlvApplyObject;
import ilog.views.IlvDefaultManagerFrame;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerFrame;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.interactor.IlvMakeLinkInteractor;

import java.awt.Color;
import java.awt.Paint;
import java.awt.event.InputEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * An extension to a document view that handles layout specific properties of
 * a diagram.
 */
public class GraphLayoutViewExtension
    implements ManagerSelectionListener, InteractorListener
{
    /**
     * Registers the new instance on the view so that Get finds it again. It starts inactive, and
     * every cache starts stale.
     */
    public GraphLayoutViewExtension(GraphLayoutExtension mainExtension,
                             IlvJDocumentManagerView view)
    {
        mainExtension.logDebug("Create Extension for {0}", view);
        _mainExtension = mainExtension;
        _view = view;
        _view.setProperty(MY_PROPERTY, this);
        
        _grapher = Utilities.GetGrapher(view.getDocument());
        _activated = false;
        // Snapshots of the color and the sublayout setting, so that update can detect when either
        // setting has changed since the last pass.
        _prvSelSubgraphColor
            = mainExtension.getSelectedSubgraphColor();
        _prvIndividualSublayoutLayoutAllowed 
            = mainExtension.isIndividualSublayoutLayoutAllowed();

        _referenceLayoutDescriptionUpToDate = false;
        _selectedLayoutsUpToDate = false;
        _inspectedLayoutsUpToDate = false;
        
        _suppressSelectionEvents = false;
    }
    
    /**
     * Detaches listeners and clears the view property, so a later Get builds a fresh instance;
     * frame highlights are left as they are.
     */
    public void dispose()
    {
        // Must run before the fields are nulled, because removeListeners reads _grapher and _view.
        removeListeners();
        _mainExtension = null;
        if (_view != null) {
            _view.setProperty(MY_PROPERTY, null);
        }
        _view = null;
        _grapher = null;
        _lastSelectedGraphic = null;
        _lastSelectedGraphicShiftDown = null;
        _selectedGraphers = null;
        _prvSelSubgraphColor = null;
        _referenceLayoutDescription = null;
        _selectedLayouts = null;
        _inspectedLayouts = null;
    }

    /**
     * Only activated extensions are notified when the
     * selection changes and they are updated according to settings.
     */
    public void activate()
    {
        // A repeated call does nothing, so listeners are never registered twice.
        if (_activated)
            return;

        // We need to know if the current interactor supresses mouse events.
        // In this case we must supress manager selection events as well.
        // Otherwise the user would be able to select objects by a link which
        // is invalid.
        if (_view != null) {
            IlvManagerViewInteractor interactor
                = _view.getView().getInteractor();
            // The interactor may have changed while this view was inactive, because
            // interactorChanged is only heard while listeners are attached.
            _suppressSelectionEvents = interactor instanceof IlvMakeLinkInteractor;
        }
        // Listeners come first, then the settings refresh, then the highlights are repainted with
        // the current color.
        addListeners();
        update();
        showGrapherSelection();
        _activated = true;
    }
    
    /**
     * Only activated extensions are notified when the
     * selection changes and they are updated according to settings.
     */
    public void deactivate()
    {
        if (!_activated)
            return;
        removeListeners();
        // Forgets clicks from the active period, so a double-click after reactivation cannot
        // toggle a stale graphic.
        _lastSelectedGraphic = null;
        _lastSelectedGraphicShiftDown = null;
        // The map is kept, so the next activate can repaint the same subgraphers.
        hideGrapherSelection();
        _activated = false;
    }
    
    /**
     * Listens for selection through the grapher's tree selection listener and for interactor
     * switches on the view; each registration is skipped if its target is null.
     */
    private void addListeners()
    {
        if (_grapher != null) {
            _grapher.addManagerTreeSelectionListener(this);    
        }
        if (_view != null) {
            _view.getView().addInteractorListener(this);
        }
    }
    
    private void removeListeners()
    {
        if (_grapher != null) {
            _grapher.removeManagerTreeSelectionListener(this);    
        }
        if (_view != null) {
            _view.getView().removeInteractorListener(this);
        }
    }
    
    /**
     * Reacts to changed settings: a toggle of individual sublayout layout makes the performer
     * ensure layouts over the whole grapher tree and, when turned off, drops the subgrapher
     * selection. A changed color repaints the highlights, and the caches are always invalidated at
     * the end.
     */
    public void update()
    {
        final boolean sgAllowed 
            = _mainExtension.isIndividualSublayoutLayoutAllowed();
        if (_prvIndividualSublayoutLayoutAllowed != sgAllowed) {
            GraphLayoutPerformer p = _mainExtension.getCurrentGraphLayoutPerformer();
            if (p != null) {
                p.ensureCurrentLayoutRecursively(getGrapher());
            }
            if (!sgAllowed)
                unselectAllGraphers(false);
            _prvIndividualSublayoutLayoutAllowed = sgAllowed;
        }
        if (!_prvSelSubgraphColor.equals(_mainExtension.getSelectedSubgraphColor()))
            showGrapherSelection();
        notifySelectedLayoutDescriptionChanged();
    }
    
    static GraphLayoutViewExtension Get(GraphLayoutExtension ext,
                                        IlvJDocumentManagerView view)
    {
        final Object prop = view.getProperty(MY_PROPERTY);
        if (prop != null) {
            return (GraphLayoutViewExtension)prop;
        }
        return new GraphLayoutViewExtension(ext, view);
    }
    
    public IlvGrapher getGrapher()
    {
        return _grapher;
    }
    
    public IlvJDocumentManagerView getView()
    {
        return _view;
    }
    
    /**
     * With no explicit selection, this yields a one-shot iterator over the top grapher. hasNext
     * stays true until next has been called once, and remove always throws.
     */
    public Iterator<IlvGrapher> getSelectedGraphers()
    {
        if ((_selectedGraphers != null) && !_selectedGraphers.isEmpty()) {
            return _selectedGraphers.keySet().iterator();
        }else {
            return new Iterator<IlvGrapher>() {
                boolean _empty = false;
                
                public boolean hasNext() {
                    return !_empty;
                }

                public IlvGrapher next() {
                    _empty = true;
                    return getGrapher();
                }

                public void remove() {
                    throw new IllegalStateException();
                }
            };
        }
    }
    
    /**
     * Returns the cached Vector itself while it is current, so callers share one instance until
     * the next invalidation. It holds one layout per selected subgrapher, in map order, or only
     * the top grapher's layout.
     */
    public Vector<IlvGraphLayout> getSelectedLayouts()
    {
        if (_selectedLayoutsUpToDate)
            return _selectedLayouts;
        _selectedLayouts = new Vector<>();
        if (_selectedGraphers == null || _selectedGraphers.isEmpty()) {
            LayoutDescription d 
                = _mainExtension.getCurrentLayoutDescription(getGrapher());
            _selectedLayouts.addElement(d.getGraphLayout());
            _selectedLayoutsUpToDate = true;
            return _selectedLayouts;
        }
        Iterator<IlvGrapher> iter = getSelectedGraphers();
        while (iter.hasNext()) {
            IlvGrapher grapher = iter.next();
            LayoutDescription d 
                = _mainExtension.getCurrentLayoutDescription(grapher);
            _selectedLayouts.addElement(d.getGraphLayout());
        }
        _selectedLayoutsUpToDate = true;
        return _selectedLayouts;
    }
    
    /**
     * If individual sublayout layout is allowed, this is the selected layouts. Otherwise it is the
     * layout of the top grapher and of every nested grapher, each parent before its children.
     */
    public Enumeration<IlvGraphLayout> getInspectedLayouts()
    {
        if (_mainExtension.isIndividualSublayoutLayoutAllowed())
            return getSelectedLayouts().elements();
        if (_inspectedLayoutsUpToDate)
            return _inspectedLayouts.elements();
        _inspectedLayouts = new Vector<>();
        addInspectedLayoutsRecursively(_inspectedLayouts, getGrapher());
        return _inspectedLayouts.elements();
    }
    
    /**
     * Recurses depth-first through submanagers and casts each one to IlvGrapher, so every nested
     * manager must be a grapher.
     */
    private void addInspectedLayoutsRecursively(Vector<IlvGraphLayout> v,
                                                IlvGrapher grapher)
    {
        LayoutDescription d 
            = _mainExtension.getCurrentLayoutDescription(grapher);
        v.addElement(d.getGraphLayout());
        final IlvGraphicEnumeration e = grapher.getManagers();
        while (e.hasMoreElements()) {
            addInspectedLayoutsRecursively(v, (IlvGrapher)e.nextElement());
        }
    }
    
    /**
     * Counts the same elements that getInspectedLayouts would enumerate under the same setting.
     */
    public int getNumberOfInspectedLayouts()
    {
        if (_mainExtension.isIndividualSublayoutLayoutAllowed())
            return getSelectedLayouts().size();
        if (_inspectedLayoutsUpToDate)
            return _inspectedLayouts.size();
        _inspectedLayouts = new Vector<>();
        addInspectedLayoutsRecursively(_inspectedLayouts, getGrapher());
        return _inspectedLayouts.size();
    }
    
    /**
     * Returns the LayoutDescription that belongs to the selected grapher level.
     * If more than one grapher is selected and not all selected layouts
     * have same LayoutDescription, null is returned. 
     */
    public LayoutDescription getReferenceLayoutDescriptionOfSelectedGraphers()
    {
        // The flag is kept apart from the value, so a null result (mixed commands) is cached as
        // well.
        if (!_referenceLayoutDescriptionUpToDate) {
            _referenceLayoutDescription = calcReferenceLayoutDescription();
            _referenceLayoutDescriptionUpToDate = true;
        }
        return _referenceLayoutDescription;
    }
        
    /**
     * Returns the first selected grapher's description if every other one has an equal command.
     * Example: with A and B both using command X, A's description is returned; if B uses Y, the
     * result is null.
     */
    private LayoutDescription calcReferenceLayoutDescription()
    {
        if (_selectedGraphers == null || _selectedGraphers.isEmpty()) {
            return _mainExtension.getCurrentLayoutDescription(getGrapher());
        }
        Iterator<IlvGrapher> iter = getSelectedGraphers();
        LayoutDescription referenceDescription = null;
        while (iter.hasNext()) {
            IlvGrapher grapher = iter.next();
            LayoutDescription d 
                = _mainExtension.getCurrentLayoutDescription(grapher);
            if (referenceDescription == null)
                referenceDescription = d;
            else if (!referenceDescription.getCommand().equals(d.getCommand())) {
                return null;
            }
        }
        return referenceDescription;
    }
    
    /**
     * With no explicit selection, only the top grapher counts as selected. Otherwise this is a map
     * key lookup, which accepts any Object.
     */
    public boolean isSelectedGrapher(Object grapher)
    {
        if ((_selectedGraphers == null) || _selectedGraphers.isEmpty()) {
            return grapher == getGrapher();
        }
        return _selectedGraphers.get(grapher) != null;
    }
    
    /**
     * A graphic counts when the bag that directly holds it is a selected grapher.
     */
    public boolean isManagedBySelectedGrapher(IlvGraphic graphic)
    {
        return isSelectedGrapher(graphic.getGraphicBag());
    }
    
    /**
     * For events of type 1, the graphic is remembered for both plain and shift double-clicks. For
     * other types, the plain record is dropped, and the shift record survives only if the event
     * concerns that same graphic. Either way, the event is forwarded to the inspector.
     */
    public void selectionChanged(ManagerSelectionChangedEvent evt)
    {
        // While a link is being drawn, clicks on objects must not feed the subgrapher selection or
        // the inspector.
        if (_suppressSelectionEvents) {
            return;
        }
        final IlvGraphic graphic = evt.getGraphic();
        if (evt.getType() == 1) {
            _lastSelectedGraphicShiftDown = graphic;
            _lastSelectedGraphic = graphic;
        }else {
            _lastSelectedGraphic = null;
            if (graphic != _lastSelectedGraphicShiftDown)
                _lastSelectedGraphicShiftDown = null;
        }
        LayoutInspectorView inspector = _mainExtension.getLayoutInspector();
        if (inspector != null)
            inspector.selectionChanged(evt);
    }
    
    // ---------------------------------------------------------------------
    // Interactor Listener support
    // ---------------------------------------------------------------------

    public void interactorChanged(InteractorChangedEvent evt)
    {
        // Recomputed on every switch, so leaving the link interactor re-enables selection
        // handling.
        final IlvManagerViewInteractor interactor = evt.getNewValue();
        _suppressSelectionEvents = (interactor instanceof IlvMakeLinkInteractor);
    }
    // ---------------------------------------------------------------------
    
    public void notifyDoubleClick(int eventModifiers)
    {
        if (_suppressSelectionEvents) {
            return;
        }
        if (!_mainExtension.isIndividualSublayoutLayoutAllowed())
            return;
        final boolean isShiftDown 
            = (eventModifiers & InputEvent.SHIFT_MASK) != 0;
        if (isShiftDown && _lastSelectedGraphicShiftDown != null) {
            toggleGrapherSelection(_lastSelectedGraphicShiftDown);
        }else if (_lastSelectedGraphic != null) {
            // No notification here, since toggleGrapherSelection notifies right after.
            unselectAllGraphers(false);
            toggleGrapherSelection(_lastSelectedGraphic);
        }else if (getGrapher().getSelectedObjectsCount(true) == 0) {
            unselectAllGraphers(true);
        }
        // Both records are consumed, so the next double-click needs a fresh selection event.
        _lastSelectedGraphic = null;
        _lastSelectedGraphicShiftDown = null;
    }
    
    /**
     * Deselects the clicked graphic in its owner, then toggles a grapher. That grapher is the
     * graphic itself if it is a grapher; otherwise it is the owner, unless the owner is the top
     * grapher. Example: a node inside subgrapher S toggles S, while a node directly in the top
     * grapher changes no entry but still invalidates the caches.
     */
    private void toggleGrapherSelection(IlvGraphic graphic)
    {
        if (_selectedGraphers == null)
            _selectedGraphers = new HashMap<>();
        final Color c = _mainExtension.getSelectedSubgraphColor();
        // Assumes every clicked graphic lives in a grapher.
        final IlvGrapher owner  = (IlvGrapher)graphic.getGraphicBag();
        owner.setSelected(graphic, false, true);
        IlvGrapher grapher = null;
        if (graphic instanceof IlvGrapher) {
            grapher = (IlvGrapher)graphic;
        }else if (owner != getGrapher()) {
            grapher = owner;
        }
        if (grapher != null) {
            final SelectedGrapherData data = _selectedGraphers.get(grapher);
            if (data == null) {
                // Building the data saves the frame's look and paints it at once.
                _selectedGraphers.put(grapher, 
                                      new SelectedGrapherData(grapher, c, _view.getManagerView().getManager()));
            }else {
                data.markUnselected(grapher);
                _selectedGraphers.remove(grapher);
            }
        }
        notifySelectedLayoutDescriptionChanged();
    }
    
    private void unselectAllGraphers(boolean notify)
    {
        if (_selectedGraphers == null)
            return;
        // Highlights are removed before clearing, because removal needs each entry's saved frame
        // state.
        hideGrapherSelection();
        _selectedGraphers.clear();
        if (notify)
            notifySelectedLayoutDescriptionChanged();
    }
    
    /**
     * Repaints every selected frame with the current color and stores that color for the
     * comparison in update.
     */
    private void showGrapherSelection()
    {
        if (_selectedGraphers == null)
            return;
        Color c = _mainExtension.getSelectedSubgraphColor();
        final Iterator<Map.Entry<IlvGrapher, SelectedGrapherData>> iter 
            = _selectedGraphers.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<IlvGrapher, SelectedGrapherData> entry = iter.next();
            final SelectedGrapherData data = entry.getValue();
            final IlvGrapher grapher = entry.getKey();
            data.markSelected(grapher, c);
        }
        _prvSelSubgraphColor = c;
    }
    
    private void hideGrapherSelection()
    {
        if (_selectedGraphers == null)
            return;
        final Iterator<Map.Entry<IlvGrapher, SelectedGrapherData>> iter 
            = _selectedGraphers.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<IlvGrapher, SelectedGrapherData> entry = iter.next();
            final SelectedGrapherData data = entry.getValue();
            final IlvGrapher grapher = entry.getKey();
            data.markUnselected(grapher);
        }
    }
    
    /**
     * Marks all three caches stale. It then refreshes layout actions and, if the active view is a
     * manager view, points the inspector at that view's document before updating the inspector.
     */
    void notifySelectedLayoutDescriptionChanged()
    {
        _referenceLayoutDescriptionUpToDate = false;
        _selectedLayoutsUpToDate = false;
        _inspectedLayoutsUpToDate = false;
        _mainExtension.updateLayoutActions();
        final IlvDocumentView view = _mainExtension.getApplication().getActiveView(true);
        LayoutInspectorView inspector = _mainExtension.getLayoutInspector();
        if (view instanceof IlvJDocumentManagerView && inspector != null) {
            final IlvDocument doc = view.getDocument();
            inspector.setProperty("Document", doc);
        }
        if (inspector != null)
            inspector.update(false);
    }

    /**
     * Holds a frame's opacity and background as they were when the grapher was selected, so that
     * unselecting can restore them. For a nested grapher, the change is routed through the owner's
     * applyToObject, which calls apply.
     */
    static class SelectedGrapherData implements IlvApplyObject
    {
        private boolean _wasOpaque;
        private Paint _background;
        
        SelectedGrapherData(IlvGrapher grapher,
                            Color selectionColor,
                            IlvManager manager)
        {
            // Without a default frame the fields keep false and null, but they are never used,
            // because marking also finds no frame.
            final IlvDefaultManagerFrame frame = getFrame(grapher);
            if (frame != null) {
                _wasOpaque = frame.isOpaque(manager);
                _background = frame.getBackground();
            }
            markSelected(grapher, selectionColor);
        }
        
        void markSelected(IlvGrapher grapher, 
                          Color selectionColor)
        {
            final IlvDefaultManagerFrame frame = getFrame(grapher);
            if (frame != null) {
                final IlvGrapher owner = (IlvGrapher)grapher.getGraphicBag();
                if (owner != null) {
                    // A non-null argument tells apply to paint the selection color.
                    owner.applyToObject(grapher, this, selectionColor, true);
                }else {
                    frame.setOpaque(true);
                    frame.setBackground(selectionColor);
                }
            }
        }
        
        void markUnselected(IlvGrapher grapher)
        {
            final IlvDefaultManagerFrame frame = getFrame(grapher);
            if (frame != null) {            
                final IlvGrapher owner = (IlvGrapher)grapher.getGraphicBag();
                if (owner != null) {
                    owner.applyToObject(grapher, this, null, true);
                }else {
                    frame.setOpaque(_wasOpaque);
                    frame.setBackground(_background);
                }
            }
        }

        /**
         * Returns null for any frame that is not an IlvDefaultManagerFrame, which turns marking
         * into a no-op.
         */
        private IlvDefaultManagerFrame getFrame(IlvGrapher grapher)
        {
            final IlvManagerFrame frame = grapher.getFrame();
            if (frame != null && frame instanceof IlvDefaultManagerFrame) 
                return (IlvDefaultManagerFrame)frame;
            return null;
        }
        
        /**
         * A non-null argument is the selection paint; a null argument restores the saved opacity
         * and background.
         */
        public void apply(IlvGraphic obj, Object arg)
        {
            final IlvDefaultManagerFrame frame 
                = getFrame((IlvGrapher)obj);
            if (frame != null) {
                if (arg != null) {
                    frame.setOpaque(true);
                    frame.setBackground((Paint)arg);
                }else {
                    frame.setOpaque(_wasOpaque);
                    frame.setBackground(_background);
                }
            }
        }
    }
    
    /**
     * Key of the view property under which Get finds this view's instance.
     */
    private static final String MY_PROPERTY = "__GraphLayoutViewExtension";

    private GraphLayoutExtension _mainExtension;
    private IlvJDocumentManagerView _view;
    private IlvGrapher _grapher;
    private boolean _activated;
    /**
     * Last graphic selected since the previous double-click, cleared by any other selection event.
     */
    private IlvGraphic _lastSelectedGraphic;
    /**
     * Like _lastSelectedGraphic, but it survives a later event on the same graphic, for shift
     * double-clicks.
     */
    private IlvGraphic _lastSelectedGraphicShiftDown;
    /**
     * Explicitly selected subgraphers. It is null before the first toggle, and null or empty means
     * the top grapher is the implicit selection.
     */
    private HashMap<IlvGrapher, SelectedGrapherData> _selectedGraphers;
    private Color _prvSelSubgraphColor;
    private boolean _prvIndividualSublayoutLayoutAllowed;
    private LayoutDescription _referenceLayoutDescription;
    private boolean _referenceLayoutDescriptionUpToDate;
    private Vector<IlvGraphLayout> _selectedLayouts;
    private boolean _selectedLayoutsUpToDate;
    private Vector<IlvGraphLayout> _inspectedLayouts;
    private boolean _inspectedLayoutsUpToDate;
    /**
     * True while the view's interactor is a make-link interactor.
     */
    private boolean _suppressSelectionEvents;
}
