/*
 * Stand-in of the graphics library class ilog.views.swing.IlvToolTipManager, written from the
 * project's callers (GraphicsViewerFrame, ilog/views/composer). Shows the tool tips of the
 * graphics of a view.
 */
package ilog.views.swing;

import ilog.views.IlvManagerView;
import javax.swing.ToolTipManager;

public class IlvToolTipManager {
    private IlvToolTipManager() {
    }

    /** Registers view with the Swing tool tip manager. */
    public static void registerView(IlvManagerView view) {
        ToolTipManager.sharedInstance().registerComponent(view);
    }
}
