// Stand-in of the graphics library interface ilog.views.appframe.docview.IlvDocument, written from the project's callers.
package ilog.views.appframe.docview;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.event.ActionHandler;

/** A document of the application: its data, shown by one or more views. */
public interface IlvDocument extends ActionHandler {

    IlvApplication getApplication();

    IlvDocumentTemplate getDocumentTemplate();

    String getTitle();

    boolean isModified();

    void setModified(boolean modified);

    Object getProperty(String key);

    void setProperty(String key, Object value);

    int getViewCount();

    IlvDocumentView getView(int index);
}
