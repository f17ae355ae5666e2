// Stand-in of the graphics library interface ilog.views.graphlayout.IlvNodeBoxInterface, written from the project's callers.
package ilog.views.graphlayout;

import ilog.views.IlvRect;

/** Gives the box a layout uses for a node. */
public interface IlvNodeBoxInterface {

    IlvRect getBox(IlvGraphModel graphModel, Object node);
}
