/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeDoubleLinkImageInteractor, written from the
 * project's callers (ilog/views/composer). Makes links with two right-angle bends between their nodes.
 */
package ilog.views.interactor;

public class IlvMakeDoubleLinkImageInteractor extends BentLinkFactory {
    public IlvMakeDoubleLinkImageInteractor() {
        super(2, false);
    }
}
