// Stand-in of the graphics library interface ilog.views.appframe.IlvMainWindow, written from the project's callers.
package ilog.views.appframe;

import ilog.views.appframe.docview.IlvViewContainer;

/** The main window of the application, which holds the view containers of the documents. */
public interface IlvMainWindow {

    /** Returns the view container that has the focus, or null. */
    IlvViewContainer getActiveViewContainer();

    /** Adds a view container and shows it. */
    void addViewContainer(IlvViewContainer container);
}
