/*
 * Stand-in of the graphics library class ilog.views.IlvReshapeSelection, written from the
 * project's callers (ilog/views/composer). The object interactor that reshapes a graphic by
 * dragging one of the handles of its selection.
 */
package ilog.views;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class IlvReshapeSelection extends IlvObjectInteractor {
    private int handle = -1;
    private IlvRect rect;
    private boolean opaqueMode;

    public IlvReshapeSelection() {
    }

    public boolean isOpaqueMode() {
        return opaqueMode;
    }

    /** The box of obj being reshaped, in view coordinates. */
    protected IlvRect getBoundingBox(IlvGraphic obj, IlvTransformer t) {
        return obj.boundingBox(t);
    }

    @Override
    public boolean processEvent(IlvGraphic obj, AWTEvent event, IlvObjectInteractorContext context) {
        if (!(obj instanceof IlvDrawSelection)) {
            return false;
        }
        IlvDrawSelection sel = (IlvDrawSelection) obj;
        switch (event.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            return handleButtonDown(sel, (MouseEvent) event, context);
        case MouseEvent.MOUSE_DRAGGED:
            return handleButtonDragged(sel, (MouseEvent) event, context);
        case MouseEvent.MOUSE_RELEASED:
            return handleButtonUp(sel, (MouseEvent) event, context);
        default:
            return false;
        }
    }

    protected boolean handleButtonDown(IlvDrawSelection sel, MouseEvent event, IlvObjectInteractorContext context) {
        IlvTransformer t = context.getTransformer();
        float size = sel.getHandlesSize();
        handle = -1;
        for (int i = 0; i < sel.getHandleCardinal(); i++) {
            IlvPoint h = sel.getHandle(i, t);
            if (Math.abs(h.x - event.getX()) <= size && Math.abs(h.y - event.getY()) <= size) {
                handle = i;
                rect = new IlvRect(getBoundingBox(sel.getObject(), t));
                return true;
            }
        }
        return false;
    }

    protected boolean handleButtonDragged(IlvDrawSelection sel, MouseEvent event, IlvObjectInteractorContext context) {
        if (handle < 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float x1 = rect.x;
        float y1 = rect.y;
        float x2 = rect.x + rect.width;
        float y2 = rect.y + rect.height;
        if (handle == 0 || handle == 6 || handle == 7) {
            x1 = x;
        }
        if (handle >= 2 && handle <= 4) {
            x2 = x;
        }
        if (handle <= 2) {
            y1 = y;
        }
        if (handle >= 4 && handle <= 6) {
            y2 = y;
        }
        rect.reshape(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (opaqueMode) {
            reshape(sel, context);
        }
        return true;
    }

    protected boolean handleButtonUp(IlvDrawSelection sel, MouseEvent event, IlvObjectInteractorContext context) {
        if (handle < 0) {
            return false;
        }
        reshape(sel, context);
        handle = -1;
        return true;
    }

    private void reshape(IlvDrawSelection sel, IlvObjectInteractorContext context) {
        IlvRect r = new IlvRect(rect);
        context.getTransformer().inverse(r);
        reshapeObject(sel.getObject(), r);
    }

    /** Gives obj the bounding box rect (manager coordinates). */
    protected void reshapeObject(IlvGraphic obj, IlvRect rect) {
        IlvGraphicBag bag = obj.getGraphicBag();
        if (bag instanceof IlvManager) {
            ((IlvManager) bag).reshapeObject(obj, rect, true);
        }
    }

    /** Draws the outline of the box being dragged, in XOR mode. */
    protected void drawGhost(IlvDrawSelection sel, Graphics g, IlvObjectInteractorContext context) {
        if (rect != null && handle >= 0) {
            g.setColor(context.getDefaultGhostColor());
            g.setXORMode(context.getDefaultXORColor());
            g.drawRect(rect.xFloor(), rect.yFloor(), rect.widthFloor(), rect.heightFloor());
        }
    }
}
