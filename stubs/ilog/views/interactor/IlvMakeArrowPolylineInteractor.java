/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeArrowPolylineInteractor, written from the
 * project's callers (ilog/views/composer). Makes polylines with an arrow at the end.
 */
package ilog.views.interactor;

public class IlvMakeArrowPolylineInteractor extends IlvMakePolylineInteractor {
    public IlvMakeArrowPolylineInteractor() {
    }
}
