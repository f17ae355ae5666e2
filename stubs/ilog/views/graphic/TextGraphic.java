/*
 * Part of the graphics-library stand-in (package ilog.views.graphic), written for the text
 * graphics the project's callers use (ilog/views/composer): a text centred on a point.
 */
package ilog.views.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Font;

abstract class TextGraphic extends IlvGraphic implements IlvLabelInterface, IlvFontInterface {
    private IlvPoint center;
    private String label;
    private Font font = LabelText.DEFAULT_FONT;
    private boolean antialiasing;

    TextGraphic(IlvPoint center, String label) {
        this.center = new IlvPoint(center);
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setFont(Font font) {
        this.font = font;
    }

    public void setAntialiasing(boolean on) {
        antialiasing = on;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = LabelText.box(label, font, center, 0);
        if (t != null) {
            t.apply(r);
        }
        return r;
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        t.apply(center);
    }

    @Override
    public IlvGraphic copy() {
        TextGraphic c = (TextGraphic) super.copy();
        c.center = new IlvPoint(center);
        return c;
    }
}
