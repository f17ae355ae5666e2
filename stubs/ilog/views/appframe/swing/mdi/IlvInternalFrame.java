// Stand-in of the graphics library class ilog.views.appframe.swing.mdi.IlvInternalFrame, written from the project's callers.
package ilog.views.appframe.swing.mdi;

import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvViewContainer;

import java.awt.Component;

import javax.swing.JInternalFrame;

/** An internal frame of the main window that holds one document view. */
public class IlvInternalFrame extends JInternalFrame implements IlvViewContainer {

    private final IlvDocumentView view;

    public IlvInternalFrame(IlvDocumentView view, String title) {
        super(title, true, true, true, true);
        this.view = view;
        if (view instanceof Component) {
            getContentPane().add((Component) view);
        }
        setSize(500, 400);
    }

    public IlvDocumentView[] getViews() {
        return new IlvDocumentView[] {view};
    }
}
