/*
 * Stand-in of the graphics library interface ilog.views.interactor.IlvLabeledObjectFactory, written from the
 * project's callers (ilog/views/composer). Makes the graphic of a typed label.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import java.awt.Color;
import java.awt.Font;

public interface IlvLabeledObjectFactory {
    IlvGraphic createObject(IlvPoint point, String label, Font font, Color color);
}
