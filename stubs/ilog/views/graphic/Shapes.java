/*
 * Part of the graphics-library stand-in (package ilog.views.graphic), written for the shape
 * graphics the project's callers use (ilog/views/composer): boxes and transforms of shapes.
 */
package ilog.views.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

final class Shapes {
    private Shapes() {
    }

    /** The bounds of shape through t (none when null). */
    static IlvRect bounds(Shape shape, IlvTransformer t) {
        Shape s = t == null ? shape : t.getAffineTransform(null).createTransformedShape(shape);
        Rectangle2D b = s.getBounds2D();
        return new IlvRect((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight());
    }

    /** A copy of rect through t (none when null). */
    static IlvRect transformed(IlvRect rect, IlvTransformer t) {
        IlvRect r = new IlvRect(rect);
        if (t != null) {
            t.apply(r);
        }
        return r;
    }

    /** A path of shape transformed by t. */
    static GeneralPath transform(Shape shape, IlvTransformer t) {
        GeneralPath p = new GeneralPath(shape);
        p.transform(t.getAffineTransform(null));
        return p;
    }
}
