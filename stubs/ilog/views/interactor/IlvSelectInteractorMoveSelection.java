/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvSelectInteractorMoveSelection, written from the
 * project's callers (ilog/views/composer). Moves the selection of a select interactor by a drag.
 */
package ilog.views.interactor;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

public class IlvSelectInteractorMoveSelection extends IlvManagerViewInteractor {
    private final IlvSelectInteractor selectInteractor;

    public IlvSelectInteractorMoveSelection(IlvSelectInteractor selectInteractor) {
        this.selectInteractor = selectInteractor;
    }

    public IlvSelectInteractor getSelectInteractor() {
        return selectInteractor;
    }

    @Override
    protected void attach(IlvManagerView view) {
        super.attach(view);
    }

    /** Handles a step of the drag by (dx, dy) view units; the release moves the selection. */
    protected boolean trigger(AWTEvent event, float dx, float dy) {
        if (event.getID() == MouseEvent.MOUSE_RELEASED || selectInteractor.isOpaqueMove()) {
            translateSelections(dx, dy);
            return true;
        }
        return false;
    }

    /** Moves the moving objects by (dx, dy) view units. */
    protected void translateSelections(float dx, float dy) {
        IlvManager manager = selectInteractor.getMoveSelectionManager();
        manager.translateObjects(selectInteractor.getSelectedMovingObjects(manager), dx, dy,
                selectInteractor.getTransformer());
    }
}
