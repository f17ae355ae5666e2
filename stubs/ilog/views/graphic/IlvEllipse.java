/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvEllipse, written from the
 * project's callers (ilog/views/composer). An ellipse inscribed in a rectangle.
 */
package ilog.views.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class IlvEllipse extends IlvRectangle {
    public IlvEllipse(IlvRect rect) {
        super(rect);
    }

    @Override
    Shape shape(IlvTransformer t) {
        IlvRect r = boundingBox(t);
        return new Ellipse2D.Float(r.x, r.y, r.width, r.height);
    }
}
