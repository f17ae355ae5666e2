/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvShadowLabel, written from the
 * project's callers (ilog/views/composer). A text in a shadow rectangle.
 */
package ilog.views.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvRect;
import java.awt.Font;

public class IlvShadowLabel extends IlvShadowRectangle implements IlvLabelInterface, IlvFontInterface {
    private String label;
    private Font font = LabelText.DEFAULT_FONT;

    public IlvShadowLabel(IlvRect rect, String label, float thickness, int shadowPosition) {
        super(rect, 0, shadowPosition);
        this.label = label;
        this.thickness = thickness;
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
}
