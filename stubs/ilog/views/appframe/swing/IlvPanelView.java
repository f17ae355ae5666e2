// Stand-in of the graphics library class ilog.views.appframe.swing.IlvPanelView, written from the project's callers.
package ilog.views.appframe.swing;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvDocumentViewSupport;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.MessageEvent;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPanel;

/** A panel that is a document view; its document, application and actions are kept by a support. */
public class IlvPanelView extends JPanel implements IlvDocumentView {

    private final IlvDocumentViewSupport support = new IlvDocumentViewSupport(this);

    public IlvPanelView() {
    }

    public void initializeView(IlvDocument document) {
    }

    public IlvDocument getDocument() {
        return support.getDocument();
    }

    public void setDocument(IlvDocument document) {
        support.setDocument(document);
    }

    public IlvApplication getApplication() {
        return support.getApplication();
    }

    public void setApplication(IlvApplication application) {
        support.setApplication(application);
    }

    public IlvViewContainer getViewContainer() {
        return support.getViewContainer();
    }

    public void setViewContainer(IlvViewContainer container) {
        support.setViewContainer(container);
    }

    /**
     * Sets a view property; returns the previous value. "Document", "Application" and
     * "ViewContainer" are those of the view, the others are kept as client properties.
     */
    public Object setProperty(String key, Object value) {
        Object previous = getProperty(key);
        if ("Document".equals(key)) {
            setDocument((IlvDocument) value);
        } else if ("Application".equals(key)) {
            setApplication((IlvApplication) value);
        } else if ("ViewContainer".equals(key)) {
            setViewContainer((IlvViewContainer) value);
        } else {
            putClientProperty(key, value);
        }
        return previous;
    }

    public Object getProperty(String key) {
        if ("Document".equals(key)) {
            return getDocument();
        } else if ("Application".equals(key)) {
            return getApplication();
        } else if ("ViewContainer".equals(key)) {
            return getViewContainer();
        }
        return getClientProperty(key);
    }

    public void receiveMessage(MessageEvent event) {
        support.receiveMessage(event);
    }

    public boolean isProcessingAction(String command) {
        return support.isProcessingAction(command);
    }

    public boolean updateAction(Action action) {
        return support.updateAction(action);
    }

    public void actionPerformed(ActionEvent event) {
        support.actionPerformed(event);
    }

    public void viewClosing() {
    }

    public void viewClosed() {
    }
}
