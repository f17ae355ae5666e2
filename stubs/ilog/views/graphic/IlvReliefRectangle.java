/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvReliefRectangle, written from the
 * project's callers (ilog/views/composer). A rectangle drawn in relief with a border thickness.
 */
package ilog.views.graphic;

import ilog.views.IlvRect;

public class IlvReliefRectangle extends IlvRectangle {
    protected int thickness = 2;

    public IlvReliefRectangle(IlvRect rect) {
        super(rect);
    }
}
