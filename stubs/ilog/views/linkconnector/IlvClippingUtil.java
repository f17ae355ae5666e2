// Stand-in of the graphics library class ilog.views.linkconnector.IlvClippingUtil, written from the project's callers.
package ilog.views.linkconnector;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

/**
 * Geometry for clipping links at node outlines: where the line through two points P and Q
 * crosses segments, polylines, ellipses, arcs and splines. Angles are in degrees, counted
 * counterclockwise from the east, with y growing downwards as on screen.
 */
public final class IlvClippingUtil {

    /** The number of straight pieces a spline is cut into. */
    private static final int SPLINE_STEPS = 16;

    private IlvClippingUtil() {
    }

    /** Returns the point at the given angle on the ellipse inscribed in rect. */
    public static IlvPoint ArcStartPoint(IlvRect rect, double angle) {
        double a = Math.toRadians(angle);
        return new IlvPoint((float) (rect.getCenterX() + rect.width / 2 * Math.cos(a)),
                            (float) (rect.getCenterY() - rect.height / 2 * Math.sin(a)));
    }

    /** Returns the end point of the arc of the ellipse in rect that starts at angle and spans delta. */
    public static IlvPoint ArcEndPoint(IlvRect rect, double angle, double delta) {
        return ArcStartPoint(rect, angle + delta);
    }

    /**
     * Tells whether the line through P and Q crosses the segment AB; if so the crossing is
     * stored in result.
     */
    public static boolean LineIntersectsSegment(IlvPoint p, IlvPoint q, IlvPoint a, IlvPoint b, IlvPoint result) {
        double dx = q.x - p.x;
        double dy = q.y - p.y;
        double ex = b.x - a.x;
        double ey = b.y - a.y;
        double den = dx * ey - dy * ex;
        if (Math.abs(den) < 1e-12) {
            return false;
        }
        double s = ((a.x - p.x) * dy - (a.y - p.y) * dx) / den;
        if (s < 0 || s > 1) {
            return false;
        }
        result.move((float) (a.x + s * ex), (float) (a.y + s * ey));
        return true;
    }

    /**
     * Stores in result the crossings of the line through P and Q with the polyline of the
     * points (closed: also its last-to-first edge); returns their number.
     */
    public static int LineIntersectsPolyPoints(IlvPoint p, IlvPoint q, IlvPoint[] points, boolean closed, IlvPoint[] result) {
        int count = 0;
        int edges = closed ? points.length : points.length - 1;
        for (int i = 0; i < edges; i++) {
            IlvPoint r = new IlvPoint();
            if (LineIntersectsSegment(p, q, points[i], points[(i + 1) % points.length], r) && count < result.length) {
                result[count++] = r;
            }
        }
        return count;
    }

    /** Stores in result the crossings of the line through P and Q with the ellipse in rect. */
    public static int LineIntersectsEllipse(IlvPoint p, IlvPoint q, IlvRect rect, IlvPoint[] result) {
        return LineIntersectsArc(p, q, rect, 0, 360, result);
    }

    /** Stores in result the crossings of the line through P and Q with an arc of the ellipse in rect. */
    public static int LineIntersectsArc(IlvPoint p, IlvPoint q, IlvRect rect, double angle, double delta, IlvPoint[] result) {
        double rx = rect.width / 2;
        double ry = rect.height / 2;
        if (rx <= 0 || ry <= 0) {
            return 0;
        }
        double cx = rect.getCenterX();
        double cy = rect.getCenterY();
        // The line P + t (Q - P) in the coordinates where the ellipse is the unit circle.
        double x0 = (p.x - cx) / rx;
        double y0 = (p.y - cy) / ry;
        double dx = (q.x - p.x) / rx;
        double dy = (q.y - p.y) / ry;
        double a = dx * dx + dy * dy;
        double b = 2 * (x0 * dx + y0 * dy);
        double c = x0 * x0 + y0 * y0 - 1;
        double disc = b * b - 4 * a * c;
        if (a < 1e-12 || disc < 0) {
            return 0;
        }
        int count = 0;
        double root = Math.sqrt(disc);
        for (double t : disc == 0 ? new double[] {-b / (2 * a)} : new double[] {(-b - root) / (2 * a), (-b + root) / (2 * a)}) {
            double x = x0 + t * dx;
            double y = y0 + t * dy;
            if (onArc(Math.toDegrees(Math.atan2(-y, x)), angle, delta) && count < result.length) {
                result[count++] = new IlvPoint((float) (p.x + t * (q.x - p.x)), (float) (p.y + t * (q.y - p.y)));
            }
        }
        return count;
    }

    private static boolean onArc(double a, double start, double delta) {
        if (Math.abs(delta) >= 360) {
            return true;
        }
        double from = delta >= 0 ? start : start + delta;
        double offset = ((a - from) % 360 + 360) % 360;
        return offset <= Math.abs(delta) + 1e-9;
    }

    /** Crossings of the line through P and Q with the quadratic curve points[i..i+2]. */
    public static int LineIntersectsQuadSpline(IlvPoint p, IlvPoint q, IlvPoint[] points, int i, IlvPoint[] result) {
        IlvPoint[] flat = new IlvPoint[SPLINE_STEPS + 1];
        for (int k = 0; k <= SPLINE_STEPS; k++) {
            double t = (double) k / SPLINE_STEPS;
            double u = 1 - t;
            flat[k] = new IlvPoint((float) (u * u * points[i].x + 2 * u * t * points[i + 1].x + t * t * points[i + 2].x),
                                   (float) (u * u * points[i].y + 2 * u * t * points[i + 1].y + t * t * points[i + 2].y));
        }
        return LineIntersectsPolyPoints(p, q, flat, false, result);
    }

    /** Crossings of the line through P and Q with the cubic curve points[i..i+3]. */
    public static int LineIntersectsCubicSpline(IlvPoint p, IlvPoint q, IlvPoint[] points, int i, IlvPoint[] result) {
        IlvPoint[] flat = new IlvPoint[SPLINE_STEPS + 1];
        for (int k = 0; k <= SPLINE_STEPS; k++) {
            double t = (double) k / SPLINE_STEPS;
            double u = 1 - t;
            double b0 = u * u * u;
            double b1 = 3 * u * u * t;
            double b2 = 3 * u * t * t;
            double b3 = t * t * t;
            flat[k] = new IlvPoint((float) (b0 * points[i].x + b1 * points[i + 1].x + b2 * points[i + 2].x + b3 * points[i + 3].x),
                                   (float) (b0 * points[i].y + b1 * points[i + 1].y + b2 * points[i + 2].y + b3 * points[i + 3].y));
        }
        return LineIntersectsPolyPoints(p, q, flat, false, result);
    }

    /**
     * Returns the clip point among the first count points: the one on the ray from P through Q
     * that is nearest to Q. Returns P when none lies on that ray.
     */
    public static IlvPoint BestClipPointOnRay(IlvPoint p, IlvPoint q, IlvPoint[] points, int count) {
        IlvPoint best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            IlvPoint r = points[i];
            boolean onRay = (r.x - p.x) * (q.x - p.x) + (r.y - p.y) * (q.y - p.y) >= 0;
            double d = r.distance(q);
            if (onRay && d < bestDistance) {
                best = r;
                bestDistance = d;
            }
        }
        return best != null ? best : new IlvPoint(p);
    }
}
