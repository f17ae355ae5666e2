/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGraphicGroup, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.prototypes;

import ilog.views.graphic.IlvGraphicSet;

public class IlvGraphicGroup extends IlvGraphicSet {
    private IlvGroup group;
    private IlvGraphicGroupInteractor objectInteractor;
    public IlvGraphicGroup(IlvGroup group) {
    }
    public IlvGroup getGroup() {
        return group;
    }
    public void setObjectInteractor(IlvGraphicGroupInteractor graphicGroupInteractor) {
        this.objectInteractor = graphicGroupInteractor;
    }
}
