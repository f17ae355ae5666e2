/*
 * Stand-in of the graphics library class ilog.views.swing.IlvJScrollManagerView, written from
 * the project's callers (GraphicsViewerFrame, ilog/views/composer). A scroll pane around a
 * manager view; a manager view added to it becomes the view of its viewport.
 */
package ilog.views.swing;

import ilog.views.IlvManagerView;
import java.awt.Component;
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

    /** A manager view added to the scroll view is the one it shows. */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (comp instanceof IlvManagerView) {
            setView((IlvManagerView) comp);
        } else {
            super.addImpl(comp, constraints, index);
        }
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
