/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeDoubleLinkImageInteractor, written from the
 * project's callers (ilog/views/composer). Makes links with two right-angle bends between their nodes.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;


public class IlvMakeDoubleLinkImageInteractor implements IlvLinkImageFactory {
    public IlvMakeDoubleLinkImageInteractor() {
    }

    @Override
    public IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] points, boolean oriented) {
        return IlvLinkShapes.bent(new IlvLinkImage(from, to, oriented), 2);
    }

    @Override
    public Class<?> getLinkImageClass() {
        return IlvLinkImage.class;
    }
}
