/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakePolylineInteractor, written from the
 * project's callers (ilog/views/composer). Makes polylines of clicked points.
 */
package ilog.views.interactor;

/**
 * Without a factory this stub makes IlvPolyPoints, unlike the library, which makes an IlvPolyline.
 */
public class IlvMakePolylineInteractor extends IlvMakePolyPointsInteractor {
    public IlvMakePolylineInteractor() {
    }
}
