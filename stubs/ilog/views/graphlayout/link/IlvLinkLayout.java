// Stand-in of the graphics library class ilog.views.graphlayout.link.IlvLinkLayout, written from the project's callers.
package ilog.views.graphlayout.link;

import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvNodeBoxInterface;
import ilog.views.graphlayout.IlvNodeSideFilter;
import ilog.views.graphlayout.LinkRoutingLayout;
import ilog.views.graphlayout.link.shortlink.IlvShortLinkLayout;

/**
 * Routes the links of a graph without moving its nodes. This stand-in keeps the routing
 * parameters; it leaves the link shapes as they are.
 */
public class IlvLinkLayout extends LinkRoutingLayout {

    private final IlvShortLinkLayout shortLinkLayout = new IlvShortLinkLayout();
    private final IlvGraphLayout longLinkLayout = new IlvGraphLayout();

    public IlvLinkLayout() {
    }

    public int getLayoutMode() {
        return intParameter(0, "LayoutMode");
    }

    /** Returns the layout that routes the links in the long-link mode. */
    public IlvGraphLayout getLongLinkLayout() {
        return longLinkLayout;
    }

    public IlvNodeBoxInterface getNodeBoxInterface() {
        return (IlvNodeBoxInterface) parameter("NodeBoxInterface");
    }

    public IlvNodeSideFilter getNodeSideFilter() {
        return (IlvNodeSideFilter) parameter("NodeSideFilter");
    }

    /** Returns the layout that routes the links in the short-link mode. */
    public IlvShortLinkLayout getShortLinkLayout() {
        return shortLinkLayout;
    }

    public void setCombinedInterGraphLinksMode(boolean flag) {
        setParameter(flag, "CombinedInterGraphLinksMode");
    }

    public void setInterGraphLinksMode(boolean flag) {
        setParameter(flag, "InterGraphLinksMode");
    }

    public void setNodeBoxInterface(IlvNodeBoxInterface nodeBox) {
        setParameter(nodeBox, "NodeBoxInterface");
    }

    public void setNodeSideFilter(IlvNodeSideFilter filter) {
        setParameter(filter, "NodeSideFilter");
    }

}
