/*
 * Stand-in of the graphics library class ilog.views.IlvManagerView, written from the project's
 * callers (ilog/views/composer, GraphicsViewerFrame). A Swing component showing a manager
 * through a transformer, with a stack of interactors that receive its mouse and key events.
 * The stand-in keeps the view state; it does not paint the graphics.
 */
package ilog.views;

import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import java.awt.AWTEvent;
import java.awt.Color;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;

/**
 * Holds a manager, a private copy of the transformer and a stack of interactors. setTransformer,
 * and every zoom or pan built on it, notifies transformer listeners and repaints. Each AWT event
 * goes first to the top interactor and then to the manager.
 */
public class IlvManagerView extends JComponent {
    private IlvManager manager;
    private IlvTransformer transformer = new IlvTransformer();
    private final Deque<IlvManagerViewInteractor> interactors = new ArrayDeque<>();
    private final List<TransformerListener> transformerListeners = new ArrayList<>();
    private final List<InteractorListener> interactorListeners = new ArrayList<>();
    private final Set<Integer> hiddenLayers = new HashSet<>();
    private IlvGrid grid;
    private boolean autoFitToContents;
    private boolean keepingAspectRatio;
    private boolean antialiasing;
    private boolean wheelZoomingEnabled;
    private Color defaultGhostColor = Color.black;
    private Color defaultXORColor = Color.lightGray;

    public IlvManagerView() {
        this(new IlvManager());
    }

    public IlvManagerView(IlvManager manager) {
        setManager(manager);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    }

    public IlvManager getManager() {
        return manager;
    }

    public void setManager(IlvManager manager) {
        if (this.manager != null) {
            this.manager.removeView(this);
        }
        this.manager = manager;
        if (manager != null) {
            manager.addView(this);
        }
        repaint();
    }

    /* ---- transformer ---- */

    /** A copy of the transformer from manager to view coordinates. */
    public IlvTransformer getTransformer() {
        IlvTransformer t = new IlvTransformer();
        t.compose(transformer);
        return t;
    }

    public void setTransformer(IlvTransformer t) {
        IlvTransformer old = transformer;
        transformer = new IlvTransformer();
        transformer.compose(t);
        for (TransformerListener l : new ArrayList<>(transformerListeners)) {
            l.transformerChanged(new TransformerChangedEvent(this, old, getTransformer()));
        }
        repaint();
    }

    /** Composes the view transformer with t. */
    public void addTransformer(IlvTransformer t) {
        IlvTransformer n = getTransformer();
        n.compose(t);
        setTransformer(n);
    }

    /** Scales by (sx, sy) around the view point p. */
    public void zoom(IlvPoint p, double sx, double sy, boolean redraw) {
        // The redraw argument is ignored, and setTransformer repaints anyway; in the library,
        // false skips the repaint.
        IlvTransformer t = new IlvTransformer();
        t.setValues(sx, 0, 0, sy, p.x - sx * p.x, p.y - sy * p.y);
        addTransformer(t);
    }

    /** The bounding box of the manager's contents in view coordinates, through t. */
    public IlvRect computeBBox(IlvTransformer t) {
        return manager.computeBBox(t);
    }

    public IlvRect computeBBox() {
        return computeBBox(getTransformer());
    }

    /** Sets the transformer that shows all the contents in the view. */
    public void fitTransformerToContent() {
        IlvRect box = manager.computeBBox(null);
        if (box.width <= 0 || box.height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        IlvTransformer t = new IlvTransformer();
        IlvRect target = new IlvRect(0, 0, getWidth(), getHeight());
        if (keepingAspectRatio) {
            float s = Math.min(getWidth() / box.width, getHeight() / box.height);
            target.resize(box.width * s, box.height * s);
        }
        IlvTransformer.computeTransformer(box, target, t);
        setTransformer(t);
    }

    /** Translates the view so that the manager point p is visible. */
    public void ensureVisible(IlvPoint p) {
        IlvPoint v = new IlvPoint(p);
        transformer.apply(v);
        float dx = v.x < 0 ? -v.x : v.x > getWidth() ? getWidth() - v.x : 0;
        float dy = v.y < 0 ? -v.y : v.y > getHeight() ? getHeight() - v.y : 0;
        if (dx != 0 || dy != 0) {
            IlvTransformer t = new IlvTransformer();
            t.setValues(1, 0, 0, 1, dx, dy);
            addTransformer(t);
        }
    }

    public void addTransformerListener(TransformerListener l) {
        transformerListeners.add(l);
    }

    public void removeTransformerListener(TransformerListener l) {
        transformerListeners.remove(l);
    }

    public boolean isAutoFitToContents() {
        return autoFitToContents;
    }

    /**
     * The flag is only stored here, and nothing refits on resize or on a content change, unlike
     * the library.
     */
    public void setAutoFitToContents(boolean on) {
        autoFitToContents = on;
    }

    public void setKeepingAspectRatio(boolean on) {
        keepingAspectRatio = on;
    }

    public void setAntialiasing(boolean on) {
        antialiasing = on;
    }

    /**
     * The flag is only stored, and the constructor enables no mouse wheel events, so the wheel
     * never zooms here, unlike the library.
     */
    public void setWheelZoomingEnabled(boolean on) {
        wheelZoomingEnabled = on;
    }

    public void setDefaultGhostColor(Color color) {
        defaultGhostColor = color;
    }

    public void setDefaultXORColor(Color color) {
        defaultXORColor = color;
    }

    public IlvGrid getGrid() {
        return grid;
    }

    public void setGrid(IlvGrid grid) {
        this.grid = grid;
        repaint();
    }

    /** Whether this view shows the given layer of its manager. */
    public boolean isVisible(int layer) {
        return !hiddenLayers.contains(layer);
    }

    public void setVisible(int layer, boolean visible) {
        if (visible) {
            hiddenLayers.remove(layer);
        } else {
            hiddenLayers.add(layer);
        }
        repaint();
    }

    /* ---- interactors ---- */

    public IlvManagerViewInteractor getInteractor() {
        return interactors.peek();
    }

    public void pushInteractor(IlvManagerViewInteractor interactor) {
        IlvManagerViewInteractor old = getInteractor();
        if (old != null) {
            old.detach();
        }
        interactors.push(interactor);
        interactor.attach(this);
        fireInteractorChanged(old, interactor);
    }

    public IlvManagerViewInteractor popInteractor() {
        IlvManagerViewInteractor old = interactors.poll();
        if (old != null) {
            old.detach();
        }
        IlvManagerViewInteractor now = getInteractor();
        if (now != null) {
            now.attach(this);
        }
        fireInteractorChanged(old, now);
        return old;
    }

    public void removeAllInteractors() {
        while (!interactors.isEmpty()) {
            popInteractor();
        }
    }

    private void fireInteractorChanged(IlvManagerViewInteractor old, IlvManagerViewInteractor now) {
        for (InteractorListener l : new ArrayList<>(interactorListeners)) {
            l.interactorChanged(new InteractorChangedEvent(this, old, now));
        }
    }

    public void addInteractorListener(InteractorListener l) {
        interactorListeners.add(l);
    }

    public void removeInteractorListener(InteractorListener l) {
        interactorListeners.remove(l);
    }

    @Override
    protected void processEvent(AWTEvent e) {
        super.processEvent(e);
        IlvManagerViewInteractor interactor = getInteractor();
        if (interactor != null) {
            interactor.processEvent(e);
        }
        if (manager != null) {
            manager.processEvent(e, this);
        }
    }
}
