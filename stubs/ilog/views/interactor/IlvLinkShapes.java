/*
 * Part of the graphics-library stand-in (package ilog.views.interactor), written for the link
 * factories the project's callers use (ilog/views/composer): the bend points of their links.
 */
package ilog.views.interactor;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;

final class IlvLinkShapes {
    private IlvLinkShapes() {
    }

    /** Gives link one bend (at the corner) or two (at the middle) between its node centres. */
    static IlvLinkImage bent(IlvLinkImage link, int bends) {
        IlvRect a = link.getFrom().boundingBox();
        IlvRect b = link.getTo().boundingBox();
        float ax = (float) a.getCenterX();
        float ay = (float) a.getCenterY();
        float bx = (float) b.getCenterX();
        float by = (float) b.getCenterY();
        IlvPoint[] points = bends == 1 ? new IlvPoint[] {new IlvPoint(bx, ay)}
                : new IlvPoint[] {new IlvPoint((ax + bx) / 2, ay), new IlvPoint((ax + bx) / 2, by)};
        link.setIntermediateLinkPoints(points, 0, points.length);
        return link;
    }
}
