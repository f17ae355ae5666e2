/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvManagerMagViewInteractor, written from the
 * project's callers (ilog/views/composer). Shows in its view where the target view looks, and moves the target there when the mouse is pressed or dragged.
 */
package ilog.views.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

public class IlvManagerMagViewInteractor extends IlvManagerViewInteractor {
    private IlvManagerView target;
    /**
     * These flags are stored but never read in this stub. The library's interactor uses them to
     * draw and move its rectangle.
     */
    private boolean xorGhost = true;
    private boolean boundedByView;
    private boolean autoTranslating;
    private boolean autoZooming;
    private boolean autoZoomConstrained;
    private int drawingStyle;
    private boolean resizingAllowed;

    public IlvManagerMagViewInteractor() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public IlvManagerView getTarget() {
        return target;
    }

    public void setTarget(IlvManagerView target) {
        this.target = target;
    }

    public void setXORGhost(boolean on) {
        xorGhost = on;
    }

    public void setBoundedByView(boolean on) {
        boundedByView = on;
    }

    public void setAutoTranslating(boolean on) {
        autoTranslating = on;
    }

    public void setAutoZooming(boolean on) {
        autoZooming = on;
    }

    public void setAutoZoomConstrained(boolean on) {
        autoZoomConstrained = on;
    }

    public void setDrawingStyle(int style) {
        drawingStyle = style;
    }

    public void setResizingAllowed(boolean allowed) {
        resizingAllowed = allowed;
    }

    /** Centres the target view on the manager point under the mouse. */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (target == null || (e.getID() != MouseEvent.MOUSE_PRESSED && e.getID() != MouseEvent.MOUSE_DRAGGED)) {
            return;
        }
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        getTransformer().inverse(p);
        target.getTransformer().apply(p);
        IlvTransformer t = new IlvTransformer();
        t.setValues(1, 0, 0, 1, target.getWidth() / 2f - p.x, target.getHeight() / 2f - p.y);
        target.addTransformer(t);
    }
}
