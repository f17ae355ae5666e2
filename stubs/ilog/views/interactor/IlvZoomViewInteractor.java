/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvZoomViewInteractor, written
 * from the project's callers (GraphicsViewerFrame, ilog/views/composer). Zooms the view onto
 * the dragged rectangle.
 */
package ilog.views.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvZoomViewInteractor extends IlvDragRectangleInteractor {
    public IlvZoomViewInteractor() {
    }

    @Override
    protected void fireRectangleDragged(IlvRect rect) {
        IlvManagerView view = getManagerView();
        if (view == null || rect.width <= 0 || rect.height <= 0) {
            return;
        }
        double s = Math.min(view.getWidth() / rect.width, view.getHeight() / rect.height);
        IlvTransformer t = new IlvTransformer();
        t.setValues(s, 0, 0, s, -s * rect.x, -s * rect.y);
        view.addTransformer(t);
    }
}
