/*
 * Stand-in of the graphics library class ilog.views.IlvLinkConnector, written from the
 * project's callers (ilog/views/composer). Decides where the links of the node it is attached
 * to meet the node; by default the centre of the node, or the point a link was connected at.
 */
package ilog.views;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class IlvLinkConnector {
    private static final Map<IlvGraphic, IlvLinkConnector> attached = new WeakHashMap<>();

    private IlvGraphic node;
    private final Map<IlvLinkImage, IlvPoint> fromPoints = new HashMap<>();
    private final Map<IlvLinkImage, IlvPoint> toPoints = new HashMap<>();

    public IlvLinkConnector() {
    }

    /** Makes a connector attached to node (replacing the one it had). */
    public IlvLinkConnector(IlvGraphic node) {
        attach(node, false);
    }

    /** The connector attached to node, or null. */
    public static IlvLinkConnector GetAttached(IlvGraphic node) {
        synchronized (attached) {
            return attached.get(node);
        }
    }

    private void attach(IlvGraphic node, boolean redraw) {
        detach(false);
        this.node = node;
        synchronized (attached) {
            attached.put(node, this);
        }
        if (redraw) {
            node.reDraw();
        }
    }

    public void detach(boolean redraw) {
        if (node == null) {
            return;
        }
        synchronized (attached) {
            attached.remove(node, this);
        }
        IlvGraphic old = node;
        node = null;
        if (redraw) {
            old.reDraw();
        }
    }

    /** Connects the origin (or destination) of link at p, given in the coordinates of t. */
    public void connectLink(IlvLinkImage link, IlvPoint p, boolean origin, IlvTransformer t) {
        IlvPoint q = new IlvPoint(p);
        if (t != null) {
            t.inverse(q);
        }
        (origin ? fromPoints : toPoints).put(link, q);
    }

    /** Where link meets the node, transformed by t. */
    public IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t) {
        IlvPoint p = (origin ? fromPoints : toPoints).get(link);
        if (p == null) {
            IlvRect r = node.boundingBox();
            p = new IlvPoint((float) r.getCenterX(), (float) r.getCenterY());
        }
        p = new IlvPoint(p);
        if (t != null) {
            t.apply(p);
        }
        return p;
    }
}
