/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvZoomableLabel, written from the
 * project's callers (ilog/views/composer, which also uses it as an IlvLabel). A text centred
 * on a point that scales with the view, optionally with a border.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvZoomableLabel extends IlvLabel {
    private final boolean border;

    public IlvZoomableLabel(IlvPoint center, String label, boolean border) {
        super(center, label);
        this.border = border;
    }
}
