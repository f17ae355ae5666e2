/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGraphicGroupInteractor,
 * written from the project's callers (ilog/views/composer sets it on graphic groups). The
 * object interactor of a graphic group, which is selected and moved as one graphic.
 */
package ilog.views.prototypes;

import ilog.views.IlvObjectInteractor;

public class IlvGraphicGroupInteractor extends IlvObjectInteractor {
    public IlvGraphicGroupInteractor() {
    }
}
