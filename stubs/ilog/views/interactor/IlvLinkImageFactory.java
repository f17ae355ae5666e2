/*
 * Stand-in of the graphics library interface ilog.views.interactor.IlvLinkImageFactory, written from the
 * project's callers (ilog/views/composer). Makes the link drawn between two nodes.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;

public interface IlvLinkImageFactory {
    IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] points, boolean oriented);

    /** The class of the links made. */
    Class<?> getLinkImageClass();
}
