// Stand-in of the graphics library interface ilog.views.appframe.docview.IlvDocumentView, written from the project's callers.
package ilog.views.appframe.docview;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.MessageEvent;

/** A view of a document, held by a view container of the main window. */
public interface IlvDocumentView extends ActionHandler {

    /** Called once, when the view is attached to its document. */
    void initializeView(IlvDocument document);

    IlvDocument getDocument();

    IlvApplication getApplication();

    IlvViewContainer getViewContainer();

    void receiveMessage(MessageEvent event);

    /** Sets a property of the view; returns the previous value. */
    Object setProperty(String key, Object value);

    Object getProperty(String key);

    void viewClosing();

    void viewClosed();
}
