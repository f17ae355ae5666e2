/*
 * Part of the graphics-library stand-in (package ilog.views.graphic), written for the labelled
 * graphics the project's callers use (ilog/views/composer): the size of a text in a font.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

final class LabelText {
    static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    private LabelText() {
    }

    /** The box of text in font, centred on center, grown by margin on each side. */
    static IlvRect box(String text, Font font, IlvPoint center, float margin) {
        Rectangle2D b = font.getStringBounds(text == null ? "" : text, CONTEXT);
        float w = (float) b.getWidth() + 2 * margin;
        float h = (float) b.getHeight() + 2 * margin;
        return new IlvRect(center.x - w / 2, center.y - h / 2, w, h);
    }
}
