/*
 * Stand-in of the graphics library class ilog.views.IlvDefaultManagerFrame, written from the
 * project's callers (ilog/views/composer). The frame drawn around a sub-manager: a background
 * paint and whether it is filled.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Paint;

public class IlvDefaultManagerFrame implements IlvManagerFrame {
    private Paint background = Color.white;
    private boolean opaque;

    public IlvDefaultManagerFrame() {
    }

    /** The background color (white when the background is another kind of paint). */
    public Color getBackground() {
        return background instanceof Color ? (Color) background : Color.white;
    }

    public void setBackground(Paint paint) {
        background = paint;
    }

    public boolean isOpaque(IlvManager manager) {
        return opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    @Override
    public IlvManagerFrame copy() {
        IlvDefaultManagerFrame f = new IlvDefaultManagerFrame();
        f.background = background;
        f.opaque = opaque;
        return f;
    }
}
