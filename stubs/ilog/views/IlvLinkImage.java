/*
 * Stand-in of the graphics library class ilog.views.IlvLinkImage, written from the project's
 * callers (ilog/views/composer). A straight or broken line from one node to another: it runs
 * from the centre of the origin node through its intermediate points to the centre of the
 * destination node.
 */
package ilog.views;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IlvLinkImage extends IlvGraphic {
    private IlvGraphic from;
    private IlvGraphic to;
    private final boolean oriented;
    private List<IlvPoint> intermediate = new ArrayList<>();
    private float lineWidth = 1;
    private float maximumLineWidth;
    private int endCap;
    private int lineJoin;
    private float[] lineStyle;

    public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) {
        this.from = from;
        this.to = to;
        this.oriented = oriented;
    }

    public IlvGraphic getFrom() {
        return from;
    }

    public void setFrom(IlvGraphic from) {
        this.from = from;
    }

    public IlvGraphic getTo() {
        return to;
    }

    public void setTo(IlvGraphic to) {
        this.to = to;
    }

    /** The origin as drawn: the stand-in shows every node, so it is the origin itself. */
    public IlvGraphic getVisibleFrom() {
        return from;
    }

    public IlvGraphic getVisibleTo() {
        return to;
    }

    public boolean isOriented() {
        return oriented;
    }

    public Color getForeground() {
        return foreground;
    }

    /** Sets the points between the end points to length points of points from index on. */
    public void setIntermediateLinkPoints(IlvPoint[] points, int index, int length) {
        intermediate = new ArrayList<>();
        if (points != null) {
            for (IlvPoint p : Arrays.copyOfRange(points, index, index + length)) {
                intermediate.add(new IlvPoint(p));
            }
        }
    }

    public int getPointsCardinal() {
        return intermediate.size() + 2;
    }

    private static IlvPoint center(IlvGraphic g, IlvTransformer t) {
        IlvRect r = g.boundingBox(t);
        return new IlvPoint((float) r.getCenterX(), (float) r.getCenterY());
    }

    /** Fills from and to with the end points of the link, transformed by t. */
    public void getConnectionPoints(IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer t) {
        // Both ends are always the node centres here, and an IlvLinkConnector attached to a node
        // is never consulted. In the library, an attached connector decides where the link meets
        // the node.
        IlvPoint f = center(from, t);
        IlvPoint d = center(to, t);
        fromPoint.move(f.x, f.y);
        toPoint.move(d.x, d.y);
    }

    /** All the points of the link, transformed by t. */
    public IlvPoint[] getLinkPoints(IlvTransformer t) {
        IlvPoint[] points = new IlvPoint[getPointsCardinal()];
        points[0] = center(from, t);
        for (int i = 0; i < intermediate.size(); i++) {
            points[i + 1] = new IlvPoint(intermediate.get(i));
            if (t != null) {
                t.apply(points[i + 1]);
            }
        }
        points[points.length - 1] = center(to, t);
        return points;
    }

    /** Point index of the link (0 and the last are the end points), transformed by t. */
    public IlvPoint getPointAt(int index, IlvTransformer t) {
        return getLinkPoints(t)[index];
    }

    /** Inserts an intermediate point at index, (x, y) in the coordinates of t. */
    public void insertPoint(int index, float x, float y, IlvTransformer t) {
        IlvPoint p = new IlvPoint(x, y);
        if (t != null) {
            t.inverse(p);
        }
        intermediate.add(Math.max(0, Math.min(index - 1, intermediate.size())), p);
    }

    /** Removes intermediate point index; end points stay. */
    public void removePoint(int index, IlvTransformer t) {
        if (index > 0 && index <= intermediate.size()) {
            intermediate.remove(index - 1);
        }
    }

    /** Moves point index to (x, y) given in the coordinates of t; end points follow their nodes. */
    public void movePoint(int index, float x, float y, IlvTransformer t) {
        if (index <= 0 || index > intermediate.size()) {
            return;
        }
        IlvPoint p = new IlvPoint(x, y);
        if (t != null) {
            t.inverse(p);
        }
        intermediate.set(index - 1, p);
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        IlvPoint[] points = getLinkPoints(t);
        IlvRect r = new IlvRect(points[0].x, points[0].y, 0, 0);
        for (IlvPoint p : points) {
            r.add(p);
        }
        return r;
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        for (IlvPoint p : intermediate) {
            t.apply(p);
        }
    }

    @Override
    public IlvGraphic copy() {
        IlvLinkImage c = (IlvLinkImage) super.copy();
        c.intermediate = new ArrayList<>();
        for (IlvPoint p : intermediate) {
            c.intermediate.add(new IlvPoint(p));
        }
        return c;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getMaximumLineWidth() {
        return maximumLineWidth;
    }

    public void setMaximumLineWidth(float width) {
        maximumLineWidth = width;
    }

    public int getEndCap() {
        return endCap;
    }

    public void setEndCap(int cap) {
        endCap = cap;
    }

    public int getLineJoin() {
        return lineJoin;
    }

    public void setLineJoin(int join) {
        lineJoin = join;
    }

    public float[] getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(float[] style) {
        lineStyle = style;
    }
}
