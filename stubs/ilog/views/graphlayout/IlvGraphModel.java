// Stand-in of the graphics library class ilog.views.graphlayout.IlvGraphModel, written from the project's callers.
package ilog.views.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvRect;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The graph a layout works on: its nodes and links, their boxes, and a way to move a node.
 */
public abstract class IlvGraphModel {

    /** The layouts attached to this model. */
    final List<IlvGraphLayout> layouts = new ArrayList<>();

    public abstract Enumeration getNodes();

    public abstract Enumeration getLinks();

    public abstract boolean isNode(IlvGraphic graphic);

    public abstract boolean isLink(IlvGraphic graphic);

    /** Returns the bounding box of a node or link. */
    public abstract IlvRect boundingBox(Object nodeOrLink);

    /** Moves the top-left corner of a node to the given point. */
    public abstract void moveNode(Object node, float x, float y, boolean redraw);

    /** Returns the grapher behind the model, or null. */
    public IlvGrapher getGrapher() {
        return null;
    }

    /** Returns the number of links of this model that connect nodes of different graphers. */
    public int getInterGraphLinksCount() {
        return 0;
    }

    /** A change of the given graphic: the layouts attached to this model are no longer up to date. */
    public void fireGraphModelEvent(IlvGraphic graphic, int type, boolean adjusting) {
        graphChanged(graphic);
    }

    /**
     * Tells the attached layouts that the graph changed: they are out of date, and those in auto
     * layout mode are performed by their handler. Changes made by a running layout are its own.
     */
    protected void graphChanged(Object trigger) {
        for (IlvGraphLayout layout : new ArrayList<>(layouts)) {
            if (layout.isLayoutRunning()) {
                continue;
            }
            layout.setParametersUpToDate(false);
            if (layout.isAutoLayout() && layout.getAutoLayoutHandler() != null) {
                Vector<Object> triggers = new Vector<>();
                triggers.add(trigger);
                layout.getAutoLayoutHandler().performAutoLayout(layout, triggers);
            }
        }
    }

    /** Ends a series of changes announced by {@link #fireGraphModelEvent}. */
    public void adjustmentEnd() {
    }
}
