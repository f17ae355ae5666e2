/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvText, written from the
 * project's callers (ilog/views/composer). A text centred on a point.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvText extends CentredText {
    public IlvText(IlvPoint center, String label) {
        super(center, label);
    }
}
