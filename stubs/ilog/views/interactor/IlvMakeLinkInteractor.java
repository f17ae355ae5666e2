/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeLinkInteractor, written from the
 * project's callers (ilog/views/composer). Makes a link with its factory from the node where the mouse is pressed to the node where it is released (with multiple points, intermediate clicks add bends) and adds it to the grapher.
 */
package ilog.views.interactor;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class IlvMakeLinkInteractor extends PermanentInteractor {
    private IlvLinkImageFactory factory;
    private boolean selectionMode;
    private boolean allowingMultiplePoints;
    private IlvGraphic from;
    private final List<IlvPoint> points = new ArrayList<>();

    public IlvMakeLinkInteractor() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setLinkFactory(IlvLinkImageFactory factory) {
        this.factory = factory;
    }

    public void setSelectionMode(boolean select) {
        selectionMode = select;
    }

    public void setAllowingMultiplePoints(boolean allow) {
        allowingMultiplePoints = allow;
    }

    /** Whether the links made are oriented. */
    public boolean isOriented() {
        return false;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (!(getManager() instanceof IlvGrapher)) {
            return;
        }
        IlvGrapher grapher = (IlvGrapher) getManager();
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        IlvGraphic node = grapher.getObject(p, getManagerView());
        if (node != null && !grapher.isNode(node)) {
            node = null;
        }
        IlvPoint q = toManager(this, p);
        if (e.getID() == MouseEvent.MOUSE_PRESSED && from == null) {
            from = node;
            points.clear();
            points.add(q);
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED && from != null) {
            points.add(q);
            if (node != null && node != from) {
                makeLink(grapher, from, node);
                from = null;
            } else if (!allowingMultiplePoints) {
                from = null;
            }
        }
    }

    private void makeLink(IlvGrapher grapher, IlvGraphic origin, IlvGraphic destination) {
        IlvPoint[] pts = points.toArray(new IlvPoint[0]);
        IlvLinkImage link = factory != null ? factory.createObject(origin, destination, pts, isOriented())
                : new IlvLinkImage(origin, destination, isOriented());
        if (link == null) {
            return;
        }
        grapher.addLink(link, true);
        if (selectionMode) {
            grapher.deSelectAll(false);
            grapher.setSelected(link, true, true);
        }
        popUnlessPermanent();
    }
}
