/*
 * Stand-in of the graphics library class ilog.views.util.java2d.IlvLinearGradientPaint, written
 * from the project's callers (ilog/views/composer's paint editor). A gradient along a line.
 */
package ilog.views.util.java2d;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class IlvLinearGradientPaint extends IlvMultipleGradientPaint {
    private final Point2D start;
    private final Point2D end;

    public IlvLinearGradientPaint(Point2D start, Point2D end, float[] stops, Color[] colors,
                                  MultipleGradientPaint.CycleMethod spreadMethod,
                                  MultipleGradientPaint.ColorSpaceType colorSpace, AffineTransform transform,
                                  boolean adapting) {
        super(stops, colors, spreadMethod, colorSpace, transform, adapting);
        this.start = (Point2D) start.clone();
        this.end = (Point2D) end.clone();
    }

    public Point2D getStart() {
        return (Point2D) start.clone();
    }

    public Point2D getEnd() {
        return (Point2D) end.clone();
    }

    @Override
    protected Paint toPaint() {
        // isAdapting is ignored: start and end stay absolute, unlike the library class, which fits
        // an adapting gradient to the painted shape's box.
        return new LinearGradientPaint(start, end, getStops(), getColors(), getSpreadMethod(), getColorSpace(),
                getTransform());
    }
}
