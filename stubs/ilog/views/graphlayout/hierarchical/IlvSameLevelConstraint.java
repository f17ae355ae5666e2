// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvSameLevelConstraint, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

import ilog.views.IlvGraphic;

/** Puts two nodes on the same level. */
public class IlvSameLevelConstraint extends IlvConstraint {

    public IlvSameLevelConstraint(IlvGraphic first, IlvGraphic second) {
        super(first, second);
    }
}
