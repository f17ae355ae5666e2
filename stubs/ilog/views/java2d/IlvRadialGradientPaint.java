/*
 * Stand-in of the graphics library class ilog.views.java2d.IlvRadialGradientPaint, written from
 * the project's callers (ilog/views/composer's paint editor): the older package's name of the
 * radial gradient, the same paint.
 */
package ilog.views.java2d;

import ilog.views.IlvPoint;
import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class IlvRadialGradientPaint extends ilog.views.util.java2d.IlvRadialGradientPaint {
    public IlvRadialGradientPaint(IlvPoint center, float radius, float[] stops, Color[] colors, Point2D focal,
                                  MultipleGradientPaint.CycleMethod spreadMethod,
                                  MultipleGradientPaint.ColorSpaceType colorSpace, AffineTransform transform,
                                  boolean adapting) {
        super(center, radius, stops, colors, focal, spreadMethod, colorSpace, transform, adapting);
    }
}
