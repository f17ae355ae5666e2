/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeEnhancedPolyLinkInteractor, written from the
 * project's callers (ilog/views/composer). Makes polyline links through the clicked points.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPolylineLinkImage;

public class IlvMakeEnhancedPolyLinkInteractor implements IlvLinkImageFactory {
    public IlvMakeEnhancedPolyLinkInteractor() {
    }

    @Override
    public IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] points, boolean oriented) {
        IlvPoint[] inner = points.length > 2 ? java.util.Arrays.copyOfRange(points, 1, points.length - 1) : new IlvPoint[0];
        return new IlvPolylineLinkImage(from, to, oriented, inner);
    }

    @Override
    public Class<?> getLinkImageClass() {
        return IlvPolylineLinkImage.class;
    }
}
