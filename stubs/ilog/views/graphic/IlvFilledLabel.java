/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvFilledLabel, written from the
 * project's callers (ilog/views/composer). A zoomable label on a filled background.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvFilledLabel extends IlvZoomableLabel {
    public IlvFilledLabel(IlvPoint center, String label) {
        super(center, label, false);
    }
}
