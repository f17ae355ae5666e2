/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakePolygonInteractor, written from the
 * project's callers (ilog/views/composer). Makes polygons of clicked points.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPolygon;

public class IlvMakePolygonInteractor extends IlvMakePolyPointsInteractor {
    public IlvMakePolygonInteractor() {
    }

    @Override
    protected IlvGraphic createObject(IlvPoint[] points) {
        return new IlvPolygon(points);
    }
}
