/*
 * Stand-in of the graphics library class ilog.views.IlvManager, written from the project's
 * callers (ilog/views/composer, GraphicsViewerFrame). A container of graphics in layers, with
 * a selection, the views that show it and listeners of its contents, selection and layers.
 * It holds no decoder or encoder of the library's graphics files: read and write use a form of
 * the stand-in's own (Java serialization of the layers, graphics and groups).
 */
package ilog.views;

import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.event.ObjectRemovedEvent;
import ilog.views.io.IlvManagerStreamFactory;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueSource;
import java.awt.AWTEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public class IlvManager extends IlvGraphic implements IlvGraphicBag {
    private static final List<IlvGraphic> clipboard = new ArrayList<>();
    private static final String VISIBLE_PROPERTY = "IlvManager.visible";

    private final List<IlvManagerLayer> layers = new ArrayList<>();
    private final Map<IlvGraphic, IlvSelection> selections = new LinkedHashMap<>();
    private final List<IlvManagerView> views = new ArrayList<>();
    private final List<IlvAccelerator> accelerators = new ArrayList<>();
    private final List<ManagerContentChangedListener> contentListeners = new ArrayList<>();
    private final List<ManagerContentChangedListener> treeContentListeners = new ArrayList<>();
    private final List<ManagerSelectionListener> selectionListeners = new ArrayList<>();
    private final List<ManagerSelectionListener> treeSelectionListeners = new ArrayList<>();
    private final List<ManagerLayerListener> layerListeners = new ArrayList<>();
    private IlvManagerFrame frame;
    private IlvSelectionFactory selectionFactory;
    private IlvManagerStreamFactory streamFactory;
    private Object selectionEventSource;
    private String name;
    private int insertionLayer;
    private boolean contentsAdjusting;
    private boolean selectionAdjusting;

    public IlvManager() {
        this(1);
    }

    public IlvManager(int layerCount) {
        for (int i = 0; i < Math.max(1, layerCount); i++) {
            layers.add(new IlvManagerLayer(i));
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The manager that holds this one as a graphic, or null. */
    public IlvManager getParent() {
        return getGraphicBag() instanceof IlvManager ? (IlvManager) getGraphicBag() : null;
    }

    public IlvManagerFrame getFrame() {
        return frame;
    }

    public void setFrame(IlvManagerFrame frame) {
        this.frame = frame;
    }

    /* ---- layers ---- */

    public int getLayersCount() {
        return layers.size();
    }

    public IlvManagerLayer getManagerLayer(int index) {
        return layers.get(index);
    }

    /** Inserts a new layer at index (appends when index is out of range). */
    public void addLayer(int index) {
        if (index < 0 || index > layers.size()) {
            index = layers.size();
        }
        IlvManagerLayer layer = new IlvManagerLayer(index);
        layers.add(index, layer);
        renumberLayers();
        for (ManagerLayerListener l : new ArrayList<>(layerListeners)) {
            l.layerInserted(new ManagerLayerInsertedEvent(this, layer));
        }
    }

    /** Removes the layer at index together with its graphics. */
    public void removeLayer(int index, boolean redraw) {
        IlvManagerLayer layer = layers.get(index);
        for (IlvGraphic g : new ArrayList<>(layer.graphics)) {
            removeObject(g, false);
        }
        layers.remove(index);
        renumberLayers();
        for (ManagerLayerListener l : new ArrayList<>(layerListeners)) {
            l.layerRemoved(new ManagerLayerRemovedEvent(this, layer));
        }
        redraw(redraw);
    }

    public void swapLayers(int index1, int index2, boolean redraw) {
        Collections.swap(layers, index1, index2);
        renumberLayers();
        for (ManagerLayerListener l : new ArrayList<>(layerListeners)) {
            l.layerMoved(new ManagerLayerMovedEvent(this, layers.get(index2), index1));
            l.layerMoved(new ManagerLayerMovedEvent(this, layers.get(index1), index2));
        }
        redraw(redraw);
    }

    /** Adds layers at the top until the layer of the index exists. */
    private void makeLayers(int index) {
        while (index >= layers.size()) {
            addLayer(layers.size());
        }
    }

    private void renumberLayers() {
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).index = i;
        }
    }

    public String getLayerName(int index) {
        return layers.get(index).name;
    }

    public void setLayerName(int index, String name) {
        layers.get(index).name = name;
        fireLayerChanged(index);
    }

    public int getInsertionLayer() {
        return insertionLayer;
    }

    public void setInsertionLayer(int layer) {
        insertionLayer = layer;
    }

    public boolean isVisible(int layer) {
        return layers.get(layer).visible;
    }

    public void setVisible(int layer, boolean visible, boolean redraw) {
        layers.get(layer).visible = visible;
        fireLayerChanged(layer);
        redraw(redraw);
    }

    /** Shows or hides one graphic (kept as its "visible" property). */
    public void setVisible(IlvGraphic g, boolean visible, boolean redraw) {
        if (visible) {
            g.removeProperty(VISIBLE_PROPERTY);
        } else {
            g.setProperty(VISIBLE_PROPERTY, Boolean.FALSE);
        }
        redraw(redraw);
    }

    /** Whether the graphic is shown (not hidden by setVisible). */
    public boolean isVisible(IlvGraphic g) {
        return g.getProperty(VISIBLE_PROPERTY) == null;
    }

    /** Whether the layer is visible in view (the view's own setting and the layer's). */
    public boolean isVisible(IlvManagerView view, int layer) {
        return isVisible(layer) && view.isVisible(layer);
    }

    public void setVisible(IlvManagerView view, int layer, boolean visible, boolean redraw) {
        view.setVisible(layer, visible);
        redraw(redraw);
    }

    public boolean isSelectable(int layer) {
        return layers.get(layer).selectable;
    }

    public void setSelectable(int layer, boolean selectable) {
        layers.get(layer).selectable = selectable;
        fireLayerChanged(layer);
    }

    private void fireLayerChanged(int index) {
        for (ManagerLayerListener l : new ArrayList<>(layerListeners)) {
            l.layerChanged(new ManagerLayerEvent(this, layers.get(index)));
        }
    }

    public void addManagerLayerListener(ManagerLayerListener l) {
        layerListeners.add(l);
    }

    public void removeManagerLayerListener(ManagerLayerListener l) {
        layerListeners.remove(l);
    }

    /* ---- contents ---- */

    public void addObject(IlvGraphic g, boolean redraw) {
        addObject(g, insertionLayer, redraw);
    }

    public void addObject(IlvGraphic g, int layer, boolean redraw) {
        makeLayers(layer);
        layers.get(Math.max(0, layer)).graphics.add(g);
        g.setGraphicBag(this);
        fireContentsChanged(new ObjectInsertedEvent(this, g, contentsAdjusting));
        redraw(redraw);
    }

    public void removeObject(IlvGraphic g, boolean redraw) {
        IlvManagerLayer layer = layerOf(g);
        if (layer == null) {
            return;
        }
        setSelected(g, false, false);
        layer.graphics.remove(g);
        g.setGraphicBag(null);
        fireContentsChanged(new ObjectRemovedEvent(this, g, contentsAdjusting));
        redraw(redraw);
    }

    /** Puts newObject in the place (layer and order) of oldObject. */
    public void replaceObject(IlvGraphic oldObject, IlvGraphic newObject, boolean redraw) {
        IlvManagerLayer layer = layerOf(oldObject);
        if (layer == null) {
            return;
        }
        setSelected(oldObject, false, false);
        layer.graphics.set(layer.graphics.indexOf(oldObject), newObject);
        oldObject.setGraphicBag(null);
        newObject.setGraphicBag(this);
        fireContentsChanged(new ObjectRemovedEvent(this, oldObject, contentsAdjusting));
        fireContentsChanged(new ObjectInsertedEvent(this, newObject, contentsAdjusting));
        redraw(redraw);
    }

    public void deleteAll(boolean redraw) {
        for (IlvManagerLayer layer : layers) {
            for (IlvGraphic g : new ArrayList<>(layer.graphics)) {
                removeObject(g, false);
            }
        }
        redraw(redraw);
    }

    public boolean isManaged(IlvGraphic g) {
        return layerOf(g) != null;
    }

    private IlvManagerLayer layerOf(IlvGraphic g) {
        for (IlvManagerLayer layer : layers) {
            if (layer.graphics.contains(g)) {
                return layer;
            }
        }
        return null;
    }

    public int getLayer(IlvGraphic g) {
        IlvManagerLayer layer = layerOf(g);
        return layer == null ? -1 : layer.index;
    }

    public void setLayer(IlvGraphic g, int layer, boolean redraw) {
        IlvManagerLayer old = layerOf(g);
        if (old == null || old.index == layer) {
            return;
        }
        makeLayers(layer);
        old.graphics.remove(g);
        layers.get(layer).graphics.add(g);
        fireContentsChanged(new ManagerContentChangedEvent(this, ManagerContentChangedEvent.OBJECT_LAYER_CHANGED,
                contentsAdjusting));
        redraw(redraw);
    }

    private List<IlvGraphic> allObjects() {
        List<IlvGraphic> all = new ArrayList<>();
        for (IlvManagerLayer layer : layers) {
            all.addAll(layer.graphics);
        }
        return all;
    }

    private List<IlvGraphic> allObjects(boolean traverse) {
        List<IlvGraphic> all = new ArrayList<>();
        for (IlvGraphic g : allObjects()) {
            all.add(g);
            if (traverse && g instanceof IlvManager) {
                all.addAll(((IlvManager) g).allObjects(true));
            }
        }
        return all;
    }

    public IlvGraphicEnumeration getObjects() {
        return IlvGraphicVector.enumerate(allObjects());
    }

    /** The graphics of this manager and, when traverse is set, of its sub-managers. */
    public IlvGraphicEnumeration getObjects(boolean traverse) {
        return IlvGraphicVector.enumerate(allObjects(traverse));
    }

    public int getCardinal() {
        return allObjects().size();
    }

    public int getCardinal(boolean traverse) {
        return allObjects(traverse).size();
    }

    /** The graphics of this manager that are managers themselves. */
    public IlvGraphicEnumeration getManagers() {
        List<IlvGraphic> managers = new ArrayList<>();
        for (IlvGraphic g : allObjects()) {
            if (g instanceof IlvManager) {
                managers.add(g);
            }
        }
        return IlvGraphicVector.enumerate(managers);
    }

    public int getManagersCount() {
        int n = 0;
        for (IlvGraphicEnumeration e = getManagers(); e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }

    /** The topmost visible graphic whose bounding box in view contains p (view coordinates). */
    public IlvGraphic getObject(IlvPoint p, IlvManagerView view) {
        return getObject(p, view, false);
    }

    /** As getObject(p, view); with traverse, a hit sub-manager is searched for its own graphic. */
    public IlvGraphic getObject(IlvPoint p, IlvManagerView view, boolean traverse) {
        IlvTransformer t = view == null ? null : view.getTransformer();
        for (int l = layers.size() - 1; l >= 0; l--) {
            IlvManagerLayer layer = layers.get(l);
            if (!layer.visible || (view != null && !view.isVisible(l))) {
                continue;
            }
            for (int i = layer.graphics.size() - 1; i >= 0; i--) {
                IlvGraphic g = layer.graphics.get(i);
                // The hit test here is the bounding box under t only, whereas the library asks the
                // graphic's own contains test, so a point inside the box of a diagonal line but
                // off the line hits here and misses there.
                if (isVisible(g) && g.boundingBox(t).contains(p)) {
                    if (traverse && g instanceof IlvManager) {
                        IlvGraphic inner = ((IlvManager) g).getObject(p, view, true);
                        if (inner != null) {
                            return inner;
                        }
                    }
                    return g;
                }
            }
        }
        return null;
    }

    public boolean isVisible(IlvGraphic g, IlvManagerView view) {
        int layer = getLayer(g);
        return layer >= 0 && isVisible(g) && isVisible(view, layer);
    }

    /** Whether this manager shows the given sub-manager (it holds it in a visible layer). */
    public boolean isVisible(IlvManager sub) {
        int layer = getLayer(sub);
        return layer >= 0 && isVisible(layer);
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return computeBBox(t);
    }

    /** The union of the bounding boxes of all graphics, transformed by t. */
    public IlvRect computeBBox(IlvTransformer t) {
        IlvRect box = null;
        for (IlvGraphic g : allObjects()) {
            box = GraphicBoxes.union(box, g.boundingBox(t));
        }
        return box == null ? new IlvRect() : box;
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        for (IlvGraphic g : allObjects()) {
            g.applyTransform(t);
        }
    }

    public void applyToObject(IlvGraphic g, IlvApplyObject f, Object arg, boolean redraw) {
        f.apply(g, arg);
        fireContentsChanged(new ManagerContentChangedEvent(this, ManagerContentChangedEvent.OBJECT_BBOX_CHANGED,
                contentsAdjusting));
        redraw(redraw);
    }

    /** Applies f to every graphic of this manager. */
    public void map(IlvApplyObject f, Object arg) {
        for (IlvGraphic g : allObjects()) {
            f.apply(g, arg);
        }
    }

    public void moveObject(IlvGraphic g, float x, float y, boolean redraw) {
        applyToObject(g, (obj, arg) -> obj.move(new IlvPoint(x, y)), null, redraw);
    }

    public void reshapeObject(IlvGraphic g, IlvRect rect, boolean redraw) {
        applyToObject(g, (obj, arg) -> {
            IlvTransformer t = new IlvTransformer();
            IlvTransformer.computeTransformer(obj.boundingBox(), rect, t);
            obj.applyTransform(t);
        }, null, redraw);
    }

    /** Translates the graphics by (dx, dy) given in the coordinates of t (manager ones when null). */
    public void translateObjects(IlvGraphicEnumeration e, float dx, float dy, IlvTransformer t) {
        IlvPoint d = new IlvPoint(dx, dy);
        if (t != null) {
            IlvPoint o = new IlvPoint(0, 0);
            t.inverse(o);
            t.inverse(d);
            d.translate(-o.x, -o.y);
        }
        while (e.hasMoreElements()) {
            IlvGraphic g = e.nextElement();
            applyToObject(g, (obj, arg) -> obj.translate(d.x, d.y), null, false);
        }
        reDrawViews();
    }

    public void translateSelections(int dx, int dy, IlvManagerView view) {
        translateObjects(getSelectedObjects(), dx, dy, view == null ? null : view.getTransformer());
    }

    /**
     * This stub does not record the region of g: every view of this manager and of its parents is
     * repainted at once, while the library only marks that area for the next reDrawViews.
     */
    public void invalidateRegion(IlvGraphic g) {
        reDrawViews();
    }

    /* ---- selection ---- */

    public void setSelectionFactory(IlvSelectionFactory factory) {
        selectionFactory = factory;
    }

    public boolean isSelected(IlvGraphic g) {
        return selections.containsKey(g);
    }

    public IlvSelection getSelection(IlvGraphic g) {
        return selections.get(g);
    }

    public void setSelected(IlvGraphic g, boolean selected, boolean redraw) {
        if (selected == isSelected(g) || (selected && !isManaged(g))) {
            return;
        }
        if (selected) {
            IlvSelection s = selectionFactory == null ? null : selectionFactory.makeSelection(g);
            selections.put(g, s == null ? g.makeSelection() : s);
        } else {
            selections.remove(g);
        }
        fireSelectionChanged(g, selected ? ManagerSelectionChangedEvent.SELECTED
                : ManagerSelectionChangedEvent.DESELECTED);
        redraw(redraw);
    }

    public void selectAll(boolean redraw) {
        for (IlvGraphic g : allObjects()) {
            int layer = getLayer(g);
            if (isSelectable(layer)) {
                setSelected(g, true, false);
            }
        }
        redraw(redraw);
    }

    public void deSelectAll(boolean redraw) {
        deSelectAll(false, redraw);
    }

    /** Deselects every graphic, also in the sub-managers when traverse is set. */
    public void deSelectAll(boolean traverse, boolean redraw) {
        for (IlvGraphic g : new ArrayList<>(selections.keySet())) {
            setSelected(g, false, false);
        }
        if (traverse) {
            for (IlvGraphicEnumeration e = getManagers(); e.hasMoreElements();) {
                ((IlvManager) e.nextElement()).deSelectAll(true, false);
            }
        }
        redraw(redraw);
    }

    private List<IlvGraphic> selected(boolean traverse) {
        List<IlvGraphic> all = new ArrayList<>(selections.keySet());
        if (traverse) {
            for (IlvGraphicEnumeration e = getManagers(); e.hasMoreElements();) {
                all.addAll(((IlvManager) e.nextElement()).selected(true));
            }
        }
        return all;
    }

    public IlvGraphicEnumeration getSelectedObjects() {
        return getSelectedObjects(false);
    }

    public IlvGraphicEnumeration getSelectedObjects(boolean traverse) {
        return IlvGraphicVector.enumerate(selected(traverse));
    }

    public int getSelectedObjectsCount() {
        return getSelectedObjectsCount(false);
    }

    public int getSelectedObjectsCount(boolean traverse) {
        return selected(traverse).size();
    }

    public void deleteSelections(boolean redraw) {
        deleteSelections(false, redraw);
    }

    public void deleteSelections(boolean traverse, boolean redraw) {
        for (IlvGraphic g : selected(traverse)) {
            IlvGraphicBag bag = g.getGraphicBag();
            if (bag != null) {
                bag.removeObject(g, false);
            }
        }
        redraw(redraw);
    }

    /** Keeps copies of the selected graphics for pasteSelection. */
    public void copySelection() {
        synchronized (clipboard) {
            clipboard.clear();
            for (IlvGraphic g : selections.keySet()) {
                clipboard.add(g.copy());
            }
        }
    }

    /** Adds copies of the copied graphics, their common top-left corner at p. */
    public void pasteSelection(IlvPoint p, boolean redraw) {
        List<IlvGraphic> copies = new ArrayList<>();
        synchronized (clipboard) {
            for (IlvGraphic g : clipboard) {
                copies.add(g.copy());
            }
        }
        addCopies(copies, p, redraw);
    }

    /** Adds copies of the selected graphics moved by (dx, dy) and selects them instead. */
    public void duplicateSelections(int dx, int dy) {
        List<IlvGraphic> copies = new ArrayList<>();
        for (IlvGraphic g : selections.keySet()) {
            IlvGraphic c = g.copy();
            c.translate(dx, dy);
            copies.add(c);
        }
        addCopies(copies, null, true);
    }

    private void addCopies(List<IlvGraphic> copies, IlvPoint at, boolean redraw) {
        if (at != null && !copies.isEmpty()) {
            IlvRect box = null;
            for (IlvGraphic g : copies) {
                box = GraphicBoxes.union(box, g.boundingBox());
            }
            for (IlvGraphic g : copies) {
                g.translate(at.x - box.x, at.y - box.y);
            }
        }
        deSelectAll(false);
        for (IlvGraphic g : copies) {
            addObject(g, false);
            setSelected(g, true, false);
        }
        redraw(redraw);
    }

    public void setSelectionAdjusting(boolean adjusting) {
        boolean end = selectionAdjusting && !adjusting;
        selectionAdjusting = adjusting;
        if (end) {
            fireSelectionChanged(null, 0);
        }
    }

    /** The object given to selection listeners as the origin of the changes. */
    public void setSelectionEventSource(Object source) {
        // The source is stored but never read in this stub: fireSelectionChanged always names this
        // manager as the event's source, unlike the library, which hands the given object to the
        // listeners.
        selectionEventSource = source;
    }

    private void fireSelectionChanged(IlvGraphic g, int type) {
        ManagerSelectionChangedEvent ev = new ManagerSelectionChangedEvent(this, g, type,
                selectionAdjusting || g == null, g == null);
        fire(selectionListeners, m -> m.treeSelectionListeners, l -> l.selectionChanged(ev));
    }

    /** Calls each of listeners, then each tree listener of this manager and of its parents. */
    private <L> void fire(List<L> listeners, Function<IlvManager, List<L>> treeListeners, Consumer<L> call) {
        new ArrayList<>(listeners).forEach(call);
        for (IlvManager m = this; m != null; m = m.getParent()) {
            new ArrayList<>(treeListeners.apply(m)).forEach(call);
        }
    }

    public void addManagerSelectionListener(ManagerSelectionListener l) {
        selectionListeners.add(l);
    }

    public void removeManagerSelectionListener(ManagerSelectionListener l) {
        selectionListeners.remove(l);
    }

    public void addManagerTreeSelectionListener(ManagerSelectionListener l) {
        treeSelectionListeners.add(l);
    }

    public void removeManagerTreeSelectionListener(ManagerSelectionListener l) {
        treeSelectionListeners.remove(l);
    }

    /* ---- content events ---- */

    public void setContentsAdjusting(boolean adjusting) {
        setContentsAdjusting(adjusting, false);
    }

    /** Starts or ends a batch of changes, in the sub-managers too when traverse is set. */
    public void setContentsAdjusting(boolean adjusting, boolean traverse) {
        boolean end = contentsAdjusting && !adjusting;
        contentsAdjusting = adjusting;
        if (traverse) {
            for (IlvGraphicEnumeration e = getManagers(); e.hasMoreElements();) {
                ((IlvManager) e.nextElement()).setContentsAdjusting(adjusting, true);
            }
        }
        if (end) {
            fireContentsChanged(new ManagerContentChangedEvent(this, ManagerContentChangedEvent.ADJUSTMENT_END, false));
        }
    }

    private void fireContentsChanged(ManagerContentChangedEvent ev) {
        fire(contentListeners, m -> m.treeContentListeners, l -> l.contentsChanged(ev));
    }

    public void addManagerContentChangedListener(ManagerContentChangedListener l) {
        contentListeners.add(l);
    }

    public void removeManagerContentChangedListener(ManagerContentChangedListener l) {
        contentListeners.remove(l);
    }

    public void addManagerTreeContentChangedListener(ManagerContentChangedListener l) {
        treeContentListeners.add(l);
    }

    public void removeManagerTreeContentChangedListener(ManagerContentChangedListener l) {
        treeContentListeners.remove(l);
    }

    /* ---- views and drawing ---- */

    void addView(IlvManagerView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    void removeView(IlvManagerView view) {
        views.remove(view);
    }

    public Enumeration<IlvManagerView> getViews() {
        return Collections.enumeration(new ArrayList<>(views));
    }

    /** The transformer from this manager's coordinates to those of view. */
    public IlvTransformer getDrawingTransformer(IlvManagerView view) {
        IlvTransformer t = new IlvTransformer();
        t.compose(getTopLevelTransformer());
        t.compose(view.getTransformer());
        return t;
    }

    /** The transformer of this manager inside its parent (identity for a top-level manager). */
    public IlvTransformer getTransformer() {
        // Always the identity in this stub, so getTopLevelTransformer gives the identity and
        // getDrawingTransformer reduces to the view's transformer even for nested managers; the
        // library returns the transform a sub-manager was given inside its parent.
        return new IlvTransformer();
    }

    /** The transformer from this manager's coordinates to those of the top-level manager. */
    public IlvTransformer getTopLevelTransformer() {
        IlvTransformer t = new IlvTransformer();
        for (IlvManager m = this; m.getParent() != null; m = m.getParent()) {
            t.compose(m.getTransformer());
        }
        return t;
    }

    @Override
    public void reDraw() {
        reDrawViews();
    }

    public void reDrawViews() {
        // This stub repaints each view whole, then recurses into the parent's views; the library
        // redraws only the regions invalidated since initReDraws, whose body is empty here.
        for (IlvManagerView v : views) {
            v.repaint();
        }
        if (getParent() != null) {
            getParent().reDrawViews();
        }
    }

    /** Redraws what changed since the last call: the stand-in redraws the views. */
    public void initReDraws() {
    }

    private void redraw(boolean redraw) {
        if (redraw) {
            reDrawViews();
        }
    }

    public void addAccelerator(IlvAccelerator accelerator) {
        accelerators.add(accelerator);
    }

    /** Hands an event of view to the accelerators of this manager. */
    public void processEvent(AWTEvent event, IlvManagerView view) {
        for (IlvAccelerator a : new ArrayList<>(accelerators)) {
            if (a.handleEvent(event, view)) {
                return;
            }
        }
    }

    /* ---- files ---- */

    public IlvManagerStreamFactory getStreamFactory() {
        return streamFactory;
    }

    public void setStreamFactory(IlvManagerStreamFactory factory) {
        streamFactory = factory;
    }

    public void read(URL url) throws IOException, IlvReadFileException {
        try (InputStream in = url.openStream()) {
            read(in, url.toString());
        }
    }

    public void read(String fileName) throws IOException, IlvReadFileException {
        try (InputStream in = new java.io.FileInputStream(fileName)) {
            read(in, fileName);
        }
    }

    /**
     * Reads a file that write made: its graphics go to the layers of the same index (made when
     * missing, with the file's layer settings), its named properties to this manager, and its
     * groups, libraries and value sources to the group bag of this manager (made when missing).
     * Files of another form, or read through a stream factory, are refused.
     */
    @SuppressWarnings("unchecked")
    private void read(InputStream in, String origin) throws IOException, IlvReadFileException {
        if (streamFactory != null) {
            throw new IlvReadFileException("The graphics-library stand-in has no reader for " + streamFactory.getClass().getName());
        }
        Object[] content;
        try {
            content = (Object[]) new ObjectInputStream(in).readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IlvReadFileException("The graphics-library stand-in cannot read " + origin + ": " + e.getMessage());
        }
        for (IlvManagerLayer layer : (List<IlvManagerLayer>) content[0]) {
            makeLayers(layer.index);
            IlvManagerLayer mine = layers.get(layer.index);
            mine.name = layer.name;
            mine.visible = layer.visible;
            mine.selectable = layer.selectable;
            mine.setAlpha((float) layer.getAlpha());
            for (IlvGraphic g : layer.graphics) {
                if (!(g instanceof IlvGroupFrame)) {
                    addObject(g, layer.index, false);
                }
            }
        }
        namedProperties.putAll((Map<String, IlvNamedProperty>) content[1]);
        if (content[2] != null) {
            List<?>[] groups = (List<?>[]) content[2];
            IlvGroupBag bag = IlvGroupBag.getGroupBag(this) != null ? IlvGroupBag.getGroupBag(this) : new IlvGroupBag(this);
            ((List<IlvPrototypeLibrary>) groups[1]).forEach(bag::addLibrary);
            ((List<IlvGroup>) groups[0]).forEach(bag::addGroup);
            ((List<IlvValueSource>) groups[2]).forEach(bag::addValueSource);
        }
        reDrawViews();
    }

    public void write(OutputStream out) throws IOException {
        write(out, false);
    }

    /**
     * Writes the manager in the stand-in's own form, not the library's: Java serialization of its
     * layers with their graphics (group frames are left out), its named properties and, when it
     * has a group bag, the bag's groups (prototype instances with their values and
     * subscriptions), libraries and value sources. The binary flag changes nothing; a stream
     * factory (another format) is refused.
     */
    public void write(OutputStream out, boolean binary) throws IOException {
        if (streamFactory != null) {
            throw new IOException("The graphics-library stand-in has no writer for " + streamFactory.getClass().getName());
        }
        IlvGroupBag bag = IlvGroupBag.getGroupBag(this);
        List<?>[] groups = bag == null ? null : new List<?>[] {Collections.list(bag.getGroups()),
                Collections.list(bag.getLibraries()), Collections.list(bag.getValueSources())};
        ObjectOutputStream o = new ObjectOutputStream(out);
        o.writeObject(new Object[] {new ArrayList<>(layers), new LinkedHashMap<>(namedProperties), groups});
        o.flush();
    }

    public void write(String fileName) throws IOException {
        try (OutputStream out = new java.io.FileOutputStream(fileName)) {
            write(out, false);
        }
    }
}
