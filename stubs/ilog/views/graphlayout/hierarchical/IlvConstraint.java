// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

/** A constraint of the hierarchical layout on the levels or positions of some nodes. */
public abstract class IlvConstraint {

    private final Object[] subjects;

    protected IlvConstraint(Object... subjects) {
        this.subjects = subjects;
    }

    /** Returns the nodes or node groups the constraint is about. */
    public Object[] getSubjects() {
        return subjects.clone();
    }
}
