/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvTextPath, written from the
 * project's callers (ilog/views/composer). A text written along a shape.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class IlvTextPath extends TextGraphic {
    private GeneralPath path;

    public IlvTextPath(Shape shape, String label) {
        super(label);
        path = new GeneralPath(shape);
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return Shapes.bounds(path, t);
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        path = Shapes.transform(path, t);
    }

    @Override
    public IlvGraphic copy() {
        IlvTextPath c = (IlvTextPath) super.copy();
        c.path = new GeneralPath(path);
        return c;
    }
}
