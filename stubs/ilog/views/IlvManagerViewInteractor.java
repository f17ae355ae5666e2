/*
 * Stand-in of the graphics library class ilog.views.IlvManagerViewInteractor, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame). The mouse and key behaviour of
 * a view while it is the view's current interactor.
 */
package ilog.views;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class IlvManagerViewInteractor {
    private IlvManagerView view;
    private long eventMask;
    private final List<KeyListener> keyListeners = new ArrayList<>();

    public IlvManagerViewInteractor() {
    }

    protected void attach(IlvManagerView view) {
        this.view = view;
    }

    protected void detach() {
        view = null;
    }

    public IlvManagerView getManagerView() {
        return view;
    }

    public IlvManager getManager() {
        return view == null ? null : view.getManager();
    }

    public IlvTransformer getTransformer() {
        return view == null ? null : view.getTransformer();
    }

    /** Asks for the events of the AWTEvent mask (mouse, motion, key) from the view. */
    public void enableEvents(long mask) {
        eventMask |= mask;
    }

    public void addKeyListener(KeyListener l) {
        keyListeners.add(l);
    }

    public void removeKeyListener(KeyListener l) {
        keyListeners.remove(l);
    }

    /** Called by the view with each of its events. */
    void processEvent(AWTEvent e) {
        if (e instanceof KeyEvent) {
            KeyEvent k = (KeyEvent) e;
            for (KeyListener l : new ArrayList<>(keyListeners)) {
                if (k.getID() == KeyEvent.KEY_PRESSED) {
                    l.keyPressed(k);
                } else if (k.getID() == KeyEvent.KEY_RELEASED) {
                    l.keyReleased(k);
                } else {
                    l.keyTyped(k);
                }
            }
        } else if (e instanceof MouseEvent) {
            long wanted = e.getID() == MouseEvent.MOUSE_MOVED || e.getID() == MouseEvent.MOUSE_DRAGGED
                    ? AWTEvent.MOUSE_MOTION_EVENT_MASK : AWTEvent.MOUSE_EVENT_MASK;
            if ((eventMask & wanted) != 0) {
                processMouseEvent((MouseEvent) e);
            }
        }
    }

    protected void processMouseEvent(MouseEvent e) {
    }
}
