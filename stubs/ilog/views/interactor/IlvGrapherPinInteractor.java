/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvGrapherPinInteractor, written from the
 * project's callers (ilog/views/composer). Edits where the links of a grapher are pinned on their nodes; the stand-in's links are pinned by their link connectors.
 */
package ilog.views.interactor;

import ilog.views.IlvManagerViewInteractor;

/**
 * Does nothing here, unlike the library's pin editing.
 */
public class IlvGrapherPinInteractor extends IlvManagerViewInteractor {
    public IlvGrapherPinInteractor() {
    }
}
