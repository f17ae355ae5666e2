// Part of the graphics-library stand-in (package ilog.views.graphlayout), not a class of the library: the link style and point-mode parameters that the hierarchical and the link layout of the project's callers both have.
package ilog.views.graphlayout;

import ilog.views.IlvGraphic;

/**
 * A layout with a link style and origin and destination point modes, global ones and ones per
 * link (a per-link value defaults to the global one).
 */
public abstract class LinkRoutingLayout extends IlvGraphLayout {

    protected LinkRoutingLayout() {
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

    public int getLinkStyle(IlvGraphic graphic) {
        return intParameter(getGlobalLinkStyle(), "LinkStyle", graphic);
    }

    public int getOriginPointMode(IlvGraphic graphic) {
        return intParameter(getGlobalOriginPointMode(), "OriginPointMode", graphic);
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

    public void setLinkStyle(IlvGraphic graphic, int value) {
        setParameter(value, "LinkStyle", graphic);
    }

    public void setOriginPointMode(IlvGraphic graphic, int value) {
        setParameter(value, "OriginPointMode", graphic);
    }
}
