/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeDoubleSplineLinkImageInteractor, written from the
 * project's callers (ilog/views/composer). Makes spline links through two bend points between their nodes.
 */
package ilog.views.interactor;

public class IlvMakeDoubleSplineLinkImageInteractor extends BentLinkFactory {
    public IlvMakeDoubleSplineLinkImageInteractor() {
        super(2, true);
    }
}
