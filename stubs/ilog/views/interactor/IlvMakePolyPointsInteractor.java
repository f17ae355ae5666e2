/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakePolyPointsInteractor, written from the
 * project's callers (ilog/views/composer). Collects clicked points (a double click ends) and makes a graphic of them with its factory.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class IlvMakePolyPointsInteractor extends PermanentInteractor {
    private final List<IlvPoint> points = new ArrayList<>();
    private IlvPolyPointsObjectFactory factory;

    public IlvMakePolyPointsInteractor() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public IlvPolyPointsObjectFactory getObjectFactory() {
        return factory;
    }

    public void setObjectFactory(IlvPolyPointsObjectFactory factory) {
        this.factory = factory;
    }

    /** The number of points that ends the drawing by itself (0 for none). */
    protected int getMaxPoints() {
        return 0;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() != MouseEvent.MOUSE_PRESSED) {
            return;
        }
        points.add(toManager(this, new IlvPoint(e.getX(), e.getY())));
        if (e.getClickCount() >= 2 || (getMaxPoints() > 0 && points.size() >= getMaxPoints())) {
            doIt();
        }
    }

    /** Makes the graphic of the collected points and adds it to the manager. */
    protected void doIt() {
        IlvPoint[] pts = points.toArray(new IlvPoint[0]);
        points.clear();
        IlvGraphic obj = factory != null ? factory.createObject(pts) : createObject(pts);
        if (obj != null) {
            getManager().addObject(obj, true);
        }
        popUnlessPermanent();
    }

    /** The graphic this interactor makes of points when it has no factory. */
    protected IlvGraphic createObject(IlvPoint[] points) {
        return new ilog.views.graphic.IlvPolyPoints(points);
    }

    @Override
    protected void detach() {
        points.clear();
        super.detach();
    }
}
