// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvSwimLaneConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

/** Puts the nodes of a group into a swim lane: its relative size, its position, and its spacing. */
public class IlvSwimLaneConstraint extends IlvConstraint {

    private final int relativeSize;
    private final int position;
    private final float spacing;

    public IlvSwimLaneConstraint(IlvNodeGroup group, int relativeSize, int position, float spacing) {
        super(group);
        this.relativeSize = relativeSize;
        this.position = position;
        this.spacing = spacing;
    }

    public int getRelativeSize() {
        return relativeSize;
    }

    public int getPosition() {
        return position;
    }

    public float getSpacing() {
        return spacing;
    }
}
