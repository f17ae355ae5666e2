/*
 * Part of the graphics-library stand-in (package ilog.views.graphic), written for the graphics
 * the project's callers use (ilog/views/composer) that are drawn in a rectangle: the rectangle,
 * its box through a transformer, its transform and its copy.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

abstract class RectGraphic extends IlvGraphic {
    protected IlvRect rect;

    RectGraphic(IlvRect rect) {
        this.rect = new IlvRect(rect);
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return Shapes.transformed(rect, t);
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        t.apply(rect);
    }

    @Override
    public IlvGraphic copy() {
        RectGraphic c = (RectGraphic) super.copy();
        c.rect = new IlvRect(rect);
        return c;
    }
}
