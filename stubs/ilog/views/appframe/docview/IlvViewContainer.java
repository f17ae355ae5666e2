// Stand-in of the graphics library interface ilog.views.appframe.docview.IlvViewContainer, written from the project's callers.
package ilog.views.appframe.docview;

/** A window part of the main window that holds document views (an internal frame, a dockable). */
public interface IlvViewContainer {

    IlvDocumentView[] getViews();
}
