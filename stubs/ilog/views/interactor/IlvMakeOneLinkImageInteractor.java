/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeOneLinkImageInteractor, written from the
 * project's callers (ilog/views/composer). Makes links with one right-angle bend between their nodes.
 */
package ilog.views.interactor;

public class IlvMakeOneLinkImageInteractor extends BentLinkFactory {
    public IlvMakeOneLinkImageInteractor() {
        super(1, false);
    }
}
