/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvLabel, written from the
 * project's callers (ilog/views/composer). A text centred on a point.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvLabel extends CentredText {
    public IlvLabel(IlvPoint center, String label) {
        super(center, label);
    }
}
