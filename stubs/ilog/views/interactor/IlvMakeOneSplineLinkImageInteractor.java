/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeOneSplineLinkImageInteractor, written from the
 * project's callers (ilog/views/composer). Makes spline links through one bend point between their nodes.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvSplineLinkImage;

public class IlvMakeOneSplineLinkImageInteractor implements IlvLinkImageFactory {
    public IlvMakeOneSplineLinkImageInteractor() {
    }

    @Override
    public IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] points, boolean oriented) {
        return IlvLinkShapes.bent(new IlvSplineLinkImage(from, to, oriented, new IlvPoint[0]), 1);
    }

    @Override
    public Class<?> getLinkImageClass() {
        return IlvSplineLinkImage.class;
    }
}
