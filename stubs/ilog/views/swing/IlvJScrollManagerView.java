/*
 * Stand-in of the graphics library class ilog.views.swing.IlvJScrollManagerView, written from
 * the project's callers (GraphicsViewerFrame, ilog/views/composer). A scroll pane around a
 * manager view.
 */
package ilog.views.swing;

import ilog.views.IlvManagerView;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class IlvJScrollManagerView extends JScrollPane {
    private IlvManagerView view;

    public IlvJScrollManagerView() {
        this(new IlvManagerView());
    }

    public IlvJScrollManagerView(IlvManagerView view) {
        setView(view);
    }

    public IlvManagerView getView() {
        return view;
    }

    public void setView(IlvManagerView view) {
        this.view = view;
        setViewportView(view);
    }

    public void setHorizontalScrollBarVisible(boolean visible) {
        setHorizontalScrollBarPolicy(visible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
                : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public void setVerticalScrollBarVisible(boolean visible) {
        setVerticalScrollBarPolicy(visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
                : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }
}
