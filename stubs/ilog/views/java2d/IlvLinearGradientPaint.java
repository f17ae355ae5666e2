/*
 * Stand-in of the graphics library class ilog.views.java2d.IlvLinearGradientPaint, written from
 * the project's callers (ilog/views/composer's paint editor): the older package's name of the
 * linear gradient, the same paint.
 */
package ilog.views.java2d;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class IlvLinearGradientPaint extends ilog.views.util.java2d.IlvLinearGradientPaint {
    public IlvLinearGradientPaint(Point2D start, Point2D end, float[] stops, Color[] colors,
                                  MultipleGradientPaint.CycleMethod spreadMethod,
                                  MultipleGradientPaint.ColorSpaceType colorSpace, AffineTransform transform,
                                  boolean adapting) {
        super(start, end, stops, colors, spreadMethod, colorSpace, transform, adapting);
    }
}
