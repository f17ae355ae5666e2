/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGraphicGroupInteractor, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.prototypes;

import ilog.views.IlvManagerViewInteractor;

public class IlvGraphicGroupInteractor extends IlvManagerViewInteractor {
}
