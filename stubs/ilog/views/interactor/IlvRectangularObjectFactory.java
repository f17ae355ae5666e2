/*
 * Stand-in of the graphics library interface ilog.views.interactor.IlvRectangularObjectFactory, written from the
 * project's callers (ilog/views/composer). Makes the graphic of a dragged rectangle.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;

public interface IlvRectangularObjectFactory {
    IlvGraphic createObject(IlvRect rect);
}
