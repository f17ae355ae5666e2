// Stand-in of the graphics library interface ilog.views.graphlayout.IlvLinkConnectionBoxInterface, written from the project's callers.
package ilog.views.graphlayout;

import ilog.views.IlvRect;

/** Gives the box on which links connect to a node, and an offset along each side. */
public interface IlvLinkConnectionBoxInterface {

    IlvRect getBox(IlvGraphModel graphModel, Object node);

    float getTangentialOffset(IlvGraphModel graphModel, Object node, int nodeSide);
}
