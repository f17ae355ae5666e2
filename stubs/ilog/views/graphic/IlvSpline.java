/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvSpline, written from the
 * project's callers (ilog/views/composer). A smooth curve through its points, open or closed.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

public class IlvSpline extends IlvPolyPoints {
    private float smoothness = -1;
    private boolean closed;
    private float lineWidth = 1;

    public IlvSpline(IlvPoint[] points) {
        super(points);
    }

    public float getSmoothness() {
        return smoothness;
    }

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isFillOn() {
        return fillOn;
    }

    public boolean isStrokeOn() {
        return strokeOn;
    }

    /** The width of the line as drawn through t (scaled by its zoom factor). */
    public double getLineWidth(IlvTransformer t) {
        return t == null ? lineWidth : lineWidth * t.zoomFactor();
    }
}
