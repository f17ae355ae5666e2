// Stand-in of the graphics library class ilog.views.appframe.event.ApplicationEvent, written from the project's callers.
package ilog.views.appframe.event;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;

import java.util.EventObject;

/** An event of the application's documents and views; the id says which. */
public class ApplicationEvent extends EventObject {

    public static final int DOCUMENT_OPENED = 101;
    public static final int DOCUMENT_CLOSED = 103;
    public static final int DOCUMENT_VIEW_CREATED = 108;
    public static final int DOCUMENT_VIEW_INITIALIZED = 109;
    public static final int DOCUMENT_VIEW_CLOSING = 110;
    public static final int DOCUMENT_VIEW_CLOSED = 111;
    public static final int DOCUMENT_VIEW_ACTIVATED = 112;
    public static final int DOCUMENT_VIEW_DEACTIVATED = 113;
    /** The largest id of the application's own events; subclasses use larger ones. */
    public static final int APPLICATION_LAST = 2000;

    private final int id;
    private final IlvDocument document;
    private final IlvDocumentView view;

    public ApplicationEvent(int id, IlvDocument document) {
        this(id, document, null);
    }

    public ApplicationEvent(int id, IlvDocument document, IlvDocumentView view) {
        super(document != null ? document : (Object) view);
        this.id = id;
        this.document = document;
        this.view = view;
    }

    public int getID() {
        return id;
    }

    public IlvDocument getDocument() {
        return document;
    }

    public IlvDocumentView getView() {
        return view;
    }
}
