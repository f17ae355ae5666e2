/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeLineInteractor, written from the
 * project's callers (ilog/views/composer). Makes a line of two clicked points.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPolyPoints;

public class IlvMakeLineInteractor extends IlvMakePolyPointsInteractor {
    public IlvMakeLineInteractor() {
    }

    @Override
    protected int getMaxPoints() {
        return 2;
    }

    @Override
    protected IlvGraphic createObject(IlvPoint[] points) {
        return new IlvPolyPoints(new IlvPoint[] {points[0], points[points.length - 1]});
    }
}
