/*
 * Stand-in of the graphics library class ilog.views.IlvTransformer, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame). An affine transform
 * x' = x11*x + x12*y + x0, y' = x21*x + x22*y + y0.
 */
package ilog.views;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class IlvTransformer {
    private final AffineTransform at = new AffineTransform();

    public IlvTransformer() {
    }

    /** A translation by the given point. */
    public IlvTransformer(IlvPoint translation) {
        at.setToTranslation(translation.x, translation.y);
    }

    public void setValues(double x11, double x12, double x21, double x22, double x0, double y0) {
        at.setTransform(x11, x21, x12, x22, x0, y0);
    }

    public double getx11() {
        return at.getScaleX();
    }

    public double getx12() {
        return at.getShearX();
    }

    public double getx21() {
        return at.getShearY();
    }

    public double getx22() {
        return at.getScaleY();
    }

    public void apply(IlvPoint p) {
        at.transform(p, p);
    }

    public void apply(IlvRect r) {
        r.setRect(at.createTransformedShape(r).getBounds2D());
    }

    public void inverse(IlvPoint p) {
        try {
            at.inverseTransform(p, p);
        } catch (NoninvertibleTransformException e) {
            // a singular transformer leaves the point unchanged
        }
    }

    public void inverse(IlvRect r) {
        IlvTransformer inv = new IlvTransformer();
        inv.computeInverse(this);
        inv.apply(r);
    }

    /** Composes this transformer with t: the result applies this, then t. */
    public void compose(IlvTransformer t) {
        at.preConcatenate(t.at);
    }

    /** Sets this transformer to the inverse of t. */
    public void computeInverse(IlvTransformer t) {
        try {
            at.setTransform(t.at.createInverse());
        } catch (NoninvertibleTransformException e) {
            at.setToIdentity();
        }
    }

    /** Sets t to the transformer that maps rectangle from onto rectangle to. */
    public static void computeTransformer(IlvRect from, IlvRect to, IlvTransformer t) {
        double sx = from.width == 0 ? 1 : to.width / from.width;
        double sy = from.height == 0 ? 1 : to.height / from.height;
        t.setValues(sx, 0, 0, sy, to.x - sx * from.x, to.y - sy * from.y);
    }

    /** Returns the transform as an AffineTransform, in result when given. */
    public AffineTransform getAffineTransform(AffineTransform result) {
        if (result == null) {
            return new AffineTransform(at);
        }
        result.setTransform(at);
        return result;
    }

    public boolean isIdentity() {
        return at.isIdentity();
    }

    public boolean isTranslation() {
        return at.getScaleX() == 1 && at.getScaleY() == 1 && at.getShearX() == 0 && at.getShearY() == 0;
    }

    /** Rotates by angle degrees around (x, y). */
    public void rotate(float x, float y, double angle) {
        at.preConcatenate(AffineTransform.getRotateInstance(Math.toRadians(angle), x, y));
    }

    public double zoomFactor() {
        return Math.sqrt(Math.abs(at.getDeterminant()));
    }
}
