/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvPolylineLinkImage, written from the
 * project's callers (ilog/views/composer). A link through intermediate points, whose points can be edited.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.io.IOException;

public class IlvPolylineLinkImage extends IlvLinkImage implements IlvPolyPointsInterface {
    public IlvPolylineLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] points) {
        super(from, to, oriented);
        if (points != null) {
            setIntermediateLinkPoints(points, 0, points.length);
        }
    }

    /** A copy of source. */
    public IlvPolylineLinkImage(IlvPolylineLinkImage source) {
        this(source.getFrom(), source.getTo(), source.isOriented(), source.intermediatePoints());
        setLineWidth(source.getLineWidth());
        setForeground(source.getForeground());
    }

    /** A link read from stream: its line width and color. */
    public IlvPolylineLinkImage(IlvInputStream stream) throws IlvReadFileException {
        // This stub reads only the width and color and leaves both ends null, while the library
        // class also reads the link's end nodes.
        this(null, null, false, null);
        setLineWidth(stream.readFloat("lineWidth"));
        setForeground(stream.readColor("foreground"));
    }

    private IlvPoint[] intermediatePoints() {
        IlvPoint[] all = getLinkPoints(null);
        return java.util.Arrays.copyOfRange(all, 1, all.length - 1);
    }

    /** Writes the line width and color of the link. */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("lineWidth", getLineWidth());
        stream.write("foreground", getForeground());
    }

    /** Draws an arrow head at to, pointing from from. */
    public void drawArrow(Graphics g, IlvPoint from, IlvPoint to, IlvTransformer t) {
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        float size = 4 + 2 * getLineWidth();
        Path2D.Float head = new Path2D.Float();
        head.moveTo(0, 0);
        head.lineTo(-size, -size / 2);
        head.lineTo(-size, size / 2);
        head.closePath();
        AffineTransform at = AffineTransform.getTranslateInstance(to.x, to.y);
        at.rotate(angle);
        ((Graphics2D) g).fill(at.createTransformedShape(head));
    }
}
