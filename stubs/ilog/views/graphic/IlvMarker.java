/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvMarker, written from the
 * project's callers (ilog/views/composer). A small mark of a type (square, cross, ...) at a point.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvMarker extends IlvGraphic {
    private IlvPoint point;
    private int type;
    private float size = 4;

    public IlvMarker(IlvPoint point, int type) {
        this.point = new IlvPoint(point);
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The box of the mark: its size in view units around the transformed point. */
    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        IlvPoint p = new IlvPoint(point);
        if (t != null) {
            t.apply(p);
        }
        return new IlvRect(p.x - size, p.y - size, 2 * size, 2 * size);
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        t.apply(point);
    }

    /** Centres the mark in rect and sizes it to the rect. */
    public void moveResize(IlvRect rect) {
        point = new IlvPoint((float) rect.getCenterX(), (float) rect.getCenterY());
        size = Math.min(rect.width, rect.height) / 2;
    }

    @Override
    public IlvGraphic copy() {
        IlvMarker c = (IlvMarker) super.copy();
        c.point = new IlvPoint(point);
        return c;
    }
}
