/*
 * Stand-in of the graphics library class ilog.views.IlvDrawSelection, written from the
 * project's callers (ilog/views/composer). Handles at the corners and edge middles of the
 * object's bounding box.
 */
package ilog.views;

import java.awt.Color;

public class IlvDrawSelection extends IlvHandlesSelection {
    public Color defaultHandleBackgroundColor = Color.white;

    public IlvDrawSelection(IlvGraphic object) {
        super(object);
    }

    public int getHandleCardinal() {
        return 8;
    }

    /** Handle i (0..7, clockwise from the top-left corner) in view coordinates. */
    public IlvPoint getHandle(int i, IlvTransformer t) {
        IlvRect r = getObject().boundingBox(t);
        float[] xs = {r.x, r.x + r.width / 2, r.x + r.width, r.x + r.width, r.x + r.width, r.x + r.width / 2, r.x, r.x};
        float[] ys = {r.y, r.y, r.y, r.y + r.height / 2, r.y + r.height, r.y + r.height, r.y + r.height, r.y + r.height / 2};
        return new IlvPoint(xs[i], ys[i]);
    }

    public boolean supportsResize() {
        return true;
    }
}
