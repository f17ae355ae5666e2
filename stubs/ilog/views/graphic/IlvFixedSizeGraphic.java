/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvFixedSizeGraphic, written from the
 * project's callers (ilog/views/composer). A graphic that keeps its size when the view zooms, anchored in a direction (at a point when given).
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;

public class IlvFixedSizeGraphic extends IlvGraphicHandle {
    private final int direction;
    private final IlvPoint anchor;

    /**
     * This stub stores the direction and anchor but never uses them, so it zooms like its object;
     * the library class keeps its size when the view zooms.
     */
    public IlvFixedSizeGraphic(IlvGraphic object, int direction, IlvPoint anchor) {
        super(object);
        this.direction = direction;
        this.anchor = anchor;
    }
}
