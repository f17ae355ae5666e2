/*
 * Part of the graphics-library stand-in (package ilog.views.interactor), written for the link
 * factories the project's callers use (ilog/views/composer): links, straight or spline, with
 * one bend (at the corner) or two (at the middle) between their node centres.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvSplineLinkImage;

abstract class BentLinkFactory implements IlvLinkImageFactory {
    private final int bends;
    private final boolean spline;

    BentLinkFactory(int bends, boolean spline) {
        this.bends = bends;
        this.spline = spline;
    }

    @Override
    public IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] points, boolean oriented) {
        IlvLinkImage link = spline ? new IlvSplineLinkImage(from, to, oriented, new IlvPoint[0])
                : new IlvLinkImage(from, to, oriented);
        IlvRect a = link.getFrom().boundingBox();
        IlvRect b = link.getTo().boundingBox();
        float ax = (float) a.getCenterX();
        float ay = (float) a.getCenterY();
        float bx = (float) b.getCenterX();
        float by = (float) b.getCenterY();
        IlvPoint[] bendPoints = bends == 1 ? new IlvPoint[] {new IlvPoint(bx, ay)}
                : new IlvPoint[] {new IlvPoint((ax + bx) / 2, ay), new IlvPoint((ax + bx) / 2, by)};
        link.setIntermediateLinkPoints(bendPoints, 0, bendPoints.length);
        return link;
    }

    @Override
    public Class<?> getLinkImageClass() {
        return spline ? IlvSplineLinkImage.class : IlvLinkImage.class;
    }
}
