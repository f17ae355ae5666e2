// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvGroupSpreadConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

/** Keeps the nodes of a group within a number of levels. */
public class IlvGroupSpreadConstraint extends IlvConstraint {

    private final int maxSpread;

    public IlvGroupSpreadConstraint(IlvNodeGroup group, int maxSpread) {
        super(group);
        this.maxSpread = maxSpread;
    }

    public int getMaxSpread() {
        return maxSpread;
    }
}
