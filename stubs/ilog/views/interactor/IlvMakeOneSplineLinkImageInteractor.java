/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeOneSplineLinkImageInteractor, written from the
 * project's callers (ilog/views/composer). Makes spline links through one bend point between their nodes.
 */
package ilog.views.interactor;

public class IlvMakeOneSplineLinkImageInteractor extends BentLinkFactory {
    public IlvMakeOneSplineLinkImageInteractor() {
        super(1, true);
    }
}
