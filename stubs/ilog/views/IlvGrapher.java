/*
 * Stand-in of the graphics library class ilog.views.IlvGrapher, written from the project's
 * callers (ilog/views/composer). A manager whose graphics are nodes and the links between
 * them.
 */
package ilog.views;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IlvGrapher extends IlvManager {
    private final Set<IlvGraphic> nodes = new HashSet<>();
    private final Object treeLock = new Object();

    public IlvGrapher() {
    }

    public IlvGrapher(int layerCount) {
        super(layerCount);
    }

    public void addNode(IlvGraphic node, boolean redraw) {
        addNode(node, getInsertionLayer(), redraw);
    }

    public void addNode(IlvGraphic node, int layer, boolean redraw) {
        nodes.add(node);
        addObject(node, layer, redraw);
    }

    /** Makes a graphic of this grapher a node. */
    public void makeNode(IlvGraphic g) {
        if (isManaged(g)) {
            nodes.add(g);
        }
    }

    public void addLink(IlvLinkImage link, boolean redraw) {
        addLink(link, getInsertionLayer(), redraw);
    }

    public void addLink(IlvLinkImage link, int layer, boolean redraw) {
        addObject(link, layer, redraw);
    }

    /** Adds a link whose ends are in different graphers to their lowest common grapher. */
    public static void addInterGraphLink(IlvLinkImage link, boolean redraw) {
        IlvGrapher common = getLowestCommonGrapher(link.getFrom(), link.getTo());
        if (common != null) {
            common.addLink(link, redraw);
        }
    }

    /** The innermost grapher that holds both graphics, directly or in sub-managers. */
    public static IlvGrapher getLowestCommonGrapher(IlvGraphic a, IlvGraphic b) {
        Set<IlvGraphicBag> above = new HashSet<>();
        for (IlvGraphicBag bag = a.getGraphicBag(); bag != null; bag = bag.getGraphicBag()) {
            above.add(bag);
        }
        for (IlvGraphicBag bag = b.getGraphicBag(); bag != null; bag = bag.getGraphicBag()) {
            if (above.contains(bag) && bag instanceof IlvGrapher) {
                return (IlvGrapher) bag;
            }
        }
        return null;
    }

    public void removeLink(IlvLinkImage link, boolean redraw) {
        removeObject(link, redraw);
    }

    @Override
    public void removeObject(IlvGraphic g, boolean redraw) {
        if (nodes.remove(g)) {
            for (IlvGraphic link : links(g, true, true)) {
                removeObject(link, false);
            }
        }
        super.removeObject(g, redraw);
    }

    public boolean isNode(IlvGraphic g) {
        return nodes.contains(g);
    }

    public boolean isLink(IlvGraphic g) {
        return g instanceof IlvLinkImage && isManaged(g);
    }

    public boolean isNodeOrLink(IlvGraphic g) {
        return isNode(g) || isLink(g);
    }

    /** Whether g is a link of this grapher whose ends are not both in this grapher. */
    public boolean isInterGraphLink(IlvGraphic g) {
        if (!isLink(g)) {
            return false;
        }
        IlvLinkImage link = (IlvLinkImage) g;
        return link.getFrom().getGraphicBag() != this || link.getTo().getGraphicBag() != this;
    }

    private List<IlvGraphic> links(IlvGraphic node, boolean from, boolean to) {
        List<IlvGraphic> result = new ArrayList<>();
        for (IlvGraphicEnumeration e = getObjects(); e.hasMoreElements();) {
            IlvGraphic g = e.nextElement();
            if (g instanceof IlvLinkImage) {
                IlvLinkImage link = (IlvLinkImage) g;
                if ((from && link.getFrom() == node) || (to && link.getTo() == node)) {
                    result.add(link);
                }
            }
        }
        return result;
    }

    public IlvGraphicEnumeration getLinks(IlvGraphic node) {
        return IlvGraphicVector.enumerate(links(node, true, true));
    }

    public IlvGraphicEnumeration getLinksFrom(IlvGraphic node) {
        return IlvGraphicVector.enumerate(links(node, true, false));
    }

    public IlvGraphicEnumeration getLinksTo(IlvGraphic node) {
        return IlvGraphicVector.enumerate(links(node, false, true));
    }

    /** The links held elsewhere that end at a node of this grapher. */
    public IlvGraphicEnumeration getExternalInterGraphLinks() {
        return IlvGraphicVector.enumerate(externalLinks());
    }

    public int getExternalInterGraphLinksCount() {
        return externalLinks().size();
    }

    private List<IlvGraphic> externalLinks() {
        List<IlvGraphic> result = new ArrayList<>();
        IlvManager top = this;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        for (IlvGraphicEnumeration e = top.getObjects(true); e.hasMoreElements();) {
            IlvGraphic g = e.nextElement();
            if (g instanceof IlvLinkImage && g.getGraphicBag() != this) {
                IlvLinkImage link = (IlvLinkImage) g;
                if (nodes.contains(link.getFrom()) || nodes.contains(link.getTo())) {
                    result.add(g);
                }
            }
        }
        return result;
    }

    /** Whether this grapher is shown collapsed: the stand-in never collapses graphers. */
    public boolean isCollapsed() {
        return false;
    }

    /** The lock object shared by this grapher tree. */
    public Object getTreeLock() {
        IlvManager parent = getParent();
        return parent instanceof IlvGrapher ? ((IlvGrapher) parent).getTreeLock() : treeLock;
    }
}
