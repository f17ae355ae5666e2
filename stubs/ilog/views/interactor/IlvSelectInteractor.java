/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvSelectInteractor, written from the
 * project's callers (ilog/views/composer). Selects the graphic under the mouse (Shift or Ctrl adds or removes it in multiple-selection mode) and moves the selection by dragging.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

public class IlvSelectInteractor extends PermanentInteractor {
    private final List<MouseListener> mouseListeners = new ArrayList<>();
    private boolean moveAllowed = true;
    /**
     * Stored but never read in this stub, so no graphic is edited through its handles, unlike the
     * library's interactor.
     */
    private boolean editionAllowed = true;
    private boolean dragAllowed = true;
    private boolean multipleSelectionMode = true;
    private IlvPoint pressed;
    private boolean moving;

    public IlvSelectInteractor() {
        super(true);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void addMouseListener(MouseListener l) {
        mouseListeners.add(l);
    }

    public void setMoveAllowed(boolean allowed) {
        moveAllowed = allowed;
    }

    public void setEditionAllowed(boolean allowed) {
        editionAllowed = allowed;
    }

    public void setDragAllowed(boolean allowed) {
        dragAllowed = allowed;
    }

    public void setMultipleSelectionMode(boolean on) {
        multipleSelectionMode = on;
    }

    /** Whether a move redraws the objects at each step rather than at the end. */
    public boolean isOpaqueMove() {
        return false;
    }

    /** The manager whose selection is moved. */
    public IlvManager getMoveSelectionManager() {
        return getManager();
    }

    /** The graphics a move of the selection of manager moves. */
    public IlvGraphicEnumeration getSelectedMovingObjects(IlvManager manager) {
        return manager.getSelectedObjects(true);
    }

    /** The interactor that moves the selection. */
    public IlvManagerViewInteractor getMoveSelectionInteractor() {
        return new IlvSelectInteractorMoveSelection(this);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        IlvManager manager = getManager();
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            if (multipleSelectionMode && (e.isShiftDown() || e.isControlDown())) {
                mouseDownMultipleSelection(e);
            } else {
                IlvGraphic obj = manager.getObject(p, getManagerView(), false);
                if (obj == null || !manager.isSelected(obj)) {
                    manager.deSelectAll(true, true);
                }
                if (obj != null) {
                    manager.setSelected(obj, true, true);
                }
            }
            pressed = p;
            moving = moveAllowed && dragAllowed && manager.getObject(p, getManagerView(), false) != null;
            mouseListeners.forEach(l -> l.mousePressed(e));
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (moving && pressed != null && (p.x != pressed.x || p.y != pressed.y)) {
                IlvManagerViewInteractor mover = getMoveSelectionInteractor();
                if (mover instanceof IlvSelectInteractorMoveSelection) {
                    ((IlvSelectInteractorMoveSelection) mover).attach(getManagerView());
                    ((IlvSelectInteractorMoveSelection) mover).trigger(e, p.x - pressed.x, p.y - pressed.y);
                }
            }
            moving = false;
            mouseListeners.forEach(l -> l.mouseReleased(e));
            break;
        case MouseEvent.MOUSE_CLICKED:
            mouseListeners.forEach(l -> l.mouseClicked(e));
            break;
        default:
            break;
        }
    }

    /** Adds the graphic under the mouse to the selection, or removes it if it is selected. */
    protected void mouseDownMultipleSelection(MouseEvent e) {
        IlvManager manager = getManager();
        IlvGraphic obj = manager.getObject(new IlvPoint(e.getX(), e.getY()), getManagerView(), false);
        if (obj != null) {
            manager.setSelected(obj, !manager.isSelected(obj), true);
        }
    }
}
