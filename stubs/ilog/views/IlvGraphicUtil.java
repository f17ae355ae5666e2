/*
 * Stand-in of the graphics library class ilog.views.IlvGraphicUtil, written from the project's
 * callers (ilog/views/composer). Drawing of polylines and smoothing of point lists.
 */
package ilog.views;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

public class IlvGraphicUtil {
    private IlvGraphicUtil() {
    }

    /** Draws the first count points as a polyline of the given width, join, cap and dash style. */
    public static void DrawPolyline(Graphics g, IlvPoint[] points, int count, float width, int lineJoin,
                                    int endCap, float[] dash, IlvTransformer t) {
        Path2D.Float path = new Path2D.Float();
        for (int i = 0; i < count; i++) {
            IlvPoint p = new IlvPoint(points[i]);
            if (t != null) {
                t.apply(p);
            }
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(Math.max(width, 1), endCap, lineJoin, 10, dash, 0));
        g2.draw(path);
    }

    /**
     * The Bezier points of a smooth curve through the count points: count-2 cubic segments
     * ((count-2)*3+1 points) from the first point to the last, joined at the middles of the
     * inner edges, each pulled towards its inner point by smoothness (0..1). result is reused
     * when it is large enough.
     */
    public static IlvPoint[] GetSmoothSpline(IlvPoint[] points, int count, float smoothness, boolean closed,
                                             IlvPoint[] result) {
        int size = (count - 2) * 3 + 1;
        IlvPoint[] out = result != null && result.length >= size ? result : new IlvPoint[size];
        out[0] = new IlvPoint(points[0]);
        for (int i = 1; i <= count - 2; i++) {
            IlvPoint start = out[(i - 1) * 3];
            IlvPoint end = i == count - 2 ? points[count - 1]
                    : new IlvPoint((points[i].x + points[i + 1].x) / 2, (points[i].y + points[i + 1].y) / 2);
            IlvPoint c = points[i];
            out[(i - 1) * 3 + 1] = new IlvPoint(start.x + smoothness * (c.x - start.x), start.y + smoothness * (c.y - start.y));
            out[(i - 1) * 3 + 2] = new IlvPoint(end.x + smoothness * (c.x - end.x), end.y + smoothness * (c.y - end.y));
            out[i * 3] = new IlvPoint(end);
        }
        return out;
    }
}
