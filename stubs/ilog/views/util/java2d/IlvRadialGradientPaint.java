/*
 * Stand-in of the graphics library class ilog.views.util.java2d.IlvRadialGradientPaint, written
 * from the project's callers (ilog/views/composer's paint editor). A gradient around a centre.
 */
package ilog.views.util.java2d;

import ilog.views.IlvPoint;
import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class IlvRadialGradientPaint extends IlvMultipleGradientPaint {
    private final IlvPoint center;
    private final float radius;
    private final Point2D focal;

    public IlvRadialGradientPaint(IlvPoint center, float radius, float[] stops, Color[] colors, Point2D focal,
                                  MultipleGradientPaint.CycleMethod spreadMethod,
                                  MultipleGradientPaint.ColorSpaceType colorSpace, AffineTransform transform,
                                  boolean adapting) {
        super(stops, colors, spreadMethod, colorSpace, transform, adapting);
        this.center = new IlvPoint(center);
        this.radius = radius;
        this.focal = focal == null ? new IlvPoint(center) : (Point2D) focal.clone();
    }

    public IlvPoint getCenter() {
        return new IlvPoint(center);
    }

    public float getRadius() {
        return radius;
    }

    public Point2D getFocal() {
        return (Point2D) focal.clone();
    }

    @Override
    protected Paint toPaint() {
        return new RadialGradientPaint(center, radius, focal, getStops(), getColors(), getSpreadMethod(),
                getColorSpace(), getTransform());
    }
}
