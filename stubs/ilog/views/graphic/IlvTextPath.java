/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvTextPath, written from the
 * project's callers (ilog/views/composer). A text written along a shape.
 */
package ilog.views.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class IlvTextPath extends IlvGraphic implements IlvLabelInterface, IlvFontInterface {
    private GeneralPath path;
    private String label;
    private Font font = LabelText.DEFAULT_FONT;
    private boolean antialiasing;

    public IlvTextPath(Shape shape, String label) {
        path = new GeneralPath(shape);
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setFont(Font font) {
        this.font = font;
    }

    public void setAntialiasing(boolean on) {
        antialiasing = on;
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
