/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvDragRectangleInteractor,
 * written from the project's callers (GraphicsViewerFrame, ilog/views/composer). Lets the
 * user drag a rectangle in the view; subclasses act on the rectangle when the button is
 * released.
 */
package ilog.views.interactor;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvRect;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

/**
 * Motion events are enabled but ignored, so no rectangle is drawn while dragging, unlike the
 * library's interactor.
 */
public class IlvDragRectangleInteractor extends IlvManagerViewInteractor {
    private int startX;
    private int startY;
    private boolean dragging;

    public IlvDragRectangleInteractor() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            startX = e.getX();
            startY = e.getY();
            dragging = true;
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (dragging) {
                dragging = false;
                fireRectangleDragged(new IlvRect(Math.min(startX, e.getX()), Math.min(startY, e.getY()),
                        Math.abs(e.getX() - startX), Math.abs(e.getY() - startY)));
            }
            break;
        default:
            break;
        }
    }

    /** Called with the dragged rectangle, in view coordinates. */
    protected void fireRectangleDragged(IlvRect rect) {
    }
}
