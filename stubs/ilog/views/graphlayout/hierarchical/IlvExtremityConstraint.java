// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvExtremityConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

import ilog.views.IlvGraphic;

/** Keeps a node at one side (given by a side value) of its level or of the levels. */
public class IlvExtremityConstraint extends IlvConstraint {

    private final int side;

    public IlvExtremityConstraint(IlvGraphic node, int side) {
        super(node);
        this.side = side;
    }

    public int getSide() {
        return side;
    }
}
