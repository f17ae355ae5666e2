package ilog.views.composer.graphlayout.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;

// --------------------------------------------------------------------------
/**
 * A  polyline link.
 * @see IlvGraphic
 * @see IlvLinkImage
 */
public class BorderPolylineLinkImage extends IlvPolylineLinkImage
{
    /**
     * Changing this value breaks Java deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = 0x7L;

    private Color  _borderColor;
    private float  _borderWidth;

    // ----------------------------------------------------------------------
    /**
     * Constructs an image link graphic
     */
    public BorderPolylineLinkImage(IlvGraphic src,
                                   IlvGraphic dst,
                                   boolean oriented,
                                   IlvPoint[] points)
    {
        super(src, dst, oriented,  points);

        _borderColor = Color.red;
        _borderWidth = 1.0f;
        // The default is a black line inside a red border.
        setForeground(Color.black);
    }

    // ----------------------------------------------------------------------
    /**
     * Copies an existing image link graphic.
     */
    public BorderPolylineLinkImage(BorderPolylineLinkImage link)
    {
        super(link);
        _borderWidth = link.getBorderWidth();
        _borderColor = link.getBorderColor();
    }

    // ----------------------------------------------------------------------
    /**
     * Constructor of this graphic. This is used to read graphics
     * from an input stream.
     * @param stream The input stream to read the graphic description from.
     * @exception IlvReadFileException if the graphic cannot be read
     * from the specified stream.
     */
    public BorderPolylineLinkImage(IlvInputStream stream) throws IlvReadFileException
    {
        // The read order must match the write order: superclass fields first, then borderWidth and
        // borderColor.
        super(stream);
        _borderWidth = stream.readFloat("borderWidth");
        _borderColor = stream.readColor("borderColor");
    }

    // ----------------------------------------------------------------------
    public void draw(Graphics g, IlvTransformer tf)
    {
        IlvPoint[] points = getLinkPoints(tf);
        int length = points.length;

        if (length > 1)
        {
            float width = getLineWidth();
            float[] style = getLineStyle();

            g.setColor(getForeground());

            // A zero width with no dash style uses the thin fast path, which never draws a border.
            if (width == 0.0f && style == null)
            {
                /* Draw a polyline. */
                IlvGraphicUtil.DrawPolyline(g, points, length, 0.0f, 0, 0, null, null);

            } else {
                // The arrow size is computed from the unclamped width, before getZoomedLineWidth
                // limits it.
                float arrowSize = arrowSize(width, getMaximumLineWidth() , tf, false);
                width = getZoomedLineWidth(width, tf, false);
                int endCap = getEndCap();

                double zoomFactor = 1;
                if (tf != null)
                    zoomFactor = tf.zoomFactor();

                // Pulls the line end back so it does not poke through the arrowhead. The constant
                // 4 matches the minimum arrowSize returns for a zero-width line at zoom 1 or more.
                if (isOriented() && arrowSize > 4) // 4 -  endOfPolylineFactor
                {
                    /*
                     * Draw a polyline, the last point of which is set back
                     * if it is oriented.
                     */
                    float saveX = points[length-1].x;
                    float saveY = points[length-1].y;

                    double dx = saveX - points[length-2].x;
                    double dy = saveY - points[length-2].y;
                    double scale = Math.sqrt(dx*dx+dy*dy);

                    // On a short last segment the arrow shrinks to half the segment length. For a
                    // segment of length 6, arrowSize is capped at 3.
                    if (2*arrowSize > scale)
                        arrowSize = (float) scale / 2;

                    double dl = endCap != 0
                        ? 2 * arrowSize // 2 = length
                        : 1.5 * arrowSize;  // 1.5 = shortEnd

                    double dx0 = 0.0;
                    double dy0 = 0.0;

                    // The check guards against division by zero when the last two points coincide.
                    if (scale != 0.) {
                        // This offset is perpendicular to the segment; applying -dy0 and dx0 below
                        // moves the end point back along the segment by dl. For the segment (0,0)
                        // to (10,0) with dl 3, the end becomes (7,0).
                        dx0 = -(dl * dy) / scale;
                        dy0 = dl * dx / scale;
                    }

                    points[length-1].x += (float) -dy0;
                    points[length-1].y += (float) dx0;

                    // The width is multiplied by the zoom here. drawPolyline passes a null
                    // transformer, so this is the device width.
                    drawPolyline(g, points, length, (float)(width * zoomFactor), endCap, style, tf);

                    // restore the last point of the polyline
                    points[length-1].x = saveX;
                    points[length-1].y = saveY;
                } else
                    drawPolyline(g, points, length, (float)(width * zoomFactor), endCap, style, tf);
            }
            // Runs only when length > 1, so points[length - 2] always exists.
            drawArrow(g, points[length - 2], points[length-1], tf);
        }
    }

    // ----------------------------------------------------------------------
    // Draws the polyline with a border when it is wide enough, otherwise
    // draws a plain polyline.
    // ----------------------------------------------------------------------
    private void drawPolyline(Graphics g,
                             IlvPoint[] points,
                             int numPts,
                             float width,
                             int endcap,
                             float[] style,
                             IlvTransformer tf)
    {
        // The border needs at least one pixel of inner line. With borderWidth 1, it is drawn only
        // when the width is 3 or more.
        if (width >= (2*_borderWidth) + 1)
        {
            //--- First Draw the border
            g.setColor(getBorderColor());
            IlvGraphicUtil.DrawPolyline(g, points, numPts,
                                        width,
                                        getLineJoin(),
                                        endcap,
                                        style,
                                        null);

            //--- Second Draw the polyline
            g.setColor(getForeground());
            // Painting the narrower foreground line on top of the full-width border leaves
            // borderWidth of border color showing on each side.
            IlvGraphicUtil.DrawPolyline(g, points, numPts,
                                        width - (2 * _borderWidth),
                                        getLineJoin(),
                                        endcap,
                                        style,
                                        null);
        }
        else
        {
            IlvGraphicUtil.DrawPolyline(g, points, numPts,
                                        width,
                                        getLineJoin(),
                                        endcap,
                                        style,
                                        null);
        }
    }

    // ----------------------------------------------------------------------
    private static float arrowSize(float width,
                                   float maximumLineWidth,
                                   IlvTransformer tf,
                                   boolean boundingbox)
    {
        double zoomLevel = (tf == null) ? 1.0 : tf.zoomFactor();
        if (width == 0)
        {
            // A hairline arrow keeps size 4 when zoomed in and shrinks proportionally when zoomed
            // out.
            if (zoomLevel >= 1.)
                return 4;
            else
                return (float)(4 * zoomLevel);
        }

        // Limits the width so its zoomed size does not exceed maximumLineWidth. For example, a
        // maximum of 10 at zoom 4 caps the width at 2.5.
        if (maximumLineWidth != 0 && !boundingbox)
        {
            if ((zoomLevel * width) >= maximumLineWidth)
                width = (float)(maximumLineWidth / zoomLevel);
        }

        if (width <= 1.)
        {
            // At 1 or more device pixels the size grows linearly from 3.25 + 0.75w. Below that it
            // scales as 4w; both give 4 at exactly 1 device pixel.
            if (width * zoomLevel >= 1.)
                return (float)(3.25 + 0.75f * width * zoomLevel);
            else
                return (float)(4 * width * zoomLevel);
        }
        else
        {
            if (zoomLevel <= 1.)
                return (float)((3.25f + 0.75f * width) * zoomLevel);
            else
                return (float)(3.25 + 0.75f * width * zoomLevel);
        }
    }

    // ----------------------------------------------------------------------
    private float getZoomedLineWidth(float width,
                                     IlvTransformer tf,
                                     boolean boundingbox)
    {
        float maximumLineWidth = getMaximumLineWidth();

        // A maximum line width of 0 means no limit.
        if (maximumLineWidth == 0.0f)
            return width;

        double zoomLevel = (tf == null) ? 1.0 : tf.zoomFactor();

        // When boundingbox is true, the width is clamped only if the maximum exceeds the unzoomed
        // width.
        if (!boundingbox || maximumLineWidth > width)
        {
            if (maximumLineWidth < (zoomLevel * width))
                width = (float)(maximumLineWidth / zoomLevel);
        }

        return width;
    }

    // ----------------------------------------------------------------------
    /**
     * Sets the color to use to draw the border around the curve.
     * @see #getBorderColor
     */
    public void setBorderColor(Color borderColor)
    {
        _borderColor = borderColor;
    }

    // ----------------------------------------------------------------------
    /**
     * Returns the color to use to draw the border around the curve.
     * @see #setBorderColor
     */
    public Color getBorderColor()
    {
        return _borderColor;
    }

    // ----------------------------------------------------------------------
    /** Sets the value for border width.
      * A border is only painted if the link width is at least
      * 1.0 + 2 * borderWidth.
      */
    public void setBorderWidth(float width)
    {
        // The value is not validated. A negative width makes the border test always pass, and the
        // inner line is then wider than the border.
        _borderWidth = width;
    }

    // ----------------------------------------------------------------------
    /** Returns the value for border width.
      * A border is only painted if the link width is at least
      * 1.0 + 2 * borderWidth.
      */
    public float getBorderWidth()
    {
        return _borderWidth;
    }

    // ----------------------------------------------------------------------
    // Writing Functions
    // ----------------------------------------------------------------------

    /**
     * Writes the data fields of the polyline link
     * to the specified output stream.
     * This function is called by the <code>write</code>
     * function of <code>IlvOutputStream</code>.
     * @param stream The output stream with which the data is exchanged.
     * @exception IOException if serialization failed
     */
    public void write(IlvOutputStream stream) throws IOException
    {
        super.write(stream);
        // The keys and their order must match the stream constructor.
        stream.write("borderWidth", _borderWidth);
        stream.write("borderColor", _borderColor);
    }
}
