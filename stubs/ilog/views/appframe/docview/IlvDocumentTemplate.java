// Stand-in of the graphics library interface ilog.views.appframe.docview.IlvDocumentTemplate, written from the project's callers.
package ilog.views.appframe.docview;

import ilog.views.appframe.settings.IlvSettingsElement;

/** Makes the documents of one kind and the views and view containers that show them. */
public interface IlvDocumentTemplate {

    String getName();

    /** Returns the settings of this kind of document. */
    IlvSettingsElement getSettingsElement();

    /** Makes a new, not yet initialized, document. */
    IlvDocument createDocument();

    /** Makes a view container with a new view of the document, named after the given name. */
    void newViewContainer(IlvDocument document, String name, boolean show);
}
