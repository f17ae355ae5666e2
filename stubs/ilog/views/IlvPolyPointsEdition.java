/*
 * Stand-in of the graphics library class ilog.views.IlvPolyPointsEdition, written from the
 * project's callers (ilog/views/composer). The object interactor that moves the points of a
 * poly-points graphic; with Shift a click inserts a point after the nearest one, with Ctrl
 * it removes the point under the mouse.
 */
package ilog.views;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

/**
 * Finds the point whose handle lies within the handle size of the press, then changes it through
 * the graphic bag's applyToObject, so the bag sees the change. opaqueMode has no setter here and
 * stays false, so a drag never moves the point and nothing is drawn meanwhile; the point moves
 * only on release, unlike the library, whose non-opaque mode draws a ghost while dragging.
 */
public class IlvPolyPointsEdition extends IlvObjectInteractor {
    private int index = -1;
    private boolean opaqueMode;

    public IlvPolyPointsEdition() {
    }

    /** The index of the point being edited. */
    public int getIndex() {
        return index;
    }

    public boolean isOpaqueMode() {
        return opaqueMode;
    }

    @Override
    public boolean processEvent(IlvGraphic obj, AWTEvent event, IlvObjectInteractorContext context) {
        if (!(obj instanceof IlvPolyPointsSelection)
                || !(((IlvPolyPointsSelection) obj).getObject() instanceof IlvPolyPointsInterface)) {
            return false;
        }
        IlvPolyPointsSelection sel = (IlvPolyPointsSelection) obj;
        IlvPolyPointsInterface poly = (IlvPolyPointsInterface) sel.getObject();
        MouseEvent e = (MouseEvent) event;
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        switch (event.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            index = nearest(poly, p, context.getTransformer(), sel.getHandlesSize());
            if (e.isShiftDown() && index >= 0) {
                index++;
                insertPoint(poly, p, context);
                return true;
            }
            if (e.isControlDown() && index >= 0) {
                removePoint(poly, context);
                index = -1;
                return true;
            }
            return index >= 0;
        case MouseEvent.MOUSE_DRAGGED:
            if (index >= 0 && opaqueMode) {
                movePoint(poly, context, p);
            }
            return index >= 0;
        case MouseEvent.MOUSE_RELEASED:
            return handleButtonUp(sel, e, context);
        default:
            return false;
        }
    }

    private static int nearest(IlvPolyPointsInterface poly, IlvPoint p, IlvTransformer t, float size) {
        for (int i = 0; i < poly.getPointsCardinal(); i++) {
            IlvPoint q = poly.getPointAt(i, t);
            if (Math.abs(q.x - p.x) <= size && Math.abs(q.y - p.y) <= size) {
                return i;
            }
        }
        return -1;
    }

    protected boolean handleButtonUp(IlvPolyPointsSelection sel, MouseEvent event, IlvObjectInteractorContext context) {
        if (index < 0) {
            return false;
        }
        movePoint((IlvPolyPointsInterface) sel.getObject(), context, new IlvPoint(event.getX(), event.getY()));
        index = -1;
        return true;
    }

    /** Inserts point (view coordinates) at getIndex(). */
    protected void insertPoint(IlvPolyPointsInterface poly, IlvPoint point, IlvObjectInteractorContext context) {
        apply(poly, () -> poly.insertPoint(index, point.x, point.y, context.getTransformer()));
    }

    /** Moves point getIndex() to point (view coordinates). */
    protected void movePoint(IlvPolyPointsInterface poly, IlvObjectInteractorContext context, IlvPoint point) {
        apply(poly, () -> poly.movePoint(index, point.x, point.y, context.getTransformer()));
    }

    /** Removes point getIndex(). */
    protected void removePoint(IlvPolyPointsInterface poly, IlvObjectInteractorContext context) {
        apply(poly, () -> poly.removePoint(index, context.getTransformer()));
    }

    private static void apply(IlvPolyPointsInterface poly, Runnable change) {
        IlvGraphicBag bag = poly.getGraphicBag();
        if (bag != null && poly instanceof IlvGraphic) {
            bag.applyToObject((IlvGraphic) poly, (g, arg) -> change.run(), null, true);
        } else {
            change.run();
        }
    }
}
