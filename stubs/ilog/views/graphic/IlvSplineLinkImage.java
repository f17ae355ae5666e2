/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvSplineLinkImage, written from the
 * project's callers (ilog/views/composer). A link drawn as a smooth curve through its intermediate points.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;

public class IlvSplineLinkImage extends IlvPolylineLinkImage {
    private float smoothness = -1;

    public IlvSplineLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] points) {
        super(from, to, oriented, points);
    }

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }
}
