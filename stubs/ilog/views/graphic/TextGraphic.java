/*
 * Part of the graphics-library stand-in (package ilog.views.graphic), written for the text
 * graphics the project's callers use (ilog/views/composer): the label, font and antialiasing of
 * a text graphic; the subclasses place the text.
 */
package ilog.views.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import java.awt.Font;

abstract class TextGraphic extends IlvGraphic implements IlvLabelInterface, IlvFontInterface {
    private String label;
    Font font = LabelText.DEFAULT_FONT;
    private boolean antialiasing;

    TextGraphic(String label) {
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
}
