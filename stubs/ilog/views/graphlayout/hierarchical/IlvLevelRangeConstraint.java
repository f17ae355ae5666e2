// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvLevelRangeConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

/** Keeps a node or a node group between two level indexes. */
public class IlvLevelRangeConstraint extends IlvConstraint {

    private final int minLevel;
    private final int maxLevel;

    public IlvLevelRangeConstraint(Object nodeOrGroup, int minLevel, int maxLevel) {
        super(nodeOrGroup);
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
