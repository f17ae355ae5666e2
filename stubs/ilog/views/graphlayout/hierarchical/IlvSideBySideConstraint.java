// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvSideBySideConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

/** Puts the nodes of a group next to each other in their level, with the given priority. */
public class IlvSideBySideConstraint extends IlvConstraint {

    private final float priority;

    public IlvSideBySideConstraint(IlvNodeGroup group, float priority) {
        super(group);
        this.priority = priority;
    }

    public float getPriority() {
        return priority;
    }
}
