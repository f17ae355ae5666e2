// Stand-in of the graphics library class ilog.views.graphlayout.link.IlvLinkLayout, written from the project's callers.
package ilog.views.graphlayout.link;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvNodeBoxInterface;
import ilog.views.graphlayout.IlvNodeSideFilter;
import ilog.views.graphlayout.link.shortlink.IlvShortLinkLayout;

/**
 * Routes the links of a graph without moving its nodes. This stand-in keeps the routing
 * parameters; it leaves the link shapes as they are.
 */
public class IlvLinkLayout extends IlvGraphLayout {

    private final IlvShortLinkLayout shortLinkLayout = new IlvShortLinkLayout();
    private final IlvGraphLayout longLinkLayout = new IlvGraphLayout();

    public IlvLinkLayout() {
    }

    public int getDestinationPointMode(IlvGraphic graphic) {
        return intParameter(getGlobalDestinationPointMode(), "DestinationPointMode", graphic);
    }

    public int getGlobalDestinationPointMode() {
        return intParameter(0, "GlobalDestinationPointMode");
    }

    public int getGlobalLinkStyle() {
        return intParameter(0, "GlobalLinkStyle");
    }

    public int getGlobalOriginPointMode() {
        return intParameter(0, "GlobalOriginPointMode");
    }

    public int getLayoutMode() {
        return intParameter(0, "LayoutMode");
    }

    public int getLinkStyle(IlvGraphic graphic) {
        return intParameter(getGlobalLinkStyle(), "LinkStyle", graphic);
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

    public int getOriginPointMode(IlvGraphic graphic) {
        return intParameter(getGlobalOriginPointMode(), "OriginPointMode", graphic);
    }

    /** Returns the layout that routes the links in the short-link mode. */
    public IlvShortLinkLayout getShortLinkLayout() {
        return shortLinkLayout;
    }

    public void setCombinedInterGraphLinksMode(boolean flag) {
        setParameter(flag, "CombinedInterGraphLinksMode");
    }

    public void setDestinationPointMode(IlvGraphic graphic, int value) {
        setParameter(value, "DestinationPointMode", graphic);
    }

    public void setGlobalDestinationPointMode(int value) {
        setParameter(value, "GlobalDestinationPointMode");
    }

    public void setGlobalLinkStyle(int value) {
        setParameter(value, "GlobalLinkStyle");
    }

    public void setGlobalOriginPointMode(int value) {
        setParameter(value, "GlobalOriginPointMode");
    }

    public void setInterGraphLinksMode(boolean flag) {
        setParameter(flag, "InterGraphLinksMode");
    }

    public void setLinkStyle(IlvGraphic graphic, int value) {
        setParameter(value, "LinkStyle", graphic);
    }

    public void setNodeBoxInterface(IlvNodeBoxInterface nodeBox) {
        setParameter(nodeBox, "NodeBoxInterface");
    }

    public void setNodeSideFilter(IlvNodeSideFilter filter) {
        setParameter(filter, "NodeSideFilter");
    }

    public void setOriginPointMode(IlvGraphic graphic, int value) {
        setParameter(value, "OriginPointMode", graphic);
    }
}
