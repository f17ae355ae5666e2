/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvShadowRectangle, written from the
 * project's callers (ilog/views/composer). A rectangle with a shadow of a thickness on one side (a position).
 */
package ilog.views.graphic;

import ilog.views.IlvRect;

public class IlvShadowRectangle extends IlvRectangle {
    protected float thickness;
    protected int shadowPosition;

    public IlvShadowRectangle(IlvRect rect, int thickness, int shadowPosition) {
        super(rect);
        this.thickness = thickness;
        this.shadowPosition = shadowPosition;
    }
}
