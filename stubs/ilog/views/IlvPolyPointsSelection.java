/*
 * Stand-in of the graphics library class ilog.views.IlvPolyPointsSelection, written from the
 * project's callers (ilog/views/composer). Handles on the points of a poly-points graphic.
 */
package ilog.views;

public class IlvPolyPointsSelection extends IlvHandlesSelection {
    public IlvPolyPointsSelection(IlvGraphic object) {
        super(object);
    }
}
