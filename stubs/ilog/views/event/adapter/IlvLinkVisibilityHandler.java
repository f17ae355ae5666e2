/*
 * Stand-in of the graphics library class ilog.views.event.adapter.IlvLinkVisibilityHandler,
 * written from the project's callers (ilog/views/composer). A content listener of graphers
 * that shows a link only while both its nodes are shown, in the managers coupled to it.
 */
package ilog.views.event.adapter;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class IlvLinkVisibilityHandler implements ManagerContentChangedListener {
    private static final Set<IlvManager> coupled = Collections.newSetFromMap(new WeakHashMap<>());

    public IlvLinkVisibilityHandler() {
    }

    /** Couples (or uncouples) the visibility of links to that of their nodes in manager. */
    public static void coupleLinkToNodeVisibility(IlvManager manager, boolean couple, boolean redraw) {
        synchronized (coupled) {
            if (couple) {
                coupled.add(manager);
            } else {
                coupled.remove(manager);
            }
        }
        if (redraw) {
            manager.reDrawViews();
        }
    }

    @Override
    public void contentsChanged(ManagerContentChangedEvent event) {
        IlvManager manager = event.getManager();
        synchronized (coupled) {
            if (event.isAdjusting() || !coupled.contains(manager) || !(manager instanceof IlvGrapher)) {
                return;
            }
        }
        for (IlvGraphicEnumeration e = manager.getObjects(); e.hasMoreElements();) {
            IlvGraphic g = e.nextElement();
            if (g instanceof IlvLinkImage) {
                IlvLinkImage link = (IlvLinkImage) g;
                boolean shown = visible(link.getFrom()) && visible(link.getTo());
                if (shown != manager.isVisible(link)) {
                    manager.setVisible(link, shown, false);
                }
            }
        }
    }

    private static boolean visible(IlvGraphic node) {
        return !(node.getGraphicBag() instanceof IlvManager) || ((IlvManager) node.getGraphicBag()).isVisible(node);
    }
}
