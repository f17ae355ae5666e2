/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGraphicGroup, written from
 * the project's callers (ilog/views/composer). One graphic made of the graphics of a group.
 */
package ilog.views.prototypes;

import ilog.views.graphic.IlvGraphicSet;

public class IlvGraphicGroup extends IlvGraphicSet {
    private final IlvGroup group;
    private transient IlvGraphicGroupInteractor objectInteractor;

    public IlvGraphicGroup(IlvGroup group) {
        this.group = group;
        for (IlvGraphicElement e : group.graphicElements()) {
            addObject(e.getGraphic(), false);
        }
    }

    public IlvGroup getGroup() {
        return group;
    }

    public void setObjectInteractor(IlvGraphicGroupInteractor interactor) {
        objectInteractor = interactor;
    }
}
