// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvRelativePositionConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

/** Puts the first node or group before the second one in their level, with the given priority. */
public class IlvRelativePositionConstraint extends IlvConstraint {

    private final float priority;

    public IlvRelativePositionConstraint(Object first, Object second, float priority) {
        super(first, second);
        this.priority = priority;
    }

    public float getPriority() {
        return priority;
    }
}
