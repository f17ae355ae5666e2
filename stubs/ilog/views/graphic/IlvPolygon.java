/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvPolygon, written from the
 * project's callers (ilog/views/composer). A closed polygon of points.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvPolygon extends IlvPolyPoints {
    public IlvPolygon(IlvPoint[] points) {
        super(points);
    }
}
