// Stand-in of the graphics library class ilog.views.print.IlvPrintAreaInteractor, written from the project's callers.
package ilog.views.print;

import ilog.views.IlvRect;
import ilog.views.interactor.IlvDragRectangleInteractor;

/** Lets the user drag the rectangle of the view to print; it becomes the print area. */
public class IlvPrintAreaInteractor extends IlvDragRectangleInteractor {

    private final IlvManagerPrintingController controller;
    private float[] lineStyle;

    public IlvPrintAreaInteractor(IlvManagerPrintingController controller) {
        this.controller = controller;
    }

    public IlvManagerPrintingController getController() {
        return controller;
    }

    /** Sets the dash pattern of the rectangle drawn while dragging. */
    public void setLineStyle(float[] lineStyle) {
        this.lineStyle = lineStyle.clone();
    }

    public float[] getLineStyle() {
        return lineStyle == null ? null : lineStyle.clone();
    }

    /** The dragged rectangle becomes the print area; the interactor then leaves the view. */
    @Override
    protected void fireRectangleDragged(IlvRect rect) {
        controller.getDocument().setPrintArea(rect);
        if (getManagerView() != null) {
            getManagerView().popInteractor();
        }
    }
}
