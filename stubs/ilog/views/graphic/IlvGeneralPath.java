/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvGeneralPath, written from the
 * project's callers (ilog/views/composer). A graphic of any Java 2D shape, kept as a path.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class IlvGeneralPath extends IlvGraphic {
    private GeneralPath path;

    public IlvGeneralPath(Shape shape) {
        setShape(shape);
    }

    public Shape getShape() {
        return new GeneralPath(path);
    }

    public void setShape(Shape shape) {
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
        IlvGeneralPath c = (IlvGeneralPath) super.copy();
        c.path = new GeneralPath(path);
        return c;
    }
}
