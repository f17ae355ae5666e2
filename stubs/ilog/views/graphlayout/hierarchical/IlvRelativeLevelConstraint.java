// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvRelativeLevelConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

/** Puts the first node or group on a lower level than the second one, with the given priority. */
public class IlvRelativeLevelConstraint extends IlvConstraint {

    private final float priority;

    public IlvRelativeLevelConstraint(Object first, Object second, float priority) {
        super(first, second);
        this.priority = priority;
    }

    public float getPriority() {
        return priority;
    }
}
