// Stand-in of the graphics library interface ilog.views.graphlayout.IlvNodeSideFilter, written from the project's callers.
package ilog.views.graphlayout;

/** Tells whether a link may connect to a given side of a node. */
public interface IlvNodeSideFilter {

    boolean accept(IlvGraphModel graphModel, Object link, boolean origin, Object node, int side);
}
