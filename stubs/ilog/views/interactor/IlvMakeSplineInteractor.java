/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeSplineInteractor, written from the
 * project's callers (ilog/views/composer). Makes splines of clicked points, open or closed, with a smoothness.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvSpline;

public class IlvMakeSplineInteractor extends IlvMakePolyPointsInteractor {
    private float smoothness = -1;
    private boolean closed;

    public IlvMakeSplineInteractor() {
    }

    public float getSmoothness() {
        return smoothness;
    }

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    protected IlvGraphic createObject(IlvPoint[] points) {
        IlvSpline spline = new IlvSpline(points);
        spline.setClosed(closed);
        spline.setSmoothness(smoothness);
        return spline;
    }
}
