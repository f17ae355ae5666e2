/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvRectangle, written from the
 * project's callers (ilog/views/composer). A rectangle, optionally with rounded corners of a radius.
 */
package ilog.views.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

public class IlvRectangle extends RectGraphic {
    private int radius;

    public IlvRectangle(IlvRect rect) {
        super(rect);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** The outline of the graphic in view coordinates. */
    Shape shape(IlvTransformer t) {
        IlvRect r = boundingBox(t);
        return new RoundRectangle2D.Float(r.x, r.y, r.width, r.height, 2 * radius, 2 * radius);
    }

    /** Fills (when fill is on) and strokes the outline with the graphic's colors. */
    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        Shape s = shape(t);
        if (fillOn) {
            g2.setColor(background);
            g2.fill(s);
        }
        if (strokeOn) {
            g2.setColor(foreground);
            g2.draw(s);
        }
    }
}
