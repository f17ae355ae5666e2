/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvConnectInteractor, written from
 * the project's callers (ilog/views/composer). Connects a value of the group under the mouse
 * press to a value of the group under the release (the second subscribes to the first); with
 * Ctrl held it deletes such a connection. The values come from promptValues. Moving the mouse
 * over the line between two connected groups shows the details of their connections.
 */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class IlvConnectInteractor extends IlvManagerViewInteractor {
    private final List<MouseListener> mouseListeners = new ArrayList<>();
    private IlvGroupElement pressed;

    public IlvConnectInteractor() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void addMouseListener(MouseListener l) {
        mouseListeners.add(l);
    }

    /** The outermost group of the graphic at the view point (x, y), or null. */
    public IlvGroupElement getElementAt(int x, int y) {
        IlvGraphic g = getManager().getObject(new IlvPoint(x, y), getManagerView());
        IlvGraphicElement element = g == null ? null : IlvGraphicElement.getElement(g);
        if (element == null) {
            return null;
        }
        return element.getParent() == null ? element : element.getParent().getTopGroup();
    }

    /** Redraws the view after connections changed. */
    public void refresh() {
        if (getManagerView() != null) {
            getManagerView().repaint();
        }
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            pressed = getElementAt(e.getX(), e.getY());
            mouseListeners.forEach(l -> l.mousePressed(e));
            break;
        case MouseEvent.MOUSE_RELEASED:
            IlvGroupElement released = getElementAt(e.getX(), e.getY());
            if (pressed != null && released != null && released != pressed) {
                connect(pressed, released, !e.isControlDown());
            }
            pressed = null;
            mouseListeners.forEach(l -> l.mouseReleased(e));
            break;
        case MouseEvent.MOUSE_CLICKED:
            mouseListeners.forEach(l -> l.mouseClicked(e));
            break;
        case MouseEvent.MOUSE_MOVED:
            IlvGroupElement[] connection = connectionAt(e.getX(), e.getY());
            showDetails(e, connection[0], connection[1]);
            break;
        default:
            break;
        }
    }

    private void connect(IlvGroupElement from, IlvGroupElement to, boolean create) {
        if (!create && from.getSubscriptionValues(to).length == 0) {
            return;
        }
        String[] values = promptValues(from, to, create);
        if (values == null) {
            return;
        }
        if (create) {
            to.subscribe(from, values[0], values[1]);
            connectionCreated(from, to, values[0], values[1]);
        } else {
            from.unsubscribe(to, values[0], values[1]);
            connectionDeleted(from, to, values[0], values[1]);
        }
        refresh();
    }

    /** The connected pair of groups whose centre line passes by the view point, or nulls. */
    private IlvGroupElement[] connectionAt(int x, int y) {
        IlvGroupBag bag = IlvGroupBag.getGroupBag(getManager());
        if (bag != null) {
            for (Enumeration<IlvGroup> e = bag.getGroups(); e.hasMoreElements();) {
                IlvGroup from = e.nextElement();
                for (IlvGroupElement to : from.getSubscribers()) {
                    IlvRect a = from.boundingBox(getTransformer());
                    IlvRect b = to.boundingBox(getTransformer());
                    if (Line2D.ptSegDist(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), x, y) < 3) {
                        return new IlvGroupElement[] {from, to};
                    }
                }
            }
        }
        return new IlvGroupElement[2];
    }

    /** The names {value of from, value of to} of the connection to create or delete; null cancels. */
    protected String[] promptValues(IlvGroupElement from, IlvGroupElement to, boolean create) {
        return null;
    }

    /** Shows the connections from from to to (both null when the mouse is over none). */
    protected void showDetails(MouseEvent event, IlvGroupElement from, IlvGroupElement to) {
    }

    protected void connectionCreated(IlvGroupElement from, IlvGroupElement to, String fromProperty,
                                     String toProperty) {
    }

    protected void connectionDeleted(IlvGroupElement from, IlvGroupElement to, String fromProperty,
                                     String toProperty) {
    }
}
