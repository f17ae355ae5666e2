/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvReliefLabel, written from the
 * project's callers (ilog/views/composer). A text in a relief rectangle sized to it.
 */
package ilog.views.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import java.awt.Font;

public class IlvReliefLabel extends IlvReliefRectangle implements IlvLabelInterface, IlvFontInterface {
    private String label;
    private Font font = LabelText.DEFAULT_FONT;

    /** A label centred on center with a border of thickness. */
    public IlvReliefLabel(IlvPoint center, String label, int thickness) {
        super(LabelText.box(label, LabelText.DEFAULT_FONT, center, thickness + 2));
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
