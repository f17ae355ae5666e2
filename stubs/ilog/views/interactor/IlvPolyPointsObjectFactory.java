/*
 * Stand-in of the graphics library interface ilog.views.interactor.IlvPolyPointsObjectFactory, written from the
 * project's callers (ilog/views/composer). Makes the graphic of a list of clicked points.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;

public interface IlvPolyPointsObjectFactory {
    IlvGraphic createObject(IlvPoint[] points);
}
