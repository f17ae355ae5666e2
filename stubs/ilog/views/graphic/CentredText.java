/*
 * Part of the graphics-library stand-in (package ilog.views.graphic), written for the text
 * graphics the project's callers use (ilog/views/composer): a text centred on a point.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

abstract class CentredText extends TextGraphic {
    private IlvPoint center;

    CentredText(IlvPoint center, String label) {
        super(label);
        this.center = new IlvPoint(center);
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return Shapes.transformed(LabelText.box(getLabel(), font, center, 0), t);
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        t.apply(center);
    }

    @Override
    public IlvGraphic copy() {
        CentredText c = (CentredText) super.copy();
        c.center = new IlvPoint(center);
        return c;
    }
}
