/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeOneLinkImageInteractor, written from the
 * project's callers (ilog/views/composer). Makes links with one right-angle bend between their nodes.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;


public class IlvMakeOneLinkImageInteractor implements IlvLinkImageFactory {
    public IlvMakeOneLinkImageInteractor() {
    }

    @Override
    public IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] points, boolean oriented) {
        return IlvLinkShapes.bent(new IlvLinkImage(from, to, oriented), 1);
    }

    @Override
    public Class<?> getLinkImageClass() {
        return IlvLinkImage.class;
    }
}
