/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvPolyPoints, written from the
 * project's callers (ilog/views/composer). A graphic defined by a list of points: an open polyline.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.util.ArrayList;
import java.util.List;

public class IlvPolyPoints extends IlvGraphic implements IlvPolyPointsInterface {
    private List<IlvPoint> points = new ArrayList<>();

    public IlvPolyPoints(IlvPoint[] points) {
        for (IlvPoint p : points) {
            this.points.add(new IlvPoint(p));
        }
    }

    @Override
    public int getPointsCardinal() {
        return points.size();
    }

    @Override
    public IlvPoint getPointAt(int index, IlvTransformer t) {
        IlvPoint p = new IlvPoint(points.get(index));
        if (t != null) {
            t.apply(p);
        }
        return p;
    }

    private static IlvPoint managerPoint(float x, float y, IlvTransformer t) {
        IlvPoint p = new IlvPoint(x, y);
        if (t != null) {
            t.inverse(p);
        }
        return p;
    }

    @Override
    public void insertPoint(int index, float x, float y, IlvTransformer t) {
        points.add(index, managerPoint(x, y, t));
    }

    @Override
    public void movePoint(int index, float x, float y, IlvTransformer t) {
        points.set(index, managerPoint(x, y, t));
    }

    @Override
    public void removePoint(int index, IlvTransformer t) {
        points.remove(index);
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = null;
        for (int i = 0; i < points.size(); i++) {
            IlvPoint p = getPointAt(i, t);
            if (r == null) {
                r = new IlvRect(p.x, p.y, 0, 0);
            } else {
                r.add(p);
            }
        }
        return r == null ? new IlvRect() : r;
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        for (IlvPoint p : points) {
            t.apply(p);
        }
    }

    @Override
    public IlvGraphic copy() {
        IlvPolyPoints c = (IlvPolyPoints) super.copy();
        c.points = new ArrayList<>();
        for (IlvPoint p : points) {
            c.points.add(new IlvPoint(p));
        }
        return c;
    }
}
