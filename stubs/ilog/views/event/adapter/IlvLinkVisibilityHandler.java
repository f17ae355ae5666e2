/*
 * Stand-in of the graphics library class ilog.views.event.adapter.IlvLinkVisibilityHandler, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.event.adapter;

import ilog.views.IlvManager;

public class IlvLinkVisibilityHandler {
    public IlvLinkVisibilityHandler() {
    }
    public static void coupleLinkToNodeVisibility(IlvManager manager, boolean flag1, boolean flag2) {
    }
}
