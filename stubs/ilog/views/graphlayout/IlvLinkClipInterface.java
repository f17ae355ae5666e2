// Stand-in of the graphics library interface ilog.views.graphlayout.IlvLinkClipInterface, written from the project's callers.
package ilog.views.graphlayout;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

/** Clips the end of a link at the border of its node. */
public interface IlvLinkClipInterface {

    IlvPoint getConnectionPoint(IlvGraphModel graphModel, Object node, IlvRect nodeBox, Object link,
                                IlvPoint proposedConnectionPoint, IlvPoint auxControlPoint, boolean origin);
}
