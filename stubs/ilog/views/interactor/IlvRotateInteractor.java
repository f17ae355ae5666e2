/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvRotateInteractor, written from the
 * project's callers (ilog/views/composer). Rotates the selected graphics around the centre of the selection by dragging the mouse around it.
 */
package ilog.views.interactor;

import ilog.views.GraphicBoxes;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

/**
 * Rotates the selection only once, when the button is released, by the angle swept around the
 * centre of the selected graphics' combined box since the press; this stub enables only button
 * events and draws nothing while the mouse moves, unlike the library's rotate interactor, which
 * shows the rotation as it is dragged.
 */
public class IlvRotateInteractor extends IlvManagerViewInteractor {
    private IlvPoint center;
    private double startAngle;

    public IlvRotateInteractor() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    private IlvPoint managerPoint(MouseEvent e) {
        return PermanentInteractor.toManager(this, new IlvPoint(e.getX(), e.getY()));
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        IlvManager manager = getManager();
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            IlvRect box = null;
            for (IlvGraphicEnumeration en = manager.getSelectedObjects(); en.hasMoreElements();) {
                box = GraphicBoxes.union(box, en.nextElement().boundingBox());
            }
            center = box == null ? null : new IlvPoint((float) box.getCenterX(), (float) box.getCenterY());
            if (center != null) {
                IlvPoint p = managerPoint(e);
                startAngle = Math.toDegrees(Math.atan2(p.y - center.y, p.x - center.x));
            }
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED && center != null) {
            IlvPoint p = managerPoint(e);
            double angle = Math.toDegrees(Math.atan2(p.y - center.y, p.x - center.x)) - startAngle;
            for (IlvGraphicEnumeration en = manager.getSelectedObjects(); en.hasMoreElements();) {
                rotateObject(en.nextElement(), center, angle);
            }
            center = null;
        }
    }

    /** Rotates object by angle degrees around center. */
    protected void rotateObject(IlvGraphic object, IlvPoint center, double angle) {
        getManager().applyToObject(object, (g, arg) -> g.rotate(center, angle), null, true);
    }
}
