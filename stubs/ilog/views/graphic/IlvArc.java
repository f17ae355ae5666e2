/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvArc, written from the
 * project's callers (ilog/views/composer). An arc of the ellipse inscribed in its definition rectangle, from a start angle over a delta angle (degrees, counterclockwise).
 */
package ilog.views.graphic;

import ilog.views.IlvDefinitionRectInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Shape;
import java.awt.geom.Arc2D;

public class IlvArc extends IlvRectangle implements IlvDefinitionRectInterface {
    private float startAngle;
    private float deltaAngle;

    public IlvArc(IlvRect rect, float startAngle, float deltaAngle) {
        super(rect);
        this.startAngle = startAngle;
        this.deltaAngle = deltaAngle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public float getDeltaAngle() {
        return deltaAngle;
    }

    public void setDeltaAngle(float angle) {
        deltaAngle = angle;
    }

    /** The rectangle of the ellipse the arc is part of. */
    public IlvRect getDefinitionRect() {
        return new IlvRect(rect);
    }

    /**
     * Whether transformations are kept in a transformer instead of being applied to the
     * definition rectangle: the stand-in applies them to the rectangle.
     */
    public boolean isTransformerMode() {
        return false;
    }

    /** The transformer kept in transformer mode: identity, as the stand-in does not use that mode. */
    @Override
    public IlvTransformer getDefinitionTransformer() {
        return new IlvTransformer();
    }

    public IlvTransformer getTransformer() {
        return getDefinitionTransformer();
    }

    public boolean isFillOn() {
        return fillOn;
    }

    @Override
    Shape shape(IlvTransformer t) {
        IlvRect r = boundingBox(t);
        return new Arc2D.Float(r.x, r.y, r.width, r.height, startAngle, deltaAngle, fillOn ? Arc2D.PIE : Arc2D.OPEN);
    }
}
