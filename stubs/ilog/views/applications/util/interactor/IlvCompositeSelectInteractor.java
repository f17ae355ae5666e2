// Stand-in of the graphics library class ilog.views.applications.util.interactor.IlvCompositeSelectInteractor, written from the project's callers.
package ilog.views.applications.util.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.interactor.IlvSelectInteractor;

import java.awt.event.MouseEvent;

/**
 * The select interactor of the editing applications: a press with Shift or Control adds the
 * object under the mouse to the selection, or takes it out, in whatever nested manager it is.
 */
public class IlvCompositeSelectInteractor extends IlvSelectInteractor {

    public IlvCompositeSelectInteractor() {
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && (e.isShiftDown() || e.isControlDown())) {
            mouseDownMultipleSelection(e);
        } else {
            super.processMouseEvent(e);
        }
    }

    /** Toggles the selection of the object under the mouse. */
    protected void mouseDownMultipleSelection(MouseEvent e) {
        IlvGraphic obj = getManager().getObject(new IlvPoint(e.getX(), e.getY()), getManagerView(), true);
        if (obj != null && obj.getGraphicBag() instanceof IlvManager) {
            IlvManager manager = (IlvManager) obj.getGraphicBag();
            manager.setSelected(obj, !manager.isSelected(obj), true);
        }
    }
}
