/*
 * Stand-in of the graphics library class ilog.views.util.java2d.IlvMultipleGradientPaint,
 * written from the project's callers (ilog/views/composer's paint editor). A gradient of
 * colors at stops (0..1), painted through the Java 2D gradient paints.
 */
package ilog.views.util.java2d;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public abstract class IlvMultipleGradientPaint implements Paint {
    private final float[] stops;
    private final Color[] colors;
    private final MultipleGradientPaint.CycleMethod spreadMethod;
    private final MultipleGradientPaint.ColorSpaceType colorSpace;
    private final AffineTransform transform;
    private final boolean adapting;

    protected IlvMultipleGradientPaint(float[] stops, Color[] colors, MultipleGradientPaint.CycleMethod spreadMethod,
                                       MultipleGradientPaint.ColorSpaceType colorSpace, AffineTransform transform,
                                       boolean adapting) {
        this.stops = stops.clone();
        this.colors = colors.clone();
        this.spreadMethod = spreadMethod;
        this.colorSpace = colorSpace;
        this.transform = transform == null ? new AffineTransform() : new AffineTransform(transform);
        this.adapting = adapting;
    }

    public float[] getStops() {
        return stops.clone();
    }

    public Color[] getColors() {
        return colors.clone();
    }

    public MultipleGradientPaint.CycleMethod getSpreadMethod() {
        return spreadMethod;
    }

    public MultipleGradientPaint.ColorSpaceType getColorSpace() {
        return colorSpace;
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    /** Whether the gradient is laid out relative to the box of the painted shape. */
    public boolean isAdapting() {
        return adapting;
    }

    /** The Java 2D paint that paints this gradient. */
    protected abstract Paint toPaint();

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        return toPaint().createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    @Override
    public int getTransparency() {
        return toPaint().getTransparency();
    }
}
